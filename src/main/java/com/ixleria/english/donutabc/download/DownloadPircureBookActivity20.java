/*
 * Shows the picture books whose image and audio downloads are both finished in a grid, lets the
 * user delete one book or all of them, and shows external storage use. getData fills the shared
 * list from the picture-book and download databases, and the grid adapter reads that list together
 * with the isDeleteShowing flag, which decides whether each cell's delete button is shown. Each
 * deletion runs off the UI thread and then calls resetData and showRam to rebuild the list, redraw
 * the grid and refresh the storage bar. onDestroy sets list to null, and the delete callbacks
 * check for that before refreshing.
 */
package com.ixleria.english.donutabc.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.db.MyPicturePookDBControl;
import com.ixleria.english.donutabc.db.model.MyPictureBookDBModel;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.event.UpdateSDMemoryEvent;
import com.ixleria.english.donutabc.ui.dialog.ClearDownloadDialog;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnLongClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public final class DownloadPircureBookActivity20 extends Activity {

/**
 * Six fill colours that pair by index with the six outline colours in levelBGOutLineColorIds.
 */
public static final int[] levelBGColorIds = new int[]{
		Color.parseColor("#a872c3"),
		Color.parseColor("#83d1e8"),
		Color.parseColor("#fdea0b"),
		Color.parseColor("#78ddcb"),
		Color.parseColor("#ffb2a3"),
		Color.parseColor("#fd407a")
};

public static final int[] levelBGOutLineColorIds = new int[]{
		Color.parseColor("#74498a"),
		Color.parseColor("#1da8d5"),
		Color.parseColor("#c5be00"),
		Color.parseColor("#47b68f"),
		Color.parseColor("#ff8375"),
		Color.parseColor("#ce114b")
};
@ViewInject(R.id.download_course_deleteall_btn)
private Button download_course_deleteall_btn;
@ViewInject(R.id.download_course_back_btn)
private Button download_course_back_btn;

@ViewInject(R.id.gridview_layout)
private GridView gridView;

@ViewInject(R.id.delete_all)
private Button deleteAll;

private boolean isDeleteShowing = false;

/**
 * Holds MyPictureBookDBModel items. getData replaces it with a new list, and onDestroy sets it to
 * null.
 */
private List list;//已下载完成的绘本

public static DownloadPircureBookActivity20 newInstance(String content) {
	return new DownloadPircureBookActivity20();
}

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Views must be injected before getData and setAdapter so the gridView field is set.
	// myInflater is assigned after setAdapter, but getView first runs in the layout pass after
	// onCreate returns.
	setContentView(R.layout.activity_download_picturebook);
	ViewUtils.inject(this);
	getData();
	adapter = new DownloadCourseGridViewAdapter();
	gridView.setAdapter(adapter);
	myInflater = LayoutInflater.from(getApplicationContext());
	sdcard_ram_progress = (ProgressBar) findViewById(R.id.sdcard_ram_progress);

	sdcard_ram_text = (TextView) findViewById(R.id.sdcard_ram_text);


}

@SuppressLint("NewApi")
private void showRam() {
	// Used space is total minus available. For example, total 32 GB and available 8 GB gives 24 GB
	// used, so progress is 24/32*100 = 75.0, which is cast to 75.
	long total = AppUtils.getTotalExternalMemorySize();
	long available = AppUtils.getAvailableExternalMemorySize();
	long used = total - available;
	String avaleableStr = Formatter.formatFileSize(App.ctx, available);
	String usedStr = Formatter.formatFileSize(App.ctx, used);
	sdcard_ram_text.setText(
			"已用空间" + usedStr + "/" + "剩余空间" + avaleableStr);
	// Both values are cast to float so the ratio is not truncated by integer division, which would
	// give 0 for anything short of a full card.
	float progress = (float) used / (float) total * 100f;
	Debug.printline("progress:" + progress);
	sdcard_ram_progress.setProgress((int) progress);
	sdcard_ram_progress.setSecondaryProgress((int) progress);
}

@Override protected void onResume() {
	super.onResume();

	// Storage use is re-read on every resume, so the bar reflects changes made while the activity
	// was in the background.
	showRam();
	MobclickAgent.onPageStart("绘本下载管理"); //统计页面
	MobclickAgent.onResume(this);          //统计时长
}

@Override protected void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd("绘本下载管理");
	MobclickAgent.onPause(this);
}

@Override public void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
}

/**
 * Rebuilds list from scratch. For each book, the order number becomes the download type key; order
 * number 12, for example, looks up "12_img" and "12_audio" in download class 6. A book is kept
 * only if both re-checked records report local state 5 and its isTuiJian value is not 5.
 */
