/*
 * Grants coin rewards for seven numbered tasks, where task n uses earn_infos[n-1] as its record
 * label and earn_numbers[n-1] as its amount. For a signed-in, non-anonymous user with network,
 * doEarnTask asks the server whether the record exists (ever, for tasks 4, 5 and 7; today, for the
 * rest), syncs local coins up, then addRecordNew calls the coin service, stores the record
 * locally, raises the local total, shows reward dialogs and sends message 4 to the handler.
 * Without such a user, the record and total go only to the local database and message 2 is sent.
 */
package com.ixleria.english.donutabc.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.LogUtil;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.synchronization.SyncUserCoin;
import com.ixleria.english.donutabc.ui.dialog.bottom.AppraisalSuccessRewardDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.LoginSuccessRewardDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.RegisterSuccessRewardDialog;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赚取多纳任务服务
 * 
 */
public class TaskEarnService {

	/*
	 * 任务编号，从1开始得到
	 */
	public static int TASK_EARN1 = 1;
	public static int TASK_EARN2 = 2;
	public static int TASK_EARN3 = 3;
	public static int TASK_EARN4 = 4;
	public static int TASK_EARN5 = 5;
	public static int TASK_EARN6 = 6;
	public static int TASK_EARN7 = 7;
	
	/*
	 * 专门为周任务准备的
	 */
	public static int TASK_WEEK_TASK_EARN_NUMBER_VIDEO = 5; //完成看视频周任务的任务得到的多纳数量
	public static int TASK_WEEK_TASK_EARN_NUMBER_AUDIOTEST = 10; //完成音频测试周任务的任务得到的多纳数量
	public static int TASK_WEEK_TASK_EARN_NUMBER_GAME = 10; //完成玩游戏周任务的任务得到的多纳数量
	
	
	//纳币模块
	public static String CHANG_COIN_URL = "https://coin-service.example/commen/coin";
	  
	/*
	 * 任务多纳的子模块描述
	 */
	private static String[] earn_infos = new String[]{
		"每日登录",
		"每日分享",
		"每日任务",
		"注册多纳账号", 
		"给多纳评分4.3",
		"邀请好友注册", 
		"完善资料"
	};
	
	/*
	 * 任务多纳的数量
	 */
	private static int[] earn_numbers = new int[]{  
		1,
		3,
        25,
		50,
		10, 
		50, 
		10
	};
	
	/*
	 * 专门为周任务准备的
	 */
	private static int[] task_week_task_earn_numbers = new int[]{
		TASK_WEEK_TASK_EARN_NUMBER_VIDEO,
		TASK_WEEK_TASK_EARN_NUMBER_AUDIOTEST,
		TASK_WEEK_TASK_EARN_NUMBER_GAME
	};
	
