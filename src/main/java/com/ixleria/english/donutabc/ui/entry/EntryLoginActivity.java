/*
 * Runs the login screen: a phone login checks the typed phone number and password, authenticates
 * against the app's account server through UserService, stores the returned session id, then logs
 * into LeanCloud (AVUser) by phone. If LeanCloud reports that the user does not exist, the code
 * creates the account there and uploads fields from the local user row. A successful login then
 * runs the blacklist check and the device check, recreates the local tables, and runs MySyncTask,
 * which closes the screen when it finishes. Third-party login follows a parallel route: ShareSDK
 * callbacks are turned into Messages, handleMessage reads the platform profile, and
 * singUpThirdParty and leanCloudThreadLogin repeat the two-server sequence. The static fields
 * framActivity and entryLoginActivityForActivityReigster expose the caller and the live instance
 * outside the object.
 */
package com.ixleria.english.donutabc.ui.entry;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQClientNotExistException;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.achieve.AchievementProgressRestore;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.AchievementLCDBControl;
import com.ixleria.english.donutabc.db.ChildCourseDBControl;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.ResultReportDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.personalsetting.CreateAccountActivity;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.synchronization.MySyncTask;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.home.HomeActivity40L;
import com.ixleria.english.donutabc.ui.view.ClearEditText;
import com.ixleria.english.donutabc.ui.view.ClickImageView;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 */
public class EntryLoginActivity extends EntryBaseActivity implements PlatformActionListener, Handler.Callback {
    /**
     * Written by goLoginActivity before the screen starts, and read by exitLoginActivity after a
     * sync to decide whether to open the home screen. Being static, it keeps its reference after
     * this activity is gone, until another caller replaces it.
     */
    public static Activity framActivity; //跳到主界面的来源
    public static final int TO_MAINACTIVITY = 0x001;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so
     * other code can reach the live login screen. Destroying an older instance never clears a
     * newer one.
     */
    public static Activity entryLoginActivityForActivityReigster;

    @ViewInject(R.id.login_btn_register)
    private TextView registerBtn;
    @ViewInject(R.id.login_btn_login)
    private Button loginBtn;
    @ViewInject(R.id.login_btn_back)
    private Button btn_back;

    @ViewInject(R.id.login_et_phoneNumber)
    private EditText phoneNumberEdit;
    @ViewInject(R.id.login_et_password)
    private ClearEditText passwordEdit;
    /**
     * Has no ViewInject annotation, so onCreate looks it up with findViewById.
     */
    private ProgressBar login_sync_pb;
    private TextView login_sync_pb_text;

    /**
     * Entry point for other screens. The caller is recorded before the activity starts so the exit
     * logic can see it, and the screen slides in from the bottom.
     */
    public static final void goLoginActivity(Activity fromActivity) {
        framActivity = fromActivity;
        Intent intent = new Intent(fromActivity, EntryLoginActivity.class);
        fromActivity.startActivity(intent);
        fromActivity.overridePendingTransition(com.anthonycr.grant.R.anim.abc_slide_in_bottom, com.anthonycr.grant.R.anim.abc_slide_out_bottom);
    }

    private int register_uploadCourseDataCompleteNum = 0;
    private int register_donutCoinCompleteNum = 0;
    private boolean register_isEveryDataOK = false;
    private boolean register_isCourseDataOK = false;
    // 每一个层级完成的单元数
    private int [] completeUnitNumOfLevel = new int[20];

    private  boolean istoChild=false;

    private LinearLayout LoginWithQQBtn;
    private LinearLayout LoginWithWeibo;
    private LinearLayout LoginWithWeixin;
    private ClickImageView login_with_qq;
    private ClickImageView login_with_weibo;
    private ClickImageView login_with_wenxin;
    private RelativeLayout login_rl_quick_login;


    private Handler sync_handler=new Handler();

    /**
     * Recreates seven local tables (reports, child courses, child units, user, coins and two
     * achievement tables) so rows from a previous account cannot mix with the data that
     * syncUserData pulls next. It runs only after the LeanCloud login and the device check
     * succeed. The sign-up branches skip it, because they read the existing local user row.
     */
    private void cleanDB() {

        ResultReportDBControl resultReportDBControl = ResultReportDBControl.getInstanc();
        resultReportDBControl.createNewTable();

        ChildCourseDBControl childCourseDBControl = ChildCourseDBControl.getInstanc();
        childCourseDBControl.createNewTable();

        ChildUnitDBControl childUnitDBControl = ChildUnitDBControl.getInstanc();
        childUnitDBControl.createNewTable();

        UserDBControl userDBControl = UserDBControl.getInstanc();
        userDBControl.createNewTable();

        DonutCoinDBControl donutCoinDBControl =DonutCoinDBControl.getInstanc();
        donutCoinDBControl.createNewTable();

        AchievementDBControl achievementDBControl=AchievementDBControl.getInstanc();
        achievementDBControl.createNewTable();

        AchievementLCDBControl achievementLCDBControl=AchievementLCDBControl.getInstanc();
        achievementLCDBControl.createNewTable();

    }

