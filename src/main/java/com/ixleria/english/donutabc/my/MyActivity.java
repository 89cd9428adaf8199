/*
 * Shows, in a grid, the picture books whose image and audio downloads both report local state 5
 * and whose recommendation flag is not 5, with a placeholder layout when none qualify. onCreate
 * inflates the layout, injects the annotated views, builds the list through initData and hands it
 * to MyPictureBookAdapter, which reaches back into the public handler field. Page analytics are
 * started in onResume and ended in onPause, and the two buttons either open the all-stories screen
 * or close this one after a press animation.
 */
package com.ixleria.english.donutabc.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.db.MyPicturePookDBControl;
import com.ixleria.english.donutabc.db.model.MyPictureBookDBModel;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.reading.AllStoryBookActivity;
import com.ixleria.english.donutabc.ui.entry.EntryBaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyActivity extends EntryBaseActivity {

	@ViewInject(R.id.my_picture_book_gird_view)
	private GridView picBook_gridView;
	@ViewInject(value = R.id.my_picture_book_notag)
	LinearLayout my_picture_book_notag;
	/**
	 * The adapter posts its delayed re-enable of a tapped cover here, so it runs on the thread
	 * that built this activity.
	 */
	public Handler handler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my);
		// Must follow setContentView so the annotated fields resolve against the inflated layout;
		// before it they are null.
		ViewUtils.inject(this);
		List<MyPictureBookDBModel> downloadDBModels = initData();
		// An empty result only reveals the placeholder; the grid still gets an adapter with zero
		// items.
		if (downloadDBModels.size() == 0) {
			my_picture_book_notag.setVisibility(View.VISIBLE);
		}
		picBook_gridView.setAdapter(new MyPictureBookAdapter(MyActivity.this,
				downloadDBModels));
	}

	private List<MyPictureBookDBModel> initData() {
		DownloadManager downloadmanager = AppService.getDownloadManager();
		MyPicturePookDBControl myPicturePookDBControl = MyPicturePookDBControl
				.getInstanc();
		List<MyPictureBookDBModel> returnlist = new ArrayList<MyPictureBookDBModel>();
		try {
			List<MyPictureBookDBModel> MyPictureBookDBModelList = myPicturePookDBControl
					.getAllPictureBook();
			for (MyPictureBookDBModel myPicturePook : MyPictureBookDBModelList) {
				// An order number of 12 gives the lookup keys "12_img" and "12_audio", both
				// queried under class 6.
				String type = myPicturePook.getOrderNumber() + "";
				DownloadDBModel image = downloadmanager.getDownloadDBControl()
						.getDownloadDBModelByClazzAndType(6, type + "_img");
				DownloadDBModel audio = downloadmanager.getDownloadDBControl()
						.getDownloadDBModelByClazzAndType(6, type + "_audio");
				// A book lacking either download record is skipped entirely.
				if (image == null || audio == null) continue;
				// The checked state comes from the record this call returns, not from the one read
				// from the database.
				image = downloadmanager.isCanDownThisDownloadInfo(
						image.getDownloadUrl(), 6, type + "_img",
						image.getFileName(), image.getFileSavePath(),
						image.getFileLength());
				audio = downloadmanager.isCanDownThisDownloadInfo(
						audio.getDownloadUrl(), 6, type + "_audio",
						audio.getFileName(), audio.getFileSavePath(),
						audio.getFileLength());

				// Both files must be in state 5, and the book's recommendation flag must differ
				// from 5.
				if (image.getLocalstate() == 5 && audio.getLocalstate() == 5) {
					if (myPicturePook.getIsTuiJian() != 5) {
						returnlist.add(myPicturePook);
					}
				}
			}
		} catch (Exception e) {
			// The try wraps the whole loop, so an exception stops scanning and the books collected
			// so far are still returned.
			e.printStackTrace();
		}
		return returnlist;
	}

	@OnClick(R.id.tab_my_iv_allicon_btn)
	public void toAllStory(View v) {
		startActivity(new Intent(this, AllStoryBookActivity.class));
		// Finishing here means going back from the all-stories screen does not return to this one.
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so each visit is counted once.
		MobclickAgent.onPageStart("我的绘本");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的绘本");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@OnClick(R.id.tab_my_my_back_btn)
	public void backClick(View v) {
		ViewAnimator
				.animate(v)
				.scale(1f, 0.7f, 1f)
				.duration(200)
				.interpolator(new AccelerateDecelerateInterpolator())
				.onStop(new AnimationListener.Stop() {
					@Override
					public void onStop() {
						// Finishing only when the 200 ms scale animation stops lets the press
						// feedback play before the screen closes.
						MyActivity.this.finish();
					}
				}).start();

	}
}
