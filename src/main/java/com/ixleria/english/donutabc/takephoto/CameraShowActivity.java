/*
 * Shows a screen where a child's and a parent's photo are taken and uploaded as avatars; it then
 * downloads the stored images and continues to the game that opened it. Callers set the static
 * course fields and call toCameraShowActivity, and onCreate picks the background from bgType. The
 * step field gates clicks: the first OK tap moves from the tip to photo taking, and photos come
 * back through onActivityResult. Once both photos exist, OK starts the uploads on a background
 * task. Each upload callback checks the other's flag, so saveLocalHead starts once both succeed,
 * and the second finished download in downHead launches the game screen.
 */
package com.ixleria.english.donutabc.takephoto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.audiotest.AudioTestGameActivity;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.game.GameTestGameActivity;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.dialog.UnLoginDialog;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.theme.OpenCourseActivity;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;

public class CameraShowActivity extends BaseActivity
{
	public static final int CAMERASHOW_STEP_TIP = 0;// 提示出现
	public static final int CAMERASHOW_STEP_TOTAKEPHOTO = 1;// 可以拍照
	public static final int CAMERASHOW_STEP_TOSHOWPHOTO = 2;// 可重拍，显示封面
	public static final int REQUESTCODE_USER_PHOTO_OK = 1;// 用户头像
	public static final int REQUESTCODE_CHILD_PHOTO_OK = 0;// 孩子头像
	/**
	 * These static fields are read when leaving toward a game screen; callers set them before
	 * starting this activity, and they outlive each instance.
	 */
	public static int order = 0;
	public static String zippath = "";
	public static int level = 0;
	public static String title = "";
	public static int bgType = OpenCourseActivity.AUTOINDEX_NULL;
	public static int gameIndex = 0;
	/**
	 * Static so the download callbacks can test both flags; each is set true only after a
	 * successful download and decode.
	 */
	private static boolean isChildDownloadOk = false;
	private static boolean isUserDownloadOk = false;
	/**
	 * Held statically so downHead's callback can start the next screen and finish this one.
	 */
	private static Activity activity;
	@ViewInject(R.id.camerashow_close)
	private Button camerashow_close;
	@ViewInject(R.id.camerashow_ok)
	private Button camerashow_ok;
	@ViewInject(R.id.camerashow_child_default_head)
	private ImageView camerashow_child_default_head;
	@ViewInject(R.id.camerashow_user_default_head)
	private ImageView camerashow_user_default_head;
	@ViewInject(R.id.camerashow_tv)
	private TextView camerashow_tv;
	@ViewInject(R.id.camerashow_caidai)
	private ImageView camerashow_caidai;
	private ProgressDialog dialog;
	/**
	 * Stays -1 until onCreate sets the tip step; only CAMERASHOW_STEP_TOTAKEPHOTO lets a tap on a
	 * head image open the camera.
	 */
	private int step = -1;// 默认出现出现提示
	/**
	 * The head flags mark a returned photo, while the upload flags mark a confirmed avatar save.
	 */
	private boolean isUserHeadOk = false;
	private boolean isChildHeadOk = false;
	private boolean isUploadUserHeadOk = false;
	private boolean isUploadChildHeadOk = false;
	private String userHeadPath = "";
	private String childHeadPath = "";

