// Part of the Google Sign-In / Play Games stand-ins (not a class of those SDKs): a task that is
// already finished, with a result or an exception. Its listeners run on the main looper.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class CompletedTask<TResult> extends Task<TResult> {
    private final TResult result;
    private final RuntimeException exception;

    private CompletedTask(TResult result, RuntimeException exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> CompletedTask<T> success(T result) {
        return new CompletedTask<T>(result, null);
    }

    public static <T> CompletedTask<T> failure(RuntimeException exception) {
        return new CompletedTask<T>(null, exception);
    }

    @Override
    public boolean isSuccessful() {
        return exception == null;
    }

    @Override
    public TResult getResult() {
        if (exception != null) {
            throw exception;
        }
        return result;
    }

    @Override
    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onComplete(CompletedTask.this);
            }
        });
        return this;
    }

    /** The listener is dropped if the activity is finishing by then. */
    @Override
    public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!activity.isFinishing()) {
                    listener.onComplete(CompletedTask.this);
                }
            }
        });
        return this;
    }
}
