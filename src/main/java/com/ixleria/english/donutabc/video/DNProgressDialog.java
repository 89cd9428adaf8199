/*
 * A timed waiting dialog: create() dismisses the dialog it made before and keeps the new one in
 * the static current, show() posts a time-out task on the main looper, and that task dismisses the
 * dialog and calls the listener if it is still showing. dismiss() removes the pending task and
 * clears current only while current is this dialog, so an older dialog closing late cannot clear a
 * newer one.
 */
package com.ixleria.english.donutabc.video;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.ixleria.english.donutabc.pad.R;

//限时等待框: a spinner with a message that closes itself after its time and tells the listener.
//Only one is open at a time (create replaces, close closes it).
public class DNProgressDialog extends Dialog {
    /**
     * The dialog made by the last create(), or null once that dialog has been dismissed.
     */
    private static DNProgressDialog current;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long timeOut;
    private final DNIProgressDlgTimeOutListener listener;
    private final TextView messageText;

    private final Runnable timeOutTask = new Runnable() {
        @Override
        public void run() {
            // The listener hears of a time-out only while the dialog is still up.
            if (isShowing()) {
                dismiss();
                if (listener != null) {
                    listener.onTimeOut(DNProgressDialog.this);
                }
            }
        }
    };

    private DNProgressDialog(Activity activity, boolean cancelable, long timeOut, DNIProgressDlgTimeOutListener listener) {
        super(activity, R.style.dialog);
        setContentView(R.layout.dialog_dn_progress);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        messageText = (TextView) findViewById(R.id.dn_progress_message);
        this.timeOut = timeOut;
        this.listener = listener;
    }

    /**
     * @param timeOut milliseconds the dialog stays open at most
     */
    public static DNProgressDialog create(Activity activity, boolean cancelable, long timeOut, DNIProgressDlgTimeOutListener listener) {
        // Closing first means two create() calls in a row leave only the second dialog open.
        close();
        current = new DNProgressDialog(activity, cancelable, timeOut, listener);
        return current;
    }

    public static void close() {
        if (current != null) {
            current.dismiss();
        }
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    @Override
    public void show() {
        super.show();
        // With timeOut 10000 the dialog closes itself ten seconds after show() unless dismiss()
        // comes first.
        handler.postDelayed(timeOutTask, timeOut);
    }

    @Override
    public void dismiss() {
        // Removing the task first keeps a dismissed dialog from firing a late time-out.
        handler.removeCallbacks(timeOutTask);
        if (current == this) {
            current = null;
        }
        super.dismiss();
    }
}
