package com.ixleria.english.donutabc.takephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.Utils;

import java.io.File;

/**
 * 拍照: takes one photo with the device's camera app and returns it to the caller as RESULT_OK
 * with the data Uri of a file (file://...), cut to a 300x300 head picture. A cancelled or failed
 * capture returns RESULT_CANCELED.
 */
public class CameraActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;
    private static final String KEY_PHOTO = "photo";
    private static final int HEAD_SIZE = 300;

    private String photoName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Coming back after the system ended this screen while the camera was open: the capture is
        // already under way, only its result is still to come.
        if (savedInstanceState != null) {
            photoName = savedInstanceState.getString(KEY_PHOTO);
            return;
        }
        photoName = "camera_" + System.currentTimeMillis() + ".png";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PathUtils.getPhotoPath() + photoName)));
        if (intent.resolveActivity(getPackageManager()) == null) {
            Utils.toast("没有可用的相机");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PHOTO, photoName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File file = new File(PathUtils.getPhotoPath() + photoName);
        Bitmap head = null;
        if (resultCode == RESULT_OK) {
            if (file.length() > 0) {
                head = PhotoUtils.getImageThumbnail(file.getPath(), HEAD_SIZE, HEAD_SIZE);
            } else if (data != null && data.getExtras() != null) {
                // A camera app that ignores EXTRA_OUTPUT hands back a small bitmap instead.
                head = (Bitmap) data.getExtras().get("data");
            }
        }
        if (head == null) {
            Debug.d("CameraActivity", "no photo taken");
            setResult(RESULT_CANCELED);
        } else {
            PhotoUtils.saveBitmap(PathUtils.getPhotoPath(), photoName, head, true);
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
        finish();
    }
}
