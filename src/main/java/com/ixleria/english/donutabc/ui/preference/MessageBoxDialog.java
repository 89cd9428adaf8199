/*
 * Shows the message box as a full-screen dialog over the home screen. onCreate looks up the views
 * and, when online, asks MessageService for messages with messageGetSuccessHandler as the
 * callback, by object ID for a signed-in non-anonymous user; offline it shows a
 * network-unavailable dialog. The handler, and onEventMainThread for type 3 events, pass the list
 * to onMessageGetComplete, which installs an adapter that colours unread messages black and read
 * ones grey. show() stretches the window to the display size, and dismiss() asks the owning
 * HomeActivity40L to recheck for new messages before closing.
 */
package com.ixleria.english.donutabc.ui.preference;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.avos.avoscloud.AVUser;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixleria.english.donutabc.entity.avobject.AVMessage;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.MessageService;
import com.ixleria.english.donutabc.service.event.MessageBoxEvent;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.home.HomeActivity40L;
import com.ixleria.english.donutabc.ui.view.StretchyTextView;
import com.ixleria.english.donutabc.util.AppUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageBoxDialog extends Dialog{

    /**
     * Used for the window service, the inflater and the stored read order, and cast to
     * HomeActivity40L in dismiss, so the dialog must be created with that activity.
     */
    private Context context;

    private ListView listView;
    private Window window ;
    /**
     * Set in onCreate and read by windowDeplay; since show() runs onCreate before sizing the
     * window, it is set by the time it is used.
     */
    Display display;
    private ImageView messagebox_close;


    public MessageBoxDialog(final Context context) {
        super(context,R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message_box);

        WindowManager wm = (WindowManager)context.getSystemService(context.WINDOW_SERVICE);
        display= wm.getDefaultDisplay();

        listView = (ListView) findViewById(R.id.message_box_list);

        messagebox_close = (ImageView) findViewById(R.id.messagebox_close);
        messagebox_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden dismiss, so closing with this icon also triggers the
                // home screen's new-message check.
                dismiss();
            }
        });

        if (AppUtils.checkNetWork()) {

            AVUser user = AVUser.getCurrentUser();
            if (user != null && !user.isAnonymous()) {
                String userId = user.getObjectId();
                // The handler is passed along so the result is delivered through handleMessage
                // rather than only as an event.
                MessageService.findMessage(userId,messageGetSuccessHandler);
            } else {
                MessageService.findMessage(messageGetSuccessHandler);
            }
        } else {
            NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(context);
            dialog.show();
        }
    }

    /**
     * The back button plays a 400 ms bounce and dismisses the dialog only once the animation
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
                               dismiss();
                            }
                        })
                        .start();

                break;
        }
    }


    /**
     * Only type 3 carries a list here; every other event type is ignored, so this dialog has no
     * separate empty or error path.
     */
    public void onEventMainThread(MessageBoxEvent event) {

        int type = event.getType();
        switch (type) {
            case 3:
                List<AVMessage> messageList = event.getmList();
                onMessageGetComplete(messageList);
                break;
        }

    }

    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * dialog and handleMessage runs on that thread.
     */
    private Handler messageGetSuccessHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    // The sender must put a List of AVMessage in obj for what == 3; any other what
                    // value is ignored.
                    List<AVMessage> messageList = (List<AVMessage>) msg.obj;
                    onMessageGetComplete(messageList);
                    break;
            }

        }
    };

    private void onMessageGetComplete(List<AVMessage> messageList) {
        // The listView check keeps a result that arrives before onCreate has looked up the view
        // from being applied; such a result is dropped rather than kept.
        if (messageList != null && messageList.size() > 0&&listView!=null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            MessageBoxAdapter adapter = new MessageBoxAdapter(inflater, messageList);
            listView.setAdapter(adapter);


        }
    }

    @Override
    public void show() {
        // On the first show, super.show() runs onCreate, which fills display; sizing has to come
        // after it or display would still be null.
        super.show();

       windowDeplay();

    }

    @Override
    public void dismiss() {

        // If context is not a HomeActivity40L this cast throws and the dialog is not dismissed.
        HomeActivity40L activity20L =  (HomeActivity40L)context;
        // Runs before super.dismiss() so the home screen refreshes its new-message state each time
        // the box closes.
        activity20L.checkHaveNewMessage();
        super.dismiss();
    }

    //设置窗口显示
    private void windowDeplay(){


        // The display's full pixel size; on a 1280 by 800 display the window becomes 1280 wide and
        // 800 high, covering the screen.
        float screenWidth = display.getWidth() ;

        float screenHeight = display.getHeight();

        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = (int) (screenWidth);

        lp.height = (int)(screenHeight);

        window.setAttributes(lp);

    }

    /**
     * Same row rendering as the message box activity's adapter, but it inflates the dialog's row
     * layout and uses the dialog's context; only the two-argument constructor is used.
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
            // Returns the position itself rather than the message; callers needing the AVMessage
            // must index messageList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_message_box_list, null);
            }
            // The highest message order recorded locally as read, read again on each bind so newly
            // saved progress is reflected.
            int  localOrder = SystemSettingHelper.getMessageBoxMaxOrder(context);
            AVMessage message = messageList.get(position);
            StretchyTextView spreadTextView = (StretchyTextView) convertView.findViewById(R.id.spread_textview);
            spreadTextView.setMaxLineCount(1);

            spreadTextView.setMessage(context,message);

            int type = message.getInt("type");
            // Types 1 and 2 compare orders: with a stored order of 5, order 6 is drawn black as
            // unread and order 5 or lower in grey (113, 113, 113).
            if (type==1||type == 2) {
                if (message.getInt("order") > localOrder) {  //意味未读
                    spreadTextView.setContentTextColor(Color.BLACK);
                } else {
                    spreadTextView.setContentTextColor(Color.rgb(113, 113, 113));
                }

            }else if(type ==3||type==4){
                // Types 3 and 4 use the message's own haveRead flag; false means unread and is
                // drawn black.
                if(message.getBoolean("haveRead")==false){
                    spreadTextView.setContentTextColor(Color.BLACK);
                }else{
                    spreadTextView.setContentTextColor(Color.rgb(113, 113, 113));
                }

            }


            String messageBoxText = message.getString("text");
            spreadTextView.setContent(messageBoxText);


            Date date = message.getDate("createdAt");
            // Drops the time of day and shows only the four-digit year, then the two-digit month
            // and day, joined by hyphens.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String messageBoxDate = dateFormat.format(date);
            spreadTextView.setDateText(messageBoxDate);
            return convertView;
        }

    }



}