	/**
	 * Stores the background type and game index in static fields, because onCreate and the exit
	 * paths read them from there rather than from the intent.
	 */
	public static void toCameraShowActivity(Activity fromActivty, int bg_type,
			int gameIndex)
	{
		CameraShowActivity.bgType = bg_type;
		CameraShowActivity.gameIndex = gameIndex;
		fromActivty.startActivity(new Intent(fromActivty,
				CameraShowActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.activity_camerashow, null);
		setContentView(view);
		ViewUtils.inject(this);
		camerashow_caidai.setVisibility(View.INVISIBLE);
		activity = this;
		step = CAMERASHOW_STEP_TIP;
		// Any other bgType keeps the layout's own background.
		if (bgType == OpenCourseActivity.AUTOINDEX_QINZI)
			view.setBackgroundResource(R.drawable.camerashow_bg1);
		else if (bgType == OpenCourseActivity.AUTOINDEX_KOUYU)
			view.setBackgroundResource(R.drawable.camerashow_bg2);
	}

	@OnClick({ R.id.camerashow_child_default_head,
			R.id.camerashow_user_default_head, R.id.camerashow_close,
			R.id.camerashow_ok })
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.camerashow_child_default_head:
			if (step == CAMERASHOW_STEP_TOTAKEPHOTO)// 可以拍照
				startActivityForResult(new Intent(this, CameraActivity.class),
						REQUESTCODE_CHILD_PHOTO_OK);
			break;
		case R.id.camerashow_user_default_head:
			if (step == CAMERASHOW_STEP_TOTAKEPHOTO)// 可以拍照
				startActivityForResult(new Intent(this, CameraActivity.class),
						REQUESTCODE_USER_PHOTO_OK);
			break;
		case R.id.camerashow_close:
			// Close acts only while it is visible; it is hidden once photo taking starts, so it
			// works only from the tip step.
			if (camerashow_close.getVisibility() == View.VISIBLE)
			{
				// QINZI goes to the picture game with order and zippath, and KOUYU goes to the
				// audio game with level, title and zippath; any other type just finishes. downHead
				// and onBackPressed repeat the same routing.
				if (bgType == OpenCourseActivity.AUTOINDEX_QINZI)
				{
					GameTestGameActivity.gameIndex = gameIndex;
					Intent intent = new Intent(this, GameTestGameActivity.class);
					intent.putExtra("order", order);
					intent.putExtra("zippath", zippath);
					startActivity(intent);
				}
				else if (bgType == OpenCourseActivity.AUTOINDEX_KOUYU)
				{
					Intent intent = new Intent(this,
							AudioTestGameActivity.class);
					intent.putExtra("level", level);
					intent.putExtra("title", title);
					intent.putExtra("zippath", zippath);
					startActivity(intent);
				}
				finish();
			}// 取拍照的时 取放弃
			break;
		case R.id.camerashow_ok:
			if (camerashow_ok.getVisibility() == View.VISIBLE)
			{
				// With both photos taken, OK starts the upload. Otherwise this tap leaves the tip,
				// hides OK and close, and puts plus icons on both heads.
				if (isUserHeadOk && isChildHeadOk)
				{
					// Without a network connection, the tap does nothing.
					if (NetWorkUtils.theNetIsOK(this))
					{
						final AVUser user = AVUser.getCurrentUser();
						if (user != null && !user.isAnonymous())
						{
							// The spinner cannot be cancelled; it is dismissed by a failure path
							// or by downHead after both downloads.
							dialog = Utils.showSpinnerDialog(this);
							dialog.setCancelable(false);
							new NetAsyncTask(this, false)
							{

								@Override
								protected void doInBack() throws Exception
								{
									// Success is handled in the SaveCallbacks; onPost only logs
									// the upload flags as they stand when the task ends.
									updateChildHead();
									updateUserHead(user);
								}

								@Override
								protected void onPost(Exception e)
								{
									if (isUploadUserHeadOk
											&& isUploadChildHeadOk)
									{
										Debug.e("11111111111111111111111111111111111");
									} else
									{
										Debug.e("22222222222222222222222222222222222");
									}
								}
							}.execute();
						} else
						{
							new UnLoginDialog(this, new UnLoginDialog.UnLoginCallBack()
							{

								@Override
								public void done()
								{

								}

							});
						}
					}
				} else
				{
					step = CAMERASHOW_STEP_TOTAKEPHOTO;
					camerashow_ok.setVisibility(View.INVISIBLE);// 取到时候可以拍
					camerashow_close.setVisibility(View.INVISIBLE);
					camerashow_child_default_head
							.setBackgroundResource(R.drawable.camerashow_jiahao);
					camerashow_user_default_head
							.setBackgroundResource(R.drawable.camerashow_jiahao);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up the child in a background task, downloads the user's and the child's stored head
	 * files by URL, and records the achievement.
	 */
	private void saveLocalHead(final AVUser user)
	{
		new NetAsyncTask(this, false)
		{

			@Override
			protected void doInBack() throws Exception
			{
				AVChild child = null;
				try
				{
					child = UserService.getUserChild(user);
				} catch (IOException e)
				{
					e.printStackTrace();
				} catch (AVException e)
				{
					e.printStackTrace();
				}
				String imagePath = user.getAVFile("head")
						.getUrl();
				downHead(imagePath, "userphoto", true);
				imagePath = child.getAVFile("head").getUrl();
				downHead(imagePath, "childphoto", false);
				saveAchievementRecord();// 保存个人信息成就
			}

			@Override
			protected void onPost(Exception e)
			{
				// The child lookup failed (the child stays null) or a head is missing.
				if (e != null)
				{
					dialog.dismiss();
					Toast.makeText(CameraShowActivity.this, "上传失败", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();

	}

	/**
	 * Downloads url to name + ".temp" in the photo directory. On success it rewrites that file as
	 * a rounded thumbnail of at most 300 by 300. isUser picks which static download flag is set,
	 * and whichever download finishes second closes the dialog and navigates.
	 */
	public void downHead(String url, final String name, final boolean isUser)
	{
		Debug.e("downHead:" + name);
		final String savepath = PathUtils.getPhotoPath() + name + ".temp";
		HttpUtils http = new HttpUtils();
		http.download(url, savepath, new RequestCallBack<File>()
		{

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo)
			{
				Bitmap bitmap = PhotoUtils.getImageThumbnail(savepath, 300,
						300);
				// A file that cannot be decoded sets no flag, so this download never triggers
				// navigation.
				if (bitmap != null)
				{
					bitmap = PhotoUtils.toRoundBitmap(bitmap);
					PhotoUtils.saveBitmap(PathUtils.getPhotoPath(), name
							+ ".temp", bitmap, true);
					if (isUser)
					{
						Debug.e("downHead success: user");
						isUserDownloadOk = true;
					} else
					{
						Debug.e("downHead success: child");
						isChildDownloadOk = true;
						Debug.e("downHead:" + name);
					}
					if (isUserDownloadOk && isChildDownloadOk)
					{
						if (dialog != null && dialog.isShowing())
						{
							dialog.dismiss();
						}
						if (activity != null)
						{
							if (bgType == OpenCourseActivity.AUTOINDEX_QINZI)
							{
								GameTestGameActivity.gameIndex = gameIndex;
								Intent intent = new Intent(activity,
										GameTestGameActivity.class);
								intent.putExtra("order", order);
								intent.putExtra("zippath", zippath);
								activity.startActivity(intent);
							} else if (bgType == OpenCourseActivity.AUTOINDEX_KOUYU)
							{
								Intent intent = new Intent(activity,
										AudioTestGameActivity.class);
								intent.putExtra("level", level);
								intent.putExtra("title", title);
								intent.putExtra("zippath", zippath);
								activity.startActivity(intent);
							}
							activity.finish();
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				error.printStackTrace();
				dialog.dismiss();
				Toast.makeText(activity, "上传失败", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Sets achievement record 11 to a completed count of 1, creating the row if it is absent and
	 * updating it otherwise.
	 */
	private void saveAchievementRecord()
	{
		AchievementDBControl dbControl = AchievementDBControl.getInstanc();
		AchievementDBModel achievementDBModel = dbControl
				.findAchievementByIndex(11);
		if (achievementDBModel == null)
		{
			achievementDBModel = new AchievementDBModel(11, 1);
			dbControl.save(achievementDBModel);
		} else
		{
			achievementDBModel.setIsAchievementCompletedNum(1);
			dbControl.update(achievementDBModel);
		}
	}

	/**
	 * Saves childHeadPath as the avatar of the current user's child. A missing child or a lookup
	 * exception only dismisses the spinner.
	 */
	private void updateChildHead()
	{
		try
		{
			final AVUser user = AVUser.getCurrentUser();
			if (user != null && !user.isAnonymous())
			{
				AVChild child = UserService.getUserChild(user);
				if (child != null)
				{
					UserService.saveChildAvater(child, childHeadPath,
							new SaveCallback()
							{
								@Override
								public void done(AVException e)
								{
									// Whichever of the two save callbacks finds the other flag
									// already true starts saveLocalHead.
									if (e == null)
									{
										Debug.e("updateChildHead success");
										isUploadChildHeadOk = true;
										if (isUploadUserHeadOk)
										{
											Debug.e("updateAllHead success 11111");
											saveLocalHead(user);
										}
									} else
									{
										Debug.e(e.getMessage() + "  333333");
										dialog.dismiss();
										Toast.makeText(
												CameraShowActivity.this,
												"上传孩子头像失败",
												Toast.LENGTH_LONG).show();
									}
								}
							});
				} else
				{
					dialog.dismiss();
				}
			}
		} catch (IOException e1)
		{
			e1.printStackTrace();
			dialog.dismiss();
		} catch (AVException e1)
		{
			e1.printStackTrace();
			dialog.dismiss();
		}
	}

	/**
	 * Saves userHeadPath as the user's avatar, with a callback that mirrors updateChildHead. An
	 * exception while starting the save shows a toast and closes the spinner.
	 */
	private void updateUserHead(final AVUser user)
	{
		try
		{
			UserService.saveAvater(user, userHeadPath, new SaveCallback()
			{
				@Override
				public void done(AVException e)
				{
					if (e == null)
					{
						Debug.e("updateUserHead success");
						isUploadUserHeadOk = true;
						if (isUploadChildHeadOk)
						{
							Debug.e("updateAllHead success 22222");
							saveLocalHead(user);
						}
					} else
					{
						Debug.e(e.getMessage() + "  1111111");
						dialog.dismiss();
						Toast.makeText(CameraShowActivity.this, "上传用户头像失败",
								Toast.LENGTH_LONG).show();
					}

				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
			Debug.e(e.getMessage() + "  222222");
			dialog.dismiss();
			Toast.makeText(this, "上传头像失败", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 0 and 1 pick which head receives the photo, and its URI path is kept for
		// the upload. A null URI returns before the check below.
		if (resultCode == RESULT_OK)
		{
			Uri uri = null;
			switch (requestCode)
			{
			case REQUESTCODE_CHILD_PHOTO_OK:
				uri = data.getData();
				if (uri != null)
				{
					camerashow_child_default_head.setImageURI(uri);
					childHeadPath = uri.getPath();
					isChildHeadOk = true;
				} else
				{
					return;
				}
				break;
			case REQUESTCODE_USER_PHOTO_OK:
				uri = data.getData();
				if (uri != null)
				{
					camerashow_user_default_head.setImageURI(uri);
					userHeadPath = uri.getPath();
					isUserHeadOk = true;
				} else
				{
					return;
				}
				break;
			default:
				break;
			}
		}
		// Also reached on a cancelled result, in which case no flag changes.
		checkIsHeadOk();
	}

	/**
	 * OK and the ribbon image appear only when both photos are present.
	 */
	private void checkIsHeadOk()
	{
		if (isChildHeadOk && isUserHeadOk)
		{
			camerashow_ok.setVisibility(View.VISIBLE);
			camerashow_caidai.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onBackPressed()
	{
		// Back is ignored while the spinner shows; otherwise it routes to the game screen the same
		// way close does.
		if (dialog == null || !dialog.isShowing())
		{
			if (bgType == OpenCourseActivity.AUTOINDEX_QINZI)
			{
				GameTestGameActivity.gameIndex = gameIndex;
				Intent intent = new Intent(this, GameTestGameActivity.class);
				intent.putExtra("order", order);
				intent.putExtra("zippath", zippath);
				startActivity(intent);
			} else if (bgType == OpenCourseActivity.AUTOINDEX_KOUYU)
			{
				Intent intent = new Intent(this, AudioTestGameActivity.class);
				intent.putExtra("level", level);
				intent.putExtra("title", title);
				intent.putExtra("zippath", zippath);
				startActivity(intent);
			}
			super.onBackPressed();
		}
	}

	public void onEventMainThread(NoneEvent event)
	{
	}
}
