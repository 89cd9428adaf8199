/*
 * Shows a grid of downloaded course units that the current user has also bought, lets the user
 * delete one unit or all of them, and shows how much external storage is used. getData filters the
 * download records into the shared list, and the inner adapter reads that list and looks up each
 * unit's name and icon for its cell. The isDeleteShowing flag is shared by the edit button, the
 * grid long-press, the back key and the adapter, and it decides whether each cell's delete control
 * is visible. Each deletion runs in an AsyncTask whose completion reloads the list, refreshes the
 * grid, posts a storage event and redraws the usage bar.
 */
package com.ixleria.english.donutabc.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UnitUIModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.event.UpdateSDMemoryEvent;
import com.ixleria.english.donutabc.ui.dialog.ClearDownloadDialog;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnLongClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity_20课程管理界面，展示已下载且已购买的课程
 */
public final class DownloadCourseActivity20 extends Activity{

    /**
     * Six fill colours, paired index by index with the six outline colours below.
     */
    public static final int[] levelBGColorIds = {Color.parseColor("#a872c3"), Color.parseColor("#83d1e8"),
            Color.parseColor("#fdea0b"), Color.parseColor("#78ddcb"), Color.parseColor("#ffb2a3"),
            Color.parseColor("#fd407a")};
    public static final int[] levelBGOutLineColorIds = {Color.parseColor("#74498a"), Color.parseColor("#1da8d5"),
            Color.parseColor("#c5be00"), Color.parseColor("#47b68f"), Color.parseColor("#ff8375"),
            Color.parseColor("#ce114b")};

    /**
     * Holds DownloadDBModel entries. Each getData call replaces it, and onDestroy sets it to null,
     * which the adapter and the delete callbacks check.
     */
    private List list; //gridview需要展示的数据集合
    DownloadCourseGridViewAdapter adapter;//课程管理页面的adpater
    @ViewInject(R.id.gridview_layout)
    private GridView gridView;


    @ViewInject(R.id.download_course_deleteall_btn)
    private Button download_course_deleteall_btn;

    @ViewInject(R.id.download_course_back_btn)
    private Button download_course_back_btn;

    @ViewInject(R.id.delete_all)
    private Button deleteAll;
    LayoutInflater myInflater; //用来生成View

    //是否显示删除按钮
    private boolean isDeleteShowing = false;

    /**
     * The content argument is not used; the result is a bare new instance.
     */
    public static DownloadCourseActivity20 newInstance(String content){
        return new DownloadCourseActivity20();
    }


