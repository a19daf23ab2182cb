package com.lorlerix.myanthem;

import android.os.AsyncTask;
import android.util.Log;

import com.lorlerix.myanthem.data.CountryBank;

/**
 * Background loop that steps the shared spinner frame in CountryBank. It stops when another
 * component sets state 0 or 13, or when the task is cancelled.
 */
class SpinnerHandlerTask extends AsyncTask<Void, Integer, Void> {
    final SpinnerHandlerTaskFragment fragment;

    SpinnerHandlerTask(SpinnerHandlerTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        int filterDrawableState = 0;
        Log.i("com.lorlerix.SpinnerHandlerTaskFragment.LOG",
                "Background spinner handler started");

        //Cache the current thread so we can interrupt the task on demand
        fragment.thread = Thread.currentThread();

        // Frames run 1..12 and wrap, and this loop never writes 0 or 13, so only an outside writer
        // or cancellation ends it. At 100 ms per frame, one full turn takes about 1.2 s.
        try {
            //loop while the task is not canceled and the player state is not
            // 0 - "waiting", 13 - "initializing"
            while (!isCancelled() &&
                    CountryBank.getInstance(fragment.getActivity()).getPlayerState() != 0 &&
                    CountryBank.getInstance(fragment.getActivity()).getPlayerState() != 13) {
                //check if the filterDrawableState is 12, if YES make it 1 again
                if (filterDrawableState == 12) {
                    filterDrawableState = 1;
                } else {
                    filterDrawableState++;
                }

                //set the player state to current filterDrawableState
                CountryBank.getInstance(fragment.getActivity()).
                        setPlayerState(filterDrawableState);
                publishProgress(filterDrawableState);

                //wait before showing the next spinner frame
                Thread.sleep(100L);
            }
        } catch (InterruptedException e) {
            // An interrupt only ends the loop early. The method still clears the thread field and
            // returns normally.
            Log.i("com.lorlerix.SpinnerHandlerTaskFragment.LOG",
                    "Thread interrupted");
        }

        //Set cached thread to null, throwing the reference away
        fragment.thread = null;
        // AsyncTask calls onPostExecute after this unless cancel() was called, in which case
        // onCancelled runs instead.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        //make sure we check if the fragment is still attached to activity
        if (fragment.callbacks != null) {
            //fragment is attached to activity, inform onTaskFinished()
            fragment.callbacks.onTaskFinished();
            Log.i("com.lorlerix.SpinnerHandlerTaskFragment.LOG",
                    "Background spinner handler finished");
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        //make sure we check if the fragment is still attached to activity
        if (fragment.callbacks != null) {
            //fragment is attached to activity, inform onProgress() an ProgressBar download
            // progress
            fragment.callbacks.onProgress(values[0]);
        }
    }

    @Override
    protected void onCancelled() {
        //make sure we check if the fragment is still attached to activity
        if (fragment.callbacks != null) {
            //show user informed that the task is being canceled
            fragment.callbacks.onTaskCancelled();
            Log.i("com.lorlerix.SpinnerHandlerTaskFragment.LOG",
                    "Background spinner handler canceled");
        }
    }

    @Override
    protected void onPreExecute() {
        //make sure we check if the fragment is still attached to activity
        if (fragment.callbacks != null) {
            fragment.callbacks.onTaskStarted();
        }
    }
}
