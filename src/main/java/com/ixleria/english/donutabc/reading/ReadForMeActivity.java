/*
 * Shows one picture book page by page in a flip view, playing each page's narration and showing
 * its English and Chinese text. On creation it reads the book's text entries from a JSON file in
 * the image zip, loads one picture per entry except the last, appends a bundled end page and hands
 * the bitmaps to the flip view. The next and last buttons unpause a 30 ms timer whose task posts
 * stepped flip messages to the main-thread handler, which also handles codes 100 to 103 to move
 * pageNumber and refresh audio and text. A full-screen toggle animates the header, subtitles and
 * buttons in or out and scales the book layout between 0.7 and 1 of its stored size.
 */
package com.ixleria.english.donutabc.reading;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.ui.base.BaseGameActivity;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reading screen for one book, chosen by the title and order-number string extras below.
 */
public class ReadForMeActivity extends BaseGameActivity {
    /**
     * 书本标题
     */
    public static final String BOOK_TITLE = "book_title";
    /**
     * 书本序列号
     */
    public static final String BOOK_ORDER_NUMBER = "book_order_number";

    @ViewInject(R.id.flipView)
    private FlipViewController flipView;

    @ViewInject(R.id.read_forme_fullscreen)
    private Button fullScreenBtn;
    @ViewInject(R.id.read_forme_book_ly)
    private PercentRelativeLayout bookLayout;

    @ViewInject(R.id.read_forme_head_lay)
    private PercentRelativeLayout headLayout;

    @ViewInject(R.id.read_forme_book_title)
    private TextView title_tv;

    @ViewInject(R.id.read_forme_english_text)
    private TextView englishText_tv;

    @ViewInject(R.id.read_forme_chinese_text)
    private TextView chineseText_tv;

    @ViewInject(R.id.read_forme_page_last)
    private Button lastPageBtn;

    @ViewInject(R.id.read_forme_page_next)
    private Button nextPageBtn;

    @ViewInject(R.id.read_forme_pagenum_tv)
    private TextView pageNum_tv;

    @ViewInject(R.id.subtitle_lay)
    private PercentRelativeLayout subtitleLayout;

    @ViewInject(R.id.read_book_press)
    private TextView press_tv;
    /*=================  data declare ===================*/
    private BookPageAdapter bookPageAdapter;
    /**
     * One bitmap per page, where index i holds page i + 1; after loading its size equals
     * pageCount, with the bundled end page last.
     */
    private List<Bitmap> bitmapList;
    private String bookTitle = "";
    /**
     * 当前故事书的序号
     */
    private int orderNumber;
    /**
     * 图片资源压缩包路径
     */
    private String zipPath = "";
    private String audioZipPath = "";
    private String soundResPath = "";
    private String imgResPath = "";

    /**
     * 页数,长度
     */
    private int pageCount = 0;
    /**
     * 书本页的序号，从1开始
     */
    private int pageNumber = 1;

    /**
     * Daemon timer, so its thread does not keep the process alive.
     */
    Timer timer = new Timer(true);
    /**
     * Counts the steps of the current flip; it returns to 0 after the tenth step.
     */
    int updateNum = 0;

    private boolean isFullScreen = true;
    /**
     * While true the timer task posts nothing; a page button clears it and the tenth handler step
     * sets it again.
     */
    private boolean isPauseTimer;
    /**
     * Chooses the flip direction for the timer steps: true posts MSG_PAGE_NEXT, false posts
     * MSG_PAGE_LAST.
     */
    private boolean isNextPage;
    private String[] englishTextArray;
    private String[] chineseTextArray;

    public static final int MSG_PAGE_NEXT = 0;
    public static final int MSG_PAGE_LAST = 1;
    public static final int MSG_PLAY_START = 2;

