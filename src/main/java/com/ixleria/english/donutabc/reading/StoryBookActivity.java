/*
 * Shows the detail screen for one picture book and decides whether the book is locked, still needs
 * downloading or can be opened. The screen is entered through a shared-element transition from a
 * shelf or from a locally saved book. The static toStoryBookActivity methods store the chosen book
 * in static fields before the activity starts. onCreate binds the views, changeAnimation plays the
 * entry animation and onBackPressed plays the reverse before finishing. Clicks go through
 * toCheckGame, which buys the book with coins, shares it to unlock it, or downloads its image and
 * audio archives; skipToGame then opens the make or read screen. Static completeMake and
 * completeRead record achievement progress in the achievement databases and in default shared
 * preferences.
 */
package com.ixleria.english.donutabc.reading;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.kale.activityoptions.ActivityCompatICS;
import com.kale.activityoptions.ActivityOptionsCompatICS;
import com.kale.activityoptions.transition.TransitionCompat;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.AchievementLCDBControl;
import com.ixleria.english.donutabc.db.MyPicturePookDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.ixleria.english.donutabc.db.model.AchievementLCDBModel;
import com.ixleria.english.donutabc.db.model.MyPictureBookDBModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookList;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.synchronization.SyncUserCoin;
import com.ixleria.english.donutabc.task.TaskActivity;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.dialog.CourseGetCoinDialog;
import com.ixleria.english.donutabc.ui.dialog.PictureBookExchangeDialog;
import com.ixleria.english.donutabc.ui.dialog.ShareConfirmDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The book data, the entry mode and the context are static, so every instance shares them and they
 * keep their values after the activity finishes. Callers must set them through toStoryBookActivity
 * before the activity is created.
 */
public class StoryBookActivity extends BaseActivity {
    private RelativeLayout storybook_home_rl;
   
    private TextView storybook_content;
    private TextView storybook_title;
    private TextView storybook_word;
    private Button storybook_listen;
    private Button storybook_make;
    private Button close;
   
    private ImageView storybook_light;
    private ImageView storybook_lamp;
    private ImageView storybook_bookshelf_snow;
    private ImageView donut_huohua;
    private ImageView storybook_clock;
   
    /**
     * Frame animation taken from donut_huohua's drawable in initView; onCreate sets it to loop and
     * starts it.
     */
    private AnimationDrawable donut_huohua_anim;
    private ImageView storybook_bookshelf_left;
    private ImageView storybook_bookshelf_right;

    private ImageView storybook_home_head;
    private ImageView storybook_home_hand;
    private ImageView storybook_home_gap1;
    private ImageView storybook_home_gap2;
    private ImageView storybook_home_iv_top;
    
    /**
     * storybook_rl is the panel that slides in on entry and out in onBackPressed; the make and
     * read layouts below only fade.
     */
    private RelativeLayout storybook_rl;
    private RelativeLayout storybook_make_rl;
    private RelativeLayout storybook_read_rl;
    
    /**
     * Shown instead of storybook_home_rl when isFromHome is false; initView hides whichever of the
     * two does not apply.
     */
    private RelativeLayout storybook_home_rl_short;
   
    /**
     * Faded only to half alpha on entry, unlike the other views, which reach full alpha.
     */
    private ImageView storybook_top_bg;
    private ImageView storybook_book;
    private ImageView storybook_label;
    /**
     * Its tag holds one of the BOOK_STATE constants. changeUIState, changeUIStateLocal, the
     * download dialog callback and the local cover click write it, and toCheckGame reads it to
     * choose an action. Its background shows the buy lock, the share lock or the download icon.
     */
    private ImageView storybook_lock_download;
    private LinearLayout storybook_top_bg_ll1;
   
    /**
     * Remote book shown on this screen; null when the screen is opened from a local record.
     */
    private static AVPictureBookList avPictureBook;
  
    /**
     * Application context assigned in onCreate. The static achievement checks read shared
     * preferences through it, so they depend on an instance having been created first.
     */
    private static Context context;
    /**
     * Preference key for the comma-separated order numbers of books finished in make mode, counted
     * by achievement 8.
     */
    public static final String COMPLETE_MAKE_ORDERNUMBER="COMPLETE_MAKE_ORDERNUMBER";
    /**
     * Preference key for the comma-separated order numbers of books finished in read mode, counted
     * by achievement 16.
     */
    public static final String COMPLETE_ORDERNUMBER="COMPLETE_ORDERNUMBER";
    
    /**
     * Created in SyncUserCoin's onPreExecute inside the exchange dialog. It is dismissed when the
     * sync fails or when purchasePictureBookIn reaches an outcome.
     */
    private  ProgressDialog progressDialog;
    
    /**
     * Tag values for storybook_lock_download: locked (buy or share needed), unlocked but the
     * archives are not both downloaded, and both archives downloaded.
     */
    private static final int BOOK_STATE_LOCKED=0;
    private static final int BOOK_STATE_UNDOWNLOAD=1;
    private static final int BOOK_STATE_DOWNLOADED=2;
    /**
     * Selects the screen skipToGame opens; every click handler sets it before calling toCheckGame
     * or skipToGame.
     */
    private int toGameType = TO_GAME_TYPE_MAKE;
    private static final int TO_GAME_TYPE_MAKE = 0;
    private static final int TO_GAME_TYPE_READ= 1;
    /**
     * Chooses the tall home layout and its animations, or the short layout. The remote overload of
     * toStoryBookActivity sets it from its argument; the local overload always sets false.
     */
    private static boolean isFromHome = true;
    
    /**
     * Becomes true when the first transition animation ends. Later transition callbacks then skip
     * hiding the views and replaying the entry fade-ins.
     */
    boolean isEntered=false;
    
    /**
     * Local book record, used whenever isFromLocal is true; only the local overload of
     * toStoryBookActivity assigns it.
     */
    public static MyPictureBookDBModel myPictureBookDBModel;
    
	/**
	 * Records make-mode completion of the book with this order number toward achievement 8; it
	 * needs context to have been set by onCreate.
	 */
	public static void completeMake(int orderNumber){
		checkAchieve8(orderNumber);
		Log.e("故事书分享", "completeMake");
	}
	
	/**
	 * Runs the four read-completion checks. Achievements 13 and 14 depend on today's date, 15 on
	 * any completion, and 16 on the number of distinct order numbers.
	 */
	public static void completeRead(int orderNumber){
		Debug.e("completeRead======="+orderNumber);
		checkAchieve13();
		checkAchieve14();
		checkAchieve15();
		checkAchieve16(orderNumber);
	}
	
	/**检测圣诞节（12月24日、25日）读绘本的成就*/
	private static void checkAchieve13(){
		// Every check first looks at the AchievementLCDBControl record; if it is marked complete
		// (isComplete 1), nothing more is done.
		AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl.getInstanc();
		AchievementLCDBModel achievementLCDBModel = achievementLCDBControl.findAchievementByIndex(13);
		if(achievementLCDBModel!=null && achievementLCDBModel.getIsComplete()==1){
			return;
		}
		// Then the local record is checked; a count at or above the achievement's target also
		// stops the check.
		AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
		AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(13);
		if(achievementDBModel!=null && achievementDBModel.getIsAchievementCompletedNum()>=1){
			return;
		}
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so 11 is December; only the 24th or the 25th qualifies.
		int month = calendar.get(Calendar.MONTH);
		int date = calendar.get(Calendar.DATE);
		if(month == 11 && (date ==24 || date == 25)){
			saveAchievementRecord(13);
		}
	}
	
