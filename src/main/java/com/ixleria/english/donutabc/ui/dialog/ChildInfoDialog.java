/*
 * Shows a full-screen dialog where the current user views and edits the first child record stored
 * as an AVChild through UserService: avatar, nickname, gender and birthday. onCreate binds the
 * views and calls getData. getData queries the user's children, fills the views from the first one
 * and records the shown values in the old* fields. If the user has no child, getData adds a
 * default one and reloads. onClick handles avatar upload, the birthday picker, gender toggling and
 * saving; saving compares the edited values with the old* fields and starts one SimpleNetTask per
 * changed field, each step launched from the previous step's onSucceed.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.preference.AvaterEditer;
import com.ixleria.english.donutabc.ui.view.RoundImageView;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.SimpleNetTask;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChildInfoDialog extends Dialog implements android.view.View.OnClickListener, AvaterEditer.AvaterEditerSetter {
    private RoundImageView icon;
    private TextView childinfo_photo_tip;//点击图片修改头像提示
    /**
     * onClick casts this to Activity for the avatar picker, so the dialog must be built with an
     * Activity context.
     */
    Context context;
    private EditText fragment_child_info_nickname_nickname_et;//昵称
    private TextView fragment_child_info_birthday_nickname_et;//生日
    private ImageView fragment_child_info_sex_ll_father_ll_iv;//男
    private ImageView fragment_child_info_sex_ll_mather_ll_iv;//女
    /**
     * oldName, oldBitthday and oldSex hold the values last loaded or saved; save compares the
     * current field text against them to decide which fields to send.
     */
    private String oldName;
    private String oldBitthday;
    private String oldSex;
    /**
     * Gender is kept as the display text 男孩 or 女孩; it stays null until a gender icon is clicked,
     * and save then falls back to oldSex.
     */
    private String newSex;
    /**
     * Filled in onCreate, which Dialog.show runs before windowDeplay reads it.
     */
    private Display display;
    private Window window;
    /**
     * The record being edited; it stays null until getData's query returns, and the avatar upload
     * and every save task write into this same object.
     */
    AVChild child;
    AvaterEditer avaterEditer;

    public ChildInfoDialog(Context context) {
        // Uses the app's dialog style; the window is sized to the full display later in show.
        super(context, R.style.dialog);
        this.context = context;
    }

    /**
     * Called when the dialog is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_child_info);
        // The default display's size is read in windowDeplay to stretch the dialog over the whole
        // screen.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        //头像
        icon = (RoundImageView) findViewById(R.id.icon_iv);
        //头像提示
        childinfo_photo_tip = (TextView) findViewById(R.id.childinfo_photo_tip);
        //昵称
        fragment_child_info_nickname_nickname_et = (EditText) findViewById(R.id.fragment_child_info_nickname_nickname_et);
        //生日
        fragment_child_info_birthday_nickname_et = (TextView) findViewById(R.id.fragment_child_info_birthday_nickname_et);
        //男
        fragment_child_info_sex_ll_father_ll_iv = (ImageView) findViewById(R.id.fragment_child_info_sex_ll_father_ll_iv);
        //女
        fragment_child_info_sex_ll_mather_ll_iv = (ImageView) findViewById(R.id.fragment_child_info_sex_ll_mather_ll_iv);

        // Every clickable view goes to this dialog's onClick, which dispatches on the view id.
        icon.setOnClickListener(this);
        findViewById(R.id.childinfo_btn_back).setOnClickListener(this);
        fragment_child_info_nickname_nickname_et.setOnClickListener(this);
        fragment_child_info_birthday_nickname_et.setOnClickListener(this);
        fragment_child_info_sex_ll_father_ll_iv.setOnClickListener(this);
        fragment_child_info_sex_ll_mather_ll_iv.setOnClickListener(this);
        findViewById(R.id.fragment_child_info_btn_save).setOnClickListener(this);

        //加载宝宝信息
        getData();
    }

    /**
     * 页面加载数据
     */
    public void getData() {
        //查询儿童列表
        UserService.getUserChild(AVUser.getCurrentUser(), new FindCallback<AVChild>() {

            @Override
            public void done(List<AVChild> list, AVException e) {
                // On a query error only the avatar is reset to the default parent image, and the
                // text views keep their layout defaults.
                if (e == null) {
                    // Only the first child in the list is shown and edited; any other children are
                    // ignored.
                    if (list.size() > 0) {
                        child = list.get(0);
                        // The avatar is loaded only when the record has a head file; otherwise the
                        // icon keeps its layout image and the photo tip stays visible.
                        if (child.getAVFile("head") != null) {
                            String imagePath = child.getAVFile("head").getUrl();
                            // Memory and disk caching are on, and the default child image shows
                            // until the URL finishes loading.
                            com.lidroid.xutils.BitmapUtils bitmapUtils = new com.lidroid.xutils.BitmapUtils(App.ctx);
                            bitmapUtils.configMemoryCacheEnabled(true);
                            bitmapUtils.configDiskCacheEnabled(true);
                            bitmapUtils.configDefaultLoadingImage(R.drawable.user_image_default_child);
                            bitmapUtils.display(icon, imagePath);

                            // A border of 4 is used with a real photo and 0 with the default
                            // image.
                            icon.setmBorderThickness(4);
                            childinfo_photo_tip.setVisibility(View.INVISIBLE);
                            // Also copies the image into the local temp file childphoto.temp.
                            PhotoUtils.saveURLImage(imagePath, "childphoto.temp");//保存此图到本地临时文件
                        }

                        //小孩昵称
                        String nickName = child.getString("nickname");
                        // A missing or empty stored nickname is shown as 宝宝.
                        if (nickName == null || nickName.length() == 0) {
                            nickName = "宝宝";
                            oldName = "宝宝";
                        }
                        Debug.e("nickName", "" + nickName + "");
                        Debug.e("oldName", "" + oldName + "");
                        fragment_child_info_nickname_nickname_et.setText("" + nickName + "");
                        // oldName always matches the text put into the field, so saving with the
                        // nickname untouched counts as no change, even when 宝宝 was only a display
                        // default.
                        oldName = nickName;

                        // 小孩性别
                        int sex = child.getInt("gender");
                        String sexStr;
                        // Only gender 1 counts as a girl; 0 or any other stored value is shown as
                        // a boy.
                        if (sex == 1) {
                            sexStr = "女孩";
                        } else {
                            sexStr = "男孩";
                        }

                        // Exactly one of the two gender icons gets the selected background,
                        // matching the sexStr chosen above.
                        if (sex == 1) {
                            fragment_child_info_sex_ll_father_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_normal);
                            fragment_child_info_sex_ll_mather_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_selected);
                        } else {
                            fragment_child_info_sex_ll_mather_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_normal);
                            fragment_child_info_sex_ll_father_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_selected);
                        }
                        oldSex = sexStr;

                        //小孩生日
                        java.util.Date birthday = child.getDate("birthday");
                        // Two-digit year with zero padding: 8 March 2015 becomes 15年03月08日.
                        SimpleDateFormat sdf = new SimpleDateFormat("yy年MM月dd日");
                        String birthdayStr = sdf.format(birthday);
                        Debug.e(birthdayStr);

                        fragment_child_info_birthday_nickname_et.setText(birthdayStr);
                        // Save compares the field text with this string. The picker writes a
                        // four-digit year without padding, for example 2015年3月8日, so any picked
                        // date counts as a change.
                        oldBitthday = birthdayStr;
                        //记录当前用户被选择的宝宝
                        SystemSettingHelper.setIxleriaUserSid(App.ctx, child.getObjectId());
                    } else {
                        // No child yet: the icon shows the default parent image without a border
                        // while a default child is created.
                        icon.setImageResource(R.drawable.user_image_default_parents);
                        icon.setmBorderThickness(0);
                        //如果没有查询到孩子列表，那么就把默认的孩子信息添加
                        child = new AVChild();
                        // 小孩生日
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // The default birthday is 1900-01-01; if parsing failed, date would stay
                        // null and still be put.
                        String date_s = "1900-01-01";
                        Date date = null;
                        try {
                            date = sdf.parse(date_s);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }

                        child.put("birthday", date);
                        // 小孩性别
                        int sex = 1;
                        // The default child is gender 1, which getData shows as a girl, with the
                        // nickname 宝贝.
                        child.put("gender", sex);
                        // 小孩昵称
                        String childNickname = "宝贝";
                        child.put("nickname", childNickname);

                        // After the add succeeds, getData runs again; the query then finds the new
                        // child and takes the branch that fills the views. On failure nothing is
                        // shown.
                        UserService.addChild(child, new SaveCallback() {

                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    getData();
                                }
                            }
                        });
                    }
                } else {
                    icon.setImageResource(R.drawable.user_image_default_parents);
                    icon.setmBorderThickness(0);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Changing the avatar needs a network connection; without one, the no-network dialog opens
        // instead of the picker.
        if (v.getId() == R.id.icon_iv) {//宝贝图片修改
            //检测网络是否连接
            if (!NetWorkUtils.theNetIsOK(context)) {
                NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(context);
                dialog.show();
            } else {
                // 选取图片功能
                AvaterEditer.chooseAvaterMethod((Activity) context, "child", true, new AvaterEditer.AvaterEditerCallBack() {
                    @Override
                    public void onAvaterGet(final String path) {
                        // The upload starts inside doInBack through saveChildAvater. The task's
                        // own onSucceed does nothing, and the new picture only appears when the
                        // save callback reloads through getData.
                        new SimpleNetTask(context) {

                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                            }

                            @Override
                            protected void onSucceed() {
                            }

                            @Override
                            protected void doInBack() throws Exception {
                                /**
                                 *
                                 * 上传图片
                                 *
                                 */
                                UserService.saveChildAvater(child, path, new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            // Reloads the record so the icon shows the newly
                                            // uploaded avatar and its URL copy is saved again.
                                            getData();
                                        }
                                    }
                                });
                            }
                        }.execute();
                    }
                });
            }
        } else if (v.getId() == R.id.childinfo_btn_back) {
            // dismiss is overridden below to also end the analytics page.
            dismiss();
        } else if (v.getId() == R.id.fragment_child_info_nickname_nickname_et) {//点击昵称

        } else if (v.getId() == R.id.fragment_child_info_birthday_nickname_et) {//点击生日
            // The picker always opens at today's date, not at the birthday currently shown.
            Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
            Date mydate = new Date(); // 获取当前日期Date对象
            mycalendar.setTime(mydate);// /这一句必须要设置的
            int year = mycalendar.get(Calendar.YEAR); // 获取Calendar对象中的年
            int month = mycalendar.get(Calendar.MONTH);// 获取Calendar对象中的月
            int day = mycalendar.get(Calendar.DATE);// 获取这个月的第几天

            DatePickerDialog dpd = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // isDateBefore sets the picked day to midnight and compares it with the
                    // current time, so today is accepted. A date after now leaves the text
                    // unchanged.
                    if (isDateBefore(view)) {
                        // monthOfYear is zero-based, so picking 8 March 2015 (month 2) writes
                        // 2015年3月8日.
                        fragment_child_info_birthday_nickname_et.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
                    }
                }

                private boolean isDateBefore(DatePicker tempView) {
                    Calendar mCalendar = Calendar.getInstance();
                    Calendar tempCalendar = Calendar.getInstance();
                    tempCalendar.set(tempView.getYear(), tempView.getMonth(),
                            tempView.getDayOfMonth(), 0, 0, 0);
                    return tempCalendar.before(mCalendar);
                }

            }, year, month, day);

            // The maximum date is now, so the picker itself offers no future days.
            DatePicker dp = dpd.getDatePicker();
            Date d = new Date();
            long longtime = d.getTime();
            dp.setMaxDate(longtime);

            dpd.show();//显示DatePickerDialog组件

        } else if (v.getId() == R.id.fragment_child_info_sex_ll_father_ll_iv) {//点击性别男孩
            // The icon backgrounds work as a two-way radio group; only newSex changes, and nothing
            // is saved until the save button is clicked.
            fragment_child_info_sex_ll_mather_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_normal);
            fragment_child_info_sex_ll_father_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_selected);
            newSex = "男孩";
        } else if (v.getId() == R.id.fragment_child_info_sex_ll_mather_ll_iv) {//点击性别女孩
            fragment_child_info_sex_ll_father_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_normal);
            fragment_child_info_sex_ll_mather_ll_iv.setBackgroundResource(R.drawable.fragment_info_checkbox_selected);
            newSex = "女孩";
        } else if (v.getId() == R.id.fragment_child_info_btn_save) {//点击保存按钮
            //检测网络是否连接
            if (!NetWorkUtils.theNetIsOK(context)) {
                NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(context);
                dialog.show();
            } else {
                // Save order is nickname, then birthday, then gender. Each changed field gets its
                // own task, and the next check runs from that task's onSucceed. Example: with the
                // nickname and gender changed and the birthday unchanged, the nickname task runs,
                // sets oldName, finds the birthday equal, then starts the gender task, which shows
                // the toast.
                final String newName = fragment_child_info_nickname_nickname_et.getText().toString();
                final String newBirthday = fragment_child_info_birthday_nickname_et.getText().toString();
                // With no gender click since loading, the old value is reused so gender counts as
                // unchanged.
                if (newSex == null) {
                    newSex = oldSex;
                }
                // getText().toString() does not return null, so the emptiness test is the real
                // check; whitespace-only names pass.
                if (newName != null && !newName.equals("")) {

                    if (newBirthday != null && !newBirthday.equals("")) {
                        //保存按钮
                        if (newName.equals(oldName)) {
                            //如果昵称一样
                            if (oldBitthday.equals(newBirthday)) {
                                //如果生日一样
                                if (newSex.equals(oldSex)) {
                                    //如果性别一样
                                    Toast.makeText(context, "没有修改信息，不需要提交", Toast.LENGTH_SHORT).show();
                                } else {
                                    //如果性别不一样
                                    //修改性别
                                    new SimpleNetTask(context) {
                                        @Override
                                        protected void onSucceed() {
                                            Toast.makeText(context.getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                                            // oldSex is updated only here, after the gender save
                                            // reports success, so a later save with the same
                                            // choice is treated as no change.
                                            oldSex = newSex;
                                        }

                                        @Override
                                        protected void doInBack() throws Exception {
                                            // 小孩性别
                                            child.put("gender", newSex.equals("女孩") ? 1 : 0);
                                            // The gender put just above maps 女孩 to 1 and
                                            // everything else to 0, matching how getData reads
                                            // gender.
                                            UserService.updateChild(child);
                                        }
                                    }.execute();
                                }
                            } else {
                                //如果生日不一样
                                //修改生日
                                new SimpleNetTask(context) {

                                    @Override
                                    protected void onSucceed() {
                                        // The birthday is recorded as saved before the gender
                                        // check, so a second save won't resend it.
                                        oldBitthday = newBirthday;
                                        if (newSex.equals(oldSex)) {
                                            //如果性别一样
                                            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                                        } else {
                                            //如果性别不一样
                                            //修改性别
                                            new SimpleNetTask(context) {
                                                @Override
                                                protected void onSucceed() {
                                                    Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                                                    oldSex = newSex;
                                                }

                                                @Override
                                                protected void doInBack() throws Exception {
                                                    // 小孩性别
                                                    child.put("gender", newSex.equals("女孩") ? 1 : 0);
                                                    UserService.updateChild(child);
                                                }
                                            }.execute();
                                        }
                                    }

                                    @Override
                                    protected void doInBack() throws Exception {
                                        // 小孩生日
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                                        // Parses with a four-digit year; lenient digit counts
                                        // accept both 2015年3月8日 and 2015年03月08日 as 8 March 2015.
                                        // Text that doesn't fit the pattern makes parse throw
                                        // inside the task.
                                        child.put("birthday", sdf.parse(newBirthday));
                                        UserService.updateChild(child);
                                    }
                                }.execute();
                            }

                        } else {
                            //如果昵称不一样
                            new SimpleNetTask(context) {

                                @Override
                                protected void onSucceed() {
                                    // The nickname is recorded as saved first; the rest of this
                                    // method repeats the birthday-then-gender chain used when the
                                    // nickname is unchanged.
                                    oldName = newName;
                                    if (oldBitthday.equals(newBirthday)) {
                                        //如果生日一样
                                        if (newSex.equals(oldSex)) {
                                            //如果性别一样
                                            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                                        } else {
                                            //如果性别不一样
                                            //修改性别
                                            new SimpleNetTask(context) {
                                                @Override
                                                protected void onSucceed() {
                                                    Toast.makeText(context.getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                                                    oldSex = newSex;
                                                }

                                                @Override
                                                protected void doInBack() throws Exception {
                                                    // 小孩性别
                                                    child.put("gender", newSex.equals("女孩") ? 1 : 0);
                                                    UserService.updateChild(child);
                                                }
                                            }.execute();
                                        }
                                    } else {
                                        //如果生日不一样
                                        //修改生日
                                        new SimpleNetTask(context) {

                                            @Override
                                            protected void onSucceed() {
                                                // Same as the nickname-unchanged branch: the
                                                // birthday is recorded, then gender is saved only if
                                                // it differs.
                                                oldBitthday = newBirthday;
                                                if (newSex.equals(oldSex)) {
                                                    //如果性别一样
                                                    Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    //如果性别不一样
                                                    //修改性别
                                                    new SimpleNetTask(context) {
                                                        @Override
                                                        protected void onSucceed() {
                                                            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                                                            oldSex = newSex;
                                                        }

                                                        @Override
                                                        protected void doInBack() throws Exception {
                                                            // 小孩性别
                                                            child.put("gender", newSex.equals("女孩") ? 1 : 0);
                                                            UserService.updateChild(child);
                                                        }
                                                    }.execute();
                                                }
                                            }

                                            @Override
                                            protected void doInBack() throws Exception {
                                                // 小孩生日
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                                                // The same four-digit pattern as the other birthday
                                                // save, so both branches store the same date for the
                                                // same text.
                                                child.put("birthday", sdf.parse(newBirthday));
                                                UserService.updateChild(child);
                                            }
                                        }.execute();
                                    }

                                }

                                @Override
                                protected void doInBack() throws Exception {
                                    // The nickname is stored exactly as typed, without trimming.
                                    child.put("nickname", newName);
                                    UserService.updateChild(child);
                                }
                            }.execute();

                        }
                    } else {
                        // Reached only when the birthday text is empty.
                        Toast.makeText(context, "请输入出生日期", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Reached when the nickname field is empty.
                    Toast.makeText(context, "请输入昵称", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void show() {
        // Resizing must follow super.show, because show runs onCreate and sets up the window
        // first.
        super.show();
        windowDeplay();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Ends the analytics page named 宝贝信息; the back button also leads here.
        MobclickAgent.onPageEnd("宝贝信息");
    }

    private void windowDeplay() {
        // Uses the display's full pixel size, so the dialog window covers the whole screen.
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();
        window = getWindow(); // 得到对话框
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (screenWidth); // 宽度
        lp.height = (int) (screenHeight); // 高度
        window.setAttributes(lp);
    }

    @Override
    public void setAvaterEditer(AvaterEditer ae) {
        // The editor handed in is only kept in avaterEditer.
        avaterEditer = ae;
    }

}
