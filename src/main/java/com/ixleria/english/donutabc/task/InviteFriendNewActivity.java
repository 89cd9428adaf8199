/*
 * Shows a full-screen invite page with a QR code that points to a sign-up page carrying the
 * current user's object id, framed by the child's photo. On each resume, getData clears the invite
 * counters and starts a worker thread. The worker counts related users, counts those whose
 * updatedAt is later than their createdAt, reads inviteLevel, and posts to uiHandler. changeUI
 * then runs on the main thread, picks which of the two panels to show, works out how many more
 * successful users the current level needs, and sets isEnable, which the reward button checks
 * before opening RewardGetActivity.
 */
package com.ixleria.english.donutabc.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.HomePageService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.PushEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.QRCode;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.Date;
import java.util.List;

public class InviteFriendNewActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView invitefriendnew_qr_head;
	private ImageView invitefriendnew_qr;

	private Button invitefriendnew_invite;
	private Button invitefriendnew_close;

	private ImageView invitefriendnewrl_invite0__donut_head;

	private PercentRelativeLayout invitefriendnew_rl_invite0;
	private TextView invitefriendnewrl_invite0_rule0;
	private TextView invitefriendnewrl_invite0_rule1;
	private TextView invitefriendnewrl_invite0_rule2;
	private TextView invitefriendnew_rl_invite0_text;

	private PercentRelativeLayout invitefriendnew_rl_invite1;
	private TextView invitefriendnew_invite1_invite_info_txt;
	private TextView invitefriendnew_invite1_reward_info_txt;
	private TextView invitefriendnewrl_invite1_rule0;
	private TextView invitefriendnewrl_invite1_rule1;
	private TextView invitefriendnewrl_invite1_rule2;
	private ImageView invitefriendnew_invite1_reward_pic;
	private Button invitefriendnew_get_reward_btn;

	/**
	 * Reward text for each level, indexed by inviteLevel capped at 3 so it stays in step with
	 * gifts_pic.
	 */
	private String[] gifts_info = {
			"即可获得28元 多纳绘画套装",
			"即可获得68元 多纳帆布袋+词汇学习卡",
			"即可获得118元 多纳限量款书包",
			"即可获得168元 威尔小镇故事套书"
	};
	private int[] gifts_pic = {
			R.drawable.invitefriendnew_gift1,
			R.drawable.invitefriendnew_gift2,
			R.drawable.invitefriendnew_gift3,
			R.drawable.invitefriendnew_gift4
	};

	/**
	 * invite_num, success_use_num and inviteLevel are written by the worker thread in getData and
	 * read by changeUI after the handler message arrives.
	 */
	private int invite_num = 0;
	private int success_use_num = 0;
	private int inviteLevel = 0;

	/**
	 * Only changeUI sets this to true; getData and onCreate clear it, so the reward button stays
	 * locked until fresh data qualifies.
	 */
	private boolean isEnable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invite_friend_new);
		setFinishOnTouchOutside(true);// 点击屏幕，activity消失
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setLayout(-1, -1); // 设置充满全屏
		initView();
		// The button starts with the same background and disabled, because changeUI only runs
		// after getData's worker finishes.
		invitefriendnew_get_reward_btn.setBackgroundResource(R.drawable.invitefriendnew_get_reward_bg);
		isEnable = false;
	}

	/**
	 * Created as a field initializer during construction on the main thread, so the handler binds
	 * to the main looper and changeUI runs on the UI thread. The message content is ignored.
	 */
	private Handler uiHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			changeUI();
		}
	};

	private void getData(){
		// Resetting before the thread starts means a failed or empty query leaves zeros, and
		// changeUI then shows the "no invites yet" panel.
		invitefriendnew_get_reward_btn.setBackgroundResource(R.drawable.invitefriendnew_get_reward_bg);
		isEnable = false;

		invite_num = 0;
		success_use_num = 0;
		inviteLevel = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				AVUser user = AVUser.getCurrentUser();
				List<AVUser> users = null;
				// A failed query is only printed; users stays null and is handled as zero invites
				// below.
				try {
					users = UserService.getRelationUser(user);
				} catch (AVException e) {
					e.printStackTrace();
				}
				if(users == null || users.size() == 0){
					uiHandler.sendEmptyMessage(0);
					return;
				}
				invite_num = users.size();

				Date createDate;
				Date updateDate;
				int count = 0;
				// A related user counts as a successful use only when both dates exist and the
				// record was updated after it was created. For example, of 3 users with 2 later
				// updates, success_use_num is 2.
				for(AVUser user_ : users){
					createDate = user_.getDate("createdAt");
					updateDate = user_.getDate("updatedAt");
					if(createDate != null && updateDate != null &&
							createDate.before(updateDate)){
						count++;
					}
				}
				success_use_num = count;

				// The level comes from the current user object, not from the related users.
				inviteLevel = user.getInt("inviteLevel");
				uiHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	private void initView() {
		// Sizes the root layout to the display's width and height. The cast requires its parent to
		// be a FrameLayout.
		PercentRelativeLayout percentRelativeLayout = (PercentRelativeLayout)findViewById(R.id.invitefriendnew_rl);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) percentRelativeLayout
				.getLayoutParams();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		params.width = wm.getDefaultDisplay().getWidth(); // 宽度
		params.height = wm.getDefaultDisplay().getHeight();
		percentRelativeLayout.setLayoutParams(params);
		invitefriendnew_qr_head = (ImageView) findViewById(R.id.invitefriendnew_qr_head);
		invitefriendnew_qr = (ImageView) findViewById(R.id.invitefriendnew_qr);
		invitefriendnew_invite = (Button) findViewById(R.id.invitefriendnew_invite);
		invitefriendnew_close = (Button) findViewById(R.id.invitefriendnew_close);

		invitefriendnew_rl_invite0 = (PercentRelativeLayout) findViewById(R.id.invitefriendnew_rl_invite0);
		invitefriendnew_rl_invite1 = (PercentRelativeLayout) findViewById(R.id.invitefriendnew_rl_invite1);

		invitefriendnewrl_invite0_rule0 = (TextView) findViewById(R.id.invitefriendnewrl_invite0_rule0);
		invitefriendnewrl_invite0_rule1 = (TextView) findViewById(R.id.invitefriendnewrl_invite0_rule1);
		invitefriendnewrl_invite0_rule2 = (TextView) findViewById(R.id.invitefriendnewrl_invite0_rule2);
		invitefriendnew_invite1_invite_info_txt = (TextView) findViewById(R.id.invitefriendnew_invite1_invite_info_txt);
		invitefriendnew_invite1_reward_info_txt = (TextView) findViewById(R.id.invitefriendnew_invite1_reward_info_txt);
		invitefriendnew_invite1_reward_pic = (ImageView) findViewById(R.id.invitefriendnew_invite1_reward_pic);
		invitefriendnew_get_reward_btn = (Button) findViewById(R.id.invitefriendnew_get_reward_btn);

		invitefriendnewrl_invite1_rule0 = (TextView) findViewById(R.id.invitefriendnewrl_invite1_rule0);
		invitefriendnewrl_invite1_rule1 = (TextView) findViewById(R.id.invitefriendnewrl_invite1_rule1);
		invitefriendnewrl_invite1_rule2 = (TextView) findViewById(R.id.invitefriendnewrl_invite1_rule2);

		invitefriendnew_rl_invite0_text = (TextView) findViewById(R.id.invitefriendnew_rl_invite0_text);

		invitefriendnewrl_invite0__donut_head = (ImageView) findViewById(R.id.invitefriendnewrl_invite0__donut_head);
		// Uses the saved child photo as a 300x300 thumbnail if the temp file exists, otherwise the
		// default child image.
		String savepath = PathUtils.getPhotoPath() + "childphoto.temp";
		Bitmap bitmap;
		if (ImageUtils.isFileExists(savepath)) {
			bitmap = PhotoUtils.getImageThumbnail(savepath, 300, 300);
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.user_image_default_child);
		}

		// Adds a white outline with corner radius 20 before showing the photo as the QR head.
		Bitmap bitmapR = PhotoUtils.toRoundCornerwithLine(bitmap,
				Color.parseColor("#ffffff"), 20);
		invitefriendnew_qr_head.setImageBitmap(bitmapR);
		// Encodes the sign-up link for the current user into an 800-pixel QR bitmap; getObjectId
		// is called on getCurrentUser directly, so a logged-in user is required.
		Bitmap bitmap_in = QRCode.createQRCode("http://invite.example/app/wx_signUp.html?userid="
				+ AVUser.getCurrentUser().getObjectId(), 800);
		invitefriendnew_qr.setImageBitmap(bitmap_in);

		invitefriendnew_invite.setOnClickListener(this);
		invitefriendnew_close.setOnClickListener(this);
		invitefriendnew_get_reward_btn.setOnClickListener(this);
		// Both "rules" labels get listeners and underlined text; clicking one toggles the two rule
		// lines under it.
		invitefriendnewrl_invite1_rule0.setOnClickListener(this);

		invitefriendnewrl_invite1_rule0.setText(Html.fromHtml("<u>活动规则</u>"));
		invitefriendnewrl_invite0_rule0.setText(Html.fromHtml("<u>活动规则</u>"));
		invitefriendnewrl_invite0_rule0.setOnClickListener(this);
	}

	/**
	 * Receives PushEvent on the main thread but does nothing with it.
	 */
	public void onEventMainThread(PushEvent event) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the share center's sharing flag and reloads progress each time the page returns,
		// e.g. after sharing or after RewardGetActivity closes.
		ShareCenter.getShareCenter().setIsSharing(false);

		getData();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.invitefriendnew_invite: {

				// The invite is shared only when the home page record loads without error and its
				// inviteCoin is nonzero; otherwise a "fetch failed, try again" toast is shown.
				HomePageService.getHomePage(new GetCallback<AndroidHomePage>() {
					@Override
					public void done(AndroidHomePage androidHomePage, AVException e) {
						if(e != null || androidHomePage.getInt("inviteCoin") == 0){
							Toast.makeText(InviteFriendNewActivity.this, "服务器获取失败，请重新尝试", Toast.LENGTH_SHORT).show();
						} else {
							ShareCenter shareCenter = ShareCenter.getShareCenter();
							shareCenter.shareInvite(InviteFriendNewActivity.this, AVUser.getCurrentUser().getObjectId());
						}
					}
				});

				break;
			}
			case R.id.invitefriendnew_get_reward_btn: {
				if(isEnable){
					// 打开领取奖励页面
					Intent intent = new Intent(InviteFriendNewActivity.this, RewardGetActivity.class);
					// Passes the next level, so a user at level 0 claims level 1.
					intent.putExtra("inviteLevel", (inviteLevel + 1));
					InviteFriendNewActivity.this.startActivity(intent);
				}else{
					Toast.makeText(InviteFriendNewActivity.this, "你还不能领取奖励哦，快去邀请更多好友吧！", Toast.LENGTH_LONG).show();
				}

				break;
			}
			case R.id.invitefriendnew_close: {
				finish();
				break;
			}
			case R.id.invitefriendnewrl_invite1_rule0:{
				// Toggles the rule lines only while their panel is visible. Both lines are hidden
				// or shown together, with rule1 deciding the current state.
				if(invitefriendnew_rl_invite1.getVisibility() == View.VISIBLE){
					if(invitefriendnewrl_invite1_rule1.getVisibility() == View.VISIBLE){
						invitefriendnewrl_invite1_rule1.setVisibility(View.INVISIBLE);
						invitefriendnewrl_invite1_rule2.setVisibility(View.INVISIBLE);
					}else{
						invitefriendnewrl_invite1_rule1.setVisibility(View.VISIBLE);
						invitefriendnewrl_invite1_rule2.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
			case R.id.invitefriendnewrl_invite0_rule0:{
				if(invitefriendnew_rl_invite0.getVisibility() == View.VISIBLE){
					if(invitefriendnewrl_invite0_rule1.getVisibility() == View.VISIBLE){
						invitefriendnewrl_invite0_rule1.setVisibility(View.INVISIBLE);
						invitefriendnewrl_invite0_rule2.setVisibility(View.INVISIBLE);
					}else{
						invitefriendnewrl_invite0_rule1.setVisibility(View.VISIBLE);
						invitefriendnewrl_invite0_rule2.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		}
	}

	/**
	 * Chooses between panel 0 (no invites, or top level 4) and panel 1 (progress toward the next
	 * reward). It fills the progress line by replacing the #0 to #3 markers with colored HTML
	 * numbers.
	 */
	private void changeUI() {
		if(invite_num == 0){
			invitefriendnew_rl_invite0_text.setText("真不敢相信，\n可爱的你还没有成为多纳代言人");
			invitefriendnewrl_invite0__donut_head.setBackgroundResource(R.drawable.invitefriendnew_donut_head);

			invitefriendnew_rl_invite0.setVisibility(View.VISIBLE);
			invitefriendnew_rl_invite1.setVisibility(View.INVISIBLE);
		}else{
			// Level 4 is treated as the top level: panel 0 shows the "super ambassador" text with
			// the second donut head, and no reward can be claimed.
			if(inviteLevel == 4){
				invitefriendnew_rl_invite0_text.setText("了不起！你才是多纳超级代言人！\n更多奖品，敬请期待。");
				invitefriendnewrl_invite0__donut_head.setBackgroundResource(R.drawable.invitefriendnew_donut_head1);

				invitefriendnew_rl_invite0.setVisibility(View.VISIBLE);
				invitefriendnew_rl_invite1.setVisibility(View.INVISIBLE);
			}else{
				invitefriendnew_rl_invite1.setVisibility(View.VISIBLE);
				invitefriendnew_rl_invite0.setVisibility(View.INVISIBLE);
				String invite_info = "您已邀请#0人，奖励纳币#1个<br>成功使用#2人，还差#3人";
				int num_of_unenough = 0;
				// The target for level n (0 to 3) is 10*(n+1) successful users, and the shortfall
				// never drops below zero. For example, level 1 with 14 successful users gives 20 -
				// 14 = 6 still needed.
				if(inviteLevel == 0){
					if(success_use_num >= 10){
						num_of_unenough = 0;
					}else{
						num_of_unenough = 10 - success_use_num;
					}
				}else if(inviteLevel == 1){
					if(success_use_num >= 20){
						num_of_unenough = 0;
					}else{
						num_of_unenough = 20 - success_use_num;
					}
				}else if(inviteLevel == 2){
					if(success_use_num >= 30){
						num_of_unenough = 0;
					}else{
						num_of_unenough = 30 - success_use_num;
					}
				}else if(inviteLevel == 3){
					if(success_use_num >= 40){
						num_of_unenough = 0;
					}else{
						num_of_unenough = 40 - success_use_num;
					}
				}else if(inviteLevel == 4){
					// 已经是超级用户了
					num_of_unenough = 0;
				}

				invite_info = invite_info.replace("#0", "<font color= '#ff6029'>" + invite_num + "</font>");
				// The coin reward shown is 50 per invite, so 3 invites display 150.
				invite_info = invite_info.replace("#1", "<font color= '#ff6029'>" + invite_num * 50 + "</font>");
				invite_info = invite_info.replace("#2", "<font color= '#ff6029'>" + success_use_num + "</font>");
				invite_info = invite_info.replace("#3", "<font color= '#ff6029'>" + num_of_unenough + "</font>");

				invitefriendnew_invite1_invite_info_txt.setText(
						Html.fromHtml(invite_info),
						TextView.BufferType.SPANNABLE);
				// Levels above 3 reuse the last gift's text and picture, which keeps the index
				// inside both four-element arrays.
				invitefriendnew_invite1_reward_info_txt.setText(gifts_info[inviteLevel > 3 ? 3 : inviteLevel]);
				invitefriendnew_invite1_reward_pic.setBackgroundResource(gifts_pic[inviteLevel > 3 ? 3 : inviteLevel]);

				// Unlocks the reward button only when the level's target is met. If the target is
				// not met, isEnable keeps the false value set in getData and a click shows the
				// "invite more friends" toast.
				if(num_of_unenough == 0 && inviteLevel != 4){
					invitefriendnew_get_reward_btn.setBackgroundResource(R.drawable.invitefriendnew_get_reward_bg);
					isEnable = true;
				}
			}
		}
	}
}
