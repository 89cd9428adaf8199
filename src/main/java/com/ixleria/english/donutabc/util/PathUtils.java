package com.ixleria.english.donutabc.util;

import android.os.Environment;

import com.ixleria.english.donutabc.App;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 应用的存储目录。All folders live under the app folder on external storage when it is mounted,
 * else under the app's files dir; each getter creates its folder on demand and returns it with a
 * trailing "/".
 */
public class PathUtils {
    private static final String APP_FOLDER = "donutabc";

    /** The app folder itself: <external storage>/donutabc/ or <files dir>/donutabc/. */
    public static String getRootPath() {
        File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : App.ctx.getFilesDir();
        return folder(new File(base, APP_FOLDER).getPath());
    }

    private static String folder(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath() + "/";
    }

    /** 安装包下载目录 */
    public static String getDownLoadPath() {
        return folder(getRootPath() + "download");
    }

    /** 单元课程资源 (src_level_N_unit_M.donut) */
    public static String getUnitResPath() {
        return folder(getRootPath() + "unitres");
    }

    /** 绘本资源 (reading_img_N.donut, reading_audio_N.donut) */
    public static String getStoryResPath() {
        return folder(getRootPath() + "storyres");
    }

    /** 每周开课资源 (speaking_N.donut, playing_N.donut) */
    public static String getThemePath() {
        return folder(getRootPath() + "theme");
    }

    public static String getAudioTestResPath() {
        return folder(getRootPath() + "audiotest");
    }

    /** 啪啪去游戏资源 */
    public static String getparkGamePath() {
        return folder(getRootPath() + "parkgame");
    }

    /** 头像等照片 (userphoto.temp, childphoto.temp) */
    public static String getPhotoPath() {
        return folder(getRootPath() + "photo");
    }

    /** 临时文件, emptied at each start (App.cleanTemp) */
    public static String getTempPath() {
        return folder(getRootPath() + "temp");
    }

    /** 分享用的临时图片 */
    public static String getShareTempPath() {
        return folder(getTempPath() + "share");
    }

    /** 制作绘本时的录音 */
    public static String getStoryTempPath() {
        return folder(getTempPath() + "story");
    }

    /** 课程icon的临时文件 (a file path) */
    public static String getThemIconTempPath() {
        return getShareTempPath() + "theme_icon.png";
    }

    /**
     * Extracts the first .mp4 entry under the given folder of the zip into the temp folder and
     * returns its path, or "" when the zip has none.
     */
    public static String getZipFileEndWithMP4(String zipPath, String folder) throws ZipException, IOException {
        ZipFile zipFile = new ZipFile(zipPath);
        List<?> headers = zipFile.getFileHeaders();
        for (Object o : headers) {
            FileHeader header = (FileHeader) o;
            String name = header.getFileName();
            if (name.startsWith(folder) && name.toLowerCase().endsWith(".mp4")) {
                String dest = getTempPath();
                zipFile.extractFile(header, dest);
                File file = new File(dest, name);
                if (!file.exists()) {
                    throw new IOException("not extracted: " + name);
                }
                return file.getPath();
            }
        }
        return "";
    }
}
