/*
 * Shows a full-screen dialog that lists the current user's related users and the invite reward
 * they have earned. Each show() sizes the window to the display and fetches the home-page config
 * for the per-invite reward. A non-zero reward then triggers initData(), which loads the related
 * users into the phones and phonesState lists. InviteFriendAdapter renders those lists, and the
 * invite button shares an invite built from the user's object id. phones, phonesState and
 * inviteCoin are shared between the network callbacks, the adapter and the button handler.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.HomePageService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.share.ShareCenter;

import java.util.ArrayList;
import java.util.List;

public class InviteDialog extends Dialog implements android.view.View.OnClickListener {



    private Context context;

    private RelativeLayout invite_header_rl;
    private LinearLayout invite_friends_ll;
    private LinearLayout invite_info_ll;
    private ListView invite_friends_lv;
    private TextView invite_get_coin;
    private TextView invite_text2;
    private String invite_text2_template;

    private ImageView dialog_welcome_close;
    private Button invite_btn;

    /**
     * phones and phonesState are parallel lists: index i in both describes the same related user.
     * The adapter reads both by position, so they must always be cleared and filled together.
     */
    private List<String> phones = new ArrayList<String>();
    private BaseAdapter adapter = null;
    private List<Boolean> phonesState = new ArrayList<Boolean>();

    private double move_height = 0;

    private boolean isShowingAll = false;

    private double margin_bottom = 0;

    private float invite_friends_ll_h_o = 0;

    Display display;
    private int width = 0;
    private int height = 0;
    private int invisibleHeight = 0;

    private Window window;
    /**
     * Reward per successful invite, where zero means the home-page config has not yet loaded with
     * a non-zero value. It is assigned only in the windowDeplay() callback.
     */
    private int inviteCoin = 0;
    public InviteDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog.show() runs onCreate on the first show. The views looked up here therefore exist
        // before windowDeplay() and its callbacks use them.
        setContentView(R.layout.dialog_invite);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();

        invite_header_rl = (RelativeLayout)findViewById(R.id.invite_header_rl);
        invite_btn = (Button) findViewById(R.id.invite_btn);
        invite_friends_ll = (LinearLayout)findViewById(R.id.invite_friends_ll);
        invite_info_ll = (LinearLayout)findViewById(R.id.invite_info_ll);
        invite_friends_lv = (ListView) findViewById(R.id.invite_friends_lv);
        invite_get_coin = (TextView)findViewById(R.id.invite_get_coin);

        dialog_welcome_close = (ImageView) findViewById(R.id.dialog_welcome_close);

        invite_text2 = (TextView)findViewById(R.id.invite_text2);
        // The layout text is kept as a template so each later load formats the original text
        // rather than an already substituted one.
        invite_text2_template = invite_text2.getText().toString();


        init();

    }

    private void init() {
        invite_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // With no logged-in user, the click does nothing.
                final AVUser currentUser = AVUser.getCurrentUser();
                if (currentUser == null) {
                    return;
                }
                // A known reward shares at once. Otherwise the config is fetched first and shared
                // only if it reports a non-zero reward. The fetched value serves only as that
                // check here, and inviteCoin is left unchanged.
                if(inviteCoin != 0){
                    ShareCenter shareCenter = ShareCenter.getShareCenter();
                    shareCenter.shareInvite(context, currentUser.getObjectId());
                }else{
                    HomePageService.getHomePage(new GetCallback<AndroidHomePage>() {

                        @Override
                        public void done(AndroidHomePage androidHomePage, AVException e) {
                            if(e == null){
                                if(androidHomePage.getInt("inviteCoin") != 0){
                                    ShareCenter shareCenter = ShareCenter.getShareCenter();
                                    shareCenter.shareInvite(context, currentUser.getObjectId());
                                }else{
                                    Toast.makeText(context, "服务器获取失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(context, "服务器获取失败，请重新尝试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

        dialog_welcome_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteDialog.this.dismiss();
            }
        });

        // The adapter starts empty; rows appear once initData()'s callback refills phones and
        // calls notifyDataSetChanged().
        adapter = new InviteFriendAdapter();
        invite_friends_lv.setAdapter(adapter);
    }


    private void initData() {
        AVUser user = AVUser.getCurrentUser();
        // Anonymous or missing users get neither the reward text nor the friend list.
        if (user != null && !user.isAnonymous()) {
            String invite_text2_str = invite_text2_template;
            // Every "0" character in the layout text is replaced by inviteCoin, so the layout
            // text must hold "0" as its placeholder. The replace runs on each successful load, on
            // the layout text saved in onCreate().
            invite_text2_str = invite_text2_str.replace("0",inviteCoin + "");
            invite_text2.setText(invite_text2_str);
            UserService.getRelationUser(user, new FindCallback<AVUser>() {
                @Override
                public void done(List<AVUser> list, AVException e) {
                    if (e==null) {
                        // An empty result or an error leaves the previous list and coin text as
                        // they were.
                        if (list.size()>0) {
                            int num_success = 0;
                            // Clearing before refilling keeps repeated shows from appending
                            // duplicate rows.
                            phones.clear();
                            phonesState.clear();
                            for (int i=0; i<list.size(); i++) {
                                phones.add(list.get(i).getString("mobilePhoneNumber"));
                                int coin_number = list.get(i).getInt("coinnumber");
                                String platform = list.get(i).getString("plaform");
                                // A user counts as a success only when its platform field equals
                                // this exact string and coinnumber is not 50. A null platform
                                // counts as not successful. Every other user is listed with false.
                                if (platform != null && platform.equals("web邀请注册") && coin_number != 50) {
                                    phonesState.add(true);
                                    num_success++;
                                }
                                else {
                                    phonesState.add(false);
                                }
                            }
                            // The total is inviteCoin times the success count: with inviteCoin 20
                            // and two qualifying users out of three, the text shows 40.
                            invite_get_coin.setText("您已获得" + (inviteCoin*num_success) + "纳币奖励");
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    // Masks the 4th to 8th digits of the phone number
    private String changePhone(String phone){
        // The phone must have at least eight characters, otherwise setCharAt throws. A null phone
        // fails when the buffer is built. Example: "01234567890" becomes "012*****890".
        StringBuffer sb = new StringBuffer(phone);
        sb.setCharAt(3, '*');
        sb.setCharAt(4, '*');
        sb.setCharAt(5, '*');
        sb.setCharAt(6, '*');
        sb.setCharAt(7, '*');
        return sb.toString();
    }

    public void setMsg() {

    }

    public void show(){
        // super.show() comes first so onCreate has run and getWindow() has a window to size. Each
        // call re-fetches the config and reloads the list.
        super.show();
        windowDeplay();

    }

    public void dismiss(){
        super.dismiss();
    }

    /**
     * The window is stretched to the full display size, then the config is fetched asynchronously.
     * On success with a non-zero inviteCoin, the value is stored before initData() runs, because
     * initData() formats text with it. On zero or on an error, only a toast appears and the
     * earlier data stays.
     */
    private void windowDeplay() {
        float screenWidth = display.getWidth()*1;
        float screenHeight = display.getHeight()*1;
        window = getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (screenWidth);
        lp.height = (int) (screenHeight);
        window.setAttributes(lp);

        HomePageService.getHomePage(new GetCallback<AndroidHomePage>() {
            @Override
            public void done(AndroidHomePage androidHomePage, AVException e) {
                if(e == null){
                    if(androidHomePage.getInt("inviteCoin") != 0){
                        inviteCoin = androidHomePage.getInt("inviteCoin");
                        initData();
                    }else{
                        Toast.makeText(context, "服务器获取数据失败，请重新尝试", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(context, "服务器获取数据失败，请重新尝试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Row count and content come straight from the dialog's phones and phonesState lists, read by
     * the same position.
     */
    class InviteFriendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return phones.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflaterDl = LayoutInflater.from(context);
            // A recycled row view is reused, and a new row is inflated only when none is passed
            // in. Every field is therefore reset below, so no text or visibility from an earlier
            // row carries over.
            if (convertView==null) {
                convertView = inflaterDl.inflate(R.layout.invite_friend_item, null);
            }

            TextView invite_friend_item_phone  = (TextView) convertView.findViewById(R.id.invite_friend_item_phone);
            invite_friend_item_phone.setText(changePhone(phones.get(position)));

            TextView invite_friend_item_tip  = (TextView) convertView.findViewById(R.id.invite_friend_item_tip);
            // A true state shows the joined-by-your-invite message, and a false state shows the
            // registered-but-remind-them message.
            if (phonesState.get(position)) {
                invite_friend_item_tip.setText("已在您的邀请下来到多纳学英语！");
            }
            else {
                invite_friend_item_tip.setText("已注册，快提醒TA下载使用吧！");
            }

            ImageView invite_friend_item_xuxian = (ImageView) convertView.findViewById(R.id.invite_friend_item_xuxian);
            // The last row hides its divider image, and every other row shows it explicitly, since
            // recycled views may carry the hidden state.
            if (position==phones.size()-1) {
                invite_friend_item_xuxian.setVisibility(View.INVISIBLE);
            }
            else {
                invite_friend_item_xuxian.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

    }

}