    /**
     * Runs on the timer thread, so it only posts messages and leaves every view and flip call to
     * the handler on the main thread.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            if (!isPauseTimer) {
                if (isNextPage) {
                    Message message = new Message();
                    message.what = MSG_PAGE_NEXT;
                    mHandler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = MSG_PAGE_LAST;
                    mHandler.sendMessage(message);
                }
            }
        }
    };


    /**
     * Created as a field, so it is bound to the main thread's looper; it is also passed to the
     * flip view in onCreate.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_PAGE_NEXT:
                    // Each step calls toNextPage with a falling value: step 1 gives 1100 - 50 =
                    // 1050, step 9 gives 650, and step 10 ends the flip and pauses the timer, so
                    // nine calls run about 30 ms apart.
                    updateNum++;
                    if (updateNum >= 10) {
                        isPauseTimer = true;
                        flipView.filpEnded();
                        updateNum = 0;
                    } else {
                        flipView.toNextPage(1100 - updateNum * 50);
                    }
                    break;
                case MSG_PAGE_LAST:
                    // The same ten-step count as above, but the value rises: step 1 gives 300 + 50
                    // = 350 and step 9 gives 750.
                    updateNum++;
                    if (updateNum >= 10) {
                        isPauseTimer = true;
                        flipView.filpEnded();
                        updateNum = 0;
                    } else {
                        flipView.toNextPage(300 + updateNum * 50);
                    }
                    break;
                case MSG_PLAY_START: {
                    playEffect();
                    setText();
                }
                break;
                // Code 102 puts the counter back on page 1.
                case 102: {
                    Debug.d("FlipCards.FLIP_IS_FIRST");
                    pageNumber = 1;
                    break;
                }
                case 103: {
                    Debug.d("FlipCards.FLIP_IS_LAST");
                    break;
                }
                // Code 100 moves one page back; landing on pageCount - 1 means leaving the end
                // page, so in windowed mode the next button and subtitles come back and the end
                // text is hidden.
                case 100: {
                    pageNumber--;
                    if (pageNumber == pageCount - 1) {//从结束页翻回最后一页
                        if (!isFullScreen) {
                            nextPageBtn.setVisibility(View.VISIBLE);
                            subtitleLayout.setVisibility(View.VISIBLE);
                        }
                        press_tv.setVisibility(View.INVISIBLE);
                    }
                    playEffect();
                    setText();
                    break;
                }
                // Code 101 moves one page forward and replays audio and text for the new page.
                case 101: {
                    pageNumber++;
                    playEffect();
                    setText();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_for_me);
        ViewUtils.inject(this);
        // Order matters: initValue builds the zip paths that getJsonData reads, and getJsonData
        // sets the pageCount that bitmap loading loops over.
        initValue();
        getJsonData();
        getBookBitmapByOrderNumber();
        //每30毫秒运行一次task
        timer.schedule(task, 0, 30);
        bookPageAdapter = new BookPageAdapter(this, bitmapList);
        flipView.setHandler(mHandler);
        flipView.setAnimationBitmapFormat(Bitmap.Config.ARGB_8888);
        flipView.setAdapter(bookPageAdapter);
        initView();
        // The audio zip is added before the first playEffect call, which plays page 1 from that
        // zip.
        addSearchPath(audioZipPath);
        playEffect();
        setText();
    }

    private void initValue() {
        isPauseTimer = true;
        isFullScreen = true;
        bookTitle = getIntent().getStringExtra(BOOK_TITLE);
        String orderNumberStr = getIntent().getStringExtra(BOOK_ORDER_NUMBER);
        // parseInt throws NumberFormatException on a null or non-numeric extra, so the order
        // number must arrive as a string of digits.
        orderNumber = Integer.parseInt(orderNumberStr);
        // For example, order number 3 gives "reading_img_3.donut" under the story resource path,
        // with entries under "updateRes/read_3".
        zipPath = PathUtils.getStoryResPath() + "reading_img_" + orderNumber + ".donut";
        audioZipPath = PathUtils.getStoryResPath() + "reading_audio_" + orderNumber + ".donut";
        addSearchPath(zipPath);
        imgResPath = "updateRes/" + "read_" + orderNumber + "";
        soundResPath = "updateRes/" + "read_" + orderNumber + "";
        pageNumber = 1;
    }

    /**
     * 根据序号加载书中图片
     */
    private void getBookBitmapByOrderNumber() {
        bitmapList = new ArrayList<>();
        // Loads page1.png to page(pageCount-1).png; the last JSON entry has no picture and uses
        // the bundled end page instead.
        for (int i = 1; i <= pageCount - 1; i++) {
            try {
                Bitmap bitmap = ImageUtils.getBitmapFromZipFile(zipPath, imgResPath + "/page" + i + ".png");
                if (bitmap != null) {
                    bitmapList.add(i - 1, bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After iteration i the list holds exactly i bitmaps, so the add at index i - 1 above
            // always has a valid position.
            if (bitmapList.size() < i) {
                // A page that failed to load keeps its place as a blank page.
                bitmapList.add(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
            }
        }
        // If the JSON failed to load, pageCount is 0, the loop does not run and this end page is
        // the only bitmap.
        Bitmap endBitmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.read_book_end_page);
        bitmapList.add(endBitmp);
        Debug.d(bitmapList.size() + "bitmapList.size()");
    }

    private void getJsonData() {
        // Every book uses the same JSON file name inside its own folder; each entry needs
        // "english" and "chinese" strings.
        String jsonPath = imgResPath + "/book_num1_info.json";
        try {
            String str = Utils.getJsonStringFromZipFile(zipPath, jsonPath);
            JSONArray jsonArray = new JSONArray(str);
            pageCount = jsonArray.length();
            chineseTextArray = new String[pageCount];
            englishTextArray = new String[pageCount];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                englishTextArray[i] = obj.getString("english");
                chineseTextArray[i] = obj.getString("chinese");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playEffect() {
        // Both the stop and the play are posted with runOnGLThread, the stop first, so the
        // previous page's sound is cut before the new one starts.
        stopAllEffect();
        // The end page has no narration.
        if (pageNumber != pageCount) {
            // For example, page 2 of book 3 plays "reading_audio_3.donut#/updateRes/read_3/p2.mp3"
            // under the story resource path.
            final String effectPath = audioZipPath + "#/" + imgResPath + "/p" + pageNumber + ".mp3";
            Debug.d("effectPath==" + effectPath);
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxHelper.playEffect(effectPath, false);
                }
            });
        }
    }

    private void stopAllEffect() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.stopAllEffects();
            }
        });
    }

    private void setText() {
        // Page 0 is ignored.
        if (pageNumber != 0) {
            // In full screen only the navigation buttons are hidden, and reaching the end page
            // marks the book as read.
            if (isFullScreen) {
                nextPageBtn.setVisibility(View.INVISIBLE);
                lastPageBtn.setVisibility(View.INVISIBLE);
                if (pageNumber == pageCount) {
                    StoryBookActivity.completeRead(orderNumber);
                }
            } else {
                // The counter leaves out the end page: with 10 entries, page 4 shows "4/9".
                pageNum_tv.setText(pageNumber + "/" + (pageCount - 1));
                if (pageNumber == 1) {
                    lastPageBtn.setVisibility(View.INVISIBLE);
                } else {
                    lastPageBtn.setVisibility(View.VISIBLE);
                }
                // On the end page the last entry's Chinese text goes to press_tv in place of the
                // subtitles, and the next button is hidden.
                if (pageNumber == pageCount) {
                    press_tv.setVisibility(View.VISIBLE);
                    press_tv.setText(chineseTextArray[pageNumber - 1]);
                    nextPageBtn.setVisibility(View.INVISIBLE);
                    subtitleLayout.setVisibility(View.INVISIBLE);
                    if (orderNumber > 0) {
                        StoryBookActivity.completeRead(orderNumber);

                    }
                } else {
                    // Entry pageNumber - 1 holds this page's text, so page 1 reads entry 0.
                    englishText_tv.setText(englishTextArray[pageNumber - 1]);
                    chineseText_tv.setText(chineseTextArray[pageNumber - 1]);
                }
            }
        }
    }

    private void initView() {
        title_tv.setText(bookTitle);
        // Keeps the book layout's original params as the base size; setZoom installs new params
        // each time, so scaling never compounds.
        bookLayoutParams = (RelativeLayout.LayoutParams) bookLayout.getLayoutParams();
    }

    public void onEventMainThread(NoneEvent event) {

    }

    @OnClick({R.id.read_forme_back_btn, R.id.read_forme_page_last,
            R.id.read_forme_page_next, R.id.read_forme_fullscreen})
    public void onClick(final View v) {
        // Every button except full screen first bounces from 0.7 to 1 scale over 200 ms and acts
        // only when that animation stops.
        switch (v.getId()) {
            case R.id.read_forme_back_btn:
                ViewAnimator.animate(v).scale(0.7f, 1f).duration(200).interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        onBackPressed();
                    }
                }).start();
                break;

            case R.id.read_forme_fullscreen: {
                // Both branches also set the flag inside the called method, so setText there sees
                // the new mode.
                if (isFullScreen) {
                    isFullScreen = false;
                    deFullScreen();
                } else {
                    isFullScreen = true;
                    fullScreen();
                }
            }
            break;

            case R.id.read_forme_page_last:
                ViewAnimator.animate(v).scale(0.7f, 1f).duration(200).interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        isNextPage = false;
                        isPauseTimer = false;
                        // Starts the backward flip at 300, the same base the MSG_PAGE_LAST steps
                        // add to.
                        flipView.setValue(300, 600);
                    }
                }).start();
                break;
            case R.id.read_forme_page_next:
                ViewAnimator.animate(v).scale(0.7f, 1f).duration(200).interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        isNextPage = true;
                        isPauseTimer = false;
                        // Starts the forward flip at 1100, the same base the MSG_PAGE_NEXT steps
                        // subtract from.
                        flipView.setValue(1100, 600);
                    }
                }).start();
                break;
        }
    }

    private void deFullScreen() {
        // Set before setText so the windowed branch refreshes the counter and subtitles for the
        // current page.
        isFullScreen = false;
        setText();
        headLayout.setVisibility(View.VISIBLE);
        float height = AppUtils.getDisPlayHeight(App.ctx);
        float width = AppUtils.getDisPlayWidth(App.ctx);
        // The header slides down from one screen height above into place over 600 ms; the adapter
        // is refreshed once it has arrived.
        ViewAnimator.animate(headLayout).
                translationY(-height, 0).
                duration(600).
                onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        fullScreenBtn.setBackgroundResource(R.drawable.btn_readforme__screen);
                        bookPageAdapter.notifyDataSetChanged();
                    }
                }).start();

        // Subtitles and the next button come in only when not on the end page; subtitles rise from
        // below and the button slides in from the right.
        if (pageNumber != pageCount) {
            subtitleLayout.setVisibility(View.VISIBLE);
            ViewAnimator.animate(subtitleLayout).
                    translationY(height, 0).
                    duration(600).
                    start();

            nextPageBtn.setVisibility(View.VISIBLE);
            ViewAnimator.animate(nextPageBtn).
                    translationX(width, 0).
                    duration(600).
                    start();
        }
        // The last button slides in from the left except on page 1, where there is no earlier
        // page.
        if (pageNumber != 1) {
            lastPageBtn.setVisibility(View.VISIBLE);
            ViewAnimator.animate(lastPageBtn).
                    translationX(-width, 0).
                    duration(600).
                    start();
        } else {
            lastPageBtn.setVisibility(View.INVISIBLE);
        }

        // Shrinks the book from full size to 0.7 of it over 600 ms, slowing toward the end.
        ValueAnimator anim = ObjectAnimator.ofFloat(1f, .7f).setDuration(600);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float cVal = (Float) animation.getAnimatedValue();
                setZoom(cVal);
                Debug.printline("cVal:" + cVal);
            }
        });
        anim.start();
        isFullScreen = false;
    }

    private RelativeLayout.LayoutParams bookLayoutParams;

    private void fullScreen() {
        // Set before setText so the full-screen branch hides the navigation buttons.
        isFullScreen = true;
        setText();
        // The four controls fade out together over 600 ms.
        ViewAnimator.animate(nextPageBtn).alpha(1, 0).duration(600).start();
        ViewAnimator.animate(lastPageBtn).alpha(1, 0).duration(600).start();
        ViewAnimator.animate(subtitleLayout).alpha(1, 0).duration(600).start();
        ViewAnimator.animate(headLayout).
                alpha(1, 0).
                duration(600).
                interpolator(new DecelerateInterpolator()).
                onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        fullScreenBtn.setBackgroundResource(R.drawable.btn_readforme__screen1);
                        // Runs after the header fade: alpha goes back to 1 but the views are
                        // hidden, so the next windowed switch starts from visible alpha.
                        resetViewState();
                    }
                }).start();
        // Grows the book from 0.7 back to 1; the anticipate-overshoot interpolator briefly takes
        // the scale below 0.7 and above 1.
        ValueAnimator anim = ObjectAnimator.ofFloat(0.7f, 1).setDuration(600);
        anim.setInterpolator(new AnticipateOvershootInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                setZoom(cVal);
                Debug.printline("cVal:" + cVal);
            }
        });
        anim.start();
    }

    public void setZoom(float s) {
        // Reads the stored base params, not the current ones, so each call scales from the
        // original size.
        float dropZoomViewHeight = bookLayoutParams.height;
        float dropZoomViewWidth = bookLayoutParams.width;
        // For example, a 1000 x 800 base at s = 0.7 gives 700 x 560, centred in the parent.
        int width = (int) (dropZoomViewWidth * s);
        int height = (int) (dropZoomViewHeight * s);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);//宽和高
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        bookLayout.setLayoutParams(lp);
    }

    private void resetViewState() {
        // Restores full alpha after the fade-out so later slide-in animations are visible.
        lastPageBtn.setAlpha(1);
        nextPageBtn.setAlpha(1);
        headLayout.setAlpha(1);
        subtitleLayout.setAlpha(1);
        lastPageBtn.setVisibility(View.INVISIBLE);
        nextPageBtn.setVisibility(View.INVISIBLE);
        headLayout.setVisibility(View.INVISIBLE);
        subtitleLayout.setVisibility(View.INVISIBLE);
        bookPageAdapter.notifyDataSetChanged();
        isFullScreen = true;
    }

    @Override
    protected void onPause() {
        // Stops narration when the screen leaves the foreground.
        stopAllEffect();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and task stops further posts to the handler before the bitmaps are
        // freed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        stopAllEffect();
        // Recycles every page bitmap, including the end page, and clears its slot; bitmapList is
        // always built in onCreate.
        for (int i = 0; i < bitmapList.size(); i++) {
            bitmapList.get(i).recycle();
            bitmapList.set(i, null);
            System.gc();
        }
        super.onDestroy();
    }
}
