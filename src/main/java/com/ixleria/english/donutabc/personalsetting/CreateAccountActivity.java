/*
 * Registers an account from a phone number, password and SMS auth code, then signs the user up and
 * syncs local data. MyOnClick validates input and dispatches by which view was clicked. Requesting
 * a code starts a countdown, driven by runable and refreshHandler, while UserService sends the
 * code. Registration is a chain of callbacks: the code is verified, koolearnsingUp returns a sid,
 * a NetAsyncTask saves an AVUser built from the local user record, and MySyncTask's completion
 * closes this screen and the login screen. Skip and back store the theme and age tags locally
 * before leaving.
 */
package com.ixleria.english.donutabc.personalsetting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogUtil;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.achieve.AchievementProgressRestore;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.synchronization.MySyncTask;
import com.ixleria.english.donutabc.ui.entry.EntryBaseActivity;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.ui.entry.EntryPrivacyPolicyActivity;
import com.ixleria.english.donutabc.ui.home.HomeActivity40L;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemSelected;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建账号页面
 * 注意：
 * 1、本页面参数由Intent传递，请先看Intent参数
 * 2、本页面只提供静态调用，其它页面使用本页面调用方法：“CreateAccountActivity.StartRegisterActivity”
 * 3、本页面只接受弹出本页面的方法，不接受返回值
 * 4、本页面是Activity，由Actvity返回，不由activityForResult返回
 */
public class CreateAccountActivity extends EntryBaseActivity {

    // -------------------------------------------外部方法--------------------------------------------

    //framActivity此变量为开启本页面的Activity  “childAgeTag,themeTag”这两个参数由Intent传入
    public static Activity framActivity=null;

    /**
     * 开启注册页面
     *
     * @param framActivity 从那个页面传过来的就把哪个页面的引用传过来就行了
     */
    public static void StartRegisterActivity(Activity framActivity) {
        // Keeps the launching activity in a static field, then starts this screen from it; no
        // extras are added to the Intent here.
        CreateAccountActivity.framActivity = framActivity;
        Intent intent = new Intent(framActivity, CreateAccountActivity.class);
        framActivity.startActivity(intent);
    }

    // -------------------------------------------内部方法--------------------------------------------
    private int[] completeUnitNumOfLevel = new int[20];

    /**
     * Defers to the base class; the annotation lists no view ids, so it binds nothing.
     */
    @Override
    @OnItemSelected({})
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Made visible once the background sign-up succeeds, just before user data starts syncing.
     */
    @ViewInject(R.id.createaccount_pb)
    private ProgressBar createaccount_pb;

    @ViewInject(R.id.createaccount_et_authcode)
    private EditText autocodeEdit;
    @ViewInject(R.id.createaccount_btn_get_authcode)
    private TextView getAuthcodeButton;
    @ViewInject(R.id.createaccount_passwordEdit)
    private EditText passordEdit;
    @ViewInject(R.id.createaccount_mobilePhoneEdit)
    private EditText mobilePhoneEdit;
    @ViewInject(R.id.createaccount_btn_register)
    private Button registerButton;
    @ViewInject(R.id.createaccount_btn_to_login)
    private Button btn_to_login;
    @ViewInject(R.id.createaccount_checkbox_text)
    private TextView createaccount_checkbox_text;
    @ViewInject(R.id.createaccount_checkbox)
    private CheckBox createaccount_checkbox;

    @ViewInject(R.id.createaccount_skip)
    private Button createaccount_skip;


    /**
     * 重置验证码倒计时
     */
    public static final int RESET_AUTHCODE = 1;
    /**
     * Seconds left in the auth-code countdown; it is set to 60 when a code is requested and
     * decremented once per run of runable, so it ends below zero.
     */
    int refreshTime = 0;

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper.
     * RESET_AUTHCODE restores the button's label and enabled state when a code request fails and
     * the countdown is cut short.
     */
    Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
                case RESET_AUTHCODE:
                    getAuthcodeButton.setText("获得验证码");
                    getAuthcodeButton.setEnabled(true);
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Runs once right away, then every 1000 ms while refreshTime is positive. Starting at 60, it
     * shows 60, 59 … 1 seconds. On the run where refreshTime is 0, it restores the button and
     * stops reposting, about 60 seconds after the request.
     */
    private Runnable runable = new Runnable() {
        @Override
        public void run() {

            if (refreshTime > 0) {
                refreshHandler.postDelayed(this, 1000);
                getAuthcodeButton.setText("" + refreshTime + "s后获得新验证码");
            } else {
                getAuthcodeButton.setText("获得验证码");
                getAuthcodeButton.setEnabled(true);
                refreshHandler.removeCallbacks(this);
            }

            // The decrement comes after the check and label update, so the label shows the value
            // before it drops.
            refreshTime--;
        }
    };

