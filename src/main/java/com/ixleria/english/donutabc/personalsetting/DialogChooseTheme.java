/*
 * A full-screen dialog lets the user tick any of seven themes and saves the ticked set, together
 * with the age tag it was given, as a comma-separated string of theme numbers. onCreate links each
 * theme panel to its tick image and makes a click toggle that tick. It also pre-ticks the themes
 * found in the locally stored tag. The next-step button reads which ticks are visible and passes
 * the result to savePersonalSetting. For a signed-in, non-anonymous user that method saves to the
 * cloud user and then to the local record; otherwise it saves only to the local record.
 */
package com.ixleria.english.donutabc.personalsetting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.ui.dialog.NetworkNotAvailableDialog;
import com.ixleria.english.donutabc.util.NetWorkUtils;

/**
 * 喜欢主题
 * 
 * 
 */
public class DialogChooseTheme extends Dialog {
	private Window window = null;
	Display display;
	private Context context;
	private RelativeLayout[] themes;
	private Button next_step, choosetheme_close;
	private ImageView[] themes_gous;
	ImageView donutHead;
	private AnimationDrawable donutHeadDrawable;
	private Handler refreshRecommendHandler;
	/**
	 * Index i in theme_ids and gou_ids pairs a theme panel with its tick image, and the theme
	 * number is i + 1, so both arrays must keep the same length and order.
	 */
	private int[] theme_ids = { R.id.choosetheme_theme1_rl,
			R.id.choosetheme_theme2_rl, R.id.choosetheme_theme3_rl,
			R.id.choosetheme_theme4_rl, R.id.choosetheme_theme5_rl,
			R.id.choosetheme_theme6_rl, R.id.choosetheme_theme7_rl, };
	private int[] gou_ids = { R.id.choosetheme_theme1_gou,
			R.id.choosetheme_theme2_gou, R.id.choosetheme_theme3_gou,
			R.id.choosetheme_theme4_gou, R.id.choosetheme_theme5_gou,
			R.id.choosetheme_theme6_gou, R.id.choosetheme_theme7_gou, };
	private String childAgeTag = "";

	public DialogChooseTheme(Context context, String childAgeTag,
			Handler refreshRecommendHandler) {
		super(context, R.style.dialog);
		this.context = context;
		this.childAgeTag = childAgeTag;
		this.refreshRecommendHandler = refreshRecommendHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_choosetheme);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();

		donutHead = (ImageView) findViewById(R.id.dialog_version_info_donut_head);
		donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();

		next_step = (Button) findViewById(R.id.choosetheme_next_step);
		choosetheme_close = (Button) findViewById(R.id.choosetheme_close);

		// The size is fixed at 7 to match theme_ids; adding an id there without raising these
		// sizes would overrun the arrays in the loop below.
		themes = new RelativeLayout[7];
		themes_gous = new ImageView[7];

		String themeTag = "";
		UserDBControl userDBControl = UserDBControl.getInstanc();
		UserDBModel userDBModel = userDBControl.findUserDBModel();
		if (userDBModel != null) {
			themeTag = userDBModel.getThemeTypeTag();
		}

