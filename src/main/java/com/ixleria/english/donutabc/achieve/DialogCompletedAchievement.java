/*
 * Shows the certificate of one earned achievement from values passed to the constructor, and
 * nothing is read back from it. onCreate fills the layout, parses each colour as "#" plus the
 * stored hex, adds one 64 dp icon per asset path, shows the info text only when it is non-empty,
 * and scales the panel in. show() then stretches the window to the full display. The first
 * super.show() runs onCreate, so display is always set before windowDeplay reads it. Any tap on
 * the root view dismisses the dialog.
 */
package com.ixleria.english.donutabc.achieve;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PhotoUtils;

import java.util.ArrayList;

/**
 * The certificate of an earned achievement in AchievementActivityL: its name on the title colour,
 * its icon on the water colour, the letter, and either the icons of its course units or the info
 * text. Colours are hex strings without '#'. A tap anywhere closes it.
 */
public class DialogCompletedAchievement extends Dialog implements View.OnClickListener {
    /**
     * Kept for the window service, the display density and asset loading in onCreate.
     */
    private Context context;
    /**
     * Set in onCreate and read in windowDeplay, so it is only valid once the dialog has been
     * created.
     */
    Display display;
    private Window window;

    /**
     * Each colour string is used as "#" + value, so "FF8800" becomes #FF8800. Color.parseColor
     * throws IllegalArgumentException on a malformed value, and a null value becomes "#null",
     * which also throws.
     */
    private String watercolor;
    private String titlebgcolor;
    private String bgcolor;
    /**
     * Drawable resource id. It is unboxed by setBackgroundResource, so it must be non-null.
     */
    private Integer icon;
    private String letterText;
    private String name;
    private ArrayList<String> iconsName; // asset paths of the course icons, or null
    private String info;

    /**
     * index is used only in the log line. The content comes entirely from the other arguments.
     */
    public DialogCompletedAchievement(Context context, int index, String watercolor, String titlebgcolor, String bgcolor,
                                      Integer icon, String letterText, String name, ArrayList<String> iconsName, String info) {
        super(context, R.style.dialog);
        this.context = context;
        this.watercolor = watercolor;
        this.titlebgcolor = titlebgcolor;
        this.bgcolor = bgcolor;
        this.icon = icon;
        this.letterText = letterText;
        this.name = name;
        this.iconsName = iconsName;
        this.info = info;
        Debug.e("DialogCompletedAchievement", "index:" + index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_completed_achievement);
        // The default display is captured here so that show() can size the window to it.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        // The root fills the window, so a tap anywhere, including on the panel, reaches onClick.
        findViewById(R.id.dialog_completed_achievement_root).setOnClickListener(this);
        LinearLayout panel = (LinearLayout) findViewById(R.id.dialog_completed_achievement_panel);
        panel.setBackgroundColor(Color.parseColor("#" + bgcolor));
        TextView title = (TextView) findViewById(R.id.dialog_completed_achievement_title);
        title.setText(name);
        title.setBackgroundColor(Color.parseColor("#" + titlebgcolor));
        findViewById(R.id.dialog_completed_achievement_icon_bg).setBackgroundColor(Color.parseColor("#" + watercolor));
        findViewById(R.id.dialog_completed_achievement_icon).setBackgroundResource(icon);
        ((TextView) findViewById(R.id.dialog_completed_achievement_letter)).setText(letterText);

        // With a null list, the icons row keeps the visibility the layout gives it.
        if (iconsName != null) {
            LinearLayout icons = (LinearLayout) findViewById(R.id.dialog_completed_achievement_icons);
            // 64 dp in pixels: at density 2.0 this is 128 px per icon, with 16 px (size / 8) of
            // margin on each side.
            int size = (int) (64 * context.getResources().getDisplayMetrics().density);
            for (String path : iconsName) {
                ImageView iv = new ImageView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(size / 8, 0, size / 8, 0);
                iv.setLayoutParams(lp);
                iv.setBackgroundColor(Color.parseColor("#" + watercolor));
                // Each bitmap is loaded from assets every time the dialog is created.
                iv.setImageBitmap(PhotoUtils.LoadingBitmapfromAsset(context, path));
                icons.addView(iv);
            }
            icons.setVisibility(View.VISIBLE);
        }
        // A null or empty info string leaves the info view in its layout state.
        if (info != null && !info.equals("")) {
            TextView infoText = (TextView) findViewById(R.id.dialog_completed_achievement_info);
            infoText.setText(info);
            infoText.setVisibility(View.VISIBLE);
        }

        // Grows the panel from half to full size about its own centre, over 300 ms.
        Animation animation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        panel.startAnimation(animation);
    }

    @Override
    public void show() {
        // On the first call, super.show() creates the dialog (onCreate), so display is ready for
        // windowDeplay.
        super.show();
        windowDeplay();
    }

    /**
     * Makes the window as large as the display, so the root view covers the whole screen.
     */
    private void windowDeplay() {
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth();
        lp.height = display.getHeight();
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
