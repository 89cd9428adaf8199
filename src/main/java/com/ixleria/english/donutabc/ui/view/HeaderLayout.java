package com.ixleria.english.donutabc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixleria.english.donutabc.pad.R;

/**
 * Title bar of a screen: a left image button (hidden until shown) and a centred title.
 */
public class HeaderLayout extends LinearLayout {
    private ImageButton leftButton;
    private TextView titleView;

    public HeaderLayout(Context context) {
        super(context);
        init(context);
    }

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        if (getBackground() == null) {
            setBackgroundResource(R.color.header_layout_bg);
        }
        LayoutInflater.from(context).inflate(R.layout.ui_header_layout, this, true);
        leftButton = (ImageButton) findViewById(R.id.header_left_btn);
        titleView = (TextView) findViewById(R.id.header_title);
    }

    public void showTitle(String title) {
        titleView.setText(title);
    }

    /** Shows the left button with the given image; a click goes to the listener. */
    public void showLeftImageButton(int resId, View.OnClickListener listener) {
        leftButton.setImageResource(resId);
        leftButton.setOnClickListener(listener);
        leftButton.setVisibility(VISIBLE);
    }

    /** Shows the left button as a back button. */
    public void showLeftBackButton(View.OnClickListener listener) {
        showLeftImageButton(R.drawable.header_back_btn, listener);
    }
}
