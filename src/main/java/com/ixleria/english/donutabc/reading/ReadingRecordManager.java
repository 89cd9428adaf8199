package com.ixleria.english.donutabc.reading;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.avos.avoscloud.AVFile;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookReading;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 绘本录音管理: records the child's voice page by page for MakeStoryBookActivity, plays a
 * recording back and uploads the recorded pages. Recordings live in PathUtils.getStoryTempPath()
 * under the names sendMSG_getAudioPathName gives. Results go to the MakeStoryBookCallback: the
 * record callbacks on the main thread, the upload callbacks on a background thread.
 */
public class ReadingRecordManager {
    private static final String TAG = "ReadingRecordManager";
    private static final int REQUEST_RECORD_AUDIO = 11;

    public interface MakeStoryBookCallback {
        void recordFinishedSuccessedCallBack();

        void recordFinishedFailedCallBack();

        void playSoundEnded();

        void saveAndShareSuccess();

        void saveAndShareFiled();
    }

    private static ReadingRecordManager instance;
    private static MakeStoryBookCallback callback;
    private static MediaRecorder recorder;
    private static String recordPath;
    private static MediaPlayer player;

    private Activity activity;

    public static ReadingRecordManager getInstance() {
        if (instance == null) {
            instance = new ReadingRecordManager();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public static void setStoryBookCallBack(MakeStoryBookCallback storyBookCallback) {
        callback = storyBookCallback;
    }

    /** 是否有录音权限 */
    public static boolean sendMSG_isOpenMicrophone() {
        return ContextCompat.checkSelfPermission(getInstance().activity, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** 申请录音权限 */
    public static void sendMSG_checkRecord() {
        ActivityCompat.requestPermissions(getInstance().activity,
                new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
    }

    /** Page 3 of book 5 is "read_5_p3.m4a". */
    public static String sendMSG_getAudioPathName(int pageNumber, int orderNumber) {
        return "read_" + orderNumber + "_p" + pageNumber + ".m4a";
    }

    /**
     * Starts recording the page, replacing its earlier recording. If the microphone cannot be
     * opened the failed callback comes at once.
     */
    public static void sendMSG_beginRecord(int pageNumber, int orderNumber) {
        sendMSG_stopAudio();
        releaseRecorder();
        recordPath = PathUtils.getStoryTempPath() + sendMSG_getAudioPathName(pageNumber, orderNumber);
        new File(recordPath).delete();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordPath);
            recorder.prepare();
            recorder.start();
            Debug.d(TAG, "beginRecord:" + recordPath);
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            new File(recordPath).delete();
            callback.recordFinishedFailedCallBack();
        }
    }

    /**
     * Stops a running recording; a file with sound in it is a success, anything else (stopped
     * before any sound was taken) a failure and is deleted. Without a running recording nothing
     * happens.
     */
    public static void sendMSG_stopRecord() {
        if (recorder == null) {
            return;
        }
        boolean ok;
        try {
            recorder.stop();
            ok = new File(recordPath).length() > 0;
        } catch (RuntimeException e) {
            ok = false;
        }
        releaseRecorder();
        Debug.d(TAG, "stopRecord ok=" + ok);
        if (ok) {
            callback.recordFinishedSuccessedCallBack();
        } else {
            new File(recordPath).delete();
            callback.recordFinishedFailedCallBack();
        }
    }

    private static void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    /** Plays a recording; playSoundEnded follows when it has played to the end. */
    public static void sendMSG_playAudio(String path) {
        sendMSG_stopAudio();
        if (!new File(path).exists()) {
            return;
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                sendMSG_stopAudio();
                callback.playSoundEnded();
            }
        });
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            sendMSG_stopAudio();
        }
    }

    public static void sendMSG_stopAudio() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Uploads the recorded pages of the book as the user's reading of it: recordNum holds one entry
     * per page, the page number if recorded, else 0 ("1,0,3"). The record found earlier is updated,
     * or a new one made when it is null.
     */
    public static void sendMSG_storyShareUpLoadResource(final int orderNumber, final String recordNum,
                                                        final String userId, final AVPictureBookReading reading) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<AVFile> audios = new ArrayList<>();
                    for (String page : recordNum.split(",")) {
                        if (!page.equals("0")) {
                            String name = sendMSG_getAudioPathName(Integer.parseInt(page), orderNumber);
                            AVFile file = AVFile.withAbsoluteLocalPath(name, PathUtils.getStoryTempPath() + name);
                            file.save();
                            audios.add(file);
                        }
                    }
                    AVPictureBookReading record = reading != null ? reading : new AVPictureBookReading();
                    record.put("userId", userId);
                    record.put("order", orderNumber + "");
                    record.put("recordNum", recordNum);
                    record.put("audios", audios);
                    record.save();
                    callback.saveAndShareSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.saveAndShareFiled();
                }
            }
        }).start();
    }
}
