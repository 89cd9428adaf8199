/*
 * Shows a full-screen loading dialog whose text can be replaced by a string passed to the
 * constructor. onCreate sets the layout, stores the default display and applies the text; show
 * then stretches the window to that display's size, and any key press closes it.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixleria.english.donutabc.pad.R;

public class ViewDetailLoadingDialog extends Dialog {

    private Context context;
    private Display display;
    /**
     * Empty by default, so the layout's own text stays unless a non-empty string is supplied; a
     * null string would throw at the equals check in onCreate.
     */
    private String loadingStr = "";
    private Window window;


    public ViewDetailLoadingDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;

    }

    public ViewDetailLoadingDialog(Context context, String loadingStr) {
        super(context, R.style.dialog);
        this.context = context;
        this.loadingStr = loadingStr;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_view_details_loading);

        WindowManager wm = (WindowManager) context
                .getSystemService(context.WINDOW_SERVICE);

        display = wm.getDefaultDisplay();


        TextView loadingTextView = (TextView) findViewById(R.id.loaing_text_view);
        if (!loadingStr.equals("")) {
            loadingTextView.setText(loadingStr);
        }
    }

    @Override
    public void show() {

        super.show();
        windowDeplay();

    }

    @Override
    public void dismiss() {

        super.dismiss();
    }

    private void windowDeplay() {
        //获得窗口的布局参数
        float width = display.getWidth();
        float height = display.getHeight();

        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = (int) width;
        lp.height = (int) height;

        window.setAttributes(lp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Dismisses on every key, not only Back, before the default key handling runs.
        this.dismiss();
        return super.onKeyDown(keyCode, event);
    }
}