	/**
	 * 完成第index个赚取多纳的任务
	 * @param context
	 * @param handler
	 * @param index 任务编号，从1开始
	 */
	public static void doEarnTask(final Context context, final Handler handler, final int index){
		 //登录以后判断每日任务、每日分享、每日登录是否已经完成
		boolean [] isdoneTasks = new boolean[3];
		isdoneTasks[0] = false;
		isdoneTasks[1] = false;
		isdoneTasks[2] = false;
		
		// Only a real account goes through the server; a null or anonymous user falls to the
		// local-only branch at the end.
		if(AVUser.getCurrentUser()!=null && !AVUser.getCurrentUser().isAnonymous() ){//当前是正式登录用户
			if(NetWorkUtils.theNetIsOK(context)){
				// For the daily login, earn_numbers[0] is overwritten with the amount the local
				// coin table reports for today, so the server call, the local record and the total
				// all use that amount; the flag set here is cleared in the failure and
				// already-claimed paths below and in addRecordNew's callbacks.
				if(index == TASK_EARN1){
					TaskListView3Adapter.isGettingLoginReward = true;
					DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
					earn_numbers[0] = donutCoinDBControl.getTodayLoginRewardNum();
				}
				//比较特殊的只能领取一次的第四个、第五个和第七个任务，不按当天查询
				if(index == TASK_EARN4 || index == TASK_EARN5 || index == TASK_EARN7){
					//首先判断从服务器端是否有这条记录，如果服务器端没有就加
					UserService.getDonutCoinRecordByInfo(AVUser.getCurrentUser(),earn_infos[index -1], new FindCallback<AVDonutCoin>(){
						@Override
						public void done(List<AVDonutCoin> list, AVException e) {
							// A failed query ends the attempt with a toast; the handler gets no
							// message.
							if(e != null){
								Toast.makeText(context, "获取纳币失败，请重新尝试。", Toast.LENGTH_LONG).show();
								return;
							}
							// A null or empty list means not yet claimed: local coin data is
							// synced to the cloud first, and addRecordNew runs from onPost whether
							// or not the sync reported an exception.
							if(e == null && (list == null || list.size() == 0) ){
								//服务端没有，这次可以加
										new SyncUserCoin(context, false){//先同步本地纳币数据到云端
								    		@Override
											protected void onPost(Exception e) {
								    		    addRecordNew(context, handler, index, AVUser.getCurrentUser());//完成这条记录的存储
											}
										}.execute();
							}else{//服务器端已有记录，不用加
								// Already claimed: the handler still gets message 4, the same code
								// as a fresh success, so the receiver cannot tell the two apart by
								// what.
								if(handler!=null){
									Message msg = handler.obtainMessage();
									msg.what = 4;
									handler.sendMessage(msg);
								}
							}
						}
					});
				}else{ 
					//需要按当天从服务器端查询的任务
					//首先判断从服务器端今天是否有这条记录，如果服务器端没有就加
					UserService.getDonutCoinRecordByInfoOfToday(AVUser.getCurrentUser(),earn_infos[index -1],0, 1,new FindCallback<AVDonutCoin>(){
						@Override
						public void done(List<AVDonutCoin> list, AVException e) {
							if(e != null){
								Toast.makeText(context, "获取纳币失败，请重新尝试。", Toast.LENGTH_LONG).show();
								// The login-reward flag is released so it does not stay set after
								// the failed query.
								if(index == TASK_EARN1){
									TaskListView3Adapter.isGettingLoginReward = false;
								}
								return;
							}
							if(e == null && (list == null || list.size() == 0) ){
								//服务端没有，这次可以加
										new SyncUserCoin(context, false){//先同步本地纳币数据到云端
								    		@Override
											protected void onPost(Exception e) {
								    			addRecordNew(context, handler, index, AVUser.getCurrentUser());//完成这条记录的存储
											}
										}.execute();
							}else{//服务器端已有记录，不用加
								if(handler!=null){
									Message msg = handler.obtainMessage();
									msg.what = 4;
									handler.sendMessage(msg);
								}
								if(index == TASK_EARN1){
									TaskListView3Adapter.isGettingLoginReward = false;		
		        			    Log.e("======false", "=====false2");
								}
							}
						}
						});
				}

			}else{ //网络不可用
				// Offline signed-in users get only a toast; nothing is recorded locally.
				Toast.makeText(context, "连接网络时才能完成任务", Toast.LENGTH_SHORT).show();
			}
		}else{ //匿名登录或未登录
			// Without an account the claim lives only in the local coin table: tasks 4 and 5 are
			// checked across all dates, every other index, including 7, against today only.
			DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
			DonutCoinDBModel donutCoinDBModel = null;
			if(index == TASK_EARN4 || index == TASK_EARN5){
				donutCoinDBModel = donutCoinDBControl.getDonutCoinDBModelByCoinInfo(earn_infos[index - 1]); //从本地纳币表上获取是否已经有该项记录了
			}else{
				donutCoinDBModel = donutCoinDBControl.getDonutCoinDBModelByCoinInfoOfToday(earn_infos[index -1]); //从本地纳币表上获取今天是否已经有该项记录了
			}
			// No matching record: save one dated now with the task amount. Example: index 2 stores
			// 3 coins under the share label and raises the local total by 3.
			if(donutCoinDBModel == null){//本地没有的话，则添加一条多纳记录
				DonutCoinDBModel  donutCoinDBModel1 = new DonutCoinDBModel(new Date(), earn_numbers[index - 1], earn_infos[index - 1]);
				donutCoinDBControl.save(donutCoinDBModel1);
				//在本地用户表中更新多纳数量
				UserDBControl userDBControl = UserDBControl.getInstanc();
				// A NullPointerException from the lookup or update, such as when no local user row
				// exists, is caught and printed, leaving the coin record saved but the total
				// unchanged.
				try {
					UserDBModel userDBModel = userDBControl.findUserDBModel();
					userDBModel.setCoinNumberUI(userDBModel.getIntCoinNumber()+earn_numbers[index - 1]);
					userDBControl.update(userDBModel);
				} catch (NullPointerException e1) {
					e1.printStackTrace();
				}
	    		AVUser user = AVUser.getCurrentUser();
				// The handler is told only if the user is still null or anonymous here, with
				// message 2 marking a local-only award; when the record already existed, nothing
				// is sent.
				if(handler!=null  && (user == null  || user.isAnonymous())){
					Message msg = handler.obtainMessage();
					msg.what = 2;
					if(index == TaskEarnService.TASK_EARN2){ //如果是每日分享，携带标志为1000通知弹出弹窗
						msg.arg1 = 1000;
					}else{
						msg.arg1 = 1;
					}
					handler.sendMessage(msg);
				}
			}
		}
	}
	

