/*
 * Lets the user record their own voice over each page of a picture book, then upload the
 * recordings and share the book. onCreate reads the order number from the intent and loads the
 * page texts from a JSON file inside a zipped resource. It then loads the page images from the
 * same zip and appends a fixed end page. A 30 ms timer posts messages to mHandler, which steps the
 * page-flip animation and the recording progress wheel; mHandler is also handed to flipView, and
 * its codes 100 and 101 move pageNumber back or forward. Per-page recording state lives in
 * hasRecordSoundList, filled in by StoryBookCallback, and the save button turns it into a string
 * passed to ReadingRecordManager for upload.
 */
package com.ixleria.english.donutabc.reading;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookList;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookReading;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.PictureBookReadingService;
import com.ixleria.english.donutabc.service.PictureBookService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.ui.base.BaseGameActivity;
import com.ixleria.english.donutabc.ui.dialog.MakeBookLoadingDialog;
import com.ixleria.english.donutabc.ui.dialog.UnLoginDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.view.ProgressWheel;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All book state is held in this activity's fields; the timer task is the one piece that runs off
 * the main thread, and it only reads flags and posts messages.
 */
public class MakeStoryBookActivity extends BaseGameActivity {

    /**
     * Message code the timer posts every 30 ms while a recording runs; each one advances the
     * progress wheel.
     */
    public static final int MSG_PROGRESS_START = 3;
    public static final int MSG_PLAY_PROGRESS_START = 4;

    /**
     * Intent extra keys; the order number is read with getStringExtra and parsed, so callers must
     * put it as decimal text rather than as an int extra.
     */
    public static final String BOOK_TITLE = "book_title";
    public static final String BOOK_ORDER_NUMBER = "book_order_number";

    @ViewInject(R.id.make_story_pagenum_tv)
    private TextView pageNum_tv;
    @ViewInject(R.id.make_story_book_title)
    private TextView title_tv;
    @ViewInject(R.id.subtitle_lay)
    private PercentRelativeLayout subtitleLayout;

    @ViewInject(R.id.make_book_press)
    private TextView pressTv;//结束页展示文字
    @ViewInject(R.id.make_book_sound_play_btn)
    private Button playSoundRecordingBtn;//播放录音按钮
    @ViewInject(R.id.make_book_page_last)
    private Button lastPageBtn;//上一页
    @ViewInject(R.id.make_book_page_next)
    private Button nextPageBtn; //下一页


    @ViewInject(R.id.make_book_chinese_text)
    private TextView chineseText_tv;//故事中文
    @ViewInject(R.id.make_book_english_text)
    private TextView englishText_tv;//故事英文

    @ViewInject(R.id.make_book_sound_recording_btn)
    private Button recordingBtn;//录音按钮
    @ViewInject(R.id.make_book_sound_recording_progressBar)
    private ProgressWheel record_progress;//录音进度条

    @ViewInject(R.id.make_book_line)
    private View line;//下标分割线

    @ViewInject(R.id.make_book_save_btn)
    private Button saveBookBtn;

    /**
     * One bitmap per story page in page order, plus the end page as the last element, so its size
     * equals pageCount after loading.
     */
    private List<Bitmap> bitmapList;
    private BookPageAdapter bookPageAdapter;
    @ViewInject(R.id.flipView)
    private FlipViewController flipView;

    private String bookTitle = "";
    private String zipPath = "";
    private int orderNumber = 0;
    private String soundResPath = "";
    private String imgResPath = "";
    private String audioZipPath = "";
    /**
     * pageCount counts every JSON entry, including the last one whose Chinese text is shown on the
     * end page; pageNumber is 1-based, and pageNumber == pageCount means the end page is showing.
     */
    private int pageCount = 0;
    private int pageNumber = 1;

    /**
     * Flags shared with the timer thread: while isPauseTimer is true the task posts nothing;
     * otherwise it acts on isNextPage, then isLastPage, then isProgress, in that priority.
     */
    private boolean isPauseTimer;
    private boolean isNextPage;
    private boolean isLastPage;
    private boolean isProgress;//正在录音

