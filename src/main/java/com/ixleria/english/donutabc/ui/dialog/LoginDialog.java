/*
 * Signs a user in with a phone number and password in two stages: UserService.ixleriaLogin over
 * HTTP, which stores a session id when it returns code "0", and then a LeanCloud login by phone
 * number. After a LeanCloud success that the reject flag does not block, local tables are
 * recreated, account data is synced down through MySyncTask, and a broadcast is sent when the sync
 * ends. If LeanCloud has no such user, an account is first created there from the local user row
 * and then synced. The login button is disabled while a request runs, and the error branches
 * re-enable it and close the spinner. Age and theme tags given to the four-argument constructor
 * are written to the local user row on dismiss and passed on to RegistDialog.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.db.ChildCourseDBControl;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.ResultReportDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.synchronization.MySyncTask;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.entry.EntryFindPasswordByPhoneActivity;
import com.ixleria.english.donutabc.ui.home.HomeActivity40L;
import com.ixleria.english.donutabc.ui.view.ClearEditText;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends Dialog implements
		android.view.View.OnClickListener {
	private int[] completeUnitNumOfLevel = new int[20];
	Display display;
	Window window;
	Context context;
	TextView registerBtn;
	Button loginBtn;
	private ClearEditText passwordEdit;
	private EditText phoneNumberEdit;
	TextView login_sync_pb_text;
    private Handler refreshRecommendHandler=null;// 由于成功注册后，主页“个性化推荐”内容需要发生变化，所以需要给register dialog 传入handler对象
	public LoginDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
	}
    /**
     * Both stay null with the one-argument constructor; the dismiss listener and the register
     * button check both for null before using them.
     */
    private String childAgeTag,theme_type;
	/**
	 * Use this constructor when the chosen tags should be saved on dismiss and the home screen's
	 * handler should get message 0 after the back button is pressed.
	 */
	public LoginDialog(Context context,String childAgeTag,String theme_type,Handler refreshRecommendHandler) {
		super(context, R.style.dialog);
		this.context = context;
		this.childAgeTag=childAgeTag;
		this.theme_type=theme_type;
		this.refreshRecommendHandler = refreshRecommendHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_login_dialog);
		// The display is kept for windowDeplay, which runs after super.show() has already called
		// onCreate.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		display = wm.getDefaultDisplay();
		
		login_sync_pb_text = (TextView) findViewById(R.id.login_sync_pb_text);

		for (int i = 0; i < completeUnitNumOfLevel.length; i++) {
			completeUnitNumOfLevel[i] = 0;
		}
		registerBtn = (TextView) findViewById(R.id.login_btn_register);
		registerBtn.setOnClickListener(this);
		loginBtn = (Button) findViewById(R.id.login_btn_login);
		loginBtn.setOnClickListener(this);
		findViewById(R.id.login_btn_back).setOnClickListener(this);
		findViewById(R.id.login_forgetpassword_lay).setOnClickListener(this);
		phoneNumberEdit = (EditText) findViewById(R.id.login_et_phoneNumber);
		passwordEdit = (ClearEditText) findViewById(R.id.login_et_password);
		// Runs on every dismissal, including the ones inside the login flow, so the tags go into
		// whatever user row exists at that moment; with no row nothing is saved.
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(theme_type!=null&&childAgeTag!=null){
					UserDBControl udc=UserDBControl.getInstanc();
					UserDBModel userDB=udc.findUserDBModel();
					if(userDB!=null){
						userDB.setThemeTypeTag(theme_type);
						userDB.setChildAgeTag(childAgeTag);
						udc.update(userDB);
					}
				}
			}
		});
		// Runs last so that both edit fields are already bound before they are filled.
		setDefaultPWD();
	}
	
	/**
	 * 设置默认的登录账号和密码
	 */
	private void setDefaultPWD(){
		// Without storage permission the fields stay empty: permission is requested, a grant does
		// nothing more, and only a dialog opened later fills them. The cast needs an Activity
		// context.
		if(!AppUtils.requesetSDPermission()){
			PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((Activity) context,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
						@Override
						public void onGranted() {
						}

						@Override
						public void onDenied(String permission) {
							AppUtils.showSDCardPermission(context);
						}
					});
		}
		else {
			// Index 0 is the saved phone and index 1 the saved password; an empty entry leaves its
			// field untouched.
			String[] nameandpwd = SystemSettingHelper.getUserNameAndPWD();
			if (nameandpwd[0].compareTo("") != 0)
				phoneNumberEdit.setText(nameandpwd[0]);
			if (nameandpwd[1].compareTo("") != 0)
				passwordEdit.setText(nameandpwd[1]);
			// Clearing the password also deletes the saved password for the typed phone, but only
			// when that phone passes the mobile-number check.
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
	}
	
	@Override
	public void onClick(View v) {
		// Dismissing here also fires the tag-saving dismiss listener; tags and handler go to
		// RegistDialog only when both tags are set.
		if (v == registerBtn) {
			if(theme_type!=null&&childAgeTag!=null){
				RegistDialog registDialog =new RegistDialog(context,childAgeTag,theme_type,refreshRecommendHandler);
				dismiss();
				registDialog.show();
			}
			else{
				dismiss();
				RegistDialog registDialog =new RegistDialog(context);
				registDialog.show();
			}

		} else if (v == loginBtn) {
			login();
		} else if (v.getId() == R.id.login_btn_back) {
			dismiss();
			if(refreshRecommendHandler!=null){
				refreshRecommendHandler.sendEmptyMessageDelayed(0, 500);// 由于成功注册后，主页“个性化推荐”内容需要发生变化,所以刷新一下主页
			}
		} else if (v.getId() == R.id.login_forgetpassword_lay) {
			tofindpwd();
		}
	}

	/**
	 * Called when syncUserData's task ends, whether it succeeded or failed. It closes the dialog
	 * and broadcasts this action to any receiver registered for it.
	 */
	private void exitLoginActivity() {
		dismiss();
		Intent intent = new Intent();
		IntentFilter intentFilter = new IntentFilter();
		intent.setAction("com.ixleria.english.meactivityresumebr");
		context.sendBroadcast(intent);// 通知我


	}

	/**
	 * The typed phone is passed to the find-password screen as it is, possibly empty or badly
	 * formatted.
	 */
	private void tofindpwd() {
		dismiss();
		String phone = phoneNumberEdit.getText().toString();
		 EntryFindPasswordByPhoneActivity.goFindPasswordByPhone(context,phone);
	}

	/**
	 * Checks run in order and stop at the first failure with a toast: empty phone, phone format,
	 * empty password, length outside 6 to 16, then any character that is not a letter or digit.
	 * For example, a trimmed 5-character password fails the length check, while 16 characters pass
	 * and 17 fail. Only the password is trimmed.
	 */
	private void login() {
		String phone = phoneNumberEdit.getText().toString();
		String password = passwordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Utils.toast(R.string.username_cannot_null);
			return;
		}
		if (!Utils.isMobileNO(phone)) {
			Utils.toast(R.string.username_wrong_format);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Utils.toast(R.string.password_can_not_null);
			return;
		}
		if (password.length() < 6 || password.length() > 16) {
			Utils.toast(R.string.password_long_or_short);
			return;
		}
		if (!Utils.isLetterOrDigit(password)) {
			Utils.toast(R.string.password_wrong_format);
			return;
		}
		final String name = phone;

		// Disabled so that a second tap cannot start a parallel login; the error branches below
		// turn it back on.
		loginBtn.setEnabled(false);
		final ProgressDialog spinner = showSpinnerDialog();

		// 先从考拉登陆
		UserService.ixleriaLogin(name, password,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String code = json.getString("code");
							// 考拉登录
							if (code.compareTo("0") == 0) {
								String sid = json.getString("sid");
								// 存入sid
								SystemSettingHelper.setIxleriaUserSid(context,
										sid);
								// Reached only after the first stage succeeds and its sid is
								// stored.
								leanCloudloginWithNumber(phone, password,name,spinner);

							} else {
								spinner.dismiss();
								loginBtn.setEnabled(true);
								// 错误码处理
								Utils.toast(UserService.ixleriaResponseMSG
										.get(code));
							}
						} catch (JSONException e) {
							// A body that is not JSON, or one missing code or sid, ends up here.
							e.printStackTrace();
							spinner.dismiss();
							loginBtn.setEnabled(true);
							Utils.toast("登录失败，请稍后重试");
						}

					}

					private void leanCloudloginWithNumber(String phone, String password,
							final String name,final ProgressDialog spinner) {
						// The callback splits four ways: success, password mismatch, unknown user,
						// and any other error code.
						AVUser.loginByMobilePhoneNumberInBackground(
								phone, "aA111111", new LogInCallback<AVUser>() {
									@Override
									public void done(AVUser user,
											AVException avException) {
										// 成功登陆
										if (avException == null) {
											// Closed before the blacklist check, because a blocked
											// user leaves through checkInBlacklist and never
											// reaches another dismiss of this spinner.
											spinner.dismiss();
											UserService
											.downUserAndChildHead();
									// For a blocked account the rest of the login stops here: no
									// table reset, no sync and no saved credentials.
									if(!checkInBlacklist()){
										
										new NetAsyncTask(App.getInstance(), false) {
											
											@Override
											protected void doInBack() throws Exception {
											}
											
											// Order matters here: cleanDB recreates the tables
											// synchronously before syncUserData starts filling
											// them, and the credentials are saved so that
											// setDefaultPWD can fill them in next time.
											protected void onPost(Exception ex) {
												if (null == ex) {
													cleanDB();
													syncUserData();   //下载用户所有信息
													UserService.setLoginInfo();// 登录成功									
													SystemSettingHelper.setUserNameAndPwd(phone, password);
													
													
												} else {
													Utils.toastCenter("该账号已在多台设备登陆，请更换其他账号。");
													loginBtn.setEnabled(true);
													// Logs out and calls deleteHead, reversing the
													// downUserAndChildHead call made above.
													AVUser.logOut();
													UserService.deleteHead();
												}
											};
										}.execute();
									}
									
									
										} else {
											switch (avException.getCode()) {
											case AVException.USERNAME_PASSWORD_MISMATCH:
												spinner.dismiss();
												loginBtn.setEnabled(true);
												Utils.toast(UserService.leanCloudResponseMSG.get(AVException.USERNAME_PASSWORD_MISMATCH));
												break;
											case AVException.USER_DOESNOT_EXIST:                              // 211:这就表示lc没有这个账号
												
												//把考拉信息存进leancloud
												
												new NetAsyncTask(context, false) {

													// The spinner stays up while the account is created
													// and is closed here on either outcome. Only success
													// goes on to sync, and unlike the success branch it
													// neither recreates tables nor saves credentials.
													@Override
													protected void onPost(Exception ex) {
														spinner.dismiss();
														if (ex == null) {
															syncUserData();
														} else {
															loginBtn.setEnabled(true);
															ex.printStackTrace();
														}
													}

													@Override
													protected void doInBack() throws Exception {
														// Runs in the background. It reads the local user
														// row, creates a LeanCloud account under the phone
														// number, copies the purchased-book, shared-book and
														// coin counts from that row, and saves it.
														UserDBControl userDbDao = UserDBControl.getInstanc();
														UserDBModel donutUser = userDbDao.findUserDBModel(); // 获取当前用户信息
														
														AVUser user2=UserService.singUp(name,"aA111111");
														//修改用户昵称信息
														user2.setMobilePhoneNumber(phone);
														user2.put("nickname", name);
														user2.put("plaform", "android");
														user2.put("from", "mobile");
														
														// 请求购买图书的数量
														user2.put("hasBuyBookOrder", donutUser.getHasBuyBookOrderUI());
														// 请求分享图书的数量
														user2.put("hasShareBookOrder", donutUser.getHasShareBookOrderUI());
														// 请求甜甜圈的数量
														user2.put("coinnumber", donutUser.getIntCoinNumber());
														
														user2.save();
                                                        
													}
												}.execute();

												break;
											// Every other LeanCloud error code ends the attempt
											// with a generic retry toast.
											default:
												spinner.dismiss();
												loginBtn.setEnabled(true);
												Utils.toast("登录失败，请稍后重试");
												avException.printStackTrace();
												break;
											}
										}
									}
								});

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						NetworkUngelivableDialog networkUngelivableDIalog=new NetworkUngelivableDialog(context);
						networkUngelivableDIalog.show();
						spinner.dismiss();
						loginBtn.setEnabled(true);
						error.printStackTrace();

					}
				});
	}

	@Override
	public void show() {
		// windowDeplay must come after super.show(), because that call runs onCreate the first
		// time and so sets display.
		super.show();
		windowDeplay();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	private void windowDeplay() {
		// The window takes the display's full pixel size; for example, a 1280 by 800 display gives
		// a 1280 by 800 window. The floats only hold integer sizes.
		float screenWidth = display.getWidth();// 获取屏幕宽、高用
		float screenHeight = display.getHeight();
		window = getWindow(); // 获取Dialog窗口的一些属性
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = (int) screenWidth;
		wl.height = (int) screenHeight;
		window.setAttributes(wl);
	}
	
	/**
	 * Back can cancel it but a touch outside cannot; callers own the returned dialog and dismiss
	 * it themselves.
	 */
	protected ProgressDialog showSpinnerDialog() {
		ProgressDialog mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage("loading...");
		mProgressDialog.show();
		return mProgressDialog;
	}	

	/**
	 * 清空db里面的全部信息
	 */
	private void cleanDB() {

		// 学习结果数据表
		ResultReportDBControl resultReportDbDao = ResultReportDBControl
				.getInstanc();
		// Following the method comment, each control's createNewTable empties its table for the
		// incoming account. The only call is just before syncUserData fills them again.
		resultReportDbDao.createNewTable();
	
		// 与账户关联的child course
		ChildCourseDBControl childCourseDbDao = ChildCourseDBControl
				.getInstanc();
		childCourseDbDao.createNewTable();
		
		// 与用户关联的childUnitDB
		ChildUnitDBControl childUnitDbDao ;
        childUnitDbDao = ChildUnitDBControl.getInstanc();
        childUnitDbDao.createNewTable();
		
		
		// 用户表
		UserDBControl userDbDao = UserDBControl.getInstanc();
		userDbDao.createNewTable();
		
		// 甜甜圈获取过程的表
		DonutCoinDBControl donutCoinDbDao = DonutCoinDBControl.getInstanc();
		donutCoinDbDao.createNewTable();
		
		
	}
	
	
	/**
	 * 同步用户信息，生成相关界面
	 */
	private void syncUserData() {
		
		// Each progress update shows its first string as the spinner message. When the task ends,
		// on success or failure, the spinner closes, exitLoginActivity runs, and learn_time in
		// default preferences is reset to 0.
		MySyncTask mySyncTask = new MySyncTask(context) {

			ProgressDialog d;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				d = Utils.showSpinnerDialog((Activity) ctx);
			}

			@Override
			protected void onProgress(String[] msg) {
				d.setMessage(msg[0]);
			}

			@Override
			protected void onPost(Exception ex) {
				if (ex == null) {
					Utils.toast("同步成功");
				} else {
					Utils.toast("同步失败");
				}
				if (d.isShowing()) {
					d.dismiss();
				}
				exitLoginActivity();

				// 重置计时时间
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("learn_time", 0);
				editor.commit();

			}

		};
		mySyncTask.execute();
	}
	
	/**
	 * 判断登录用户是否在黑名单中。
	 */
	private boolean checkInBlacklist(){
		// A missing or anonymous user counts as not blocked. A negative reject value stores the
		// blacklist flag, opens HomeActivity40L, closes the dialog and returns true; zero or more
		// clears the flag. For example, reject -1 returns true and 0 returns false.
		AVUser currentUser = AVUser.getCurrentUser();
		if(currentUser == null || currentUser.isAnonymous()){
			return false;
		}
		else{
			int reject = currentUser.getInt(User.REJECT);
			if(reject < 0){
				SystemSettingHelper.setIsInBlacklist(context, true);
				Intent intent = new Intent(context,HomeActivity40L.class);
				context.startActivity(intent);
				dismiss();
				return true;							
			}
			else{
				SystemSettingHelper.setIsInBlacklist(context, false);
			}
		}
		return false;
	} 

}
