/*
 * Loads ad records from the cloud store, filtered by platform, publishType or a describe label and
 * sorted by their order field. findHomeAds and findFansAds post their results on the shared
 * default EventBus as HomePageEvents with codes 1 and 6. The other finders pass the query straight
 * to the caller's FindCallback. AVinit must register AVAds before any query runs so that results
 * come back typed.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;
import android.widget.ImageView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.entity.avobject.AVAds;
import com.ixleria.english.donutabc.service.event.HomePageEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AdsService {

	private static EventBus eventBus = EventBus.getDefault();
	

	public static void AVinit(Context ctx){
		AVObject.registerSubclass(AVAds.class);
	}
	//广告数据
	public static void findHomeAds(){
		AVQuery<AVAds> query = AVQuery.getQuery(AVAds.class);
		// Home ads are sorted ascending by order, unlike every other finder here, which sorts
		// descending.
		query.whereEqualTo("platform",2);
		query.orderByAscending("order");
		query.findInBackground(new FindCallback<AVAds>() {
			
			@Override
			public void done(List<AVAds> adsList, AVException e) {
				// Failed queries are dropped here, so no code-1 event is posted and subscribers
				// see nothing.
				if(e==null){
					eventBus.post(new HomePageEvent<List<AVAds>>(adsList,1));
				}
				
			}
		});
		
	}

	public static void displayAds(AVAds ads,ImageView iv){

	}
	public static void findVideoAds(FindCallback<AVAds> callback){
		AVQuery<AVAds> query = AVQuery.getQuery(AVAds.class);
		// This finder filters publishType 0 on the server, while findFansAds fetches every
		// matching ad and filters publishType in the loop below.
		query.whereEqualTo("publishType", 0);
		query.whereEqualTo("describe","视频区广告");
		query.orderByDescending("order");
		query.findInBackground(callback);
	}
	public static void findNoticeAds(FindCallback<AVAds> callback){
		AVQuery<AVAds> query = AVQuery.getQuery(AVAds.class);
		query.whereEqualTo("describe","首页公告");
		query.orderByDescending("order");
		query.findInBackground(callback);
	}
	public static void findOpenCourseAds(FindCallback<AVAds> callback){
		AVQuery<AVAds> query = AVQuery.getQuery(AVAds.class);
		query.whereEqualTo("describe","公开课广告");
		query.orderByDescending("order");
		query.findInBackground(callback);
	}

	public static void findFansAds(){

		AVQuery<AVAds> query = AVQuery.getQuery(AVAds.class);
		query.whereEqualTo("describe","纳粉福利");
		query.orderByDescending("order");
		query.findInBackground(new FindCallback<AVAds>() {

			@Override
			public void done(List<AVAds> ads, AVException e) {

				if(e==null){
					// An empty list posts nothing, as does a list with no published ad after
					// filtering.
					if(ads.size()>0){
						// keep only published ads
						List<AVAds> publishAds=new ArrayList<>();
						for (int i = 0; i < ads.size(); i++) {
							if(ads.get(i).getInt("publishType")==0){
								publishAds.add(ads.get(i));
							}
						}
						if(publishAds.size()>0){
							// The filter keeps the descending order sequence, so the posted ad is
							// the published one with the highest order. For example, orders 5
							// (publishType 1), 3 (0) and 1 (0) yield the ad with order 3.
							AVAds ad = publishAds.get(0);
							eventBus.post(new HomePageEvent<AVAds>(ad,6));
						}

					}

				}

			}
		});

	}

	public static void findLiveLesson(FindCallback<AVAds> callback){
		AVQuery<AVAds> query = AVQuery.getQuery(AVAds.class);
		query.whereEqualTo("describe","纳币直播");
		query.orderByDescending("order");
		query.findInBackground(callback);
	}

}
