/*
 * Splash screen that prepares local course data and then moves on to the intro video. Each
 * onResume reads the stored first-in flag. While the flag is still false it runs SynchronizTask,
 * which sets up storage and the unit and course managers and queues each cloud unit's zip for
 * download. Once the flag is true it runs a cloud sync with progress text. Both paths end by
 * posting GO_MAIN_MSG, which sets the theme and opens EntryVedioActivity, but a failed
 * SynchronizTask closes the app instead.
 */
package com.ixleria.english.donutabc.ui.entry;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVQuery;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.entity.avobject.AVUnit;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.synchronization.MySyncTask;
import com.ixleria.english.donutabc.ui.view.CircularProgressView;
import com.ixleria.english.donutabc.ui.vip.CourseManager101;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.PathUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 启动页面，加载初始化数据
 */
public class EntrySplashActivity extends EntryBaseActivity {
	/**
	 * Delay in milliseconds before leaving after the sync path; the SynchronizTask path posts with
	 * a delay of 0.
	 */
	public static final int SPLASH_DURATION = 1000; // 停留时长
	private static final int GO_MAIN_MSG = 1;

	@ViewInject(R.id.loading_progress_view)
	CircularProgressView progressView;

	@ViewInject(R.id.loading_init_title)
	TextView initTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entry_splash_layout);
		// 自动注入
		ViewUtils.inject(this);

	}

	private void sendToMainHandler() {

		handler.sendEmptyMessageDelayed(GO_MAIN_MSG, SPLASH_DURATION);
	}

	/**
	 * Runs on the main thread, so the theme change and the activity start happen there even when
	 * they are triggered from task callbacks.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_MAIN_MSG:
				App.getInstance().setNewEastTheme();

				EntryVedioActivity.goEntryVedioFromActivity(EntrySplashActivity.this);
				break;
			default:
				break;
			}
		}
	};


	/**
	 * 初始化课程单元
	 */
	private void initCourse() {
		// Called from doInBack, so the blocking find() stays off the UI thread. An AVException is
		// only printed, which lets setup succeed with no downloads queued.
		try {
			AVQuery<AVUnit> q = AVQuery.getQuery(AVUnit.class);
			q.include("zipfile");
			// Fetches only units with a level above 0. Including zipfile lets getAVFile return the
			// file's size and URL without another query.
			q.whereGreaterThan("level", 0);
			List<AVUnit> result = q.find();
			for (int i = 0; i < result.size(); i++) {
				AVUnit avUnit = result.get(i);
				// 第几级
				int level = avUnit.getInt("level");
				int unit = avUnit.getInt("unit");
				AVFile file = avUnit.getAVFile("zipfile");

				long fileLength = file.getSize();

				String url = file.getUrl();
				// For level 2, unit 5 this gives "src_level_2_unit_5.donut" under the unit
				// resource path, with the download key "2_5".
				String fileName = "src_" + "level_" + level + "_unit_" + unit
						+ ".donut";

				String rootPath = PathUtils.getUnitResPath();

				String filePath = rootPath + fileName;
				String donwType = level + "_" + unit; // 下载类型标志
				// 开始下载文件
				DownloadManager dm = AppService.getDownloadManager(App.ctx);
				dm.isCanDownThisDownloadInfo(url,
						1, donwType, fileName,
						filePath, fileLength);

			}
		} catch (AVException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("loading"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		boolean isFirstIn = SystemSettingHelper.getFirstIn(ctx); //判断是否是第一次进app
		if(!isFirstIn) {
			new SynchronizTask(ctx, false).execute();
		} else {
			sYncTaskExec();
		}
		// The flag is set to true after the path has been chosen, so SynchronizTask runs only on
		// the first onResume with the flag unset, and every later resume runs the sync.
		SystemSettingHelper.setFirstIn(ctx, true); //设置不是第一次进入app

		App.getInstance().cleanTemp();

	}

	class SynchronizTask extends NetAsyncTask {

		protected SynchronizTask(Context ctx, boolean isLoadingVisible) {
			super(ctx, isLoadingVisible);
		}

		@Override
		protected void doInBack() throws Exception {
			DownloadManager dm = AppService.getDownloadManager();
			dm.initSDCard();

			AppService.getUnitManager();

			CourseManager101.initFromJson();
			initCourse();


		}

		@Override
		protected void onPreExecute() {
			initTitle.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.VISIBLE);
			progressView.startAnimation();
		}

		@Override
		protected void onPost(Exception e) {
			// Any setup exception closes the app rather than continuing to the video.
			if (e != null) {
				e.printStackTrace();
				App.getInstance().cloaseAppActivity();
			} else {
				initTitle.setVisibility(View.INVISIBLE);
				progressView.setVisibility(View.INVISIBLE);
				handler.sendEmptyMessageDelayed(GO_MAIN_MSG,0);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("loading");
		MobclickAgent.onPause(this);
	}

	private void sYncTaskExec() {
		MySyncTask task = new MySyncTask(EntrySplashActivity.this) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				initTitle.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.VISIBLE);
				progressView.startAnimation();

			}

			@Override
			protected void onProgress(String[] msg) {
				initTitle.setText(msg[0]);
			}

			// e is ignored here: the login info is set and the jump is scheduled whether the sync
			// succeeded or failed.
			@Override
			protected void onPost(Exception e) {
				Debug.printline("----------------");
				UserService.setLoginInfo();

					sendToMainHandler();

			}
		};
		task.execute();
	}


}
