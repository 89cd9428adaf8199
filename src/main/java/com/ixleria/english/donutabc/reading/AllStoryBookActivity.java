/*
 * Shows the picture books returned by PictureBookService.findAllPictureBook in a grid, with an
 * empty label when there are none, and opens a tapped book in StoryBookActivity. Covers load
 * through one BitmapUtils instance, but a bitmap already in the PhotoUtils cache is shown directly
 * and each newly loaded cover is added to that cache. The buttons and the covers play a 200 ms
 * shrink-and-return animation and act only when it stops.
 */
package com.ixleria.english.donutabc.reading;

import com.ixleria.english.donutabc.service.event.NoneEvent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.FindCallback;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookList;
import com.ixleria.english.donutabc.my.MyActivity;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.PictureBookService;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部绘本: every shown picture book in a grid; a tap on a cover opens it in StoryBookActivity.
 */
public class AllStoryBookActivity extends BaseActivity {

    @ViewInject(R.id.all_story_book_grid)
    private GridView gridView;
    @ViewInject(R.id.all_story_book_empty)
    private TextView emptyTv;

    /**
     * Filled only by the find callback; the adapter reads this list directly, so it must change
     * only on the main thread followed by notifyDataSetChanged.
     */
    private final List<AVPictureBookList> books = new ArrayList<>();
    private BookAdapter adapter;
    private BitmapUtils bitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_story_book);
        ViewUtils.inject(this);
        bitmapUtils = new BitmapUtils(App.ctx);
        bitmapUtils.configMemoryCacheEnabled(true);
        // Covers are decoded at most 400 by 400; the default image shows while loading and on
        // failure.
        bitmapUtils.configDefaultBitmapMaxSize(400, 400);
        bitmapUtils.configDefaultLoadingImage(R.drawable.all_story_book_default);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.all_story_book_default);
        adapter = new BookAdapter();
        gridView.setAdapter(adapter);
        PictureBookService.findAllPictureBook(new FindCallback<AVPictureBookList>() {
            @Override
            public void done(List<AVPictureBookList> list, AVException e) {
                // On error the grid and the empty label stay as they were and only a toast is
                // shown.
                if (e != null) {
                    Utils.toast("加载绘本失败，请重试");
                    return;
                }
                // Clearing first means a repeated callback replaces the books instead of
                // duplicating them.
                books.clear();
                books.addAll(list);
                adapter.notifyDataSetChanged();
                // INVISIBLE rather than GONE keeps the label's space in the layout.
                emptyTv.setVisibility(books.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @OnClick({R.id.all_story_book_back_btn, R.id.all_story_book_my_btn})
    public void onClick(final View v) {
        // The screen changes once the 200 ms press animation has stopped.
        ViewAnimator.animate(v).scale(1f, 0.7f, 1f).duration(200)
                .interpolator(new AccelerateDecelerateInterpolator())
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        // Both buttons finish this screen; the "my" button opens MyActivity first.
                        if (v.getId() == R.id.all_story_book_my_btn) {
                            startActivity(new Intent(AllStoryBookActivity.this, MyActivity.class));
                        }
                        finish();
                    }
                }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("全部绘本");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("全部绘本");
        MobclickAgent.onPause(this);
    }

    private class BookAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return books.size();
        }

        @Override
        public Object getItem(int position) {
            return books.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the list has no other stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused; every field below is set again for the current book.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.all_story_book_item, parent, false);
            }
            final AVPictureBookList book = books.get(position);
            final ImageView cover = (ImageView) convertView.findViewById(R.id.all_story_book_item_cover);
            TextView name = (TextView) convertView.findViewById(R.id.all_story_book_item_name);
            name.setText(book.getString("name"));
            // Reset first so a recycled cell never keeps the previous book's cover while loading
            // or when this book has no image.
            cover.setImageResource(R.drawable.all_story_book_default);
            AVFile file = book.getAVFile("image");
            if (file != null) {
                // StoryBookActivity shows the cover from the photo cache, so it is cached here.
                final String url = file.getUrl();
                Bitmap bitmap = PhotoUtils.getcachePhoto(url);
                if (bitmap != null) {
                    cover.setImageBitmap(bitmap);
                } else {
                    bitmapUtils.display(cover, url, new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                                    BitmapDisplayConfig config, BitmapLoadFrom from) {
                            container.setImageBitmap(bitmap);
                            // Stored under the URL so later binds and StoryBookActivity find it
                            // without loading again.
                            PhotoUtils.cachePhoto(url, bitmap);
                        }

                        @Override
                        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                            // Falls back to the same default used while loading.
                            container.setImageResource(R.drawable.all_story_book_default);
                        }
                    });
                }
            }
            // The listener is replaced on every bind, so a recycled cell always opens the book it
            // now shows.
            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 防止多次点击: the cover takes clicks again once the animation is over.
                    cover.setClickable(false);
                    ViewAnimator.animate(cover).scale(1f, 0.7f, 1f).duration(200)
                            .interpolator(new AccelerateDecelerateInterpolator())
                            .onStop(new AnimationListener.Stop() {
                                @Override
                                public void onStop() {
                                    // Clicks come back before the next screen opens, so the cover
                                    // works again when the user returns.
                                    cover.setClickable(true);
                                    StoryBookActivity.toStoryBookActivity(AllStoryBookActivity.this, cover, book, false);
                                }
                            }).start();
                }
            });
            return convertView;
        }
    }

    public void onEventMainThread(NoneEvent event) {
    }
}
