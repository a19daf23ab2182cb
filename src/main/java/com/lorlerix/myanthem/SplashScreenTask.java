/*
 * Drives the splash screen. Off the main thread it calls release() on the CountryBank instance and
 * logs how long that took. It then steps a spinner image level for roughly two and a half seconds
 * before opening CountryListActivity and finishing the splash activity.
 */
package com.lorlerix.myanthem;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;

import com.lorlerix.myanthem.data.CountryBank;

class SplashScreenTask extends AsyncTask<Void, Integer, Void> {
    final SplashScreenActivity activity;

    SplashScreenTask(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // wait() needs the task's own monitor, so the loop sits in a block synchronized on
            // this; each wait(100L) pauses about 100 ms unless the task is notified or
            // interrupted.
            synchronized (this) {
                long startTime = SystemClock.uptimeMillis();
                //initialize the Country bank
                CountryBank.getInstance(activity.getApplicationContext()).release();
                publishProgress(0);
                long initializationTime = SystemClock.uptimeMillis() - startTime;

                //log the needed time to initialize the CountryBank
                Log.d("com.lorlerix.myanthem.SplashScreenActivity.LOG",
                        "CountryBank initialization duration: " + initializationTime + " ms");

                int progressStep = 1;
                while (progressStep <= 25) {
                    wait(100L);
                    progressStep++;
                    // progressStep takes the values 2 to 26, so the level runs 2 to 11, then 0, 1
                    // and so on, ending at 26 % 12 = 2.
                    publishProgress(progressStep % 12);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        //start CountryListActivity
        Intent i = new Intent(activity, CountryListActivity.class);
        activity.startActivity(i);

        // close this activity so that the splash screen activity is not
        // left in the history stack
        activity.finish();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        ImageView progressSpinner = (ImageView) activity.
                findViewById(R.id.splashscreen_spinner);
        progressSpinner.setImageLevel(progress[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
