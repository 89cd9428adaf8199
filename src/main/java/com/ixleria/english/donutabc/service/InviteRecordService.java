/*
 * Writes and reads invitation records in the cloud store. addInviteRecord fills a new
 * AVInviteRecord and saves it in the background, and findInvitedRecord returns the records
 * matching an invitee phone and gift type. Both report through the caller's callback, and AVinit
 * must register the subclass beforehand.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;
import android.util.Log;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.entity.avobject.AVInviteRecord;

public class InviteRecordService {

	public static void AVinit(Context ctx){
		AVObject.registerSubclass(AVInviteRecord.class);
	}
	public static void addInviteRecord(String invitePhone, String address,
											   String sendPhone, String sendName,
											   boolean isArriable, int giftType,
											   SaveCallback saveCallback){
		AVInviteRecord avInviteRecord = new AVInviteRecord();
		avInviteRecord.put("invitePhone",invitePhone);
		avInviteRecord.put("address", address);
		avInviteRecord.put("sendPhone",sendPhone);
		avInviteRecord.put("sendName",sendName);
		avInviteRecord.put("giftType",giftType);
		// The save is asynchronous, so the record exists on the server only once saveCallback
		// reports no error.
		avInviteRecord.saveInBackground(saveCallback);


	}


	public static void findInvitedRecord(String invitePhone,int giftype,FindCallback<AVInviteRecord> findCallback){
		Log.e("error", "findInvitedRecord");
		AVQuery<AVInviteRecord> query = AVQuery.getQuery(AVInviteRecord.class);
		// Both conditions must hold, so a record with the same phone but another giftType is
		// excluded.
		query.whereEqualTo("invitePhone",invitePhone);
		query.whereEqualTo("giftType",giftype);
		query.findInBackground(findCallback);
	}

}
