/*
 * Runs AsyncTask-style work on one daemon background thread and reports back through a main-looper
 * Handler. execute posts onPreExecute to the main thread, which then submits doInBackground to the
 * executor. The result is posted back to onPostExecute unless the task was cancelled meanwhile.
 * cancel shuts the executor down permanently, so one instance runs work only until it is
 * cancelled.
 */
package com.engine;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public abstract class AsyncTaskExecutorService<Params, Progress, Result> {
    /**
     * Daemon threads do not keep the process alive for unfinished background work.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor((r) -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });
    private Handler handler;

    protected AsyncTaskExecutorService() {
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params param);

    protected void onProgressUpdate(Progress progress) {
    }

    protected abstract void onPostExecute(Result result);

    protected abstract void onCancelled();

    public ExecutorService getExecutor() {
        return executor;
    }

    public Handler getHandler() {
        // The handler is created lazily and always wraps the main Looper, so posted callbacks run
        // on the main thread whatever the calling thread.
        if (handler == null) {
            synchronized (AsyncTaskExecutorService.class) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        return handler;
    }

    public void publishProgress(Progress progress) {
        // Posting means onProgressUpdate runs on the main thread even when called from
        // doInBackground.
        getHandler().post(() -> {
            this.onProgressUpdate(progress);
        });
    }

    public void execute() {
        this.execute(null);
    }

    public void execute(Params param) {
        // onPreExecute runs on the main thread before the work is handed off. Work submitted after
        // cancel() is rejected by the shut-down executor and dropped, and onCancelled runs instead.
        getHandler().post(() -> {
            onPreExecute();
            try {
                executor.execute(() -> {
                    Result result = doInBackground(param);
                    getHandler().post(()->{
                        if (!isCancelled()) onPostExecute(result);
                    });
                });
            } catch (RejectedExecutionException e) {
            }
            if (this.isCancelled()) {
                onCancelled();
            }
        });
    }

    public void cancel() {
        if (executor != null) {
            this.executor.shutdownNow();
        }
    }

    public boolean isCancelled() {
        // An executor that is null, shut down or terminated all count as cancelled; shutdown alone
        // is enough.
        return executor == null || executor.isTerminated() || executor.isShutdown();
    }
}
