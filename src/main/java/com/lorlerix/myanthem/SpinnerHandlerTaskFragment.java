/*
 * Runs the spinner background task from a retained fragment and relays its events to the host
 * activity, which must implement SpinnerHandlerCallbacks. The task writes its worker thread into
 * thread, which cancelTask interrupts. The callbacks field is null while the fragment is detached.
 */
package com.lorlerix.myanthem;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;


public class SpinnerHandlerTaskFragment extends Fragment {
    SpinnerHandlerCallbacks callbacks;
    private SpinnerHandlerTask task;
    Thread thread;

    public void startTask() {
        Log.i("com.lorlerix.SpinnerHandlerTaskFragment.LOG",
                "Starting task in SpinnerHandlerTaskFragment");
        task = new SpinnerHandlerTask(this);
        task.execute();
    }

    public void cancelTask() {
        Log.i("com.lorlerix.SpinnerHandlerTaskFragment.LOG",
                "Task in SpinnerHandlerTaskFragment requested to cancel " +
                        (thread == null ? "null" : "not null"));
        if (task != null) {
            if (thread != null) {
                Log.i("com.lorlerix.SpinnerHandlerTaskFragment.LOG",
                        "Thread interruption initiated");
                thread.interrupt();
            }
            task.cancel(true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement
        // SpinnerHandlerCallbacks.
        callbacks = (SpinnerHandlerCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the task and thread across configuration changes while the
        // callbacks are swapped to the new activity.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onResume() {
        Log.i("com.lorlerix.SpinnerHandlerTaskFragment.LOG", "OnResume()");
        // Starts a new task on each resume.
        startTask();
        super.onResume();
    }
}
