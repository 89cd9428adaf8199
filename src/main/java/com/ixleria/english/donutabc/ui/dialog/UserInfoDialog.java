/*
 * Parent-profile dialog that shows the logged-in user's avatar, ID, nickname and a mom/dad choice,
 * and saves changes to the user record. getData reads the current user into the views and records
 * the loaded nickname and sex label in oldName and oldSex. onClick compares those with the edited
 * values to decide what, if anything, to upload. Avatar taps pick a new image, upload it in the
 * background and reload it through getData. Nickname and gender updates run as background network
 * tasks, chained when both changed, and the baseline values advance only after each task succeeds.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.preference.AvaterEditer;
import com.ixleria.english.donutabc.ui.view.RoundImageView;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.SimpleNetTask;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 家长信息
 */
public class UserInfoDialog extends Dialog implements View.OnClickListener {
    Display display;
    Window window;
    /**
     * Baseline values from the last load or successful save; both stay null when no user is logged
     * in. oldSex holds a label ("妈妈" for mom, "爸爸" for dad), not the stored number.
     */
    private String oldName, oldSex;
    Context context;
    private RoundImageView icon;
    private TextView userId;
    private TextView userinfo_photo_tip;
    //user info
    private EditText fragment_user_info_et;
    private ImageView fragment_user_info_sex_ll_father_ll_iv, fragment_user_info_sex_ll_mather_ll_iv;
    /**
     * Label picked with the checkboxes; it is null until one is tapped, in which case saving falls
     * back to oldSex. It keeps its value across saves.
     */
    private String newSex;

