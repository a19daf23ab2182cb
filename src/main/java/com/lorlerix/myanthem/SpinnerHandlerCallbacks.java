/*
 * Hooks the host activity implements to follow the spinner task.
 */
package com.lorlerix.myanthem;

interface SpinnerHandlerCallbacks {
    void onProgress(int progress);

    void onTaskStarted();

    void onTaskCancelled();

    void onTaskFinished();
}
