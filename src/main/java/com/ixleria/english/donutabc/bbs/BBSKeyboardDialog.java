package com.ixleria.english.donutabc.bbs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.ui.preference.AvaterEditer;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.Utils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Input bar at the bottom of the forum screen for a post or reply: text and one picture. Sending
 * hands them to the forum page's sendPost(reply, text, image) with the reply target the page gave
 * (webSendStr, 回复对象|...) and the picture as a PNG data URL; the page posts them and answers
 * through Android.postSuccess()/postFailed(), on which BBSActivity closes this dialog or keeps it.
 */
public class BBSKeyboardDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "BBSKeyboardDialog";

    private BBSActivity activity;
    private String webSendStr;
    private EditText input;
    private ImageView image;
    private String imagePath; // the picked picture, or null

    public BBSKeyboardDialog(Context context, String webSendStr) {
        super(context, R.style.dialog);
        this.activity = (BBSActivity) context;
        this.webSendStr = webSendStr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bbs_keyboard);
        input = (EditText) findViewById(R.id.bbs_keyboard_et);
        image = (ImageView) findViewById(R.id.bbs_keyboard_image);
        Button pic = (Button) findViewById(R.id.bbs_keyboard_pic);
        Button send = (Button) findViewById(R.id.bbs_keyboard_send);
        pic.setOnClickListener(this);
        send.setOnClickListener(this);
        String[] sendStr = webSendStr.split("\\|");
        input.setHint(webSendStr.equals("") ? "请输入回复内容" : sendStr[0]);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        input.requestFocus();
    }

    /**
     * Called by BBSActivity with the name of the picture AvaterEditer saved in the photo folder.
     */
    public void resetImage(String fileName) {
        imagePath = PathUtils.getPhotoPath() + fileName;
        image.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        image.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bbs_keyboard_pic:
                // BBSActivity gets the editor and passes the picked picture back through resetImage.
                AvaterEditer.chooseAvaterMethod(activity, "bbs", false, null);
                break;
            case R.id.bbs_keyboard_send:
                send();
                break;
        }
    }

    private void send() {
        String text = input.getText().toString().trim();
        if (text.equals("") && imagePath == null) {
            Utils.toast("请输入内容");
            return;
        }
        String imageData = "";
        if (imagePath != null) {
            try {
                imageData = "data:image/png;base64," + Base64.encodeToString(readFile(imagePath), Base64.NO_WRAP);
            } catch (IOException e) {
                Debug.e(TAG, imagePath + ": " + e);
                Utils.toast("图片读取失败");
                return;
            }
        }
        activity.showLoadingDialog();
        WebView webView = (WebView) activity.findViewById(R.id.activity_context);
        webView.loadUrl("javascript:sendPost(" + JSONObject.quote(webSendStr) + "," + JSONObject.quote(text) + ","
                + JSONObject.quote(imageData) + ")");
    }

    private static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        return data;
    }
}
