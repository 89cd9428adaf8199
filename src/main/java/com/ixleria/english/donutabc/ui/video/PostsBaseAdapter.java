/*
 * Supplies list rows for a list of video posts. getView only creates an empty PostsView, so
 * setHeadIcon must then be called with that view and its position to bind the post. A like toggle
 * is also kept here: a click listener reads the row position from the clicked button's tag, likeit
 * sends the like or unlike through UserService, and the shown count is then adjusted. The
 * remaining helpers mask digit runs in nicknames, join province and city, and turn a timestamp
 * into a relative age text.
 */
package com.ixleria.english.donutabc.ui.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.entity.avobject.AVVideoPost;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.VideoService;
import com.ixleria.english.donutabc.util.Debug;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostsBaseAdapter extends BaseAdapter
{

	private Context context; // 运行上下文
	private List<AVVideoPost> objects; // 数据集合
	private List<String> headUrl;
	private LayoutInflater inflater;



	/**
	 * Like state is kept once for the whole adapter rather than per row. likeit reads
	 * islikeThisPost and mposts and updates the likeBtn field, so these values describe only the
	 * last clicked post.
	 */
	Drawable likeon, likeoff;
	Button likeBtn;// 喜爱按钮
	AVVideoPost mposts;
	boolean islikeThisPost;// 当前视频选中赞的状态

	public PostsBaseAdapter(Context context, List<AVVideoPost> objects)
	{
		this.context = context;
		this.objects = objects;
		this.inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount()
	{

		return objects.size();
	}

	@Override
	public Object getItem(int position)
	{

		return this.objects.get(position);
	}

	@Override
	public long getItemId(int position)
	{

		// The position doubles as the id, so ids follow list order rather than the post.
		return position;
	}

	// 获取每一个Item的显示内容
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// No post data is bound here; setHeadIcon fills the view separately.
		if (convertView == null)
		{
			convertView = new PostsView(context);

		}

		return convertView;

	}

	private View.OnClickListener listener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Button likeBtn = (Button) v;
			// The tag must hold the row position as an Integer; a missing or non-Integer tag makes
			// this cast or its unboxing fail.
			int tag = (Integer) likeBtn.getTag();
			Debug.d(tag + "tag");
			mposts = objects.get(tag);
			likeit();
		}

	};

	private void likeit()
	{
		// Sends the current like state to UserService. On success the callback flips the state and
		// moves the number parsed from the button text by one, e.g. a liked post showing 5 becomes
		// unliked showing 4.
		if (mposts != null)
		{
			UserService.setLikeOrDislikeThisVideoPost(mposts,
					islikeThisPost,
					new SaveCallback()
					{

						@Override
						public void done(AVException e)
						{
							Debug.d("done==null");
							if (e == null)
							{
								if (islikeThisPost)
								{
									Debug.d("islikeThisPost");
									islikeThisPost = false;
									likeBtn.setCompoundDrawables(likeoff, null, null, null);
									int likenumber = Integer.parseInt(likeBtn.getText()
											.toString());
									--likenumber;
									// A count that would go below zero returns at once, skipping
									// the post update and the VideoService refresh below.
									if (likenumber < 0)
										return;
									mposts.put("likeNumber", likenumber);
									likeBtn.setText(likenumber + "");

								}
								else
								{
									Debug.d("!islikeThisPost");
									islikeThisPost = true;
									likeBtn.setCompoundDrawables(likeon, null, null, null);
									int likenumber = Integer.parseInt(likeBtn.getText()
											.toString());
									++likenumber;
									mposts.put("likeNumber", likenumber);
									if (likenumber < 0)
										return;
									likeBtn.setText(likenumber + "");

								}

							}
							// Reached on failure as well as on success, so the post is refreshed
							// by id whenever no early return happened.
							String id = mposts.getObjectId();
							VideoService.updateVideoPosts(id);

						}
					});

		}

	}

	public void setHeadIcon(View view, int position)
	{
		// The view must be a PostsView, as getView creates.
		PostsView postsView = ((PostsView) view);
		AVVideoPost posts = objects.get(position);
		postsView.setPostsData(posts);

	}

	private void getLikeOnOff(View v)
	{
		// Loads both drawables lazily; setBounds is needed because setCompoundDrawables draws each
		// drawable with the bounds already set on it.
		if (likeoff == null || likeoff == null)
		{
			likeon = v.getResources().getDrawable(R.drawable.current_video_posts_pressed);
			likeon.setBounds(0, 0, likeon.getMinimumWidth(), likeon.getMinimumHeight());
			likeoff = v.getResources()
					.getDrawable(R.drawable.current_video_post_normal);
			likeoff.setBounds(0,
					0,
					likeoff.getMinimumWidth(),
					likeoff.getMinimumHeight());
		}

	}

	public String getNumbers(String content)
	{
		if (content == null)
			return "";
		// Returns the first run of digits, e.g. "ab12cd34" gives "12", or an empty string when
		// there are no digits or the input is null.
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(content);
		if (matcher.find())
			return matcher.group(0);
		return "";
	}

	private String filterNumber(String name)
	{
		if (name == null)
		{
			name = "用户昵称";
		}
		else
		{
			String numbers = getNumbers(name);
			if (!numbers.equals(""))
			{
				// Keeps only the text before the first digit run, e.g. "tom12345678901x" splits
				// into "tom" and "x". An 11-digit run has its characters 4 to 7 replaced by four
				// stars, giving "tom1234****901". A name made only of digits can split into an
				// empty array, leaving the masked digits alone.
				String[] strarr = name.split(numbers);

				if (numbers.length() == 11)
					numbers = numbers.replace(numbers.substring(4, 8), "****");

				String finalname = numbers;
				if (strarr.length > 0)
					finalname = strarr[0] + numbers;
				name = finalname;
			}

		}
		return name;
	}

	private void setLocation(AVUser user)
	{
		// Joins province and city, skipping the city when it equals the province.
		String locationdata = "";
		String province = user.getString("province");

		if (province != null)
			locationdata += province;

		String city = user.getString("city");
		if (city != null)
		{
			if (province.compareTo(city) != 0)
				locationdata += city;
		}

	}

	public static String getStandardDate(long timeStr)
	{

		StringBuffer sb = new StringBuffer();

		long t = timeStr;
		long time = System.currentTimeMillis() - (t);
		// Seconds use long division before ceil, while the other units divide by a float and round
		// up. For example, 90000 ms gives 90 seconds, 2 minutes, 1 hour and 1 day, and the output
		// is "2分钟前".
		long mill = (long) Math.ceil(time / 1000L);// 秒前

		long minute = (long) Math.ceil(time / 60L / 1000.0f);// 分钟前

		long hour = (long) Math.ceil(time / 60L / 60L / 1000.0f);// 小时

		long day = (long) Math.ceil(time / 24L / 60L / 60L / 1000.0f);
		// Each unit is used only when it exceeds 1, so 30000 ms (minute 1) falls through to
		// "30秒前". The ==60 and >=24 checks turn a rounded-up top of range into the next unit. Zero
		// elapsed time yields "刚刚" without the "前" suffix.
		if (day - 1 > 0)
		{
			sb.append(day + "天");
		}
		else if (hour - 1 > 0)
		{
			if (hour >= 24)
			{
				sb.append("1天");
			}
			else
			{
				sb.append(hour + "小时");
			}
		}
		else if (minute - 1 > 0)
		{
			if (minute == 60)
			{
				sb.append("1小时");
			}
			else
			{
				sb.append(minute + "分钟");
			}
		}
		else if (mill - 1 > 0)
		{
			if (mill == 60)
			{
				sb.append("1分钟");
			}
			else
			{
				sb.append(mill + "秒");
			}
		}
		else
		{
			sb.append("刚刚");
		}
		if (!sb.toString().equals("刚刚"))
		{
			sb.append("前");
		}
		return sb.toString();
	}
}
