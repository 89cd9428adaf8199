/*
 * Screen for redeeming a code for coins. onClick checks its cases in a fixed order: cancel closes
 * the screen, an empty code shows a prompt, a missing or anonymous user gets the login dialog, and
 * no network gets the network dialog. Only after all of these does exchange call the cloud
 * function "exchangeCode" with the code and the user's objectId. While that call is pending, the
 * OK button is disabled and the progress bar is shown. Both outcomes undo this: an error shows its
 * message, and a success refreshes the local coins through SyncUserCoin before reporting success.
 */
package com.ixleria.english.donutabc.task;

import com.ixleria.english.donutabc.service.event.NoneEvent;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.synchronization.SyncUserCoin;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.dialog.UnLoginDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 兑换码：兑换码由云端函数 exchangeCode 校验并给账号加纳币，成功后同步本地纳币。
 */
public class ExchangeCodeActivity extends BaseActivity implements View.OnClickListener {

    private EditText exchangecode_editText;
    private TextView exchangecode_dialog_msg;
    private ProgressBar exchangecode_progressbar;
    private Button exchange_code_ok_btn;

    public static void toExchangeCodeActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ExchangeCodeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchangecode);
        exchangecode_editText = (EditText) findViewById(R.id.exchangecode_editText);
        exchangecode_dialog_msg = (TextView) findViewById(R.id.exchangecode_dialog_msg);
        exchangecode_progressbar = (ProgressBar) findViewById(R.id.exchangecode_progressbar);
        exchange_code_ok_btn = (Button) findViewById(R.id.exchange_code_ok_btn);
        exchange_code_ok_btn.setOnClickListener(this);
        findViewById(R.id.exchange_code_cancle_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exchange_code_cancle_btn) {
            finish();
            return;
        }
        // Trimming makes whitespace-only input count as empty, so it never reaches the cloud call.
        String code = exchangecode_editText.getText().toString().trim();
        if (code.length() == 0) {
            exchangecode_dialog_msg.setText("请输入兑换码");
            return;
        }
        AVUser user = AVUser.getCurrentUser();
        // Both a missing user and an anonymous one end here; the dialog's callback does nothing
        // further, so the user has to tap OK again afterwards.
        if (user == null || user.isAnonymous()) {
            new UnLoginDialog(this, new UnLoginDialog.UnLoginCallBack() {
                @Override
                public void done() {

                }
            }).show();
            return;
        }
        if (!NetWorkUtils.theNetIsOK(this)) {
            new NetworkUngelivableDialog(this).show();
            return;
        }
        exchange(user, code);
    }

    private void exchange(AVUser user, String code) {
        // Disabling the button blocks a second call while one is pending; the error branch and
        // onPost both turn it back on.
        exchange_code_ok_btn.setEnabled(false);
        exchangecode_progressbar.setVisibility(View.VISIBLE);
        exchangecode_dialog_msg.setText("兑换中...");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("code", code);
        // The server is given the account's objectId, so the coins go to the account that is
        // logged in now.
        params.put("userId", user.getObjectId());
        AVCloud.callFunctionInBackground("exchangeCode", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, AVException e) {
                if (e != null) {
                    Debug.e("exchangeCode", e.getMessage());
                    exchangecode_progressbar.setVisibility(View.INVISIBLE);
                    exchange_code_ok_btn.setEnabled(true);
                    exchangecode_dialog_msg.setText("兑换失败：" + e.getMessage());
                    return;
                }
                // The server has already accepted the code at this point; SyncUserCoin then pulls
                // the new coin count to the local store. onPost ignores its Exception, so "兑换成功"
                // is shown even if that sync fails.
                new SyncUserCoin(ExchangeCodeActivity.this, false) {
                    @Override
                    protected void onPost(Exception e) {
                        exchangecode_progressbar.setVisibility(View.INVISIBLE);
                        exchange_code_ok_btn.setEnabled(true);
                        exchangecode_editText.setText("");
                        exchangecode_dialog_msg.setText("兑换成功");
                    }
                }.execute();
            }
        });
    }

    /**
     * Empty EventBus handler: it gives BaseActivity's register call a subscriber method to find on
     * this class.
     */
    public void onEventMainThread(NoneEvent event) {
    }
}
