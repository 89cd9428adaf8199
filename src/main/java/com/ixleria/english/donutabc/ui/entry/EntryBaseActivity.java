/*
 * Subclasses call super.onCreate so that ctx is set before their own setup. The SMS-code flow
 * shares codeButton, codeSeconds and codeHandler: sendAuthCode fills them and starts
 * codeCountdown, which reposts itself each second. resetAuthcodeButton and onDestroy stop the
 * countdown, and the network reply either leaves it running or ends it early. getCode is the
 * shared parser subclasses use to read the status of each account-service reply.
 */
package com.ixleria.english.donutabc.ui.entry;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;

import com.anthonycr.grant.PermissionsManager;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the entry screens (splash, login, register, create account): keeps itself as
 * {@link #ctx}, shows the loading spinner and passes permission results on to the Grant
 * PermissionsManager, so the pending actions run; it also sends the SMS code with the button's
 * 60-second countdown for the find-password and bind-phone screens.
 */
public class EntryBaseActivity extends Activity {
    protected Context ctx;

    private Button codeButton;
    private int codeSeconds;
    /**
     * Created with the activity on the main thread, so posted runnables run there and may touch
     * the button.
     */
    private final Handler codeHandler = new Handler();

    /**
     * 验证码按钮倒计时60秒
     */
    private final Runnable codeCountdown = new Runnable() {
        @Override
        public void run() {
            // sendAuthCode sets 60 and posts at once: the first run shows 60 and leaves 59, and so
            // on until the run that shows 1 leaves 0. The next run, about 60 seconds after the
            // start, resets the button. The decrement after a reset has no effect because nothing
            // reposts.
            if (codeSeconds > 0) {
                codeButton.setText(codeSeconds + "s后获得新验证码");
                codeHandler.postDelayed(this, 1000);
            } else {
                resetAuthcodeButton();
            }
            codeSeconds--;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
    }

    /** Shows a spinner "loading..." dialog; the caller dismisses it. */
    protected ProgressDialog showSpinnerDialog() {
        return Utils.showSpinnerDialog(this);
    }

    /**
     * 发送短信验证码（type 1 找回密码，2 注册/绑定），按钮倒计时60秒；发送失败时按钮马上可以再用
     */
    protected void sendAuthCode(Button button, final String phone, int type, String name) {
        codeButton = button;
        codeSeconds = 60;
        // The button is disabled and the countdown started before the request is sent, so the wait
        // runs while the request is in flight.
        button.setEnabled(false);
        codeHandler.post(codeCountdown);
        UserService.ixleriaSendAuthCodeToUser(phone, type, name, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Debug.printline(responseInfo.result);
                String code = getCode(responseInfo.result);
                // "0".equals also sends a null code from an unreadable reply to the error branch.
                if ("0".equals(code)) {
                    Utils.toast("验证码已发送到" + phone);
                } else {
                    // A refusal ends the countdown early so the user can ask again at once.
                    resetAuthcodeButton();
                    Utils.toast(UserService.ixleriaResponseMSG.get(code));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                resetAuthcodeButton();
                Utils.toast("验证码发送失败！");
            }
        });
    }

    private void resetAuthcodeButton() {
        // Removing the pending post stops the countdown; otherwise the next run would overwrite
        // the restored text.
        codeHandler.removeCallbacks(codeCountdown);
        codeButton.setText("获得验证码");
        codeButton.setEnabled(true);
    }

    /**
     * 账号服务回答中的 code，解析不了时为 null
     */
    protected static String getCode(String result) {
        try {
            // getString throws JSONException when the key is missing as well, so both a missing
            // key and bad JSON give null.
            return new JSONObject(result).getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no post runs against the button after the activity is destroyed.
        codeHandler.removeCallbacks(codeCountdown);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the Grant manager resolve the requests it started for these permissions.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