    /*
   测量存储空间用到的TextView和一个Progress
    */
    ProgressBar sdcard_ram_progress;
    TextView sdcard_ram_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_course);

        // Must run after setContentView so the @ViewInject fields and @OnClick/@OnLongClick
        // handlers bind to the inflated layout; without it gridView would still be null on the
        // next lines.
        ViewUtils.inject(this);

        // Filling the list before the adapter is attached means the grid's first layout already
        // sees the purchased units.
        getData(); //读取已下载课程数据，填充list,作为adapter数据源
        adapter = new DownloadCourseGridViewAdapter(); //通过继承BaseAdapter或ArrayAdapter这类扩展类，实现自定义的adapter
        gridView.setAdapter(adapter); //list和adapter绑定，显示集合中的数据
        myInflater = LayoutInflater.from(this.getApplicationContext());

        sdcard_ram_progress = (ProgressBar)findViewById(R.id.sdcard_ram_progress);

        sdcard_ram_text = (TextView)findViewById(R.id.sdcard_ram_text);
    }

    /**
     * 计算并显示已用和剩余空间的大小
     */
    @SuppressLint("NewApi") // 去警告
    private void showRam(){
        // Usage example: total 32 GB and available 8 GB give used 24 GB, so f = 0.75, which is
        // scaled to 75 below.
        long totalRamSize = AppUtils.getTotalExternalMemorySize();
        long availableRamSize = AppUtils.getAvailableExternalMemorySize();
        long usedRamSize = totalRamSize-availableRamSize;

        String available = Formatter.formatFileSize(App.ctx, availableRamSize); //一个将byte位数值转换为KB，MB等单位的值的工具
        String used = Formatter.formatFileSize(App.ctx, usedRamSize);

        // The label shows used space before remaining space, each already formatted into a
        // readable unit by Formatter.
        sdcard_ram_text.setText("已用空间" + used + "/剩余空间" + available);

        float f = usedRamSize/(float)totalRamSize;
        f*=100;
        Debug.printline("progress:"+f);
        // The int cast truncates, so 75.9 becomes 75. Primary and secondary progress are set to
        // the same value.
        sdcard_ram_progress.setProgress((int)f);
        sdcard_ram_progress.setSecondaryProgress((int)f);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Running this in onResume rather than onCreate redraws storage usage each time the screen
        // comes back to the foreground, for example after downloads elsewhere.
        showRam(); //测量内存占用情况

        MobclickAgent.onPageStart("课程下载管理");
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("课程下载管理");
        MobclickAgent.onPause(this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void getData(){

        list = new ArrayList();

        // The argument 1 selects one download class; only finished downloads of that class come
        // back.
        List<DownloadDBModel> srclist= AppService.getDownloadManager().getDownloadedDbModelByClazz(1); //只返回下载过的
        final UserDBModel userDBModel= UserDBControl.getInstanc().findUserDBModel(); //当前用户信息

        for (int i = 0; i < srclist.size(); i++) {
            DownloadDBModel downloadDBModel = srclist.get(i);
            // The type is "level_unit", so "2_5" gives level 2 and unit 5. A value without an
            // underscore or with non-numeric parts throws here.
            String[] types = downloadDBModel.getType().split("_"); // 分割字条串
            int level = Integer.parseInt(types[0]);
            int unit = Integer.parseInt(types[1]);
            // Units that are downloaded but not bought are skipped, so the grid and its positions
            // only cover purchased units.
            boolean isbuy = userDBModel.isBuyUnit(level,unit); // 用户信息会保存其买过课程的信息
            if(isbuy){
                //首先要确定已经购买了
                list.add(downloadDBModel); // 用户已经买的课程会放入list
            }
        }

    }

    /**
     * Because getData swaps in a new list and the adapter reads the outer field on every call,
     * notifying the adapter is enough for the grid to show the reloaded data.
     */
    public void resetData() {
        getData();
        adapter.notifyDataSetChanged(); //强制（立即）更新viwe显示的数据
        EventBus.getDefault().post(new UpdateSDMemoryEvent()); //通知订阅者存储空间已变化
    }


    //全部删除、编辑、返回按钮的点击事件
    @OnClick({R.id.delete_all,R.id.download_course_deleteall_btn,R.id.download_course_back_btn})
    public void deleteAll(View v) {

        // One handler serves three buttons. The delete-all button asks for confirmation first, the
        // edit button toggles delete mode, and the back button animates before closing.
        if(v.getId()== R.id.delete_all) {

            // The dialog only calls removeAllCourse once its clear button is pressed, so
            // dismissing it deletes nothing.
            final ClearDownloadDialog clearDownloadDialog = new ClearDownloadDialog(this, new ClearDownloadDialog.ClearDownloadCallback(){
                @Override
                public void onClearBtnClicked() {
                    removeAllCourse();
                }
            }, ClearDownloadDialog.TYPE_CLEAR_COURSE);
            clearDownloadDialog.show();

        }else if(v.getId()== R.id.download_course_deleteall_btn){
            isDeleteShowing = isDeleteShowing ? false : true; //当没有显示删除按钮的时候，按一次就会显示,再按一次，就不显示了
            if(isDeleteShowing)
                deleteAll.setVisibility(View.VISIBLE); //那个用于编辑状态的时候切换出来的删除按钮
            else
                deleteAll.setVisibility(View.GONE);
            // Redrawing every cell lets getView show or hide each per-cell delete control to match
            // the new flag.
            adapter.notifyDataSetChanged();

        }else if(v.getId()== R.id.download_course_back_btn){
            // finish is called from the animation's stop callback, so the 200 ms bounce plays out
            // before the screen closes.
            ViewAnimator.animate(findViewById(R.id.download_course_back_btn)).scale(0.5f, 1.0f).duration(200).interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
                @Override
                public void onStop() {
                    finish();
                }
            }).start();
        }
    }

    //删除全部已下载的课程
    protected void removeAllCourse() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCancelable(true);
        pd.setMessage("删除中...");

        new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                // Removes every download of class 1 off the main thread. This call is not filtered
                // by purchase, unlike the grid contents.
                AppService.getDownloadManager().removeDownloadByClass(1);
                return null;
            }

            @Override
            protected void onPreExecute() {
                // Skips showing the dialog when the activity is already closing, since a dialog
                // cannot attach to a finishing window.
                if(!isFinishing())
                    pd.show();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // list is null after onDestroy, so a task that finishes after the screen is gone
                // returns early and touches neither the views nor the dialog.
                if (isFinishing() || list == null) return;
                pd.dismiss();
                resetData();
                showRam();
            }
        }.execute();
    }

    /**
     * A long press on the grid only turns delete mode on; it never turns it off. Returning true
     * consumes the press.
     */
    @OnLongClick({R.id.gridview_layout})
    public boolean gridIitemonLongClick(View view){

        isDeleteShowing = true;
        adapter.notifyDataSetChanged();
        deleteAll.setVisibility(View.VISIBLE);
        return true;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isDeleteShowing = isDeleteShowing ? false : true;
        if(isDeleteShowing) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        //判断是否按下返回键，并且删除button显示着
        if (keyCode == KeyEvent.KEYCODE_BACK && isDeleteShowing) //点击系统的返回按钮，触发该点击事件
        {

            isDeleteShowing = false;
            deleteAll.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        list = null;
    }

    class DownloadCourseGridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows once onDestroy has nulled the list, so a late redraw does not
            // touch a null list.
            return list!=null?list.size():0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DownloaedCourseGriveViewHolder holder = null;
            // When the list is empty or null, the incoming convertView is returned without any
            // binding.
            if(list != null && list.size() > 0) {

                DownloadDBModel downloadDBModel = (DownloadDBModel) list.get(position);

                // Recycled cells keep their holder in the view tag. setDBModel points the reused
                // holder at this row's record, so a delete tap removes the unit now shown in the
                // cell and not the one it was first built for.
                if (convertView == null) {

                    convertView = myInflater.inflate(R.layout.download_course_gridview_child20, null);
                    holder = new DownloaedCourseGriveViewHolder(downloadDBModel);

                    ViewUtils.inject(holder, convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (DownloaedCourseGriveViewHolder) convertView.getTag();
                    holder.setDBModel(downloadDBModel);
                }

                //判断是否显示删除按钮
                if(isDeleteShowing)
                    convertView.findViewById(R.id.delete).setVisibility(View.VISIBLE);
                else
                    convertView.findViewById(R.id.delete).setVisibility(View.INVISIBLE);

                String[] types = downloadDBModel.getType().split("_");
                int level = Integer.parseInt(types[0]);
                int unit = Integer.parseInt(types[1]);

                holder.level = level;
                holder.unit = unit;

                Debug.printline("level:"+level+"--unit:"+unit);

                try {

                    UnitUIModel unitUIModel = AppService.getUnitManager().getUnitDBModelByLevelAndUnit(level, unit);
                    // The stored background id is one-based, and the holder keeps it zero-based: a
                    // stored 1 becomes 0.
                    holder.bgid = unitUIModel.getBgid() - 1;
                    holder.nameEn = unitUIModel.getUnitNameEN();
                    holder.nameCh = unitUIModel.getUnitNameCH();

                    holder.name.setText(holder.nameEn);

                    String iconPath = unitUIModel.getIcon();
                    Debug.printline("课程管理iconPath:"+iconPath);
                    holder.image.setImageBitmap(PhotoUtils.LoadingBitmapfromAsset(DownloadCourseActivity20.this, iconPath));
                }catch(NullPointerException e){
                    e.printStackTrace();
                    holder.name.setText("");
                    holder.image.setImageDrawable(null);
                }

            }
            return convertView;
        }

    }



    /**
     * Holds the views of one grid cell plus the record and unit details bound to it. One instance
     * lives in each cell's tag and is reused as the grid recycles the cell.
     */
    class DownloaedCourseGriveViewHolder {
        @ViewInject(R.id.image)
        ImageView image;

        @ViewInject(R.id.name)
        TextView name;


        public void setDBModel(DownloadDBModel downloadDBModel) { // 为回收机制准备
            this.downloadDBModel = downloadDBModel;
        }

        private DownloadDBModel downloadDBModel;

        public DownloaedCourseGriveViewHolder(DownloadDBModel downloadDBModel){
            this.downloadDBModel = downloadDBModel;
        }

        //gridview点击事件
        @OnClick({R.id.delete})
        public void gridItemOnClick(View v){

            //判断是点击删除
            if(v.getId()== R.id.delete && v.isShown()){
                removeCourse();
            }
        }


        public void removeCourse(){
            final ProgressDialog pd = new ProgressDialog(DownloadCourseActivity20.this);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setCancelable(true);
            pd.setMessage("删除中...");

            new AsyncTask<Void,Void,Void>(){

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // A DbException is only printed. onPostExecute still reloads the list, so
                        // the grid ends up showing whatever the store actually holds.
                        AppService.getDownloadManager().removeDownload(downloadDBModel);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    if(!isFinishing())
                        pd.show();
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Same guard as in removeAllCourse: after onDestroy the list is null, so the
                    // result is ignored.
                    if (isFinishing() || list == null) return;
                    pd.dismiss();
                    resetData();
                    showRam();
                }
            }.execute();

        }

        String nameEn;
        String nameCh;
        int bgid;
        int level;
        int unit;
    }
}