    public UserInfoDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_info);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        icon = (RoundImageView) findViewById(R.id.icon_iv);
        userinfo_photo_tip = (TextView) findViewById(R.id.userinfo_photo_tip);
        fragment_user_info_et = (EditText) findViewById(R.id.fragment_user_info_et);
        fragment_user_info_sex_ll_father_ll_iv = (ImageView) findViewById(R.id.fragment_user_info_sex_ll_father_ll_iv);
        fragment_user_info_sex_ll_mather_ll_iv = (ImageView) findViewById(R.id.fragment_user_info_sex_ll_mather_ll_iv);
        userId = (TextView) findViewById(R.id.userinfo_name);
        icon.setOnClickListener(this);
        findViewById(R.id.userinfo_btn_back).setOnClickListener(this);
        findViewById(R.id.fragment_user_info_btn_save).setOnClickListener(this);
        fragment_user_info_sex_ll_mather_ll_iv.setOnClickListener(this);
        fragment_user_info_sex_ll_father_ll_iv.setOnClickListener(this);

        // Fills the views once per creation; it is called again after an avatar upload succeeds so
        // the new picture appears.
        getData();
    }

    public void getData() {//avater, info
        AVUser currentUser = AVUser.getCurrentUser();
        if (currentUser == null) {
            // Not logged in: the default picture is shown with no border; nickname, sex and ID
            // keep whatever the layout defines.
            icon.setImageResource(R.drawable.user_image_default_parents);
            icon.setmBorderThickness(0);
        } else {
            AVFile avFile = currentUser.getAVFile("head");
            if (avFile != null) {
                String imgpath = currentUser.getAVFile("head").getUrl();
                // Loads the avatar URL asynchronously with memory and disk caching and shows the
                // default parent picture while loading; the same URL is also saved to a temporary
                // file named userphoto.temp.
                BitmapUtils bitmapUtils = new BitmapUtils(App.ctx);
                bitmapUtils.configMemoryCacheEnabled(true);
                bitmapUtils.configDiskCacheEnabled(true);
                bitmapUtils.configDefaultLoadingImage(R.drawable.user_image_default_parents);
                bitmapUtils.display(icon, imgpath);
                PhotoUtils.saveURLImage(imgpath, "userphoto.temp");
                // A border of 4 marks a real avatar, and the photo tip is hidden; without a head
                // file the tip stays visible.
                icon.setmBorderThickness(4);
                userinfo_photo_tip.setVisibility(View.INVISIBLE);
            }
            // A missing nickname shows as empty text, but oldName keeps null, so any non-empty
            // entry later counts as a change.
            fragment_user_info_et.setText(currentUser.getString("nickname") == null ? "" : currentUser.getString("nickname"));
            oldName = currentUser.getString("nickname");
            int userSex = currentUser.getInt("gender");
            String sex = "";
            // Gender 1 maps to mom. Every other value maps to dad, including a missing one read as
            // 0. This matches the save code, which writes 1 for mom and 0 for dad.
            if (userSex == 1) {
                sex = "妈妈";
            } else {
                sex = "爸爸";
            }
            if (sex.equals("妈妈")) {
                fragment_user_info_sex_ll_father_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_normal);
                fragment_user_info_sex_ll_mather_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_selected);
            } else if (sex.equals("爸爸")) {
                fragment_user_info_sex_ll_mather_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_normal);
                fragment_user_info_sex_ll_father_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_selected);
            }
            oldSex = sex;
            userId.setText("ID:" + currentUser.getString("username") + "");
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.icon_iv) {//头像
            if (!NetWorkUtils.theNetIsOK(context)) {//没有网
                // Offline: only the network-unavailable dialog is shown, and no picker opens.
                NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(context);
                dialog.show();
            } else {
                // Context must be an Activity for this cast. The callback receives the chosen
                // image path; the upload runs off the main thread, and on success (no exception)
                // getData reloads the new avatar URL. A failed upload leaves the views unchanged.
                AvaterEditer.chooseAvaterMethod((Activity) context, "user", true, new AvaterEditer.AvaterEditerCallBack() {
                    @Override
                    public void onAvaterGet(final String path) {
                        new NetAsyncTask(context) {
                            @Override
                            protected void doInBack() throws Exception {
                                UserService.saveAvater(path);
                            }

                            @Override
                            protected void onPost(Exception e) {
                                if (e == null) {
                                    getData();
                                }
                            }
                        }.execute();
                    }
                });
            }
        } else if (v.getId() == R.id.userinfo_btn_back) {
            dismiss();
        } else if (v.getId() == R.id.fragment_user_info_btn_save) {// 保存修改
            if (!NetWorkUtils.theNetIsOK(context)) {// 没有网
                NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(context);
                dialog.show();
            } else {
                // Worked flow with oldName "A" and oldSex dad: typing "A" with no tap gives the
                // no-change toast; "A" plus a mom tap uploads gender 1 only; "B" plus a mom tap
                // uploads nickname "B", then starts the gender upload from its success handler.
                final String newN = fragment_user_info_et.getText().toString();
                // Without a tap on either checkbox the sex counts as unchanged; oldSex is set only
                // when getData found a logged-in user.
                if (newSex == null) {
                    newSex = oldSex;
                }

                Debug.e("newN" + newN);
                Debug.e("oldName" + oldName);
                Debug.e("oldSex" + oldSex);
                Debug.e("newSex" + newSex);

                // An empty nickname is rejected with a "please enter a nickname" toast before any
                // comparison.
                if (newN == null || newN.equals("")) {
                    Toast.makeText(context, "请输入昵称", Toast.LENGTH_SHORT).show();
                } else if (newN.equals(oldName)) {//昵称相同
                    if (oldSex.equals(newSex)) {// 性别也相同 不执行
                        // Nickname and sex both unchanged: a toast says there is nothing to
                        // submit, and no request is made.
                        Toast.makeText(context, "没有修改信息，不需要提交", Toast.LENGTH_SHORT).show();
                    } else {// 性别不同 修改性别
                        new SimpleNetTask(context) {
                            @Override
                            protected void onSucceed() {
                                Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                                // The baseline moves only on success, so after a failed upload the
                                // next save still sees the sex as changed and sends it again.
                                oldSex = newSex;
                            }

                            @Override
                            protected void doInBack() throws Exception {
                                AVUser currentUser = AVUser.getCurrentUser();
                                // Writes 1 for mom and 0 for dad into the current user, then
                                // pushes the user to the server.
                                currentUser.put("gender", newSex.equals("妈妈") ? 1 : 0);
                                UserService.updateUser(currentUser);
                            }
                        }.execute();

                    }
                } else {//昵称不相同 修改昵称
                    new SimpleNetTask(context) {//更改昵称
                        @Override
                        protected void onSucceed() {// 执行完成 返回
                            // Sex unchanged: the nickname save alone completes the edit, so it
                            // confirms and advances oldName.
                            if (oldSex.equals(newSex)) {// 性别也相同 不执行
                                Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                                oldName = newN;
                            } else {// 性别不同 修改性别
                                // Gender is uploaded only after the nickname succeeded, so the two
                                // updates never overlap; the success toast then comes from this
                                // second task.
                                new SimpleNetTask(ctx) {

                                    @Override
                                    protected void onSucceed() {
                                        Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                                        oldSex = newSex;
                                    }

                                    @Override
                                    protected void doInBack() throws Exception {
                                        AVUser currentUser = AVUser.getCurrentUser();
                                        currentUser.put("gender", newSex.equals("妈妈") ? 1 : 0);
                                        UserService.updateUser(currentUser);
                                    }
                                }.execute();
                                // oldName advances as soon as the nickname is saved, even while
                                // the gender upload is still pending.
                                oldName = newN;
                            }
                        }

                        @Override
                        protected void doInBack() throws Exception {// 执行更改昵称
                            AVUser currentUser = AVUser.getCurrentUser();
                            currentUser.put("nickname", newN);
                            UserService.updateUser(currentUser);
                        }
                    }.execute();
                }
            }
        } else if (v.getId() == R.id.fragment_user_info_sex_ll_mather_ll_iv) {
            // Tapping mom or dad swaps which checkbox image is selected and records the label;
            // nothing is sent until save.
            fragment_user_info_sex_ll_father_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_normal);
            fragment_user_info_sex_ll_mather_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_selected);
            newSex = "妈妈";
        } else if (v.getId() == R.id.fragment_user_info_sex_ll_father_ll_iv) {
            fragment_user_info_sex_ll_mather_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_normal);
            fragment_user_info_sex_ll_father_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_selected);
            newSex = "爸爸";
        }
    }

    private void windowDeplay() {
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Stretches the window to the full display size; it reads display, which onCreate sets.
        lp.width = (int) screenWidth;
        lp.height = (int) screenHeight;
        window.setAttributes(lp);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Leaving the dialog runs the app's network check and ends the analytics page named "家长信息"
        // (parent info).
        AppUtils.checkNetWork();
        MobclickAgent.onPageEnd("家长信息");
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() because the first show() invokes onCreate, which sets display.
        windowDeplay();
    }

}
