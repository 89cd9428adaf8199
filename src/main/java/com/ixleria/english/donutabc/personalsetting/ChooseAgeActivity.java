/*
 * Lets the user pick one of eight age tiles in a grid and passes the pick to ChooseThemeActivity
 * as the extra 'childAgeTag', a string from '1' to '8'. initView preselects a tile from the stored
 * user record, using '1' when none is stored. chooseStates is shared by the activity and
 * AgeAdapter and holds at most one true entry, which each enabled click moves. When
 * isFromVideoActivity is true, the tiles pop in one after another with a sound, and clicks are
 * ignored until a tile's scale animation ends; skip then opens the home screen instead of only
 * closing. Pressing back also triggers skip.
 */
package com.ixleria.english.donutabc.personalsetting;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.home.HomeActivity40L;
import com.ixleria.english.donutabc.util.SoundUtil;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class ChooseAgeActivity extends BaseActivity {
    /**
     * Static, so the value carries over to later instances. It chooses both the animated entry and
     * where skip leads.
     */
    public static boolean isFromVideoActivity = true;
    private GridView chooseage_age_gv;
    private AgeAdapter ageAdapter;
    private List<Boolean> chooseStates;
    private Button skip;
    private Button chooseage_next_step;

    /**
     * Animation step in milliseconds. Tile i starts at duration*(i+2), so tile 0 starts at 600 ms
     * and tile 7 at 2700 ms, and skip starts at duration*9 = 2700 ms.
     */
    int duration = 300;
    /**
     * Positions whose show sound has already played.
     */
    private List<Integer> showedIndexs;

    /**
     * Index i holds the tile for age i+1. Both arrays must keep the same length, because getCount
     * and every loop take their length from age_ids_normal.
     */
    private int[]age_ids_normal = {R.drawable.chooseage_age1_normal,
            R.drawable.chooseage_age2_normal,
            R.drawable.chooseage_age3_normal,
            R.drawable.chooseage_age4_normal,
            R.drawable.chooseage_age5_normal,
            R.drawable.chooseage_age6_normal,
            R.drawable.chooseage_age7_normal,
            R.drawable.chooseage_age8_normal};
    private int[]age_ids_choosed = {R.drawable.chooseage_age1_choosed,
            R.drawable.chooseage_age2_choosed,
            R.drawable.chooseage_age3_choosed,
            R.drawable.chooseage_age4_choosed,
            R.drawable.chooseage_age5_choosed,
            R.drawable.chooseage_age6_choosed,
            R.drawable.chooseage_age7_choosed,
            R.drawable.chooseage_age8_choosed};

    /**
     * Set true when the first scale animation finishes, or at once on the path without animation.
     * Grid clicks do nothing until then.
     */
    private boolean canClick = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooseage);
        showedIndexs = new ArrayList<Integer>();
        SoundUtil.getInstance().preloadEffect(R.raw.personalsetting_choose);
        SoundUtil.getInstance().preloadEffect(R.raw.personalsetting_show);
        chooseage_age_gv = (GridView) findViewById(R.id.chooseage_age_gv);
        chooseage_next_step = (Button) findViewById(R.id.chooseage_next_step);
        skip = (Button) findViewById(R.id.chooseage_skip);
        initView();
    }

    private void initView(){
        String ageTag = "";
        UserDBControl userDBControl = UserDBControl.getInstanc();
        UserDBModel userDBModel = userDBControl.findUserDBModel();
        if (userDBModel!=null){
            ageTag = userDBModel.getChildAgeTag();
        }
        // Covers both a missing user record and an empty tag.
        if (ageTag==null || ageTag.length() == 0){
            ageTag = "1";
        }

        int age;

        // A tag that is not a number makes parseInt throw. A number outside 1..8 leaves no tile
        // preselected.
        age = Integer.parseInt(ageTag);

        chooseStates = new ArrayList<Boolean>();
        // For example, tag '3' gives [false,false,true,false,...] and preselects the third tile.
        for (int i=0;i<age_ids_normal.length;i++) {
            chooseStates.add(i==age-1);
        }

        ageAdapter = new AgeAdapter(chooseStates);
        chooseage_age_gv.setAdapter(ageAdapter);
        chooseage_age_gv.setSoundEffectsEnabled(false);
        chooseage_age_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before canClick is set, the click is dropped without a sound. After that,
                // exactly one state is true.
                if (canClick){
                    SoundUtil.getInstance().playSound(R.raw.personalsetting_choose);
                    for (int i=0;i<age_ids_normal.length;i++) {
                        if (i == position){
                            chooseStates.set(i,true);
                        }else {
                            chooseStates.set(i,false);
                        }
                    }
                    ageAdapter.notifyDataSetChanged();
                }

            }
        });

        chooseage_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the first true state and sends its 1-based position as a string, so index
                // 2 sends '3'. The toast shows only when the last index is reached with nothing
                // chosen.
                for (int i=0;i<age_ids_normal.length;i++) {
                    if (chooseStates.get(i)) {
                        Intent intent = new Intent(ChooseAgeActivity.this,ChooseThemeActivity.class);
                        intent.putExtra("childAgeTag",""+(i+1));
                        startActivity(intent);
                        finish();
                        break;
                    }else if (i==age_ids_normal.length-1){
                        Toast.makeText(ChooseAgeActivity.this,"请选择宝宝大小",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFromVideoActivity){
                    HomeActivity40L.goMainActivityFromActivity(ChooseAgeActivity.this);
                }else {
                    finish();
                }
            }
        });
        // Skip starts hidden at scale 0 and pops in after all the tiles, at 2700 ms.
        if (isFromVideoActivity){
            ViewHelper.setScaleX(skip, 0);
            ViewHelper.setScaleY(skip, 0);
            ViewAnimator
                    .animate(skip)
                    .scale(0,1.1f,1)
                    .duration(duration)
                    .startDelay(duration *8 + duration * 1)
                    .start();
        }
    }

    private class AgeAdapter extends BaseAdapter {
        private List<Boolean> chooseStates;

        public AgeAdapter(List<Boolean> chooseStates){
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new ImageView is built on every call and convertView is ignored, so the animations
            // below run again for any view rebuilt while canClick is still false.
            ImageView view = new ImageView(ChooseAgeActivity.this);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The tile side scales 200 px from a reference width of 2048 px, so on a screen 1024
            // px wide each tile is 100 px square.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(((int) (dm.widthPixels / (2048.00)*200)),(int) (dm.widthPixels / (2048.00)*200));
            view.setLayoutParams(layoutParams);
            if (chooseStates.get(position)){
                view.setBackgroundResource(age_ids_choosed[position]);
            }else {
                view.setBackgroundResource(age_ids_normal[position]);
            }
            view.setSoundEffectsEnabled(false);
            if (isFromVideoActivity){
                // Once any tile's animation has finished, views built later skip the animation and
                // appear at full size.
                if (!canClick){
                    ViewHelper.setScaleX(view, 0);
                    ViewHelper.setScaleY(view, 0);
                    ViewAnimator
                            .animate(view)
                            .scale(0,1.1f,1)
                            .duration(duration)
                            .startDelay(duration *position+duration + duration * 1)
                            .onStop(new AnimationListener.Stop() {
                                @Override
                                public void onStop() {
                                    canClick = true;
                                }
                            })
                            .start();
                    // This 1 ms alpha animation acts as a timer: its stop fires at the tile's
                    // start delay and plays the show sound.
                    ViewAnimator
                            .animate(view)
                            .alpha(255,255,255)
                            .startDelay(duration *position+duration + duration * 1)
                            .duration(1)
                            .onStop(new AnimationListener.Stop() {
                                @Override
                                public void onStop() {
                                    // Keeps the sound to one play per position even if getView
                                    // builds that view again.
                                    if (!showedIndexs.contains(position)){
                                        showedIndexs.add(position);
                                        SoundUtil.getInstance().playSound(R.raw.personalsetting_show);
                                    }
                                }
                            })
                            .start();
                }
            }else {
                // Without the entry animation, clicks are enabled as soon as a tile is drawn.
                canClick = true;
            }
            return view;
        }
    }

    public void onEventMainThread(NoneEvent event){
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the activity first. skip's handler then runs, which on
        // the video path still opens the home screen and otherwise calls finish() again.
        super.onBackPressed();
        skip.performClick();
    }
}