	/** 利用服务器增加多纳
	 * @param context
	 * @param handler
	 * @param index
	 * @param user
	 */
	public static void addRecordNew(final Context context, final Handler handler, final int index, AVUser user){
		// Only a real account can be credited through the service; null or anonymous users return
		// without any message or flag reset.
		if(user == null ){
			return;
		}
		if(user.isAnonymous()){
			return;
		}
		//通过服务器端先修改云端数据，然后同步本地数据，然后修正前端显示的数据
		  RequestParams params = new RequestParams();
		  String phone = "";
		  // The phone parameter is the mobile number only when it has at least 11 characters;
		  // otherwise the objectId is sent as both phone and objectId.
		  if(user.getMobilePhoneNumber() !=null && user.getMobilePhoneNumber().length() >= 11){
			  phone = user.getMobilePhoneNumber();
		  }else{ //没有完整的手机号时，使用objectId号作为唯一标识
			  phone = user.getObjectId();
		  }
        params.addBodyParameter("phone", phone);//以手机号作为标识
        params.addBodyParameter("objectId", user.getObjectId());
          // Amount and label come from the shared arrays, so for the daily login this is the value
          // doEarnTask wrote into earn_numbers[0].
          params.addBodyParameter("changNumber", ""+earn_numbers[index - 1]);
          params.addBodyParameter("coinInfo", earn_infos[index - 1]);
          params.addBodyParameter("coinInfo2", "");
          // The client is built with 1000 * 10 ms and the cache expiry for this request is 1000
          // ms; the parameters are sent with a GET.
          HttpUtils http = new HttpUtils(1000 * 10);
          http.configCurrentHttpCacheExpiry(1000);
          http.send(HttpRequest.HttpMethod.GET, CHANG_COIN_URL, params, new RequestCallBack<String>() {
        	  @Override
              public void onSuccess(ResponseInfo<String> responseInfo) {
        		  try {
        			  Debug.e("responseInfo.result"+responseInfo.result);
						// The reply must be JSON with string fields error and changDate; a missing
						// field throws JSONException, which is handled below like a failure, and
						// error equal to "0" means the server applied the change.
						JSONObject json = new JSONObject(responseInfo.result);
						String error = json.getString("error");
						String chageDate = json.getString("changDate");
						if(error.compareTo("0") != 0 && index == TASK_EARN1){
							TaskListView3Adapter.isGettingLoginReward = false;
						}
						if(error.compareTo("0") == 0){//成功地信息，不用提示成功
							//插入本地数据库       时间，服务器端传过来的时间
							DonutCoinDBControl donutCoinDBControl1 = DonutCoinDBControl.getInstanc();
							// The local record is dated with the server's changDate rather than
							// the device clock.
							DonutCoinDBModel donutCoinDBModel = new DonutCoinDBModel(new Date(chageDate), earn_numbers[index - 1], earn_infos[index - 1]);
							donutCoinDBControl1.save(donutCoinDBModel);
							
							  if(index == TASK_EARN1){
								  TaskListView3Adapter.isGettingLoginReward = false;
			        			    Log.e("======false", "=====false1");
									}
							
			        		    Debug.e("usersave", " 用户保存成功 分享回调哈");
			        			if(index == TaskEarnService.TASK_EARN1){
			        				//显示登录奖励弹窗
			        			    Debug.printline("添加多纳");
			        			   // The login dialog shows the amount the local table now reports
			        			   // for today's login reward.
			        			   int num = donutCoinDBControl1.getTodayLoginRewardNum();
			        				LoginSuccessRewardDialog dialog = new LoginSuccessRewardDialog(context, num);
			        				dialog.show();
			        			}
			        			if(index == TaskEarnService.TASK_EARN4){
			        				//显示注册奖励弹窗
			        			    Debug.printline("添加多纳");
			        			   // Its return value is discarded; only the registration dialog
			        			   // is shown.
			        			   donutCoinDBControl1.getTodayLoginRewardNum();
			        				RegisterSuccessRewardDialog dialog = new RegisterSuccessRewardDialog(context);
			        				dialog.show();  
			        			}
			        			if(index == TaskEarnService.TASK_EARN7){
			        				Toast.makeText(context, "领取成功", Toast.LENGTH_SHORT).show();
			        			}
			        			//在本地用户表中更新多纳数量
			        			UserDBControl userDBControl = UserDBControl.getInstanc();
			        			// Same local total update as the account-less path; a missing user
			        			// row only prints the exception.
			        			try {
									UserDBModel userDBModel = userDBControl.findUserDBModel();
									userDBModel.setCoinNumberUI(userDBModel.getIntCoinNumber()+earn_numbers[index - 1]);
									userDBControl.update(userDBModel);
								} catch (NullPointerException e1) {
									e1.printStackTrace();
								}
			        			Debug.e("hhhhhhhhhhhhhhheeeee");
			        			AVUser.getCurrentUser();
				        		// Message 4 tells the receiver the award succeeded; it is sent
				        		// after any dialog has been shown.
				        		if(handler!=null)
				        				{
				        			Debug.e("handler != null");
									Message msg = handler.obtainMessage();
									msg.what = 4;
									handler.sendMessage(msg);
								}
			        		}else{
								// A non-zero error code only toasts; no local record or total
								// changes.
								Toast.makeText(context, "获取纳币失败，请重新尝试。", Toast.LENGTH_LONG).show();
							}
					} catch (JSONException e) { //解析错误
						e.printStackTrace();
						if(index == TASK_EARN1){
							TaskListView3Adapter.isGettingLoginReward = false;
						}
						Toast.makeText(context, "获取纳币失败，请重新尝试。", Toast.LENGTH_LONG).show();
					} 
        	  }
        	  
        	  @Override
              public void onFailure(HttpException error, String msg) {
                    Debug.e("error"+msg);
                    if(index == TASK_EARN1){
                        TaskListView3Adapter.isGettingLoginReward = false;
                    }
      			    Toast.makeText(context, "获取纳币失败，请重新尝试。", Toast.LENGTH_LONG).show();
              }
          });
	}


