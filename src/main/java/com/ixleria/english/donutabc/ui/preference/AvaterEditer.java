package com.ixleria.english.donutabc.ui.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 头像编辑: asks whether to take a photo or pick one from the gallery, optionally crops it to a
 * square, saves it as PathUtils.getPhotoPath() + fileName + ".temp" (fileName is the type plus
 * "photo", e.g. "userphoto") and gives that path to the AvaterEditerCallBack.
 * The activity gets the editor through AvaterEditerSetter and forwards its activity results to
 * {@link #onActivivtyResult} (or, for a picture to post, to {@link #saveBBSImage}). The editor is
 * Parcelable so the activity can keep it over a restart; the callback is not kept.
 */
public class AvaterEditer implements Parcelable {
    private static final String TAG = "AvaterEditer";
    private static final int REQUEST_CAMERA = 3021;
    private static final int REQUEST_GALLERY = 3022;
    private static final int REQUEST_CROP = 3023;
    /** Side in pixels of a saved avatar. */
    private static final int AVATAR_SIZE = 300;

    public String fileName;
    private boolean crop;
    private Activity activity;
    private Fragment fragment;
    private AvaterEditerCallBack callBack;

    public interface AvaterEditerCallBack {
        /** @param path the saved picture */
        void onAvaterGet(String path);
    }

    /** Implemented by a screen that forwards its activity results to the editor it is given. */
    public interface AvaterEditerSetter {
        void setAvaterEditer(AvaterEditer ae);
    }

    private AvaterEditer(Activity activity, String fileName, boolean crop, Fragment fragment, AvaterEditerCallBack callBack) {
        this.activity = activity;
        this.fileName = fileName;
        this.crop = crop;
        this.fragment = fragment;
        this.callBack = callBack;
    }

    public static void chooseAvaterMethod(Activity activity, String type, boolean crop, AvaterEditerCallBack callBack) {
        chooseAvaterMethod(activity, type, crop, null, callBack);
    }

    /**
     * @param type     "user", "child", ...: names the saved file
     * @param crop     crop the picture to a square before it is saved
     * @param fragment the fragment that asked, if any: the callback runs only while it is added
     */
    public static void chooseAvaterMethod(Activity activity, String type, boolean crop, Fragment fragment,
                                          AvaterEditerCallBack callBack) {
        final AvaterEditer editer = new AvaterEditer(activity, type + "photo", crop, fragment, callBack);
        if (activity instanceof AvaterEditerSetter) {
            ((AvaterEditerSetter) activity).setAvaterEditer(editer);
        }
        String[] items = {activity.getString(R.string.avater_take_photo), activity.getString(R.string.avater_pick_photo)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.avater_choose_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            editer.activity.startActivityForResult(ImageUtils.takeBigPicture(), REQUEST_CAMERA);
                        } else {
                            editer.activity.startActivityForResult(ImageUtils.choosePicture(), REQUEST_GALLERY);
                        }
                    }
                })
                .show();
    }

    private String savePath() {
        return PathUtils.getPhotoPath() + fileName + ".temp";
    }

    /** The picture the camera or gallery gave, or null if the result is not one. */
    private Uri pictureUri(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        if (requestCode == REQUEST_CAMERA) {
            return Uri.fromFile(new File(PathUtils.getPhotoPath() + ImageUtils.CAPTURE_FILE));
        }
        if (requestCode == REQUEST_GALLERY && data != null) {
            return data.getData();
        }
        return null;
    }

    public void onActivivtyResult(int requestCode, int resultCode, Intent data) {
        // Restored after the app was closed: the screen that asked for the picture is gone.
        if (activity == null) {
            return;
        }
        if (requestCode == REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK && new File(savePath()).exists()) {
                deliver();
            }
            return;
        }
        Uri uri = pictureUri(requestCode, resultCode, data);
        if (uri == null) {
            return;
        }
        if (crop) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", AVATAR_SIZE);
            intent.putExtra("outputY", AVATAR_SIZE);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(savePath())));
            new File(savePath()).delete();
            try {
                activity.startActivityForResult(intent, REQUEST_CROP);
                return;
            } catch (ActivityNotFoundException e) {
                // No crop screen on this device: the picture is saved uncropped.
                Debug.e(TAG, "no crop activity: " + e);
            }
        }
        if (savePicture(uri)) {
            deliver();
        }
    }

    /**
     * For a picture to post on the forum: saves the picked or taken picture (no crop) to
     * PathUtils.getPhotoPath() + fileName + ".temp".
     *
     * @return true if the result was such a picture and it was saved
     */
    public boolean saveBBSImage(int requestCode, int resultCode, Intent data) {
        Uri uri = pictureUri(requestCode, resultCode, data);
        return uri != null && savePicture(uri);
    }

    /** Saves the picture, scaled down by halves until its longer side is at most 1024 px. */
    private boolean savePicture(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(uri, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(uri, options);
            if (bitmap == null) {
                return false;
            }
            PhotoUtils.saveBitmap(PathUtils.getPhotoPath(), fileName + ".temp", bitmap, true);
            return new File(savePath()).exists();
        } catch (IOException e) {
            Debug.e(TAG, "cannot read " + uri + ": " + e);
            return false;
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private void deliver() {
        if (fragment == null || fragment.isAdded()) {
            callBack.onAvaterGet(savePath());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(fileName);
        out.writeInt(crop ? 1 : 0);
    }

    public static final Parcelable.Creator<AvaterEditer> CREATOR = new Parcelable.Creator<AvaterEditer>() {
        @Override
        public AvaterEditer createFromParcel(Parcel in) {
            return new AvaterEditer(null, in.readString(), in.readInt() == 1, null, null);
        }

        @Override
        public AvaterEditer[] newArray(int size) {
            return new AvaterEditer[size];
        }
    };
}