	/**检测元旦读绘本的成就*/
	private static void checkAchieve14(){
		AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl.getInstanc();
		AchievementLCDBModel achievementLCDBModel = achievementLCDBControl.findAchievementByIndex(14);
		if(achievementLCDBModel!=null && achievementLCDBModel.getIsComplete()==1){
			return;
		}
		AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
		AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(14);
		if(achievementDBModel!=null && achievementDBModel.getIsAchievementCompletedNum()>=1){
			return;
		}
		Calendar calendar=Calendar.getInstance();
		int month=calendar.get(Calendar.MONTH);
		int date = calendar.get(Calendar.DATE);
		// Month 0 is January, so only January 1 qualifies.
		if(month==0&&date==1){
			saveAchievementRecord(14);	
		}
	}

	/**检测首次读完绘本的成就*/
	private static void checkAchieve15(){
		AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl.getInstanc();
		AchievementLCDBModel achievementLCDBModel = achievementLCDBControl.findAchievementByIndex(15);
		if(achievementLCDBModel!=null && achievementLCDBModel.getIsComplete()==1){
			return;
		}
		AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
		AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(15);
		if(achievementDBModel!=null && achievementDBModel.getIsAchievementCompletedNum()>=1){
			return;
		}
		// There is no date or count condition, so the first read completion that reaches this line
		// earns it. That happens only while no local record exists or its count is below 1.
		saveAchievementRecord(15);	
	}

	/**检测读完20本不同绘本的成就*/
	private static void checkAchieve16(int orderNumber){
		AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl.getInstanc();
		AchievementLCDBModel achievementLCDBModel = achievementLCDBControl.findAchievementByIndex(16);
		if(achievementLCDBModel!=null && achievementLCDBModel.getIsComplete()==1){
			return;
		}
		AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
		AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(16);
		// Stops once 20 distinct books have been counted.
		if(achievementDBModel!=null && achievementDBModel.getIsAchievementCompletedNum()>=20){
			return;
		}
		//完成绘本的序号存放在sp中 如果这本书看过了 就停止操作
		String order_array=PreferenceManager.getDefaultSharedPreferences(context).getString(COMPLETE_ORDERNUMBER, "");
		// Example: a stored list of "4,9" with orderNumber 9 returns without counting, and
		// orderNumber 11 goes on. An empty preference splits to one empty element, which never
		// matches.
		String[] orderArray =order_array.split(",");
		for(String s:orderArray){
			if(s.equals(orderNumber+"")){
				return;
			}
		}
		// The order number is passed as the second vararg so saveAchievementRecord can append it
		// to the preference list.
		saveAchievementRecord(16,orderNumber);	
	}
	
    /**检测做完10本不同绘本的成就*/
    private static void checkAchieve8(int orderNumber){
		AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl.getInstanc();
		AchievementLCDBModel achievementLCDBModel = achievementLCDBControl.findAchievementByIndex(8);
		if(achievementLCDBModel!=null && achievementLCDBModel.getIsComplete()==1){
			return;
		}
		AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
		AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(8);
		// Same pattern as achievement 16, with a target of 10 distinct books made.
		if(achievementDBModel!=null && achievementDBModel.getIsAchievementCompletedNum()>=10){
			return;
		}
		//完成绘本的序号存放在sp中 如果这本书做过了 就停止操作
		String order_array=PreferenceManager.getDefaultSharedPreferences(context).getString(COMPLETE_MAKE_ORDERNUMBER, "");
		// A book whose order number is already in the make list is not counted again, so repeats
		// of one book never raise the count.
		String[] orderArray =order_array.split(",");
		for(String s:orderArray){
			if(s.equals(orderNumber+"")){
				return;
			}
		}
		// The order number is required here because the index 8 branches of saveAchievementRecord
		// read index[1].
		saveAchievementRecord(8,orderNumber);	
	}
    
	/**
	 * index[0] is the achievement number; index[1] is the book's order number and must be given
	 * for 8 and 16, since those branches read it. The method both updates the database count and,
	 * for 8 and 16, keeps the matching preference list in step.
	 */
	private static void saveAchievementRecord(int ... index){
		AchievementDBControl	 achievementDBControl=AchievementDBControl.getInstanc();
		AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(index[0]);
		// With no record yet, a record with count 1 is saved. For 8 and 16 the preference list is
		// written as just this one order number.
		if(achievementDBModel==null){
			achievementDBModel=new AchievementDBModel(index[0], 1);
			achievementDBControl.save(achievementDBModel);
			if(index[0]==16){
				SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
				sp.getString(COMPLETE_ORDERNUMBER, "");
				String new_order_array=index[1]+"";
				SharedPreferences.Editor e=sp.edit();
				e.putString(COMPLETE_ORDERNUMBER, new_order_array);
				e.commit();
			}else if(index[0]==8){
				SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
				sp.getString(COMPLETE_MAKE_ORDERNUMBER, "");
				String new_order_array=index[1]+"";
				SharedPreferences.Editor e=sp.edit();
				e.putString(COMPLETE_MAKE_ORDERNUMBER, new_order_array);
				e.commit();
			}
		}else{
			// With an existing record, the order number is appended and the count rises by one.
			// Example: list "4,9" with count 2, reading book 11, gives "4,9,11" and count 3.
			if(index[0]==16){
				SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
				String order_array=sp.getString(COMPLETE_ORDERNUMBER, "");
				String new_order_array=null;
				// An empty list gets the bare number, so the stored string never starts with a
				// comma.
				if(order_array.equals("")){
					new_order_array=index[1]+"";
				}else{
					new_order_array=order_array+","+index[1];
				}
				SharedPreferences.Editor e=sp.edit();
				e.putString(COMPLETE_ORDERNUMBER, new_order_array);
				e.commit();
				// The count grows by one per new order number, because checkAchieve16 returns
				// early for numbers already in the list.
				int des=achievementDBModel.getIsAchievementCompletedNum()+1;
				achievementDBModel.setIsAchievementCompletedNum(des);		
				achievementDBControl.update(achievementDBModel);
			}else if(index[0]==8){
				SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
				String order_array=sp.getString(COMPLETE_MAKE_ORDERNUMBER, "");
				String new_order_array=null;
				if(order_array.equals("")){
					new_order_array=index[1]+"";
				}else{
					new_order_array=order_array+","+index[1];
				}
				SharedPreferences.Editor e=sp.edit();
				e.putString(COMPLETE_MAKE_ORDERNUMBER, new_order_array);
				e.commit();
				int des=achievementDBModel.getIsAchievementCompletedNum()+1;
				achievementDBModel.setIsAchievementCompletedNum(des);		
				achievementDBControl.update(achievementDBModel);
			}else{
			achievementDBModel.setIsAchievementCompletedNum(1);		
			achievementDBControl.update(achievementDBModel);
			}}
	}
	
    /**
     * @param fromActivity 本页
     * @param imageView 起始页传过来的图片控件
     * @param pictureBook 书架子对象
     * @param fromHome 是否从首页进入
     */
    public static void toStoryBookActivity(Activity fromActivity, View imageView, AVPictureBookList pictureBook, boolean fromHome){
        // The remote entry point leaves myPictureBookDBModel as it is and sends the "from" extra
        // as false. The Pair ties the tapped cover view to storybook_book for the shared-element
        // transition.
        isFromHome = fromHome;
        avPictureBook = pictureBook;
        screenTransitAnimByPair(fromActivity,getIntent(fromActivity,false), Pair.create(imageView,R.id.storybook_book));
    }
    
    
    public static void toStoryBookActivity(Activity fromActivity, View imageView, MyPictureBookDBModel myPictureBookDBModel){
        // The local entry point clears avPictureBook, so initView takes its local branch, and it
        // always uses the short layout.
        isFromHome = false;
        StoryBookActivity.myPictureBookDBModel = myPictureBookDBModel;
        avPictureBook = null;
        screenTransitAnimByPair(fromActivity,getIntent(fromActivity,true), Pair.create(imageView,R.id.storybook_book));
    }
    
    
    
