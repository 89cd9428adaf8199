/*
 * Displays one post row: the Context constructor inflates the row layout, prepares the like
 * drawables and injects the child views, and setPostsData then fills them from an AVVideoPost. A
 * post whose Tag is set renders as a section header with the body hidden; other posts show text,
 * editor reply, relative time, masked nickname, province, head image and like count. The like
 * button toggles the state through UserService and updates the count shown from the button text.
 * It also refetches the post to change and save its likeNumber. Asynchronous results check that
 * the row still shows the same post, since list rows are reused for other posts.
 */
package com.ixleria.english.donutabc.ui.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.entity.avobject.AVVideoPost;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.VideoService;
import com.ixleria.english.donutabc.ui.view.RoundImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class PostsView extends LinearLayout
{

	private LayoutInflater mInflater;
	private Context context;
	@ViewInject(R.id.posts_view_head)
	public RoundImageView head;// 头像
	@ViewInject(R.id.posts_view_name)
	public TextView name;// 名字
	@ViewInject(R.id.posts_view_context)
	public TextView contentText;// 详情
	@ViewInject(R.id.posts_view_time)
	public TextView time;// 时间
	@ViewInject(R.id.posts_view_type_1)
	public TextView sectionHeaderText;
	@ViewInject(R.id.posts_view_type_2)
	public LinearLayout postBodyLayout;

	@ViewInject(R.id.posts_view_palace)
	TextView palaceTextView;
	@ViewInject(R.id.posts_view_like_btn)
	public Button likeBtn;// 喜爱按钮

	@ViewInject(R.id.posts_view_megan_name)
	TextView editorReplyText;// 回复人
	private AVVideoPost mposts;
	private boolean islikeThisPost; // 本帖子的赞状态

	public PostsView(Context context)
	{
		super(context);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.posts_view, this);
		// Bounds are set here because setCompoundDrawables draws each drawable at its own bounds.
		likeon = getResources().getDrawable(R.drawable.current_video_posts_pressed);
		likeon.setBounds(0, 0, likeon.getMinimumWidth(), likeon.getMinimumHeight());
		likeoff = getResources().getDrawable(R.drawable.current_video_post_normal);
		likeoff.setBounds(0,
				0,
				likeoff.getMinimumWidth(),
				likeoff.getMinimumHeight());
		// Injection comes after inflating so the annotated ids already exist in the view tree.
		ViewUtils.inject(this);
	}

	/**
	 * These constructors neither inflate the layout nor inject fields, so only the Context
	 * constructor yields a view that setPostsData can fill.
	 */
	public PostsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PostsView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Bound to the like button by the xUtils OnClick annotation during inject.
	 */
	@OnClick(R.id.posts_view_like_btn)
	public void OnClick(View view)
	{
		if (view.getId() == R.id.posts_view_like_btn)
		{
			likeit();
		}
	}

	Drawable likeon, likeoff;

	private void likeit()
	{
		// The id is captured before the asynchronous calls, so the fetched post is the one clicked
		// even if the row is rebound meanwhile. mposts must already be set by setPostsData.
		final String postId = mposts.getObjectId();
		UserService.setLikeOrDislikeThisVideoPost(mposts,
				islikeThisPost,
				new SaveCallback()
				{

					@Override
					public void done(AVException e)
					{
						// Nothing changes on a failed save; on success the state and icon flip at
						// once.
						if (e == null)
						{
							if (islikeThisPost)
							{
								islikeThisPost = false;
								likeBtn.setCompoundDrawables(likeoff, null, null, null);
								// A fresh copy of the post is fetched, and its likeNumber is
								// changed by one, shown and saved. When that result arrives while
								// the row still shows this post, it overwrites the button text set
								// just below.
								VideoService.getPostById(postId,
										new GetCallback()
										{

											@Override
											public void done(AVObject avObject, AVException e)
											{
												if (e == null)
												{
													AVVideoPost fetched = (AVVideoPost) avObject;
													int likeNum = fetched.getInt("likeNumber");
													--likeNum;
													// A fetched count that would go below zero is
													// neither shown nor saved.
													if (likeNum < 0)
														return;
													if (postId.equals(mposts.getObjectId()))
													{
														mposts = fetched;
														likeBtn.setText(likeNum + "");
													}
													fetched.put("likeNumber", likeNum);
													fetched.saveInBackground();
												}
											}
										});
								// The immediate count comes from the button text, which
								// setPostsData fills with an integer. For example, text 5 shows 4
								// right away, and the refetch may later replace it with the server
								// value minus one.
								int likenumber = Integer.parseInt(likeBtn.getText().toString());
								mposts.getInt("likeNumber");

								--likenumber;
								if (likenumber < 0)
									return;
								likeBtn.setText(likenumber + "");

							}
							else
							{
								islikeThisPost = true;
								likeBtn.setCompoundDrawables(likeon, null, null, null);
								VideoService.getPostById(postId,
										new GetCallback()
										{

											@Override
											public void done(AVObject avObject, AVException e)
											{
												if (e == null)
												{
													AVVideoPost fetched = (AVVideoPost) avObject;
													int likeNum = fetched.getInt("likeNumber");
													++likeNum;
													if (likeNum < 0)
														return;
													// Only a row still bound to the clicked post adopts
													// the fetched copy and its count; the save happens
													// either way.
													if (postId.equals(mposts.getObjectId()))
													{
														mposts = fetched;
														likeBtn.setText(likeNum + "");
													}
													fetched.put("likeNumber", likeNum);
													fetched.saveInBackground();
												}
											}
										});

								// Same immediate update as for unliking, one up from the button
								// text, e.g. 5 becomes 6.
								int likenumber = Integer.parseInt(likeBtn.getText().toString());
								mposts.getInt("likeNumber");

								++likenumber;
								if (likenumber < 0)
									return;
								likeBtn.setText(likenumber + "");
							}

						}
					}
				});

	}

	public void setPostsData(AVVideoPost posts)
	{
		mposts = posts;

		// A non-null Tag marks a header row: its label is set from the Tag and the post body is
		// hidden.
		if (mposts.Tag != null)
		{
			if (mposts.Tag == "热门帖子")
			{
				sectionHeaderText.setText("热门帖子");
			}
			if (mposts.Tag == "最新帖子")
			{
				sectionHeaderText.setText("最新帖子");
			}

			sectionHeaderText.setVisibility(View.VISIBLE);
			postBodyLayout.setVisibility(View.GONE);

		}
		else
		{
			sectionHeaderText.setVisibility(View.GONE);
			postBodyLayout.setVisibility(View.VISIBLE);

			// 设置赞的状态
			islikeThisPost = false;
			// Rows are reused, so the like state and icon are reset to unliked here and turned on
			// only by the asynchronous check below.
			likeBtn.setCompoundDrawables(likeoff, null, null, null);

			contentText.setText(posts.getString("context"));

			String meganNameText = posts.getString("editorName");
			String reply_text = posts.getString("editorResponse");
			editorReplyText.setVisibility(View.VISIBLE);
			// With no reply, the line stays in the layout but is invisible. With a reply but no
			// editor name, the reply shows alone. Otherwise the editor name is colored, e.g. "Ann
			// 回复 : ok" colors characters 0 to 2.
			if (reply_text == null)
			{
				editorReplyText.setText("");
				editorReplyText.setVisibility(View.INVISIBLE);
			}
			else if (meganNameText == null)
			{
				editorReplyText.setText(reply_text);
			}
			else
			{
				SpannableStringBuilder builder = new SpannableStringBuilder(meganNameText
						+ " 回复 : " + reply_text);
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.rgb(54, 145, 202));
				builder.setSpan(redSpan, 0, meganNameText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				editorReplyText.setText(builder);
			}

			// 设置时间
			time.setText(getStandardDate(posts.getCreatedAt().getTime()));
			// With no user, the default nickname text, an empty location and the default head
			// image are shown.
			AVUser user = posts.getAVUser("userId");
			if (user != null)
			{
				name.setText(filterNumber(user.getString("nickname")));
			}
			else
			{
				name.setText(filterNumber(null));
				palaceTextView.setText("");
				head.setImageResource(R.drawable.user_image_default_parents);
			}
			if (user != null)
			{// 位置
				palaceTextView.setText(user.getString("province"));
			}

			// The like button text is the integer that likeit later parses and adjusts.
			likeBtn.setText(posts.getInt("likeNumber") + "");
			if (user != null)
			{
				setLocation(user);
			}
			if (user != null)
			{
				AVFile file = user.getAVFile("head");
				// A head file loads through BitmapUtils with memory and disk caching, showing the
				// default image while it loads; without a file the default image is set directly.
				if (file != null)
				{
					String url = user.getAVFile("head").getUrl();
					BitmapUtils bitmapUtils = new BitmapUtils(context);
					bitmapUtils.configMemoryCacheEnabled(true); // 设置是否开启内存缓存
					bitmapUtils.configDiskCacheEnabled(true);
					bitmapUtils.configDefaultLoadingImage(R.drawable.user_image_default_parents);
					bitmapUtils.display(head, url);
				}
				else
				{
					head.setImageResource(R.drawable.user_image_default_parents);
				}
			}
			final AVVideoPost boundPost = posts;
			UserService.isLikeThisVideoPost(posts, new CountCallback()
			{

				@Override
				public void done(int count, AVException e)
				{
					// The boundPost check drops a result that arrives after the row was rebound to
					// another post.
					if (count > 0 && boundPost == mposts)
					{
						islikeThisPost = true;
						likeBtn.setCompoundDrawables(likeon, null, null, null);
					}
				}
			});

		}
	}

	public String getNumbers(String content)
	{
		if (content == null)
			return "";
		// Yields the first digit run, e.g. "li007x" gives "007", and an empty string for null or
		// digit-free text.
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
				// Text after the first digit run is dropped, e.g. "amy42bob" becomes "amy42". An
				// 11-digit run has positions 4 to 7 masked with four stars.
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
		String locationdata = "";
		String province = user.getString("province");

		if (province != null)
			locationdata += province;

		String city = user.getString("city");
		if (city != null)
		{
			// The city is appended only when it differs from the province or the province is
			// missing.
			if (province == null || province.compareTo(city) != 0)
				locationdata += city;
		}

	}

	public static String getStandardDate(long timeStr)
	{

		StringBuffer sb = new StringBuffer();

		long t = timeStr;
		long time = System.currentTimeMillis() - (t);
		// Elapsed time is cut into seconds by long division and into minutes, hours and days by
		// float division rounded up. For example, 2 hours 30 minutes gives hour 3 and day 1, so
		// the output is "3小时前".
		long mill = (long) Math.ceil(time / 1000L);// 秒前

		long minute = (long) Math.ceil(time / 60L / 1000.0f);// 分钟前

		long hour = (long) Math.ceil(time / 60L / 60L / 1000.0f);// 小时

		long day = (long) Math.ceil(time / 24L / 60L / 60L / 1000.0f);
		// Units are tried from days down, each only when above 1, so 45 seconds falls through
		// minute 1 and gives "45秒前". The ==60 and >=24 branches cover the top of each range, and
		// zero elapsed time gives "刚刚" with no suffix.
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
