/*
 * Backs a home-screen list of course units: each row shows a unit icon framed in its level's
 * color, the unit name, a state badge and, once the unit is ready, a progress pie. Each inflated
 * row gets a CourseUnitHolder40 that derives a display state from 0 to 4 out of the user's
 * purchase and unlock record and the download record keyed "level_unit". updateFace then maps that
 * state onto the badge, the dimming filter and the pie. Holders sit on the EventBus and redraw
 * from the download record when a DownloadEvent for their unit arrives while HomeActivity40L is in
 * the foreground. The adapter keeps every inflated row in viewList so that refresh, the slide
 * animations and unregister can reach all holders; holders stay registered until unregister runs.
 */
package com.ixleria.english.donutabc.ui.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UnitUIModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.event.DownloadEvent;
import com.ixleria.english.donutabc.ui.dialog.CourseReviewDialog;
import com.ixleria.english.donutabc.ui.view.PizzaView;
import com.ixleria.english.donutabc.ui.vip.CourseGameAcitvity;
import com.ixleria.english.donutabc.ui.vip.CourseManager101;
import com.ixleria.english.donutabc.ui.vip.CourseUnitDownloadRequestCallBack;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CourseUnitAdapterL40 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List list;
    /**
     * Border colors indexed by level - 1, so only levels 1 to 6 have an entry; for example, level
     * 3 uses the third color.
     */
    public final static int[] LEVEL_BOARD_COLOR = new int[]{Color.parseColor("#fb8d04"), Color.parseColor("#ffd800"), Color.parseColor("#cddb00"), Color.parseColor("#71c256"), Color.parseColor("#05c8c9"), Color.parseColor("#69aafe")};
    ChildUnitDBControl childUnitDBControl;
    /**
     * Only getView adds to this list and nothing removes entries, so it holds one view per
     * inflation, not one per data item.
     */
    List viewList = new ArrayList();
    ProgressDialog progressDialog;

    /**
     * The context must be a HomeActivity40L, because click handling casts it to that class. The
     * list is kept by reference, so later changes by the caller show up on the next layout pass.
     */
    public CourseUnitAdapterL40(FragmentActivity context, List<UnitUIModel> list) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        childUnitDBControl = ChildUnitDBControl.getInstanc();

    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and are not stable when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (list != null && list.size() > 0) {
            UnitUIModel unitUIModel = (UnitUIModel) list.get(position);
            // Only a newly inflated row is registered. A recycled convertView keeps its holder,
            // which is rebound to the unit at this position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.home_course_unit_item40, null);
                // The holder is built before injection, but its @ViewInject fields are only filled
                // by ViewUtils.inject below. Because of that, initFace and updateFace must run
                // after inject.
                CourseUnitHolder40 holder = new CourseUnitHolder40(unitUIModel);
                // EventBus finds the holder's onEventMainThread handler by name, so registering is
                // enough to receive DownloadEvents.
                EventBus.getDefault().register(holder);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
                // Rows are kept in the order they were inflated. refresh and the animations reach
                // every row only through this list.
                viewList.add(convertView);
                // The order matters: initState must set the unit's state before updateFace reads
                // it to choose the badge and filter.
                holder.initFace();
                //更新state
                holder.initState();
                //update len and progress
                holder.updateFace();
            } else {
                CourseUnitHolder40 holder = (CourseUnitHolder40) convertView.getTag();
                holder.unitDBModel = unitUIModel;
                // Drops the previous unit's download record so initState looks up the record for
                // the new unit. If initState returns early for an unbought unit, the field stays
                // null until refresh loads it.
                holder.downloadDBModel = null;
                holder.initFace();
                holder.initState();
                holder.updateFace();
            }
            Debug.printline("-------" + unitUIModel.getLevel() + ":" + unitUIModel.getUnit());
        }
        return convertView;
    }

    /**
     * Takes every row's holder off the EventBus; the screen calls this when it is destroyed.
     */
    public void unregister() {
        for (int i = 0; i < viewList.size(); i++) {
            EventBus.getDefault().unregister(((View) viewList.get(i)).getTag());
        }
    }

    /**
     * Recomputes and redraws every inflated row. initState runs first because it reloads
     * downloadDBModel, which setWeakReference needs in order to reach the running download's
     * callback.
     */
    public void refresh() {
        for (int i = 0; i < viewList.size(); i++) {
            View convertView = (View) viewList.get(i);
            if (convertView != null) {
                CourseUnitHolder40 holder = (CourseUnitHolder40) convertView.getTag();
                if (holder != null) {
                    holder.initState();
                    holder.setWeakReference();
                    holder.updateFace();
                }
            }
        }
    }

    /**
     * Slides every inflated row in from the right edge while fading it in. Row i starts after 100
     * * i + 800 ms, so the third row (i = 2) waits 1000 ms, which staggers the entries.
     */
    public void unitItemShowanimation() {
        float screenWidth = AppUtils.getDisPlayWidth(App.ctx);

        for (int i = 0; i < viewList.size(); i++) {
            View convertView = (View) viewList.get(i);
            if (convertView != null) {
                CourseUnitHolder40 holder = (CourseUnitHolder40) convertView.getTag();
                if (holder != null) {
                    ViewAnimator
                            .animate(convertView)
                            .translationX(0, screenWidth)
                            .alpha(0, 1)
                            .duration(0)
                            .translationX(screenWidth, 0)
                            .duration(300)
                            .startDelay(100 * i + 800)
                            .interpolator(new AccelerateDecelerateInterpolator())
                            .start();
                }

            }
        }
    }

    /**
     * Moves every row one screen width to the left and fades it out after a 50 ms delay. The
     * duration is zero, so the rows vanish at once instead of sliding.
     */
    public void unitItemHideanimation() {
        float screenWidth = AppUtils.getDisPlayWidth(App.ctx);
        int j = viewList.size();
        for (int i = 0; i < j; i++) {
            View convertView = (View) viewList.get(i);
            if (convertView != null) {
                CourseUnitHolder40 holder = (CourseUnitHolder40) convertView.getTag();
                if (holder != null) {
                    ViewAnimator
                            .animate(convertView)
                            .translationX(0, -screenWidth)
                            .alpha(1, 0)
                            .startDelay(50)
                            .duration(0).start();

                }
            }
        }
    }

    /**
     * Binds one row's views to the unit it currently shows. It reads the adapter's context, color
     * table and childUnitDBControl, and it is rebound in place when its view is recycled.
     */
    public class CourseUnitHolder40 {

        /**
         * The unit shown in this row. It is replaced on recycling, and initState and refresh write
         * its state.
         */
        private UnitUIModel unitDBModel;
        /**
         * The download record for this unit, looked up with class 1 and key level + "_" + unit;
         * for example, level 2 unit 3 gives "2_3". It stays cached until the row is rebound.
         */
        private DownloadDBModel downloadDBModel;

        public CourseUnitHolder40(UnitUIModel unitUIModel) {
            this.unitDBModel = unitUIModel;

        }

        public void initState() {
            int level = unitDBModel.getLevel();
            int unit = unitDBModel.getUnit();

            //下载状态
            /**
             * 1 没有下载 - 纯色  下载
             0 未解锁- 54% 透明度 虚化   进入降色
             2 解锁但未下载-  54% 透明度 虚化   下载
             3  下载中（暂停） -  54% 透明度 虚化  暂停播放按钮
             4  下载完成  正常显示  正常显示  复习按钮转盘
             */

            UserDBModel userDBModel = UserDBControl.getInstanc().findUserDBModel();
            // Unit 6 is the review unit and has no download of its own. It gets state 4 only when
            // checkCourseLevelAllDown reports every download of the level done and the user has
            // unlocked the level; otherwise it gets state 0.
            if (unit == 6) {//复习单元
                boolean isDownAllUnit = AppService.getDownloadManager().getDownloadDBControl().checkCourseLevelAllDown(1, unitDBModel.getLevel());
                if (!isDownAllUnit) {
                    unitDBModel.setState(0);
                } else {
                    if (userDBModel.isUnLockLevel(level)) {
                        unitDBModel.setState(4);
                    } else {
                        unitDBModel.setState(0);
                    }
                }
            } else {
                // An unbought unit is locked and keeps no download record. When no user record
                // exists, the purchase check is skipped and the unit is treated as bought.
                if (userDBModel != null && !userDBModel.isBuyUnit(level, unit)) {
                    unitDBModel.setState(0);
                    return;
                }
                downloadDBModel = AppService.getDownloadManager().getDownloadDBModelByClazzAndType(1, level + "_" + unit);
                if (downloadDBModel != null) {
                    long downloadProgress = downloadDBModel.getDownloadProgress();
                    long fileSize = downloadDBModel.getFileLength();
                    int localstate = downloadDBModel.getLocalstate();
                    // A zero file length means no size has been recorded yet. A live handler means
                    // the download is starting, which gives state 2. Without a handler the
                    // record's local state is reset to -1 and saved, which gives state 1.
                    if (fileSize == 0) {//没有下载
                        if (downloadDBModel.getHandler() != null) {
                            unitDBModel.setState(2);
                        } else {
                            unitDBModel.setState(1);
                            downloadDBModel.setLocalstate(-1);
                            AppService.getDownloadManager().getDownloadDBControl().updata(downloadDBModel);
                        }

                    } else if (downloadProgress < fileSize) {
                        if (downloadDBModel.getHandler() != null) {
                            unitDBModel.setState(3);
                        } else {
                            unitDBModel.setState(1);
                        }
                    } else if (downloadProgress == fileSize) {
                        if (localstate == 5) {
                            // The files have gone from storage, so the local state is reset to 0
                            // and saved, and the unit is offered for download again.
                            if (!AppService.getDownloadManager().checkLocalStrageHasDownItem(downloadDBModel)) {
                                unitDBModel.setState(1);
                                downloadDBModel.setLocalstate(0);
                                AppService.getDownloadManager().getDownloadDBControl().updata(downloadDBModel);
                            } else {
                                unitDBModel.setState(4);
                            }
                        } else {
                            if (downloadDBModel.getHandler() != null) {
                                unitDBModel.setState(3);
                            } else {
                                unitDBModel.setState(1);
                                downloadDBModel.setLocalstate(0);
                                AppService.getDownloadManager().getDownloadDBControl().updata(downloadDBModel);
                            }
                        }
                    }

                } else {
                    // No download record exists yet, so the unit shows the plain download badge.
                    unitDBModel.setState(1);
                }
            }
        }


        /**
         * These fields are filled by ViewUtils.inject from the row layout. They are null before
         * that call.
         */
        @ViewInject(R.id.home40l_course_item_root)
        public RelativeLayout root;

        @ViewInject(R.id.home40l_course_item_iv)
        ImageView courseItem;

        @ViewInject(R.id.home40l_course_unit_progress)
        PizzaView unitProgress;

        @ViewInject(R.id.home40l_course_unit_name_iv)
        TextView courseUnitName;

        @ViewInject(R.id.home40l_course_item_state_iv)
        ImageView home40l_course_item_state_iv;


        /**
         * Acts only while HomeActivity40L is in the foreground, and only for type 0 events. Every
         * registered holder receives each event, so the payload's level and unit, not object
         * identity, pick the one row that redraws; this still works after the holder has been
         * rebound.
         */
        public void onEventMainThread(DownloadEvent event) {

            String packeageName1 = HomeActivity40L.class.getName();
            boolean foruground = AppUtils.isForeground(App.ctx, packeageName1);
            if (foruground) {
                switch (event.getType()) {
                    case 0:
                        UnitUIModel unitUIModel = (UnitUIModel) event.getObj();
                        if (unitUIModel.getLevel() == unitDBModel.getLevel()
                                && unitUIModel.getUnit() == unitDBModel.getUnit()) {
                            this.refresh();
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Redraws from the download record's local state, but only when the record has an
         * HttpHandler state, which means a download was started through the manager. The mapping
         * is 0 to 2, 1 and 2 to 3, 3 to 1 with cleanup, 4 to 1, and 5 to 4. Any other value keeps
         * the current state but still redraws.
         */
        public void refresh() {
            if (downloadDBModel == null) {
                int level = unitDBModel.getLevel();
                int unit = unitDBModel.getUnit();
                downloadDBModel = AppService.getDownloadManager().getDownloadDBModelByClazzAndType(1, level + "_" + unit);
            }
            HttpHandler.State downloadState = downloadDBModel.getState();
            if (downloadState != null) {
                int localState = downloadDBModel.getLocalstate();
                Debug.printline("CourseUnitAdapter refresh:" + localState);
                switch (localState) {
                    case 0:

                        unitDBModel.setState(2);
                        break;
                    case 1:
                    case 2:
                        unitDBModel.setState(3);
                        break;
                    case 3:
                        unitDBModel.setState(1);
                        // Local state 3 throws away the partial file so the next attempt starts
                        // from zero.
                        donwFailure();
                        break;
                    case 4:
                        unitDBModel.setState(1);
                        break;
                    case 5:
                        unitDBModel.setState(4);
                        break;
                }

                updateFace();

            }
        }

        /**
         * Reloads the record, deletes its saved file if one exists, zeroes the progress, sets the
         * local state to -1 and saves it. Later reads then find no usable partial data.
         */
        private void donwFailure() {
            int level = unitDBModel.getLevel();
            int unit = unitDBModel.getUnit();
            downloadDBModel = AppService.getDownloadManager().getDownloadDBModelByClazzAndType(1, level + "_" + unit);
            String path = downloadDBModel.getFileSavePath();
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            downloadDBModel.setDownloadProgress(0);
            downloadDBModel.setLocalstate(-1);
            AppService.getDownloadManager().getDownloadDBControl().updata(downloadDBModel);
        }


        /**
         * Loads the icon from the assets and rounds its corners with a radius of 10 and a border
         * in the level's color. A level outside 1 to 6 would index past LEVEL_BOARD_COLOR.
         */
        public void initFace() {
            int level = unitDBModel.getLevel();
            courseUnitName.setText(unitDBModel.getUnitNameEN());
            Bitmap bitmap = PhotoUtils.LoadingBitmapfromAsset(context, unitDBModel.getIcon());
            bitmap = PhotoUtils.toRoundCornerwithLine(bitmap, LEVEL_BOARD_COLOR[level - 1], 10);
            courseItem.setImageBitmap(bitmap);
        }


        /**
         * Attaches this row's unit to the running download's callback as its user tag. The tag is
         * a WeakReference, so the callback does not keep the unit alive. A ManagerCallBack without
         * a base callback gets a CourseUnitDownloadRequestCallBack first. Nothing happens when
         * there is no record or no handler.
         */
        public void setWeakReference() {
            if (downloadDBModel != null) {
                HttpHandler<File> handler = downloadDBModel.getHandler();
                if (handler != null) {
                    RequestCallBack<File> callBack = handler.getRequestCallBack();
                    if (callBack instanceof DownloadManager.ManagerCallBack) {
                        DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
                        if (managerCallBack.getBaseCallBack() == null) {
                            managerCallBack.setBaseCallBack(new CourseUnitDownloadRequestCallBack());
                        }
                    }
                    callBack.setUserTag(new WeakReference<UnitUIModel>(unitDBModel));
                    Debug.printline("level:" + unitDBModel.getLevel() + "unit:" + unitDBModel.getUnit());
                }
            }
        }

        /**
         * States 0 to 3 dim the icon with a translucent white filter (alpha 100 of 255) and hide
         * the pie. State 0 shows the lock badge, and states 1 to 3 show the download badge. State
         * 4 clears the filter, hides the badge and shows progress. Other values change nothing.
         */
        public void updateFace() {
            switch (unitDBModel.getState()) {
                case 0:
                    if (home40l_course_item_state_iv.getVisibility() == View.INVISIBLE) {
                        home40l_course_item_state_iv.setVisibility(View.VISIBLE);
                    }
                    home40l_course_item_state_iv.setImageResource(R.drawable.home40l_course_state_lock);
                    courseItem.setColorFilter(Color.argb(100, 255, 255, 255));// 应用透明度
                    if (unitProgress.getVisibility() == View.VISIBLE) {
                        unitProgress.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 1:
                    courseItem.setColorFilter(Color.argb(100, 255, 255, 255));// 应用透明度
                    if (home40l_course_item_state_iv.getVisibility() == View.INVISIBLE) {
                        home40l_course_item_state_iv.setVisibility(View.VISIBLE);
                    }
                    home40l_course_item_state_iv.setImageResource(R.drawable.home40l_course_state_download);
                    if (unitProgress.getVisibility() == View.VISIBLE) {
                        unitProgress.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    courseItem.setColorFilter(Color.argb(100, 255, 255, 255));// 应用透明度
                    if (home40l_course_item_state_iv.getVisibility() == View.INVISIBLE) {
                        home40l_course_item_state_iv.setVisibility(View.VISIBLE);
                    }
                    home40l_course_item_state_iv.setImageResource(R.drawable.home40l_course_state_download);
                    if (unitProgress.getVisibility() == View.VISIBLE) {
                        unitProgress.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 3:
                    courseItem.setColorFilter(Color.argb(100, 255, 255, 255));// 应用透明度
                    if (home40l_course_item_state_iv.getVisibility() == View.INVISIBLE) {
                        home40l_course_item_state_iv.setVisibility(View.VISIBLE);
                    }
                    home40l_course_item_state_iv.setImageResource(R.drawable.home40l_course_state_download);
                    if (unitProgress.getVisibility() == View.VISIBLE) {
                        unitProgress.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 4:
                    courseItem.clearColorFilter();
                    // INVISIBLE rather than GONE, so the badge keeps its layout space and the row
                    // does not shift.
                    home40l_course_item_state_iv.setVisibility(View.INVISIBLE);
                    this.updateUnitProgress();
                    break;
            }
        }

        @OnClick(R.id.home40l_course_item_root)
        public void onClick(final View v) {
            // chickClicked in HomeActivity40L gates the click. While it returns true, the tap is
            // ignored and no animation plays.
            if (!((HomeActivity40L) context).chickClicked()) {
                Debug.printline("Click");
                // The row shrinks to 0.7 and springs back over 200 ms, and the click is handled
                // only when this animation stops.
                com.github.florent37.viewanimator.ViewAnimator.animate(root)
                        .scale(1f, 0.7f, 1f)
                        .duration(200)
                        .interpolator(new AccelerateDecelerateInterpolator())
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                int unit = unitDBModel.getUnit();
                                int level = unitDBModel.getLevel();

                                // For the review unit, only state 0, which opens the exchange
                                // check, and state 4, which opens the game, react. Other states do
                                // nothing.
                                if (unit == CourseManager101.REVIEW_UNIT) {
                                    switch (unitDBModel.getState()) {
                                        case 0:
                                            toExChangeUnit();
                                            break;

                                        case 4:
                                            enterUnitCourse();
                                            break;
                                    }
                                } else {
                                    ((HomeActivity40L) context).toUnitAnimation(courseItem, unitDBModel);
                                    // The analytics event id joins level and unit; for example,
                                    // level 2 unit 3 sends "l2u3".
                                    String s = "l" + level + "u" + unit;
                                    MobclickAgent.onEvent(context, s);
                                }

                            }
                        }).start();

            }
        }


        /**
         * The review unit hides the pie entirely (GONE). Any other unit shows completed steps out
         * of its step count; for example, 3 completed of 8 steps calls setData(8, 3).
         */
        private void updateUnitProgress() {
            unitProgress.setVisibility(View.VISIBLE);
            int unit = unitDBModel.getUnit();
            int level = unitDBModel.getLevel();
            if (unit == CourseManager101.REVIEW_UNIT) {
                unitProgress.setVisibility(View.GONE);
            } else {
                int totalProgress = unitDBModel.getSetpNumber();
                int progress = childUnitDBControl.getCompleteNumByLevelAndUnit(level, unit);
                Debug.printline(level + "-" + unit + "---progress:" + progress);
                unitProgress.setData(totalProgress, progress);
            }

        }

        /**
         * Acts only for the review unit. It starts CourseGameAcitvity at step 0 with the level and
         * unit as extras and sends the event "l<level>r", such as "l2r".
         */
        private void enterUnitCourse() {
            Debug.printline("进入游戏");
            int unit = unitDBModel.getUnit();
            int level = unitDBModel.getLevel();
            if (unit == CourseManager101.REVIEW_UNIT) {
                Intent intent = new Intent(context, CourseGameAcitvity.class);
                intent.putExtra("level", level);
                intent.putExtra("unit", unit);
                intent.putExtra("step", 0);
                context.startActivity(intent);
                String s = "l" + level + "r";
                MobclickAgent.onEvent(context, s);
            }

        }


        /**
         * Repeats initState's review checks at click time. If the level is not fully downloaded or
         * not unlocked, the CourseReviewDialog opens. If both now hold, the row switches to state
         * 4 and redraws, so the next tap enters the game.
         */
        private void toExChangeUnit() {
            int level = unitDBModel.getLevel();
            if (unitDBModel.getUnit() == 6) {
                boolean isDownAllUnit = AppService.getDownloadManager().getDownloadDBControl().checkCourseLevelAllDown(1, unitDBModel.getLevel());
                if (!isDownAllUnit) {
                    CourseReviewDialog dialog = new CourseReviewDialog(context);
                    dialog.show();
                } else {
                    UserDBModel userDBModel = UserDBControl.getInstanc().findUserDBModel();
                    if (userDBModel.isUnLockLevel(level)) {
                        unitDBModel.setState(4);
                        updateFace();
                    } else {
                        CourseReviewDialog dialog = new CourseReviewDialog(context);
                        dialog.show();
                        unitDBModel.setState(0);
                    }
                }
            }
        }
    }
}
