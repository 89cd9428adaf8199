/*
 * Shows the achievement screen as a staggered grid: the first cell is a header with the child's
 * avatar and name, and each later cell is one achievement tile built from the AchievementConstant
 * arrays. initView copies those constants into parallel lists and reads each achievement's
 * completion flag from AchievementLCDBControl, then either creates the adapter or tells it the
 * data changed. onResume calls initView and then resume. resume fills the header from the current
 * AVUser's first child and retries every 500 ms until getView has inflated the header views.
 * Tapping a tile opens a completed or not-completed dialog, with course icons for the first four
 * achievements and a progress text for the others.
 */
package com.ixleria.english.donutabc.achieve;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.etsy.android.grid.StaggeredGridView;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.AchievementLCDBControl;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.ixleria.english.donutabc.db.model.AchievementLCDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.ui.view.RoundImageView;
import com.ixleria.english.donutabc.util.Debug;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AchievementActivityL extends BaseActivity {

    private StaggeredGridView achievement_gv;
    private AchievementAdapter achievementAdapter;
    /**
     * One entry per achievement, each a list of five color strings in a fixed order: water,
     * background, title background, shadow, unlock icon.
     */
    private List<ArrayList<String>> colors;
    private List<String> names;
    private List<Integer> icons;
    private List<Integer> icons_shadow;
    /**
     * This list instance is kept across initView calls and handed to the adapter, so clearing and
     * refilling it changes what the adapter reads before notifyDataSetChanged runs.
     */
    private List<Boolean> achievementCompleteStates;
    private RoundImageView achievement_child_head_iv;
    /**
     * Avatar URL saved by resume's callback and read by getView whenever it rebuilds the header;
     * it stays empty until the first successful child lookup.
     */
    private String imagePath = "";
    /**
     * Child nickname saved by resume or getView so a rebuilt header can show it without a new
     * network call.
     */
    private String childName = "";
    /**
     * Grid position 0 is the header, so tile k sits at grid position k + 1.
     */
    public static final int HEADER_INDEX = 0;
    public static final int EMPTY_INDEX = 111110;
    /**
     * These header views are reassigned every time getView inflates the header; resume treats a
     * null value as "header not built yet".
     */
    private TextView achievement_child_name;
    private TextView achievement_child_name_change_tip;

    private Button achievement_back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs here and again in onResume, so on first launch the second call takes the
        // notifyDataSetChanged branch.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement_l);
        achievement_back_btn = (Button) findViewById(R.id.achievement_back_btn);
        achievement_back_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish is called from the animation's onStop, so the activity closes only after
                // the 200 ms bounce has played.
                ViewAnimator.animate(achievement_back_btn).scale(0.5f, 1f).duration(200).interpolator(new BounceInterpolator()).
                        onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                finish();
                            }
                        }).start();
            }
        });
        achievement_gv = (StaggeredGridView) findViewById(R.id.achievement_gv);
        initView();
    }

    private void initView() {
        // colors, names and the icon lists are rebuilt as new lists on each call, but the adapter
        // keeps the lists it got when it was created; they hold the same constant values.
        AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl.getInstanc();
        colors = new ArrayList<>();
        names = new ArrayList<>();
        icons = new ArrayList<>();
        icons_shadow = new ArrayList<>();
        // The list is cleared rather than replaced so the adapter's reference stays the same list.
        if (achievementCompleteStates == null) {
            achievementCompleteStates = new ArrayList<>();
        } else {
            achievementCompleteStates.clear();
        }
        // The loop length comes from achievementNames, and every other constant array is indexed
        // with the same i, so those arrays must be at least that long.
        for (int i = 0; i < AchievementConstant.achievementNames.length; i++) {
            ArrayList<String> item_colors = new ArrayList<>();
            item_colors.add(AchievementConstant.achievementWatercolors[i]);
            item_colors.add(AchievementConstant.achievementBgcolors[i]);
            item_colors.add(AchievementConstant.achievementTitlebgcolors[i]);
            item_colors.add(AchievementConstant.achievementShadowcolors[i]);
            item_colors.add(AchievementConstant.achievementUnlockiconcolors[i]);
            colors.add(item_colors);
            names.add(AchievementConstant.achievementNames[i]);
            Debug.e("aaaaaa",AchievementConstant.achievementPicNames[i]+"aaaaa");
            icons.add(AchievementConstant.achievementPicNames[i]);
            icons_shadow.add(AchievementConstant.achievementShadowPicNames[i]);

            // Achievement records are looked up with 1-based indexes, so i = 0 reads record 1. A
            // missing record or an isComplete of 0 counts as not complete, and any other value
            // counts as complete.
            AchievementLCDBModel achievementLCDBModel = achievementLCDBControl.findAchievementByIndex(i + 1);
            if (achievementLCDBModel != null && achievementLCDBModel.getIsComplete() != 0) {
                achievementCompleteStates.add(true);
                Debug.e(i + ":true");
            } else {
                achievementCompleteStates.add(false);
                Debug.e(i + ":false");
            }

        }
        // The adapter is created only once; later calls just refresh it against the shared
        // completion list.
        if (achievementAdapter == null) {
            achievementAdapter = new AchievementAdapter(colors, names, icons, icons_shadow, achievementCompleteStates);
            achievement_gv.setAdapter(achievementAdapter);
            Debug.e("achievementAdapter==null");
        } else {
            achievementAdapter.notifyDataSetChanged();
            Debug.e("achievementAdapter!=null");
        }
    }

    /**
     * Serves the header cell plus one tile per achievement and opens a dialog for each tapped
     * tile; it reads the activity's header fields and cached imagePath/childName directly.
     */
    private class AchievementAdapter extends BaseAdapter {
        private List<ArrayList<String>> colors;
        private List<String> names;
        private List<Integer> icons;
        private List<Integer> icons_shadow;

        /**
         * Tile k uses bg_ids[k] and water_ids[k], so with 16 entries the achievement list can have
         * at most 16 items before getView throws ArrayIndexOutOfBoundsException.
         */
        private int[] bg_ids = {R.drawable.achievement_list_item_rl_bg1,
                R.drawable.achievement_list_item_rl_bg2,
                R.drawable.achievement_list_item_rl_bg3,
                R.drawable.achievement_list_item_rl_bg4,
                R.drawable.achievement_list_item_rl_bg5,
                R.drawable.achievement_list_item_rl_bg6,
                R.drawable.achievement_list_item_rl_bg7,
                R.drawable.achievement_list_item_rl_bg8,
                R.drawable.achievement_list_item_rl_bg9,
                R.drawable.achievement_list_item_rl_bg10,
                R.drawable.achievement_list_item_rl_bg11,
                R.drawable.achievement_list_item_rl_bg12,
                R.drawable.achievement_list_item_rl_bg13,
                R.drawable.achievement_list_item_rl_bg14,
                R.drawable.achievement_list_item_rl_bg15,
                R.drawable.achievement_list_item_rl_bg16,
        };
        private int[] water_ids = {R.drawable.achievement_list_item_rl_water1,
                R.drawable.achievement_list_item_rl_water2,
                R.drawable.achievement_list_item_rl_water3,
                R.drawable.achievement_list_item_rl_water4,
                R.drawable.achievement_list_item_rl_water5,
                R.drawable.achievement_list_item_rl_water6,
                R.drawable.achievement_list_item_rl_water7,
                R.drawable.achievement_list_item_rl_water8,
                R.drawable.achievement_list_item_rl_water9,
                R.drawable.achievement_list_item_rl_water10,
                R.drawable.achievement_list_item_rl_water11,
                R.drawable.achievement_list_item_rl_water12,
                R.drawable.achievement_list_item_rl_water13,
                R.drawable.achievement_list_item_rl_water14,
                R.drawable.achievement_list_item_rl_water15,
                R.drawable.achievement_list_item_rl_water16,
        };
        private List<Boolean> achievementCompleteStates;
        /**
         * Click guard: a tile tap sets this to false, and a delayed Runnable sets it back to true
         * 500 ms later.
         */
        private boolean canClicked = true;

        public AchievementAdapter(List<ArrayList<String>> colors, List<String> names, List<Integer> icons, List<Integer> icons_shadow, List<Boolean> achievementCompleteStates) {
            this.colors = colors;
            this.names = names;
            this.icons = icons;
            this.icons_shadow = icons_shadow;
            this.achievementCompleteStates = achievementCompleteStates;
            canClicked = true;


            // Each inner list holds {level, unit} pairs, and achievement n (1-based) reads list n
            // - 1. For example, achievement 1 uses the five pairs {6,1}, {3,4}, {1,2}, {2,3} and
            // {6,2}.
            coursesIndexs = new ArrayList<>();
            ArrayList<int[]> coursesIndex1 = new ArrayList<>();
            coursesIndex1.add(new int[]{6, 1});
            coursesIndex1.add(new int[]{3, 4});
            coursesIndex1.add(new int[]{1, 2});
            coursesIndex1.add(new int[]{2, 3});
            coursesIndex1.add(new int[]{6, 2});
            coursesIndexs.add(coursesIndex1);


            ArrayList<int[]> coursesIndex2 = new ArrayList<>();
            coursesIndex2.add(new int[]{1, 4});
            coursesIndex2.add(new int[]{4, 1});
            coursesIndex2.add(new int[]{5, 2});
            coursesIndex2.add(new int[]{6, 3});
            coursesIndexs.add(coursesIndex2);


            ArrayList<int[]> coursesIndex3 = new ArrayList<>();
            coursesIndex3.add(new int[]{1, 1});
            coursesIndexs.add(coursesIndex3);

            ArrayList<int[]> coursesIndex4 = new ArrayList<>();
            coursesIndex4.add(new int[]{2, 2});
            coursesIndex4.add(new int[]{3, 2});
            coursesIndexs.add(coursesIndex4);


            ArrayList<int[]> coursesIndex5 = new ArrayList<>();
            // The nested loops add all 36 pairs in level-major order: {1,1}, {1,2} … {1,6}, {2,1}
            // … {6,6}.
            for (int i = 1; i <=6; i++) {
                for (int j = 1; j <=6; j++) {
                    coursesIndex5.add(new int[]{i, j});
                }
            }
            coursesIndexs.add(coursesIndex5);

        }


        /**
         * Declared after the constructor but filled inside it, so it is ready before any getView
         * or click.
         */
        List<ArrayList<int[]>> coursesIndexs;

        @Override
        public int getCount() {
            // One extra cell for the header; for example, 10 names give 11 grid cells.
            return names.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself as the item, so no data lookup happens here.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Returns a zero-size placeholder View when the position equals EMPTY_INDEX.
            if (position == EMPTY_INDEX) {
                RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(0, 0);
                View view = new View(AchievementActivityL.this);
                view.setLayoutParams(mLayoutParams);
                return view;
            } else if (position == HEADER_INDEX) {
                View view = LayoutInflater.from
                        (AchievementActivityL.this).inflate(R.layout.achievement_list_header_item, null);
                achievement_child_head_iv = (RoundImageView) view.findViewById(R.id.achievement_child_head_iv);
                achievement_child_name = (TextView) view.findViewById(R.id.achievement_child_name);
                achievement_child_name_change_tip = (TextView) view.findViewById(R.id.achievement_child_name_change_tip);
                AVUser user = AVUser.getCurrentUser();
                // For a signed-in, non-anonymous user, the avatar shows the cached imagePath with
                // the default child image while it loads, and the login click handler is cleared.
                if (user != null && !user.isAnonymous()) {
                    achievement_child_head_iv.setOnClickListener(null);
                    String imagePath = AchievementActivityL.this.imagePath;
                    BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
                    bitmapUtils.configMemoryCacheEnabled(true);
                    bitmapUtils.configDiskCacheEnabled(true);
                    bitmapUtils.configDefaultLoadingImage(R.drawable.user_image_default_child);
                    bitmapUtils.display(achievement_child_head_iv, imagePath);
                    achievement_child_head_iv.setmBorderThickness(4);
                    // If no name is known, the header shows the default name with the change tip
                    // visible, and stores that default so the next header rebuild takes the first
                    // branch.
                    if (AchievementActivityL.this.childName != null && AchievementActivityL.this.childName != "") {
                        achievement_child_name.setText(AchievementActivityL.this.childName);
                        achievement_child_name_change_tip.setVisibility(View.INVISIBLE);
                    } else {
                        achievement_child_name.setText("宝宝");
                        achievement_child_name_change_tip.setVisibility(View.VISIBLE);

                        AchievementActivityL.this.childName = "宝宝";
                    }

                } else {
                    // With no user or an anonymous user, tapping the avatar opens the login
                    // screen.
                    achievement_child_head_iv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Debug.e("点击我的成就登录头像");
                            EntryLoginActivity.goLoginActivity(AchievementActivityL.this);
                        }
                    });

                }

                return view;
            } else {
                // Removes the header offset: grid position 1 becomes tile index 0, which indexes
                // every list and array below.
                position = position -1 ;

                View view = LayoutInflater.from(AchievementActivityL.this).inflate(R.layout.achievement_list_item, null);
                RelativeLayout rl1 = (RelativeLayout) view.findViewById(R.id.achievement_list_item_rl1);
                TextView achievement_list_item_rl1_title = (TextView) view.findViewById(R.id.achievement_list_item_rl1_title);
                ImageView achievement_list_item_rl1_icon = (ImageView) view.findViewById(R.id.achievement_list_item_rl1_icon);
                ImageView achievement_list_item_rl1_water_bg = (ImageView) view.findViewById(R.id.achievement_list_item_rl1_water_bg);
                // A final copy of the tile index so the click listener can capture it.
                final int temp_index = position;
                if (rl1 == null) {
                    Log.e("rl1", "rl1==null");
                }
                if (bg_ids == null) {
                    Debug.e("bg_ids", "bg_ids==null");
                }
                Debug.e("index", "index" + position);
                rl1.setBackgroundResource(bg_ids[position]);
                rl1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first tap clears the flag and schedules its reset on a Handler made
                        // on the UI thread. Any taps during the next 500 ms are ignored, so one
                        // burst of taps opens only one dialog.
                        if (canClicked) {
                            canClicked = false;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    canClicked = true;
                                }
                            }, 500);
                            // The dialog code expects a 1-based achievement number, so the 0-based
                            // tile index is shifted back up.
                            showDialogAchievement(temp_index + 1);
                        }
                    }
                });
                achievement_list_item_rl1_water_bg.setBackgroundResource(water_ids[position]);
                // An incomplete tile hides its water layer and shows the shadow icon; a complete
                // tile keeps the water layer and shows the full icon.
                if (!achievementCompleteStates.get(position)) {
                    achievement_list_item_rl1_water_bg.setVisibility(View.INVISIBLE);
                }
                achievement_list_item_rl1_title.setText(names.get(position));
                if (achievementCompleteStates.get(position)) {
                    achievement_list_item_rl1_icon.setBackgroundResource(icons.get(position) );
                } else {
                    achievement_list_item_rl1_icon.setBackgroundResource(icons_shadow.get(position) );
                }
                return view;
            }
        }

        /**
         * index is 1-based, and every array and list here is read at index - 1. There are four
         * cases: complete or not, and index up to 4 (course list) or above (info/progress text).
         */
        private void showDialogAchievement(int index) {
            if (achievementCompleteStates.get(index - 1)) {

                // Course icons are asset paths of the form
                // app/course/icon/group{level}_{unit}.png. For example, the pair {6,1} becomes
                // group6_1.png.
                if(index <= 4) {
                    ChildUnitDBControl childUnitDBControl = ChildUnitDBControl.getInstanc();
                    ArrayList<String> icons_name = new ArrayList<String>();
                    ArrayList<int[]> coursesIndex = coursesIndexs.get(index - 1);
                    for (int i = 0; i < coursesIndex.size(); i++) {
                        icons_name.add("app/course/icon/group" + coursesIndex.get(i)[0] + "_" + coursesIndex.get(i)[1] + ".png");
                    }
                    // The completed dialog gets the achievement's colors, full icon, letter text,
                    // name and course icon paths, with an empty info string.
                    DialogCompletedAchievement dialog = new DialogCompletedAchievement(AchievementActivityL.this,
                            index,
                            AchievementConstant.achievementWatercolors[index - 1],
                            AchievementConstant.achievementTitlebgcolors[index - 1],
                            AchievementConstant.achievementBgcolors[index - 1],
                            icons.get(index - 1),
                            AchievementConstant.achievementLetterTexts[index - 1],
                            AchievementConstant.achievementNames[index - 1],
                            icons_name,
                            ""
                    );
                    dialog.show();
                }else{
                    // Achievements above 4 get no icon list; their info text is
                    // achievementInfos[index - 1] followed by the completion suffix.
                    DialogCompletedAchievement dialog = new DialogCompletedAchievement(AchievementActivityL.this,
                            index,
                            AchievementConstant.achievementWatercolors[index - 1],
                            AchievementConstant.achievementTitlebgcolors[index - 1],
                            AchievementConstant.achievementBgcolors[index - 1],
                            icons.get(index - 1),
                            AchievementConstant.achievementLetterTexts[index - 1],
                            AchievementConstant.achievementNames[index - 1],
                            null,
                            AchievementConstant.achievementInfos[index-1]+" 完成"
                    );
                    dialog.show();
                }

            } else {
                if(index <= 4) {
                    ChildUnitDBControl childUnitDBControl = ChildUnitDBControl.getInstanc();
                    ArrayList<Boolean> completeStates = new ArrayList<>();
                    ArrayList<String> icons_name = new ArrayList<String>();
                    ArrayList<int[]> coursesIndex = coursesIndexs.get(index - 1);
                    for (int i = 0; i < coursesIndex.size(); i++) {
                        icons_name.add("app/course/icon/group" + coursesIndex.get(i)[0] + "_" + coursesIndex.get(i)[1] + ".png");
                        // A unit counts as done when getCompleteNumByLevelAndUnit returns 7 or
                        // more. For example, achievement 3 checks only {1,1}, which gives a
                        // one-element completeStates.
                        if (childUnitDBControl.getCompleteNumByLevelAndUnit(coursesIndex.get(i)[0], coursesIndex.get(i)[1]) >= 7) {
                            completeStates.add(true);
                        } else {
                            completeStates.add(false);
                        }
                    }
                    Debug.e("未完成" + index, "icons_name:" + icons_name.toString() + "completeStates:" + completeStates.toString());
                    DialogAchievementNotCompleted dialog = new DialogAchievementNotCompleted(AchievementActivityL.this,
                            index, icons_name, completeStates, null, null);
                    dialog.show();
                }else{
                    AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
                    // Progress comes from AchievementDBControl. Achievement 7 reads record 5 and
                    // every other index reads its own record; a missing record gives 0.
                    AchievementDBModel achievementDBModel =  achievementDBControl.findAchievementByIndex(index==7?5:index);
                    int completeNum = achievementDBModel==null? 0:achievementDBModel.getIsAchievementCompletedNum();
                    // Achievement 10 ignores the stored count and recomputes it by scanning all 36
                    // level/unit pairs. For example, 12 units at 7 or more give a text of 12 over
                    // achievementTimess[9].
                    if (index==10){
                        completeNum=0;
                        ChildUnitDBControl childUnitDBControl = ChildUnitDBControl.getInstanc();
                        for (int i = 0; i < 6; i++) {
                            for (int j = 0; j < 6; j++) {
                                 if (childUnitDBControl.getCompleteNumByLevelAndUnit(i+1, j+1) >= 7){
                                     completeNum++;
                                 }
                            }
                        }
                    }
                    // The progress text is the current count and the target from
                    // achievementTimess, joined by a slash.
                    new DialogAchievementNotCompleted(AchievementActivityL.this,
                            index, null, null, AchievementConstant.achievementInfos[index-1],
                            "当前进度："+completeNum+"/"+AchievementConstant.achievementTimess[index-1])
                            .show();
                }
            }
        }
    }

    /**
     * Fills the header from the account. It needs the three header views that getView creates
     * after the adapter is attached, and it keeps reposting itself every 500 ms while any of them
     * is null.
     */
    private void resume() {
        Debug.e("resume", "resume");

        if (achievement_child_head_iv != null && achievement_child_name != null && achievement_child_name_change_tip != null) {
            AVUser user = AVUser.getCurrentUser();
            if (user != null && !user.isAnonymous()) {
                achievement_child_head_iv.setOnClickListener(null);
                // The lookup is asynchronous and uses the first child returned. If there is an
                // error or the list is empty, the header keeps whatever getView showed.
                UserService.getUserChild(user, new FindCallback<AVChild>() {
                    @Override
                    public void done(List<AVChild> list, AVException e) {
                        if (e == null && list.size() > 0) {
                            AVChild child = list.get(0);
                            if (child.getAVFile("head") != null) {
                                // The URL is stored in imagePath so a later header rebuild in
                                // getView can show the same avatar.
                                String imagePath = child.getAVFile("head").getUrl();
                                BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
                                bitmapUtils.configMemoryCacheEnabled(true);
                                bitmapUtils.configDiskCacheEnabled(true);
                                bitmapUtils.configDefaultLoadingImage(R.drawable.user_image_default_child);
                                bitmapUtils.display(achievement_child_head_iv, imagePath);
                                AchievementActivityL.this.imagePath = imagePath;
                                achievement_child_head_iv.setmBorderThickness(4);

                            } else {
                                achievement_child_head_iv.setImageResource(R.drawable.user_image_default_child);
                            }
                            // A non-empty nickname is shown and cached with the tip hidden;
                            // otherwise the header falls back to the default name with the tip
                            // shown.
                            if (child.getString("nickname") != null && (child.getString("nickname") == null || child.getString("nickname").length() != 0)) {
                                AchievementActivityL.this.childName = child.getString("nickname");
                                achievement_child_name.setText(child.getString("nickname"));
                                achievement_child_name_change_tip.setVisibility(View.INVISIBLE);

                            } else {
                                achievement_child_name.setText("宝宝");
                                achievement_child_name_change_tip.setVisibility(View.VISIBLE);
                                AchievementActivityL.this.childName = "宝宝";
                            }

                        }
                    }
                });
            } else {
                // When not signed in, the header shows the default image and a prompt to tap the
                // avatar to log in, and the click handler is set to open the login screen.
                achievement_child_head_iv.setImageResource(R.drawable.user_image_default_child);
                achievement_child_name.setText("点击头像登录");
                achievement_child_head_iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Debug.e("点击我的成就登录头像");
                        EntryLoginActivity.goLoginActivity(AchievementActivityL.this);
                    }
                });

                achievement_child_name_change_tip.setVisibility(View.INVISIBLE);
            }
        } else {
            Debug.e("resume", "resume===null");
            // header views are not inflated yet; retry shortly
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    resume();
                }
            }, 500);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        Debug.e("AchievementActivityL onResume");
        // The sharing flag is reset each time the screen comes back.
        ShareCenter.getShareCenter().setIsSharing(false);

        // initView reloads the completion flags, so achievements completed elsewhere show up on
        // return. resume then refreshes the header, waiting if the grid has not built it yet.
        initView();
        resume();
        // Starts the analytics page and session for this screen; onPause ends both.
        MobclickAgent.onPageStart("成就");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the analytics page and session opened in onResume.
        MobclickAgent.onPageEnd("成就");
        MobclickAgent.onPause(this);
    }

    /**
     * Receives a NoneEvent and does nothing with it.
     */
    public void onEventMainThread(NoneEvent noneEvent) {
    }
}