    /**
     * Pulls the account's data with an anonymous MySyncTask. A spinner appears before the work
     * starts and shows the first string of each progress report. When the task ends, the code
     * shows a toast, restores achievements from preferences (on success only), closes the spinner
     * and the screen, and resets learn_time to 0.
     */
    private void syncUserData() {
        MySyncTask mySyncTask = new MySyncTask(this) {

            ProgressDialog d;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // ctx is the context given to the MySyncTask constructor, which is this activity,
                // so the cast holds.
                d = Utils.showSpinnerDialog((Activity) ctx);
            }

            @Override
            protected void onProgress(String[] msg) {
                d.setMessage(msg[0]);

            }

            @Override
            protected void onPost(Exception e) {

                if (e == null) {
                    Utils.toast("同步成功");
                    // Runs only when the sync reported no exception. A failed sync leaves
                    // achievement data as it was.
                    AchievementProgressRestore.saveSPToDB(false);

                } else {
                    Utils.toast("同步失败");
                }
                // Checked because the dialog may already have been dismissed by the time the task
                // ends.
                if (d.isShowing())
                    d.dismiss();
                // Runs on both success and failure, so a failed sync still closes the login
                // screen. The preference write below still works: finish() only schedules
                // destruction, and the activity stays usable as a Context.
                exitLoginActivity();
                //重置 learn_time 标记
                SharedPreferences sp = PreferenceManager
                        .getDefaultSharedPreferences(EntryLoginActivity.this);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("learn_time",0);
                editor.commit();
            }

        };
        mySyncTask.execute();
    }
    /**
     * Finishes this screen, then posts a check to the main looper that runs after 100 ms. Only
     * when the recorded caller is CreateAccountActivity does it open the home screen from that
     * caller. Any other caller is simply shown again because this screen has finished.
     */
    private void exitLoginActivity() {
        finish();
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                if (framActivity!=null && framActivity instanceof CreateAccountActivity) {
                    HomeActivity40L.goMainActivityFromActivity(framActivity);
                }
            }
        }, 100);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewUtils.inject must run after setContentView, or the annotated fields cannot find
        // their views. Turning off finish-on-touch-outside keeps this dialog-styled screen from
        // closing on an outside tap.
        setContentView(R.layout.dialog_login);
        ViewUtils.inject(this);
        setFinishOnTouchOutside(false);
        login_sync_pb_text = (TextView) findViewById(R.id.login_sync_pb_text);
        login_sync_pb = (ProgressBar) findViewById(R.id.login_sync_pb);
        entryLoginActivityForActivityReigster = this;
        for (int i=0; i<completeUnitNumOfLevel.length; i++) {
            completeUnitNumOfLevel[i]=0;
        }
        setDefaultPWD();

    }

    /**
     * Fills in saved credentials only once storage permission is present. Without it, the code
     * requests the permission and returns, and onGranted does nothing. The fields therefore stay
     * empty until the screen is opened again, and a denial shows the SD-card explanation instead.
     */
    private void setDefaultPWD() {
        if (!AppUtils.requesetSDPermission()) {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this
                    , new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                }

                @Override
                public void onDenied(String permission) {
                    AppUtils.showSDCardPermission(EntryLoginActivity.this);
                }
            });
            return;
        }
        // Index 0 holds the saved phone number and index 1 the password. An empty string leaves
        // that field untouched.
        String[] nameandpwd = SystemSettingHelper.getUserNameAndPWD();
        if (nameandpwd[0].compareTo("") != 0) {
            phoneNumberEdit.setText(nameandpwd[0]);
        }
        if (nameandpwd[1].compareTo("") != 0) {
            passwordEdit.setText(nameandpwd[1]);
        }
        // Clearing the password field deletes the saved password, but only for a typed phone
        // number that passes the mobile-number format check. An empty or malformed number deletes
        // nothing.
        passwordEdit.setClearEditTextLisenler(new ClearEditText.ClearEditTextLisenler() {
            @Override
            public void onCleared() {
                String phone = phoneNumberEdit.getText().toString();
                if (!TextUtils.isEmpty(phone) && Utils.isMobileNO(phone)) {
                    SystemSettingHelper.deletepwd(phone);
                }
            }
        });
    }

    /**
     * One handler for four views. Register and login are matched by reference to their injected
     * fields. Back and forget-password are matched by id, because the forget-password layout has
     * no field.
     */
    @OnClick({R.id.login_btn_register, R.id.login_btn_login,R.id.login_btn_back,R.id.login_forgetpassword_lay})
    public void onClick(View v) {
        if (v == registerBtn) {
            // Registration replaces this screen rather than stacking on top of it.
            EntryRegisterActivity.StartRegisterActivity(this);
            finish();
        } else if (v == loginBtn) {
            login();
        } else if (v.getId() == R.id.login_btn_back) {
            finish();
            overridePendingTransition(com.anthonycr.grant.R.anim.abc_slide_in_bottom, com.anthonycr.grant.R.anim.abc_slide_out_bottom);
        } else if(v.getId() ==R.id.login_forgetpassword_lay){

            tofindpwd();
        }
    }

    private void skipLogin() {
    }


    /**
     * Any cached authorization is dropped first, so the user authorizes afresh each time.
     * showUser(null) requests the current user's profile, and the result comes back through
     * onComplete, onError or onCancel, because this activity is registered as the listener.
     */
    private void loginWithThirdParty(String Name) {
        Platform p = ShareSDK.getPlatform(ctx,Name);
        if (p.isValid()) {
            p.removeAccount(true);
        }
        p.SSOSetting(false);
        p.setPlatformActionListener(this);
        p.showUser(null);
    }

    /**
     * Passes the typed phone number, even if empty, so the recovery screen can prefill it. This
     * screen then closes.
     */
    private void tofindpwd() {
        String phone = phoneNumberEdit.getText().toString() ;
        EntryFindPasswordByPhoneActivity.goFindPasswordByPhone(ctx,phone);
        finish();
    }

    /**
     * Applies only to a logged-in, non-anonymous LeanCloud user. A negative REJECT value sets the
     * blacklist flag, opens the home screen, finishes this one and returns true, so the caller
     * stops the login flow. Zero or a positive value clears the flag. With no user or an anonymous
     * user, the flag is left untouched and the method returns false.
     */
    private  boolean checkInBlacklist() {
        AVUser user = AVUser.getCurrentUser();
        if (user!=null && !user.isAnonymous()) {
            int reject = user.getInt(User.REJECT);
            if (reject<0) {
                SystemSettingHelper.setIsInBlacklist(getApplicationContext(), true);
                Intent intent=new Intent(this, HomeActivity40L.class);
                startActivity(intent);
                finish();
                return true;
            }
            SystemSettingHelper.setIsInBlacklist(getApplicationContext(), false);
        }
        return false;
    }

    /**
     * Checks the input in a fixed order, and the first failure shows a toast and stops. The order
     * is: empty phone, phone format, empty password, length, then letters and digits only. The
     * password is trimmed but the phone is not. For example, "abc12" fails on length at 5,
     * "abc123" passes at 6, and a 17-character password fails. The button stays disabled while
     * requests run, and every failure branch enables it again.
     */
    private void login() {
        MobclickAgent.onEvent(this, "loginclick");

        final String phone = phoneNumberEdit.getText().toString();
        final String password = passwordEdit.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            Utils.toast(R.string.username_cannot_null);
        } else if (!Utils.isMobileNO(phone)) {
            Utils.toast(R.string.username_wrong_format);
        } else if (TextUtils.isEmpty(password)) {
            Utils.toast(R.string.password_can_not_null);
        } else if (password.length()<6 || password.length()>16) {
            Utils.toast(R.string.password_long_or_short);
        } else if (!Utils.isLetterOrDigit(password)) {
            Utils.toast(R.string.password_wrong_format);
        } else {
            final String name = phone;
            loginBtn.setEnabled(false);
            final ProgressDialog spinner = showSpinnerDialog();
            // The first stage goes to the account server. A JSON code of "0" means success and
            // comes with a sid. Any other code is shown through the ixleriaResponseMSG lookup.
            UserService.ixleriaLogin(name, password, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        String code = json.getString("code");
                        if(code.compareTo("0") == 0) {
                            String sid = json.getString("sid");
                            // The session id is stored before the LeanCloud stage starts, so it is
                            // already saved when later calls run.
                            SystemSettingHelper.setIxleriaUserSid(ctx,sid);
                            leanCloudloginWithNumber(phone,password,name,spinner);
                        } else {
                            spinner.dismiss();
                            loginBtn.setEnabled(true);
                            Utils.toast(UserService.ixleriaResponseMSG.get(code));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        spinner.dismiss();
                        loginBtn.setEnabled(true);
                        Utils.toast("解析服务器数据失败！");
                    }
                }

                // The second stage logs into LeanCloud by phone number. It uses the fixed password
                // constant that the sign-up branches in this file also use, not the typed
                // password, which only the first server checks.
                private void leanCloudloginWithNumber(final String phone, final String password, final String name,final ProgressDialog spinner) {
                    AVUser.loginByMobilePhoneNumberInBackground(phone, "aA111111", new LogInCallback<AVUser>() {
                        @Override
                        public void done(AVUser avUser, AVException e) {

                            if (e == null) {
                                spinner.dismiss();
                                MobclickAgent.onEvent(ctx, "loginsuccess");
                                // Requested right after LeanCloud login succeeds, before the
                                // blacklist check, so it runs even for a blacklisted account.
                                UserService.downUserAndChildHead();
                                if (!checkInBlacklist()) {
                                    // doInBack is empty, so any exception that onPost receives
                                    // does not come from this subclass's own work. A non-null
                                    // exception is treated as the account being active on another
                                    // device: the code logs out, deletes the head image and
                                    // enables the button again.
                                    new NetAsyncTask(App.getInstance(), false) {

                                        @Override
                                        protected void doInBack() throws Exception {

                                        }

                                        @Override
                                        protected void onPost(Exception e) {
                                            if (e == null) {
                                                // The tables are recreated before the sync starts so
                                                // the pulled data lands in empty tables.
                                                // setLoginInfo and the credential save run while the
                                                // sync task is still going.
                                                cleanDB();
                                                syncUserData();
                                                UserService.setLoginInfo();
                                                // Credentials are saved only on this fully
                                                // successful phone path, and setDefaultPWD prefills
                                                // them next time.
                                                SystemSettingHelper.setUserNameAndPwd(phone, password);
                                            } else {
                                                Utils.toastCenter("该账号已在多台设备登陆，请更换其他账号。");
                                                loginBtn.setEnabled(true);
                                                AVUser.logOut();
                                                UserService.deleteHead();
                                            }
                                        }
                                    }.execute();

                                }
                            } else if (e.getCode() == AVException.USERNAME_PASSWORD_MISMATCH) {
                                // A password mismatch on LeanCloud is reported with the
                                // leanCloudResponseMSG text, and the user can try again.
                                spinner.dismiss();
                                loginBtn.setEnabled(true);
                                Utils.toast(UserService.leanCloudResponseMSG.get(AVException.USERNAME_PASSWORD_MISMATCH));
                            } else if (e.getCode() == AVException.USER_DOESNOT_EXIST) {
                                new NetAsyncTask(ctx,false) {
                                    @Override
                                    protected void onPost(Exception e) {
                                        spinner.dismiss();
                                        if (e != null) {
                                            loginBtn.setEnabled(true);
                                            e.printStackTrace();
                                            } else {
                                            syncUserData();
                                        }
                                    }

                                    @Override
                                    protected void doInBack() throws Exception {
                                        UserDBControl userDBControl = UserDBControl.getInstanc();
                                        UserDBModel userDBModel = userDBControl.findUserDBModel();
                                        // LeanCloud 中没有这个用户，注册并上传
                                        AVUser user = UserService.singUp(name, "aA111111");
                                        user.setMobilePhoneNumber(phone);
                                        user.put("nickname",name);
                                        user.put("plaform","android");
                                        user.put("from", "mobile");
                                        user.put("hasBuyBookOrder", userDBModel.getHasBuyBookOrderUI());
                                        user.put("hasShareBookOrder", userDBModel.getHasShareBookOrderUI());
                                        user.put("coinnumber", userDBModel.getIntCoinNumber());
                                        user.save();
                                    }
                                }.execute();

                            } else {
                                spinner.dismiss();
                                loginBtn.setEnabled(true);
                                e.printStackTrace();
                                Utils.toast("登录失败，请稍后重试");
                            }


                        }
                    });
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A transport failure of the first request shows the network dialog, and
                    // LeanCloud is never contacted.
                    final NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(EntryLoginActivity.this);
                    dialog.show();
                    spinner.dismiss();
                    loginBtn.setEnabled(true);
                    error.printStackTrace();
                }
            });
        }
    }

    /**
     * Third-party counterpart of the first login stage. It sends the platform, the platform user
     * id, the nickname and the token, and on code "0" it stores the sid and moves to the LeanCloud
     * stage. No spinner or button state is managed on this path.
     */
    private void singUpThirdParty(final String platform, String token, final String name, final String nickName, final String avaterPath, final String gender)
    {
        UserService.ixleriaLoginThirdParty(platform, name, nickName, token,new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json=new JSONObject(responseInfo.result);
                    Debug.printline(responseInfo.result);
                    String code=json.getString("code");
                    if(code.compareTo("0")==0) {
                        String sid = json.getString("sid");
                        SystemSettingHelper.setIxleriaUserSid(ctx,sid);
                        leanCloudThreadLogin(platform,name,nickName,avaterPath,gender);
                    } else {
                        Utils.toast(UserService.ixleriaResponseMSG.get(code));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.toast("解析服务器数据失败！");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Logs into LeanCloud with the platform user id as username and the shared fixed password. The
     * success path matches the phone login except that no credentials are saved and setLoginInfo
     * is not called.
     */
    private void  leanCloudThreadLogin ( final String platform,final String name, final  String nickName, final String avaterPath, final String gender) {
        AVUser.logInInBackground(name, "aA111111", new LogInCallback<AVUser>() {

            @Override
            public void done(AVUser user, AVException e) {
                if (e == null) {
                    UserService.downUserAndChildHead();
                    if (!checkInBlacklist()) {
                        new NetAsyncTask(App.getInstance(), false) {

                            @Override
                            protected void doInBack() throws Exception {

                            }

                            @Override
                            protected void onPost(Exception e) {
                                if (e == null) {
                                    cleanDB();
                                    syncUserData();
                                } else {
                                    Utils.toastCenter("该账号已在多台设备登陆，请更换其他账号。");
                                    loginBtn.setEnabled(true);
                                    AVUser.logOut();
                                    UserService.deleteHead();
                                }
                            }
                        }.execute();
                    }
                } else if (e.getCode() == AVException.USER_DOESNOT_EXIST) {

                    // The missing LeanCloud account is created with the platform nickname and
                    // gender, and with flags and coin count copied from the local user row. The
                    // avatar is then fetched.
                    new NetAsyncTask(ctx) {
                        @Override
                        protected void doInBack() throws Exception {
                            UserDBControl userDBControl = UserDBControl.getInstanc();
                            final UserDBModel userDBModel = userDBControl.findUserDBModel();
                            AVUser user = UserService.singUp(name, "aA111111");
                            user.put("nickname",nickName);
                            // "m" maps to 0. "f", null or any other value maps to 1. Calling
                            // equals on the literal avoids a NullPointerException when the
                            // platform sent no gender.
                            user.put("gender","m".equals(gender)?0:1);
                            user.put("from",platform);
                            user.put("plaform","android");
                            user.put("from", "mobile");
                            user.put("hasBuyBookOrder", userDBModel.getHasBuyBookOrderUI());
                            user.put("hasShareBookOrder", userDBModel.getHasShareBookOrderUI());
                            user.put("coinnumber", userDBModel.getIntCoinNumber());

                            user.save();

                            // The avatar download finishes on its own callback after save(). The
                            // outer onPost, and so syncUserData, does not wait for it. Any failure
                            // in this chain is only printed.
                            UserService.thirdPartyDownAvater(avaterPath, new RequestCallBack<File>() {

                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                    final String imagePath = responseInfo.result.getAbsolutePath();
                                    new NetAsyncTask(ctx,false) {

                                        @Override
                                        protected void doInBack() throws Exception {
                                            // The image is scaled to at most 300 by 300, cut to a
                                            // round shape, and written to the photo directory as
                                            // userphoto.temp. That path is then handed to
                                            // saveAvater.
                                            Bitmap bitmap = PhotoUtils.getImageThumbnail(imagePath, 300, 300);
                                            bitmap = PhotoUtils.toRoundBitmap(bitmap);
                                            String filename = "userphoto.temp";
                                            PhotoUtils.saveBitmap(PathUtils.getPhotoPath(), filename, bitmap,
                                                    true);
                                            UserService.saveAvater(PathUtils.getPhotoPath() + "/" + filename);
                                        }

                                        @Override
                                        protected void onPost(Exception e) {
                                        }
                                    }.execute();
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    error.printStackTrace();

                                }
                            });

                        }

                        @Override
                        protected void onPost(Exception e) {
                            // syncUserData runs as soon as the account is saved, whether or not
                            // the avatar has finished.
                            if (e == null) {
                                    syncUserData();
                            } else {
                                e.printStackTrace();
                                Toast.makeText(ctx, "登陆失败，请检查网络连接", Toast.LENGTH_LONG).show();
                            }
                        }

                    }.execute();

                } else { //有网 帐号密码错误什么的
                    // Any other login error, such as wrong credentials while the network is up, is
                    // shown through the leanCloudResponseMSG lookup on its code.
                    Toast.makeText(ctx, UserService.leanCloudResponseMSG.get(e.getCode()), Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Each of the three ShareSDK callbacks packs its result into a Message and hands it to
     * UIHandler, which delivers it to handleMessage. In that Message, arg1 is 1 for complete, 2
     * for error and 3 for cancel, and arg2 carries the action.
     */
    @Override
    public void onCancel(Platform p, int action) {
        Debug.printline("onCancel");
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = p;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform p, int action, HashMap<String, Object> res) {
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = p;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform p, int action, Throwable t) {
        Debug.printline("onError");
        t.printStackTrace();
        t.getMessage();
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 2;
        msg.arg2 = action;
        // Here obj carries the Throwable rather than the Platform. handleMessage case 2 checks its
        // type to pick the message.
        msg.obj = t;
        UIHandler.sendMessage(msg, this);
    }

    private void setButtonEnable(boolean enab) {
        LoginWithQQBtn.setEnabled(enab);
        LoginWithWeixin.setEnabled(enab);
        LoginWithWeibo.setEnabled(enab);
    }
    private static final int MSG_TOAST = 1;
    /**
     * This is the only code the three callbacks send, and the only one handleMessage acts on.
     */
    private static final int MSG_ACTION_CCALLBACK = 2;
    private static final int MSG_CANCEL_NOTIFY = 3;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ACTION_CCALLBACK: {
                switch (msg.arg1) {
                    case 1: { // 用户信息获取成功

                        if (msg.arg2 == Platform.ACTION_USER_INFOR) {
                            // 登录成功,获取的数据在msg.obj中
                            Platform p = (Platform) msg.obj;
                            PlatformDb platDB = p.getDb();

                            String token =  platDB.getToken(); // 获取授权token
                            String userGender = platDB.getUserGender(); // 获取用户性别，m = 男, f = 女，如果微信没有设置性别,默认返回null
                            String iconpath = platDB.getUserIcon(); // 获取用户头像
                            String userid = platDB.getUserId();
                            String userName = platDB.getUserName();

                            String platform = p.getName();
                            // The platform name "Wechat" is sent to the server as "WeiXin". Any
                            // other name, for example "QQ", is passed as given.
                            if (platform.equals("Wechat")) platform = "WeiXin";
                            // The platform user id becomes the server name and the LeanCloud
                            // username. The display name is passed as the nickname.
                            singUpThirdParty(platform, token, userid, userName, iconpath, userGender);

                        }
                    }
                    break;
                    case 2: { // 用户信息获取失败
                        String filetext;

                        Object obj = msg.obj;
                        // The error is mapped to a message by exception type. Both Wechat
                        // exceptions share one text, and anything else gets a general
                        // check-your-client-and-network hint.
                        if (obj instanceof WechatClientNotExistException) {
                            filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                        } else if (obj instanceof WechatTimelineNotSupportedException) {
                            filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                        } else if (obj instanceof QQClientNotExistException) {
                            filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                        } else {
                            filetext = "检查你是否安装了客户端和网络连接是否正常!";
                        }

                        Utils.toast(filetext);
                    } break;
                    case 3: {
                        Utils.toast("退出第三方登陆");
                    } break;
                }
            }
            break;
        }
        return false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Tracks time on the page with Umeng analytics, paired with the calls in onPause.
        MobclickAgent.onPageStart("登陆"); //统计页面
        MobclickAgent.onResume(this); //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("登陆"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Compares identity so that a newer instance's registration survives this one's
        // destruction.
        if (entryLoginActivityForActivityReigster == this) {
            entryLoginActivityForActivityReigster = null;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the screen, and the slide animation is then set for that
        // exit.
        overridePendingTransition(com.anthonycr.grant.R.anim.abc_slide_in_bottom, com.anthonycr.grant.R.anim.abc_slide_out_bottom);
    }
}
