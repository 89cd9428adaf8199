/*
 * Reads the home-page configuration, taken as the first AndroidHomePage record, and the newest
 * content linked to a theme. Some methods post the page on the shared default EventBus as an
 * Html5GameEvent (code 0), a HomePageEvent (code 2) or a VideoPageEvent (code 9). Others take a
 * GetCallback and post nothing. The per-theme methods follow an AVRelation on a given AVTheme and
 * return only the top item of a descending sort. AVinit registers AndroidHomePage only.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.GetCallback;
import com.ixleria.english.donutabc.entity.avobject.AVAudioTest;
import com.ixleria.english.donutabc.entity.avobject.AVRadioXMLY;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.service.event.HomePageEvent;
import com.ixleria.english.donutabc.service.event.Html5GameEvent;
import com.ixleria.english.donutabc.service.event.VideoPageEvent;
import com.ixleria.english.donutabc.util.Debug;

import de.greenrobot.event.EventBus;

public class HomePageService {
	private static EventBus eventBus = EventBus.getDefault();

	public static void AVinit(Context ctx){
		AVObject.registerSubclass(AndroidHomePage.class);

	}

	/**
	 * Reuses getNewThemeForTask, so the page arrives with themeNew fetched. An event is posted
	 * only on success, and errors are discarded without logging.
	 */
	public static void refreshOneDayHtml5Game(){

		getNewThemeForTask(new GetCallback<AndroidHomePage>() {
			@Override
			public void done(final AndroidHomePage page, final AVException e){
				if(e==null){
					Debug.printline("");
					eventBus.post(new Html5GameEvent<AndroidHomePage>(page,0));
				}
			}
		});
	}

	public static void getNewTheme(){
		AVQuery<AndroidHomePage> query = AVQuery.getQuery(AndroidHomePage.class);
		// include makes the referenced themeNew object come back fully fetched in the same query,
		// so subscribers can read its fields without another round trip.
		query.include("themeNew");
		query.getFirstInBackground(new GetCallback<AndroidHomePage>() {

			@Override
			public void done(final AndroidHomePage page, final AVException e) {
				if(e==null){
					eventBus.post(new HomePageEvent<AndroidHomePage>(page,2));
				}else{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * No include is requested, so pointer fields on the page arrive as unfetched references.
	 * Results go out as a VideoPageEvent rather than a HomePageEvent.
	 */
	public static void getHomePage(){
		AVQuery<AndroidHomePage> query = AVQuery.getQuery(AndroidHomePage.class);
		query.getFirstInBackground(new GetCallback<AndroidHomePage>() {

			@Override
			public void done(final AndroidHomePage page, final AVException e) {
				if(e==null){
					eventBus.post(new VideoPageEvent<AndroidHomePage>(page,9));
				}else{
					e.printStackTrace();
				}
			}
		});
	}
	public static void getHomePageShareImage(GetCallback<AndroidHomePage> callback){
		AVQuery<AndroidHomePage> query = AVQuery.getQuery(AndroidHomePage.class);
		query.include("appShareImage");
		query.getFirstInBackground(callback);

	}
	/**
	 * Same query as the no-argument getHomePage, but the result goes to the callback instead of
	 * the EventBus.
	 */
	public static void getHomePage(GetCallback<AndroidHomePage> callback){
		AVQuery<AndroidHomePage> query = AVQuery.getQuery(AndroidHomePage.class);
		query.getFirstInBackground(callback);
	}

	public static void getNewThemeForTask(GetCallback<AndroidHomePage> callback){
		AVQuery<AndroidHomePage> query = AVQuery.getQuery(AndroidHomePage.class);
		query.include("themeNew");
		query.getFirstInBackground(callback);
	}

	/**
	 * The video with the largest themeOrder wins. For example, videos with themeOrder 1, 4 and 2
	 * give the callback the one with 4, with its andImagePath object included.
	 */
	public static void getNewVideoByTheme(AVTheme avTheme ,GetCallback<AVVideo> callBack){
		AVRelation<AVVideo> relation = avTheme.getRelation("themeVideo");
		AVQuery<AVVideo> query = relation.getQuery();
		query.orderByDescending("themeOrder");
		query.include("andImagePath");
		query.getFirstInBackground(callBack);
	}
	/**
	 * Same pattern over the themeAudioXMLY relation, without any include.
	 */
	public static void getNewAudioByTheme(AVTheme avTheme,GetCallback<AVRadioXMLY> callBack){
		AVRelation<AVRadioXMLY> relation = avTheme.getRelation("themeAudioXMLY");
		AVQuery<AVRadioXMLY> query = relation.getQuery();
		query.orderByDescending("themeOrder");
		query.getFirstInBackground(callBack);
	}

	public static void getNewAudioTestByTheme(AVTheme avTheme,GetCallback<AVAudioTest> callBack){
		AVRelation<AVAudioTest> relation = avTheme.getRelation("themeAudioTest");
		AVQuery<AVAudioTest> query = relation.getQuery();
		// Audio tests are ranked by their order field, not themeOrder as in the two methods above.
		query.orderByDescending("order");
		query.getFirstInBackground(callBack);
	}
}
