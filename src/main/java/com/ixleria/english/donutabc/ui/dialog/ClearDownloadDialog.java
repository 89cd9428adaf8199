/*
 * Shows a full-screen confirmation before clearing downloaded content, with the warning text
 * chosen by type (courses or picture books) and an animated head image. The caller passes a
 * ClearDownloadCallback: the confirm button dismisses the dialog and then calls onClearBtnClicked,
 * while the close icon only dismisses. show stretches the window to the display size and starts
 * the animation.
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
import android.widget.TextView;

import com.ixleria.english.donutabc.pad.R;

public class ClearDownloadDialog extends Dialog implements View.OnClickListener {
    /**
     * Any type other than these two leaves the layout's default text in place.
     */
    public static final int TYPE_CLEAR_COURSE = 1;
    public static final int TYPE_CLEAR_PICTUREBOOK = 2;

    TextView dialog_clear_text;
    ImageView donutHead, dialog_clear_download_close;
    private AnimationDrawable donutHeadDrawable;

    Button confirmBtn;
    private Context context;
    private ClearDownloadCallback callback;

    Display display;
    private Window window;

    private int type = 0;

    public ClearDownloadDialog(Context context, ClearDownloadCallback callback, int type) {
        super(context, R.style.dialog);
        this.context = context;
        this.callback = callback;
        this.type = type;
    }

    /**
     * Called when the dialog is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_clear_download);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        dialog_clear_text = (TextView) findViewById(R.id.dialog_clear_text);

        donutHead = (ImageView) findViewById(R.id.dialog_clear_download_donut_head);
        // 动画
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();

        confirmBtn = (Button) findViewById(R.id.dialog_clear_download_btn);

        dialog_clear_download_close = (ImageView) findViewById(R.id.dialog_clear_download_close);
        confirmBtn.setOnClickListener(this);
        dialog_clear_download_close.setOnClickListener(this);
        // Runs after the text view is bound, which is why the message is set here rather than in
        // the constructor.
        setMsg();
    }

    public void setMsg() {
        if (type == TYPE_CLEAR_COURSE) {
            dialog_clear_text.setText("全部课程，请慎重。");
        } else if (type == TYPE_CLEAR_PICTUREBOOK) {
            dialog_clear_text.setText("全部绘本，请慎重。");
        }
    }

    @Override
    public void show() {
        super.show();
        windowDeplay();
        // Started after super.show, which runs onCreate where the drawable is obtained.
        donutHeadDrawable.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void windowDeplay() {
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();
        window = getWindow(); // 得到对话框
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (screenWidth); // 宽度
        lp.height = (int) (screenHeight); // 高度
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_clear_download_btn:
                dismiss();
                // The dialog is dismissed before the callback runs; callback must be non-null or
                // confirming throws.
                callback.onClearBtnClicked();
                break;
            case R.id.dialog_clear_download_close:
                dismiss();
                break;
        }
    }

    /**
     * Lets the caller run the actual clearing; it is called only on confirm, not on close.
     */
    public interface ClearDownloadCallback {
        public void onClearBtnClicked();// 点击事件
    }

}
