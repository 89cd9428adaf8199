/*
 * Looks up activity-linking records in the cloud store by their urlType field. One path posts the
 * first match on the shared default EventBus, and the other hands it to a caller's callback.
 * AVinit must run first so that queries return AVActivityLinking instances rather than plain
 * AVObjects.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.ixleria.english.donutabc.entity.avobject.AVActivityLinking;
import com.ixleria.english.donutabc.service.event.HomePageEvent;
import com.ixleria.plugins.download.Debug;

import de.greenrobot.event.EventBus;

public class ActivityLinkingService {

	private static EventBus eventBus = EventBus.getDefault();
	

	public static void AVinit(Context ctx){
		AVObject.registerSubclass(AVActivityLinking.class);
	}

	public static void findNavigatioBBS(){
	  AVQuery<AVActivityLinking> query = AVQuery.getQuery(AVActivityLinking.class);
	  query.whereEqualTo("urlType",2);
	  // No sort order is set, so the server decides which of several urlType 2 records comes back
	  // first.
	  query.getFirstInBackground(new GetCallback<AVActivityLinking>() {
            @Override
            public void done(AVActivityLinking avActivityLinking, AVException e) {
                 Debug.d("avActivityLinking");
             // The event is posted whether or not e is set, so subscribers handling code 7 can
             // receive a null payload when the query fails or matches nothing.
             eventBus.post(new HomePageEvent<AVActivityLinking>(avActivityLinking, 7));
            }
        });
	}

	/**
	 * The raw GetCallback gets the first record whose urlType equals type, together with any
	 * AVException; nothing is posted on the EventBus.
	 */
	public static void findBBSByType(GetCallback callback,int type){
		AVQuery<AVActivityLinking> query = AVQuery.getQuery(AVActivityLinking.class);
		query.whereEqualTo("urlType",type);
		query.getFirstInBackground(callback);
	}
}
