/*
 * Hosts a Cocos2d-x test game and links it to Java. onCreate reads the lesson order, zip path and
 * title from the launching intent and posts them to a handler. After 500 ms, the handler adds the
 * zip as a search path on the GL thread and calls the native startGameTest. The static methods
 * serve as callbacks for sharing scores, recording a finished game and closing the activity. They
 * reach the instance through the static fields myHandler, audioTestGameActivity, title and
 * gameIndex, so they work only after onCreate has run.
 */
package com.ixleria.english.donutabc.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.chivox.RecordManagerCS;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVResultReport;
import com.ixleria.english.donutabc.service.ThemeService;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.ui.base.BaseGameActivity;
import com.ixleria.english.donutabc.umeng.UmengStatistics;
import com.ixleria.english.donutabc.util.Debug;
import com.langdi.jni.RecordManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GameTestGameActivity extends BaseGameActivity {
	/**
	 * Static so the static send methods can reach it; it is assigned only in onCreate.
	 */
	public static MyHandler myHandler = null;
	
	private String TAG="AudioTestGameActivity";
	private static GameTestGameActivity audioTestGameActivity;
	private static AVResultReport resultReport = null;
	private static String title;
	/**
	 * Game mode passed to startGameTest. It is public and static, so other code can set it before
	 * this activity starts, and it is normalized in MSG_START_GAME.
	 */
	public static int gameIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UmengStatistics.getInstance();
		RecordManager.getInstance();
		RecordManagerCS.getInstance();
		
		// Read by callClickBack and setGameFinished. It is cleared by callClickBack and onDestroy.
		audioTestGameActivity = this;
		
		Intent intent = getIntent();
		Bundle bundle = null;
		// A missing order extra defaults to 1. The values are copied into a Bundle that travels as
		// the message object.
		int order = intent.getIntExtra("order", 1);
		String zip = intent.getStringExtra("zippath");
		title = intent.getStringExtra("title");
		bundle = new Bundle();
		bundle.putInt("order",order);
		bundle.putString("zippath",zip);
		
		myHandler = new MyHandler();
		Message msg = Message.obtain();
		msg.what = MyHandler.MSG_START_GAME;
		msg.obj = bundle;
		myHandler.sendMessageDelayed(msg, 500);
	}
	
	// Override Acitivity Method
    // -----------------------------------
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("亲子游戏");
    	MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("亲子游戏");
		MobclickAgent.onPause(this);
	}
	
	public void onEventMainThread(NoneEvent event) {
    }


	@Override
	protected void onDestroy() {
		if (audioTestGameActivity == this) {
			audioTestGameActivity = null;
		}
		super.onDestroy();
	}
	
	class MyHandler extends Handler {
		public static final int MSG_START_GAME = 1;
		public static final int MSG_CURRENT_THEME = 2;
		public static final int MSG_SHARE_GAME = 3;
		public static final int CLOSE_ENGINE = 4;

		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_START_GAME:
					 Bundle bu = (Bundle) msg.obj;  
		              final int qihao = bu.getInt("order");
		              final String path = bu.getString("zippath")+"#";
		              Debug.v(TAG,"order : "+qihao+"zipPath:"+path);
		              // Engine calls are queued on the GL thread through runOnGLThread rather than
		              // run on this handler's UI thread.
		              runOnGLThread(new Runnable() {
		                    @Override
		                    public void run() {
		                    	addSearchPath(path);
		                    	// Any gameIndex except 2 becomes 1: for example, 0 or 3 gives 1
		                    	// and 2 stays 2, so the engine only ever receives 1 or 2.
		                    	if (gameIndex != 2) {
		                    		gameIndex = 1;
		                    	}
		                    	startGameTest(qihao, gameIndex);
		                    }});
		              break;
	              
				case MSG_SHARE_GAME:
					// arg1 carries the child score and arg2 the parent score, and shareGame takes
					// them in the reverse order, parent first.
					int childscore = msg.arg1;
					int parentScore = msg.arg2;
					MobclickAgent.onEvent(audioTestGameActivity, "share_gamesum");
					ShareCenter.getShareCenter().shareGame(parentScore,childscore);		
					break;
				
				case CLOSE_ENGINE:
					Debug.v(TAG, "finishedTheGameEngine");
					break;
					
				default:
				break;
			}
		}
    };
	
		
    // -----------------------------------
	// Engine 退出结束回调处理
	public static void callClickBack() {
		Debug.printline("callClickBack");
		// The null check makes repeat calls do nothing. The first call disables touch on the GL
		// view, tells App the engine finished, finishes the activity and clears the reference.
		if(audioTestGameActivity != null){
			Cocos2dxGLSurfaceView.getInstance().setCanTouch(false);
			App.finishedTheGameEngine();
			audioTestGameActivity.finish();
			audioTestGameActivity=null;
			Debug.printline("callClickBack");
		}
    }
	
	// NDK
	// java调用C++
	public native static void startGameTest(int order, int gameId);
	
	
	// -----------------------------------
	// C++调用Java
	public static void sendMSG_openCurrentTheme() {
		// Unlike the two-argument overload, this does not check myHandler for null, so it needs
		// onCreate to have run.
		myHandler.sendEmptyMessage(MyHandler.MSG_CURRENT_THEME);
    }
	
	public static void sendMSG_openShareGame() {
		// An empty message leaves arg1 and arg2 at 0, so the share reports both scores as 0.
		myHandler.sendEmptyMessage(MyHandler.MSG_SHARE_GAME);
    }
	
	public static void sendMSG_openShareGame(int childscore, int parentScore) {
		if (myHandler == null) {
			Debug.e("myHandler==null");
			return;
		}
		Message msg = new Message();
		msg.what = MyHandler.MSG_SHARE_GAME;
		msg.arg1 = childscore;
		msg.arg2 = parentScore;
		myHandler.sendMessage(msg);
	}
	
    /**
     * Marks the current theme finished using the game record index and logs two analytics events
     * with the intent's title. It then adds one to achievement 9's completed count, creating the
     * record at 1 if none exists; for example, a stored count of 3 becomes 4.
     */
    public static void setGameFinished() {
    	ThemeService.setCurrentThemeFinished(DonutCoinDBControl.DONUT_COIN_RECORD_INDEX_GAME);
    	Debug.e("setGameFinished", "完成一次单词对战游戏任务");
    	MobclickAgent.onEvent(audioTestGameActivity, "gameall_getcoin");
    	HashMap<String,String> hashMap = new HashMap<String,String>();
    	hashMap.put("openClassName",title);
    	MobclickAgent.onEvent(audioTestGameActivity, "OpenClass_game", hashMap);
    	AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc(); 
    	AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(9);
    	if(achievementDBModel == null){
    		achievementDBModel = new AchievementDBModel(9,1);
    		achievementDBControl.save(achievementDBModel);
    	}else{
    		achievementDBModel.setIsAchievementCompletedNum(achievementDBModel.getIsAchievementCompletedNum()+1);
    		achievementDBControl.update(achievementDBModel);
    	}
	}

	public static void updateSpeakGameTime(int speackTimes, int favorSpeakTimes,
			int childscore) {
		
	}
}
