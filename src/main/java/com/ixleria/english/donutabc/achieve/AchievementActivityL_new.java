/*
 * Builds an achievements screen with two horizontal rows, the JiangZhuang row (lv1), whose slots
 * are either earned or not, and the JiangBei row (lv2), whose slots fill by a fraction, plus two
 * star bars for rqbp and czyh. initView reads local achievement records and unit completion counts
 * and stores the results in two lists. It hands those lists to new adapters and sets click
 * listeners that open either a completed dialog or a progress dialog. initView runs from onCreate
 * once coursesIndexs is built, and again on every onResume, so the lists are cleared and refilled
 * each time. The child's name and the rqbp count arrive later through asynchronous callbacks that
 * update the title and bar.
 */
package com.ixleria.english.donutabc.achieve;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.AchievementLCDBControl;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.ixleria.english.donutabc.db.model.AchievementLCDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.task.InviteFriend_qr;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.ui.view.HorizontalListView;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AchievementActivityL_new extends BaseActivity{
	@ViewInject(R.id.achievement_new_back_btn)private Button achievement_new_back_btn;
	@ViewInject(R.id.achievement_new_lv1)private HorizontalListView achievement_new_lv1;
	@ViewInject(R.id.achievement_new_lv2)private HorizontalListView achievement_new_lv2;
	@ViewInject(R.id.achievement_new_title)private TextView achievement_new_title;
	@ViewInject(R.id.achievement_new_rqbp_rl)private PercentRelativeLayout achievement_new_rqbp_rl;
	@ViewInject(R.id.achievement_new_rqbp_star)private ImageView achievement_new_rqbp_star;
	@ViewInject(R.id.achievement_new_rqbp_txt)private TextView achievement_new_rqbp_txt;
	@ViewInject(R.id.achievement_new_czyh_rl)private PercentRelativeLayout achievement_new_czyh_rl;
	@ViewInject(R.id.achievement_new_czyh_star)private ImageView achievement_new_czyh_star;
	@ViewInject(R.id.achievement_new_czyh_txt)private TextView achievement_new_czyh_txt;

	/**
	 * True when a current user exists and is not anonymous; recomputed in initView and copied into
	 * each new adapter.
	 */
	boolean isLogin = false;
	/**
	 * One flag per JiangZhuang slot, true when the matching local LC record is marked complete;
	 * the adapter and the lv1 click listener both read this same list object.
	 */
	List<Boolean> achievementGetState;
	private JiangZhuangAdapter jiangZhuangAdapter;
	private JiangBeiAdapter jiangBeiAdapter;
	/**
	 * One fill fraction per JiangBei slot; a value of 1.0 or more makes a click open the completed
	 * dialog instead of the progress dialog.
	 */
	private List<Float> achievementProgressState;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achievement_l_new);
		ViewUtils.inject(this);
		
		// Must be built before initView, because the lv1 click listener reads it. Each group is a
		// list of pairs passed as (level, unit); lv1 positions 0 to 3 read groups 0 to 3.
		coursesIndexs = new ArrayList<ArrayList<int[]>>();
		ArrayList<int[]> coursesIndex1 = new ArrayList<int[]>();
		coursesIndex1.add(new int[]{6,1});
		coursesIndex1.add(new int[]{3,4});
		coursesIndex1.add(new int[]{1,2});
		coursesIndex1.add(new int[]{2,3});
		coursesIndex1.add(new int[]{6,2});
		coursesIndexs.add(coursesIndex1);
		
		ArrayList<int[]> coursesIndex2 = new ArrayList<int[]>();
		coursesIndex2.add(new int[]{1,4});
		coursesIndex2.add(new int[]{4,1});
		coursesIndex2.add(new int[]{5,2});
		coursesIndex2.add(new int[]{6,3});
		coursesIndexs.add(coursesIndex2);
		
		ArrayList<int[]> coursesIndex3 = new ArrayList<int[]>();
		coursesIndex3.add(new int[]{1,1});
		coursesIndexs.add(coursesIndex3);
		
		ArrayList<int[]> coursesIndex4 = new ArrayList<int[]>();
		coursesIndex4.add(new int[]{2,2});
		coursesIndex4.add(new int[]{3,2});
		coursesIndexs.add(coursesIndex4);
		
		ArrayList<int[]> coursesIndex5 = new ArrayList<int[]>();
		// The fifth group holds all 36 pairs, from {1,1}, {1,2} up to {6,6}.
		for(int i=1;i<=6;i++){
			for(int j=1;j<=6;j++){
				coursesIndex5.add(new int[]{i,j});
			}
		}
		coursesIndexs.add(coursesIndex5);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the share center's sharing flag whenever the screen comes back to the front.
		ShareCenter.getShareCenter().setIsSharing(false);
		// Recomputes every row and bar, so progress made on other screens shows on return.
		initView();
		// The Umeng page start here pairs with the page end in onPause.
		MobclickAgent.onPageStart("成就");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("成就");
		MobclickAgent.onPause(this);
	}
	private void initView() {
		AVUser currentUser = AVUser.getCurrentUser();
		// An anonymous user is treated like no user: default head images and zeroed bars.
		if (currentUser == null || currentUser.isAnonymous()) {
			isLogin = false;
		}else {
			isLogin = true;
			// Asynchronous; on error or an empty child list the title keeps its layout text.
			UserService.getUserChild(currentUser, new FindCallback<AVChild>() {
				@Override
				public void done(List<AVChild> avChildList, AVException e){
					if (e == null && avChildList != null && avChildList.size() > 0) {
						// Only the first child is used, with a fallback name when its nickname is
						// missing.
						String childName = avChildList.get(0).getString("nickname");
						if (childName == null) {
							childName = "宝贝";
						}
						achievement_new_title.setText(childName+"的成就");
					}
				}
			});
		}
		AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl.getInstanc();
		// Cleared in place, so repeated initView calls don't append to the flags of an earlier
		// run.
		if (achievementGetState == null) {
			achievementGetState = new ArrayList<>();
		}else {
			achievementGetState.clear();
		}
		for(int i=0;i<AchievementConstant_new.JIANGZHUANG_ACHIEVEMENT_POS.length;i++){
			int index = i;
			// Slots 0 to 4 map to records 1 to 5, and later slots skip five records: slot 5 gives
			// index 10, which reads record 11.
			if (index > 4) {
				index+=5;
			}
			AchievementLCDBModel dbModel = achievementLCDBControl.findAchievementByIndex(index + 1);
			// A missing record, or an isComplete of 0, counts as not earned.
			if (dbModel != null && dbModel.getIsComplete() != 0){
				achievementGetState.add(true);
				Debug.e(i + ":true");
			}else {
				achievementGetState.add(false);
				Debug.e(i + ":false");
			}
		}
		// Both branches install a new adapter, so the current isLogin value reaches the rows.
		if (jiangZhuangAdapter == null) {
			jiangZhuangAdapter = new JiangZhuangAdapter(isLogin, achievementGetState);
			achievement_new_lv1.setAdapter(jiangZhuangAdapter);
		}else {
			jiangZhuangAdapter = new JiangZhuangAdapter(isLogin, achievementGetState);
			achievement_new_lv1.setAdapter(jiangZhuangAdapter);
		}
		achievement_new_lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An earned slot opens the completed dialog, placed from the tapped view's x, the
				// row's y and the view's width.
				if(achievementGetState.get(position)){
					DialogCompletedJiangZhuang dialog = new DialogCompletedJiangZhuang(AchievementActivityL_new.this, 
							position, view.getX(), achievement_new_lv1.getY(), view.getWidth());
							dialog.show();
				}else{
					DialogAchievementNotCompleted dialog;
					// Positions 0 to 3 list unit icons with per-unit states; a unit counts as
					// complete when its complete count is at least 7. For example, position 1
					// checks {1,4}, {4,1}, {5,2} and {6,3}.
					if (position <= 3) {
						ChildUnitDBControl childUnitDBControl = ChildUnitDBControl.getInstanc();
						ArrayList<Boolean> completeStates = new ArrayList<Boolean>();
						ArrayList<String> icons_name = new ArrayList<String>();
						ArrayList<int[]> coursesIndex = coursesIndexs.get(position);
						for(int i=0;i<coursesIndex.size();i++){
							// For example, the pair {6,1} gives app/course/icon/group6_1.png.
							icons_name.add("app/course/icon/group"+coursesIndex.get(i)[0]+"_"+coursesIndex.get(i)[1]+".png");
							if (childUnitDBControl.getCompleteNumByLevelAndUnit(coursesIndex.get(i)[0], coursesIndex.get(i)[1]) >= 7) {
								completeStates.add(true);
							}else {
								completeStates.add(false);
							}
						}
						Debug.e("未完成"+position,"icons_name:"+icons_name.toString()+"completeStates:"+completeStates.toString());
						dialog = new DialogAchievementNotCompleted(AchievementActivityL_new.this, position, icons_name, completeStates, null, null);
					}else {
						// Uses the same offset as the mapping above: position 4 stays 4 and
						// position 5 becomes 10, so it reads record 11, the same record that
						// decided the slot's earned flag.
						int position_r = -1;
						if (position == 4) {
							position_r = position;
						}else {
							position_r = position + 5;
						}
						int completeNum = -1;
						AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
						AchievementDBModel achievementDBModel;
						// The record read is position_r + 1, except that position_r 7 reads record
						// 6.
						if (position_r == 7) {
							achievementDBModel = achievementDBControl.findAchievementByIndex(5+1);
						}else {
							achievementDBModel = achievementDBControl.findAchievementByIndex(position_r + 1);
						}
						// A missing record shows a progress of 0.
						if (achievementDBModel == null) {
							completeNum = 0;
						}else {
							completeNum = achievementDBModel.getIsAchievementCompletedNum();
						}
						Debug.e("position_r="+position_r+" completeNum="+completeNum);
						// The dialog id is position_r + 1, and the info and target are taken at
						// position_r. For example, position 5 gives id 11 with
						// achievementInfos[10] and the text "当前进度：" + count + "/" +
						// achievementTimess[10].
						dialog = new DialogAchievementNotCompleted(AchievementActivityL_new.this, position_r+1, null, null, AchievementConstant.achievementInfos[position_r], "当前进度："+completeNum+"/"+AchievementConstant.achievementTimess[position_r]);
					}
					dialog.show();
				}
			}
		});
		if (achievementProgressState == null) {
			achievementProgressState = new ArrayList<>();
		}else {
			achievementProgressState.clear();
		}
		for(int i=0;i<AchievementConstant_new.JIANGBEI_ACHIEVEMENT_POS.length;i++){
			int index = i;
			// JiangBei slots start at index 6, so slot 0 reads record 6; index 7 reads record 5
			// instead.
			index = index + 6;
			int completeNum = -1;
			AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
			AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(index==7?5:index);
			if (achievementDBModel == null) {
				completeNum = 0;
			}else {
				completeNum = achievementDBModel.getIsAchievementCompletedNum();
			}
			// Index 10 (slot 4) ignores the stored count and counts units over levels 1 to 6 and
			// units 1 to 6 whose complete count is at least 7, giving 0 to 36.
			if (index == 10) {
				completeNum = 0;
				ChildUnitDBControl childUnitDBControl = ChildUnitDBControl.getInstanc();
				for(int j=0;j<6;j++){
					for(int k=0 ; k<6 ;k++){
						if (childUnitDBControl.getCompleteNumByLevelAndUnit(j+1, k+1) >= 7) {
							completeNum++;
						}
					}
				}
			}
			// The fill is the count divided by achievementTimess[index - 1]; for example, a count
			// of 3 against a target of 12 gives 0.25.
			float progress = completeNum*1.0f/AchievementConstant.achievementTimess[index - 1]*1.0f;
			Debug.e("completeNum="+completeNum +" AchievementConstant.achievementTimess[index]=" + AchievementConstant.achievementTimess[index]);
			Debug.e("progress="+progress);
			// An LC record for the same index marked complete overrides the computed fill with
			// 1.0.
			AchievementLCDBModel dbModel = achievementLCDBControl.findAchievementByIndex(index);
			if (dbModel != null && dbModel.getIsComplete() != 0) {
				achievementProgressState.add(1.0f);
			}else {
				achievementProgressState.add(progress);
			}
		}
		if (jiangBeiAdapter == null) {
			jiangBeiAdapter = new JiangBeiAdapter(isLogin, achievementProgressState);
			achievement_new_lv2.setAdapter(jiangBeiAdapter);
		}else {
			jiangBeiAdapter = new JiangBeiAdapter(isLogin, achievementProgressState);
			achievement_new_lv2.setAdapter(jiangBeiAdapter);
		}
		achievement_new_lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 1.0 or more opens the completed dialog; anything less shows the current count
				// against the target.
				if (achievementProgressState.get(position) >= 1.0f) {
					DialogCompletedJiangBei dialog = new DialogCompletedJiangBei(AchievementActivityL_new.this,
							position, view.getX(), achievement_new_lv2.getY(), view.getWidth());
					dialog.show();
				}else {
					// Same offset and record-5 substitution as the bar computation above, so the
					// dialog's count matches the bar.
					int position_r = position + 6;
					int completeNum = -1;
					AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
					AchievementDBModel achievementDBModel;
					achievementDBModel = achievementDBControl.findAchievementByIndex(position_r==7?5:position_r);
					if (achievementDBModel == null) {
						completeNum = 0;
					}else {
						completeNum = achievementDBModel.getIsAchievementCompletedNum();
					}
					// Position 4 recounts completed units exactly as the bar computation does.
					if (position_r == 10) {
						completeNum = 0;
						ChildUnitDBControl childUnitDBControl = ChildUnitDBControl.getInstanc();
						for(int i=0;i<6;i++){
							for(int j=0;j<6;j++){
								if (childUnitDBControl.getCompleteNumByLevelAndUnit(i+1, j+1) >= 7) {
									completeNum++;	
									Debug.e("level="+(i+1)+" unit="+(j+1)+" 完成");
								}
							}
						}
					}
					// The id is position_r + 1, and the info and target come from position_r - 1,
					// the same target used for the bar. For example, position 0 gives id 7 with
					// achievementInfos[5] and achievementTimess[5].
					DialogAchievementNotCompleted dialog = new DialogAchievementNotCompleted(AchievementActivityL_new.this, position_r+1, null, null, AchievementConstant.achievementInfos[position_r-1], "当前进度："+completeNum+"/"+AchievementConstant.achievementTimess[position_r-1]);
					dialog.show();
				}
			}
		});
		//初始化邀请活动部分
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.achievementnew_star);
		// Both bars start empty until user data is read; one decoded star bitmap is the source for
		// every bar.
		achievement_new_rqbp_star.setImageBitmap(toHorizontalProgressBitmap(bitmap, 0));
		achievement_new_czyh_star.setImageBitmap(toHorizontalProgressBitmap(bitmap, 0));
		if (isLogin) {
			// Asynchronous; the rqbp text and bar update when the related users arrive.
			UserService.getRelationUser(currentUser, new FindCallback<AVUser>() {
				@Override
				public void done(List<AVUser> relationUsers, AVException e) {
					if (e == null && relationUsers.size() > 0) {
						int num = 0;
						for(int i=0;i<relationUsers.size();i++){
							int coinnumber = relationUsers.get(i).getInt("coinnumber");
							String plaform = relationUsers.get(i).getString("plaform");
							// Counts only users whose "plaform" equals "web邀请注册" and whose
							// coinnumber is not 50; a null plaform is skipped.
							if (plaform != null && plaform.equals("web邀请注册") && coinnumber != 50) {
								num++;
							}
						}
						// The text is set before the clamp below, so it shows the real count.
						achievement_new_rqbp_txt.setText(num+"");
						// More than 30 fills the bar. Otherwise the count is raised to at least 5
						// and divided by 30, so 0 shows about 0.167, 12 shows 0.4 and 30 shows
						// 1.0.
						if (num > 30) {
							achievement_new_rqbp_star.setImageBitmap(toHorizontalProgressBitmap(bitmap, 1));
						}else {
							if (num < 5) {
								num = 5;
							}
							achievement_new_rqbp_star.setImageBitmap(toHorizontalProgressBitmap(bitmap, num*1.0f/30.0f));
						}
					}else {
						achievement_new_rqbp_txt.setText("0");
						achievement_new_rqbp_star.setImageBitmap(toHorizontalProgressBitmap(bitmap, 0));
					}
				}
			});

			int landingDaysNum = currentUser.getInt("landingDays");
			achievement_new_czyh_txt.setText(landingDaysNum+"");
			// More than 301 days fills the bar; otherwise getProgress gives a percent, so 15 days
			// gives 50 minus r, about 0.45 to 0.49.
			if (landingDaysNum > 301) {
				achievement_new_czyh_star.setImageBitmap(toHorizontalProgressBitmap(bitmap, 1));
			}else {
				achievement_new_czyh_star.setImageBitmap(toHorizontalProgressBitmap(bitmap, getProgress(landingDaysNum)*1.0f/100.0f));
			}
		}else {
			// Logged out: both texts show 0 and both bars are empty.
			achievement_new_rqbp_txt.setText("0");
			achievement_new_czyh_txt.setText("0");
			achievement_new_rqbp_star.setImageBitmap(toHorizontalProgressBitmap(bitmap, 0));
			achievement_new_czyh_star.setImageBitmap(toHorizontalProgressBitmap(bitmap, 0));
		}
	}

	/**
	 * Maps the day count to a stepped percent, then subtracts a random 1 to 5, so the result can
	 * differ on each call; for example, 8 days gives 40, so 35 to 39. Counts of 1 or less,
	 * including 0, use 25.
	 */
	private int getProgress(int landingDaysNum) {
		Random random = new Random();
		int progress = 0;
		// nextInt(5) gives 0 to 4, the modulo leaves it unchanged, and adding 1 makes r 1 to 5.
		int r = random.nextInt(5)%5 + 1;
		if (landingDaysNum <= 1 ) {
			progress = 25;
		}else if (landingDaysNum >= 2 && landingDaysNum <= 3) {
			progress = 30;
		}else if (landingDaysNum >= 4 && landingDaysNum <= 6) {
			progress = 35;
		}else if (landingDaysNum >= 7 && landingDaysNum <= 10) {
			progress = 40;
		}else if (landingDaysNum >= 11 && landingDaysNum <= 20) {
			progress = 50;
		}else if (landingDaysNum >= 21 && landingDaysNum <= 40) {
			progress = 60;
		}else if (landingDaysNum >= 41 && landingDaysNum <= 50) {
			progress = 70;
		}else if (landingDaysNum >= 51 && landingDaysNum <= 80) {
			progress = 80;
		}else if (landingDaysNum >= 81 && landingDaysNum <= 100) {
			progress = 85;
		}else if (landingDaysNum >= 101 && landingDaysNum <= 200) {
			progress = 90;
		}else if (landingDaysNum >= 201 && landingDaysNum <= 300) {
			progress = 95;
		}else if(landingDaysNum >= 301){
			progress = 99;
		}
		return progress-r;
	}
	/**
	 * True between the login toast and the delayed jump to login; it blocks repeated toasts and
	 * the czyh login jump during that window.
	 */
	private boolean isSkipping = false;

	@OnClick({R.id.achievement_new_back_btn,R.id.achievement_new_rqbp_rl,R.id.achievement_new_czyh_rl})
	public void onClick(View v){
		if (v == achievement_new_back_btn) {
			this.finish();
		}else if (v == achievement_new_rqbp_rl) {
			AVUser currentUser = AVUser.getCurrentUser();
			if (currentUser == null || currentUser.isAnonymous()) {
				if (isSkipping) {
					return;
				}
				isSkipping = true;
				Toast.makeText(this,"为确保邀请奖励顺利发放，请您注册/登录。",Toast.LENGTH_LONG).show();
				// Timer runs the task on its own thread; the task clears the flag, opens login,
				// then cancels the timer so that thread ends.
				final Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						isSkipping = false;
						EntryLoginActivity.goLoginActivity(AchievementActivityL_new.this);
						timer.cancel();
					}
				};
				timer.schedule(task, 1500);
			}else {
				startActivity(new Intent(this,InviteFriend_qr.class));
			}
		}else if (v == achievement_new_czyh_rl) {
			AVUser currentUser = AVUser.getCurrentUser();
			// czyh: a logged-out user goes straight to login, unless a delayed rqbp jump is
			// already pending.
			if (currentUser == null || currentUser.isAnonymous()) {
				if (!isSkipping) {
					EntryLoginActivity.goLoginActivity(AchievementActivityL_new.this);
				}
			}else {
				startActivity(new Intent(this,Achievement_CZYH.class));
			}
		}
	}
	/**
	 * The slot count comes from the length of the position array. The adapter keeps a reference to
	 * the list it is given, so it reads whatever initView last put there.
	 */
	public class JiangZhuangAdapter extends BaseAdapter{
		private List<Boolean> achievementGetState;
		private boolean isLogin;
		private JiangZhuangAdapter(){}
		public JiangZhuangAdapter(boolean isLogin,List<Boolean> achievementGetState) {
			this.achievementGetState = achievementGetState;
			this.isLogin = isLogin;
		}
		
		@Override
		public int getCount() {
			return AchievementConstant_new.JIANGZHUANG_ACHIEVEMENT_POS.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds one slot: it reuses or inflates the row, adds a new head image and picks the slot
		 * image by the earned flag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AchievementActivityL_new.this).inflate(R.layout.achievement_new_jiangzhuang_item, null);
			}
			// A new head image is created on each call and replaces any head already in a reused
			// row view.
			ImageView achievement_new_jiangzhuang_item_head = new ImageView(AchievementActivityL_new.this);
			ImageView achievement_new_jiangzhuang_item_jiangzhuang = (ImageView) convertView.findViewById(R.id.achievement_new_jiangzhuang_item_jiangzhuang);
			RelativeLayout achievement_new_jiangzhuang_item_rl = (RelativeLayout) convertView.findViewById(R.id.achievement_new_jiangzhuang_item_rl);
			if (!isLogin) {
				achievement_new_jiangzhuang_item_head.setBackgroundResource(R.drawable.user_image_default_child);
			}else {
				try {
					// Loads the child photo from a fixed file, shrinks it to at most 300 by 300
					// and rounds it with a colored line; a missing file or any exception falls
					// back to the default head.
					String savepath = PathUtils.getPhotoPath() + "childphoto.temp";
					if(ImageUtils.isFileExists(savepath)) {
						Bitmap bitmap = PhotoUtils.getImageThumbnail(savepath, 300, 300);
						bitmap = PhotoUtils.toRoundCornerwithLine(bitmap, Color.parseColor("#ffc600"), 0);
						BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
						achievement_new_jiangzhuang_item_head.setBackground(bitmapDrawable);
					} else {
						achievement_new_jiangzhuang_item_head.setBackgroundResource(R.drawable.user_image_default_child);
					}
				}catch (Exception e){
					achievement_new_jiangzhuang_item_head.setBackgroundResource(R.drawable.user_image_default_child);
				}
			}
			// Earned slots use the image at the same position in the S array; the others use the G
			// array.
			if (achievementGetState.get(position)) {
				achievement_new_jiangzhuang_item_jiangzhuang.setImageBitmap(BitmapFactory.decodeResource(getResources(), AchievementConstant_new.Achievement_new_JIANGZHUANG_S[position]));
			}else {
				achievement_new_jiangzhuang_item_jiangzhuang.setImageBitmap(BitmapFactory.decodeResource(getResources(), AchievementConstant_new.Achievement_new_JIANGZHUANG_G[position]));
			}
			Resources rMine = getResources();
			TypedValue outValue = new TypedValue();
			rMine.getValue(R.dimen.achievement_new_lv1_item_w, outValue, true);
			// The head is a square item_width × 240 / 1526 wide, so an item_width of 763 px gives
			// 120 px. Its left and bottom margins are the slot's percents times item_width.
			float item_width = getResources().getDimension(R.dimen.achievement_new_lv1_item_w);
			
			RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams((int)(item_width*240.0f/1526.0f),(int)(item_width*240.0f/1526.0f));
			params0.leftMargin = (int)(AchievementConstant_new.JIANGZHUANG_ACHIEVEMENT_POS[position].getPercent_left()*item_width);
			params0.bottomMargin = (int)(AchievementConstant_new.JIANGZHUANG_ACHIEVEMENT_POS[position].getPercent_bottom()*item_width);
			params0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			achievement_new_jiangzhuang_item_head.setLayoutParams(params0);
			
			// Keeps exactly one head per row, even when convertView is a recycled row.
			replaceHead(achievement_new_jiangzhuang_item_rl, achievement_new_jiangzhuang_item_head);
			return convertView;
		}

	}
	/**
	 * Same layout steps as the JiangZhuang adapter; each slot shows its G image with its S image
	 * cropped by the fill fraction on top.
	 */
	public class JiangBeiAdapter extends BaseAdapter{
		private List<Float> achievementProgressState;
		private boolean isLogin;
		private JiangBeiAdapter(){}
		private JiangBeiAdapter(boolean isLogin,List<Float> achievementProgressState) {
			this.isLogin = isLogin;
			this.achievementProgressState = achievementProgressState;
		}
		@Override
		public int getCount() {
			return AchievementConstant_new.JIANGBEI_ACHIEVEMENT_POS.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AchievementActivityL_new.this).inflate(R.layout.achievement_new_jiangbei_item, null);
			}
			ImageView achievement_new_jiangbei_item_head = new ImageView(AchievementActivityL_new.this);
			RelativeLayout achievement_new_jiangbei_item_rl = (RelativeLayout) convertView.findViewById(R.id.achievement_new_jiangbei_item_rl);
			ImageView achievement_new_jiangbei_item_jiangbei_g = (ImageView) convertView.findViewById(R.id.achievement_new_jiangbei_item_jiangbei_g);
			ImageView achievement_new_jiangbei_item_jiangbei = (ImageView) convertView.findViewById(R.id.achievement_new_jiangbei_item_jiangbei);
			if (!isLogin) {
				achievement_new_jiangbei_item_head.setBackgroundResource(R.drawable.user_image_default_child);
			}else {
				try {
					String savepath = PathUtils.getPhotoPath() + "childphoto.temp";
					if(ImageUtils.isFileExists(savepath)) {
						Bitmap bitmap = PhotoUtils.getImageThumbnail(savepath, 300, 300);
						bitmap = PhotoUtils.toRoundCornerwithLine(bitmap, Color.parseColor("#ffc600"), 0);
						BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
						achievement_new_jiangbei_item_head.setBackground(bitmapDrawable);
					} else {
						achievement_new_jiangbei_item_head.setBackgroundResource(R.drawable.user_image_default_child);
					}
				}catch (Exception e){
					achievement_new_jiangbei_item_head.setBackgroundResource(R.drawable.user_image_default_child);
				}
			}

			// The G image is the background; the S image above it keeps only its top fraction, so
			// a fill of 0.25 shows the top quarter.
			achievement_new_jiangbei_item_jiangbei_g.setBackgroundResource(AchievementConstant_new.Achievement_new_JIANGBEI_G[position]);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), AchievementConstant_new.Achievement_new_JIANGBEI_S[position]);
			achievement_new_jiangbei_item_jiangbei.setImageBitmap(toProgressBitmap(bitmap, achievementProgressState.get(position)));
			
			Resources rMine = getResources();
			TypedValue outValue = new TypedValue();
			rMine.getValue(R.dimen.achievement_new_lv2_item_w, outValue, true);
			float item_width = getResources().getDimension(R.dimen.achievement_new_lv2_item_w);
			
			// Head side is item_width × 260 / 890, so an item_width of 445 px gives 130 px.
			RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams((int)(item_width*260.0f/890.0f),(int)(item_width*260.0f/890.0f));
			params0.leftMargin = (int)(AchievementConstant_new.JIANGBEI_ACHIEVEMENT_POS[position].getPercent_left()*item_width);
			params0.bottomMargin = (int)(AchievementConstant_new.JIANGBEI_ACHIEVEMENT_POS[position].getPercent_bottom()*item_width);
			params0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			achievement_new_jiangbei_item_head.setLayoutParams(params0);
			
			replaceHead(achievement_new_jiangbei_item_rl, achievement_new_jiangbei_item_head);
			
			return convertView;
		}
		
	}

	/** Adds the head to the row layout in place of the head that a reused row already holds. */
	private static void replaceHead(RelativeLayout row, View head) {
		// The tag finds the head added by an earlier getView call on this recycled row.
		View oldHead = row.findViewWithTag("achievement_new_item_head");
		if (oldHead != null) {
			row.removeView(oldHead);
		}
		head.setTag("achievement_new_item_head");
		row.addView(head);
	}

	/**
	 * Filled in onCreate and read by the lv1 click listener.
	 */
	List<ArrayList<int[]>> coursesIndexs;
	public void onEventMainThread(NoneEvent noneEvent){
		
	}

	/***
	 * Returns a copy of the bitmap with only the top part, given as a
	 * fraction of its height, left visible.
	 *
	 * @param bitmap
	 *            Source image
	 * @param progress
	 *            Visible fraction of the height
	 * @return
	 */
	private Bitmap toProgressBitmap(Bitmap bitmap, float progress) {
		// Returns a new bitmap of the source's size: a white rectangle covering the top fraction
		// is drawn first, then the source is drawn through it.
		int widthBg = bitmap.getWidth();
		int heightBg = bitmap.getHeight();
		float left = 0.0f;
		float top = 0.0f;
		float right = widthBg;// + left
		// For example, a height of 200 and a progress of 0.3 give a bottom of 60; src and dst are
		// equal, so nothing is scaled.
		float bottom = heightBg * progress;// + top


		// Output bitmap of the source's size
		Bitmap newmap = Bitmap.createBitmap(widthBg, heightBg, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(newmap);

		Paint paint = new Paint();
		Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		Rect dst = new Rect((int) left, (int) top, (int) right, (int) bottom);
		// Draw the bottom layer
		RectF rf = new RectF(dst);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		canvas.drawRect(rf, paint);
		// Draw the top layer
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return newmap;
	}
	/**
	 * Same layering as toProgressBitmap, but it keeps the left fraction of the width. A progress
	 * of 0 gives an empty rectangle and a fully transparent bitmap; a width of 100 with 0.4 keeps
	 * 40 columns.
	 */
	private Bitmap toHorizontalProgressBitmap(Bitmap bitmap, float progress) {
		int widthBg = bitmap.getWidth();
		int heightBg = bitmap.getHeight();
		float left = 0.0f;
		float top = 0.0f;
		float right = widthBg * progress;// + left
		float bottom = heightBg;// + top


		// Output bitmap of the source's size
		Bitmap newmap = Bitmap.createBitmap(widthBg, heightBg, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(newmap);

		Paint paint = new Paint();
		Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		Rect dst = new Rect((int) left, (int) top, (int) right, (int) bottom);
		// Draw the bottom layer
		RectF rf = new RectF(dst);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		canvas.drawRect(rf, paint);
		// Draw the top layer
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return newmap;
	}
}
