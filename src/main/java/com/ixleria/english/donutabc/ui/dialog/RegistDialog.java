/*
 * Registers a new account by phone number in a dialog that fills the whole display. Register goes
 * through local checks, then SMS-code verification, then the ixleria sign-up. On code "0" the
 * sign-up creates and saves an AVUser in the background, stores the sid, syncs user data, closes
 * the dialog and sends a broadcast. The get-code button starts a 60-second countdown shared by
 * refreshTime, runable and refreshHandler; any failed send stops it and re-enables the button.
 * When built with tags, the local user record gets them before registering and again on every
 * dismiss.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.personalsetting.DialogChooseAge;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.synchronization.MySyncTask;
import com.ixleria.english.donutabc.ui.entry.EntryPrivacyPolicyActivity;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen registration dialog. It validates the phone, password, SMS code and agreement
 * checkbox, verifies the code, and registers with the ixleria service. It then creates and saves
 * the AVUser and syncs user data. When opened from the recommend page, it also writes the theme
 * and age tags to the local user record.
 */
public class RegistDialog extends Dialog implements android.view.View.OnClickListener{
    private EditText mobilePhoneEdit,passordEdit,autocodeEdit;
    private CheckBox register_checkbox;
    private Button register_btn_back,registerButton;
    private TextView getAuthcodeButton, btn_to_login, register_checkbox_text;
    private int[] completeUnitNumOfLevel=new int[20];
    Context context;
    Display display;
    Window window;
    /**
     * Both are null when the one-argument constructor is used; only when both are non-null do the
     * tag writes and the tagged LoginDialog happen.
     */
    private String theme_type,childAgeTag;
	

	/**
	 * Null from the login-page constructor; otherwise it gets an empty message 0, 500 ms later,
	 * after back or a sign-up response.
	 */
	private Handler refreshRecommendHandler;
	/**
     * 从登陆界面点击立即注册
     * @param context
     */
	   public RegistDialog( Context context) {
	        super(context, R.style.dialog);
	        this.context = context;
	    }
	   /**
	    * 从推荐页点击立即注册
	    * @param context
	    * @param childAgeTag
	    * @param theme_type
	    * @param refreshRecommendHandler
	    */
	   public RegistDialog( Context context,String childAgeTag,String theme_type ,Handler refreshRecommendHandler) {
	        super(context, R.style.dialog);
	        this.context = context;
	        this.childAgeTag=childAgeTag;
	        this.theme_type=theme_type;
	        this.refreshRecommendHandler=refreshRecommendHandler;
	    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_regist_dialog);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // windowDeplay reads display after super.show(); the first show runs onCreate before
        // returning, so display is already set.
        display = wm.getDefaultDisplay();
        register_checkbox_text=(TextView) findViewById(R.id.register_checkbox_text);
        // Underlined to read as a link; a tap on it opens EntryPrivacyPolicyActivity.
        register_checkbox_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        register_checkbox_text.getPaint().setAntiAlias(true);
        for(int i=0;i<completeUnitNumOfLevel.length;i++){
			completeUnitNumOfLevel[i]=0;
		}
        
        registerButton = (Button) findViewById(R.id.register_btn_register);
        registerButton.setOnClickListener(this);
        register_btn_back=(Button) findViewById(R.id.register_btn_back);
        register_btn_back.setOnClickListener(this);
        mobilePhoneEdit = (EditText) findViewById(R.id.register_mobilePhoneEdit);
        passordEdit = (EditText) findViewById(R.id.register_passwordEdit);
        autocodeEdit=(EditText) findViewById(R.id.register_et_authcode);
        register_checkbox=(CheckBox) findViewById(R.id.register_checkbox);
        
        getAuthcodeButton = (TextView) findViewById(R.id.register_btn_get_authcode);
        getAuthcodeButton.setOnClickListener(this);
        btn_to_login=(TextView) findViewById(R.id.register_btn_to_login);
        btn_to_login.setOnClickListener(this);
        findViewById(R.id.register_btn_to_login).setOnClickListener(this);
		findViewById(R.id.register_checkbox_text).setOnClickListener(this);
		