	/**增加多纳到服务器端 利用云端方法
	 * @param context
	 * @param handler
	 * @param index
	 */
	private static void addRecord(final Context context, final Handler handler, final int index) {
		// Writes the coin record to the cloud through UserService, dated with App's server time,
		// then credits the user object through saveLeanCloud.
		final DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
		final AVDonutCoin donutCoin = new AVDonutCoin();
		donutCoin.put("changDate", App.getInstance().getServerTime());
		donutCoin.put("coinInfo", earn_infos[index - 1]);
		donutCoin.put("changNumber", earn_numbers[index - 1]);
		UserService.addDonutCoinRecord(AVUser.getCurrentUser(), donutCoin, new SaveCallback() {
			@Override
			public void done(AVException arg0) {
				//插入本地数据库
				DonutCoinDBModel donutCoinDBModel = new DonutCoinDBModel(donutCoin.getDate("changDate"), donutCoin.getInt("changNumber"), donutCoin.getString("coinInfo"));
				donutCoinDBControl.save(donutCoinDBModel);
				//然后获取当前用户，修改用户的多纳数量
				AVUser user = AVUser.getCurrentUser();
				// The new cloud total is the user's coinnumber field plus the task amount; for
				// example 40 plus index 3's 25 gives 65.
				int coinNum = user.getInt("coinnumber")+earn_numbers[index - 1];
				saveLeanCloud(context, donutCoinDBControl, index, handler, user, coinNum);
				
			}
		});
	}
	
	
	
