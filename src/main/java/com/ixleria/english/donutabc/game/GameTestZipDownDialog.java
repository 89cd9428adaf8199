/*
 * Shows a top-aligned, full-width dialog that downloads and unzips a game resource package and
 * reports progress on its own views. initData starts a new download or resumes a failed one,
 * depending on the model's local state, and an inner RequestCallBack updates the text and progress
 * bar. When unzipping succeeds, the listener's refresh is called and the dialog closes. A failure
 * reveals the redownload button, which reruns initData, and a layout listener dismisses the dialog
 * once its root sits lower on screen than its baseline.
 */
package com.ixleria.english.donutabc.game;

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
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.pad.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class GameTestZipDownDialog extends Dialog implements
		View.OnClickListener {

	private Context context;

	private ProgressBar progress;
	private Button redownlaod;
	private TextView title;
	private TextView passInfo;
	private LinearLayout redownload_layout;
	DownloadManager downloadManager;
	private DownloadDBModel mdDownloadDBModel;
	BaseAudioTestZipDialogListener mdialogListener;
	private int baselineY;
	private ViewTreeObserver vto;
	public LinearLayout rootview;
	private Window window;

	public GameTestZipDownDialog(Context context,
			DownloadDBModel dbModel,
			BaseAudioTestZipDialogListener baseZipDialogListener) {
		// The listener may be null; finishDownload checks for it before calling refresh.
		super(context, R.style.dialog);
		this.mdialogListener = baseZipDialogListener;
		this.context = context;
		downloadManager = AppService.getDownloadManager();
		mdDownloadDBModel = dbModel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taps outside leave the dialog open; it closes through back, the layout check or a
		// finished unzip.
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.basezip_down_layout);
		rootview = (LinearLayout) findViewById(R.id.downbase_zip_root);
		vto = rootview.getViewTreeObserver();
		// Runs after every layout pass of the dialog's root and dismisses the dialog when isHide
		// sees the root below its baseline.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (isHide()) {
					dismiss();
				}
			}

		});
		progress = (ProgressBar) findViewById(R.id.downbase_downProgressBar);
		passInfo = (TextView) findViewById(R.id.downbase_pass_info);
		redownlaod = (Button) findViewById(R.id.downbase_redownload);
		redownlaod.setOnClickListener(this);
		title = (TextView) findViewById(R.id.down_title);
		title.setText("资源加载：");
		redownload_layout = (LinearLayout) findViewById(R.id.redownload_layout);

		initData();
	}

	private void initData() {

		// Any request still attached to the model is cancelled first, so pressing redownload does
		// not leave two transfers feeding this dialog.
		if (mdDownloadDBModel.getHandler() != null) {
			mdDownloadDBModel.getHandler().cancel();
		}
		// -1: not yet downloaded, 4: previous download failed
		switch (mdDownloadDBModel.getLocalstate()) {
		// Any state other than these two starts no transfer.
		case -1:
			AppService
					.getDownloadManager()
					.addNewDownload(
							mdDownloadDBModel,
							new BaseAudioTestZipDownloadRequestCallBack(),
							null, true);
			break;
		case 4:
			AppService.getDownloadManager().resumeDownload(mdDownloadDBModel,
					new BaseAudioTestZipDownloadRequestCallBack(), null);
			break;
		}

	}

	/**
	 * 
	 * 功能描述：反馈是否完成，调用mdialogListener回调接口，刷新列表，并关闭dialog
	 * 
	 * @return void
	 */
	private void finishDownload() {
		// refresh runs only while the dialog is showing and a listener was given; dismiss runs
		// either way.
		if (isShowing() && mdialogListener != null) {

			mdialogListener.refresh(null);
		}
		this.dismiss();
	}

	@Override
	public void show() {
		super.show();
		windowDeplay();
	}

	/**
	 * The first call records the root's screen y as the baseline, since baselineY 0 means unset. A larger
	 * y means the view moved down and returns true. A smaller y lowers the baseline. Example: with
	 * a baseline of 120, y 80 resets it to 80, and a later y of 300 hides.
	 */
	private boolean isHide() {
		boolean hide = false;
		int[] location = new int[2];
		rootview.getLocationOnScreen(location);
		int y = location[1];
		if (baselineY == 0)
			baselineY = y;
		if (y != baselineY) {
			if (y > baselineY) {
				hide = true;
			} else {
				baselineY = y;
			}
		}
		return hide;
	}

	private void windowDeplay() {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		float screenWidth = display.getWidth();
		float screenHeight = display.getHeight();
		window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Width is set to the display width and gravity to the top, while height is left as the
		// dialog style gives it.
		lp.width = (int) screenWidth;
		lp.gravity = Gravity.TOP;
		window.setAttributes(lp);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns false for every key, reporting the event as not handled even after back
		// dismisses the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopBaseDawn();
			dismiss();
		}
		return false;

	}

	public void stopBaseDawn() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.downbase_redownload:
			initData();
			break;
		}
	}

	// zip包下载回调
	private class BaseAudioTestZipDownloadRequestCallBack extends
			RequestCallBack<File> {
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			passInfo.setText("下载完成");

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// The redownload row is shown only on failure and is hidden again in onStart.
			redownload_layout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStart() {
			passInfo.setText("开始下载");
			redownload_layout.setVisibility(View.GONE);

		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Converts to float before dividing so the ratio is not truncated: 512 of 1024 bytes
			// gives 0.5, shown as 50% with the bar at 50. A total of 0 gives NaN or Infinity
			// rather than an exception.
			float curr = current;
			float tota = total;
			float per = curr / tota;
			per *= 100f;
			String conversion = String.format("%.0f%%", per);
			passInfo.setText(conversion);
			progress.setProgress((int) per);

		}

		@Override
		public void onCancelled() {
			progress.setProgress(0);
		}

		@Override
		public void onZipStart() {
			progress.setProgress(360);
			passInfo.setText("解压开始...");
		}

		@Override
		public void onZipLoading(String msg) {
			passInfo.setText("解压中...");
		}

		@Override
		public void onZipSuccessed() {
			// Finishing the unzip is what closes the dialog; onSuccess of the download only
			// updates the text.
			passInfo.setText("解压完成");
			finishDownload();
		}
	}

	public interface BaseAudioTestZipDialogListener {
		public void refresh(Object object);
	}
}
