/*
 * AsyncTask base that shows a progress dialog while running and enforces a timeout. onPreExecute
 * shows the dialog and starts a thread that, after timeOut seconds, posts to TimeoutHandler.
 * Whichever comes first acts on the shared dialog: onPostExecute dismisses it, or the handler
 * finds it still showing, shows a network message and finishes the activity. doInBackground
 * returns null here, so subclasses supply the work.
 */
package com.cn.nortalix.comm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import common.user.xzt.CommonUser;
import common.user.xzt.ConfigUserXzt;

public class MyAsyncTask extends AsyncTask<String, Integer, String> {

    private ProgressDialog progressDialog;
    /**
     * Created with the object, so it posts to the looper of the thread that builds the task.
     */
    TimeoutHandler timeoutHandler = new TimeoutHandler();
    private boolean isShowDialog = true;
    private int timeOut = 15;
    Activity activity;

    protected MyAsyncTask(Activity activity) {
        this.activity = activity;
        // isShowDialog is always true at this point, so the dialog is always created;
        // setShowDialog(false) only keeps it from being shown, and then the timeout never finishes
        // the activity.
        if (isShowDialog) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(ConfigUserXzt.MSG_GET_DATA);
            }
        }

    }

    @Override
    protected void onPreExecute() {
        if (isShowDialog) {
            progressDialog.show();
        }
        // after the timeout, close a still open dialog and leave the activity
        new Thread() {

            @Override
            public void run() {
                try {
                    // timeOut is read once as the thread starts, so setTimeOut must come before
                    // execute. The thread is never cancelled, so the message always arrives.
                    Thread.sleep(timeOut * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timeoutHandler.obtainMessage().sendToTarget();
            }
        }.start();
    }

    @Override
    protected String doInBackground(String... params) {
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        closeDialog();
    }

    public void setShowDialog(boolean isShowDialog) {
        this.isShowDialog = isShowDialog;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public boolean closeDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            return true;
        }
        return false;
    }

    class TimeoutHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // True only while the dialog is still showing, meaning the task has not finished; the
            // message says the network is poor and to try later.
            if (closeDialog()) {
                CommonUser.showMsg(activity, "网络信号不好，请稍后再试!");
                activity.finish();
            }
        }

    }

}
