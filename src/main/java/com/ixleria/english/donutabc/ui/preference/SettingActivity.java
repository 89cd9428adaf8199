/*
 * Hosts three switchable screens in one activity, shown one at a time in a shared container: app
 * settings, the parent's profile and the child's profile. Each fragment is added under a fixed tag
 * the first time it is requested. After that it is only hidden, shown and refreshed, and after
 * recreation the existing fragments are found again by those tags. The two profile fragments load
 * from the current AVUser and its first AVChild, compare edits with the values loaded last, and
 * send only the changed fields in chained background tasks. Avatar changes go through
 * AvaterEditer, which gets the activity results forwarded here, or through seven preset images
 * stored as server files.
 */
package com.ixleria.english.donutabc.ui.preference;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.PushEvent;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.base.BasePreferenceFragment;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.view.RoundImageView;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.SimpleNetTask;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements AvaterEditer.AvaterEditerSetter so an editor can hand itself in through
 * setAvaterEditer. From then on, onActivityResult passes every result on to that editor.
 */
public class SettingActivity extends BaseActivity implements AvaterEditer.AvaterEditerSetter {
    /**
     * These three strings serve both as the "tofragment" Intent extra values and as the
     * FragmentManager tags that changeFragment, hideFragments and onCreate use to find each
     * fragment.
     */
    public static final String SETTINGFRAGMENT = "settingFragment";
    public static final String USERINFOFRAGMENT = "userinfoFragment";
    public static final String CHILDINFOFRAGMENT = "childinfoFragment";

    /**
     * Stays null until setAvaterEditer is called or a saved "ae" value is read back in onCreate.
     * While it is null, onActivityResult forwards nothing.
     */
    AvaterEditer avaterEditer;
    SettingFragment settingFragment;
    /**
     * Lists the tags that hideFragments checks before showing a fragment. A new fragment type
     * added to the container must also be added here, or it stays visible underneath the next one.
     */
    private static final String[] fragmentTags = new String[]{USERINFOFRAGMENT, CHILDINFOFRAGMENT, SETTINGFRAGMENT};

    public void setAvaterEditer(AvaterEditer ae) {
        avaterEditer = ae;
    }

    /**
     * Starts this activity on the screen named by toFragment, which should be one of the three tag
     * constants. A null value makes changeFragment throw at compareTo. An unknown string leaves
     * the container empty, because changeFragment then only hides and commits.
     */
    public static void goSettingActivityFramActivity(Activity fromActivity, String toFragment) {
        Intent intent = new Intent(fromActivity, SettingActivity.class);
        intent.putExtra("tofragment", toFragment);
        fromActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Debug.e("onCreate");
        // 点击外部不关闭
        setFinishOnTouchOutside(false);
        String toFragment = getIntent().getStringExtra("tofragment");
        // Only a fresh start builds the first fragment. After recreation the FragmentManager has
        // already restored the fragments under their tags, so adding them again would stack
        // duplicates. The field references are looked up by tag instead. Any fragment never shown
        // before stays null, so changeFragment creates it when it is first asked for.
        if (savedInstanceState == null) {
            changeFragment(toFragment);
        } else {
            FragmentManager manager = getFragmentManager();
            settingFragment = (SettingFragment) manager.findFragmentByTag(SETTINGFRAGMENT);
            userinfoFragment = (UserinfoFragment) manager.findFragmentByTag(USERINFOFRAGMENT);
            childinfoFragment = (ChildinfoFragment) manager.findFragmentByTag(CHILDINFOFRAGMENT);
        }
        // Reads the editor back from the "ae" key when one was stored. The cast relies on
        // AvaterEditer being the Parcelable type written under that key.
        if (savedInstanceState != null) {
            avaterEditer = (AvaterEditer) savedInstanceState.getParcelable("ae");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Puts the current editor into the bundle it is given, under the same "ae" key that
        // onCreate reads.
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.putParcelable("ae", avaterEditer);
    }

    /**
     * Builds one transaction that hides whatever is visible, then adds or refreshes the target and
     * shows it. Example: settings is visible and the user taps the "setting_userinfo" preference.
     * Settings is hidden, userinfoFragment is null, so a new one is added with its tag and shown.
     * On a later request the existing fragment reloads through getData(false) instead. A
     * toFragment that matches no tag only hides.
     */
    public void changeFragment(String toFragment) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Hiding comes first so that, after the commit, only the requested fragment is visible in
        // the shared container.
        hideFragments(manager, transaction);
        if (toFragment.compareTo(USERINFOFRAGMENT) == 0) {
            // A newly created fragment is not asked for data here. Its views do not exist until
            // the commit runs, so it loads itself in onActivityCreated.
            if (userinfoFragment == null) {
                userinfoFragment = new UserinfoFragment();
                transaction.add(R.id.fragment_container, userinfoFragment, USERINFOFRAGMENT);
            } else {
                userinfoFragment.getData(false);
            }
            transaction.show(userinfoFragment);
        } else if (toFragment.compareTo(CHILDINFOFRAGMENT) == 0) {
            if (childinfoFragment == null) {
                childinfoFragment = new ChildinfoFragment();
                transaction.add(R.id.fragment_container, childinfoFragment, CHILDINFOFRAGMENT);
            } else {
                childinfoFragment.getData(false);
            }
            transaction.show(childinfoFragment);
        } else if (toFragment.compareTo(SETTINGFRAGMENT) == 0) {
            if (settingFragment == null) {
                settingFragment = new SettingFragment();
                transaction.add(R.id.fragment_container, settingFragment, SETTINGFRAGMENT);
            } else {
                settingFragment.getData();
            }
            transaction.show(settingFragment);
        }
        // commit schedules the transaction rather than running it at once. Code placed after this
        // call cannot assume the new fragment's views are created yet.
        transaction.commit();
    }

