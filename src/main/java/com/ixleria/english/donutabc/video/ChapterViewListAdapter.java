/*
 * Adapts a list of ChapterItemData to list rows, inflating video_chapter_item only when no row is
 * offered for reuse and filling its three text views from the item at each position.
 */
package com.ixleria.english.donutabc.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixleria.english.donutabc.pad.R;

import java.util.List;

//剧集列表: one row per ChapterItemData (title, file size, download state)
public class ChapterViewListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * The caller's list is kept as given, not copied, so the adapter shows whatever that list
     * holds when it next asks for rows.
     */
    private final List<ChapterItemData> data;

    public ChapterViewListAdapter(Context context, List<ChapterItemData> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's order, not its position, so two items with the same order share
        // an id.
        return data.get(position).getOrder();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a reused row of this layout and is refilled; attachToRoot
        // false leaves adding it to the list view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.video_chapter_item, parent, false);
        }
        ChapterItemData item = data.get(position);
        ((TextView) convertView.findViewById(R.id.chapter_item_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.chapter_item_size)).setText(item.getSize());
        ((TextView) convertView.findViewById(R.id.chapter_item_state)).setText(item.getState());
        return convertView;
    }
}