    /**
     * 本页Intent
     */
    private static Intent getIntent(Activity fromActivity,boolean isFromLocal){
        Intent intent = new Intent(fromActivity,StoryBookActivity.class);
        // onCreate reads this extra into isFromLocal.
        intent.putExtra("from",isFromLocal);
        return intent;
    }
    /**
     * 过渡动画
     *
     * @param fromActivity
     * @param intent
     * @param views View Pairs. common anim element
     */
    public static void screenTransitAnimByPair(Activity fromActivity, Intent intent, Pair<View, Integer>... views) {
    	
        Debug.d("screenTransitAnimByPairaaa");
        // Builds scene-transition options from the view-to-id pairs, then starts the activity with
        // them as its options bundle.
        ActivityOptionsCompatICS options = ActivityOptionsCompatICS.makeSceneTransitionAnimation(fromActivity, views);
        ActivityCompatICS.startActivity(fromActivity, intent, options.toBundle());
    }
    
    /**
     * Decides whether initView, changeAnimation and skipToGame read myPictureBookDBModel or
     * avPictureBook.
     */
    private boolean isFromLocal=false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, so these two calls come first.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);  //set support TransitionsEnable
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);  //set support TransitionsEnable
        setContentView(R.layout.activity_storybook);
        // Stores the application context in the static field the achievement checks use.
        context=this.getApplicationContext();
        isFromLocal=this.getIntent().getBooleanExtra("from", false);
        if(isFromLocal){
        	Debug.e("isFromLocal==true");
        }else{
        	Debug.e("isFromLocal==false");
        }
        // initView must run before changeAnimation, whose listener uses the view fields, and
        // before the frame animation starts, since initView fetches it.
        initView();
        changeAnimation();
        donut_huohua_anim.setOneShot(false);
        donut_huohua_anim.start();
    }

    private void changeAnimation() {
        // These callbacks can run again after the entry; isEntered makes the hiding and fade-ins
        // happen only on the first pass.
        TransitionCompat.addViewAnimListener(new TransitionCompat.ViewAnimationListener() {
            @Override
            public void onInitAnimationViews(View view, int id) {//setImagePhoto

                // load the image 
            	if(isFromLocal){
            		((ImageView) view).setImageBitmap( PhotoUtils.getImageThumbnail(myPictureBookDBModel.getImage(), 300, 300));
            	}else{
            		// Without a remote book the listener shows a toast and returns before the
            		// hiding block, so the other views stay visible.
            		if(avPictureBook==null){
            			Toast.makeText(StoryBookActivity.this, "加载绘本失败，请重试", Toast.LENGTH_SHORT).show();
            			return;
            		}
            		((ImageView) view).setImageBitmap( PhotoUtils.getcachePhoto(avPictureBook.getAVFile("image").getUrl()));
            	}
                // Views are hidden before the animation so that the fade-ins in
                // onViewAnimationStart start from invisible; close is scaled to 0 so that it can
                // pop in.
                if(!isEntered){//避免重复进入 跳出之后又重新进入
	                // hide the other views ------- MUST HIDE THEM before animation is started
	                ViewHelper.setAlpha(donut_huohua ,0);
	                ViewHelper.setAlpha(storybook_light, 0);
	                ViewHelper.setAlpha(storybook_lamp, 0);
	                ViewHelper.setAlpha(storybook_bookshelf_snow, 0);
	
	                ViewHelper.setScaleX(close, 0);
	                ViewHelper.setScaleY(close, 0);
	                
	                ViewHelper.setAlpha(storybook_label, 0);
	                ViewHelper.setAlpha(storybook_lock_download, 0);
	                ViewHelper.setAlpha(storybook_read_rl, 0);
	                ViewHelper.setAlpha(storybook_make_rl, 0);
	                
	                ViewHelper.setAlpha(storybook_title, 0);
	                ViewHelper.setAlpha(storybook_content, 0);
	                ViewHelper.setAlpha(storybook_word, 0);
	
	                ViewHelper.setAlpha(storybook_top_bg, 0);
	                ViewHelper.setAlpha(storybook_bookshelf_right, 0);
	                ViewHelper.setAlpha(storybook_bookshelf_left, 0);
	                ViewHelper.setAlpha(storybook_clock, 0);
                }
            }

            @Override
            public void onViewAnimationStart(View view, Animator animator) {//animation
            	// Screen size in pixels; the slide offsets below are fractions of it.
            	float screen_height = AppUtils.getDisPlayHeight(App.ctx);
                float screen_width = AppUtils.getDisPlayWidth(App.ctx);
                if(isEntered){//避免重复进入 跳出之后又重新进入
                	Debug.e("退出Storybook");
                }else{
                	Debug.e("进入Storybook");
	                // Most views fade in over 340 ms after a 1140 ms delay. The top background
	                // reaches only 0.5 alpha and starts at 1540 ms, and close bounces in at 1540
	                // ms.
	                ViewAnimator.animate(donut_huohua).alpha(0, 1).duration(340).startDelay(1140).start();
	                ViewAnimator.animate(storybook_light).alpha(0, 1).duration(340).startDelay(1140).start();
	                ViewAnimator.animate(storybook_lamp).alpha(0, 1).duration(340).startDelay(1140).start();
	                ViewAnimator.animate(storybook_bookshelf_snow).alpha(0, 1).duration(340).startDelay(1140).start();
	                ViewAnimator.animate(storybook_top_bg).alpha(0, 0.5f).duration(340).startDelay(1540).start();
	                ViewAnimator.animate(storybook_label).alpha(0, 1).duration(340).startDelay(1140).start();
	                ViewAnimator.animate(storybook_lock_download).alpha(0, 1).duration(340).startDelay(1140).start();
	                ViewAnimator.animate(storybook_make_rl).alpha(0, 1).duration(340).startDelay(1140).start();
	                ViewAnimator.animate(storybook_read_rl).alpha(0, 1).duration(340).startDelay(1140).start();
	                ViewAnimator.animate(storybook_bookshelf_left).alpha(0, 1).duration(340).startDelay(1140).start();
	                ViewAnimator.animate(storybook_bookshelf_right).alpha(0, 1).duration(340).startDelay(1140).start();
	                ViewAnimator.animate(storybook_clock).alpha(0, 1).duration(340).startDelay(1140).start();
	                
	                ViewAnimator.animate(storybook_title).alpha(0, 1).duration(340).startDelay(1140).start();
	                ViewAnimator.animate(storybook_content).alpha(0, 1).duration(340).startDelay(1140).start();
	                ViewAnimator.animate(storybook_word).alpha(0, 1).duration(340).startDelay(1140).start();
	
	                ViewAnimator.animate(close).scale(0, 1).duration(340).startDelay(1540).interpolator(new BounceInterpolator()).start();
	                if (isFromHome) {
	
	                    // The head rises to 10% of the screen height above zero, then drops to 25%
	                    // below its start over 500 ms, and fades out between 400 and 500 ms.
	                    // Example: height 800 with a start of 0 goes to -80 and then 200 pixels.
	                    ViewAnimator.animate(storybook_home_head).translationY(storybook_home_head.getTranslationY(),-0.1f*screen_height, storybook_home_head.getTranslationY()+0.25f*screen_height)
	                            .duration(500).startDelay(0).interpolator(new AccelerateInterpolator()).start();
	                    ViewAnimator.animate(storybook_home_head).alpha(1,0).duration(100).startDelay(400).start();
	                    // The hand starts from the head's translation with slightly smaller
	                    // offsets (8% and 23%), so the two move together.
	                    ViewAnimator.animate(storybook_home_hand).translationY(storybook_home_head.getTranslationY(),-0.08f*screen_height, storybook_home_head.getTranslationY()+0.23f*screen_height)
	                            .duration(500).startDelay(0).interpolator(new AccelerateInterpolator()).start();
	                    ViewAnimator.animate(storybook_home_hand).alpha(1,0).duration(100).startDelay(400).start();
	                    // With zero duration, the gaps and top image vanish at once at 400 ms.
	                    ViewAnimator.animate(storybook_home_gap1).alpha(1,0).duration(0).startDelay(400).start();
	                    ViewAnimator.animate(storybook_home_gap2).alpha(1,0).duration(0).startDelay(400).start();
	                    ViewAnimator.animate(storybook_home_iv_top).alpha(1,0).duration(0).startDelay(400).start();
	
	
	                    // The panel jumps up by a quarter of the screen width and becomes visible,
	                    // then slides back to 0 over 340 ms starting at 300 ms. Example: width
	                    // 1280 gives -320 to 0.
	                    float storybook_rl_translationY = storybook_rl.getTranslationY();
	                    ViewAnimator.animate(storybook_rl).translationY(0,-0.25f*screen_width).alpha(0,1).duration(0).start();
	                    ViewAnimator.animate(storybook_rl).translationY(storybook_rl_translationY-0.25f*screen_width,0).duration(340).startDelay(300)
	                            .interpolator(new DecelerateInterpolator()).start();
	
	                    // The top bar bumps up 10 pixels and back within 100 ms at 640 ms, which
	                    // is when the panel slide ends (300 + 340).
	                    ViewAnimator.animate(storybook_top_bg_ll1).translationY(storybook_top_bg_ll1.getTranslationY(), -10, storybook_top_bg_ll1.getTranslationY())
	                            .duration(100).startDelay(640).start();
	
	                } else {
	                    // The short layout disappears at 400 ms and the panel starts higher, 0.41
	                    // of the width. Example: width 1280 gives -524.8 pixels.
	                    ViewAnimator.animate(storybook_home_rl_short).alpha(1,0).duration(0).startDelay(400).start();
	                    //第一段
	                    float storybook_rl_translationY = storybook_rl.getTranslationY();
	                    ViewAnimator.animate(storybook_rl).translationY(0,-0.41f*screen_width).alpha(0,1).duration(0).start();
	                    ViewAnimator.animate(storybook_rl).translationY(storybook_rl_translationY-0.41f*screen_width,0).duration(340).startDelay(300)
	                            .interpolator(new DecelerateInterpolator()).start();
	
	                    ViewAnimator.animate(storybook_top_bg_ll1).translationY(storybook_top_bg_ll1.getTranslationY(), -10, storybook_top_bg_ll1.getTranslationY())
	                            .duration(100).startDelay(640).start();
	
	                }
                }
            }

            @Override
            public void onViewAnimationUpdate(View view, ValueAnimator valueAnimator, float progress) {//animation

            }

            @Override
            public void onViewAnimationEnd(View view, Animator animator) {//animation
            	// Only the first end sets the flag, so the entry work above never repeats.
            	if(!isEntered){
            		isEntered=true;
            	}
            }

            @Override
            public void onViewAnimationCancel(View view, Animator animator) {//animation

            }
        });

        //animation duration and interpolator
        TransitionCompat.setAnimDuration(0x154);
        TransitionCompat.setTimeInterpolator(new AccelerateDecelerateInterpolator());

        // you have to reset the origin layoutId
        TransitionCompat.startTransition(this, R.layout.activity_storybook);

    }
    
    
    /**
     * 兑换绘本
     */
    private void purchasePictureBook(final int need_coin_number){
    	// The first check uses the local balance, which toPurchasePictureBook has just synced.
    	UserDBControl userDBControl = UserDBControl.getInstanc();
        UserDBModel userDBModel = userDBControl.findUserDBModel();
        int coin_number = userDBModel.getIntCoinNumber();
        // Example: 30 coins and a price of 50 give -20, so the dialog reports 20 coins missing.
        final int remainingCoin=coin_number - need_coin_number;
        if (remainingCoin < 0) {//如果不足，跳转到赚钱或者充值窗口
            // The shortage is passed as a positive amount. Either button opens a TaskActivity tab
            // (1 or 0) and finishes this screen.
            CourseGetCoinDialog dialog = new CourseGetCoinDialog(false,this, need_coin_number,-remainingCoin,
                    new CourseGetCoinDialog.CourseGetCoinCallback() {
                        @Override
                        public void onPurchaseBtnClicked() { // to pucharse page
                            TaskActivity.toTaskActivityByIndex(StoryBookActivity.this, 1);
                            finish();
                        }

                        @Override
                        public void onEarnBtnClicked() { // to achievement page
                            TaskActivity.toTaskActivityByIndex(StoryBookActivity.this, 0);
                            finish();
                        }
                    });
            dialog.show();
        } else {
            // When the balance covers the price, the exchange dialog shows the price and the
            // current balance.
            PictureBookExchangeDialog dialog = new PictureBookExchangeDialog(this, need_coin_number, coin_number, new PictureBookExchangeDialog.PictureBookExchangeCallBack() {
                @Override
                public void done() {
               	
                }

                @Override
                public void onExchangeBtn(final PictureBookExchangeDialog dialog) {//点击兑换后的回调 进行网络访问等自定义操作
                    dialog.dismiss();
                    // Coins are synced first. On success the purchase waits for the server time
                    // callback before running, and the balance is checked again inside
                    // purchasePictureBookIn. An anonymous user buys only locally, below.
                    if (AVUser.getCurrentUser() != null && !AVUser.getCurrentUser().isAnonymous()) new SyncUserCoin(StoryBookActivity.this,false){
            			@Override
            			protected void onPreExecute() {
            				super.onPreExecute();
            				StoryBookActivity.this.progressDialog = Utils.showSpinnerDialog(StoryBookActivity.this);
               			 	StoryBookActivity.this.progressDialog.setMessage("处理请求中...");
            			}
            			@Override
            			protected void onPost(Exception e) {
            				if (e == null) {
            					Debug.e("11111");
            					App.getInstance().setServerTimeHttpCallback(new App.SetServerTimeSuccessCallback() {
    								@Override
    								public void onSuccess() {
    			            			purchasePictureBookIn(need_coin_number);
    								}
    							});
            				}else{
            					Debug.e("22222");
            					Toast.makeText(StoryBookActivity.this, "网络连接异常！", Toast.LENGTH_LONG).show();
            					StoryBookActivity.this.progressDialog.dismiss();
            				}
            			}}.execute();
                    // The anonymous branch buys locally with the book's title and order number,
                    // then runs the same success path as a server purchase.
                    AVUser user = AVUser.getCurrentUser();
                    if (user == null || user.isAnonymous()) {//未注册用户，直接本地操作
                    	Debug.e("333333");
                    	dialog.dismiss();
                        UserDBControl.getInstanc().purchaseStoryBook(avPictureBook.getString("title"),avPictureBook.getInt("orderNumber"), need_coin_number, new UserDBControl.PurchaseCallback() {
                            @Override
                            public void done() {
                            	purchaseSuccessCallback();
                            }

                            @Override
                            public void failure() {
                            }
                        });
                    }
                }
            });
            dialog.show();
        }
    }
    
    /**
     * 分享返回Handler
     */
    private Handler shareHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Debug.e("shareHandler handleMessage");
            //调用分享绘本的接口
            shareIn();
        }
    };
    /**
     * 分享绘本
     */
    public void shareIn() {
    	// Anonymous users record the share in the local database; registered users record it
    	// through UserService. Both paths refresh the lock state on success.
    	Debug.e("shareIn=====");
        AVUser user = AVUser.getCurrentUser();
        if(user==null || user.isAnonymous()){
        	 UserDBControl.getInstanc().shareStoryBook(avPictureBook.getInt("orderNumber"), new UserDBControl.ShareCallback() {
                 @Override
                 public void done() {
                     shareSuccessCallback();
                 }

                 @Override
                 public void failure() {
                     Toast.makeText(getApplicationContext(), "获得失败！", Toast.LENGTH_LONG).show();
                 }
             });
        	return;
        }
        UserService.shareStoryBook(avPictureBook.getInt("orderNumber"), new UserService.ShareCallback() {
            @Override
            public void done() {
                shareSuccessCallback();
            }

            @Override
            public void failure(int state) {
                Toast.makeText(getApplicationContext(), "获得失败！", Toast.LENGTH_LONG).show();
            }
        });
    }
    
    public void purchaseSuccessCallback() {
        // After an unlock, changeUIState re-evaluates the lock and download state and
        // downloadResouces either opens the book or shows the download dialog.
        MobclickAgent.onEvent(this, "book_coinget");
    	changeUIState();
        downloadResouces();
    }
    public void shareSuccessCallback(){
    	changeUIState();
    	downloadResouces();
    }
    
    /**用金币购买绘本*/
	private void purchasePictureBookIn(int need_coin_number){
		// The balance is checked again after the server sync and the server-time callback.
		// progressDialog must already exist, because this method is reached only through the
		// exchange dialog's sync.
		UserDBControl userDBControl=UserDBControl.getInstanc();
		UserDBModel userDBModel=userDBControl.findUserDBModel();
		int coin_number = userDBModel.getIntCoinNumber();
		final int remainingCoin=coin_number - need_coin_number;
		if (remainingCoin < 0) {//如果不足，跳转到赚钱或者充值窗口
			CourseGetCoinDialog dialog = new CourseGetCoinDialog(false,this, need_coin_number,-remainingCoin,
					new CourseGetCoinDialog.CourseGetCoinCallback() {
						@Override
						public void onPurchaseBtnClicked() { // to pucharse page
							TaskActivity.toTaskActivityByIndex(StoryBookActivity.this, 1);
						}

						@Override
						public void onEarnBtnClicked() { // to achievement page
							TaskActivity.toTaskActivityByIndex(StoryBookActivity.this, 0);
						}
					});
			dialog.show();
			// Unlike purchasePictureBook, this path does not finish the screen when a dialog
			// button is pressed.
			progressDialog.dismiss();
		}else{
			UserService.purchaseStoryBook(this, avPictureBook.getString("title"), avPictureBook.getInt("orderNumber"), need_coin_number, new UserService.PurchaseCallback() {
				@Override
				public void done() {
					progressDialog.dismiss();
					purchaseSuccessCallback();
				}
				@Override
				public void failure(int state) {
					progressDialog.dismiss();
					// State 0 shows the network dialog. State 1 means the book is already owned:
					// coins are synced again and the success path runs whatever the sync result.
					if(state==0){
						NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(StoryBookActivity.this);
						dialog.show();
					}else if(state==1){
						Utils.toastCenter("已经兑换");	
						new SyncUserCoin(StoryBookActivity.this,true){
							@Override
							protected void onPost(Exception e) {
								purchaseSuccessCallback();
							}}.execute();
					}
				}
			});
		}
	}
	
    /**
     * 同步金币后兑换绘本
     */
    private void toPurchasePictureBook(){
    	// Coins are synced first (forced with true), and the price is read from the book's "price"
    	// field once the sync succeeds.
    	MobclickAgent.onEvent(this, "book_coin");
    	new SyncUserCoin(this,true){
			@Override
			protected void onPost(Exception e) {
				if (e == null) {
					final int need_coin_number = avPictureBook.getInt("price");
					purchasePictureBook(need_coin_number);
				}else{
					Debug.e("toPurchasePictureBook = " + e.getMessage());
					Toast.makeText(getApplicationContext(), "网络连接异常！", Toast.LENGTH_LONG).show();
				}
			}}.execute();
    }
    /**
     * 指定绘本分享
     */
    private void toSharePictureBook(){
    	// For a registered user, the child's nickname is fetched and put into the share; otherwise
    	// the default name is used.
    	Debug.e("toSharePictureBook");
    	 AVUser user=AVUser.getCurrentUser();
    	  if(user!=null&&(!user.isAnonymous())){
    		  UserService.getUserChild(user, new FindCallback<AVChild>() {
      			@Override
      			public void done(List<AVChild> list, AVException e) {
      				// If the lookup fails, the default name is used.
      				if(e!=null){
      					 ShareCenter.getShareCenter().sharePictureBookUnlock(StoryBookActivity.this, shareHandler, avPictureBook.getAVFile("image").getUrl(), avPictureBook, "宝宝");
      				 }else{
      					 // Only the first child counts, and only a non-empty nickname replaces the
      					 // default.
      					 AVChild child = list.get(0);
      					 if((child != null)&&(child.getString("nickname")!=null)&&(child.getString("nickname").length()>0)){
      						 ShareCenter.getShareCenter().sharePictureBookUnlock(StoryBookActivity.this, shareHandler, avPictureBook.getAVFile("image").getUrl(), avPictureBook, child.getString("nickname"));
      					 }else {
      						  ShareCenter.getShareCenter().sharePictureBookUnlock(StoryBookActivity.this, shareHandler, avPictureBook.getAVFile("image").getUrl(), avPictureBook, "宝宝");
      					 }
      				 }}});
    	  }else {
    		   ShareCenter.getShareCenter().sharePictureBookUnlock(StoryBookActivity.this, shareHandler, avPictureBook.getAVFile("image").getUrl(), avPictureBook, "宝宝");
    	  } 
    }
    

    @Override
    protected void onResume() {
        super.onResume();
        // The sharing flag is cleared each time the screen resumes; the page and session analytics
        // start here and end in onPause.
        ShareCenter.getShareCenter().setIsSharing(false);
        MobclickAgent.onPageStart("绘本页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("绘本页");
        MobclickAgent.onPause(this);
    }

    private void initView() {
        storybook_bookshelf_snow = (ImageView) findViewById(R.id.storybook_bookshelf_snow);
        storybook_light = (ImageView) findViewById(R.id.storybook_light);
        storybook_lamp = (ImageView) findViewById(R.id.storybook_lamp);
        donut_huohua = (ImageView) findViewById(R.id.storybook_book_huohua);
        // The cast requires the layout to give this view an AnimationDrawable.
        donut_huohua_anim = (AnimationDrawable) donut_huohua.getDrawable();
        storybook_home_rl_short = (RelativeLayout) findViewById(R.id.storybook_home_rl_short);
        storybook_home_rl = (RelativeLayout) findViewById(R.id.storybook_home_rl);
        storybook_home_iv_top = (ImageView) findViewById(R.id.storybook_home_iv_top);
        storybook_home_head = (ImageView) findViewById(R.id.storybook_home_head);
        storybook_home_hand = (ImageView) findViewById(R.id.storybook_home_hand);
        storybook_home_gap1 = (ImageView) findViewById(R.id.storybook_home_gap1);
        storybook_home_gap2 = (ImageView) findViewById(R.id.storybook_home_gap2);
        storybook_top_bg_ll1 = (LinearLayout) findViewById(R.id.storybook_top_bg_ll1);
        storybook_read_rl = (RelativeLayout) findViewById(R.id.storybook_read_rl);
        storybook_make_rl = (RelativeLayout) findViewById(R.id.storybook_make_rl);
        storybook_bookshelf_left = (ImageView) findViewById(R.id.storybook_bookshelf_left);
        storybook_bookshelf_right = (ImageView) findViewById(R.id.storybook_bookshelf_right);
        storybook_clock = (ImageView) findViewById(R.id.storybook_clock);
        storybook_top_bg = (ImageView) findViewById(R.id.storybook_top_bg);
        storybook_rl = (RelativeLayout) findViewById(R.id.storybook_rl);
        storybook_listen = (Button) findViewById(R.id.storybook_listen);
        storybook_make = (Button) findViewById(R.id.storybook_make);
        storybook_title= (TextView) findViewById(R.id.storybook_title);
        storybook_content = (TextView) findViewById(R.id.storybook_content);
        storybook_word = (TextView) findViewById(R.id.storybook_word);
        close = (Button) findViewById(R.id.storybook_close);
        // Close goes through onBackPressed so the exit animation plays.
        close.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		storybook_book = (ImageView) findViewById(R.id.storybook_book);
        storybook_label = (ImageView) findViewById(R.id.storybook_label);
        storybook_lock_download = (ImageView) findViewById(R.id.storybook_lock_download);

        // Only one of the two home layouts stays visible, matching the branch the animations take.
        if (isFromHome) {
            storybook_home_rl_short.setVisibility(View.INVISIBLE);
        } else {
            storybook_home_rl.setVisibility(View.INVISIBLE);
        }
        
        // Remote branch. Tapping the cover opens reading through the lock and download check.
        if(avPictureBook!=null){
        	storybook_book.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

                    // 点击绘本跳转
                    toGameType = TO_GAME_TYPE_READ;
                    toCheckGame();
				}
			});
        	
        	 if(avPictureBook.getString("name")!=null){
             	storybook_title.setText(avPictureBook.getString("name"));
             }
        	 
        	 if(avPictureBook.getString("describe")!=null){
              	storybook_content.setText(avPictureBook.getString("describe"));
        	 }
            storybook_book.setImageBitmap( PhotoUtils.getcachePhoto(avPictureBook.getAVFile("image").getUrl()));
        	// changeUIState sets the tag before any click can reach toCheckGame, which unboxes it.
        	changeUIState();
			storybook_listen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Acts only while changeUIState has left the button enabled.
					if(storybook_listen.isEnabled()){
						toGameType = TO_GAME_TYPE_READ;
						toCheckGame();
					}
				}
			});
			storybook_make.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(storybook_make.isEnabled()){
						toGameType = TO_GAME_TYPE_MAKE;
						toCheckGame();
					}
			}});
        }else if(isFromLocal){
        	changeUIStateLocal();
        	storybook_book.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cover click forces the downloaded state before opening reading.
					storybook_lock_download.setVisibility(View.INVISIBLE);
		         	storybook_lock_download.setTag(BOOK_STATE_DOWNLOADED);	
					toGameType = TO_GAME_TYPE_READ;
					skipToGame();
				}
			});
        	
        	storybook_title.setText(myPictureBookDBModel.getName());
        	storybook_content.setText(myPictureBookDBModel.getDescribe());
        	storybook_book.setImageBitmap( PhotoUtils.getImageThumbnail(myPictureBookDBModel.getImage(), 300, 300));
        	
        	
        	storybook_listen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(storybook_listen.isEnabled()){
						toGameType = TO_GAME_TYPE_READ;
						skipToGame();
					}
				}
			});
			storybook_make.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(storybook_make.isEnabled()){
						toGameType = TO_GAME_TYPE_MAKE;
						skipToGame();
					}
			}});
        }
    }
    
    
    private void toCheckGame(){
    	 // The tag decides the action. A locked book with isLock 1 is bought with coins, and one
    	 // with isLock 2 is shared after confirmation. Any other isLock value while locked does
    	 // nothing.
    	 int state=(Integer) storybook_lock_download.getTag();
         if(state==BOOK_STATE_LOCKED){
         	if(avPictureBook.getInt("isLock")==1){
         		toPurchasePictureBook();
         	}else if(avPictureBook.getInt("isLock")==2){
         		new ShareConfirmDialog(this, new ShareConfirmDialog.ShareConfirmCallback() {
         			@Override
         			public void onDone() {
         				toSharePictureBook();
         			}}).show();
         	}
         }else if(state==BOOK_STATE_UNDOWNLOAD){
         	// Both unlocked states go to downloadResouces. It opens the game at once when both
         	// archives are complete and otherwise shows the download dialog.
         	downloadResouces();
         }else if(state==BOOK_STATE_DOWNLOADED){
         	downloadResouces();
         }
    }
    
    /**
     * A local record means the book was already saved, so everything is shown as unlocked and
     * downloaded.
     */
    public void changeUIStateLocal(){
    	storybook_label.setVisibility(View.INVISIBLE);
    	storybook_lock_download.setVisibility(View.INVISIBLE);
    	storybook_lock_download.setTag(BOOK_STATE_DOWNLOADED);
    	storybook_listen.setEnabled(true);
        storybook_make.setEnabled(true);
        storybook_listen.getBackground().setAlpha(255);
        storybook_make.getBackground().setAlpha(255);
    }
    

    /**
     * Example: isTuiJian 5 shows the label and skips the user check. isLock 0 is unlocked in every
     * case. isLock 1 that is not in the user's bought or shared lists is locked, with the buy icon
     * and disabled buttons.
     */
    public void changeUIState(){
    	boolean isLocked=false;
    	boolean isLimitFree=false;
    	if(avPictureBook.getInt("isTuiJian")==5){
    		storybook_label.setVisibility(View.VISIBLE);
    		isLimitFree=true;
    		Debug.e("orderNumber==="+avPictureBook.getInt("orderNumber"));
    	}else{
    		storybook_label.setVisibility(View.INVISIBLE);
    		isLimitFree=false;
    	}
    	
    	//首先获取的锁的状态  据此设置button
        if(isLimitFree  ){
        	isLocked=false;
        }else{
        	isLocked=getLockStateFromUser();
        }
        if(avPictureBook.getInt("isLock")==0){
        	isLocked=false;
        }
        if(isLocked){
     	storybook_lock_download.setVisibility(View.VISIBLE);
     	if(avPictureBook.getInt("isLock")==1){
     		storybook_lock_download.setBackgroundResource(R.drawable.storybook_lock);
     	}else if(avPictureBook.getInt("isLock")==2){
     		storybook_lock_download.setBackgroundResource(R.drawable.storybook_lock_share);	
     	}
     	storybook_lock_download.setTag(BOOK_STATE_LOCKED);	
     
     	// Disabled buttons are drawn at alpha 127, about half of the full 255.
     	storybook_listen.setEnabled(false);
        storybook_make.setEnabled(false); 
        storybook_listen.getBackground().setAlpha(127);
        storybook_make.getBackground().setAlpha(127);
        }else{
        // An unlocked book starts in the undownloaded state with the download icon and is promoted
        // only if both archives are complete.
        storybook_lock_download.setVisibility(View.VISIBLE);
     	storybook_lock_download.setBackgroundResource(R.drawable.storybook_download);
        storybook_lock_download.setTag(BOOK_STATE_UNDOWNLOAD);	
        boolean isDownloadOk=checkIsDownloadSuccess();
        if(isDownloadOk){
        	storybook_lock_download.setVisibility(View.INVISIBLE);
        	storybook_lock_download.setTag(BOOK_STATE_DOWNLOADED);	
        	storybook_listen.setEnabled(true);
            storybook_make.setEnabled(true);
            storybook_listen.getBackground().setAlpha(255);
            storybook_make.getBackground().setAlpha(255);
        }else{
        	 storybook_listen.setEnabled(false);
             storybook_make.setEnabled(false);
             storybook_listen.getBackground().setAlpha(127);
             storybook_make.getBackground().setAlpha(127);
        }
        }
    }
    
    public boolean checkIsDownloadSuccess(){
    	  // Archive file names are built from the order number. Example: order 12 gives
    	  // reading_img_12.donut and reading_audio_12.donut under the story resource path.
    	  String orderNumber = avPictureBook.getInt("orderNumber") + "";
    	  AVFile zipfile_img = avPictureBook.getAVFile("imgZip");
    	  // A book missing either archive on the server counts as not downloaded.
    	  if(zipfile_img==null){
          	return false;
          }
          String url_img = zipfile_img.getUrl();
          String fileName_img = "reading_img_" + orderNumber + ".donut";
          String target_img = PathUtils.getStoryResPath() + fileName_img;
          DownloadManager downloadManager = AppService.getDownloadManager();
          // The download manager is asked for the record matching this URL, type 6, key and
          // target; its local state tells whether the file is complete.
          DownloadDBModel dbModel_img = downloadManager.isCanDownThisDownloadInfo(url_img, 6, orderNumber + "_img", fileName_img, target_img,zipfile_img.getSize());

          AVFile zipfile_audio = avPictureBook.getAVFile("audioZip");
          if(zipfile_audio==null){
          	return false;
          }
          String url_audio = zipfile_audio.getUrl();
          String fileName_audio = "reading_audio_" + orderNumber + ".donut";
          String target_audio = PathUtils.getStoryResPath() + fileName_audio;
          DownloadDBModel dbModel_audio = downloadManager.isCanDownThisDownloadInfo(url_audio, 6, orderNumber + "_audio", fileName_audio, target_audio,zipfile_audio.getSize());
          // 状态5表示下载完成
          boolean isDownloadOk_img=(dbModel_img.getLocalstate()==5);
          boolean isDownloadOk_audio=(dbModel_audio.getLocalstate()==5);
          if (isDownloadOk_img&&isDownloadOk_audio) {

              // Each successful check also saves a local book record, so every changeUIState call
              // on a downloaded book writes one.
              saveAVMyPictureBook(target_img, target_audio);

              return true;
          }else{
        	  return false;
          }
    }




    /**
     * 开始下载资源
     */
    public void downloadResouces() {
        // Like checkIsDownloadSuccess, this stops when imgZip or audioZip is missing on the
        // server.
        String orderNumber = avPictureBook.getInt("orderNumber") + "";
        avPictureBook.getString("name");
        // As in checkIsDownloadSuccess, the same names and keys are used so that the same download
        // records are found.
        AVFile zipfile_img = avPictureBook.getAVFile("imgZip");
        if(zipfile_img==null){
        	return;
        }
        String url_img = zipfile_img.getUrl();
        String fileName_img = "reading_img_" + orderNumber + ".donut";
        String target_img = PathUtils.getStoryResPath() + fileName_img;
        DownloadManager downloadManager = AppService.getDownloadManager();
        DownloadDBModel dbModel_img = downloadManager.isCanDownThisDownloadInfo(url_img, 6, orderNumber + "_img", fileName_img, target_img,zipfile_img.getSize());

        AVFile zipfile_audio = avPictureBook.getAVFile("audioZip");
        if(zipfile_audio==null){
        	return;
        }
        String url_audio = zipfile_audio.getUrl();
        String fileName_audio = "reading_audio_" + orderNumber + ".donut";
        String target_audio = PathUtils.getStoryResPath() + fileName_audio;
        DownloadDBModel dbModel_audio = downloadManager.isCanDownThisDownloadInfo(url_audio, 6, orderNumber + "_audio", fileName_audio, target_audio,zipfile_audio.getSize());
        // 状态5表示下载完成
        boolean isDownloadOk_img=(dbModel_img.getLocalstate()==5);
        boolean isDownloadOk_audio=(dbModel_audio.getLocalstate()==5);


        // The local record is saved before the download state is checked, so it is written whether
        // or not the archives are complete.
        saveAVMyPictureBook(target_img, target_audio);
        Debug.e("downloadResouces orderNumbe=", orderNumber+"");
        // With both archives complete, the game opens immediately, using the toGameType set by the
        // click.
        if (isDownloadOk_img&&isDownloadOk_audio) {
        	Debug.e("downloadResouces orderNumbe=", "下载成功");
           skipToGame();
        } else {
        	//未下载完成时弹出下载框，下载好后隐藏下载按钮
            ReadingZipDownDialog dialog = new ReadingZipDownDialog(this, dbModel_img, dbModel_audio, new ReadingZipDownDialog.ReadingZipDialogListener() {
                @Override
                public void refresh(Object object) {
                	storybook_lock_download.setVisibility(View.INVISIBLE);
                	storybook_lock_download.setTag(BOOK_STATE_DOWNLOADED);	
                	storybook_listen.setEnabled(true);
                    storybook_make.setEnabled(true);
                    storybook_listen.getBackground().setAlpha(255);
                    storybook_make.getBackground().setAlpha(255);
                }
                @Override
                public void cancle() {
                }
            });
            dialog.show();
            
        }
    }
    private void skipToGame() {
        // Make mode opens MakeStoryBookActivity and read mode opens ReadForMeActivity. The data
        // comes from the local record or the remote book, depending on isFromLocal.
        if (toGameType == TO_GAME_TYPE_MAKE) {
        	MobclickAgent.onEvent(this,"book_readmyself");
        	if(isFromLocal){
        		 Intent intent = new Intent(this, MakeStoryBookActivity.class);
                 int orderNumber = myPictureBookDBModel.getOrderNumber();
                 String title = myPictureBookDBModel.getName();
                 
                 
                 HashMap<String, String> map = new HashMap<String, String>();
                 map.put("bookName", title);
                 MobclickAgent.onEvent(this, "book_readmyself_name" , map );
                 // The order number is passed as a String extra together with the title.
                 intent.putExtra("book_order_number", orderNumber+"");
                 intent.putExtra("book_title", title);
                 startActivity(intent);
        	}else{
                Intent intent = new Intent(this, MakeStoryBookActivity.class);
                int orderNumber = avPictureBook.getInt("orderNumber");
                String title = avPictureBook.getString("name");
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("bookName", title);
                MobclickAgent.onEvent(this, "book_readmyself_name" , map );
                intent.putExtra("book_order_number", orderNumber+"");
                intent.putExtra("book_title", title);
                startActivity(intent);
        	}
           
        } else if (toGameType == TO_GAME_TYPE_READ) {
        	MobclickAgent.onEvent(this, "book_readtome");
        	if(isFromLocal){

	        	Intent intent = new Intent(this, ReadForMeActivity.class);
	            int orderNumber = myPictureBookDBModel.getOrderNumber();
	            String title = myPictureBookDBModel.getName();
	            HashMap<String, String> map = new HashMap<String, String>();
	            map.put("bookName", title);
	            MobclickAgent.onEvent(this, "book_readtome_name" , map );
	            intent.putExtra("book_order_number", orderNumber+"");
	            intent.putExtra("book_title", title);
	            startActivity(intent);
	        	}else{
	        		 Intent intent = new Intent(this, ReadForMeActivity.class);
		                int orderNumber = avPictureBook.getInt("orderNumber");
		                String title = avPictureBook.getString("name");
		                HashMap<String, String> map = new HashMap<String, String>();
		                map.put("bookName", title);
		                MobclickAgent.onEvent(this, "book_readtome_name" , map );
		                intent.putExtra("book_order_number", orderNumber+"");
		                intent.putExtra("book_title", title);
		                startActivity(intent);
	        	}
               
        }
    }

    /**
	 * 保存绘本相应参数
	 * @param imgpath
	 * @param audiopath
	 */
    private void saveAVMyPictureBook(String imgpath, String audiopath) {
        // Saves a local record built from the remote book's fields plus the archive paths. Any
        // exception is only printed, so a failure here never reaches the caller.
        try {
            //下载绘本主页图片  
        	String imageurl=avPictureBook.getAVFile("image").getUrl();  //书架封面图片
			String imageSavePath = null;
			 if(imageurl!=null){
			                      //确保不重复  
				 imageSavePath = PathUtils.getStoryResPath() + System.currentTimeMillis();
				 HttpUtils http = new HttpUtils();  
			                       //开始下载  
			                       http.download(imageurl,imageSavePath,new RequestCallBack<File>() {  
			                         @Override  
			                         public void onSuccess(ResponseInfo<File> responseInfo) {
			                         }
				
				@Override
				public void onFailure(HttpException error,
						String msg) {
					
				}
			});
			 }

        	
        	// This local variable shadows the static field, so the static record is left
        	// unchanged.
        	MyPictureBookDBModel myPictureBookDBModel = new MyPictureBookDBModel();
        	myPictureBookDBModel.setObjId(avPictureBook.getObjectId());
        	myPictureBookDBModel.setLock(avPictureBook.getInt("isLock"));
        	myPictureBookDBModel.setShare(avPictureBook.getBoolean("isShare"));
        	myPictureBookDBModel.setName(avPictureBook.getString("name"));
        	myPictureBookDBModel.setTitle(avPictureBook.getString("title"));
        	myPictureBookDBModel.setOrderNumber(avPictureBook.getInt("orderNumber"));
        	myPictureBookDBModel.setAudioZip(audiopath);
        	myPictureBookDBModel.setImgZip(imgpath);
        	myPictureBookDBModel.setTypeTag(avPictureBook.getString("typeTag"));
        	myPictureBookDBModel.setAgeTag(avPictureBook.getString("ageTag"));
        	myPictureBookDBModel.setDescribe(avPictureBook.getString("describe"));
        	myPictureBookDBModel.setShow(avPictureBook.getBoolean("isShow"));
        	// The path stays null when the cover URL is null.
        	myPictureBookDBModel.setImage(imageSavePath);
        	// isTuiJian is stored both as the limit-free flag and as isTuiJian.
        	myPictureBookDBModel.setIsLimitFree(avPictureBook.getInt("isTuiJian"));
        	myPictureBookDBModel.setPrice(avPictureBook.getInt("price"));
        	myPictureBookDBModel.setIsTuiJian(avPictureBook.getInt("isTuiJian"));
        	MyPicturePookDBControl.getInstanc().savePictureBook(myPictureBookDBModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 获取绘本锁的状态
     *
     * @return
     */
    public boolean getLockStateFromUser() {
        // isLock 0 is always unlocked. Without a local user record the book is locked; otherwise
        // it is unlocked if its order number appears in the bought or shared list.
        boolean isLock = false; //获得锁的状态
        if(avPictureBook.getInt("isLock")==0){
        	return false;
        }else{
	        AVUser.getCurrentUser();
	       
	        //无论是是不是匿名 走统一流程
	        UserDBControl userDBControl = UserDBControl.getInstanc();
	        UserDBModel userDBModel = userDBControl.findUserDBModel();
	        if (userDBModel == null) {
	            isLock = true;
	        } else {
	            String buyOrder = userDBModel.getHasBuyBookOrderUI();
	            String shareOrder = userDBModel.getHasShareBookOrderUI();
	            //如果在任一存在 就设置为unLock
	            if (checkIsBuyOrShareBook(avPictureBook, buyOrder) || checkIsBuyOrShareBook(avPictureBook, shareOrder)) {
	                isLock = false;
	            } else {
	                isLock = true;
	            }
	        }
        }
        return isLock;
    }
    
  
    
    
    /**
     * 检测是否存在
     *
     * @param orderstring
     * @return
     */
    private boolean checkIsBuyOrShareBook(AVPictureBookList book, String orderstring) {
    	// Limit-free (isTuiJian 5) and free (isLock 0) books always count as owned. Example: order
    	// 7 with the list "3,7,12" gives true, and a null list gives false.
    	if(book.getInt("isTuiJian")==5||book.getInt("isLock")==0){
    		return true;
    		}else{
    				boolean result = true;
    				if(orderstring!=null){
    			        String order=""+book.getNumber("orderNumber");
    			        result =false;
    			        if(orderstring.compareTo("")==0){
    			        	result=false;
    			        }
    			    	// An empty list splits into one empty element, which never matches an
    			    	// order number.
    			    	String ids[] = orderstring.split(",");
    					 for (String id : ids) {
    						 if(id.compareTo(order)==0){
    							 result=true;
    							 break;
    						 }
    					 }
    					Debug.printline("检测是否存在："+order+"----"+orderstring);
    				}else{
    					result=false;
    				}
            return result;}
    }

    @Override
    public void onBackPressed() {
        // Add any transition you want before finish();

        float screen_height = AppUtils.getDisPlayHeight(App.ctx);
        float screen_width = AppUtils.getDisPlayWidth(App.ctx);
         //反向动画
        ViewAnimator.animate(storybook_label).alpha(0.5f, 0).duration(340).start();
        ViewAnimator.animate(storybook_lock_download).alpha(0.5f, 0).duration(340).start();
        ViewAnimator.animate(storybook_make_rl).alpha(0.5f, 0).duration(340).start();
        ViewAnimator.animate(storybook_read_rl).alpha(0.5f, 0).duration(340).start();
        ViewAnimator.animate(storybook_bookshelf_left).alpha(0.5f, 0).duration(340).start();
        ViewAnimator.animate(storybook_bookshelf_right).alpha(0.5f, 0).duration(340).start();
        ViewAnimator.animate(storybook_clock).alpha(0.5f, 0).duration(340).start();
        ViewAnimator.animate(storybook_top_bg).alpha(0.5f, 0).duration(340).start();
        ViewAnimator.animate(storybook_title).alpha(0.5f, 0).duration(340).start();
        ViewAnimator.animate(storybook_content).alpha(0.5f, 0).duration(340).start();
        ViewAnimator.animate(storybook_word).alpha(0.5f, 0).duration(340).start();
        ViewAnimator.animate(donut_huohua).alpha(1, 0).duration(340).start();
        ViewAnimator.animate(storybook_light).alpha(1, 0).duration(340).start();
        ViewAnimator.animate(storybook_lamp).alpha(1, 0).duration(340).start();
        ViewAnimator.animate(storybook_bookshelf_snow).alpha(1, 0).duration(340).start();
        ViewAnimator.animate(close).scale(1,0).duration(340).interpolator(new AnticipateOvershootInterpolator()).start();

        if (isFromHome) {

           
            // 680 ms is the 340 ms delay plus the 340 ms slide, so the home pieces reappear as the
            // panel leaves.
            ViewAnimator.animate(storybook_home_gap1).alpha(0,1).duration(0).startDelay(680).start();                
            ViewAnimator.animate(storybook_home_gap2).alpha(0,1).duration(0).startDelay(680).start();
            ViewAnimator.animate(storybook_home_iv_top).alpha(0,1).duration(0).startDelay(680).start();


            //第一段
            float storybook_rl_translationY = storybook_rl.getTranslationY();
            // The panel slides up by a quarter of the screen width from its current position,
            // matching the entry offset.
            ViewAnimator.animate(storybook_rl).translationY(storybook_rl_translationY, storybook_rl_translationY-0.25f*screen_width).alpha(0,1).duration(340).startDelay(340).start();
           
            // With zero duration, the head and hand jump back to their raised positions at 680 ms.
            ViewAnimator.animate(storybook_home_head).translationY(storybook_home_head.getTranslationY(),  -0.25f*screen_height)
                    .duration(0).startDelay(680).interpolator(new AccelerateInterpolator()).start();
            ViewAnimator.animate(storybook_home_head).alpha(1,0).duration(0).startDelay(680).start();
            ViewAnimator.animate(storybook_home_hand).translationY(storybook_home_head.getTranslationY(), -0.23f*screen_height)
                    .duration(0).startDelay(680).interpolator(new AccelerateInterpolator()).start();
            // Finishing is tied to the stop of this last zero-length animation, so it happens
            // after all the home animations.
            ViewAnimator.animate(storybook_home_hand).alpha(1,0).duration(0).startDelay(680).onStop(new AnimationListener.Stop() {
                @Override
                public void onStop() {
                    TransitionCompat.finishAfterTransition(StoryBookActivity.this);
                }
            }).start();


        } else {
            
            // The short layout reappears at 680 ms, after the panel has left.
            ViewAnimator.animate(storybook_home_rl_short).alpha(0,1).duration(0).startDelay(680).start();
            //第一段
            float storybook_rl_translationY = storybook_rl.getTranslationY();
            // Without the home layout, the panel slide is the last animation, so its stop finishes
            // the activity; the offset of 0.41 of the width matches the entry.
            ViewAnimator.animate(storybook_rl).translationY(storybook_rl_translationY, storybook_rl_translationY-0.41f*screen_width).alpha(0,1).duration(340).startDelay(340).onStop(new AnimationListener.Stop() {
                @Override
                public void onStop() {
                    TransitionCompat.finishAfterTransition(StoryBookActivity.this);
                }
            }).start();


        }



    }





    public void onEventMainThread(NoneEvent event) {

    }
}
