package com.ixleria.english.donutabc.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 图片选择与读取
 */
public class ImageUtils {
    /** Where takeBigPicture() has the camera write its photo. */
    public static final String CAPTURE_FILE = "capture.temp";

    /** 从相册中选择图片 */
    public static Intent choosePicture() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    /** 从相册中选择图片, through the document picker of Android 4.4 and later */
    public static Intent choosePictureL() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        return intent;
    }

    /** 拍照获取图片, full size, into PathUtils.getPhotoPath() + CAPTURE_FILE */
    public static Intent takeBigPicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PathUtils.getPhotoPath() + CAPTURE_FILE)));
        return intent;
    }

    /** Decodes an image entry of a zip file (e.g. a .donut package); null if it is not an image. */
    public static Bitmap getBitmapFromZipFile(String zipPath, String entryName) throws IOException {
        ZipFile zip = new ZipFile(zipPath);
        try {
            ZipEntry entry = zip.getEntry(entryName);
            if (entry == null) {
                throw new IOException("no " + entryName + " in " + zipPath);
            }
            InputStream in = zip.getInputStream(entry);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } finally {
            zip.close();
        }
    }

    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }
}
