package com.torvidor.common.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler wrapper whose messages go to a Handler.Callback held weakly, so a pending message does
 * not keep an activity alive. Once the callback is collected its messages are dropped. Runnables
 * run as with a plain Handler.
 */
public class WeakHandler {

    private final ExecHandler handler;

    public WeakHandler(Looper looper) {
        handler = new ExecHandler(looper, null);
    }

    public WeakHandler(Looper looper, Handler.Callback callback) {
        handler = new ExecHandler(looper, callback);
    }

    /**
     * Uses the calling thread's looper.
     */
    public WeakHandler(Handler.Callback callback) {
        this(Looper.myLooper(), callback);
    }

    public final boolean post(Runnable r) {
        return handler.post(r);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    public final Message obtainMessage(int what) {
        return handler.obtainMessage(what);
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return handler.sendMessageDelayed(msg, delayMillis);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    private static class ExecHandler extends Handler {
        private final WeakReference<Handler.Callback> callback;

        ExecHandler(Looper looper, Handler.Callback callback) {
            super(looper);
            this.callback = new WeakReference<>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            Handler.Callback cb = callback.get();
            if (cb != null) {
                cb.handleMessage(msg);
            }
        }
    }
}
