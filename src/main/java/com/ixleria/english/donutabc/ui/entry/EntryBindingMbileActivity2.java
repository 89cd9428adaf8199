/*
 * Two requests run in order. onClick validates the phone, then either sends a type-2 code through
 * sendAuthCode or, on commit, checks that the code is 6 characters and calls verifyAndBind. That
 * method verifies the code with the account service and, only on status "0", hands the still-open
 * spinner to bindPhone, which writes the number to the current AVUser and saves it. The commit
 * button and the spinner are shared across both steps, and every path that ends the flow dismisses
 * the spinner and re-enables the button.
 */
package com.ixleria.english.donutabc.ui.entry;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;


/**
 * 绑定手机号：第三方登录的用户没有手机号（UserService.checkUserIsThridParty），
 * 用注册类型（2）的验证码验证手机号后，把它存到当前用户上。
 */
public class EntryBindingMbileActivity2 extends EntryBaseActivity {

    @ViewInject(R.id.bindingmobile_phone_et)
    private EditText phoneEdit;
    @ViewInject(R.id.bindingmobile_authcode_et)
    private EditText authcodeEdit;
    @ViewInject(R.id.bindingmobile_btn_get_authcode)
    private Button getAuthcodeButton;
    @ViewInject(R.id.bindingmobile_btn_commit)
    private Button commitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_binding_mobile);
        // Must follow setContentView, because the ViewInject fields are looked up in the inflated
        // layout.
        ViewUtils.inject(this);
        // Touches outside the window do not finish the activity.
        setFinishOnTouchOutside(false);
    }

    @OnClick({R.id.bindingmobile_btn_get_authcode, R.id.bindingmobile_btn_commit, R.id.bindingmobile_btn_back})
    public void onClick(View v) {
        String phone = phoneEdit.getText().toString();
        // Back is checked before the phone format, so it works with an empty or malformed number.
        if (v.getId() == R.id.bindingmobile_btn_back) {
            finish();
        } else if (!Utils.isMobileNO(phone)) {
            Utils.toast(R.string.username_wrong_format);
        } else if (v == getAuthcodeButton) {
            // Uses type 2, the same type verifyAndBind sends, so sending and checking refer to the
            // same kind of code.
            sendAuthCode(getAuthcodeButton, phone, 2, null);
        } else if (v == commitButton) {
            String authcode = authcodeEdit.getText().toString();
            // Only the length is checked locally: 5 or 7 characters stop here, while any 6
            // characters go to the server.
            if (authcode.length() != 6) {
                Utils.toast(R.string.authcode_wrong_length);
            } else {
                verifyAndBind(phone, authcode);
            }
        }
    }

    private void verifyAndBind(final String phone, String authcode) {
        // Disabled until a reply arrives, so a second commit cannot start while one is running.
        commitButton.setEnabled(false);
        final ProgressDialog spinner = showSpinnerDialog();
        UserService.ixleriaVerifyAuthCodeToUser(phone, 2, authcode, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String code = getCode(responseInfo.result);
                if ("0".equals(code)) {
                    // The spinner stays up and the button stays disabled; bindPhone closes both
                    // when the save finishes.
                    bindPhone(phone, spinner);
                } else {
                    spinner.dismiss();
                    commitButton.setEnabled(true);
                    Utils.toast(UserService.ixleriaResponseMSG.get(code));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                spinner.dismiss();
                commitButton.setEnabled(true);
                Utils.toast("绑定失败，请检查网络");
            }
        });
    }

    private void bindPhone(String phone, final ProgressDialog spinner) {
        final AVUser user = AVUser.getCurrentUser();
        // The number is set on the local object before the save, and the error branch below undoes
        // it.
        user.setMobilePhoneNumber(phone);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                spinner.dismiss();
                commitButton.setEnabled(true);
                if (e == null) {
                    Utils.toast("绑定成功");
                    // On success the screen closes; otherwise the user stays here to retry.
                    finish();
                } else {
                    // 没有存上：去掉本地对象上的手机号，仍然算没有绑定
                    user.setMobilePhoneNumber(null);
                    // Error text comes from the code map, falling back to a fixed message when the
                    // code has no entry.
                    String msg = UserService.leanCloudResponseMSG.get(e.getCode());
                    Utils.toast(msg != null ? msg : "绑定失败");
                }
            }
        });
    }

}
