/*
 * Runs a three-step password reset by phone inside one full-screen dialog: request a code for a
 * phone number, verify that code, then submit a new password. A single input field, icon and
 * commit button are reused for every step; each step change clears the field and swaps the hint,
 * icon, button text and step highlights. The int current_step is the shared state: onCreate sets
 * it to 1, and it moves to 2 and then 3 only inside UserService success callbacks, so the server
 * must accept each step before the next check is used. The phone number from step 1 and the code
 * from step 2 are kept in fields and sent together with the password in step 3.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Button commitButton;
	private Button finpwd_step1_btn;
	private Button finpwd_step2_btn;
	private Button finpwd_step3_btn;
	private Button findpwd_btn_back;
	private Display display;
	private Window window;

	private EditText findpwd_input_et;

	private TextView finpwd_step1_text, finpwd_step2_text, finpwd_step3_text;

	private ImageView findpwd_line1, findpwd_line2;
	private ImageView findpwd_input_icon;

	/**
	 * Stays 0 until onCreate sets it to 1. Only success callbacks move it to 2 and 3, and the
	 * step-1 button puts it back to 1. onClick reads it to pick which check and request the commit
	 * button runs.
	 */
	private int current_step = 0;
	/**
	 * Holds the code accepted in step 2 so step 3 can send it with the new password; going back to
	 * step 1 leaves it as it was.
	 */
	private String auth_code = "";
	Context context;
	/**
	 * Fills the input in onCreate, is replaced by the validated number on a step-1 commit, and is
	 * reused by the requests in steps 2 and 3.
	 */
	private String phoneNum;

	/**
	 * Starts with an empty phone number, so the input opens blank.
	 */
	public FindPasswordDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
		this.phoneNum = "";
	}

	public FindPasswordDialog(Context context, String phoneNum) {
		super(context, R.style.dialog);
		this.context = context;
		this.phoneNum = phoneNum;
	}

	/**
	 * Must run after findpwd_input_et is looked up in onCreate.
	 */
	private void setinfo() {
		findpwd_input_et.setText(phoneNum);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_findpasswordsbyphone);

		// The display is kept so windowDeplay can size the window; Android runs onCreate inside
		// the first show, so it is set before show reads it.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();

		findpwd_input_et = (EditText) findViewById(R.id.findpwd_input_et);

		commitButton = (Button) findViewById(R.id.btn_commit);
		commitButton.setOnClickListener(this);

		finpwd_step1_btn = (Button) findViewById(R.id.finpwd_step1_btn);
		finpwd_step1_btn.setOnClickListener(this);

		finpwd_step2_btn = (Button) findViewById(R.id.finpwd_step2_btn);
		finpwd_step2_btn.setOnClickListener(this);

		finpwd_step3_btn = (Button) findViewById(R.id.finpwd_step3_btn);
		finpwd_step3_btn.setOnClickListener(this);

		findpwd_btn_back = (Button) findViewById(R.id.findpwd_btn_back);
		findpwd_btn_back.setOnClickListener(this);

		finpwd_step1_text = (TextView) findViewById(R.id.finpwd_step1_text);
		finpwd_step2_text = (TextView) findViewById(R.id.finpwd_step2_text);
		finpwd_step3_text = (TextView) findViewById(R.id.finpwd_step3_text);

		findpwd_line1 = (ImageView) findViewById(R.id.findpwd_line1);
		findpwd_line2 = (ImageView) findViewById(R.id.findpwd_line2);

		findpwd_input_icon = (ImageView) findViewById(R.id.findpwd_input_icon);

		setinfo();
		// Set only after every view is found; while current_step is 0 the commit branch does
		// nothing.
		current_step = 1;
	}

	@Override
	public void onClick(View v) {
		if (v == commitButton) {
			if (current_step == 1) {
				// Step 1 checks the untrimmed text and stores that same untrimmed text in
				// phoneNum; getAutoCodeOnClick then reads the field again for its request.
				if (!Utils.isMobileNO(findpwd_input_et.getText().toString())) {
					Utils.toast(R.string.username_wrong_format);
				} else {
					phoneNum = findpwd_input_et.getText().toString();
					getAutoCodeOnClick();
				}
			} else if (current_step == 2) {

				// Step 2 only checks that the untrimmed text is exactly six characters long, so
				// "12345" and "123456 " (seven with the space) are both rejected; no digit check
				// is made here.
				if (findpwd_input_et.getText().toString().length() != 6) {
					Utils.toast(R.string.authcode_wrong_length);
				} else {
					auth_code = findpwd_input_et.getText().toString();
					ixleriaVerifyAuthCodeToUser(phoneNum, auth_code);
				}

			} else if (current_step == 3) {

				// The length check, the character check and the value sent all use the trimmed
				// text. For example, "  abc123  " is checked at length 6 and sent as "abc123".
				if (findpwd_input_et.getText().toString().trim().length() < 6
						|| findpwd_input_et.getText().toString().trim().length() > 16) {

					Utils.toast(R.string.password_long_or_short);
				} else {
					// The trimmed text must also pass Utils.isLetterOrDigit, so a password of the
					// right length is still refused if that check fails.
					if (Utils.isLetterOrDigit(findpwd_input_et.getText()
							.toString().trim())) {
						ixleriaFindPwdByPhone(phoneNum, auth_code,
								findpwd_input_et.getText().toString().trim());
					} else {
						Utils.toast(R.string.password_wrong_format);
					}
				}
			}

		} else if (v == findpwd_btn_back) {
			dismiss();
		} else if (v == finpwd_step1_btn) {
			current_step = 1;
			finpwd_step1_btn.setBackgroundResource(R.drawable.claw_selected);
			finpwd_step2_btn.setBackgroundResource(R.drawable.claw_normal);
			finpwd_step3_btn.setBackgroundResource(R.drawable.claw_normal);
			finpwd_step1_text.setTextColor(context.getResources().getColor(
					R.color.findpwd_text_selected_color));
			finpwd_step2_text.setTextColor(context.getResources().getColor(
					R.color.findpwd_text_normal_color));
			finpwd_step3_text.setTextColor(context.getResources().getColor(
					R.color.findpwd_text_normal_color));
			Bitmap bitmap_brown = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.line_brown);
			BitmapDrawable bd_brown = new BitmapDrawable(bitmap_brown);
			Bitmap bitmap_orange = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.line_orange);
			BitmapDrawable bd_orange = new BitmapDrawable(bitmap_orange);
			// REPEAT tiles the small line image along each line view instead of stretching one
			// copy.
			bd_brown.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
			bd_orange.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);

			findpwd_line1.setBackgroundDrawable(bd_brown);
			findpwd_line2.setBackgroundDrawable(bd_brown);
			findpwd_input_icon
					.setBackgroundResource(R.drawable.login_icon_account);

			findpwd_input_et.setText("");
			findpwd_input_et.setHint("请输入已验证的手机号码");

			commitButton.setText("发送验证码");

		}
	}

	/**
	 * Requests a code for the number now in the field, passing type 1 and a name of "Donut"
	 * followed by the number, so "123" gives "Donut123". The view moves to step 2 only in
	 * onSuccess, so a failed request leaves the user on step 1.
	 */
	private void getAutoCodeOnClick() {
		final String mobilePhoneNumber = findpwd_input_et.getText().toString();
		final String name = "Donut" + mobilePhoneNumber;
		if (TextUtils.isEmpty(mobilePhoneNumber)) {
			Utils.toast(R.string.username_cannot_null);
		} else {
			UserService.ixleriaSendAuthCodeToUser(mobilePhoneNumber, 1, name,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// This callback moves to step 2 on any HTTP success; unlike the other
							// two requests, the response body is not parsed for a code.
							Utils.toast("验证码已发送到" + mobilePhoneNumber);

							current_step = 2;
							finpwd_step1_btn
									.setBackgroundResource(R.drawable.claw_normal);
							finpwd_step2_btn
									.setBackgroundResource(R.drawable.claw_selected);
							finpwd_step3_btn
									.setBackgroundResource(R.drawable.claw_normal);
							finpwd_step1_text.setTextColor(context
									.getResources().getColor(
											R.color.findpwd_text_normal_color));
							finpwd_step2_text.setTextColor(context
									.getResources()
									.getColor(
											R.color.findpwd_text_selected_color));
							finpwd_step3_text.setTextColor(context
									.getResources().getColor(
											R.color.findpwd_text_normal_color));
							Bitmap bitmap_brown = BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.line_brown);
							BitmapDrawable bd_brown = new BitmapDrawable(
									bitmap_brown);
							Bitmap bitmap_orange = BitmapFactory
									.decodeResource(context.getResources(),
											R.drawable.line_orange);
							BitmapDrawable bd_orange = new BitmapDrawable(
									bitmap_orange);
							bd_brown.setTileModeXY(TileMode.REPEAT,
									TileMode.REPEAT);
							bd_orange.setTileModeXY(TileMode.REPEAT,
									TileMode.REPEAT);

							findpwd_line1.setBackgroundDrawable(bd_brown);
							findpwd_line2.setBackgroundDrawable(bd_brown);
							findpwd_input_icon
									.setBackgroundResource(R.drawable.login_icon_confirmcode_new);

							findpwd_input_et.setText("");
							findpwd_input_et.setHint("请输入6位验证码");

							commitButton.setText("下一步");

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Utils.toast("验证码已发失败！");
						}
					});
		}
	}

	/**
	 * Verifies the step-2 code with the same type value 1 used when it was sent. A spinner is
	 * shown from onStart until onSuccess or onFailure closes it.
	 */
	private void ixleriaVerifyAuthCodeToUser(String mobilePhoneNumber,
			String authcode) {
		UserService.ixleriaVerifyAuthCodeToUser(mobilePhoneNumber, 1,
				authcode, new RequestCallBack<String>() {
					// Kept on the callback object so onSuccess and onFailure can close the spinner
					// that onStart opened.
					ProgressDialog dialog;

					@Override
					public void onStart() {
						dialog = showSpinnerDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						// A body that is not JSON or has no code field is only logged. The spinner
						// is already closed, no toast appears and the step stays at 2.
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String code = jsonObject.getString("code");
							// The server reports success as code "0". Any other code is looked up
							// in ixleriaResponseMSG for the toast text.
							if (code.compareTo("0") == 0) {
								current_step = 3;
								finpwd_step1_btn
										.setBackgroundResource(R.drawable.claw_normal);
								finpwd_step2_btn
										.setBackgroundResource(R.drawable.claw_normal);
								finpwd_step3_btn
										.setBackgroundResource(R.drawable.claw_selected);
								finpwd_step1_text
										.setTextColor(context
												.getResources()
												.getColor(
														R.color.findpwd_text_normal_color));
								finpwd_step2_text
										.setTextColor(context
												.getResources()
												.getColor(
														R.color.findpwd_text_normal_color));
								finpwd_step3_text
										.setTextColor(context
												.getResources()
												.getColor(
														R.color.findpwd_text_selected_color));
								Bitmap bitmap_brown = BitmapFactory
										.decodeResource(context.getResources(),
												R.drawable.line_brown);
								BitmapDrawable bd_brown = new BitmapDrawable(
										bitmap_brown);
								Bitmap bitmap_orange = BitmapFactory
										.decodeResource(context.getResources(),
												R.drawable.line_orange);
								BitmapDrawable bd_orange = new BitmapDrawable(
										bitmap_orange);
								bd_brown.setTileModeXY(TileMode.REPEAT,
										TileMode.REPEAT);
								bd_orange.setTileModeXY(TileMode.REPEAT,
										TileMode.REPEAT);

								findpwd_line1.setBackgroundDrawable(bd_brown);
								findpwd_line2.setBackgroundDrawable(bd_brown);
								findpwd_input_icon
										.setBackgroundResource(R.drawable.login_icon_password_new);

								findpwd_input_et.setText("");

								findpwd_input_et.setHint("6-16个字符，可使用数字和英文字母");

								commitButton.setText("确定");

							} else {
								Utils.toast(UserService.ixleriaResponseMSG
										.get(code));
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Utils.toast("找回失败！");
					}
				});
	}

	/**
	 * Sends the number, new password and stored code; the service takes the password before the
	 * code, the reverse of this method's parameters. Code "0" closes the whole dialog, and any
	 * other code shows its mapped message and leaves step 3 open for another try.
	 */
	private void ixleriaFindPwdByPhone(String mobilePhoneNumber,
			String authcode, String password) {
		UserService.ixleriaFindPwdByPhone(mobilePhoneNumber, password,
				authcode, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String code = jsonObject.getString("code");
							if (code.compareTo("0") == 0) {
								Utils.toast("已找回密码");
								// Closing the dialog ends the flow; nothing in this class keeps
								// the new password.
								FindPasswordDialog.this.dismiss();
							} else {
								Utils.toast(UserService.ixleriaResponseMSG
										.get(code));
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.toast(R.string.registerFailed);
					}
				});
	}

	/**
	 * Sizing happens after super.show, once onCreate has set display and the window exists.
	 */
	@Override
	public void show() {
		super.show();
		windowDeplay();

	}

	@Override
	public void dismiss() {
		super.dismiss();

	}

	/**
	 * Makes the dialog window the full pixel size of the default display; for example, a 1280x800
	 * display gives lp.width 1280 and lp.height 800. Values that start as ints pass through float
	 * and back unchanged.
	 */
	private void windowDeplay() {

		/** 设置大小 */
		float screenWidth = display.getWidth(); // 获取当前窗口的宽
		float screenHeight = display.getHeight();
		window = getWindow(); // 得到对话框
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) screenWidth; // 设置宽度
		lp.height = (int) screenHeight;
		window.setAttributes(lp);

	}

	/**
	 * Builds a spinner that outside touches cannot close but the back key can. It is already
	 * showing when returned, and the caller must dismiss it.
	 */
	protected ProgressDialog showSpinnerDialog() {
		ProgressDialog dialog = new ProgressDialog(context);
		// Spinner
		dialog.setCanceledOnTouchOutside(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.setMessage("loading...");

		dialog.show();
		return dialog;
	}

}
