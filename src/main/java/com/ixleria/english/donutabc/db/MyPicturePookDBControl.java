/*
 * Reads and saves locally kept picture-book rows through one lazily created instance. Reads return
 * either the whole table ordered by orderNumber or only the rows whose isTuiJian is 5. A save
 * first deletes the row with the same objId, so saving a book again replaces its earlier row.
 * Database errors are printed and swallowed, so a failed read returns null and a failed save does
 * nothing.
 */
package com.ixleria.english.donutabc.db;

import com.ixleria.english.donutabc.db.model.MyPictureBookDBModel;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 本地保存的绘本表
 */
public class MyPicturePookDBControl extends DBControl {

    /**
     * Created on the first getInstanc call and reused after that.
     */
    private static MyPicturePookDBControl instance;

    private MyPicturePookDBControl() {
    }

    /**
     * 使用懒汉式单例模式
     */
    public static MyPicturePookDBControl getInstanc() {
        if (instance == null)
            instance = new MyPicturePookDBControl();
        return instance;
    }

    public List<MyPictureBookDBModel> getAllPictureBook() {
        // Stays null when findAll throws, so null is what callers get on a database error.
        List<MyPictureBookDBModel> myPictureBookDBModels = null;
        try {
            myPictureBookDBModels = dbutils.findAll(Selector.from(MyPictureBookDBModel.class).orderBy("orderNumber"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return myPictureBookDBModels;
    }

    /**
     * 推荐的绘本（isTuiJian 为5）
     */
    public List<MyPictureBookDBModel> getTuijian5() {
        List<MyPictureBookDBModel> myPictureBookDBModels = null;
        try {
            myPictureBookDBModels = dbutils.findAll(Selector.from(MyPictureBookDBModel.class).where("isTuiJian", "=", 5));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return myPictureBookDBModels;
    }

    /**
     * 同一本绘本（objId 相同）只保留最新的一条
     */
    public void savePictureBook(MyPictureBookDBModel myPictureBookDBModel) {
        try {
            // Looks up an existing row by objId. Deleting it before the save means a re-saved book
            // replaces its earlier row.
            MyPictureBookDBModel old = dbutils.findFirst(Selector.from(MyPictureBookDBModel.class).where("objId", "=", myPictureBookDBModel.getObjId()));
            if (old != null)
                dbutils.delete(old);
            // saveBindingId inserts the row and writes the generated id back into the model.
            dbutils.saveBindingId(myPictureBookDBModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
