/*
 * AsyncTask base that passes its outcome to a Callback on the main thread: onResult with the
 * result after normal completion, or onCancel after cancellation. Subclasses supply
 * doInBackground.
 */
package com.dorvizo.employee.utils;

import android.os.AsyncTask;

/**
 * 回调任务
 */

public abstract class CallbackTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    private Callback<Result> callback;

    public CallbackTask(Callback<Result> callback) {
        this.callback = callback;
    }

    public void cancelTask() {
        // Cancels with interruption allowed, and only while the task is pending or running.
        if (getStatus() != Status.FINISHED) {
            cancel(true);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (callback != null) {
            callback.onCancel();
        }
        // Cleared after the cancel notice so no later callback reaches the listener.
        callback = null;
    }

    /**
     * 回调
     */
    public interface Callback<Result> {

        void onCancel();

        void onResult(Result result);

    }

}
