/*
 * Sends order-creation and order-lookup requests as form POSTs to an HTTP order server through
 * xUtils HttpUtils, and each response goes to the caller's RequestCallBack. The base URL lives in
 * the static donut_server field, which only AVinit assigns. AVinit must therefore run before
 * either request. Otherwise the null field is concatenated into a URL beginning with "null".
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVObject;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.entity.avobject.AVDonutOrder;
import com.ixleria.english.donutabc.util.Debug;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.task.Priority;

import de.greenrobot.event.EventBus;

public class DonutOrderService {

	private static EventBus eventBus = EventBus.getDefault();
    public static final String DONUT_SERVER_TEST = "http://orders-test.example/";
    public static final String DONUT_SERVER_PUBLIC = "http://orders.example/";
	/**
	 * Base URL that each endpoint path is appended to. AVinit sets it to the public constant, and
	 * nothing shown assigns the test constant.
	 */
	private static String donut_server;
	

	public static void AVinit(Context ctx){
		AVObject.registerSubclass(AVDonutOrder.class);
		donut_server = DONUT_SERVER_PUBLIC;
	}

	/**
	 * Every argument is sent as a string body field under the same name, except that the callback
	 * receives the raw response body as a String.
	 */
	public static void createOrder(String productName,String productDes,String amount,
								   String getCoin, String userphone, String app,
								   String payway, String fromPlatform, String fromDetail,
								   RequestCallBack<String> res) {
		RequestParams params = new RequestParams();
		// Asks xUtils to schedule this request at its top priority level.
		params.setPriority(Priority.UI_TOP);
		params.addBodyParameter("fromPlatform", fromPlatform);
		params.addBodyParameter("fromDetail",fromDetail);
		params.addBodyParameter("productName", productName);
		params.addBodyParameter("productDes", productDes);
		params.addBodyParameter("amount", amount);
		params.addBodyParameter("getCoin", getCoin);
		params.addBodyParameter("userphone", userphone);
		params.addBodyParameter("payway", payway);
		params.addBodyParameter("app", app);

		Debug.printline("ServerURL :"+donut_server+"order/createOrder");
		Debug.printline("fromPlatform:"+fromPlatform+"-fromDetail:"+fromDetail+"-productName:"+productName+"productDes:"+productDes
				+"-amount:"+amount+"-getCoin:"+getCoin+"-userphone:"+userphone+"-payway:"+payway+"-app:"+app);
		HttpUtils http = new HttpUtils();
		// Each call builds a fresh HttpUtils sized to the download manager's thread limit;
		// inquireOrder keeps HttpUtils defaults instead.
		http.configRequestThreadPoolSize(DownloadManager.MAXDOWNLOADTHREAD);
		http.send(HttpRequest.HttpMethod.POST,donut_server+ "order/createOrder", params, res);
	}




	public static void inquireOrder(String objectId, RequestCallBack<String> res) {
		RequestParams params = new RequestParams();
		// The caller's objectId is sent under the field name "orderid".
		params.addBodyParameter("orderid", objectId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, donut_server + "order/inquireOrder", params,res);
	}




}
