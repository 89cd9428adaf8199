/*
 * Full-screen dialog whose image plays a frame animation. The animation starts in onCreate, and
 * after each show the window is stretched to the size of the display.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixleria.english.donutabc.pad.R;

public class MakeBookLoadingDialog extends Dialog {

    private Display display;

    private Window window;
    private Context context;

    public MakeBookLoadingDialog(Context context) {
        super(context, R.style.dialog);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_make_book_loading);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Kept for windowDeplay, which reads it only after super.show() has run onCreate.
        display = wm.getDefaultDisplay();
      ImageView loadingImageview=(ImageView) findViewById(R.id.make_book_load);
      // The drawable is set here and then cast, so animation_make_book_loading must be an
      // animation-list resource or the cast throws.
      loadingImageview.setImageResource(R.drawable.animation_make_book_loading);
      AnimationDrawable playAnim=(AnimationDrawable) loadingImageview.getDrawable();
      playAnim.start();
    }

    @Override
    public void show() {
        super.show();
        windowDeplay();
    }

    /**
     * Sizes the window to the display's width and height in pixels so that it covers the screen.
     */
    private void windowDeplay() {
        float scn_width = display.getWidth();// 获取屏幕宽、高用
        float scn_height = display.getHeight();
        window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = (int) scn_width;
        wl.height = (int) scn_height;
        window.setAttributes(wl);

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