		// Runs on every dismissal: back, switch to login, or after sync. So with both tags
		// present, the local record is updated even if registration never happened.
		this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (theme_type!=null &&childAgeTag!=null) {
					 UserDBControl instanc = UserDBControl.getInstanc();
					 UserDBModel findUserDBModel = instanc.findUserDBModel();
					 if (findUserDBModel!=null) {
						findUserDBModel.setThemeTypeTag(theme_type);
						findUserDBModel.setChildAgeTag(childAgeTag);
						instanc.update(findUserDBModel);
					 }
					 // The toast appears only when DialogChooseAge.isFromMeActivity is set; the
					 // tags are saved either way.
					 if (DialogChooseAge.isFromMeActivity) {
						 Toast.makeText(context, "恭喜您设置成功，请前往【更多精彩主题】查看。", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
    }
    @Override
    public void onClick(View v) {
    	// Checks run in order and stop at the first failure. For example, password "abc12" has
    	// length 5 and shows password_long_or_short before the format or code checks. Length uses
    	// the untrimmed text, the letter-or-digit check the trimmed text, and the code must be
    	// exactly 6 characters.
    	if (v==registerButton) {
    		if(!Utils.isMobileNO(mobilePhoneEdit.getText().toString())){
                Utils.toast(R.string.username_wrong_format);//手机号码错误
            }else if((passordEdit.getText().toString().length()<6||passordEdit.getText().toString().length()>16)){
            	 Utils.toast(R.string.password_long_or_short);//密码长短错误
            }else if(!Utils.isLetterOrDigit(passordEdit.getText().toString().trim())){
            	 Utils.toast(R.string.password_wrong_format);//密码格式错误
            }else if(autocodeEdit.getText().toString().length()!=6){
            	 Utils.toast(R.string.authcode_wrong_length);//验证码长度错误
            }else if(!register_checkbox.isChecked()){
          	  Utils.toast(R.string.service_agreement_tip);//没同意注册协议
            }else{
            	// Tags are written before any network call, so they stay saved even if
            	// verification or sign-up then fails.
            	if (theme_type!=null &&childAgeTag!=null) {
            		UserDBControl instanc = UserDBControl.getInstanc();
            		UserDBModel findUserDBModel = instanc.findUserDBModel();
            		if (findUserDBModel!=null) {
            			findUserDBModel.setThemeTypeTag(theme_type);
            			findUserDBModel.setChildAgeTag(childAgeTag);
            			instanc.update(findUserDBModel);
					}
            	}
            	registerOnClick();
            }
		}else if (v==getAuthcodeButton) {
			// A code is requested only for a number Utils.isMobileNO accepts.
			if (!Utils.isMobileNO(mobilePhoneEdit.getText().toString())) {
				Utils.toast(R.string.username_wrong_format);//手机号码错误
			}else {
				getAutoCodeOnClick();
			}
		}else if (v==register_btn_back) {
			// Gives the recommend page its refresh 500 ms after this dialog closes.
			if(refreshRecommendHandler!=null){
				refreshRecommendHandler.sendEmptyMessageDelayed(  0,500);
			}
			dismiss();
		}else if (v==register_checkbox_text) {
			context.startActivity(new Intent(context, EntryPrivacyPolicyActivity.class));
		}else if (v==btn_to_login) {
			if (theme_type!=null &&childAgeTag!=null) {
                final LoginDialog dialog=new LoginDialog(context,childAgeTag,theme_type,refreshRecommendHandler );
                dialog.show();
                dismiss();
                
            }else {
            	final LoginDialog dialog=new LoginDialog(context);
            	dialog.show();
            	dismiss();
			}
			
		}
	}
    
    /**
     * Sent after a failed code request to restore the label and re-enable the button.
     */
    public static final int RESET_AUTHCODE=1;
	Handler refreshHandler=new Handler(){
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
		        case RESET_AUTHCODE:
		        	getAuthcodeButton.setText("获得验证码");
		        	getAuthcodeButton.setEnabled(true);
		        	break;
            }
        }
	};
	/**
	 * Reposts itself every second while refreshTime > 0, then decrements. From 60 the label shows
	 * 60s down to 1s; the run at 0 restores the button, and refreshTime ends at -1.
	 */
	private Runnable runable=new Runnable() {
		
		@Override
		public void run() {
			if(refreshTime>0){
				refreshHandler.postDelayed(this, 1000);
                getAuthcodeButton.setText(refreshTime + "s后获得新验证码");
			}else {
				getAuthcodeButton.setText("获得验证码");
				getAuthcodeButton.setEnabled(true);//重新获得验证码
				refreshHandler.removeCallbacks(this);
			}
			refreshTime--;
		}
	};
	/**
	 * Countdown seconds shared by getAutoCodeOnClick, which sets 60, and runable, which counts it
	 * down.
	 */
	int refreshTime=0;
    //短信验证码
  	private void getAutoCodeOnClick() {
  		final String mobilePhoneNumber = mobilePhoneEdit.getText().toString();
  		if (TextUtils.isEmpty(mobilePhoneNumber)) {
  			Utils.toast(R.string.username_cannot_null);
  		}else {
  			// Must be set before posting runable; at 0 the first run would restore the button at
  			// once.
  			refreshTime=60;
  			getAuthcodeButton.setEnabled(false);
  			refreshHandler.post(runable);
  			// 2: 注册类型的验证码
  			UserService.ixleriaSendAuthCodeToUser(mobilePhoneNumber, 2, null, new RequestCallBack<String>() {
  				
  				@Override
  				public void onSuccess(ResponseInfo<String> responseInfo) {
  					try {
  						JSONObject json=new JSONObject(responseInfo.result);
  						Debug.printline(responseInfo.result);
  						String code=json.getString("code");
  						// Code "0" means sent; any other code is shown through
  						// ixleriaResponseMSG. A JSON error resets the countdown as a failure does.
  						if(code.compareTo("0")==0){
  							Utils.toast("验证码已发送到"+mobilePhoneNumber);
  						}else {
  							// The countdown is removed before the reset message; otherwise the
  							// next tick would overwrite the restored label.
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
  					Debug.printline(responseInfo.result);
  				}
  				
  				@Override
  				public void onFailure(HttpException error, String msg) {
  					// A network failure resets the countdown just as a non-zero code or bad JSON
  					// does.
  					Utils.toast("验证码发送失败！");
  					refreshHandler.removeCallbacks(runable);
					refreshHandler.sendEmptyMessage(RESET_AUTHCODE);
  				}
  			});
  		}
  	}
  	//注册
  	private void registerOnClick(){
		// Re-checks for empty input, because onClick only checks format and length.
		final String mobilePhoneNumber = mobilePhoneEdit.getText().toString();
		final String password = passordEdit.getText().toString();
		if (TextUtils.isEmpty(mobilePhoneNumber)) {
			Utils.toast(R.string.username_cannot_null);
		} else if (TextUtils.isEmpty(password)) {
			Utils.toast(R.string.password_can_not_null);
		}
		else {
			final String authcode=autocodeEdit.getText().toString();
			if (TextUtils.isEmpty(authcode)) {
				Utils.toast("验证码不能为空");
			}else {
				// The account name is the phone number with a "Donut" prefix; it is used for both
				// the ixleria sign-up and the AVUser.
				final String username="Donut"+mobilePhoneNumber;
						
				// The SMS code is verified before sign-up, and sign-up runs only when the response
				// code is "0".
				UserService.ixleriaVerifyAuthCodeToUser(mobilePhoneNumber, 2, authcode, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json=new JSONObject(responseInfo.result);
							Debug.printline(responseInfo.result);
							String code=json.getString("code");
							if(code.compareTo("0")==0){
								toRegister(authcode, username, password, mobilePhoneNumber);
								
								
							}else {
								// Shows the message mapped to the returned code; sign-up is not
								// attempted.
								Utils.toast(UserService.ixleriaResponseMSG.get(code));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Utils.toast(R.string.registerFailed);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						Debug.printline("register verifyauto code koolean:"+msg +"++"+error.getExceptionCode());
						Utils.toast(R.string.registerFailed);
					}
				});
				
			}
		}
	}
  	/**
  	 * Shows a spinner while the sign-up request runs. On code "0" it uses NetAsyncTask to create
  	 * the AVUser, then stores the sid and starts the sync.
  	 */
  	private void toRegister(String authcode,final String name,final String pwd,final String phone){
		UserService.koolearnsingUp(name, pwd, phone, authcode, new RequestCallBack<String>() {
			// Set in onStart and dismissed in both onSuccess and onFailure, so those callbacks
			// rely on onStart having run first.
			ProgressDialog dialog;
			@Override
			public void onStart() {
				dialog=showSpinnerDialog();
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				try {
					// Sent before the code is read, so the recommend page refreshes even when
					// sign-up is rejected.
					if (refreshRecommendHandler!=null) {
						refreshRecommendHandler.sendEmptyMessageDelayed(0,500);
					}
					JSONObject json=new JSONObject(responseInfo.result);
					String code=json.getString("code");
					if(code.compareTo("0")==0){
						final String sid=json.getString("sid");
						// doInBack runs off the UI thread; onPost receives its exception or null.
						new NetAsyncTask(context) {
							@Override
							protected void onPost(Exception e) {
								// On failure the sid is not stored and no sync runs.
								if (e!=null) {
									Utils.toast(App.ctx.getString(R.string.registerFailed) + e.getMessage());
									return;
								}
								SystemSettingHelper.setIxleriaUserSid(ctx,sid);
								Utils.toast(R.string.registerSucceed);
								syncUserData();//同步用户数据
							}
							@Override
							protected void doInBack() throws Exception {
								
								UserDBControl userDBControl = UserDBControl.getInstanc();
								// A local user record is expected here: its purchase flag, share
								// flag and coin count are copied onto the new cloud user.
								UserDBModel userDBModel = userDBControl.findUserDBModel();
								AVUser user = UserService.singUp(name, "aA111111");
								user.setMobilePhoneNumber(phone);
								user.put("nickname", name);
								user.put("plaform", "android");
								user.put("from", "mobile");
								user.put("hasBuyBookOrder", userDBModel.getHasBuyBookOrderUI());
								user.put("hasShareBookOrder", userDBModel.getHasShareBookOrderUI());
								user.put("coinnumber",userDBModel.getIntCoinNumber());
								// Blocking save, allowed because it runs inside doInBack.
								user.save();
							}
						}.execute();
					}else {
						Utils.toast(UserService.ixleriaResponseMSG.get(code));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.toast(R.string.registerFailed);
				}
			}


			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				Debug.printline("singup koolean:"+msg +"++"+error.getExceptionCode());
				Utils.toast(R.string.registerFailed);
			}
		});
	}
  	
	//数据同步
	private void syncUserData(){
		// onPreExecute casts ctx to Activity, so this dialog must be built with an Activity
		// context for the sync spinner.
		MySyncTask mySyncTask = new MySyncTask(context){
			ProgressDialog d;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				d = Utils.showSpinnerDialog((Activity)ctx);
			}
			@Override
			protected void onProgress(String[] msg) { //update msg 
				// Shows the first string of each progress update as the spinner text.
				d.setMessage(msg[0]);
			}
			@Override
			protected void onPost(Exception e) {
			
				if(e == null)
					Utils.toast("同步成功");
				else 
					Utils.toast("同步失败");
				// Runs on both success and failure, so the dialog closes and the broadcast is sent
				// either way.
				if(d.isShowing()) d.dismiss();
				syncFinishedCallback();//dialog消失等
			}
		};
		mySyncTask.execute();
	}
	//数据同步成功后回调
	private void syncFinishedCallback(){
		// This dismissal also fires the dismiss listener, which writes the tags again.
		dismiss();
		//update mebean
		Intent intent=new Intent();
		IntentFilter intentFilter = new IntentFilter();
		// Tells the "me" screen to refresh its data after registration and sync.
		intent.setAction("com.ixleria.english.meactivityresumebr");
		context.sendBroadcast(intent);
	}
	/**
	 * Back can cancel the spinner, but a touch outside cannot.
	 */
	protected ProgressDialog showSpinnerDialog() {
		ProgressDialog dialog = new ProgressDialog(context);  
		dialog.setCanceledOnTouchOutside(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);  
		dialog.setMessage("loading..."); 
		dialog.show();
		return dialog;
	}

    @Override
    public void show() {
        super.show();
        // Sizing happens after super.show(), once the window exists, so the dialog covers the full
        // display.
        windowDeplay();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void windowDeplay() {
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) screenWidth;// 设置宽度
        lp.height = (int) screenHeight;
        window.setAttributes(lp);
    }   

}
