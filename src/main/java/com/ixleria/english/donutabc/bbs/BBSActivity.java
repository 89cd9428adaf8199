/*
 * Hosts a forum page in an AdvancedWebView and connects it to native login, sharing,
 * reply-composer and image-picking screens. init loads the "url" intent extra and stores the
 * current user's object id in a donutuser cookie. The activity's handler is given to the
 * JavaScriptinterface exposed to pages as "Android", and its message codes drive all UI changes on
 * the main thread. The back key and back button walk the web history, switch from the "my" page to
 * the home page, or finish. The home and "my" tab buttons keep their state in integer tags, 1 for
 * selected and 2 for not selected. File-chooser callbacks from MyWebChromeClient start picker or
 * camera intents whose results return through onActivityResult, and onDestroy removes every
 * cookie.
 */
package com.ixleria.english.donutabc.bbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anthonycr.grant.R;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.donutactivity.MyWebChromeClient;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.PushEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.ui.dialog.ViewDetailLoadingDialog;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.ui.preference.AvaterEditer;
import com.ixleria.english.donutabc.ui.view.AdvancedWebView;
import com.ixleria.english.donutabc.ui.view.HeaderLayout;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * Implements the chooser callback so MyWebChromeClient can hand over upload callbacks, the setter
 * so an AvaterEditer can be attached, and the click listener used by the header and tab buttons.
 */
