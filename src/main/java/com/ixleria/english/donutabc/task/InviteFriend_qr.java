/*
 * Shows a full-screen invite page with the child's avatar, a QR code carrying the current user's
 * object id, and a list of related users whose phone numbers are partly masked. onCreate builds
 * the views and the adapter through initView. Each onResume clears the share flag and calls
 * getData, which reads the home page config and then the related users, refills two parallel lists
 * and notifies the adapter. The invite button checks the config again before sharing, and the
 * adapter reads both lists by the same index, so they must stay equal in length.
 */
package com.ixleria.english.donutabc.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.ixleria.english.donutabc.service.event.PushEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.QRCode;

import java.util.ArrayList;
import java.util.List;

public class InviteFriend_qr extends BaseActivity implements View.OnClickListener{
    private ImageView invitefriendnew_qr_head, invitefriendnew_qr;
    private Button invitefriendnew_invite, invitefriendnew_close;
    private TextView invitefriendnew_title_hint;
    private ListView invite_friends_lv;
    private TextView invite_get_coin;
    /**
     * phones and phonesState are parallel: entry i of each describes the same related user, and
     * getData always clears and refills them together.
     */
    private List<String> phones = new ArrayList<String>();
    /**
     * Set in initView, which runs in onCreate before onResume starts getData, so the callbacks
     * that call notifyDataSetChanged never find it null.
     */
    private BaseAdapter adapter = null;
    private List<Boolean> phonesState = new ArrayList<Boolean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_invite_friend_qr);
        setFinishOnTouchOutside(true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        getWindow().setLayout(-1, -1);
        initView();
    }

    /*
       获取页面上的推送文字，同时获取已经成功注册的好友名单
     */
    private void getData() {
        final AVUser user = AVUser.getCurrentUser();
        HomePageService.getHomePage(new GetCallback<AndroidHomePage>() {
            @Override
            public void done(AndroidHomePage androidHomePage, AVException e) {
                // A zero inviteCoin is handled like a request error: the hint is not changed, the
                // list is not loaded and the failure toast is shown.
                if (e == null && androidHomePage.getInt("inviteCoin") != 0) {
                    invitefriendnew_title_hint.setText("请好友扫描您的专属代言码\n你和好友可获得" + androidHomePage.getInt("inviteCoin") + "纳币,\n还有超多礼品等着你!");
                    //查询好友的名字，以及是否成功使用
                    UserService.getRelationUser(user, new FindCallback<AVUser>() {
                        @Override
                        public void done(List<AVUser> list, AVException e) {
                            // On error or an empty result the rows and reward total already on
                            // screen are left as they were.
                            if (e == null && list.size() > 0) {
                                int num_success = 0;
                                // Clearing before the refill stops rows from being duplicated,
                                // since getData runs again on every onResume.
                                phones.clear();
                                phonesState.clear();
                                for (int i = 0; i < list.size(); i++) {
                                    phones.add(list.get(i).getString("mobilePhoneNumber"));
                                    int coin_number = list.get(i).getInt("coinnumber");
                                    String platform = list.get(i).getString("plaform");
                                    if (platform != null) {
                                        // A user counts as a success only when this platform value
                                        // matches and coinnumber is not 50. Every other case,
                                        // including a missing platform, adds false, so each user
                                        // adds exactly one phone and one state.
                                        if (platform.equals("web邀请注册") && coin_number != 50) {
                                            phonesState.add(true);
                                            num_success++;
                                        } else {
                                            phonesState.add(false);
                                        }
                                    } else {
                                        phonesState.add(false);
                                    }
                                }
                                // The total is inviteCoin times the number of successes. For
                                // example, an inviteCoin of 20 with 3 successful friends shows 60.
                                invite_get_coin.setText("您已获得" + androidHomePage.getInt("inviteCoin") * num_success + "纳币奖励");
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    Toast.makeText(InviteFriend_qr.this, "服务器获取失败，请重新尝试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initView() {
        invitefriendnew_qr_head = (ImageView) findViewById(R.id.invitefriendnew_qr_head);
        invitefriendnew_qr = (ImageView) findViewById(R.id.invitefriendnew_qr);
        invitefriendnew_invite = (Button) findViewById(R.id.invitefriendnew_invite);
        invitefriendnew_close = (Button) findViewById(R.id.invitefriendnew_close);
        invitefriendnew_title_hint = (TextView) findViewById(R.id.invitefriendnew_title_hint);
        invite_friends_lv = (ListView)findViewById(R.id.invite_friends_lv);
        invite_get_coin = (TextView)findViewById(R.id.invite_get_coin);

        //设置二维码图片
        //头像加载
        Bitmap bitmap;
        // Uses a 300x300 thumbnail of the saved child photo when that temp file exists, and the
        // default child image otherwise.
        String savepath = PathUtils.getPhotoPath() + "childphoto.temp";
        if (ImageUtils.isFileExists(savepath)) {
            bitmap = PhotoUtils.getImageThumbnail(savepath, 300, 300);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_image_default_child);
        }
        // The avatar gets rounded corners with a white line before it is shown above the QR code.
        Bitmap bitmapR = PhotoUtils.toRoundCornerwithLine(bitmap, Color.parseColor("#ffffff"), 20);
        invitefriendnew_qr_head.setImageBitmap(bitmapR);
        //二维码加载
        Bitmap bitmap_in = QRCode.createQRCode("http://signup.example/app/wx_signUp.html?userid=" + AVUser.getCurrentUser().getObjectId(), 800);
        invitefriendnew_qr.setImageBitmap(bitmap_in);

        invitefriendnew_invite.setOnClickListener(this);
        invitefriendnew_close.setOnClickListener(this);
        adapter = new InviteFriendAdapter();
        invite_friends_lv.setAdapter(adapter);
    }

    public void onEventMainThread(PushEvent event) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the page returns to the front, the shared sharing flag is reset and the data
        // is reloaded, so new registrations appear.
        ShareCenter.getShareCenter().setIsSharing(false);
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.invitefriendnew_invite://邀请好友
                // The config is fetched on every tap, so sharing starts only when the server
                // answers and inviteCoin is nonzero.
                HomePageService.getHomePage(new GetCallback<AndroidHomePage>() {
                    @Override
                    public void done(AndroidHomePage androidHomePage, AVException e) {
                        if (e == null && androidHomePage.getInt("inviteCoin") != 0) {
                            ShareCenter shareCenter = ShareCenter.getShareCenter();
                            shareCenter.shareInvite(InviteFriend_qr.this, AVUser.getCurrentUser().getObjectId());
                        } else {
                            Toast.makeText(InviteFriend_qr.this, "服务器获取失败，请重新尝试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case R.id.invitefriendnew_close://关闭页面
                finish();
                break;
        }
    }

    class InviteFriendAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return phones.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the phone string; rows are built from the lists
            // directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = LayoutInflater.from(InviteFriend_qr.this);
            // A recycled row is reused, and a new one is inflated only when none is passed in.
            if (view == null) {
                view = inflater.inflate(R.layout.invite_friend_item,null);
            }
            TextView invite_friend_item_phone = (TextView)view.findViewById(R.id.invite_friend_item_phone);
            invite_friend_item_phone.setText(changePhone(phones.get(i)));//手机号只显示前面三个数字和后面3位数字，其余隐藏
            TextView invite_friend_item_tip = (TextView)view.findViewById(R.id.invite_friend_item_tip);
            // Picks the tip text from the success flag at the same index as the phone.
            if (phonesState.get(i)) {
                invite_friend_item_tip.setText("已在您的邀请下来到多纳学英语！");
            } else {
                invite_friend_item_tip.setText("已注册，快提醒TA下载使用吧！");
            }
            //判断是否是最后一项如果是虚线不显示，如果不是显示
            ImageView invite_friend_item_xuxian = (ImageView)view.findViewById(R.id.invite_friend_item_xuxian);
            // Only the last row hides its divider. INVISIBLE keeps the space, so all rows keep the
            // same height.
            if (i == phones.size() - 1) {
                invite_friend_item_xuxian.setVisibility(View.INVISIBLE);
            } else {
                invite_friend_item_xuxian.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

    /**
     * Replaces characters 3 to 7 with asterisks. For example, 13812345678 becomes 138*****678 and
     * 12345678 becomes 123*****. Null, or any string shorter than 8 characters, is returned
     * unchanged.
     */
    private String changePhone(String phone) {
        // 号码缺失或过短时无法隐藏中间位，原样返回
        if (phone == null || phone.length() < 8) {
            return phone;
        }
        StringBuffer sb = new StringBuffer(phone);
        sb.setCharAt(3,'*');
        sb.setCharAt(4,'*');
        sb.setCharAt(5,'*');
        sb.setCharAt(6,'*');
        sb.setCharAt(7,'*');
        return sb.toString();
    }
}