    /**
     * Daemon timer, so its thread does not keep the process alive; it is cancelled in onDestroy.
     */
    Timer timer = new Timer(true);
    /**
     * Counts ticks of the current flip animation and returns to 0 after the tenth; progressNum
     * below runs from 0 to 360 during a recording.
     */
    int updateNum = 0;
    double progressNum = 0;
    /**
     * Set once the save button is pressed; from then on back leaves without asking.
     */
    private boolean isSave = false;//是否交互完成


    /**
     * One entry per story page (pageCount - 1 entries), indexed by pageNumber - 1; the end page
     * has no entry.
     */
    private List<Boolean> hasRecordSoundList;//是否已经录音的集合

    private String[] chineseTextArray;
    private String[] englishTextArray;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_story_book);
        ViewUtils.inject(this);
        // Registers this activity and a callback with ReadingRecordManager, which later calls
        // StoryBookCallback when a recording or the upload finishes.
        ReadingRecordManager.getInstance().setActivity(this);
        ReadingRecordManager.setStoryBookCallBack(new StoryBookCallback());

        // Without microphone access, asks ReadingRecordManager to check the recording permission
        // and tells the user; loading carries on either way.
        if (ReadingRecordManager.sendMSG_isOpenMicrophone()) {
            Debug.d("有录音权限");
        } else {
            ReadingRecordManager.sendMSG_checkRecord();
            Utils.toast("没有录音权限");
        }

        Debug.d("initValue");

        // Order matters: initValue builds the zip paths, getJsonData sets pageCount from them, and
        // getBookBitmapByOrderNumber needs pageCount to know how many images to read.
        initValue();
        getJsonData();//初始データ
        getBookBitmapByOrderNumber();
        if (pageCount == 0) {
            // The story JSON is missing or unreadable, so the book has no page to record.
            Utils.toast("加载绘本失败，请重试");
            finish();
            return;
        }
        // The task starts at once but posts nothing until a flip or a recording clears
        // isPauseTimer.
        timer.schedule(task, 0, 30);
        bookPageAdapter = new BookPageAdapter(this, bitmapList);
        // Passing mHandler lets the flip view's codes 100 to 103 reach the same switch as the
        // timer's messages.
        flipView.setHandler(mHandler);
        flipView.setAnimationBitmapFormat(Bitmap.Config.ARGB_8888);
        flipView.setAdapter(bookPageAdapter);
        title_tv.setText(bookTitle);
        // Page sound paths are built as this zip path, then "#/", then the entry inside it, so the
        // zip is added as a search path before the first sound plays.
        addSearchPath(audioZipPath);
        // Plays page 1's sound and fills its texts; refreshView is not called here, so the other
        // views keep their layout defaults until the first page change.
        playEffect();
        setText();

    }

    public void onEventMainThread(NoneEvent ev) {

    }

    /**
     * Reads the intent and derives the resource paths. Example: order number 5 gives
     * ".../reading_img_5.donut", ".../reading_audio_5.donut" and the entry folder
     * "updateRes/read_5". Integer.parseInt throws NumberFormatException if the extra is missing or
     * not a decimal number.
     */
    private void initValue() {

        // Starts paused so the timer posts nothing before the user acts.
        isPauseTimer = true;
        bookTitle = this.getIntent().getStringExtra(BOOK_TITLE);
        String orderNumberStr = this.getIntent().getStringExtra(BOOK_ORDER_NUMBER);
        orderNumber = Integer.parseInt(orderNumberStr);
        zipPath = PathUtils.getStoryResPath() + "reading_img_" + orderNumber + ".donut";
        audioZipPath = PathUtils.getStoryResPath() + "reading_audio_" + orderNumber + ".donut";
        addSearchPath(zipPath);
        imgResPath = "updateRes/read_" + orderNumber;
        soundResPath = "updateRes/read_" + orderNumber;
        pageNumber = 1;
    }

    /**
     * Reads page1.png up to page(pageCount - 1).png from the image zip; the last JSON entry has no
     * image, and the end-page drawable takes its place. Example: pageCount 6 loads five images
     * into indexes 0 to 4 and puts the end page at index 5.
     */
    private void getBookBitmapByOrderNumber() {
        bitmapList = new ArrayList<>();
        int i = 1;
        for (; i < this.pageCount; i++) {
            try {
                Bitmap bitmap = ImageUtils.getBitmapFromZipFile(zipPath, imgResPath + "/page" + i + ".png");
                if (bitmap != null) {
                    // Before this add the list holds exactly i - 1 bitmaps, so index i - 1 is an
                    // append and bitmap k - 1 always belongs to page k.
                    bitmapList.add(i - 1, bitmap);
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            }
            // Covers both a null result and an exception from the zip read; either way the list is
            // still one short here.
            if (bitmapList.size() < i) {
                // A page that failed to load keeps its place as a blank page.
                bitmapList.add(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
            }
        }

        // Always appended last, after a blank page for each page image that failed to load.
        Bitmap Back_bm = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.read_book_end_page);
        bitmapList.add(Back_bm);
    }


    /**
     * Reads the page text list from the image zip; each element needs "english" and "chinese"
     * strings. On any failure the exception is printed and pageCount stays 0, which makes onCreate
     * close the activity.
     */
    private void getJsonData() {
        // The literal 1 is concatenated, so the entry is always "book_num1_info.json" inside the
        // book's folder, whatever the order number.
        String jsonPath = imgResPath + "/book_num" + 1 + "_info.json";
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

        //判断是否录过音 （是否已经录音集合的初始化）
        hasRecordSoundList = new ArrayList<>();
        // Only pageCount - 1 flags, because the last JSON entry is the end page, which has no
        // recording; with pageCount 0 the loop adds nothing.
        for (int i = 0; i < pageCount - 1; i++) {
            hasRecordSoundList.add(i, false);
        }
    }


    /**
     * Created while the activity is constructed on the main thread, so every case runs there and
     * may touch views; the timer thread only posts to it. Codes 0 and 1 step a flip, 3 advances a
     * recording, and 100 and 101 move pageNumber.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Next-page flip: tick n moves the flip to 1100 - 50 × n, so ticks 1 to 9 give
                    // 1050 down to 650; tick 10 ends the flip, about 300 ms after it began, and
                    // pauses the timer.
                    updateNum++;

                    if (updateNum >= 10) {
                        isPauseTimer = true;
                        flipView.filpEnded();
                        isNextPage = false;
                        updateNum = 0;
                    } else {
                        flipView.toNextPage(1100 - updateNum * 50);

                    }

                    break;
                case 1:
                    // Previous-page flip mirrors case 0 from the other end: 350 up to 750 over
                    // nine ticks, then filpEnded on the tenth.
                    updateNum++;

                    if (updateNum >= 10) {
                        isPauseTimer = true;
                        isLastPage = false;
                        flipView.filpEnded();
                        updateNum = 0;
                    } else {
                        flipView.toNextPage(300 + updateNum * 50);

                    }


                    break;

                case 2:
                    // Replays the current page's sound and refreshes its text without changing
                    // pageNumber.
                    playEffect();
                    setText();
                    break;

                case MSG_PROGRESS_START:
                    // Adding 1.3 per 30 ms tick reaches 360 after 277 ticks, so a recording is
                    // stopped automatically after about 8.3 seconds; the wheel gets the value
                    // truncated to an int.
                    if (progressNum >= 360) {
                        Debug.d("录音进度 停止");
                        flipView.setFlipByTouchEnabled(true);
                        isPauseTimer = true;
                        isProgress = false;
                        progressNum = 0;
                        record_progress.setVisibility(View.INVISIBLE);
                        recordingBtn.setBackgroundResource(R.drawable.read_for_me_record_button_1);
                        ReadingRecordManager.sendMSG_stopRecord();
                    } else {
                        progressNum += 1.3;
                        record_progress.setProgress((int) progressNum);
                    }

                    break;

                case 100:
                    // The page number changes first so playEffect, setText and refreshView all see
                    // the new page; progressNum is cleared so a partial count is not carried to
                    // the next recording.
                    pageNumber--;
                    progressNum = 0;
                    playEffect();
                    setText();
                    refreshView();
                    break;

                case 101:
                    // Forward page change; unlike case 100, the layout is refreshed before the
                    // sound and text.
                    progressNum = 0;
                    pageNumber++;
                    refreshView();
                    playEffect();
                    setText();
                    break;
                case 102:
                    Debug.d("FlipCards.FLIP_IS_FIRST");
                    // Forces pageNumber back to 1 without refreshing any view.
                    pageNumber = 1;
                    break;
                case 103:
                    Debug.d("FlipCards.FLIP_IS_LAST");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the timer's background thread every 30 ms; the else-if chain sends at most one
     * message per tick, and all view work is left to mHandler.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            if (!isPauseTimer) {
                if (isNextPage) {
                    Message localMessage = new Message();
                    localMessage.what = 0;
                    mHandler.sendMessage(localMessage);
                } else if (isLastPage) {
                    Message localMessage = new Message();
                    localMessage.what = 1;
                    mHandler.sendMessage(localMessage);
                } else if (isProgress) {
                    Message mes = new Message();
                    mes.what = MSG_PROGRESS_START;
                    mHandler.sendMessage(mes);
                }
            }
        }
    };

    /**
     * Stops whatever effect is playing, then on a story page plays the user's recording if the
     * page has one, otherwise the bundled page sound; nothing plays on the end page. Example:
     * order 5, page 2 with no recording plays "<story res
     * path>reading_audio_5.donut#/updateRes/read_5/p2.mp3".
     */
    private void playEffect() {
        stopAllEffect();
        if (pageNumber != pageCount) {
            //这里做一个判断 判断当前是否有录音音频 有就播放录音音频 没有就播放资源音频
            if (hasRecordSoundList.get(pageNumber - 1)) {
                String path = PathUtils.getStoryTempPath() + ReadingRecordManager.sendMSG_getAudioPathName(pageNumber, orderNumber);
                ReadingRecordManager.sendMSG_playAudio(path);


            } else {
                final String effectPath = this.audioZipPath + "#/" + this.imgResPath + "/p" + pageNumber + ".mp3";
                Debug.d("effectPath==" + effectPath);
                // Cocos2dx audio calls are queued on the GL thread rather than made from the UI
                // thread.
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxHelper.playEffect(effectPath, false);
                    }
                });


            }
        }

    }

    /**
     * Queued on the GL thread like the play call, so in playEffect the stop is queued ahead of the
     * new effect.
     */
    private void stopAllEffect() {

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.stopAllEffects();
            }
        });

    }

    /**
     * The counter's divisor is pageCount - 1, the number of story pages; for example pageCount 6
     * on page 3 shows "3/5". Texts are set only on story pages, from index pageNumber - 1.
     */
    private void setText() {
        if (pageNumber != 0) {
            pageNum_tv.setText(pageNumber + "/" + (pageCount - 1));
            // The previous-page button is hidden on the first page.
            if (pageNumber == 1) {
                this.lastPageBtn.setVisibility(View.INVISIBLE);
            } else {
                this.lastPageBtn.setVisibility(View.VISIBLE);
            }

            if (pageNumber != pageCount) {
                englishText_tv.setText(this.englishTextArray[pageNumber - 1]);
                chineseText_tv.setText(this.chineseTextArray[pageNumber - 1]);

            }
        }
    }

    /**
     * Switches between the end-page layout (closing text and save button) and the story layout
     * (subtitles, next button and recording controls).
     */
    private void refreshView() {
        if (pageNumber == pageCount) {
            pressTv.setVisibility(View.VISIBLE);
            // The end page shows the Chinese text of the last JSON entry, the one that has no
            // image.
            pressTv.setText(this.chineseTextArray[pageCount - 1]);
            saveBookBtn.setVisibility(View.VISIBLE);
            subtitleLayout.setVisibility(View.INVISIBLE);
            nextPageBtn.setVisibility(View.INVISIBLE);
            line.setVisibility(View.INVISIBLE);
        } else {
            line.setVisibility(View.VISIBLE);
            pressTv.setVisibility(View.INVISIBLE);
            saveBookBtn.setVisibility(View.INVISIBLE);
            nextPageBtn.setVisibility(View.VISIBLE);
            subtitleLayout.setVisibility(View.VISIBLE);
            // The play-recording button appears only for pages already recorded.
            if (hasRecordSoundList.get(pageNumber - 1)) {
                playSoundRecordingBtn.setVisibility(View.VISIBLE);
            } else {
                playSoundRecordingBtn.setVisibility(View.INVISIBLE);
            }
            // Resets the wheel so each page starts with an empty progress ring.
            record_progress.setVisibility(View.INVISIBLE);
            record_progress.setProgress(0);
        }
    }


    @OnClick({
            R.id.make_story_back_btn, R.id.make_book_sound,
            R.id.make_book_page_last, R.id.make_book_page_next,
            R.id.make_book_sound_recording_btn, R.id.make_book_sound_play_btn,
            R.id.make_book_save_btn})
    public void onClick(View view) {
        // Any click first stops playback of a recording.
        ReadingRecordManager.sendMSG_stopAudio();
        switch (view.getId()) {
            case R.id.make_story_back_btn://返回
                // Most buttons act only after a 200 ms bounce animation stops, so their work runs
                // in onStop and not in onClick itself.
                ViewAnimator.animate(view).
                        scale(0.7f, 1.0f).duration(200).
                        interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        // An unsaved book asks first: "留下继续" only closes the dialog and "确认离开"
                        // goes back.
                        if (isSave) {
                            MakeStoryBookActivity.this.onBackPressed();

                        } else {
                            AlertDialog dialog = new AlertDialog.Builder(MakeStoryBookActivity.this)
                                    .setMessage("故事还没录完，您确认要离开吗？")
                                    .setPositiveButton("留下继续", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("确认离开", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            MakeStoryBookActivity.this.onBackPressed();
                                        }
                                    }).create();
                            // A back key event with repeat count 0 is consumed here, so a normal
                            // back press does not close the dialog.
                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 这里是处理返回键代码
                                        return true;
                                    } else {
                                        return false; //默认返回 false
                                    }
                                }
                            });


                            dialog.show();

                        }
                    }
                }).start();


                break;
            case R.id.make_book_sound://播放原file声音
                // Replays the bundled sound even on a recorded page, unlike playEffect; ignored on
                // the end page and while recording.
                if (pageNumber != pageCount) {
                    if (!isProgress) {
                        // Since isProgress is false here, these lines put the recording controls
                        // in their idle state and send a stop to ReadingRecordManager before the
                        // sound starts.
                        stopAllEffect();
                        isPauseTimer = true;
                        isProgress = false;
                        progressNum = 0;
                        record_progress.setVisibility(View.INVISIBLE);
                        recordingBtn.setBackgroundResource(R.drawable.read_for_me_record_button_1);
                        ReadingRecordManager.sendMSG_stopRecord();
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
                break;
            case R.id.make_book_page_last://上一页按钮
                ViewAnimator.animate(view).
                        scale(0.7f, 1.0f).duration(200).
                        interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        // Page buttons do nothing while recording; the flags pick case 1 for the
                        // timer, and setValue gets 300, the same base that case 1 ramps up from.
                        if (!isProgress) {
                            isNextPage = false;
                            isLastPage = true;
                            isPauseTimer = false;
                            flipView.setValue(300, 600);

                        }

                    }
                }).start();
                break;
            case R.id.make_book_page_next://下一页按钮
                ViewAnimator.animate(view).
                        scale(0.7f, 1.0f).duration(200).
                        interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        if (!isProgress) {
                            // Forward version of the block above, with 1100 as the base that case
                            // 0 counts down from.
                            isNextPage = true;
                            isLastPage = false;
                            isPauseTimer = false;
                            flipView.setValue(1100, 600);
                        }
                    }
                }).start();
                break;
            case R.id.make_book_sound_recording_btn://录音按钮
                // The button toggles: the first press starts recording page pageNumber of book
                // orderNumber; a second press stops early with the same reset the handler does at
                // 360.
                if (!isProgress) {
                    ReadingRecordManager.sendMSG_stopAudio();
                    // Touch flipping is turned off so the page cannot change mid-recording; it is
                    // turned back on when recording stops or a record callback arrives.
                    flipView.setFlipByTouchEnabled(false);
                    stopAllEffect();
                    recordingBtn.setBackgroundResource(R.drawable.read_for_me_record_button_2);
                    record_progress.setVisibility(View.VISIBLE);
                    isProgress = true;
                    isPauseTimer = false;
                    Debug.d("开始录音");
                    ReadingRecordManager.sendMSG_beginRecord(pageNumber, orderNumber);
                } else {
                    flipView.setFlipByTouchEnabled(true);
                    isPauseTimer = true;
                    isProgress = false;
                    progressNum = 0;
                    record_progress.setVisibility(View.INVISIBLE);
                    recordingBtn.setBackgroundResource(R.drawable.read_for_me_record_button_1);
                    ReadingRecordManager.sendMSG_stopRecord();
                }
                break;
            case R.id.make_book_sound_play_btn://播放录音音频
                ViewAnimator.animate(view).
                        scale(0.7f, 1.0f).duration(200).
                        interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        // Plays this page's recording from the temp folder; the button is visible
                        // only when one exists.
                        if (!isProgress) {
                            stopAllEffect();
                            String path = PathUtils.getStoryTempPath() + ReadingRecordManager.sendMSG_getAudioPathName(pageNumber, orderNumber);
                            ReadingRecordManager.sendMSG_playAudio(path);
                        }
                    }
                }).start();

                break;
            case R.id.make_book_save_btn://保存分享按钮
                ViewAnimator.animate(view).
                        scale(0.7f, 1.0f).duration(200).
                        interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        // isSave is set before saveAndUpload checks anything, so back then exits
                        // without asking even if nothing was recorded or the upload fails.
                        isSave = true;
                        saveAndUpload();
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    /**
     * Checks in order that at least one page is recorded, the network is up and a signed-in,
     * non-anonymous user exists; only then does the loading dialog open and findHasUpload start
     * the upload. Each failed check just informs the user.
     */
    private void saveAndUpload() {
        if (!checkHasRecord()) {
            Utils.toast("没有录音");
        } else if (!AppUtils.checkNetWork()) {
            NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(this);
            dialog.show();
        } else {
            AVUser avUser = AVUser.getCurrentUser();
            if (avUser == null || avUser.isAnonymous()) {
                Utils.toast("分享故事书需要登录 请登录后继续");
                // The dialog's callback is empty, so nothing resumes the upload from here once the
                // user signs in.
                UnLoginDialog dialog = new UnLoginDialog(ctx, new UnLoginDialog.UnLoginCallBack() {
                    @Override
                    public void done() {
                    }
                });
                dialog.show();
            } else {
                //创建提示框
                dialog = new MakeBookLoadingDialog(this);
                dialog.show();
                final String userId = avUser.getObjectId();
                findHasUpload(userId);

            }

        }
    }

    private void findHasUpload(final String userId) {
        // An existing reading record for this user and book is passed on to the upload; null means
        // none was found. A lookup error closes the loading dialog and says the upload failed.
        PictureBookReadingService.findHasUploadByUserID(userId, orderNumber + "", new GetCallback() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    // Built only after a successful lookup, from the flags as they stand now; see
                    // getRecordNumString for its format.
                    String recordNumString = getRecordNumString();
                    if (avObject == null) {
                        Debug.d("没录过");
                        //说明没录过
                        ReadingRecordManager.sendMSG_storyShareUpLoadResource(orderNumber, recordNumString, userId, null);
                    } else {
                        Debug.d("已经录了");
                        ReadingRecordManager.sendMSG_storyShareUpLoadResource(orderNumber, recordNumString, userId, (AVPictureBookReading) avObject);
                    }
                } else {
                    e.printStackTrace();
                    dialog.dismiss();
                    Utils.toast("上传失败");
                }
            }
        });
    }

    /**
     * True if any story page has a recording; false for an empty list.
     */
    private boolean checkHasRecord() {
        for (int i = 0; i < hasRecordSoundList.size(); i++) {
            if (hasRecordSoundList.get(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a comma-separated list with one item per story page: its 1-based number if recorded,
     * else 0. Example: four pages with pages 1 and 3 recorded give "1,0,3,0"; an empty list gives
     * "".
     */
    private String getRecordNumString() {
        String result = "";
        for (int i = 0; i < hasRecordSoundList.size(); i++) {
            if (hasRecordSoundList.get(i)) {
                result += (i + 1);
            } else {
                result += "0";
            }
            if (i != hasRecordSoundList.size() - 1) {
                result += ",";
            }
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here; other keys, such as volume, get the default handling.
        // Once isSave is set, back calls onBackPressed.
        if (isSave && keyCode == KeyEvent.KEYCODE_BACK) {
            this.onBackPressed();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键的功能屏蔽
            // Same confirmation as the on-screen back button, including the key listener that
            // consumes the dialog's own back press.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage("故事还没录完，您确认要离开吗？")
                    .setPositiveButton("留下继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("确认离开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            MakeStoryBookActivity.this.onBackPressed();
                        }
                    }).create();
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 这里是处理返回键代码
                        return true;
                    } else {
                        return false; //默认返回 false
                    }
                }
            });
            dialog.show();
        }

        // Back is always reported as handled, so the default back action never runs from here;
        // other keys go to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        // Stops recorded audio and effects so nothing keeps playing while the activity is hidden.
        ReadingRecordManager.sendMSG_stopAudio();
        stopAllEffect();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Clears the share center's sharing flag each time the activity comes back to the front.
        ShareCenter.getShareCenter().setIsSharing(false);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pausing first keeps the task from posting more messages while the timer is torn down.
        isPauseTimer = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        stopAllEffect();
        // Every bitmap, placeholders and end page included, is recycled and its slot cleared, so
        // nothing may draw them after this point.
        for (int i = 0; i < bitmapList.size(); i++) {
            bitmapList.get(i).recycle();
            bitmapList.set(i, null);
            System.gc();
        }
        super.onDestroy();
    }




    /**
     * Loading dialog opened by saveAndUpload; it stays null until the first upload starts, which
     * is why the callbacks check it before dismissing.
     */
    private MakeBookLoadingDialog dialog;

    /**
     * Receives ReadingRecordManager's results for recordings and for the upload; the two save
     * callbacks move to the UI thread with runOnUiThread, while the record callbacks touch views
     * directly.
     */
    class StoryBookCallback implements ReadingRecordManager.MakeStoryBookCallback {

        @Override
        public void recordFinishedSuccessedCallBack() {
            Debug.d("录音成功");
            flipView.setFlipByTouchEnabled(true);
            //停止录音
            isPauseTimer = true;
            isProgress = false;
            progressNum = 0;
            record_progress.setVisibility(View.INVISIBLE);
            recordingBtn.setBackgroundResource(R.drawable.read_for_me_record_button_1);
            //播放录音
            String path = PathUtils.getStoryTempPath() + ReadingRecordManager.sendMSG_getAudioPathName(pageNumber, orderNumber);
            ReadingRecordManager.sendMSG_playAudio(path);
            //设置播放按钮出现 并且保存录音信息
            playSoundRecordingBtn.setVisibility(View.VISIBLE);
            hasRecordSoundList.set(pageNumber - 1, true);
        }

        @Override
        public void recordFinishedFailedCallBack() {
            Debug.d("录音失败");
            flipView.setFlipByTouchEnabled(true);
            //不记录
            hasRecordSoundList.set(pageNumber - 1, false);
        }

        @Override
        public void playSoundEnded() {

        }

        @Override
        public void saveAndShareSuccess() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null)
                        dialog.dismiss();
                    if (orderNumber > 0) {
                        Log.e("故事书分享", "orderNumber>0");
                        StoryBookActivity.completeMake(orderNumber);
                    }
                    GetCallback<AVPictureBookList> findCallback = new GetCallback<AVPictureBookList>() {
                        @Override
                        public void done(final AVPictureBookList avPictureBookList, AVException e) {
                            if (e == null) {
                                if (avPictureBookList != null) {
                                    AVUser user = AVUser.getCurrentUser();
                                    if (user == null || user.isAnonymous()) {
                                        return;
                                    } else {

                                        UserService.getUserChild(user, new FindCallback<AVChild>() {
                                            @Override
                                            public void done(List<AVChild> list, AVException e) {
                                                if (e == null) {
                                                    String child_name = "";
                                                    if (list.size() > 0) {
                                                        Debug.e("child num", "child num>0");
                                                        child_name = list.get(0).getString("nickname");
                                                        ShareCenter.getShareCenter().sharePictureBook(null, avPictureBookList, child_name);
                                                        MobclickAgent.onEvent(MakeStoryBookActivity.this, "book_share");
                                                        Utils.toast("上传成功");
                                                    }
                                                }

                                            }
                                        });
                                    }
                                }
                            }
                        }
                    };
                    PictureBookService.findPictureBookByOrderNumber(orderNumber, findCallback);

                }
            });

        }

        @Override
        public void saveAndShareFiled() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null)
                        dialog.dismiss();
                    Utils.toast("上传失败");
                }
            });

        }
    }


}
