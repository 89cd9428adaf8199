/*
 * Grid of every weekly open class. onCreate injects the views, sets up BitmapUtils for the
 * thumbnails and asks ThemeService for up to THEME_LIMIT themes. The reply does not come back from
 * that call; it arrives later as a ThemeEvent on EventBus, which BaseActivity registered. With
 * type 1, the event replaces the shared themes list that both the adapter and the click listener
 * read. Any other type leaves the list unchanged and shows a toast.
 */
package com.ixleria.english.donutabc.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.ThemeService;
import com.ixleria.english.donutabc.service.event.ThemeEvent;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;


/**
 * 全部开课: every weekly open class, newest first; a tap opens it in OpenCourseActivity.
 */
public class AllOpenCourseActivity extends BaseActivity {
    /** One page holds every class there is (one a week). */
    private static final int THEME_LIMIT = 200;

    /**
     * Filled by ViewUtils.inject in onCreate, so both are null until setContentView and inject
     * have run.
     */
    @ViewInject(R.id.all_open_course_grid)
    private GridView gridView;
    @ViewInject(R.id.all_open_course_empty)
    private TextView emptyTv;

    /**
     * The only list behind the grid; the adapter and the click listener index into it by position,
     * and only the event handler replaces its contents.
     */
    private final List<AVTheme> themes = new ArrayList<>();
    private ThemeAdapter adapter;
    private BitmapUtils bitmapUtils;

    public static void goAllOpenCourseActivity(Context ctx) {
        ctx.startActivity(new Intent(ctx, AllOpenCourseActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_open_course);
        ViewUtils.inject(this);
        bitmapUtils = new BitmapUtils(App.ctx);
        bitmapUtils.configMemoryCacheEnabled(true);
        // Thumbnails are decoded to at most 400x300. Loading and failed images both use the same
        // default picture.
        bitmapUtils.configDefaultBitmapMaxSize(400, 300);
        bitmapUtils.configDefaultLoadingImage(R.drawable.video_default40);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.video_default40);
        adapter = new ThemeAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The theme's first video is looked up by OpenCourseActivity itself.
                OpenCourseActivity.goToOpenCourseActivity(AllOpenCourseActivity.this, themes.get(position), null);
            }
        });
        // The themes arrive in onEventMainThread, not as a return value.
        ThemeService.getTheme(THEME_LIMIT, 0);
    }

    public void onEventMainThread(ThemeEvent<AVTheme> event) {
        // Only type 1 counts as loaded; any other type keeps whatever list is already shown.
        if (event.getType() == 1) {
            themes.clear();
            themes.addAll(event.getList());
            adapter.notifyDataSetChanged();
            // The empty notice shows only when the loaded list is empty. INVISIBLE hides it but
            // keeps its space in the layout.
            emptyTv.setVisibility(themes.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        } else {
            Utils.toast("加载开课失败，请重试");
        }
    }

    @OnClick(R.id.all_open_course_back_btn)
    public void backClick(View v) {
        // The button shrinks to 0.7 and grows back over 200 ms, and the screen closes only once
        // the animation stops.
        ViewAnimator.animate(v).scale(1f, 0.7f, 1f).duration(200)
                .interpolator(new AccelerateDecelerateInterpolator())
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        finish();
                    }
                }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("全部开课");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("全部开课");
        MobclickAgent.onPause(this);
    }


    private class ThemeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return themes.size();
        }

        @Override
        public Object getItem(int position) {
            return themes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, since the list has no other key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused and only gets new data, so the name and image must be
            // set on every call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.all_open_course_item, parent, false);
            }
            AVTheme theme = themes.get(position);
            ImageView img = (ImageView) convertView.findViewById(R.id.all_open_course_item_img);
            TextView name = (TextView) convertView.findViewById(R.id.all_open_course_item_name);
            name.setText(theme.getString("name"));
            AVFile file = theme.getAVFile("pageImgNew");
            // A theme without "pageImgNew" gets the default picture explicitly, so a recycled row
            // does not keep the previous theme's image.
            if (file != null) {
                bitmapUtils.display(img, file.getUrl());
            } else {
                img.setImageResource(R.drawable.video_default40);
            }
            return convertView;
        }
    }
}
