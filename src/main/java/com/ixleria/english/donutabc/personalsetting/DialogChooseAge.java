/*
 * Shows a full-screen dialog for picking one of eight age tiles, then opens DialogChooseTheme with
 * that age. initView reads the saved age tag from the local user record to preselect a tile.
 * chooseStates holds one flag per tile, which AgeAdapter reads when drawing. Tapping a tile sets
 * only its flag and redraws the grid. The next-step button passes the chosen age as a string from
 * "1" to "8", together with refreshRecommendHandler. show() sizes the window to the screen and
 * starts the head animation.
 */
package com.ixleria.english.donutabc.personalsetting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.event.NoneEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择年龄对话框
 */
public class DialogChooseAge extends Dialog {

    // -------------------------------------------内部方法--------------------------------------------
    private GridView chooseage_age_gv;
    private Button chooseage_next_step, chooseage_close;
    /**
     * Set in onCreate and read by windowDeplay for the screen size.
     */
    Display display;


    ImageView donutHead;
    private AnimationDrawable donutHeadDrawable;

    private Context context;
    //主要用来刷新推荐数据、需要在选择年龄之后刷新推荐界面数据。
    private Handler refreshRecommendHandler;


    /**
     * 记录页面来源的参数
     **/
    public static boolean isFromMeActivity = false;
    /**
     * Static, so a single value is shared by every instance and by other classes; it starts as
     * true.
     */
    public static boolean isFromVideoActivity = true;

    /**
     * 创建一个选择年龄的对话框
     *
     * @param context
     */
    public DialogChooseAge(Context context, Handler refreshRecommendHandler) {
        // The context is kept for the window service, toasts, tile views and the next dialog.
        super(context, R.style.dialog);
        this.context = context;
        this.refreshRecommendHandler = refreshRecommendHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chooseage);

        WindowManager windowManager;
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

        donutHead = (ImageView) this.findViewById(R.id.dialog_version_info_donut_head);
        // The head image's drawable must be an AnimationDrawable, or this cast throws.
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();


        chooseage_age_gv = (GridView) findViewById(R.id.chooseage_age_gv);
        chooseage_next_step = (Button) findViewById(R.id.chooseage_next_step);
        chooseage_close = (Button) findViewById(R.id.chooseage_close);

        initView();
    }

    @Override
    public void show() {
        // Dialog.show runs onCreate on the first call, so display and donutHeadDrawable are set by
        // the time windowDeplay and the animation start use them.
        super.show();
        windowDeplay();


        /**动画开始**/
        donutHeadDrawable.start();
    }

    private void windowDeplay() {
        //获取屏幕宽高
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();
        window = getWindow(); // 得到对话框
        WindowManager.LayoutParams wl = window.getAttributes();

        // Width and height are set to the full display size in pixels, so the dialog fills the
        // screen.
        wl.width = (int) screenWidth;
        wl.height = (int) screenHeight;

        // 设置窗口大小为全屏
        window.setAttributes(wl);
    }


    //age图片集合
    private int[] age_ids_normal = new int[]{R.drawable.chooseage_age1_normal, R.drawable.chooseage_age2_normal, R.drawable.chooseage_age3_normal, R.drawable.chooseage_age4_normal, R.drawable.chooseage_age5_normal, R.drawable.chooseage_age6_normal, R.drawable.chooseage_age7_normal, R.drawable.chooseage_age8_normal};
    private int[] age_ids_choosed = new int[]{R.drawable.chooseage_age1_choosed, R.drawable.chooseage_age2_choosed, R.drawable.chooseage_age3_choosed, R.drawable.chooseage_age4_choosed, R.drawable.chooseage_age5_choosed, R.drawable.chooseage_age6_choosed, R.drawable.chooseage_age7_choosed, R.drawable.chooseage_age8_choosed};
    /**
     * One flag per tile, in the same order as the image arrays; at most one is true.
     */
    private List<Boolean> chooseStates;
    private AgeAdapter ageAdapter;

    private void initView() {

        // 读取已保存的年龄
        String childAgeTag = "";
        UserDBControl userDBControl = UserDBControl.getInstanc();
        UserDBModel userDBModel = userDBControl.findUserDBModel();

        if (userDBModel != null) {

            childAgeTag = userDBModel.getChildAgeTag();

        }

        // A missing or empty tag falls back to "1", which preselects the first tile.
        if (childAgeTag == null || childAgeTag.isEmpty()) {
            childAgeTag = "1";
        }

        // A non-numeric tag makes parseInt throw, and a number outside 1 to 8 leaves every tile
        // unselected. For "3", index 2 is selected.
        int age = Integer.parseInt(childAgeTag);

        // 初始化选中状态
        chooseStates = new ArrayList<Boolean>();
        for (int i = 0; i < age_ids_normal.length; i++) {
            chooseStates.add(i == age - 1 ? true : false);
        }

        ageAdapter = new AgeAdapter(chooseStates);

        chooseage_age_gv.setAdapter(ageAdapter);

        //配置点击事件
        chooseage_age_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 选择哪个年龄
                for (int i = 0; i < age_ids_normal.length; i++) {
                    if (i == position) {
                        chooseStates.set(i, true);
                    } else {
                        chooseStates.set(i, false);
                    }
                }
                // 显示选择的年龄
                ageAdapter.notifyDataSetChanged();
            }
        });

        chooseage_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Finds the first selected tile and opens the theme dialog with its 1-based age,
                // e.g. index 4 gives "5". The toast check on the last index is reached only when
                // no flag was true, because break leaves the loop otherwise.
                for (int i = 0; i < age_ids_normal.length; i++) {
                    if (chooseStates.get(i)) {
                        //打开选择主题对话框，传入所选年龄
                        new DialogChooseTheme(context, "" + (i + 1), refreshRecommendHandler).show();
                        DialogChooseAge.this.dismiss();
                        break;
                    }
                    if (i == age_ids_normal.length - 1) {
                        Toast.makeText(context, "请选择宝宝大小", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        chooseage_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogChooseAge.this.dismiss();
            }
        });


    }

    // 年龄选择适配器
    private class AgeAdapter extends BaseAdapter {

        private List<Boolean> chooseStates;

        public AgeAdapter(List<Boolean> chooseStates) {
            this.chooseStates = chooseStates;
        }

        @Override
        public int getCount() {
            return age_ids_normal.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView dp;
            // A new ImageView is built on every call; convertView is not reused.
            dp = new ImageView(context);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // The side length is widthPixels / 2048 × 200, so a 1536-pixel-wide screen gives 150
            // by 150 tiles.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams((int) (dm.widthPixels / 2048.0 * 200), (int) (dm.widthPixels / 2048.0 * 200));
            dp.setLayoutParams(layoutParams);
            if (chooseStates.get(position)) {
                dp.setBackgroundResource(age_ids_choosed[position]);
            } else {
                dp.setBackgroundResource(age_ids_normal[position]);
            }

            return dp;
        }
    }

    /**
     * Assigned in windowDeplay each time the dialog is shown.
     */
    private Window window;

    public void onEventMainThread(NoneEvent event) {

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }
}
