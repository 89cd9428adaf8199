/*
 * Builds backend queries over AVPictureBookList records for the picture-book screens, each limited
 * to visible books (isShow true). Every list query except the lookup by orderNumber sorts by
 * orderNumber descending and includes the image, imgZip and audioZip pointers, so those linked
 * objects come back with each book. Most methods hand the caller's FindCallback or GetCallback
 * straight to the background query. The no-argument recommended lookup instead posts a
 * HomePageEvent on the default EventBus. AVinit must register the subclass before these queries
 * run.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookList;
import com.ixleria.english.donutabc.service.event.HomePageEvent;
import com.ixleria.english.donutabc.util.Debug;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

public class PictureBookService {
    private static EventBus eventBus = EventBus.getDefault();

    /**
     * The context is not used; registration lets query results arrive typed as AVPictureBookList.
     */
    public static  void  AVinit(Context ctx){
        AVObject.registerSubclass(AVPictureBookList.class);
    }

    /**
     * Lists all visible books except those whose isTuiJian equals 5, highest orderNumber first.
     */
    public static void findAllPictureBook(FindCallback<AVPictureBookList> callback){
        AVQuery<AVPictureBookList> query = AVQuery.getQuery(AVPictureBookList.class);
        query.include("image");
        query.include("imgZip");
        query.include("audioZip");
        query.whereEqualTo("isShow", true);
        query.whereNotEqualTo("isTuiJian",5);
        query.orderByDescending("orderNumber");
        query.findInBackground(callback);
    }
    /**
     * Same filters as the full list, plus isLock == 1.
     */
    public static void findPurchasePictureBook(FindCallback<AVPictureBookList> callback){
        AVQuery<AVPictureBookList> query = AVQuery.getQuery(AVPictureBookList.class);
        query.include("image");
        query.include("imgZip");
        query.include("audioZip");
        query.whereEqualTo("isShow", true);
        query.whereEqualTo("isLock",1);
        query.whereNotEqualTo("isTuiJian", 5);
        query.orderByDescending("orderNumber");
        query.findInBackground(callback);
    }
    /**
     * Same filters as the full list, plus isLock == 2.
     */
    public static void findSharePictureBook(FindCallback<AVPictureBookList> callback){
        AVQuery<AVPictureBookList> query = AVQuery.getQuery(AVPictureBookList.class);
        query.include("image");
        query.include("imgZip");
        query.include("audioZip");
        query.whereEqualTo("isShow", true);
        query.whereEqualTo("isLock",2);
        query.whereNotEqualTo("isTuiJian", 5);
        query.orderByDescending("orderNumber");
        query.findInBackground(callback);
    }

    /**
     * Runs the isTuiJian query and posts the result as a HomePageEvent with code 8. On an error it
     * only prints the stack trace, so subscribers receive no event for a failure.
     */
    public static void findTuiJianPictureBook(){
        findTuiJianPictureBook(new FindCallback<AVPictureBookList>() {
            @Override
            public void done(List<AVPictureBookList> adsList, AVException e) {
                Debug.printline("");
                if(e==null){
                    Debug.printline("");
                    eventBus.post(new HomePageEvent<AVPictureBookList>(adsList,
                            8));
                }else{
                    Debug.printline("");
                    e.printStackTrace();

                }
            }
        });
    }
    /**
     * Keeps visible books with isTuiJian greater than 0. Unlike the list queries, value 5 passes
     * this filter.
     */
    public static void findTuiJianPictureBook(FindCallback<AVPictureBookList> callback){
        AVQuery<AVPictureBookList> query = AVQuery.getQuery(AVPictureBookList.class);
        query.whereGreaterThan("isTuiJian", 0);
        query.whereEqualTo("isShow", true);
        query.include("image");
        query.include("imgZip");
        query.include("audioZip");
        query.orderByDescending("orderNumber");
        query.findInBackground(callback);
    }

    /**
     * Matches visible books whose ageTag contains age and whose typeTag contains at least one of
     * the comma-separated theme types. For example, themeType "a,b" builds two typeTag queries,
     * OR-ed, then AND-ed with the age query. isTuiJian == 5 is excluded.
     */
    public static void findRecommandPictureBook(FindCallback<AVPictureBookList> callback, String age,String themeType){
        // split(",") returns at least one element, so the array below always has one query slot
        // per token.
        String themeTypes[] = themeType.split(",");


        AVQuery<AVPictureBookList> age_query = AVQuery.getQuery(AVPictureBookList.class);
        age_query.whereEqualTo("isShow", true);
        age_query.whereContains("ageTag",age);

        AVQuery<AVPictureBookList> theme_type_query = null;


        // any one of the comma-separated theme types matches
        AVQuery<AVPictureBookList>[] queries = new AVQuery[themeTypes.length];
        if(themeTypes!=null&&themeTypes.length>0) {
            for (int i = 0; i < themeTypes.length; i++) {
                AVQuery<AVPictureBookList> theme_type_query_ = AVQuery.getQuery(AVPictureBookList.class);
                theme_type_query_.whereContains("typeTag", themeTypes[i]);
                queries[i] = theme_type_query_;
            }
            // Arrays.asList over the filled array gives one OR branch per theme token.
            theme_type_query = AVQuery.or(Arrays.asList(queries));
        }


        // AND with the age query means a book must satisfy both the age tag and some theme tag.
        AVQuery<AVPictureBookList> query2 = AVQuery.and(Arrays.asList(age_query,theme_type_query));
        query2.orderByDescending("orderNumber");
        query2.whereNotEqualTo("isTuiJian", 5);
        query2.include("image");
        query2.include("imgZip");
        query2.include("audioZip");
        query2.findInBackground(callback);
    }

    /**
     * Returns only the first visible-or-not book whose orderNumber equals the argument, with its
     * image and zip pointers included. isShow is not checked here.
     */
    public static void findPictureBookByOrderNumber(int orderNumber, GetCallback callback){
        AVQuery<AVPictureBookList> query = AVQuery.getQuery(AVPictureBookList.class);
        query.whereEqualTo("orderNumber",orderNumber);
        query.include("image");
        query.include("imgZip");
        query.include("audioZip");
        query.getFirstInBackground(callback);
    }

}
