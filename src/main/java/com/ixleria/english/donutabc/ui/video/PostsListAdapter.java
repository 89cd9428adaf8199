/*
 * Adapts a list of video posts to PostsView rows. It creates a row when none is offered for reuse
 * and otherwise rebinds the recycled one, so every returned row shows the post at its position.
 */
package com.ixleria.english.donutabc.ui.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixleria.english.donutabc.entity.avobject.AVVideoPost;
import com.ixleria.english.donutabc.util.Debug;

import java.util.List;

public class PostsListAdapter extends ArrayAdapter<AVVideoPost>
{

	private Context mContext;

	public PostsListAdapter(Context context, int resource,
			List<AVVideoPost> objects)
	{
		super(context, resource, objects);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		AVVideoPost postsItem = getItem(position);
		Debug.d("view position" + position);

		if (convertView != null)
		{
			Debug.d("view not null");

		    // Recycled views must be PostsView rows created by this adapter, since the cast fails
		    // on any other type.
		    PostsView view  = (PostsView)convertView;
		    view.setPostsData(postsItem);

		}
		else
		{
			Debug.d("view is null");
			PostsView view = new PostsView(mContext);
			view.setPostsData(postsItem);
			convertView = view;
		}

		return convertView;
	}
}
