/*
 * Full-screen dialog built in onCreate from its constructor arguments. When iconsName is non-null
 * it adds one 64 dp ImageView per unit icon loaded from assets and counts the finished ones for
 * the progress text. Otherwise it shows the given info and progress strings. show() then stretches
 * the window to the display size.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PhotoUtils;

import java.util.ArrayList;

/**
 * What an achievement not yet earned still needs: for a course achievement the icons of its units
 * (finished ones bright, the others faded), otherwise its info text and "当前进度：n/target". A tap
 * anywhere closes it.
 */
public class DialogAchievementNotCompleted extends Dialog implements View.OnClickListener {
    /**
     * Used for the window service, resources and the icon views.
     */
    private Context context;
    /**
     * Fetched in onCreate and read in windowDeplay. Dialog.show creates the dialog first, so it is
     * set by then.
     */
    Display display;
    private Window window;

    private ArrayList<String> iconsName; // asset paths of the unit icons, or null
    private ArrayList<Boolean> completeStates; // one per icon
    private String info;
    private String progress;

    /**
     * The screens pass the index differently (AchievementActivityL_new passes the row for course
     * certificates), so it is only logged; everything shown comes from the other arguments.
     */
    public DialogAchievementNotCompleted(Context context, int index, ArrayList<String> iconsName,
                                         ArrayList<Boolean> completeStates, String info, String progress) {
        super(context, R.style.dialog);
        this.context = context;
        this.iconsName = iconsName;
        this.completeStates = completeStates;
        this.info = info;
        this.progress = progress;
        Debug.e("DialogAchievementNotCompleted", "index:" + index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_achievement_not_completed);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        findViewById(R.id.dialog_achievement_not_completed_root).setOnClickListener(this);
        TextView infoText = (TextView) findViewById(R.id.dialog_achievement_not_completed_info);
        TextView progressText = (TextView) findViewById(R.id.dialog_achievement_not_completed_progress);

        // A null iconsName selects the text mode. In icon mode, the info and progress arguments
        // are not shown.
        if (iconsName != null) {
            infoText.setText("学完下面的单元课程就能获得");
            LinearLayout icons = (LinearLayout) findViewById(R.id.dialog_achievement_not_completed_icons);
            // 64 dp in pixels. At density 2.0 that is 128 px, with 16 px margins on each side.
            int size = (int) (64 * context.getResources().getDisplayMetrics().density);
            int done = 0;
            for (int i = 0; i < iconsName.size(); i++) {
                ImageView iv = new ImageView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(size / 8, 0, size / 8, 0);
                iv.setLayoutParams(lp);
                iv.setBackgroundColor(Color.parseColor("#FFE9B0"));
                iv.setImageBitmap(PhotoUtils.LoadingBitmapfromAsset(context, iconsName.get(i)));
                // Unboxed, so completeStates needs a non-null Boolean at every icon position and
                // at least as many entries as iconsName.
                if (completeStates.get(i)) {
                    done++;
                } else {
                    iv.setAlpha(0.3f);
                }
                icons.addView(iv);
            }
            icons.setVisibility(View.VISIBLE);
            // Counted here rather than taken from progress, e.g. 5 icons with 2 done gives
            // "当前进度：2/5".
            progressText.setText("当前进度：" + done + "/" + iconsName.size());
        } else {
            infoText.setText(info);
            progressText.setText(progress);
        }
    }

    @Override
    public void show() {
        super.show();
        // Sized after super.show(), once onCreate has set display.
        windowDeplay();
    }

    private void windowDeplay() {
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Covering the whole display lets the root view, and so the tap that closes, fill the
        // screen.
        lp.width = display.getWidth();
        lp.height = display.getHeight();
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Every click here comes from the root view and closes the dialog.
        dismiss();
    }
}
