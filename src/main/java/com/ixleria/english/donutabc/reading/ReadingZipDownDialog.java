/*
 * Shows a full-width dialog pinned to the top of the screen that fetches two packs one after the
 * other, first the image pack and then the audio pack, through the app's download manager, and
 * tells a listener when both are done. onCreate wires the views and calls initData, which runs
 * downimage. When the image pack completes, either because its state already reads 5 or through
 * its callback, downaudio runs. Completion of the audio pack calls finishDownload, which needs
 * both flags set and the dialog still showing. The back key stops both downloads. A failure shows
 * a retry row that starts again from the image step.
 */
package com.ixleria.english.donutabc.reading;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.util.Debug;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class ReadingZipDownDialog extends Dialog implements View.OnClickListener {

	private ViewTreeObserver vto;
	public LinearLayout rootview;
	/**
	 * Screen y of rootview kept by isHide; 0 means no position has been recorded yet.
	 */
	private int baselineY;
	private Context context;
	private Window window;
	ReadingZipDialogListener mdialogListener;
	private DownloadDBModel imagePackModel;
	private DownloadDBModel audioPackModel;
	/**
	 * Set by the image callback, or directly when the image model's state is 5; finishDownload
	 * needs this flag and audioDownloadComplete both true.
	 */
	boolean imgDownloadComplete;
	boolean audioDownloadComplete;

	public ReadingZipDownDialog(Context context, DownloadDBModel imagePackModel, DownloadDBModel audioPackModel, ReadingZipDialogListener listener) {
		super(context, R.style.dialog);
		this.mdialogListener = listener;
		this.context = context;
		this.imagePackModel = imagePackModel;
		this.audioPackModel = audioPackModel;
		imgDownloadComplete = false;
		audioDownloadComplete = false;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCanceledOnTouchOutside(false);
		setContentView(R.layout.basezip_down_layout);
		rootview = (LinearLayout) findViewById(R.id.downbase_zip_root);
		vto = rootview.getViewTreeObserver();
		// Runs on every layout pass. Once the root view sits lower on screen than the highest top
		// seen so far, the dialog dismisses itself without calling the listener.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (isHide()) {
					ReadingZipDownDialog.this.dismiss();
				}
			}
		});
		progress = (ProgressBar) findViewById(R.id.downbase_downProgressBar);
		passInfo = (TextView) findViewById(R.id.downbase_pass_info);
		redownlaod = (Button) findViewById(R.id.downbase_redownload);
		redownlaod.setOnClickListener(this);
		redownload_layout = (LinearLayout) findViewById(R.id.redownload_layout);
		title = (TextView) findViewById(R.id.down_title);
		// The title starts at step 1 of 2. Only the audio callback's onStart changes it to step 2.
		title.setText("资源加载：1/2");
		initData();
	}

	private void downimage(){
		// A handler already on the model is cancelled before the switch attaches a new callback.
		// This case arises when the redownload button runs initData again.
		if(imagePackModel.getHandler() != null){
			imagePackModel.getHandler().cancel();
		}
		// A local state of -1 adds a new download and 4 resumes one. A state of 5 counts as done
		// and moves straight on to the audio pack. Any other state does nothing, so the dialog
		// stays open with no callback attached.
		switch (imagePackModel.getLocalstate()) {
		case -1:
			AppService.getDownloadManager().addNewDownload(imagePackModel, new ReadingZipDownloadRequestCallBack1(), null, true);
			break;
		case 4:			
			AppService.getDownloadManager().resumeDownload(imagePackModel, new ReadingZipDownloadRequestCallBack1(), null);			
			break;
		case 5:
			imgDownloadComplete = true;
			downaudio();
			break;
		default:
			break;
		}
	}
	
	private void downaudio(){
		if(audioPackModel.getHandler() != null){
			audioPackModel.getHandler().cancel();
		}
		// Same dispatch as downimage, but it attaches the second callback. A state of 5 marks the
		// audio pack done and tries to finish.
		switch (audioPackModel.getLocalstate()) {
		case -1:
			AppService.getDownloadManager().addNewDownload(audioPackModel, new ReadingZipDownloadRequestCallBack2(), null, true);
			break;
		case 4:
			AppService.getDownloadManager().resumeDownload(audioPackModel, new ReadingZipDownloadRequestCallBack2(), null); 
			break;
		case 5:
			audioDownloadComplete = true;
			finishDownload();
			break;
		default:
			break;
		}
	}

	private void initData() {
		downimage();
	}


	private void finishDownload() {
		// The isShowing check means a callback that arrives after a back-key or isHide dismissal
		// never reaches refresh.
		if (ReadingZipDownDialog.this.isShowing() && mdialogListener != null && imgDownloadComplete && audioDownloadComplete) {
			mdialogListener.refresh(null);
			dismiss();
		}
	}

	@Override
	public void show() {
		super.show();
		windowDeplay();
	}

	/**
	 * The first on-screen top becomes the baseline baselineY. A value of 0 means unset, so a view really
	 * at y=0 is re-read each time. Moving up lowers the baseline, and any position below it
	 * returns true. Example: baseline 120, later 300 gives true.
	 */
	private boolean isHide() {
		boolean result = false;
		int[] location = new int[2];
		rootview.getLocationOnScreen(location);
		int y = location[1];
		if (baselineY == 0) {
			baselineY = y;
		}
		if (y == baselineY) {

		} else if (y > baselineY) {
			result = true;
		} else if (y < baselineY) {
			baselineY = y;
		}
		return result;
	}

	/**
	 * Width and gravity are applied on every show, after super.show. The window spans the
	 * display's full width and sits at the top edge.
	 */
	private void windowDeplay() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
		float width = d.getWidth();
		float height = d.getHeight();
		window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Example: on a display 1280 pixels wide, lp.width becomes 1280. The height in lp is left
		// as it was.
		lp.width = (int) (width);
		lp.gravity = Gravity.TOP;
		window.setAttributes(lp);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back stops both downloads, notifies the listener and closes the dialog, yet the method
		// still returns false in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopBaseDawn();
			ReadingZipDownDialog.this.dismiss();
		}
		return false;
	};

	public interface ReadingZipDialogListener {
		void refresh(Object object);
		void cancle();
	}

	/**
	 * The listener's cancle runs before the models are stopped. The null check covers only
	 * imagePackModel, so audioPackModel must be non-null whenever imagePackModel is.
	 */
	public void stopBaseDawn() {
		if(mdialogListener != null){
			mdialogListener.cancle();
		}
		if (imagePackModel != null) {
			AppService.getDownloadManager().stopDownload(imagePackModel);
			AppService.getDownloadManager().stopDownload(audioPackModel);
		}
	}


	private ProgressBar progress;
	private TextView passInfo;
	private Button redownlaod;
	private LinearLayout redownload_layout;
	private TextView title;


	@Override
	public void onClick(View v) {
		// A retry restarts at downimage. If the image pack's state then reads 5, the dialog goes
		// straight on to the audio pack.
		if(v.getId() == R.id.downbase_redownload){
			initData();
		}

	}
	/**
	 * Callback for the audio pack, the second step. Its onStart switches the title to 2/2 and
	 * resets the bar. Both onSuccess and onZipSuccessed set audioDownloadComplete and call
	 * finishDownload.
	 */
	private class ReadingZipDownloadRequestCallBack2 extends RequestCallBack<File> {
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			passInfo.setText("资源加载完成");
			audioDownloadComplete = true;
			finishDownload();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// On failure only the retry row is shown. The completion flags keep their values, so a
			// retry that finds the image pack in state 5 skips ahead.
			redownload_layout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStart() {
			passInfo.setText("0.0%");
			title.setText("资源加载：2/2");
			progress.setProgress(0);
			redownload_layout.setVisibility(View.GONE);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Example: total 2000 and current 500 give 0.25, which shows as "25%" with progress
			// 25. A total of 0 makes the float division yield NaN or Infinity instead of throwing.
			float currentPercent = ((float) (current) / (float) total);
			String percent = String.format("%.0f%%", (currentPercent * 100F));
			passInfo.setText(percent);
			progress.setProgress((int) (currentPercent * 100));
		}

		@Override
		public void onCancelled() {
			progress.setProgress(0);
		}

		@Override
		public void onZipStart() {
			// Unpacking follows the transfer, so the bar is set to full while the text shows the
			// unpacking status.
			progress.setProgress(100);
			passInfo.setText("解压开始...");
		}

		@Override
		public void onZipLoading(String percent) {
			passInfo.setText("解压中...");
		}

		@Override
		public void onZipSuccessed() {
			passInfo.setText("解压完成");
			audioDownloadComplete = true;
			finishDownload();
		}
	}

	/**
	 * Callback for the image pack. Its onSuccess hands control to downaudio, which either starts
	 * the second pack or finishes if that pack's state is already 5.
	 */
	private class ReadingZipDownloadRequestCallBack1 extends RequestCallBack<File> {
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			passInfo.setText("资源加载完成");
			imgDownloadComplete = true;
			downaudio();
			Debug.printline("onSuccess");
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Same failure handling as the audio callback, plus a debug line.
			redownload_layout.setVisibility(View.VISIBLE);
			Debug.printline("onFailure");
		}

		@Override
		public void onStart() {
			passInfo.setText("0.0%");
			redownload_layout.setVisibility(View.GONE);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Same percentage formula as the audio callback: 750 of 1000 shows "75%" and sets
			// progress 75.
			float currentPercent = ((float) (current) / (float) total);
			String percent = String.format("%.0f%%", (currentPercent * 100F));
			passInfo.setText(percent);
			progress.setProgress((int) (currentPercent * 100));
		}

		@Override
		public void onCancelled() {
			progress.setProgress(0);
			Debug.printline("onCancelled");
		}

		@Override
		public void onZipStart() {
			progress.setProgress(100);
			passInfo.setText("解压开始...");
		}

		@Override
		public void onZipLoading(String percent) {
			passInfo.setText("解压中...");
		}

		/**
		 * Unlike onSuccess, this only sets the flag and calls finishDownload without starting the
		 * second model, so finishDownload waits until the second flag is set.
		 */
		@Override
		public void onZipSuccessed() {
			passInfo.setText("解压完成");
			imgDownloadComplete = true;
			finishDownload();
		}
	}
}
