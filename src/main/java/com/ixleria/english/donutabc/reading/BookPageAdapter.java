/*
 * Serves the caller's page bitmaps one per position, each as an ImageView stretched to fill its
 * slot, with the position itself used as the item id.
 */
package com.ixleria.english.donutabc.reading;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 绘本的书页: one page picture per position, for the page-turning FlipViewController. The list
 * is the caller's, so pages added to it show after notifyDataSetChanged().
 */
public class BookPageAdapter extends BaseAdapter {
    private final Context context;
    private final List<Bitmap> pages;

    public BookPageAdapter(Context context, List<Bitmap> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object getItem(int position) {
        return pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as an ImageView and only its bitmap is replaced; the FIT_XY
        // scale type set when it was created stays on it.
        ImageView page = (ImageView) convertView;
        if (page == null) {
            page = new ImageView(context);
            page.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        page.setImageBitmap(pages.get(position));
        return page;
    }
}