public class BBSActivity extends Activity implements
		MyWebChromeClient.OpenFileChooserCallBack,
		AvaterEditer.AvaterEditerSetter,View.OnClickListener {
	public static final String TAG = "BBSActivity";
	public  TextView webviewSendET;
	/**
	 * Holds the text from the last SHOWKEYBOARD message; showKeyBoard passes it to each new
	 * BBSKeyboardDialog.
	 */
	public String webSendStr = "";
	/**
	 * Defaults to true and is overwritten from the intent in init; when false, back finishes at
	 * once and the title text stays blank.
	 */
	boolean isFromHome = true;
	/**
	 * Forum root addresses, plain and secure, filled by getHeadUrl; landing on one of them on back
	 * finishes the activity.
	 */
	String headUrl = "";
	String headUrls;
	/**
	 * url is the entry page from the intent; myUrl stays null until the "my" tab is opened by a
	 * logged-in user, so equals(myUrl) is false until then.
	 */
	String url,myUrl;
	private MyWebChromeClient webChromeClient;
	protected HeaderLayout headerLayout;
	private AdvancedWebView webView;

	private Intent mSourceIntent;
	public static final int FILECHOOSER_RESULTCODE = 4;
	public static final int REQUEST_PERMISSION_RECORD_CODE = 4;
	/**
	 * The single-Uri callback is the older chooser form; uploadMsgs is the array form, and
	 * ReOnCancelListener resolves only the single form.
	 */
	public ValueCallback<Uri> mUploadMsg;
	public ValueCallback<Uri[]> uploadMsgs;
	private RelativeLayout indexLayout;
	private Button indexBtn,myBtn;
	private ImageView loading_anima;
	private ViewDetailLoadingDialog loadingDialog;
	private TextView titile_tv;
	private Button back_btn;
	private Button  share_btn;
	/**
	 * Codes for handler messages, switched on in handleMessage; any sender must use these same
	 * values.
	 */
	public static final int SEND_SHARE = 1;
	public static final int SEND_LOGIN = 2;
	public static final int SEND_UPDATE_USER_DATA = 3;
	public static final int SHOWKEYBOARD = 5;
	public static final int HIDEKEYBOARD = 6;
	public static final int SEND_BACK = 7;
	public static final int POST_SUCCESS = 8;
	public static final int POST_FILED = 9;
	public static final int SET_TITLE = 10;
	public static final int SHOW_RED_POINT = 11;
	public static final int HIDE_RED_POINT = 12;

	/**
	 * Request codes let onActivityResult tell results apart: 3 means return from login, and the
	 * others are offered to avaterEditer.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 0;
	private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;
	private static final int REQUEST_CODE_IMAGE_CAPTUREL = 2;
	private static final int REQUEST_CODE_LOGIN_BACK = 3;
	AvaterEditer avaterEditer;
	BBSKeyboardDialog keyBoardDialog;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SEND_LOGIN:
					Debug.d("SEND_LOGIN");
					Intent intent = new Intent(BBSActivity.this, EntryLoginActivity.class);
					startActivityForResult(intent,REQUEST_CODE_LOGIN_BACK);
					BBSActivity.this
							.overridePendingTransition(R.anim.abc_slide_in_bottom,
									R.anim.abc_slide_out_bottom);
					break;
				case SEND_SHARE:
					String shareContent = (String) msg.obj;// 分享的url+title+content
					String url = webView.getUrl()+"?share=true"; // 分享的url
					Debug.d(shareContent);
					// Splits on '|': "t|c" gives two parts, so title t, content c and a null
					// image; "t" gives one part and an empty content. Extra parts beyond the third
					// are ignored.
					String[] contentArr = splitStr(shareContent);
					if (contentArr.length <= 2) {
						ShareCenter.getShareCenter().shareBBS(url,contentArr[0],contentArr.length > 1 ? contentArr[1] : "",null);
					}else {
						ShareCenter.getShareCenter().shareBBS(url,contentArr[0],contentArr[1],contentArr[2]);
					}

					Debug.d("url", webView.getUrl());
					break;
				case SEND_UPDATE_USER_DATA:
					if(AVUser.getCurrentUser()!= null){
						Debug.e("SEND_UPDATE_USER_DATA!=null");
						UserService.syncHtmlData(AVUser.getCurrentUser());

					}

					break;
				case SEND_BACK:
					// Hides the input bar through a queued message, so it runs after this one
					// finishes.
					Message message =  new Message();
					message.what = HIDEKEYBOARD;
					handler.sendMessage(message);
					if(webView.canGoBack()){
						webView.goBack();
					}else{
						finish();
					}
					break;
				case SHOWKEYBOARD:
					webSendStr = (String) msg.obj;
					// A non-empty payload shows its first '|' field with a four-space indent, and
					// a logged-out or anonymous user is sent to login instead of the composer.
					if(!webSendStr.equals("")){
						String[] sendStr = splitStr(webSendStr);
						webviewSendET.setText("    "+sendStr[0]);

						AVUser user = AVUser.getCurrentUser();
						if (user == null || user.isAnonymous()) {
							Utils.toast("您没有登录 请登录后继续");
							Message msg1 = new Message();
							msg1.what = BBSActivity.SEND_LOGIN;
							handler.sendMessage(msg1);
						}else{
							showKeyBoard();
						}
					}else{
						webviewSendET.setText("    请回复"+webSendStr);
					}
					// Whichever branch ran, the input bar and share button are shown and the tab
					// bar is hidden.
					webviewSendET.setVisibility(View.VISIBLE);
					indexLayout.setVisibility(View.INVISIBLE);
					share_btn.setVisibility(View.VISIBLE);
					break;
				case HIDEKEYBOARD:
					webviewSendET.setVisibility(View.INVISIBLE);
					break;

				case  POST_SUCCESS:
					// Nulling keyBoardDialog matters because the back key and back button treat a
					// non-null dialog as an open composer; the reload makes the new post appear.
					if (loadingDialog!=null){
						loadingDialog.dismiss();
					}
					if (keyBoardDialog!=null){
						keyBoardDialog.dismiss();
						keyBoardDialog = null;
					}
					webView.reload();
					Utils.toast("发送成功");
					break;
				case POST_FILED:
					if (loadingDialog!=null){
						loadingDialog.dismiss();
					}
					Utils.toast("发送失败");
					break;
				case SET_TITLE:
					// The incoming title is only kept in the local variable: the text becomes the
					// fixed home title when the page is the entry url, and is blank otherwise.
					// When not from home the text is blanked, but the tab bar is still shown
					// because the check below uses the local title.
					String title = ((String) msg.obj);
					if (webView.getUrl().equals(BBSActivity.this.url)){
						title = "活动中心";
						titile_tv.setText(title);
					}else{
						titile_tv.setText("");
					}
					if(!isFromHome){
						titile_tv.setText("");
					}
					if (title.equals("活动中心")){
						indexLayout.setVisibility(View.VISIBLE);
						share_btn.setVisibility(View.INVISIBLE);
						webviewSendET.setVisibility(View.INVISIBLE);
					}

					break;
				case SHOW_RED_POINT:
					findViewById(com.ixleria.english.donutabc.pad.R.id.bbs_me_redpoint).setVisibility(View.VISIBLE);
					break;
				case HIDE_RED_POINT:
					findViewById(com.ixleria.english.donutabc.pad.R.id.bbs_me_redpoint).setVisibility(View.INVISIBLE);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call below.
		setContentView(com.ixleria.english.donutabc.pad.R.layout.activity_bbsactivity);
		getHeadUrl();
		webView = (AdvancedWebView) findViewById(com.ixleria.english.donutabc.pad.R.id.activity_context);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setJavaScriptEnabled(true);
		FrameLayout video_fullView = (FrameLayout) findViewById(com.ixleria.english.donutabc.pad.R.id.video_fullView);
		webChromeClient = new MyWebChromeClient(this,webView,video_fullView);
		webView.setWebChromeClient(webChromeClient);
		indexLayout = (RelativeLayout)findViewById(com.ixleria.english.donutabc.pad.R.id.bbs_index_ly);
		indexBtn = (Button)findViewById(com.ixleria.english.donutabc.pad.R.id.bbs_index_home);
		titile_tv = (TextView)findViewById(com.ixleria.english.donutabc.pad.R.id.bbs_title);
		back_btn = (Button)findViewById(com.ixleria.english.donutabc.pad.R.id.bbs_back_btn);
		back_btn.setOnClickListener(this);
		share_btn = (Button)findViewById(com.ixleria.english.donutabc.pad.R.id.bbs_share_btn);
		share_btn.setOnClickListener(this);
		indexBtn.setTag(1);
		indexBtn.setOnClickListener(this);
		myBtn = (Button)findViewById(com.ixleria.english.donutabc.pad.R.id.bbs_index_my);
		myBtn.setTag(2);
		myBtn.setOnClickListener(this);
		webviewSendET = (TextView) findViewById(com.ixleria.english.donutabc.pad.R.id.webview_input_inputview);
		webviewSendET.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AVUser user = AVUser.getCurrentUser();
				if (user == null || user.isAnonymous()) {
					Utils.toast("您没有登录 请登录后继续");
					Message msg = new Message();
					msg.what = BBSActivity.SEND_LOGIN;
					handler.sendMessage(msg);
				}else{
					showKeyBoard();
				}
			}
		});
		WebSettings webSettings = webView.getSettings();
		//设置webView支持javaScript

		webSettings.setJavaScriptEnabled(true);
		//设置js监听
		webView.addJavascriptInterface(new JavaScriptinterface(this,handler), "Android");

		webView.setListener(this, new AdvancedWebView.Listener() {
			@Override
			public void onPageStarted(String url, Bitmap favicon) {

			}

			@Override
			public void onPageFinished(String url) {

			}

			@Override
			public void onPageError(int errorCode, String description, String failingUrl) {

			}

			@Override
			public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

				// Downloads are not handled in the WebView; the URL goes to whatever app answers
				// ACTION_VIEW.
				Debug.d("url","url"+url);
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(intent);
			}

			@Override
			public void onExternalPageRequest(String url) {

			}
		});
		// Runs after every view and listener is wired, because it loads the page and sets its
		// scale.
		init();
		// Opened from elsewhere: hide the tab bar and title text from the start.
		if(!isFromHome){
			indexLayout.setVisibility(View.INVISIBLE);
			titile_tv.setText("");
		}

	}

	private void getHeadUrl() {

		headUrl = "http://forum.example/";
		headUrls = "https://forum.example/";
	}
	private void initHeader(String title) {
		headerLayout.showTitle(title);
		headerLayout.showLeftImageButton(com.ixleria.english.donutabc.pad.R.drawable.bbs_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						String nowUrl = webView.getUrl();
						Debug.d("nowurl", nowUrl);
						if(nowUrl.equals(url)){
							finish();
						}else if(nowUrl.equals(myUrl)){
							webView.loadUrl(url);
						}else{
							Debug.d("canGoBack","1111");
							if (webView.canGoBack()) {
								Debug.d("canGoBack","222");
								webView.goBack();
							} else {
								finish();
							}

						}
					}
				});
	}

	private void init() {
		Intent i = getIntent();
		// No default is given, so a missing extra leaves url null before it is loaded.
		url = i.getStringExtra("url");
		isFromHome = i.getBooleanExtra("isFromHome", true);

		webView.loadUrl(url);// 加载指定URL
		// Sets the donutuser cookie for the entry page from the current user.
		setCookies(this, url);
		Debug.d("url",url);
		WindowManager wm = (WindowManager)getSystemService(this.WINDOW_SERVICE);
		// Picks a zoom percentage from the screen width: for example 600 is not above 650 but is
		// above 520, so the scale is 160.
		int width = wm.getDefaultDisplay().getWidth();
		if(width>650){
			webView.setInitialScale(190);
		}else if(width>520){
			webView.setInitialScale(160);
		}else if(width>450){
			webView.setInitialScale(140);
		}else if(width>300){
			webView.setInitialScale(120);
		}else{
			webView.setInitialScale(100);
		}
	}

	public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg,String acceptType) {
		// Keeps the callback so the chosen image can be delivered back to the page, then asks
		// gallery or camera.
		mUploadMsg = uploadMsg;
		showOptions();
	}


	public void openFileChooserCallBackL(ValueCallback<Uri[]> uploadMsg,WebChromeClient.FileChooserParams fileChooserParams) {
		// The array form goes straight to the gallery picker, with no camera choice.
		uploadMsgs = uploadMsg;
		showOptionsL();
	}

	private class ReOnCancelListener implements DialogInterface.OnCancelListener {
		@Override
		public void onCancel(DialogInterface dialogInterface) {
			// Answering with null lets the page's upload request finish instead of waiting forever
			// when the dialog is dismissed.
			if (mUploadMsg != null) {
				mUploadMsg.onReceiveValue(null);
				mUploadMsg = null;
			}
		}
	}


	/**
	 * 显示选项
	 */
	public void showOptions() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setOnCancelListener(new ReOnCancelListener());

		alertDialog.setTitle(com.ixleria.english.donutabc.pad.R.string.options);
		alertDialog.setItems(com.ixleria.english.donutabc.pad.R.array.options,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is the gallery; any other index launches the camera.
						if (which == 0) {
							mSourceIntent = ImageUtils.choosePicture(); // 从相册中选择图片
							startActivityForResult(mSourceIntent,
								REQUEST_CODE_PICK_IMAGE);
						} else {
							mSourceIntent = ImageUtils.takeBigPicture(); // 拍照获取图片
							startActivityForResult(mSourceIntent,
								REQUEST_CODE_IMAGE_CAPTURE);
						}
					}
				});
		alertDialog.show();
	}

	/**
	 * 显示选项L
	 */
	public void showOptionsL() {
		mSourceIntent = ImageUtils.choosePictureL(); // 从相册中选择图片
		startActivityForResult(mSourceIntent,REQUEST_CODE_IMAGE_CAPTUREL);
	}

	@Override
	public void setAvaterEditer(AvaterEditer ae) {
		this.avaterEditer = ae;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE_LOGIN_BACK){
			// After login, the cookie is rewritten with the new user id for the current page and
			// the page reloaded so it sees the login.
			setCookies(this, webView.getUrl());
			webView.reload();
			webView.onActivityResult(requestCode, resultCode, data);
		}else if (avaterEditer != null) {
			// When an image was picked and the composer is open, the composer is shown the saved
			// file name plus ".temp".
			boolean isSelect = avaterEditer.saveBBSImage(requestCode, resultCode, data);
			if (isSelect && keyBoardDialog != null) {
				String filename = avaterEditer.fileName+".temp";
				Debug.d(filename);
				keyBoardDialog.resetImage(filename);
			}
			// The WebView receives every result in all branches, so its own chooser handling still
			// runs.
			webView.onActivityResult(requestCode, resultCode, data);
		}else{
			webView.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Leaving full-screen video takes priority over page navigation.
		if (keyCode == KeyEvent.KEYCODE_BACK && webChromeClient.inCustomView()) {
			webChromeClient.hideCustomView();
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An open composer is closed first, its input text cleared, and the event consumed.
			if (keyBoardDialog != null) {
				keyBoardDialog.dismiss();
				keyBoardDialog = null;
				webviewSendET.setText("");
				return true;
			}
			Message msg = new Message();
			msg.what = HIDEKEYBOARD;
			handler.sendMessage(msg);
			String nowUrl = webView.getUrl();
			Debug.d("nowurl", nowUrl);
			if (isFromHome) {
				// At the forum root, with or without a trailing slash or in secure form, back
				// finishes.
				if (nowUrl.equals(headUrl) || nowUrl.equals(headUrl + "/") || nowUrl.equals(headUrls)) {
					finish();
				} else {
					// From the "my" page, back restores the home tab state and loads the entry url
					// instead of using history.
					if (nowUrl.equals(myUrl)){
						indexBtn.setTag(1);
						indexBtn.setBackgroundResource(com.ixleria.english.donutabc.pad.R.drawable.bbs_index_home1);
						myBtn.setTag(2);
						myBtn.setBackgroundResource(com.ixleria.english.donutabc.pad.R.drawable.bbs_index_my2);

						webView.loadUrl(url);

					}else{
						if (webView.canGoBack()) {
							webView.goBack();
						} else {
							// With no history, an empty root or current address finishes;
							// otherwise the forum root is loaded.
							if (headUrl.equals("") || nowUrl.equals("")) {
								finish();
								return super.onKeyDown(keyCode, event);
							} else {
								webView.loadUrl(headUrl);
							}

						}
					}
				}
			} else {
				finish();
			}
			// Back is always consumed here, so the default back handling does not run too.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onEventMainThread(PushEvent event) {
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics page name is paired with the onPageEnd call in onPause.
		MobclickAgent.onPageStart("社区");
		MobclickAgent.onResume(this);
		// Clears the sharing flag once the user returns, for example from a share screen.
		ShareCenter.getShareCenter().setIsSharing(false);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("社区");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cookies are wiped on destroy, so the donutuser value is not reused; setCookies writes it
		// again on the next open.
		webView.stopLoading();

		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

		CookieSyncManager.getInstance().sync();

		super.onDestroy();
	}
	public void showLoadingDialog(){
		loadingDialog = new ViewDetailLoadingDialog(this,"发送中...");
		loadingDialog.show();
	}
	public void showKeyBoard(){
		// Each call builds a new dialog and replaces the reference the back handling checks.
		keyBoardDialog =  new BBSKeyboardDialog(this,webSendStr);
		keyBoardDialog.show();

	}
	public void setCookies(Context context, String url) {
		String userId = "";
		AVUser user = AVUser.getCurrentUser();
		// A logged-out or anonymous user leaves the id empty, so the cookie is set to
		// "donutuser=".
		if (user == null || user.isAnonymous()) {
		}else{
			userId  = user.getObjectId();
		}
		CookieSyncManager.createInstance(context);//创建对象
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setCookie(url, "donutuser=" + userId);
		Debug.d("donutuser=" + userId);//给指定的url设置cookie{名为donutuser,对应一个user}
		CookieSyncManager.getInstance().sync();//同步
	}

	private  String[] splitStr(String str) {
		// The pipe is escaped because a bare | is regex alternation; trailing empty fields are
		// dropped by split, so "a||" gives one element.
		return str.split("\\|");
	}

	@Override
	public void onClick(View v) {
		Debug.d("onclick");
		switch (v.getId()){
			case com.ixleria.english.donutabc.pad.R.id.bbs_back_btn:
				// Same order as onKeyDown: close the composer, else hide the input bar and
				// navigate by the current address.
				if (keyBoardDialog!=null){
					keyBoardDialog.dismiss();
					keyBoardDialog = null;
					webviewSendET.setText("");
				}else{

				Message msg = new Message();
				msg.what = HIDEKEYBOARD;
				handler.sendMessage(msg);
				String nowUrl = webView.getUrl();
				Debug.d("nowurl",nowUrl);
				if(isFromHome){

					if(nowUrl.equals(headUrl) || nowUrl.equals(headUrl+"/") ||nowUrl.equals(headUrls) ){
						finish();
					}else if(nowUrl.equals(myUrl)){
						webView.loadUrl(url);
						indexBtn.setTag(1);
						indexBtn.setBackgroundResource(com.ixleria.english.donutabc.pad.R.drawable.bbs_index_home1);
						myBtn.setTag(2);
						myBtn.setBackgroundResource(com.ixleria.english.donutabc.pad.R.drawable.bbs_index_my2);

					}else{
						if (webView.canGoBack()) {
							webView.goBack();

						} else {
							if(headUrl.equals("") || nowUrl.equals("")){
								finish();
							}else{
								webView.loadUrl(headUrl);
							}
						}
					}
				}else{
					finish();
			}
		}
			break;
			case com.ixleria.english.donutabc.pad.R.id.bbs_share_btn:
				MobclickAgent.onEvent(this, "shareBBS");
				//分享功能
				webView.loadUrl("javascript:share('')");
				break;
			case com.ixleria.english.donutabc.pad.R.id.bbs_index_home:
				// Tag 2 means the home tab is not selected; tapping the selected tab does nothing.
				if((int)indexBtn.getTag() == 2) {
					webView.loadUrl(url);
					indexBtn.setTag(1);
					indexBtn.setBackgroundResource(com.ixleria.english.donutabc.pad.R.drawable.bbs_index_home1);
					myBtn.setTag(2);
					myBtn.setBackgroundResource(com.ixleria.english.donutabc.pad.R.drawable.bbs_index_my2);

				}
				break;
			case com.ixleria.english.donutabc.pad.R.id.bbs_index_my:

				// A logged-out user is sent to login; otherwise myUrl is built from the entry url
				// and the phone field, e.g. url + "/user/P/my" for phone P.
				if((int)myBtn.getTag() == 2) {
					AVUser user = AVUser.getCurrentUser();
					if (user == null || user.isAnonymous()) {
						Message msg = new Message();
						msg.what = BBSActivity.SEND_LOGIN;
						handler.sendMessage(msg);
					} else {
						String phoneNum = user.getString("mobilePhoneNumber");
						myUrl = url+"/user/"+phoneNum+"/my";
						webView.loadUrl(myUrl);
						myBtn.setTag(1);
						myBtn.setBackgroundResource(com.ixleria.english.donutabc.pad.R.drawable.bbs_index_my1);
						indexBtn.setTag(2);
						indexBtn.setBackgroundResource(com.ixleria.english.donutabc.pad.R.drawable.bbs_index_home2);

					}
				}
				break;
			default:break;

		}
	}

	public void postContentToJS(String toWebStr){
		// 转义后放入JS字符串字面量
		String escaped = toWebStr == null ? null : toWebStr.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
		webView.loadUrl("javascript:takeContent('"+escaped+"')");
	}
	public void stopWebPlay(){
		// Calls the page's own pause function to stop its audio and video.
		webView.loadUrl("javascript:pauseAudioAndVideoOnWebsite()");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