    /**
     * Theme and age tags for the child, copied into the local user record on register or skip.
     */
    private String childAgeTag = "";
    private String themeTag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_createcount);
        ViewUtils.inject(this);

        Intent intent = getIntent();
        //childAgeTag
        childAgeTag = intent.getStringExtra("childAgeTag");
        themeTag = intent.getStringExtra("themeTag");

        for (int i = 0; i < this.completeUnitNumOfLevel.length; i++) {
            this.completeUnitNumOfLevel[i] = 0;
        }
    }

    /**
     * 按钮监听器
     *
     * @param view
     */
    @OnClick({2131755269, 2131755258, 2131756056, 2131755270, 2131755268, 2131755272})
    public void MyOnClick(View view) {
        // Checks run in order and stop at the first failure: phone format, password length 6 to 16
        // inclusive, letters or digits only after trimming, an auth code of exactly 6 characters,
        // then the agreement box. A 5-character password shows only the length toast.
        if (view == registerButton) {
            if (!Utils.isMobileNO(mobilePhoneEdit.getText().toString())) {
                Utils.toast(R.string.username_wrong_format);
            } else if (passordEdit.getText().toString().length() < 6
                    || passordEdit.getText().toString().length() > 16) {
                Utils.toast(R.string.password_long_or_short);
            } else if (!Utils.isLetterOrDigit(passordEdit.getText().toString().trim())) {
                Utils.toast(R.string.password_wrong_format);
            } else if (autocodeEdit.getText().toString().length() != 6) {
                Utils.toast(R.string.authcode_wrong_length);
            } else if (!createaccount_checkbox.isChecked()) {
                Utils.toast(R.string.service_agreement_tip);
            } else {

                // 设置主题和年龄
                UserDBControl userDBControl = UserDBControl.getInstanc();
                UserDBModel userDBModel = userDBControl.findUserDBModel();
                // The tags are stored locally before any server call, so they stay even if
                // registration then fails; with no local record nothing is stored.
                if (userDBModel != null) {

                    userDBModel.setThemeTypeTag(themeTag);
                    userDBModel.setChildAgeTag(childAgeTag);
                    userDBControl.update(userDBModel);

                }

                registerOnClick();

            }

        } else if (view == getAuthcodeButton) {
            // Only the phone format is checked before requesting a code.
            if (!Utils.isMobileNO(mobilePhoneEdit.getText().toString())) {
                Utils.toast(R.string.username_wrong_format);
            } else {
                getAutoCodeOnClick();
            }

        } else if (view == btn_to_login) {
            EntryLoginActivity.goLoginActivity(this);
        } else if (view == createaccount_checkbox_text) {

            //跳转到隐私协议页面
            startActivity(new Intent(this, EntryPrivacyPolicyActivity.class));


        } else if (view == createaccount_skip) {

            // 设置主题和年龄
            UserDBControl userDBControl = UserDBControl.getInstanc();
            UserDBModel userDBModel = userDBControl.findUserDBModel();
            if (userDBModel != null) {

                userDBModel.setThemeTypeTag(themeTag);
                userDBModel.setChildAgeTag(childAgeTag);
                userDBControl.update(userDBModel);

            }
            // When ChooseAgeActivity marks the flow as coming from video, skip opens the home
            // screen; otherwise finish returns to whatever lies under this screen.
            if (ChooseAgeActivity.isFromVideoActivity) {
                HomeActivity40L.goMainActivityFromActivity(this);
            } else {
                finish();
            }

        }
    }

    /**
     * 请求发送验证码，并解析返回的json。
     */
    private void getAutoCodeOnClick() {
        final String mobilePhoneNumber = mobilePhoneEdit.getText().toString();
        // MyOnClick already rejects badly formatted numbers before calling this, so this empty
        // check is a second guard.
        if (TextUtils.isEmpty(mobilePhoneNumber)) {
            Utils.toast(R.string.username_cannot_null);
        } else {
            //开始倒计时，之后请求发送验证码。
            refreshTime = 60;
            // The button is disabled and the countdown started before the request goes out, so
            // further taps do nothing while it is pending.
            getAuthcodeButton.setEnabled(false);
            refreshHandler.post(runable);

            // The second argument 2 is passed to UserService as is; the same value is used when
            // the code is verified.
            UserService.ixleriaSendAuthCodeToUser(mobilePhoneNumber, 2, null, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                    try {
                        JSONObject json = new JSONObject(stringResponseInfo.result);
                        Debug.printline(stringResponseInfo.result);
                        String code = json.getString("code");
                        // The server reports success as code "0"; any other code is looked up in
                        // ixleriaResponseMSG for the toast text.
                        if (code.compareTo("0") == 0) {
                            Utils.toast("验证码已发送到" + mobilePhoneNumber);
                        } else {
                            // Removing the runnable and then sending RESET_AUTHCODE re-enables the
                            // button at once instead of waiting out the countdown. The same pair
                            // handles a non-zero code, unparsable JSON and a network failure.
                            refreshHandler.removeCallbacks(runable);
                            refreshHandler.sendEmptyMessage(RESET_AUTHCODE);
                            Utils.toast(UserService.ixleriaResponseMSG.get(code));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        refreshHandler.removeCallbacks(runable);
                        refreshHandler.sendEmptyMessage(RESET_AUTHCODE);
                        Utils.toast("验证码发送失败！");
                    }
                    Debug.printline(stringResponseInfo.result);
                }

                @Override
                public void onFailure(HttpException e, String s) {

                    Utils.toast("验证码发送失败！");
                    refreshHandler.removeCallbacks(runable);
                    refreshHandler.sendEmptyMessage(RESET_AUTHCODE);
                }
            });
        }
    }

    /**
     * 注册按钮的点击事件
     */
    private void registerOnClick() {

        final String mobilePhoneNumber = mobilePhoneEdit.getText().toString();
        final String password = passordEdit.getText().toString();

        if (TextUtils.isEmpty(mobilePhoneNumber)) {
            Utils.toast(R.string.username_cannot_null);
        } else if (TextUtils.isEmpty(password)) {
            Utils.toast(R.string.password_can_not_null);
        } else {

            final String authcode = autocodeEdit.getText().toString();
            if (TextUtils.isEmpty(authcode)) {
                Utils.toast("验证码不能为空");
            } else {

                // The account username is the literal "Donut" followed by the phone number, e.g.
                // phone 123 gives Donut123.
                final String username = "Donut" + mobilePhoneNumber;

                // Verifies the typed code with the server. Only code "0" continues to toRegister;
                // otherwise the mapped message or registerFailed is shown and the flow stops.
                UserService.ixleriaVerifyAuthCodeToUser(mobilePhoneNumber, 2, authcode, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {

                        try {
                            JSONObject json = new JSONObject(stringResponseInfo.result);
                            Debug.printline(stringResponseInfo.result);
                            String code = json.getString("code");
                            if (code.compareTo("0") == 0) {


                                toRegister(authcode, username, password, mobilePhoneNumber);

                            } else {

                                Utils.toast(UserService.ixleriaResponseMSG.get(code));

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.toast(R.string.registerFailed);
                        }


                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                        Debug.printline("register verifyauto code koolean:" + s + "++" + e.getExceptionCode());
                        Utils.toast(R.string.registerFailed);

                    }
                });

            }
        }

    }

    // 注册
    private void toRegister(final String authcode, final String name, final String pwd, final String phone) {

        // Creates the account through koolearnsingUp. The spinner is created in onStart and
        // dismissed in onSuccess and onFailure, which rely on onStart having run first.
        UserService.koolearnsingUp(name, pwd, phone, authcode, new RequestCallBack<String>() {

            ProgressDialog dialog;

            @Override
            public void onStart() {
                dialog = showSpinnerDialog();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();

                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    Debug.printline(responseInfo.result);
                    String code = json.getString("code");
                    if (code.compareTo("0") == 0) {


                        // The sid is saved only in onPost, after the background AVUser sign-up
                        // succeeds.
                        final String sid = json.getString("sid");
                        // doInBack runs off the main thread. Any exception it throws reaches
                        // onPost as e, which shows the failure and skips saving the sid and
                        // syncing.
                        new NetAsyncTask(ctx) {
                            @Override
                            protected void onPost(Exception e) {
                                if (e != null) {
                                    // The failure text is registerFailed followed by the exception
                                    // message.
                                    Utils.toast(App.ctx.getString(R.string.registerFailed) + e.getMessage());
                                } else {
                                    //保存sid
                                    SystemSettingHelper.setIxleriaUserSid(ctx, sid);
                                    Utils.toast(R.string.registerSucceed);

                                    createaccount_pb.setVisibility(View.VISIBLE);

                                    syncUserData();
                                }

                            }

                            @Override
                            protected void doInBack() throws Exception {
                                // The purchase, share and coin values from the local user record
                                // are copied onto the new AVUser.
                                UserDBControl userDBControl = UserDBControl.getInstanc();
                                UserDBModel userDBModel = userDBControl.findUserDBModel();

                                // Signs up the AVUser with the composed username and a constant
                                // password, then sets the phone and profile fields; save() writes
                                // these fields after sign-up.
                                AVUser user = UserService.singUp(name, "aA111111");
                                user.setMobilePhoneNumber(phone);
                                user.put("nickname", name);

                                //平台类型 为ANDROID
                                user.put("plaform", "android");
                                user.put("from", "mobile");

                                //是否已经购买绘本
                                user.put("hasBuyBookOrder", userDBModel.getHasBuyBookOrderUI());
                                //是否已经分享绘本
                                user.put("hasShareBookOrder", userDBModel.getHasShareBookOrderUI());
                                //金币数量
                                user.put("coinnumber", userDBModel.getIntCoinNumber());
                                user.save();
                            }
                        }.execute();

                    } else {

                        // A non-zero sign-up code shows the mapped server message; the spinner was
                        // already dismissed at the top of onSuccess.
                        Utils.toast(UserService.ixleriaResponseMSG.get(code));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.toast(R.string.registerFailed);
                }


            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                Debug.printline("singup koolean:" + s + "++" + e.getExceptionCode());
                Utils.toast(R.string.registerFailed);
            }
        });
    }

    /**
     * 同步用户数据
     */
    private void syncUserData() {
        //注册完，同步数据
        MySyncTask mySyncTask = new MySyncTask(this) {

            // The spinner is created in onPreExecute and updated on each progress report; onPost
            // dismisses it only if it is still showing.
            ProgressDialog d;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                d = Utils.showSpinnerDialog((Activity) ctx);
            }

            @Override
            protected void onProgress(String[] msg) {
                // Only the first string of each progress report is shown.
                d.setMessage(msg[0]);
            }

            @Override
            protected void onPost(Exception e) {

                if (e == null) {
                    Utils.toast("同步成功");
                } else {
                    Utils.toast("同步失败");
                }

                if (d.isShowing()) {
                    d.dismiss();
                }

                // Called whether the sync succeeded or failed, so this screen closes after any
                // sync attempt.
                syncFinishedCallback();
            }
        };

        mySyncTask.execute();


        // Runs as soon as execute() returns, so it does not wait for the sync to finish.
        AchievementProgressRestore.saveSPToDB(true);
    }

    /**
     * 同步完成之后的回调
     */
    private void syncFinishedCallback() {

        LogUtil.log.e("syncFinishedCallback");

        // Goes home first when the flow came from video. Either way this screen finishes, and the
        // login screen held in a static field is finished too when it is set.
        if (ChooseAgeActivity.isFromVideoActivity) {
            HomeActivity40L.goMainActivityFromActivity(this);
        }

        finish();
        if (EntryLoginActivity.entryLoginActivityForActivityReigster != null) {
            EntryLoginActivity.entryLoginActivityForActivityReigster.finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same page name as onPause, so each analytics page start is paired with an end.
        MobclickAgent.onPageStart("创建账号");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("创建账号");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and the skip click then still runs, storing the tags and,
        // when coming from video, opening the home screen.
        super.onBackPressed();
        createaccount_skip.performClick();
    }
}
