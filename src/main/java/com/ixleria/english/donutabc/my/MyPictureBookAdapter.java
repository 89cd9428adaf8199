/*
 * Binds each picture book to a grid cell showing its title and either a 300 by 300 thumbnail of
 * its image file or a default cover. Tapping a cover disables it, plays a scale animation, opens
 * StoryBookActivity for that book and re-enables the cover 500 ms later through the owning
 * MyActivity's handler, so the context passed in must be a MyActivity. The inner holder class
 * offers a second, annotation-injected binding with the same animation and title and image setup,
 * driven by a model given to its constructor.
 */
package com.ixleria.english.donutabc.my;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixleria.english.donutabc.db.model.MyPictureBookDBModel;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.reading.StoryBookActivity;
import com.ixleria.english.donutabc.ui.view.AutoAjustSizeTextView;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class MyPictureBookAdapter extends BaseAdapter {

	Context context;

	List<MyPictureBookDBModel> list;

	public MyPictureBookAdapter(Context context,
			List<MyPictureBookDBModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// With an empty list the convertView passed in is returned unchanged.
		if (list != null && list.size() > 0) {
			final MyPictureBookDBModel downloadDBModel = list.get(position);
			// Recycled cells are reused; new ones are inflated without a parent.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.my_picture_book_item,
						null);
			}
			final ImageView storybook_book = (ImageView) convertView
					.findViewById(R.id.storybook_book);
			// The listener is set again on every bind so a recycled cell opens the book now at
			// this position, not the one it showed before.
			storybook_book.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 防止多次点击的问题
					storybook_book.setClickable(false);
					ViewAnimator
							.animate(storybook_book)
							.scale(1f, 0.7f, 1f)
							.duration(200)
							.interpolator(new AccelerateDecelerateInterpolator())
							.onStop(new AnimationListener.Stop() {
								@Override
								public void onStop() {
									Debug.printline("进入故事");
									// The context is cast both to Activity for the launch and to
									// MyActivity to reach its handler, so another context type
									// fails here.
									StoryBookActivity.toStoryBookActivity(
											(Activity) context,
											storybook_book, downloadDBModel);
									((MyActivity) context).handler
											.postDelayed(new Runnable() {
												@Override
												public void run() {
													storybook_book
															.setClickable(true);
												}
											}, 500);
								}
							}).start();
				}
			});
			String name = downloadDBModel.getTitle();
			AutoAjustSizeTextView autoAjustSizeTextView = (AutoAjustSizeTextView) convertView
					.findViewById(R.id.my_pic_book_item_name);
			autoAjustSizeTextView.setText(name);
			String savepath = downloadDBModel.getImage();
			// Setting the default drawable when the file is missing keeps a recycled cell from
			// showing the previous book's cover.
			if (ImageUtils.isFileExists(savepath)) {
				Bitmap bitmap = PhotoUtils.getImageThumbnail(savepath, 300, 300);
				storybook_book.setImageBitmap(bitmap);
			} else {
				storybook_book.setImageResource(R.drawable.all_story_book_default);
			}
		}
		return convertView;
	}

	/**
	 * Holds views filled by annotation injection plus the model to show; initFace assumes
	 * injection has already run on these fields.
	 */
	public class MyPictureBookHolder {
		@ViewInject(R.id.storybook_book)
		ImageView storybook_book;
		@ViewInject(R.id.my_pic_book_item_name)
		AutoAjustSizeTextView my_pic_book_item_name;
		public MyPictureBookDBModel downloadDBModel;

		public MyPictureBookHolder(MyPictureBookDBModel downloadDBModel) {
			this.downloadDBModel = downloadDBModel;
		}

		@OnClick(value = { 2131756207, 2131756207 })
		public void onItemClick(View v) {
			ViewAnimator
					.animate(storybook_book)
					.scale(1f, 0.7f, 1f)
					.duration(200)
					.interpolator(new AccelerateDecelerateInterpolator())
					.onStop(new AnimationListener.Stop() {
						@Override
						public void onStop() {
							Debug.printline("进入故事");
							StoryBookActivity.toStoryBookActivity(
									(Activity) context, storybook_book,
									downloadDBModel);
						}
					}).start();
		}

		public void initFace() {
			String name = downloadDBModel.getTitle();
			my_pic_book_item_name.setText(name);
			String savepath = downloadDBModel.getImage();
			// Unlike getView, a missing file leaves the image view as it was.
			if (ImageUtils.isFileExists(savepath)) {
				Bitmap bitmap = PhotoUtils.getImageThumbnail(savepath, 300, 300);
				storybook_book.setImageBitmap(bitmap);
			}
		}

	}

}
