// Stand-in for the device's media store ("media" authority): keeps the rows it is given in memory.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

	public final List<ContentValues> rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		rows.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, rows.size());
	}

	/** Deletes the rows whose _data is the one given (the only selection the app makes). */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int before = rows.size();
		for (int i = rows.size() - 1; i >= 0; i--) {
			if (selectionArgs[0].equals(rows.get(i).getAsString("_data"))) {
				rows.remove(i);
			}
		}
		return before - rows.size();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Always an empty cursor with the requested columns in this stub, unlike the device media
		// store, which returns the matching rows.
		return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
