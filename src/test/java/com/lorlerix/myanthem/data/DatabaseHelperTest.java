/*
 * Tests DatabaseHelper.prepareDatabase against the database file at the app's path: prepare runs
 * it once and closes the helper, writeEmptyDatabase plants a table-less file with a chosen
 * user_version, and assertDatabase reopens the file read-only to check its version and whether
 * anthem_details with 8 rows is present. Host.reset runs first, and the first test expects no file
 * to be left over before it.
 */
package com.lorlerix.myanthem.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lorlerix.myanthem.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The path prepareDatabase writes to, so the tests can plant and inspect the file directly.
	 */
	private final File file = app.getDatabasePath("myanthemdb.db");

	@Before
	public void reset() {
		Host.reset();
	}

	private void prepare() throws Exception {
		DatabaseHelper helper = new DatabaseHelper(app);
		helper.prepareDatabase();
		helper.close();
	}

	/** Writes a database file without tables at the app's path, with the given user_version. */
	private void writeEmptyDatabase(int version) {
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.setVersion(version);
		db.close();
	}

	/** Asserts the version and whether the file holds the asset's 8 countries. */
	private void assertDatabase(int version, boolean copied) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			assertEquals(version, db.getVersion());
			// sqlite_master lists the tables; one row named anthem_details means the asset was
			// copied, zero means the planted empty file was kept.
			assertEquals(copied ? 1 : 0, DatabaseUtils.queryNumEntries(db, "sqlite_master", "name = 'anthem_details'"));
			if (copied) {
				assertEquals(8, DatabaseUtils.queryNumEntries(db, "anthem_details"));
			}
		} finally {
			db.close();
		}
	}

	/** Rule: the first prepareDatabase copies the asset database to the app's database path. */
	@Test
	public void firstPrepareCopiesAsset() throws Exception {
		assertFalse(file.exists());
		prepare();
		assertTrue(file.exists());
		// Version 6 is the one the copied asset carries.
		assertDatabase(6, true);
	}

	/** Rule: a stored file is kept at the same version and replaced by the asset at a lower one. */
	@Test
	public void lowerVersionIsReplacedByAsset() throws Exception {
		writeEmptyDatabase(6);
		prepare();
		// At the asset's own version the planted empty file is kept, so there is no anthem_details
		// table.
		assertDatabase(6, false);

		writeEmptyDatabase(5);
		prepare();
		// Version 5 is below 6, so the file is replaced and now holds the 8 countries.
		assertDatabase(6, true);
	}
}
