/*
 * Fetches the current user's messages and lists them, newest state shown by text colour. onCreate
 * checks the network first: when online it shows a loading dialog and asks MessageService for
 * messages, by object ID for a signed-in non-anonymous user and without an ID otherwise; when
 * offline it only shows a network-unavailable dialog. The results arrive as a MessageBoxEvent in
 * onEventMainThread, which hands the list to onMessageGetComplete to install the adapter and close
 * the loading dialog. The inner adapter renders each AVMessage in a StretchyTextView, colouring
 * unread messages black and read ones grey.
 */
package com.ixleria.english.donutabc.ui.preference;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.avos.avoscloud.AVUser;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.entity.avobject.AVMessage;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.MessageService;
import com.ixleria.english.donutabc.service.event.MessageBoxEvent;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.dialog.ViewDetailLoadingDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.view.StretchyTextView;
import com.ixleria.english.donutabc.util.AppUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageBoxActivity extends BaseActivity {
    @ViewInject(R.id.message_box_list)
    private ListView listView;

    private List<String> textList;
    private List<String> dateList;
    private List<Boolean> hasReadList;
    /**
     * Created only on the online path of onCreate, so it stays null when the device is offline;
     * onMessageGetComplete checks for that before dismissing.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_box);

        // Must come after setContentView, because the injected ListView and the annotated click
        // handler are looked up in the layout set there.
        ViewUtils.inject(this);

        if (AppUtils.checkNetWork()) {
            loadingDialog = new ViewDetailLoadingDialog(this, "正在努力加载中...");
            loadingDialog.show();

            AVUser user = AVUser.getCurrentUser();
            // Anonymous and signed-out users both take the call without a user ID.
            if (user != null && !user.isAnonymous()) {
                String userId = user.getObjectId();
                MessageService.findMessage(userId);
            } else {
                MessageService.findMessage();
            }
        } else {
            NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(this);
            dialog.show();
        }
    }

    /**
     * The back button plays a 400 ms bounce and finishes the activity only when the animation
     * stops.
     */
    @OnClick({R.id.messagebox_btn_back})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.messagebox_btn_back:
                ViewAnimator
                        .animate(findViewById(R.id.messagebox_btn_back))
                        .scale(0.5f, 1f)
                        .duration(400)
                        .interpolator(new BounceInterpolator())
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                MessageBoxActivity.this.finish();
                            }
                        })
                        .start();

                break;
        }
    }


    /**
     * The foreground check names this class by its full name, so moving or renaming the class
     * means changing this string too. Event type 3 carries the message list; type 2 (no messages,
     * or an error) only closes the loading dialog.
     */
    public void onEventMainThread(MessageBoxEvent event) {
        // While the activity is not in the foreground the event is dropped, so the list is not
        // filled and the loading dialog is not dismissed by it.
        if (AppUtils.isForeground(App.ctx, "com.ixleria.english.donutabc.ui.preference.MessageBoxActivity")) {
            int type = event.getType();
            switch (type) {
                case 2:
                case 3:
                    List<AVMessage> messageList = event.getmList();
                    onMessageGetComplete(messageList);
                    break;
            }
        }
    }



    /**
     * A null or empty list leaves the ListView without an adapter; the loading dialog closes
     * either way.
     */
    private void onMessageGetComplete(List<AVMessage> messageList) {
        // A new adapter replaces any earlier one on each call, so a second result list fully
        // replaces the first.
        if (messageList != null && messageList.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(this);
            MessageBoxAdapter adapter = new MessageBoxAdapter(inflater, messageList);
             listView.setAdapter(adapter);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Only the two-argument constructor is used in this class; getCount and getView read
     * messageList alone, so the text, date and read-state lists are not consulted.
     */
    private class MessageBoxAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<String> textList;
        List<String> dateList;
        List<Boolean> hasReadList;
        List<AVMessage> messageList;

        MessageBoxAdapter(LayoutInflater inflater, List<String> textList, List<String> dateList, List<Boolean> hasReadList) {
            this.inflater = inflater;
            this.textList = textList;
            this.dateList = dateList;
            this.hasReadList = hasReadList;
        }

        MessageBoxAdapter(LayoutInflater inflater, List<AVMessage> messageList) {
            this.inflater = inflater;
            this.messageList = messageList;
        }

        @Override
        public int getCount() {
            return messageList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the AVMessage; callers needing the message
            // must index messageList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; the colour, content and date set below overwrite
            // what the previous message left in it.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_message_box_list, null);
            }
            // The highest message order the device has recorded as read, read again for each row
            // so a change saved while the list is open shows up on the next bind.
            int  localOrder = SystemSettingHelper.getMessageBoxMaxOrder(MessageBoxActivity.this);
            AVMessage message = messageList.get(position);
            StretchyTextView spreadTextView = (StretchyTextView) convertView.findViewById(R.id.spread_textview);
            spreadTextView.setMaxLineCount(1);
            spreadTextView.setMessage(MessageBoxActivity.this,message);

            int type = message.getInt("type");
            // Types 1 and 2 are judged against the stored order: with a local order of 5, a
            // message of order 6 counts as unread and is drawn black, while orders 5 or lower are
            // drawn in grey (113, 113, 113).
            if (type==1||type == 2) {
                if (message.getInt("order") > localOrder) {  //意味未读
                    spreadTextView.setContentTextColor(Color.BLACK);
                } else {
                    spreadTextView.setContentTextColor(Color.rgb(113, 113, 113));
                }

            }else if(type ==3||type==4){
                // Types 3 and 4 carry their own haveRead flag instead of an order, so each message
                // is judged on its own.
                if(message.getBoolean("haveRead")==false){
                    spreadTextView.setContentTextColor(Color.BLACK);
                }else{
                    spreadTextView.setContentTextColor(Color.rgb(113, 113, 113));
                }

            }


            String messageBoxText = message.getString("text");
            spreadTextView.setContent(messageBoxText);


            Date date = message.getDate("createdAt");
            // Keeps only the day part of the creation time, as four-digit year, then two-digit
            // month and day, joined by hyphens.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String messageBoxDate = dateFormat.format(date);
            spreadTextView.setDateText(messageBoxDate);
            return convertView;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd under the same label in onPause so the analytics agent can measure
        // time spent in the message box.
        MobclickAgent.onPageStart("消息盒子");  //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("消息盒子");
        MobclickAgent.onPause(this);
    }
}
