/*
 * Only a callback is held. The first show() runs onCreate, which inflates the layout, stores the
 * display and finds the exit button, the close icon and the progress bar. show() then resizes the
 * window and starts the head animation. The progress bar is exposed through a getter and setter,
 * so the caller can drive it while the dialog stays open after a confirm.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixleria.english.donutabc.pad.R;

/**
 * Asks before logging out. The confirm button only calls the callback and leaves the dialog open:
 * the caller shows the progress bar while the logout runs and closes the screen when it is done.
 */
public class ExitConfirmDialog extends Dialog implements View.OnClickListener {
    Display display;
    private Context context;
    private Window window;
    Button exitBtn;
    ImageView close, donutHead;
    ProgressBar progressBar;
    private AnimationDrawable donutHeadDrawable;
    private ExitConfirmCallback callback;

    public interface ExitConfirmCallback {
        void onExitConfirmClicked();
    }

    public ExitConfirmDialog(Context context, ExitConfirmCallback callback) {
        super(context, R.style.dialog);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit_confirm);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        exitBtn = (Button) findViewById(R.id.dialog_exit_confirm_btn);
        close = (ImageView) findViewById(R.id.dialog_exit_confirm_close);
        donutHead = (ImageView) findViewById(R.id.dialog_exit_confirm_donut_head);
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();
        progressBar = (ProgressBar) findViewById(R.id.dialog_exit_confirm_progressbar);
        exitBtn.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE as last set. Like the setter, it needs onCreate to
     * have run, since progressBar is null before the first show.
     */
    public int getProgressBarVisible() {
        return progressBar.getVisibility();
    }

    /**
     * Takes the same View visibility constants; the dialog never changes the bar on its own.
     */
    public void setProgressBarVisible(int visibility) {
        progressBar.setVisibility(visibility);
    }

    @Override
    public void show() {
        super.show();
        // Placed after super.show(), because onCreate, which sets display, runs during the first
        // show.
        windowDeplay();
        donutHeadDrawable.start();
    }

    private void windowDeplay() {
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) screenWidth;
        lp.height = (int) screenHeight;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_exit_confirm_btn:
                // There is no dismiss here and the button stays enabled, so each tap calls
                // onExitConfirmClicked again.
                callback.onExitConfirmClicked();
                break;
            case R.id.dialog_exit_confirm_close:
                // Closing calls no callback, so the caller is not told the user backed out.
                dismiss();
                break;
        }
    }
}
