/*
 * Drives phone-number registration. It validates the form, requests a six-digit SMS code with a
 * countdown, verifies that code with the ixleria service, signs the user up there and creates a
 * matching cloud AVUser in the background. Clicks route through MyOnClick. Registration flows
 * through registerOnClick, the verify callback, toRegister, a NetAsyncTask, syncUserData and
 * syncFinishedCallback, which closes this screen and the login screen. The countdown shares
 * refreshTime, refreshHandler and runable, and a failed code request stops the runnable before
 * posting RESET_AUTHCODE.
 */
package com.ixleria.english.donutabc.ui.entry;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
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
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.achieve.AchievementProgressRestore;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.synchronization.MySyncTask;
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
 * 注册
 */
public class EntryRegisterActivity extends EntryBaseActivity {


	/**
	 * Set only by StartRegisterActivity. Being static, it outlives this instance and holds
	 * whichever activity last opened registration; the to-login button passes it on to
	 * EntryLoginActivity.
	 */
	public static Activity framActivity;

	@ViewInject(R.id.register_mobilePhoneEdit)
	private EditText mobilePhoneEdit;

	@ViewInject(R.id.register_passwordEdit)
	private EditText passordEdit;
	
	@ViewInject(R.id.register_et_authcode)
	private EditText autocodeEdit;

	@ViewInject(R.id.register_btn_get_authcode)
	private Button getAuthcodeButton;	

	@ViewInject(R.id.register_btn_register)
	private Button registerButton;


	@ViewInject(R.id.register_btn_back)
	private Button register_btn_back;


	
	@ViewInject(R.id.register_btn_to_login)
	private TextView btn_to_login;
	
	@ViewInject(R.id.register_pb)
	private ProgressBar register_pb;

	private Handler sync_handler = new Handler();

	private int register_completeNum = 0;// 完成的数目

	private int register_couseDataCompleteNum = 0;// 完成数目
	private int register_uploadCourseDataCompleteNum = 0;// 完成数目

	private int register_donutCoinCompleteNum = 0;// 完成数目

	private boolean register_isEveryDataOK = false;// 数据完成标志
	private boolean register_isCourseDataOK = false;// 数据完成标志

	private int[] completeUnitNumOfLevel = new int[20];// 完成的每个阶段的完成数目

	@ViewInject(R.id.register_checkbox_text)
	private TextView register_checkbox_text;

	@ViewInject(R.id.register_checkbox)
	private CheckBox register_checkbox;
	
	
	/**
	 * Records the caller in framActivity before launching so the login link can use it later. The
	 * bottom-slide animations match those used on back, on the back button and on the login jump.
	 */
	public static void StartRegisterActivity(Activity framActivity) {
		EntryRegisterActivity.framActivity = framActivity;
		Intent intent = new Intent(framActivity, 
				EntryRegisterActivity.class);
		framActivity.startActivity(intent);
		framActivity.overridePendingTransition(com.anthonycr.grant.R.anim.abc_slide_in_bottom,
				com.anthonycr.grant.R.anim.abc_slide_out_bottom);
	}


	private void setinfo(){
		mobilePhoneEdit.setText("13800000000");
		passordEdit.setText("aA111111");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_regist);
		ViewUtils.inject(this);// 初始化注解
		setFinishOnTouchOutside(false); // 点空白处不退出

		// Underlines the agreement label so it reads as a link; tapping it opens
		// EntryPrivacyPolicyActivity through MyOnClick.
		register_checkbox_text.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		register_checkbox_text.getPaint().setAntiAlias(true);

