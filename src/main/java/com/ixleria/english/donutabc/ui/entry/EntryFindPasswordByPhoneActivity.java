/*
 * Runs a two-step password reset by phone. The user enters a phone number and asks for a type-1
 * code, then sends that code with a new password. On commit, verifyAndReset checks the code first
 * and calls resetPassword only when the response code is "0". One spinner and a disabled commit
 * button cover both requests. sendAuthCode, showSpinnerDialog and getCode are inherited, not
 * defined here. After a successful reset, the phone and new password are stored and the login
 * screen replaces this one.
 */
package com.ixleria.english.donutabc.ui.entry;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;


/**
 * 通过手机号找回密码：手机号 › 找回密码类型（1）的验证码 › 新密码。
 * 成功后记住新密码并回到登录页面。
 */
public class EntryFindPasswordByPhoneActivity extends EntryBaseActivity {
    /**
     * Key that carries the prefilled phone from goFindPasswordByPhone to onCreate.
     */
    private static final String EXTRA_PHONE = "phone";

    @ViewInject(R.id.findpwd_phone_et)
    private EditText phoneEdit;
    @ViewInject(R.id.findpwd_authcode_et)
    private EditText authcodeEdit;
    @ViewInject(R.id.findpwd_password_et)
    private EditText passwordEdit;
    @ViewInject(R.id.findpwd_btn_get_authcode)
    private Button getAuthcodeButton;
    @ViewInject(R.id.findpwd_btn_commit)
    private Button commitButton;

    /**
     * @param phone 登录页面已经填好的手机号，可以为空
     */
    public static void goFindPasswordByPhone(Context context, String phone) {
        Intent intent = new Intent(context, EntryFindPasswordByPhoneActivity.class);
        intent.putExtra(EXTRA_PHONE, phone);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_findpassword);
        ViewUtils.inject(this);
        // Touching outside the window does not close this screen.
        setFinishOnTouchOutside(false);
        // A null extra leaves the field empty, because TextView.setText treats null as empty text.
        phoneEdit.setText(getIntent().getStringExtra(EXTRA_PHONE));
    }

    @OnClick({R.id.findpwd_btn_get_authcode, R.id.findpwd_btn_commit, R.id.findpwd_btn_back})
    public void onClick(View v) {
        String phone = phoneEdit.getText().toString();
        // Back is tested before the phone format, so it works even when the field holds an invalid
        // number.
        if (v.getId() == R.id.findpwd_btn_back) {
            finish();
        } else if (!Utils.isMobileNO(phone)) {
            Utils.toast(R.string.username_wrong_format);
        } else if (v == getAuthcodeButton) {
            // 找回密码时账号名为 "Donut" + 手机号
            sendAuthCode(getAuthcodeButton, phone, 1, "Donut" + phone);
        } else if (v == commitButton) {
            // The code is not trimmed, so surrounding spaces make it fail the length check. The
            // password is trimmed before it is checked and sent.
            String authcode = authcodeEdit.getText().toString();
            String password = passwordEdit.getText().toString().trim();
            // The code must be exactly 6 characters; "12345" (5) only shows a toast.
            if (authcode.length() != 6) {
                Utils.toast(R.string.authcode_wrong_length);
            } else if (password.length() < 6 || password.length() > 16) {
                Utils.toast(R.string.password_long_or_short);
            } else if (!Utils.isLetterOrDigit(password)) {
                Utils.toast(R.string.password_wrong_format);
            } else {
                verifyAndReset(phone, authcode, password);
            }
        }
    }

    private void verifyAndReset(final String phone, final String authcode, final String password) {
        // Disabled so a second tap cannot start a parallel request. Every failure path and the
        // reset response turn it back on.
        commitButton.setEnabled(false);
        final ProgressDialog spinner = showSpinnerDialog();
        // Type 1 matches the type that sendAuthCode used when the code was requested.
        UserService.ixleriaVerifyAuthCodeToUser(phone, 1, authcode, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String code = getCode(responseInfo.result);
                if ("0".equals(code)) {
                    // The spinner is handed on and stays up through the second request;
                    // resetPassword dismisses it.
                    resetPassword(phone, authcode, password, spinner);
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
                Utils.toast("找回失败！");
            }
        });
    }

    private void resetPassword(final String phone, String authcode, final String password,
                               final ProgressDialog spinner) {
        // The argument order is phone, password, authcode, which differs from this method's
        // parameter order.
        UserService.ixleriaFindPwdByPhone(phone, password, authcode, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                spinner.dismiss();
                commitButton.setEnabled(true);
                String code = getCode(responseInfo.result);
                if ("0".equals(code)) {
                    Utils.toast("已找回密码");
                    // 登录页面会填上新的账号密码
                    SystemSettingHelper.setUserNameAndPwd(phone, password);
                    // The login screen starts before this one finishes, so the user lands there
                    // rather than on the previous screen.
                    EntryLoginActivity.goLoginActivity(EntryFindPasswordByPhoneActivity.this);
                    finish();
                } else {
                    Utils.toast(UserService.ixleriaResponseMSG.get(code));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                spinner.dismiss();
                commitButton.setEnabled(true);
                Utils.toast("找回失败！");
            }
        });
    }

}