	/**
	 * Writes coinNum into the user's coinnumber field and saves it in the background; only a
	 * successful save runs the same flag reset, dialogs, local total update and message 4 as
	 * addRecordNew.
	 */
	@Deprecated
	public static void saveLeanCloud(final Context context, final DonutCoinDBControl donutCoinDBControl, final int index, final Handler handler, AVUser user, int coinNum){
		user.put("coinnumber", coinNum);
		user.saveInBackground(new SaveCallback() {// 异步保存
			@Override
			public void done(AVException arg0) {
		        if(arg0==null){
        		    if(index == TASK_EARN1){
						TaskListView3Adapter.isGettingLoginReward = false;
				        Log.e("======false", "=====false3");

					}
        			if(index == TaskEarnService.TASK_EARN1){
        				//显示登录奖励弹窗
        			    Debug.printline("添加多纳");
        			   int num = donutCoinDBControl.getTodayLoginRewardNum();
        				LoginSuccessRewardDialog dialog = new LoginSuccessRewardDialog(context, num);
        				dialog.show();
        			}
        			if(index == TaskEarnService.TASK_EARN4){
        				//显示注册奖励弹窗
        			    Debug.printline("添加多纳");
        			   donutCoinDBControl.getTodayLoginRewardNum();
        				RegisterSuccessRewardDialog dialog = new RegisterSuccessRewardDialog(context);
        				dialog.show();
        			}
        			if(index == TaskEarnService.TASK_EARN7){
        				Toast.makeText(context, "领取成功", Toast.LENGTH_SHORT).show();
        			}
        			//在本地用户表中更新多纳数量
        			UserDBControl userDBControl = UserDBControl.getInstanc();
        			try {
						UserDBModel userDBModel = userDBControl.findUserDBModel();
						userDBModel.setCoinNumberUI(userDBModel.getIntCoinNumber()+earn_numbers[index - 1]);
						userDBControl.update(userDBModel);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
        			LogUtil.log.e("hhhhhhhhhhhhhhheeeee");
        			AVUser.getCurrentUser();
	        		if(handler!=null){
	        			Debug.e("handler != null");
						Message msg = handler.obtainMessage();
						msg.what = 4;
						// For the daily share, an appraisal dialog is posted 300 ms later on a new
						// Handler and the setting that records it was shown is set to true;
						// message 4 is still sent right away.
						if(index == TaskEarnService.TASK_EARN2){ //如果是每日分享，延迟弹出评价奖励弹窗
							Handler mHandler = new Handler();  //Handler
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
				        			AppraisalSuccessRewardDialog dialog = new AppraisalSuccessRewardDialog(context);
				    				dialog.show();
				    				SystemSettingHelper.setHaveShowAppraisal(context, true);
								}
							}, 300);
						}
						handler.sendMessage(msg);
					}
				}
			}
		});
	}
	
}
