/*
 * Runs a subclass's doInBack on a fresh worker thread and reports progress through mHandler, which
 * calls onPrepare before the work and onPosExcute after it. onPrepare shows a progress dialog only
 * when a message was set, and onPosExcute dismisses it. Call setMessage before excute for the
 * dialog to appear.
 */
package com.teltalio.payplugin.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public abstract class CustomerAsyncTask {
    private final int STATE_PREPARE = 1;
    private final int STATE_INBACK = 2;
    private final int STATE_POSTEXCUTE = 3;
    private ExcuteThread mExcuteThread;
    public Handler mHandler;
    private Context mContext;
    private ProgressDialog dialog;
    private String msg;
    private String tag;

    public abstract void doInBack();

    public CustomerAsyncTask(Context context) {
        // A Handler built without a Looper binds to the constructing thread's Looper, so onPrepare
        // and onPosExcute run on that thread; build the task on the UI thread when they touch
        // views.
        this.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // State 2 is sent when the worker starts but has no handler case, so it is
                // ignored.
                switch (msg.what) {
                    case 1:
                        CustomerAsyncTask.this.onPrepare();
                        return;
                    case 2:
                    default:
                        return;
                    case 3:
                        CustomerAsyncTask.this.onPosExcute();
                        return;
                }
            }
        };
        this.mContext = context;
        this.mExcuteThread = new ExcuteThread();
    }

    public void onPrepare() {
        if (this.msg != null) {
            showDialog();
        }
    }

    public void onPosExcute() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    public void onDismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    /**
     * Each call starts a new worker thread, so one task may be run again.
     */
    public void excute() {
        // State 1 is queued before the thread starts. The queue is first-in, first-out, so
        // onPrepare is always handled before the worker's state 3.
        sendState(1);
        this.mExcuteThread = new ExcuteThread();
        this.mExcuteThread.start();
    }

    private void sendState(int state) {
        sendState(state, null);
    }

    private void sendState(int state, Object obj) {
        Message msg = new Message();
        msg.what = state;
        msg.obj = obj;
        this.mHandler.sendMessage(msg);
    }

    // Runs doInBack off the UI thread, reporting state changes through mHandler
    private class ExcuteThread extends Thread {
        @Override
        public void run() {
            CustomerAsyncTask.this.sendState(2);
            // If doInBack throws, state 3 is never sent, so onPosExcute does not run and any shown
            // dialog stays open.
            CustomerAsyncTask.this.doInBack();
            CustomerAsyncTask.this.sendState(3);
        }
    }

    private void getDialog() {
        // The dialog is created once and reused by every later run of this task.
        if (this.dialog == null) {
            this.dialog = new ProgressDialog(this.mContext);
            this.dialog.setCancelable(true);
            this.dialog.setCanceledOnTouchOutside(false);
        }
        // With a null or empty message, the dialog keeps whatever text it had before.
        if (this.msg != null && this.msg.length() > 0) {
            this.dialog.setMessage(this.msg);
        }
    }

    private void showDialog() {
        getDialog();
        this.dialog.show();
    }

    public void setMessage(String msg) {
        this.msg = msg;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
