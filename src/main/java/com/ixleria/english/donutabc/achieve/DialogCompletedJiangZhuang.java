/*
 * Shows an earned achievement picture that grows from a tapped list item, with its name and a
 * share button. onCreate binds the views. show() sizes the window to the display, then posts
 * growFromItem so that it runs after layout, when the image's size and screen position are known.
 * The share button goes through shareAchievement. It first adds one to the local share counter,
 * then hands the achievement to ShareCenter: at once for guests, or after an asynchronous child
 * lookup for signed-in users. DialogCompletedJiangBei reuses all of this through the
 * package-private constructor.
 */
package com.ixleria.english.donutabc.achieve;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.util.Debug;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;

/**
 * Full-screen view of an earned certificate (奖状) of AchievementActivityL_new: the picture grows
 * from the tapped list item to the centre, with the achievement's name and a share button. A tap
 * elsewhere closes it.
 */
public class DialogCompletedJiangZhuang extends Dialog implements View.OnClickListener {
    /** 分享1次成就 */
    private static final int ACHIEVEMENT_SHARE = 12;

    /**
     * Used for the window service in onCreate and passed on to sharing.
     */
    private Context context;
    Display display;
    private Window window;
    private View root;
    private ImageView image;
    private TextView name;
    private Button share;

    /**
     * Drawable resource id of the picture, set directly on the ImageView.
     */
    private int picture;
    private int achievementIndex; // from 1
    private float x; // left of the tapped item
    private float y; // top of its list
    private int width; // width of the tapped item

    /**
     * Certificate rows 0-4 are achievements 1-5 and rows 5-10 achievements 11-16.
     */
    public DialogCompletedJiangZhuang(Context context, int position, float x, float y, int width) {
        // position indexes the picture array directly, so it must be within that array's length.
        this(context, AchievementConstant_new.Achievement_new_JIANGZHUANG_S[position],
                position <= 4 ? position + 1 : position + 6, x, y, width);
    }

    /**
     * Takes an already resolved picture and 1-based achievement index. DialogCompletedJiangBei
     * uses it with its own mapping.
     */
    DialogCompletedJiangZhuang(Context context, int picture, int achievementIndex, float x, float y, int width) {
        super(context, R.style.dialog);
        this.context = context;
        this.picture = picture;
        this.achievementIndex = achievementIndex;
        this.x = x;
        this.y = y;
        this.width = width;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_completed_new_achievement);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        root = findViewById(R.id.dialog_completed_new_root);
        image = (ImageView) findViewById(R.id.dialog_completed_new_image);
        name = (TextView) findViewById(R.id.dialog_completed_new_name);
        share = (Button) findViewById(R.id.dialog_completed_new_share);
        image.setImageResource(picture);
        // The index is 1-based, so achievement 1 reads achievementNames[0], and achievement 16
        // needs at least 16 names.
        name.setText(AchievementConstant.achievementNames[achievementIndex - 1]);
        // Root and share both route to onClick, which tells the share button apart by its id.
        root.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        windowDeplay();
        // The start point is known only after the first layout pass.
        root.post(new Runnable() {
            @Override
            public void run() {
                growFromItem();
            }
        });
    }

    private void windowDeplay() {
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth();
        lp.height = display.getHeight();
        window.setAttributes(lp);
    }

    /**
     * Starts the picture at the item's size over the item (its centre taken as x + width / 2,
     * y + width / 2) and moves it to its place in 500 ms.
     */
    private void growFromItem() {
        int[] location = new int[2];
        image.getLocationOnScreen(location);
        // Example: a 100 px item and a 400 px wide image give a start scale of 0.25.
        float scale = (float) width / image.getWidth();
        // Offset from the image's centre to the item's centre. An item at x=50, width 100, has its
        // centre at 150. An image at left 300, width 400, has its centre at 500, so dx = -350 and
        // the image starts 350 px to the left.
        float dx = x + width / 2f - (location[0] + image.getWidth() / 2f);
        float dy = y + width / 2f - (location[1] + image.getHeight() / 2f);
        AnimatorSet as = new AnimatorSet();
        // Scale acts about the view's pivot, by default its centre, so the shrunken image sits on
        // the item's centre. Then both scale and translation run to their resting values together.
        as.playTogether(
                ObjectAnimator.ofFloat(image, "scaleX", scale, 1.0f),
                ObjectAnimator.ofFloat(image, "scaleY", scale, 1.0f),
                ObjectAnimator.ofFloat(image, "translationX", dx, 0.0f),
                ObjectAnimator.ofFloat(image, "translationY", dy, 0.0f));
        as.setDuration(500);
        as.start();
    }

    @Override
    public void onClick(View v) {
        // Sharing does not close the dialog. Every other click, coming from the root, dismisses
        // it.
        if (v.getId() == R.id.dialog_completed_new_share) {
            shareAchievement(context, achievementIndex);
        } else {
            dismiss();
        }
    }

    /**
     * Shares the achievement with the child's nickname ("宝贝" without one; guests share with an
     * empty user id) and counts one share toward achievement 12, which HomeActivity40L checks.
     */
    static void shareAchievement(final Context context, final int achievementIndex) {
        AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
        // Achievement 12's progress row counts shares. When it is missing, it is created with a
        // count of 0 and saved before the increment.
        AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(ACHIEVEMENT_SHARE);
        if (achievementDBModel == null) {
            achievementDBModel = new AchievementDBModel(ACHIEVEMENT_SHARE, 0);
            achievementDBControl.save(achievementDBModel);
        }
        // A first share therefore leaves the count at 1. The count is written before any sharing
        // is attempted, whatever happens afterwards.
        achievementDBModel.setIsAchievementCompletedNum(achievementDBModel.getIsAchievementCompletedNum() + 1);
        achievementDBControl.update(achievementDBModel);

        final AVUser user = AVUser.getCurrentUser();
        // Guests and anonymous users skip the child lookup and share straight away, with an empty
        // user id and the default name.
        if (user == null || user.isAnonymous()) {
            ShareCenter.getShareCenter().shareAchievementByIndex(context, "", "宝贝", achievementIndex);
            return;
        }
        // The share happens only in this callback. If the lookup fails, returns no child, or the
        // first child has no nickname, the default name is kept.
        UserService.getUserChild(user, new FindCallback<AVChild>() {
            @Override
            public void done(List<AVChild> list, AVException e) {
                String childName = "宝贝";
                if (e == null && list != null && list.size() > 0 && list.get(0).getString("nickname") != null) {
                    childName = list.get(0).getString("nickname");
                }
                Debug.e("shareAchievement", achievementIndex + " " + childName);
                ShareCenter.getShareCenter().shareAchievementByIndex(context, user.getObjectId(), childName, achievementIndex);
            }
        });
    }
}
