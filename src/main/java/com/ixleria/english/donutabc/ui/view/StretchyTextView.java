package com.ixleria.english.donutabc.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixleria.english.donutabc.entity.avobject.AVMessage;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;

/**
 * 可展开的消息文字: a message box row. The text shows in at most maxLineCount lines; when it is
 * longer, "展开" shows, and a tap on the row opens the whole text ("收起" closes it again).
 * Opening a message marks it read: a broadcast message (type 1, 2) by raising the stored highest
 * read order, a personal one (type 3, 4) by saving haveRead.
 */
public class StretchyTextView extends LinearLayout implements View.OnClickListener {
    private static final int READ_COLOR = Color.rgb(113, 113, 113);
    private final TextView contentText;
    private final TextView dateText;
    private final TextView toggleText;
    private int maxLineCount = 1;
    private boolean expanded;
    private Context context;
    private AVMessage message;

    public StretchyTextView(Context context) {
        this(context, null);
    }

    public StretchyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ui_stretchy_text_view, this, true);
        contentText = (TextView) findViewById(R.id.stretchy_content);
        dateText = (TextView) findViewById(R.id.stretchy_date);
        toggleText = (TextView) findViewById(R.id.stretchy_toggle);
        setOnClickListener(this);
    }

    public void setMaxLineCount(int count) {
        maxLineCount = count;
        contentText.setMaxLines(expanded ? Integer.MAX_VALUE : count);
    }

    public void setMessage(Context context, AVMessage message) {
        this.context = context;
        this.message = message;
    }

    /** Sets the text, closed to maxLineCount lines (rows are reused, so each new text starts closed). */
    public void setContent(String content) {
        expanded = false;
        contentText.setMaxLines(maxLineCount);
        contentText.setText(content);
        toggleText.setText(R.string.stretchy_expand);
        toggleText.setVisibility(GONE);
        contentText.post(new Runnable() {
            @Override
            public void run() {
                // Only a text cut off at maxLineCount can be opened.
                if (contentText.getLayout() != null
                        && contentText.getLayout().getEllipsisCount(contentText.getLineCount() - 1) > 0) {
                    toggleText.setVisibility(VISIBLE);
                }
            }
        });
    }

    public void setContentTextColor(int color) {
        contentText.setTextColor(color);
    }

    public void setDateText(String date) {
        dateText.setText(date);
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        contentText.setMaxLines(expanded ? Integer.MAX_VALUE : maxLineCount);
        toggleText.setText(expanded ? R.string.stretchy_collapse : R.string.stretchy_expand);
        if (expanded && message != null) {
            markRead();
        }
    }

    private void markRead() {
        int type = message.getInt("type");
        if (type == 1 || type == 2) {
            int order = message.getInt("order");
            if (order > SystemSettingHelper.getMessageBoxMaxOrder(context)) {
                SystemSettingHelper.setMessageBoxMaxOrder(context, order);
            }
        } else if ((type == 3 || type == 4) && !message.getBoolean("haveRead")) {
            message.put("haveRead", true);
            message.saveInBackground();
        }
        setContentTextColor(READ_COLOR);
    }
}
