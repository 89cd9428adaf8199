/*
 * Reads and writes download records through one lazily created instance, whose getter is
 * synchronized. Records are found by category (clazz) and key (type), and for course units the key
 * is level_unit. checkCourseLevelAllDown uses that key to test whether units 1 to
 * UNIT_NUM_OF_LEVEL of a level are finished, which means localstate 5. Database errors are printed
 * and swallowed: findAll then returns an empty list, and the single lookup returns null.
 */
package com.ixleria.english.donutabc.download;

import com.ixleria.english.donutabc.db.DBControl;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录表的操作
 */
public class DownLoadDBControl extends DBControl {

    /**
     * 每级的普通单元数，第 6 单元是复习单元
     */
    public static final int UNIT_NUM_OF_LEVEL = 5;

    private static DownLoadDBControl instance;

    private DownLoadDBControl() {
    }

    /**
     * 使用懒汉式单例模式
     */
    public static synchronized DownLoadDBControl getInstance() {
        if (instance == null)
            instance = new DownLoadDBControl();
        return instance;
    }

    public List<DownloadDBModel> findAll() {
        List<DownloadDBModel> list = null;
        try {
            list = dbutils.findAll(DownloadDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Never returns null, so callers can loop over the result without a check.
        return list != null ? list : new ArrayList<DownloadDBModel>();
    }

    public DownloadDBModel getDownloadDBModelByClazzAndType(int clazz, String type) {
        DownloadDBModel downloadDBModel = null;
        try {
            downloadDBModel = dbutils.findFirst(Selector.from(DownloadDBModel.class).where("clazz", "=", clazz)
                    .and(WhereBuilder.b("type", "=", type)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return downloadDBModel;
    }

    /**
     * 某级的普通单元（1 到 5）是否都已下载完成
     */
    public boolean checkCourseLevelAllDown(int clazz, int level) {
        for (int unit = 1; unit <= UNIT_NUM_OF_LEVEL; unit++) {
            // Example: clazz 1, level 2 checks keys "2_1" to "2_5". A missing record, or any state
            // other than 5, returns false at once.
            DownloadDBModel downloadDBModel = getDownloadDBModelByClazzAndType(clazz, level + "_" + unit);
            if (downloadDBModel == null || downloadDBModel.getLocalstate() != 5)
                return false;
        }
        return true;
    }

    public void save(DownloadDBModel downloadDBModel) {
        try {
            // saveBindingId writes the generated id back into the model, so a later update targets
            // that row.
            dbutils.saveBindingId(downloadDBModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void update(DownloadDBModel downloadDBModel) {
        try {
            dbutils.update(downloadDBModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 同 update
     */
    public void updata(DownloadDBModel downloadDBModel) {
        update(downloadDBModel);
    }
}