		for (int i = 0; i < completeUnitNumOfLevel.length; i++) {
			completeUnitNumOfLevel[i] = 0;
		}

	}
	

	@OnItemSelected({})
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}


	/**
	 * One handler serves five views, and the branch is chosen by comparing v with the injected
	 * fields. An id added to this list therefore also needs a matching field and branch.
	 */
	@OnClick({R.id.register_btn_register,R.id.register_btn_back,R.id.register_btn_get_authcode,R.id.register_btn_to_login,R.id.register_checkbox_text})
	public void MyOnClick(View v) {
		if (v == registerButton) {
			MobclickAgent.onEvent(this, "rigesterclick");
			// Checks run in order and stop at the first failure, so only one toast shows. The
			// order is phone format, then password length 6 to 16 on the untrimmed text, then
			// letters or digits only on the trimmed text, then a code of exactly 6 characters,
			// then the agreement box. For example, a 5-character password with symbols reports the
			// length error, not the charset error.
			if(!Utils.isMobileNO(mobilePhoneEdit.getText().toString())){
				Utils.toast(R.string.username_wrong_format);
			}else if(passordEdit.getText().toString().length()<6||passordEdit.getText().toString().length()>16){
				Utils.toast(R.string.password_long_or_short);
			}else if(!Utils.isLetterOrDigit(passordEdit.getText().toString().trim())){
				Utils.toast(R.string.password_wrong_format);
			} else if (autocodeEdit.getText().toString().length()!=6) {
				Utils.toast(R.string.authcode_wrong_length);
			} else if (!register_checkbox.isChecked()) {
				Utils.toast(R.string.service_agreement_tip);
			}
			else {
				registerOnClick();
			}
		} else if (v == getAuthcodeButton) {
			// Requesting a code needs only a well-formed phone number; password, code and
			// agreement are not checked here.
			if(!Utils.isMobileNO(mobilePhoneEdit.getText().toString())){
				Utils.toast(R.string.username_wrong_format);
			}else {
				getAutoCodeOnClick();
			}
		} else if (v == register_btn_back) {
			 finish();
			overridePendingTransition(com.anthonycr.grant.R.anim.abc_slide_in_bottom,
					com.anthonycr.grant.R.anim.abc_slide_out_bottom);
		} else if(v==btn_to_login){
			// Opens login with framActivity as the launching activity, then closes this screen
			// with the slide animation.
			if (framActivity instanceof EntryLoginActivity) {
				EntryLoginActivity.goLoginActivity(framActivity);
				overridePendingTransition(com.anthonycr.grant.R.anim.abc_slide_in_bottom,
						com.anthonycr.grant.R.anim.abc_slide_out_bottom);
				finish();
			} else {
				EntryLoginActivity.goLoginActivity(framActivity);
				overridePendingTransition(com.anthonycr.grant.R.anim.abc_slide_in_bottom,
						com.anthonycr.grant.R.anim.abc_slide_out_bottom);
				finish();
			}
		} else if(v==register_checkbox_text){
			startActivity(new Intent(this,EntryPrivacyPolicyActivity.class));
		}
	}

	/**
	 * Seconds left in the code countdown. getAutoCodeOnClick sets it to 60, and runable decrements
	 * it once per tick.
	 */
	int refreshTime = 0;
	public final static int RESET_AUTHCODE = 1;
	/**
	 * Bound to the thread that creates the activity. On RESET_AUTHCODE it restores the button
	 * label and re-enables it, which is posted when a code request fails so the user can retry at
	 * once.
	 */
	Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESET_AUTHCODE:
				getAuthcodeButton.setText("获得验证码");
				getAuthcodeButton.setEnabled(true);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Ticks once per second. While refreshTime is positive it reschedules itself and shows the
	 * remaining seconds; at zero it restores the button and stops. Starting from 60, it shows 60s
	 * down to 1s over 60 ticks and resets on the 61st, about a minute later. Because the decrement
	 * follows the branch, refreshTime ends at -1.
	 */
	private Runnable runable = new Runnable() {
		@Override
		public void run() {
			if (refreshTime > 0) {
				refreshHandler.postDelayed(this, 1000);
				getAuthcodeButton.setText(refreshTime
						+ "s后获得新验证码");
			} else {
				getAuthcodeButton.setText("获得验证码");
				getAuthcodeButton.setEnabled(true);
				refreshHandler.removeCallbacks(this);
			}
			refreshTime -= 1;
		}
	};
	
	/**
	 * Locks the button and starts the countdown before the request is sent, so repeated taps
	 * cannot fire duplicate requests. The callbacks then either leave the countdown running or
	 * cancel it.
	 */
	private void getAutoCodeOnClick(){
		final String mobilePhoneNumber = mobilePhoneEdit.getText().toString();
        if (TextUtils.isEmpty(mobilePhoneNumber)) {
        	Utils.toast(R.string.username_cannot_null);
        } else {
			refreshTime = 60;
			getAuthcodeButton.setEnabled(false);
			refreshHandler.post(runable);
		// Uses the same type value 2 as the ixleriaVerifyAuthCodeToUser call in registerOnClick.
		UserService.ixleriaSendAuthCodeToUser(mobilePhoneNumber, 2, null, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                String code = null;
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    Debug.printline(responseInfo.result);
                    code = json.getString("code");
                    // A server code of "0" means the code was sent. Any other value is looked up
                    // in ixleriaResponseMSG for the toast text, and the countdown is stopped with
                    // the button reset.
                    if (code.compareTo("0") == 0) {
                        Utils.toast("验证码已发送到" + mobilePhoneNumber);
                    } else {
							//重置按钮状态
							refreshHandler.removeCallbacks(runable);
							refreshHandler.sendEmptyMessage(RESET_AUTHCODE);
                            Utils.toast(UserService.ixleriaResponseMSG.get(code));
                    }

                } catch (JSONException e) {
                    // A reply that is not valid JSON is only printed, and the countdown keeps
                    // running to the end.
                    e.printStackTrace();
                }
                Debug.printline(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
				// A network failure takes the same reset path as a non-zero server code.
				Utils.toast("验证码发送失败！");
				//重置按钮状态
				refreshHandler.removeCallbacks(runable);
				refreshHandler.sendEmptyMessage(RESET_AUTHCODE);
            }
        });

		}
	}
	/**
	 * First step of registration: it checks the typed code with the server and calls toRegister
	 * only when the reply code is "0". Other codes show the mapped message, and a network failure
	 * shows the generic failure text.
	 */
	private void registerOnClick() {

		final String mobilePhoneNumber = mobilePhoneEdit.getText().toString();
		final String password = passordEdit.getText().toString();
        if (TextUtils.isEmpty(mobilePhoneNumber)) {
        	Utils.toast(R.string.username_cannot_null);
		} else if (TextUtils.isEmpty(password)) {
			Utils.toast(R.string.password_can_not_null);
		} else {
			final String autocode=autocodeEdit.getText().toString();
			if(TextUtils.isEmpty(autocode)){
				Utils.toast("验证码不能为空");
			}else{

				// The account name is the phone number prefixed with "Donut", so 13912345678
				// becomes Donut13912345678. It is passed as the name to both the ixleria sign-up
				// and the cloud AVUser.
				final String username = "Donut" + mobilePhoneNumber;

                UserService.ixleriaVerifyAuthCodeToUser(mobilePhoneNumber,2,autocode, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String code = null;
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            Debug.printline(responseInfo.result);
                            code = json.getString("code");
                            if (code.compareTo("0") == 0) {
						toRegister(autocode,username,password,mobilePhoneNumber);
					}
					else{
						Utils.toast(UserService.ixleriaResponseMSG .get(code));
					}
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Debug.printline("register verifyauto code koolean:" + msg + "++" + error.getExceptionCode());
                        Utils.toast(R.string.registerFailed);
                    }
                });

			}
		}
	}

	/**
	 * Second step of registration: it calls the ixleria sign-up with a spinner shown from onStart
	 * until a result arrives. On code "0" it creates the cloud user in a background task, then on
	 * the UI thread stores the sid and credentials and starts data sync.
	 */
	private void toRegister(final String authcode,final String name,final String pwd,final String phone){
		UserService.koolearnsingUp(name,pwd,phone,authcode, new RequestCallBack<String>() {
					// Created in onStart and dismissed in both onSuccess and onFailure, so both of
					// those rely on onStart having run first.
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
						String code =null;
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							Debug.printline(responseInfo.result);
							code = json.getString("code");
							if (code.compareTo("0") == 0) {
								final String sid = json.getString("sid");

								// doInBack runs off the UI thread, and an exception it throws
								// reaches onPost as e. Only a null e counts as success.
								new NetAsyncTask(ctx) {
									@Override
									protected void onPost(Exception e) {
										if (e != null) {
											Utils.toast(App.ctx.getString(R.string.registerFailed) + e.getMessage());
										} else {
											MobclickAgent.onEvent(ctx, "rigesterok");
											//提示"注册成功",
											SystemSettingHelper.setIxleriaUserSid(ctx, sid);
											Utils.toast(R.string.registerSucceed);

											// 显示注册的进度条，
											register_pb.setVisibility(View.VISIBLE);

											// The sync runs asynchronously, and its end closes
											// this screen through syncFinishedCallback. The login
											// info, credentials and head deletion below therefore
											// run before the sync finishes.
											syncUserData();//同步数据
											UserService.setLoginInfo();

											SystemSettingHelper.setUserNameAndPwd(phone, pwd);
											UserService.deleteHead();
										}
									}

									@Override
									protected void doInBack() throws Exception {
										// Reads the local user record so the purchase and share
										// flags and the coin count held before registering are
										// copied into the new cloud user.
										UserDBControl db = UserDBControl.getInstanc();
										UserDBModel dbModel = db.findUserDBModel();
										AVUser avuser = UserService.singUp(name,"aA111111");
										avuser.setMobilePhoneNumber(phone);
										avuser.put("nickname", name);
										avuser.put("plaform", "android");
										avuser.put("from", "mobile");
										avuser.put("hasBuyBookOrder", dbModel.getHasBuyBookOrderUI());
										avuser.put("hasShareBookOrder", dbModel.getHasShareBookOrderUI());
										//donutcoin
										avuser.put("coinnumber", dbModel.getIntCoinNumber());
										// save() blocks until the cloud write completes, which is
										// why it sits in doInBack; a failure here also reaches
										// onPost as e.
										avuser.save();
									}
								}.execute();
							} else {
								Utils.toast(UserService.ixleriaResponseMSG.get(code));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Debug.printline("singup koolean:" + msg + "++" + error.getExceptionCode());
						Utils.toast(R.string.registerFailed);
					}
				});
	}

	/**
	 * 同步云端数据
	 */
	private void syncUserData() {
		// Shows its own spinner, whose text follows the sync's progress messages. When the sync
		// ends it toasts the result, dismisses the spinner if it is still showing, and calls
		// syncFinishedCallback whether or not the sync failed.
		MySyncTask mySyncTask = new MySyncTask(this) {
			ProgressDialog d;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				d = Utils.showSpinnerDialog((Activity) ctx);
			}

			@Override
			protected void onProgress(String[] msg) {
				// 更新进度，显示进度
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
				syncFinishedCallback();
			}
		};
		mySyncTask.execute();

		// Called right after the sync task is started.
		AchievementProgressRestore.saveSPToDB(true);
	}

	/**
	 * Ends the registration flow by closing this screen, and also the login screen when that
	 * screen has stored itself in entryLoginActivityForActivityReigster.
	 */
	private void syncFinishedCallback() {
		Debug.e("syncFinishedCallback");
		finish();// 关闭注册页面
		if(EntryLoginActivity.entryLoginActivityForActivityReigster!=null){
			EntryLoginActivity.entryLoginActivityForActivityReigster.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause in onPause so the analytics page time covers only the
		// visible period.
		MobclickAgent.onPageStart("注册"); //统计页面
		MobclickAgent.onResume(this);       //统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("注册");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(com.anthonycr.grant.R.anim.abc_slide_in_bottom,
				com.anthonycr.grant.R.anim.abc_slide_out_bottom);
	}
	
	
}