    /**
     * Looks fragments up by tag rather than through the fields, so fragments restored by the
     * framework before the fields were set are hidden too. Only fragments that are currently
     * visible are added to the transaction.
     */
    private void hideFragments(FragmentManager fragmentManager, FragmentTransaction transaction) {
        for (int i = 0; i < fragmentTags.length; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTags[i]);
            if (fragment != null && fragment.isVisible())
                transaction.hide(fragment);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result reaches the editor before super runs, with no filter on request code here.
        // The editor decides which results belong to it.
        if (avaterEditer != null)
            avaterEditer.onActivivtyResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Settings screen: the preference list comes from an XML resource and sits under a header. A
     * tap on the "setting_userinfo" preference switches the host activity to the parent profile.
     */
    public static class SettingFragment extends BasePreferenceFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
            // The preferences are added after the custom layout is inflated, and that layout
            // becomes this fragment's root view.
            addPreferencesFromResource(R.xml.preferences_setting);
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Sets up the header once the activity exists. Its back button finishes the whole
            // activity, not just this fragment.
            initHeader();
        }

        /**
         * changeFragment calls this when settings is shown again. It does no work, so the
         * preference list stays as it was.
         */
        public void getData() {

        }

        private void initHeader() {
            headerLayout.showTitle("设置");
            headerLayout.showLeftBackButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            // The preference key is compared as a constant string, so a preference without a key
            // does not match. Whatever the key, super still handles the click and its return value
            // is passed back.
            if ("setting_userinfo".equals(preference.getKey())) {
                ((SettingActivity) getActivity()).changeFragment(USERINFOFRAGMENT);
            }
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Locks the orientation to portrait every time this fragment resumes. The lock applies
            // to the whole activity, so it stays in force after the user switches to either
            // profile fragment.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        @Override
        public void onPause() {
            super.onPause();
        }
    }

    ;
    /**
     * Null until the parent profile is first requested or found by tag after recreation.
     * changeFragment decides between creating and refreshing by checking it.
     */
    UserinfoFragment userinfoFragment;