		for (int i = 0; i < theme_ids.length; i++) {
			// The listener needs a final copy of i so that each panel toggles only its own tick.
			final int temp_i = i;
			themes[i] = (RelativeLayout) findViewById(theme_ids[i]);
			themes_gous[i] = (ImageView) findViewById(gou_ids[i]);
			themes[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tick's visibility is the only record of the selection; the next-step
					// handler reads it back from here.
					themes_gous[temp_i]
							.setVisibility(themes_gous[temp_i].getVisibility() == View.VISIBLE ? View.INVISIBLE
									: View.VISIBLE);
				}
			});

			if (themeTag == null || themeTag.length() == 0) {
				// do nothing
			} else {
				// A stored tag such as "2,5" splits into "2" and "5", which ticks indexes 1 and 4.
				// Integer.parseInt throws NumberFormatException on any piece that is not a plain
				// integer.
				String[] themes = themeTag.split(",");
				for (String theme : themes) {
					if (Integer.parseInt(theme) == i + 1) {
						themes_gous[i].setVisibility(View.VISIBLE);
					}
				}
			}
		}

		next_step.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Visible ticks at indexes 0, 2 and 6 give "1,3,7". isFirst stays true only when
				// no tick is visible.
				String theme_type = "";
				boolean isFirst = true;
				for (int i = 0; i < theme_ids.length; i++) {
					if (themes_gous[i].getVisibility() == View.VISIBLE) {
						if (isFirst) {
							isFirst = false;
							theme_type += (i + 1);
						} else {
							theme_type += "," + (i + 1);
						}
					}
				}

				// If nothing is ticked, a toast asks for at least one theme, and the dialog stays
				// open with nothing saved.
				if (isFirst) {
					Toast.makeText(context, "请选择至少一个感兴趣的主题",
							Toast.LENGTH_LONG).show();
				} else {// 保存主题
					savePersonalSetting(childAgeTag, theme_type);
				}
			}
		});

		choosetheme_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// The window is resized to the full display width and height each time the dialog is
		// shown.
		windowDeplay();

		donutHeadDrawable.start();
	}

	private void windowDeplay() {
		float screenWidth = display.getWidth();
		float screenHeight = display.getHeight();

		window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) screenWidth;
		lp.height = (int) screenHeight;
		window.setAttributes(lp);
	}

	/**
	 * 保存个人设置（年龄与主题），供给推荐使用
	 * 
	 * @param theme_type
	 */
	public void savePersonalSetting(final String childAgeTag,
			final String theme_type) {
		// For a signed-in, non-anonymous user, the local record is updated only after the cloud
		// save succeeds. With no user or an anonymous user, the save goes straight to the local
		// record.
		AVUser user = AVUser.getCurrentUser();
		if (user != null && !user.isAnonymous()) {
			// When offline, a network dialog is shown and the method returns without saving or
			// dismissing.
			if (!NetWorkUtils.theNetIsOK(context)) {
				NetworkNotAvailableDialog dialog = new NetworkNotAvailableDialog(
						context);
				dialog.show();
			} else {
				user.put("childAgeTag", childAgeTag);
				user.put("themeTypeTag", theme_type);

				user.saveInBackground(new SaveCallback() {

					@Override
					public void done(AVException exception) {
						// On error, only a toast is shown and the dialog stays open, so the user
						// can retry with the same ticks.
						if (exception == null) {
							// 更新成功
							UserDBControl userDBControl = UserDBControl
									.getInstanc();
							UserDBModel userDBModel = userDBControl
									.findUserDBModel();
							if (userDBModel != null) {
								userDBModel.setThemeTypeTag(theme_type);
								userDBModel.setChildAgeTag(childAgeTag);
								userDBControl.update(userDBModel);
							}

							if (refreshRecommendHandler != null) {
								// The handler gets message what = 0 after 500 ms.
								refreshRecommendHandler.sendEmptyMessageDelayed(
										0, 500);
							}
							// A static flag owned by DialogChooseAge decides whether the success
							// toast is shown.
							if (DialogChooseAge.isFromMeActivity) {
								Toast.makeText(
										context,
										"恭喜您设置成功，请前往【更多精彩主题】查看。",
										Toast.LENGTH_LONG).show();
							}

							dismiss();
						} else {
							Toast.makeText(context, "请检查网络", Toast.LENGTH_LONG)
									.show();
						}
					}
				});
			}
		} else {
			// 保存本地数据UserDBModel
			UserDBControl userDBControl = UserDBControl.getInstanc();
			UserDBModel userDBModel = userDBControl.findUserDBModel();
			// With no local record, nothing is stored, yet the handler is still notified and the
			// dialog still dismisses.
			if (userDBModel != null) {
				userDBModel.setThemeTypeTag(theme_type);
				userDBModel.setChildAgeTag(childAgeTag);
				userDBControl.update(userDBModel);
			}

			if (this.refreshRecommendHandler != null) {
				this.refreshRecommendHandler.sendEmptyMessageDelayed(0, 500);
			}
			if (DialogChooseAge.isFromMeActivity) {
				Toast.makeText(context, "恭喜您设置成功，请前往【更多精彩主题】查看。",
						Toast.LENGTH_LONG).show();
			}

			dismiss();
		}
	}

	/**
	 * Takes a NoneEvent and does nothing with it.
	 */
	public void onEventMainThread(NoneEvent event) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
