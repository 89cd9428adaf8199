/*
 * Collects a recipient name, phone and address to claim the invite reward for the level passed in
 * the launching intent. Save checks that all three fields are non-empty, shows a spinner and calls
 * getReward, which submits an invite record. Only when that succeeds does it store inviteLevel on
 * the current user and save it, and the screen closes only after that second save also succeeds.
 * The spinner is dismissed on every failure path and on completion.
 */
package com.ixleria.english.donutabc.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.InviteRecordService;
import com.ixleria.english.donutabc.service.event.PushEvent;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.util.Utils;
import com.zhy.android.percent.support.PercentRelativeLayout;

public class RewardGetActivity extends BaseActivity implements View.OnClickListener{
    private Button invitefriendnew_close, reward_get_save;
    private EditText reward_get_name_text, reward_get_phone_text, reward_get_address_text;
    private ProgressDialog dialog;
    private int inviteLevel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_get);
        setFinishOnTouchOutside(true);
        // Defaults to 0 when the extra is missing. The same value goes into the record and onto
        // the user.
        inviteLevel = getIntent().getIntExtra("inviteLevel",0);
        initView();
    }

    private void initView() {
        PercentRelativeLayout percentRelativeLayout = (PercentRelativeLayout)findViewById(R.id.reward_get_rl);
        // The cast assumes the root sits in a FrameLayout. The root is then sized to the full
        // display width and height in pixels.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)percentRelativeLayout.getLayoutParams();
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        params.width = wm.getDefaultDisplay().getWidth();
        params.height = wm.getDefaultDisplay().getHeight();
        percentRelativeLayout.setLayoutParams(params);
        reward_get_name_text = (EditText)findViewById(R.id.reward_get_name_text);
        reward_get_phone_text = (EditText)findViewById(R.id.reward_get_phone_text);
        reward_get_address_text = (EditText)findViewById(R.id.reward_get_address_text);
        invitefriendnew_close = (Button)findViewById(R.id.invitefriendnew_close);
        reward_get_save = (Button)findViewById(R.id.reward_get_save);
        invitefriendnew_close.setOnClickListener(this);
        reward_get_save.setOnClickListener(this);
    }

    public void onEventMainThread(PushEvent event) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.invitefriendnew_close://关闭页面
                finish();
                break;
            case R.id.reward_get_save:
                // Fields are checked in order: name, phone, address. The first empty one shows the
                // same toast and nothing is sent. A field holding only spaces counts as filled.
                if (reward_get_name_text.getText() == null || reward_get_name_text.getText().toString().length() == 0) { //姓名不能为空
                    Toast.makeText(RewardGetActivity.this, "请您填写完整信息。", Toast.LENGTH_SHORT).show();
                } else if(reward_get_phone_text.getText() == null || reward_get_phone_text.getText().toString().length() == 0) {
                    Toast.makeText(RewardGetActivity.this, "请您填写完整信息。", Toast.LENGTH_SHORT).show();
                } else if (reward_get_address_text.getText() == null || reward_get_address_text.getText().toString().length() == 0) {//地址不能为空
                    Toast.makeText(RewardGetActivity.this, "请您填写完整信息。", Toast.LENGTH_SHORT).show();
                } else {
                    //所有参数都完整的情况下，提交成功，并且显示加载框
                    dialog = Utils.showSpinnerDialog(RewardGetActivity.this);
                    dialog.show();
                    getReward();//开始调用领取接口
                }
                break;
        }
    }

    private void getReward() {
        // Appending an empty string turns a null account phone into the text null. The account
        // phone is sent alongside the typed address, phone and name.
        InviteRecordService.addInviteRecord(AVUser.getCurrentUser().getMobilePhoneNumber() + "", reward_get_address_text.getText().toString(), reward_get_phone_text.getText().toString(), reward_get_name_text.getText().toString(), false, inviteLevel, new SaveCallback() {
            @Override
            public void done(AVException e) {
                Log.e("error","55555");
                if (e != null) {                    //领取失败
                    dialog.dismiss();
                    Log.e("error","66666");
                    Log.e("lingqu error", e.getMessage());
                    Toast.makeText(RewardGetActivity.this, "领取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                } else {                            //领取成功
                    Log.e("error","66666");
                    //领取成功后，将当前inviteLevel保存到用户
                    final AVUser user = AVUser.getCurrentUser();
                    user.put("inviteLevel", inviteLevel);
                    user.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            dialog.dismiss();
                            if (e == null) {
                                Toast.makeText(RewardGetActivity.this, "领取成功！请耐心等待工作人员与您联系。", Toast.LENGTH_SHORT).show();
                                // The screen closes only when both the record and the user update
                                // have succeeded.
                                RewardGetActivity.this.finish();
                            } else {
                                Toast.makeText(RewardGetActivity.this, "领取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
