/*
 * Shows a full-screen announcement dialog whose title, two text lines and button label come from
 * an AVAnnounce record, each hidden when blank. onCreate binds the views and fills them, and
 * show() then stretches the window to the display size. The checkbox flips isChecked, and every
 * dismiss() stores that choice through SystemSettingHelper.setNeedShowNotice. A button click logs
 * an analytics event and, depending on the label and the AndroidHomePage flags, opens the BBS
 * through ActivityLinkingService or the first matching notice ad through AdsService before
 * closing.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.ixleria.english.donutabc.bbs.BBSActivity;
import com.ixleria.english.donutabc.donutactivity.DonutActivity;
import com.ixleria.english.donutabc.donutactivity.ViewDetailsActivity;
import com.ixleria.english.donutabc.entity.avobject.AVActivityLinking;
import com.ixleria.english.donutabc.entity.avobject.AVAds;
import com.ixleria.english.donutabc.entity.avobject.AVAnnounce;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.ActivityLinkingService;
import com.ixleria.english.donutabc.service.AdsService;
import com.ixleria.english.donutabc.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BulletinBoardDialog1 extends Dialog implements View.OnClickListener {

	private TextView text1_TV;
	private TextView text2_TV;
	private TextView title_TV;
	private CheckBox  checkBox;
	private Button knowBtn;
	
	/**
	 * Pending choice for dismiss(): true means the notice should not be shown again; reset to
	 * false in onCreate and flipped by the checkbox listener.
	 */
	private boolean isChecked = false;
	
	private Context context;
	private Window window;
	private Display display;
    /**
     * Source of the texts; with the one-argument constructor it is null and onCreate leaves the
     * layout's own content in place.
     */
    private AVAnnounce announce;
    /**
     * Read on click: showBBSFlag1 chooses the BBS over the ad, and bbsShutDown blocks the BBS with
     * a toast.
     */
    private AndroidHomePage homePage;
	
	public BulletinBoardDialog1(Context context) {
		super(context, R.style.dialog);
		this.context = context;
		announce = null;
	}
	
	public BulletinBoardDialog1(Context context,AVAnnounce announce,AndroidHomePage homePage){
		super(context,R.style.dialog);
		this.context = context;
		this.announce = announce;
		this.homePage = homePage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bulletin_board1);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		WindowManager m = wm;
		// Kept for windowDeplay, which sizes the window to this display after the dialog is shown.
		display = m.getDefaultDisplay();
		isChecked = false;
		knowBtn = (Button)findViewById(R.id.dialog_notice_btn);
		knowBtn.setOnClickListener(this);
		title_TV = (TextView)findViewById(R.id.dialog_notice_title_tv);
		text1_TV = (TextView)findViewById(R.id.dialog_notice_text1_tv);
		text2_TV = (TextView)findViewById(R.id.dialog_notice_text2_tv);
		checkBox = (CheckBox)findViewById(R.id.dialog_notice_box);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Flips the field instead of reading the argument, so it follows the box as long
				// as each change fires once, starting from the false set above.
				if (BulletinBoardDialog1.this.isChecked) {
					BulletinBoardDialog1.this.isChecked = false;
				}else{
					BulletinBoardDialog1.this.isChecked = true;
				}
			}
		});
		if (announce != null) {
			setMessage();
		}
	}
	
	private void setMessage(){
		
		String text1 = announce.getString("text1");
		// A field counts as blank when null, empty or exactly one space, and its view is then
		// hidden; two spaces would still be shown. Only text1 goes through replaceStr.
		if (text1 != null && !text1.equals("") && !text1.equals(" ")) {
			text1 = replaceStr(text1);
			text1_TV.setText(text1);
			
		}else{
			text1_TV.setVisibility(View.GONE);
		}
		
		String text2 = announce.getString("text2");
		if (text2 != null && !text2.equals("") && !text2.equals(" ")) {
			text2_TV.setText(text2);
			
		}else{
			text2_TV.setVisibility(View.GONE);
		}
		
		String title = announce.getString("title");
		if (title != null && !title.equals("") && !title.equals(" ")) {
			title_TV.setText(title);
			
		}else{
			title_TV.setVisibility(View.GONE);
		}
		
		String btnTitle = announce.getString("btnTitle");
		if (btnTitle != null && !btnTitle.equals("") && !btnTitle.equals(" ")) {
			knowBtn.setText(btnTitle);
			
		}else{
			// Hiding the button removes the only view wired to onClick.
			knowBtn.setVisibility(View.GONE);
		}
		
		
	}
	
	/**
	 * Turns each pipe into a line break, e.g. "Hello|World" becomes "Hello" and "World" on two
	 * lines.
	 */
	private String replaceStr(String oldStr){
		String newStr = null;
		newStr = oldStr.replace("|", "\n");
		return newStr;
	}
	
	@Override
	public void show() {
		super.show();
		// Must come after super.show(): the first show() runs onCreate, which is where display is
		// assigned.
		windowDeplay();
	}
	
	@Override
	public void dismiss() {
		// Persists the checkbox choice on every dismissal, whatever path led here: checked stores
		// false, unchecked stores true.
		if (isChecked) {
			SystemSettingHelper.setNeedShowNotice(context, false);
		}else{
			SystemSettingHelper.setNeedShowNotice(context, true);
		}
		super.dismiss();
	}
	
	private void windowDeplay(){
		
		float screenWidth = display.getWidth();
		float screenHeight = display.getHeight();
		window = getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		// Width and height are the display's full pixel size, so the dialog window covers the
		// screen.
		lp.width = (int)screenWidth;
		lp.height = (int)screenHeight;
		window.setAttributes(lp);
	}
	

	private void toViewDetail() {
		// Asks AdsService for notice ads and acts on the first one whose publishType is 0; an
		// error, an empty list or no such entry does nothing.
		FindCallback<AVAds> findCallback = new FindCallback<AVAds>() {

			@Override
			public void done(List<AVAds> list, AVException e) {
				if (e == null && list.size() > 0) {

					List<AVAds> newList = new ArrayList<AVAds>();
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getInt("publishType") == 0) {
							newList.add(list.get(i));
						}
					}
					if (newList.isEmpty()) {
						return;
					}
					AVAds avAds = newList.get(0);
					int type = avAds.getInt("newType");
					// Any newType other than 2 opens the in-app detail screen; type 2 opens its
					// hrefUrl_paid link in DonutActivity once placeholders are filled.
					if (type != 2) {
						MobclickAgent.onEvent(context, "announce_adspad");
						ViewDetailsActivity.goViewDetailsActivity(context,
								avAds, "首页公告");
					} else {
						String hrefUrl = avAds.getString("hrefUrl_paid");
						if (hrefUrl != null) {
							// Fill URL placeholders: #1 user id, #2 platform, #3 source
							if (hrefUrl.contains("userid")) {
								AVUser user = AVUser.getCurrentUser();
								// A URL that needs the user id can't be built for a missing or
								// anonymous user, so this shows a toast and the login dialog and
								// returns without opening anything.
								if (user == null || user.isAnonymous()) {
									Utils.toast("当前网页需要登录 请登录后继续");
									UnLoginDialog dialog = new UnLoginDialog(
											context,
											new UnLoginDialog.UnLoginCallBack() {
			
												@Override
												public void done() {
			
												}
											});
									dialog.show();
									return;
								}
								String userid = user.getObjectId();
								hrefUrl = hrefUrl.replace("#1", userid);
							}
							if (hrefUrl.contains("plated")) {
								hrefUrl = hrefUrl.replace("#2", "android");
							}
							if (hrefUrl.contains("from")) {
								hrefUrl = hrefUrl.replace("#3", "首页公告");
							}

							Intent i = new Intent(context, DonutActivity.class);
							i.putExtra("url", hrefUrl);
							context.startActivity(i);
						}
					}
				}
			}
		};
		AdsService.findNoticeAds(findCallback);
	}
	
	/**
	 * Looks up the linking record of type 1 and opens BBSActivity with its webUrl and isFromHome
	 * set; on error or a null record nothing opens.
	 */
	private void toBBS(){
		
		GetCallback<AVActivityLinking> getCallback = new GetCallback<AVActivityLinking>() {
			
			@Override
			public void done(AVActivityLinking activityLinking, AVException e) {
				if (e == null && activityLinking != null) {
					String url = activityLinking.getString("webUrl");
					Intent intent = new Intent(context, BBSActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("isFromHome", true);
					context.startActivity(intent);
				}
				
			}
		};
		ActivityLinkingService.findBBSByType(getCallback, 1);
	}

	@Override
	public void onClick(View v) {
		MobclickAgent.onEvent(context, "announce_click_pad");
		// When the button text equals this literal, the click only logs the event and dismisses;
		// any other label leads to the BBS or the ad.
		if (!knowBtn.getText().equals("知道了")){
			if (homePage.getBoolean("showBBSFlag1")) {
				// Returns before dismiss(), so while the BBS is shut down the dialog stays open
				// after the toast.
				if (homePage.getBoolean("bbsShutDown")) {
					Utils.toast("程序员哥哥正在对社区进行维护...敬请期待 ");
					return;
				}else{
					toBBS();
				}
			}else{
				toViewDetail();
			}
		}
		// The lookup callbacks start their activities from the stored context, not from the
		// dialog, so closing here does not stop them.
		dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	

}