public void getData() {
	Debug.e("getData=======");
	list = new ArrayList();
	DownloadManager downloadmanager = AppService.getDownloadManager();
	MyPicturePookDBControl myPicturePookDBControl = MyPicturePookDBControl.getInstanc();
	// Any exception stops the whole loop, so list keeps only the books added before the failure.
	try {
		List<MyPictureBookDBModel> myPictureBookDBModelList = myPicturePookDBControl.getAllPictureBook();
		//  只保留图片和音频都已下载完成且不是推荐的绘本
		for (MyPictureBookDBModel myPicturePook : myPictureBookDBModelList) {
			Debug.e("for MyPictureBookDBModel");
			//获取绘本中的文件命名的规则
			String type = myPicturePook.getOrderNumber() + "";

			DownloadDBModel imageDownloadDBModel = downloadmanager.getDownloadDBControl().getDownloadDBModelByClazzAndType(6, type + "_img");
			DownloadDBModel audioDownloadDBModel = downloadmanager.getDownloadDBControl().getDownloadDBModelByClazzAndType(6, type + "_audio");
			// A book with either record missing from the download database is skipped before the
			// file checks run.
			if (imageDownloadDBModel == null || audioDownloadDBModel == null) continue;

			//判断文件是否存在
			imageDownloadDBModel = downloadmanager.isCanDownThisDownloadInfo(imageDownloadDBModel.getDownloadUrl(), 6, type + "_img", imageDownloadDBModel.getFileName(), imageDownloadDBModel.getFileSavePath(),
					imageDownloadDBModel.getFileLength());// 图片
			audioDownloadDBModel = downloadmanager.isCanDownThisDownloadInfo(audioDownloadDBModel.getDownloadUrl(), 6, type + "_audio", audioDownloadDBModel.getFileName(), audioDownloadDBModel.getFileSavePath(),
					audioDownloadDBModel.getFileLength());// 编码 音频 和图片的规则是一样的

			if (imageDownloadDBModel.getLocalstate() == 5 && audioDownloadDBModel.getLocalstate() == 5) {
				if (myPicturePook.getIsTuiJian() != 5) {
					list.add(myPicturePook);
				}

			}

		}
	} catch (Exception e) {
		e.printStackTrace();
	}

}

/**
 * Reloads the list, redraws the grid and posts UpdateSDMemoryEvent through EventBus so subscribers
 * elsewhere can refresh.
 */
public void resetData() {
	getData();
	adapter.notifyDataSetChanged();
	EventBus.getDefault().post(new UpdateSDMemoryEvent());
}

/**
 * Handles three buttons: the clear-all button asks for confirmation first, the delete toggle
 * switches delete mode, and the back button plays its animation before closing.
 */
@OnClick({R.id.delete_all, R.id.download_course_deleteall_btn,
        R.id.download_course_back_btn
})
public void deleteAll(View v) {
	if (v.getId() == R.id.delete_all) {
		ClearDownloadDialog dialog = new ClearDownloadDialog(this, new ClearDownloadDialog.ClearDownloadCallback() {
			@Override public void onClearBtnClicked() {
				removeAllPictureBook();
			}
		}, ClearDownloadDialog.TYPE_CLEAR_PICTUREBOOK);
		dialog.show();
	} else if (v.getId() == R.id.download_course_deleteall_btn) {
		// Toggling the flag and then notifying the adapter makes every cell show or hide its
		// delete button to match.
		isDeleteShowing = !isDeleteShowing;
		if (isDeleteShowing)
			deleteAll.setVisibility(View.VISIBLE);
		else
			deleteAll.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();//刷新所有的删除
	} else if (v.getId() == R.id.download_course_back_btn) {

		// Scales the back button from 0.5 to 1.0 over 200 ms with a bounce, and only calls finish
		// once the animation stops.
		ViewAnimator.animate(findViewById(R.id.download_course_back_btn))
				.scale(0.5f, 1.0f).duration(200).interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
			@Override public void onStop() {
				finish();
			}
		})

				.start();

	}

}

/**
 * Removes the download of every picture book the database returns, not just the books shown in
 * list.
 */