    /**
     * Parent profile screen with avatar, nickname, a mother/father choice and a row of seven
     * preset avatars. The loaded values are kept as old*, and only the fields that differ are sent
     * to the server on save.
     */
    public static class UserinfoFragment extends Fragment {
        @ViewInject(R.id.icon_iv)
        private RoundImageView icon;
        @ViewInject(R.id.fragment_user_info_et)
        private EditText fragment_user_info_et;
        @ViewInject(R.id.userinfo_name)
         private TextView userId;
        @ViewInject(R.id.fragment_user_info_sex_ll_father_ll_iv)
        private ImageView fragment_user_info_sex_ll_father_ll_iv;
        @ViewInject(R.id.fragment_user_info_sex_ll_mather_ll_iv)
        private ImageView fragment_user_info_sex_ll_mather_ll_iv;
        @ViewInject(R.id.m_user_horiz_scrollview)
        private HorizontalScrollView m_horizontalScrollView;
        @ViewInject(R.id.userinfo_photo_tip)
        private TextView userinfo_photo_tip;
        @ViewInject(R.id.m_user_horiz_scrollview_layout)
        private RelativeLayout m_horiz_scrollview_layout;
        @ViewInject(R.id.m_user_horiz_scrollview_head)
        private TextView m_hor_scro_head_text;
        @ViewInject(R.id.fragment_child_info_sex_ll)
        private LinearLayout fragment_child_info_sex_ll;
        /**
         * oldName and oldSex hold the values last loaded or saved, and the save logic compares
         * against them. newSex stays null until a sex checkbox is tapped.
         */
        private String oldName, oldSex, newSex;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.dialog_user_info, container, false);
            // Fills the @ViewInject fields and binds the @OnClick handler. Every field use,
            // including the hideChooseHead call that follows, depends on this having run first.
            ViewUtils.inject(this, rootView);
            // Opens with the sex row visible and the preset avatar row hidden.
            hideChooseHead();
            return rootView;
        }

        /**
         * Fills the screen from the current AVUser. With isOnlyHead true only the avatar is
         * refreshed, which the avatar upload callback uses so that an unsaved nickname or sex
         * choice on screen is not overwritten.
         */
        public void getData(final boolean isOnlyHead) {
            AVUser user = AVUser.getCurrentUser();
            // When nobody is logged in, only the default avatar is shown with no border. The text
            // fields and old values are left untouched.
            if (user == null) {
                icon.setImageResource(R.drawable.user_image_default_parents);
                icon.setmBorderThickness(0);
            } else {
                // A stored "head" file is shown from its URL through BitmapUtils, with memory and
                // disk caching and the default image as a placeholder while it loads. It is also
                // copied locally as "userphoto.temp". A border of 4 marks a custom photo, while
                // the default images use 0.
                if (user.getAVFile("head") != null) {
                    String imagePath = user.getAVFile("head").getUrl();
                    BitmapUtils bitmapUtils = new BitmapUtils(App.ctx);
                    bitmapUtils.configMemoryCacheEnabled(true);
                    bitmapUtils.configDiskCacheEnabled(true);
                    bitmapUtils.configDefaultLoadingImage(R.drawable.user_image_default_parents);
                    bitmapUtils.display(icon, imagePath);
                    PhotoUtils.saveURLImage(imagePath, "userphoto.temp");
                    icon.setmBorderThickness(4);
                }
                if(!isOnlyHead){
                    // If no nickname is stored, the box starts empty and oldName below is "".
                    String nickname = user.getString("nickname");
                    if (nickname == null) {
                        nickname = "";
                    }
                    fragment_user_info_et.setText(nickname);
                    // Puts the cursor after the loaded nickname so typing continues at its end.
                    fragment_user_info_et.setSelection(fragment_user_info_et.getText().toString().length());
                    oldName = nickname;

                    // A gender of 1 maps to 妈妈 and any other value to 爸爸. The save branches write
                    // the same mapping back, with 1 for 妈妈 and 0 otherwise.
                    int usersex = user.getInt("gender");
                    String sexStr = "" ;
                    if (usersex == 1) {
                        sexStr = "妈妈";
                    } else {
                        sexStr = "爸爸";
                    }
                    // The two checkbox backgrounds mirror sexStr, so exactly one of mother and
                    // father appears selected after loading.
                    if (sexStr.equals("妈妈")) {
                        fragment_user_info_sex_ll_father_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_normal);
                        fragment_user_info_sex_ll_mather_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_selected);
                    } else if (sexStr.equals("爸爸")) {
                        fragment_user_info_sex_ll_mather_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_normal);
                        fragment_user_info_sex_ll_father_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_selected);
                    }
                    oldSex = sexStr;
                    // Shows the account's username with an "ID:" prefix. It is display only and
                    // never compared on save.
                    userId.setText("ID:" + user.getString("username"));
                }
            }
        }

        /**
         * The handler is bound to the listed view ids. Inside, the view's id picks the action, and
         * a click from a bound view that matches no branch below hides the preset avatar row.
         */
        @OnClick({2131755777, 2131756082, 2131756081, 2131756080, 2131756079, 2131755788, 2131755789, 2131755790,
                2131755791, 2131755792, 2131755793, 2131755794, 2131756071})
        public void onClick(View v) {
            // Tapping the avatar checks the network first. It then lets AvaterEditer pick an image
            // for "user", with this fragment passed along. The picked local path is uploaded
            // through UserService.saveAvater in a NetAsyncTask, and on success only the avatar is
            // reloaded.
            if (v.getId() == R.id.icon_iv) {
                if (!NetWorkUtils.theNetIsOK(getActivity())) {
                    NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(getActivity());
                    dialog.show();
                } else
                    AvaterEditer.chooseAvaterMethod(getActivity(), "user", true, UserinfoFragment.this, new AvaterEditer.AvaterEditerCallBack() {
                        @Override
                        public void onAvaterGet(final String path) {
                            new NetAsyncTask(getActivity()) {
                                @Override
                                protected void doInBack() throws Exception {
                                    UserService.saveAvater(path);
                                }

                                @Override
                                protected void onPost(Exception e) {
                                    if (e == null) {
                                        getData(true);
                                    }
                                }

                            }.execute();
                        }
                    });
            } else if (v.getId() == R.id.userinfo_btn_back) {
                getActivity().finish();
            } else if (v.getId() == R.id.fragment_user_info_btn_save) {
                if (!NetWorkUtils.theNetIsOK(getActivity())) {
                    NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(getActivity());
                    dialog.show();
                } else {
                    final String newN = fragment_user_info_et.getText().toString();
                    // If no checkbox was tapped since loading, the sex counts as unchanged.
                    if (newSex == null) {
                        newSex = oldSex;
                    }
                    Debug.e("newN" + newN);
                    Debug.e("oldName" + oldName);
                    Debug.e("oldSex" + oldSex);
                    Debug.e("newSex" + newSex);

                    // An empty nickname stops the save with a toast before anything is compared or
                    // sent.
                    if (newN == null || newN.equals("")) {
                        Toast.makeText(getActivity().getApplicationContext(), "请输入昵称", Toast.LENGTH_SHORT).show();
                    } else {
                        // The request depends on what changed. Example: the screen loaded name "A"
                        // with 爸爸, and the user types "B" and taps mother. Both differ, so the
                        // nickname is saved first, and its success starts a second task that saves
                        // gender 1. With neither changed, only a toast is shown.
                        if (newN.equals(oldName)) {
                            if (oldSex.equals(newSex)) {     //都没有修改
                                Toast.makeText(getActivity().getApplicationContext(), "没有修改信息，不需要提交", Toast.LENGTH_SHORT).show();
                            } else {                                              //名字不变,性别改变
                                new SimpleNetTask(getActivity()) {
                                    @Override
                                    protected void onSucceed() {
                                        Toast.makeText(getActivity().getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                                        // oldSex moves forward only after the server update
                                        // succeeds, so a failed save leaves the change pending for
                                        // the next tap.
                                        oldSex = newSex;
                                    }

                                    @Override
                                    protected void doInBack() throws Exception {
                                        AVUser user = AVUser.getCurrentUser();
                                        // 妈妈 is stored as 1 and 爸爸 as 0, matching the mapping read
                                        // in getData.
                                        user.put("gender", newSex.equals("妈妈") ? 1 : 0);
                                        UserService.updateUser(user);
                                    }
                                }.execute();
                            }
                        } else {
                            if (oldSex.equals(newSex)) {         //性别不变
                                new SimpleNetTask(getActivity()) {
                                    @Override
                                    protected void onSucceed() {
                                        Toast.makeText(getActivity().getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                                        // oldName is updated only once the nickname update
                                        // succeeds, so a retry after a failure still sees the name
                                        // as changed.
                                        oldName = newN;
                                    }

                                    @Override
                                    protected void doInBack() throws Exception {
                                        AVUser user = AVUser.getCurrentUser();
                                        user.put("nickname", newN);
                                        UserService.updateUser(user);
                                    }
                                }.execute();
                            } else {                                                          //都改变
                                // When both fields changed, the nickname goes first and the gender
                                // is sent from inside its success callback. The gender is
                                // therefore sent only when the nickname save worked.
                                new SimpleNetTask(getActivity()) {
                                    @Override
                                    protected void onSucceed() {
                                        // The sex is compared again once the nickname task
                                        // succeeds, using the fields' current values at that
                                        // moment.
                                        if (oldSex.equals(newSex)) {         //性别不变
                                            Toast.makeText(getActivity().getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();

                                        } else {
                                            //性别改变
                                            new SimpleNetTask(ctx) {
                                                @Override
                                                protected void onSucceed() {
                                                    Toast.makeText(getActivity().getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                                                    oldSex = newSex;
                                                }

                                                @Override
                                                protected void doInBack() throws Exception {
                                                    AVUser user = AVUser.getCurrentUser();
                                                    user.put("gender", newSex.equals("妈妈") ? 1 : 0);
                                                    UserService.updateUser(user);

                                                }
                                            }.execute();
                                            // In this branch oldName is set right after the gender
                                            // task is started, before that task finishes.
                                            oldName = newN;
                                        }
                                    }

                                    @Override
                                    protected void doInBack() throws Exception {
                                        AVUser user = AVUser.getCurrentUser();
                                        user.put("nickname", newN);
                                        UserService.updateUser(user);
                                    }
                                }.execute();
                            }
                        }
                    }
                }
            } else if (v.getId() == R.id.fragment_user_info_sex_ll_mather_ll_iv) {
                // The sex checkboxes only change the display and newSex. Nothing is sent until the
                // save button is pressed.
                fragment_user_info_sex_ll_father_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_normal);
                fragment_user_info_sex_ll_mather_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_selected);
                newSex = "妈妈";
            } else if (v.getId() == R.id.fragment_user_info_sex_ll_father_ll_iv) {
                fragment_user_info_sex_ll_mather_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_normal);
                fragment_user_info_sex_ll_father_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_selected);
                newSex = "爸爸";
        } else if (v.getId() == R.id.img0) {
            saveHeadPhoto(0);
        } else if (v.getId() == R.id.img1) {
            saveHeadPhoto(1);
        } else if (v.getId() == R.id.img2) {
            saveHeadPhoto(2);
        } else if (v.getId() == R.id.img3) {
            saveHeadPhoto(3);
        } else if (v.getId() == R.id.img4) {
            saveHeadPhoto(4);
        } else if (v.getId() == R.id.img5) {
            saveHeadPhoto(5);
        } else if (v.getId() == R.id.img6) {
            saveHeadPhoto(6);
        } else {
            // Any other bound view, including ones not named here, closes the preset row and shows
            // the sex row again.
            hideChooseHead();
        }

        }
        /**
         * Sets the user's avatar to one of seven preset images that are already stored as server
         * files, chosen by index.
         */
        private void saveHeadPhoto(int index){
            // Position i here must match position i of resId in saveHeadEnded, because the server
            // file and the local drawable show the same picture. Index is 0 to 6, and anything
            // else would throw.
            final String[] headImgObjectId = new String[]{
                    "57077eb91ea493005dc9970b",  //本地头像_0
                    "57077ee61ea493005dc9999d",  //本地头像_1
                    "57077eebc4c9710051776ede",  //本地头像_2
                    "57077eef8ac247004c133912",  //本地头像_3
                    "57077ef271cfe40054335600",  //本地头像_4
                    "57077ef62e958a0059d3b83a",  //本地头像_5
                    "57077ef98ac247004c13398a"
            };
            // Fetches the server file record of class "_File" by object id in the background. The
            // callback runs once the lookup ends.
            AVQuery<AVObject> query = new AVQuery<AVObject>("_File");
            query.getInBackground(headImgObjectId[index], new GetCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                    // The AVFile is built from the returned object and checked for null. A null
                    // file ends in a toast with no server update.
                    final AVFile file = AVFile.withAVObject(avObject);
                    if(file != null) {
                        // The background step writes the file into the user's "head" and updates
                        // the user. Only after that succeeds is the image cached as
                        // "userphoto.temp", the same name getData uses, and the screen updated.
                        new SimpleNetTask(getActivity()) {
                            @Override
                            protected void onSucceed() {
                                PhotoUtils.saveURLImage(file.getUrl(), "userphoto.temp");
                                Toast.makeText(getActivity().getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                                saveHeadEnded(index);
                            }

                            @Override
                            protected void doInBack() throws Exception {
                                AVUser user = AVUser.getCurrentUser();
                                user.put("head", file);
                                UserService.updateUser(user);
                            }
                        }.execute();
                    }
                    else{
                        Toast.makeText(getActivity().getApplicationContext(), "没有获取文件", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * Shows the bundled drawable matching the chosen preset instead of downloading the server
         * copy. Example: index 3 shows local_touxiang_3 with no border, like the default images.
         */
        public void saveHeadEnded(int index){
            hideChooseHead();
            int []resId = new int[]{
                R.drawable.local_touxiang_0,
                R.drawable.local_touxiang_1,
                R.drawable.local_touxiang_2,
                R.drawable.local_touxiang_3,
                R.drawable.local_touxiang_4,
                R.drawable.local_touxiang_5,
                R.drawable.local_touxiang_6
            };
            icon.setImageResource(resId[index]);
            icon.setmBorderThickness(0);
        }

        /**
         * Swaps the sex row for the preset avatar row. Using INVISIBLE instead of GONE keeps both
         * views' space, so the surrounding layout does not shift when they swap.
         */
        public void showChooseHead() {
            fragment_child_info_sex_ll.setVisibility(View.INVISIBLE);
            m_horiz_scrollview_layout.setVisibility(View.VISIBLE);
        }

        public void hideChooseHead() {
            fragment_child_info_sex_ll.setVisibility(View.VISIBLE);
            m_horiz_scrollview_layout.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The first load fills every field. Later showings are refreshed through
            // changeFragment.
            getData(false);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Checks the network on every resume. The analytics page started here is ended under
            // the same name in onPause, so the two names must stay identical.
            AppUtils.checkNetWork();
            MobclickAgent.onPageStart("家长信息");
        }

        @Override
        public void onPause() {
            super.onPause();
            MobclickAgent.onPageEnd("家长信息");
        }


    }

    ;
    /**
     * Null until the child profile is first requested or found by tag after recreation.
     * changeFragment decides between creating and refreshing by checking it.
     */
    ChildinfoFragment childinfoFragment;

    /**
     * Child profile screen with avatar, nickname, birthday, boy/girl choice and the preset avatar
     * row. It works on the first AVChild of the current user and creates a default child when none
     * exists.
     */
    public static class ChildinfoFragment extends Fragment {
        @ViewInject(R.id.icon_iv)
        private RoundImageView icon;
        @ViewInject(R.id.childinfo_photo_tip)
        private TextView childinfo_photo_tip;
        @ViewInject(R.id.fragment_child_info_nickname_nickname_et)
        private EditText fragment_child_info_nickname_nickname_et;
        @ViewInject(R.id.fragment_child_info_birthday_nickname_et)
        private TextView fragment_child_info_birthday_nickname_et;
        @ViewInject(R.id.fragment_child_info_nickname_ll)
        private LinearLayout fragment_child_info_nickname_ll;
        @ViewInject(R.id.fragment_child_info_sex_ll_father_ll_iv)
        private ImageView fragment_child_info_sex_ll_father_ll_iv;
        @ViewInject(R.id.fragment_child_info_sex_ll_mather_ll_iv)
        private ImageView fragment_child_info_sex_ll_mather_ll_iv;
        @ViewInject(R.id.fragment_child_info_sex_ll)
        private LinearLayout fragment_child_info_sex_ly;
        @ViewInject(R.id.m_child_horiz_scrollview)
        private HorizontalScrollView m_horizontalScrollView;
        @ViewInject(R.id.m_child_horiz_scrollview_layout)
        private RelativeLayout m_horiz_scrollview_layout;
        @ViewInject(R.id.m_child_horiz_scrollview_head)
        private TextView m_hor_scro_head_text;
        /**
         * The child that saves and avatar changes are written into. It is set by getData from the
         * query result, or from the default child it creates.
         */
        AVChild child;
        /**
         * Kept as display text, not raw values. The birthday is the formatted string, so the save
         * logic compares texts.
         */
        private String oldName, oldSex, oldBitthday;//旧数据
        private String newSex;//新数据

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.dialog_child_info, container, false);
            ViewUtils.inject(this, rootView);
            hideChooseHead();
            return rootView;
        }

        /**
         * Queries the current user's children and uses only the first in the list. With isOnlyHead
         * true only the avatar is refreshed, which the avatar save callback uses to keep unsaved
         * edits on screen.
         */
        public void getData(final boolean isOnlyHead) {
            UserService.getUserChild(AVUser.getCurrentUser(), new FindCallback<AVChild>() {
                @Override
                public void done(List<AVChild> list, AVException e) {
                    if (e == null) {
                        if (list.size() > 0) {
                            child = list.get(0);
                            // A stored child photo loads from its URL with caching and the child
                            // placeholder, gets a border of 4, and is copied locally as
                            // "childphoto.temp".
                            if (child.getAVFile("head") != null) {
                                String imagePath = child.getAVFile("head").getUrl();
                                BitmapUtils bitmapUtils = new BitmapUtils(App.ctx);
                                bitmapUtils.configMemoryCacheEnabled(true);
                                bitmapUtils.configDiskCacheEnabled(true);
                                bitmapUtils.configDefaultLoadingImage(R.drawable.user_image_default_child);
                                bitmapUtils.display(icon, imagePath);
                                icon.setmBorderThickness(4);
                                PhotoUtils.saveURLImage(imagePath, "childphoto.temp");
                            }
                            if(!isOnlyHead) {
                                String nickName = child.getString("nickname");
                                // A missing or empty nickname is shown as 宝宝 and also becomes
                                // oldName. Saving without edits then reports that nothing changed.
                                if (nickName == null || nickName.length() == 0) {
                                    nickName = "宝宝";
                                    oldName = "宝宝";
                                }
                                Debug.e("nickName", "" + nickName);
                                Debug.e("oldName", "" + oldName);
                                fragment_child_info_nickname_nickname_et.setText("" + nickName);
                                fragment_child_info_nickname_nickname_et.setSelection(fragment_child_info_nickname_nickname_et.getText().toString().length());
                                oldName = nickName;

                                // A gender of 1 maps to 女孩 and any other value to 男孩. The checkbox
                                // with the mother id is selected for 女孩 and the one with the
                                // father id for 男孩.
                                int sex = child.getInt("gender");
                                String sexStr = "";
                                if (sex == 1) {
                                    sexStr = "女孩";
                                } else {
                                    sexStr = "男孩";
                                }

                                if (sex == 1) {
                                    fragment_child_info_sex_ll_father_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_normal);
                                    fragment_child_info_sex_ll_mather_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_selected);
                                } else {
                                    fragment_child_info_sex_ll_mather_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_normal);
                                    fragment_child_info_sex_ll_father_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_selected);
                                }
                                oldSex = sexStr;
                                Date birthday = child.getDate("birthday");
                                // Uses a two-digit year. Example: a birthday of 7 March 2015 shows
                                // as "15年03月07日", and that exact text becomes oldBitthday.
                                SimpleDateFormat sdf = new SimpleDateFormat("yy"+"年"+"MM"+"月"+"dd"+"日");
                                String birthdayStr = sdf.format(birthday);
                                Debug.e(birthdayStr);
                                fragment_child_info_birthday_nickname_et.setText(birthdayStr);
                                oldBitthday = birthdayStr;
                                // Stores the loaded child's object id through SystemSettingHelper
                                // under the app context.
                                SystemSettingHelper.setIxleriaUserSid(App.ctx, child.getObjectId());
                            }
                        } else {
                            // When the user has no child yet, a default one is built with the
                            // parent placeholder shown. Its birthday is 1900-01-01, which later
                            // displays as "00年01月01日", its gender is 1 (女孩) and its nickname is
                            // 宝贝.
                            icon.setImageResource(R.drawable.user_image_default_parents);
                            icon.setmBorderThickness(0);
                            child = new AVChild();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String date_s = "1900-01-01";
                            Date date = null;
                            // The parse is of a fixed literal. If it ever failed, the error is
                            // only printed and a null birthday is stored.
                            try {
                                date = sdf.parse(date_s);
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                            child.put("birthday", date);
                            child.put("gender", 1);//默认性别为女
                            child.put("nickname", "宝贝");//默认昵称
                            // After the child is added, getData(false) queries again. The list now
                            // holds the new child, so the loaded branch fills the screen. If the
                            // add fails, nothing further happens.
                            UserService.addChild(child, new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {
                                        getData(false);
                                    }
                                }
                            });
                        }
                    } else {
                        // A failed query shows the parent placeholder and leaves the text fields
                        // and old values as they were.
                        icon.setImageResource(R.drawable.user_image_default_parents);
                        icon.setmBorderThickness(0);
                    }
                }
            });
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            getData(false);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
        }

        /**
         * The handler is bound to the listed view ids. The view's id picks the action, and a bound
         * view that matches no branch hides the preset avatar row.
         */
        @OnClick({2131755777, 2131755801, 2131755781, 2131755784, 2131755797, 2131755799, 2131755800, 2131755788,
                2131755789, 2131755790, 2131755791, 2131755792, 2131755793, 2131755794, 2131755775})
        public void onClick(View v) {
            if (v.getId() == R.id.icon_iv) {
                if (!NetWorkUtils.theNetIsOK(getActivity())) {
                    NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(getActivity());
                    dialog.show();
                } else
                    AvaterEditer.chooseAvaterMethod(getActivity(), "child", true, ChildinfoFragment.this, new AvaterEditer.AvaterEditerCallBack() {
                        @Override
                        public void onAvaterGet(final String path) {
                            new SimpleNetTask(getActivity()) {

                                @Override
                                protected void onSucceed() {

                                }

                                @Override
                                protected void doInBack() throws Exception {
                                    UserService.saveChildAvater(child, path, new SaveCallback() {
                                        @Override
                                        public void done(AVException arg0) {
                                            if (arg0 == null) {
                                                getData(true);
                                            }
                                        }
                                    });
                                }
                            }.execute();
                        }
                    });
            } else if (v.getId() == R.id.childinfo_btn_back) {
                getActivity().finish();
            } else if (v.getId() == R.id.fragment_child_info_nickname_nickname_et) {


            } else if (v.getId() == R.id.fragment_child_info_birthday_nickname_et) {
                // The picker opens on today's date, read from a calendar created with the China
                // locale.
                Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
                Date mydate = new Date();
                mycalendar.setTime(mydate);
                int year = mycalendar.get(Calendar.YEAR);
                int month = mycalendar.get(Calendar.MONTH);
                int day = mycalendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // A date is accepted only when it lies before the current moment. It is
                        // written as "year年month日" text without zero padding. Example: picking 7
                        // March 2015 gives monthOfYear 2, so the box shows "2015年3月7日".
                        if (isDateBefore(view)) {
                            fragment_child_info_birthday_nickname_et.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
                        }

                    }

                    // Builds a calendar from the picker's date at 00:00:00 and compares it with
                    // now. Today's midnight lies before the present moment, so today is accepted,
                    // while any later day is not.
                    private boolean isDateBefore(DatePicker tempView) {
                        Calendar mCalendar = Calendar.getInstance();
                        Calendar tempCalendar = Calendar.getInstance();
                        tempCalendar.set(tempView.getYear(), tempView.getMonth(), tempView.getDayOfMonth(), 0, 0, 0);
                        return tempCalendar.before(mCalendar);
                    }

                }, year, month, day);

                DatePicker dp = dpd.getDatePicker();
                Date d = new Date();
                long longtime = d.getTime();
                // Caps the picker at the current time, so dates after today cannot be chosen in
                // the first place.
                dp.setMaxDate(longtime);

                dpd.show();
            } else if (v.getId() == R.id.fragment_child_info_sex_ll_father_ll_iv) {

                // On this screen the father checkbox stands for 男孩 and the mother checkbox for 女孩.
                // Only the display and newSex change until save.
                fragment_child_info_sex_ll_mather_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_normal);
                fragment_child_info_sex_ll_father_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_selected);
                newSex = "男孩";
            } else if (v.getId() == R.id.fragment_child_info_sex_ll_mather_ll_iv) {
                fragment_child_info_sex_ll_father_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_normal);
                fragment_child_info_sex_ll_mather_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_selected);
                newSex = "女孩";
            } else if (v.getId() == R.id.fragment_child_info_btn_save) {
                if (!NetWorkUtils.theNetIsOK(getActivity())) {
                    NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(getActivity());
                    dialog.show();
                } else {
                    String newName = fragment_child_info_nickname_nickname_et.getText().toString();
                    String newBirthday = fragment_child_info_birthday_nickname_et.getText().toString();
                    // With no checkbox tapped since loading, the sex counts as unchanged.
                    if (newSex == null) {
                        newSex = oldSex;
                    }
                    // The nickname and birthday must both be non-empty. Each missing value stops
                    // the save with its own toast.
                    if (newName == null || newName.equals("")) {
                        Toast.makeText(getActivity().getApplicationContext(), "请输入昵称", Toast.LENGTH_SHORT).show();
                    } else {
                        if (newBirthday == null || newBirthday.equals("")) {
                            Toast.makeText(getActivity().getApplicationContext(), "请输入出生日期", Toast.LENGTH_SHORT).show();
                        } else {
                            // Changes are sent one after another, in the order name, then
                            // birthday, then sex. Each step starts only from the previous step's
                            // success. Example: with only the name and the sex changed, the
                            // nickname task runs, its success sets oldName, finds the birthday
                            // equal and starts the gender task.
                            if (newName.equals(oldName)) {
                                // The birthdays are compared as text. A loaded "15年03月07日" and the
                                // same day picked again as "2015年3月7日" differ, so the birthday is
                                // sent again.
                                if (oldBitthday.equals(newBirthday)) {
                                    if (newSex.equals(oldSex)) {     //三个都没有修改
                                        Toast.makeText(getActivity().getApplicationContext(), "没有修改信息，不需要提交", Toast.LENGTH_SHORT).show();
                                    } else {                                              //只是性别改变
                                        new SimpleNetTask(getActivity()) {
                                            @Override
                                            protected void onSucceed() {
                                                Toast.makeText(getActivity().getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                                                oldSex = newSex;
                                            }

                                            @Override
                                            protected void doInBack() throws Exception {
                                                // 女孩 is stored as 1 and 男孩 as 0, matching the
                                                // mapping read in getData.
                                                child.put("gender", newSex.equals("女孩") ? 1 : 0);
                                                UserService.updateChild(child);
                                            }
                                        }.execute();
                                    }
                                } else {   //生日改变
                                    new SimpleNetTask(getActivity()) {
                                        @Override
                                        protected void onSucceed() {
                                            // The new birthday text becomes the old value once its
                                            // update succeeds. The sex is then checked to decide
                                            // whether a gender update follows.
                                            oldBitthday = newBirthday;
                                            if (newSex.equals(oldSex)) {         //性别不变
                                                Toast.makeText(getActivity().getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();

                                            } else {
                                                //性别改变
                                                new SimpleNetTask(getActivity()) {
                                                    @Override
                                                    protected void onSucceed() {
                                                        Toast.makeText(getActivity().getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                                                        oldSex = newSex;
                                                    }

                                                    @Override
                                                    protected void doInBack() throws Exception {
                                                        child.put("gender", newSex.equals("女孩") ? 1 : 0);
                                                        UserService.updateChild(child);
                                                    }
                                                }.execute();
                                            }
                                        }

                                        @Override
                                        protected void doInBack() throws Exception {
                                            //生日改变
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                                            // Parses the picker's text with a four-digit year.
                                            // Numeric fields accept fewer digits when parsing, so
                                            // "2015年3月7日" gives 7 March 2015. The parsed date is
                                            // written to the child before the update.
                                            child.put("birthday", sdf.parse(newBirthday));
                                            UserService.updateChild(child);
                                        }
                                    }.execute();
                                }
                            } else {
                                // When the name changed, the nickname goes first. The birthday and
                                // sex follow from its success callback when they changed too.
                                new SimpleNetTask(getActivity()) {
                                    @Override
                                    protected void onSucceed() {
                                        oldName = newName;
                                        if (oldBitthday.equals(newBirthday)) {
                                            if (newSex.equals(oldSex)) {         //性别不变
                                                Toast.makeText(getActivity().getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                                            } else {
                                                //性别改变
                                                new SimpleNetTask(getActivity()) {
                                                    @Override
                                                    protected void onSucceed() {
                                                        Toast.makeText(getActivity().getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                                                        oldSex = newSex;
                                                    }

                                                    @Override
                                                    protected void doInBack() throws Exception {
                                                        child.put("gender", newSex.equals("女孩") ? 1 : 0);
                                                        UserService.updateChild(child);
                                                    }
                                                }.execute();
                                            }
                                        } else {
                                            // Here both the name and the birthday changed. The
                                            // birthday task starts only after the nickname
                                            // succeeded, and its own success may then start the
                                            // gender task.
                                            new SimpleNetTask(getActivity()) {
                                                @Override
                                                protected void onSucceed() {
                                                    oldBitthday = newBirthday;
                                                    if (newSex.equals(oldSex)) {         //性别不变
                                                        Toast.makeText(getActivity().getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();

                                                    } else {
                                                        //性别改变
                                                        new SimpleNetTask(getActivity()) {
                                                            @Override
                                                            protected void onSucceed() {
                                                                Toast.makeText(getActivity().getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                                                                oldSex = newSex;
                                                            }

                                                            @Override
                                                            protected void doInBack() throws Exception {
                                                                child.put("gender", newSex.equals("女孩") ? 1 : 0);
                                                                UserService.updateChild(child);
                                                            }
                                                        }.execute();
                                                    }
                                                }

                                                @Override
                                                protected void doInBack() throws Exception {
                                                    //生日改变
                                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                                                    child.put("birthday", sdf.parse(newBirthday));
                                                    UserService.updateChild(child);
                                                }
                                            }.execute();
                                        }
                                    }

                                    @Override
                                    protected void doInBack() throws Exception {
                                        //名字改变
                                        child.put("nickname", newName);
                                        // Only the nickname has been written into the child for
                                        // this first step. Any later fields are put in their own
                                        // tasks.
                                        UserService.updateChild(child);
                                    }
                                }.execute();
                            }
                        }
                    }
                }
            } else if (v.getId() == R.id.img0) {
                saveHeadPhoto(0);
            } else if (v.getId() == R.id.img1) {
                saveHeadPhoto(1);
            } else if (v.getId() == R.id.img2) {
                saveHeadPhoto(2);
            } else if (v.getId() == R.id.img3) {
                saveHeadPhoto(3);
            } else if (v.getId() == R.id.img4) {
                saveHeadPhoto(4);
            } else if (v.getId() == R.id.img5) {
                saveHeadPhoto(5);
            } else if (v.getId() == R.id.img6) {
                saveHeadPhoto(6);
            }else {
                hideChooseHead();
            }




        }

        /**
         * Same preset flow as the parent screen, but it writes the child's "head" and caches the
         * image as "childphoto.temp". The ids must line up with resId in saveHeadEnded.
         */
        private void saveHeadPhoto(int index){
            final String[] headImgObjectId = new String[]{
                    "57077eb91ea493005dc9970b",  //本地头像_0
                    "57077ee61ea493005dc9999d",  //本地头像_1
                    "57077eebc4c9710051776ede",  //本地头像_2
                    "57077eef8ac247004c133912",  //本地头像_3
                    "57077ef271cfe40054335600",  //本地头像_4
                    "57077ef62e958a0059d3b83a",  //本地头像_5
                    "57077ef98ac247004c13398a"
            };
            AVQuery<AVObject> query = new AVQuery<AVObject>("_File");
            // Looks up the preset's server file record by object id in the background. A null file
            // ends in a toast with no update.
            query.getInBackground(headImgObjectId[index], new GetCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                    final AVFile file = AVFile.withAVObject(avObject);
                    if(file!=null) {
                        new SimpleNetTask(getActivity()) {
                            @Override
                            protected void onSucceed() {
                                PhotoUtils.saveURLImage(file.getUrl(), "childphoto.temp");
                                Toast.makeText(getActivity().getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                                //外面修改头像
                                saveHeadEnded(index);
                            }

                            @Override
                            protected void doInBack() throws Exception {
                                child.put("head", file);
                                UserService.updateChild(child);
                            }
                        }.execute();
                    }
                    else{
                        Toast.makeText(getActivity().getApplicationContext(), "没有获取文件", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * Shows the bundled drawable at the same index as the saved preset, with no border, and
         * closes the preset row.
         */
        public void saveHeadEnded(int index){
            hideChooseHead();
            int []resId = new int[]{
                R.drawable.local_touxiang_0,
                R.drawable.local_touxiang_1,
                R.drawable.local_touxiang_2,
                R.drawable.local_touxiang_3,
                R.drawable.local_touxiang_4,
                R.drawable.local_touxiang_5,
                R.drawable.local_touxiang_6
            };
            icon.setImageResource(resId[index]);
            icon.setmBorderThickness(0);
        }

        /**
         * Swaps the sex row for the preset row. INVISIBLE keeps the space of both views, so the
         * layout around them does not move.
         */
        public void showChooseHead() {
            fragment_child_info_sex_ly.setVisibility(View.INVISIBLE);
            m_horiz_scrollview_layout.setVisibility(View.VISIBLE);
        }

        public void hideChooseHead() {
            fragment_child_info_sex_ly.setVisibility(View.VISIBLE);
            m_horiz_scrollview_layout.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onResume() {
            super.onResume();
            // The analytics page started here is closed in onPause under the same name, so the two
            // names must stay identical.
            MobclickAgent.onPageStart("宝贝信息");
        }

        @Override
        public void onPause() {
            super.onPause();
            MobclickAgent.onPageEnd("宝贝信息");
        }
    }

    /**
     * Activity-level page and session tracking. The fragments record their own pages while this
     * one stays open, and onPause ends it under the same name.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("信息设置");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("信息设置");
        MobclickAgent.onPause(this);
    }

    ;

    public void onEventMainThread(PushEvent event) {
    }
}