protected void removeAllPictureBook() {
	final ProgressDialog dialog = new ProgressDialog(this);
	dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	dialog.setCancelable(true);
	dialog.setMessage("删除中...");
	new AsyncTask<Void, Void, Void>() {
		@Override protected Void doInBackground(Void... params) {
			DownLoadDBControl.getInstance();
			MyPicturePookDBControl myPicturePookDBControl = MyPicturePookDBControl.getInstanc();
			List<MyPictureBookDBModel> myPictureBookDBModelList = myPicturePookDBControl.getAllPictureBook();
			for (MyPictureBookDBModel myPictureBookDBModel : myPictureBookDBModelList) {
				// The try is inside the loop, so a DbException on one book is logged and the
				// remaining books are still removed.
				try {
					AppService.getDownloadManager().removeDownload(myPictureBookDBModel);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override protected void onPostExecute(Void o) {
			// Returns without refreshing if the activity is finishing or onDestroy has already set
			// list to null.
			if (isFinishing() || list == null) return;
			dialog.dismiss();
			resetData();
			showRam();
		}

		// The dialog is shown only while the activity is not finishing.
		protected void onPreExecute() {
			if (!isFinishing())
				dialog.show();
		}
	}.execute();
}

/**
 * A long press on a course name turns delete mode on directly rather than toggling it.
 */
@OnLongClick(R.id.course_name)
public boolean gridIitemonLongClick(View view) {
	isDeleteShowing = true;
	adapter.notifyDataSetChanged();
	deleteAll.setVisibility(View.VISIBLE);

	return true;
}

@Override public void onBackPressed() {
	super.onBackPressed();
	isDeleteShowing = !isDeleteShowing;
	if (isDeleteShowing) {
	}
}

/**
 * While delete mode is on, Back is consumed and only leaves delete mode. Any other case is passed
 * to the superclass.
 */
@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean flag;
	if (keyCode == KeyEvent.KEYCODE_BACK && isDeleteShowing) {
		isDeleteShowing = false;
		deleteAll.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		flag = true;
	} else {
		flag = super.onKeyDown(keyCode, event);
	}
	return flag;
}

DownloadCourseGridViewAdapter adapter;

class DownloadCourseGridViewAdapter extends BaseAdapter {
	@Override public int getCount() {
		// Returns 0 once onDestroy has set list to null, so the grid shows no cells.
		return list != null ? list.size() : 0;
	}

	@Override public Object getItem(int position) {
		return list.get(position);
	}

	@Override public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when one is given and updates its holder's book, so the cell's delete
	 * button acts on the book at the current position.
	 */
	@Override public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (list != null && list.size() > 0) {
			MyPictureBookDBModel downloadDBModel = (MyPictureBookDBModel) list.get(position);
			DownloaedCourseGriveViewHolder holder;
			if (view == null) {
				view = myInflater.inflate(R.layout.download_picturebook_item, null);
				holder = new DownloaedCourseGriveViewHolder(downloadDBModel);
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			} else {
				holder = (DownloaedCourseGriveViewHolder) view.getTag();
				// Without this update, a recycled cell would still hold the book it showed before,
				// and its delete button would remove that book.
				holder.setDBModel(downloadDBModel);
			}
			// The delete button is set to INVISIBLE rather than GONE, so the cell layout keeps the
			// same size in both modes.
			if (isDeleteShowing) {
				view.findViewById(R.id.delete).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.delete).setVisibility(View.INVISIBLE);
			}
			try {
				holder.name.setText(downloadDBModel.getTitle());
				String savepath = (downloadDBModel.getImage());
				// If the cover file is missing, the image view is cleared so a recycled cell does
				// not keep another book's thumbnail.
				if (ImageUtils.isFileExists(savepath)) {
					// A 300x300 thumbnail is drawn only when the file exists; otherwise the image
					// view is cleared.
					holder.image.setImageBitmap(PhotoUtils.getImageThumbnail(savepath, 300, 300));
				} else {
					holder.image.setImageDrawable(null);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			return view;
		}
		return view;
	}

}

class DownloaedCourseGriveViewHolder {

	@ViewInject(R.id.image)
	ImageView image;
	@ViewInject(R.id.name)
	TextView name;
	/**
	 * Set by the constructor when the cell is created and by setDBModel when it is reused.
	 * removeCourse deletes this book.
	 */
	private MyPictureBookDBModel downloadDBModel;

	public DownloaedCourseGriveViewHolder(MyPictureBookDBModel downloadDBModel) {
		this.downloadDBModel = downloadDBModel;

	}

	public void setDBModel(MyPictureBookDBModel downloadDBModel) {
		this.downloadDBModel = downloadDBModel;
	}

	@OnClick({ R.id.delete })
	public void gridItemOnClick(View view) {
		// isShown is true only when the button and all its ancestors are visible, so a click
		// outside delete mode does nothing.
		if (view.getId() == R.id.delete && view.isShown()) {
			removeCourse();
		}
	}

	/**
	 * Removes the download for this holder's current book in the background, then refreshes the
	 * list and storage bar on the UI thread.
	 */
	public void removeCourse() {
		final ProgressDialog dialog = new ProgressDialog(DownloadPircureBookActivity20.this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.setMessage("删除中...");
		new AsyncTask<Void, Void, Void>() {
			@Override protected Void doInBackground(Void... params) {

				try {
					AppService.getDownloadManager().removeDownload(downloadDBModel);
				} catch (DbException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override protected void onPostExecute(Void o) {
				// Reads list and isFinishing from the enclosing activity, so it checks the same
				// destroyed state as removeAllPictureBook.
				if (isFinishing() || list == null) return;
				dialog.dismiss();
				resetData();
				showRam();
			}

			protected void onPreExecute() {
				if (!isFinishing())
					dialog.show();
			}
		}.execute();
	}
}

@Override
protected void onDestroy() {
	super.onDestroy();
	// Setting list to null is the signal the pending delete callbacks check before they refresh.
	list = null;
}

TextView sdcard_ram_text;
ProgressBar sdcard_ram_progress;
LayoutInflater myInflater;
}
