/*
 * Extends the WebView's browser-side callbacks to do three things: drive a progress bar during
 * page loads, pass file-upload requests to the host activity, and swap the web view for a
 * full-screen video view. The two activity constructors cast the activity to
 * OpenFileChooserCallBack, so the activity must implement that interface. Full-screen state lives
 * in xCustomView and xCustomViewCallback. onShowCustomView sets them, and onHideCustomView clears
 * them and returns to the normal layout. inCustomView reports whether that state is set.
 */
package com.ixleria.english.donutabc.donutactivity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixleria.english.donutabc.pad.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class  MyWebChromeClient extends WebChromeClient{

	WebView webView = null;
	private FrameLayout video_fullView = null;
	private View xprogressvideo;
	private TextView tvtitle;
	private ProgressBar pb;
	private Activity activity;
	
	/**
	 * Constructor for plain page loading: pb is the bar that onProgressChanged updates, and it
	 * must be non-null before the first progress callback.
	 */
	public MyWebChromeClient(Activity activity, ProgressBar pb){
		this.activity = activity;
		this.pb = pb; 
		mOpenFileChooserCallBack = (OpenFileChooserCallBack)activity; 
	}
	
	/**
	 * pb has no initializer and is not set here, so it is still null and the check passes. pb then
	 * becomes the bar inside the inflated video loading layout.
	 */
	public MyWebChromeClient(Activity activity, WebView webView, FrameLayout video_fullView){
		this.activity = activity;
		this.webView = webView;
		this.video_fullView = video_fullView;
		mOpenFileChooserCallBack = (OpenFileChooserCallBack)activity; 
		if(pb==null){
			getVideoLoadingProgressView();
		}
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		pb.setMax(100);
		// Any value below 100 makes the bar visible and shows the value. A value of 100 starts the
		// fade-out instead.
		if (newProgress < 100) {
			if (pb.getVisibility() == View.GONE) {
				pb.setVisibility(View.VISIBLE);
			}
			pb.setProgress(newProgress);
		} else {
			pb.setProgress(100);
			// At 100 the bar fades to alpha 0 over 500 ms, then is set to gone with alpha restored.
			ObjectAnimator oa = ObjectAnimator.ofFloat(pb, "alpha", 1f, 0f);
			oa.setDuration(500);
			oa.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					pb.setVisibility(View.GONE);
					ViewHelper.setAlpha(pb, 1f);
				}
			});
			oa.start();
		}
		super.onProgressChanged(view, newProgress);
	}
	
    /**
     * Inflates the loading layout only once and returns the same view on later calls. On that
     * first inflation it also rebinds pb to the bar inside the layout.
     */
    public View getVideoLoadingProgressView(){  
        
        if(xprogressvideo==null){  
            LayoutInflater inflater = LayoutInflater.from(activity);  
            xprogressvideo =(LinearLayout)inflater.inflate(R.layout.web_video_load_progress,null);   
            
            pb = (ProgressBar)xprogressvideo.findViewById(R.id.web_video_progress);
        }  
        return xprogressvideo;  
    }  

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
	}

	/**
	 * Two routes for uploads. The single-Uri callback serves the openFileChooser overloads, and
	 * the Uri-array callback with FileChooserParams serves onShowFileChooser.
	 */
	public interface OpenFileChooserCallBack {  
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);  
         void openFileChooserCallBackL(ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams);  
    } 
	
	   private OpenFileChooserCallBack mOpenFileChooserCallBack; 
	   
	   /**
	    * Sets only the chooser callback. activity, webView and the views stay null, so only the
	    * file chooser methods have what they need.
	    */
	   public MyWebChromeClient(OpenFileChooserCallBack fileChooserCallBack) {  
	        this.mOpenFileChooserCallBack = fileChooserCallBack;  
	    } 
	    
	    public void openFileChooser(ValueCallback<Uri> uploadMsg) {  
	        openFileChooser(uploadMsg, "");  
	    }  
	  
	    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {  
	        mOpenFileChooserCallBack.openFileChooserCallBack(uploadMsg, acceptType);
	    }  
	  
	    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {  
	    	openFileChooser(uploadFile, acceptType);  
	    }  
	    @Override 
	    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) { 
	    	mOpenFileChooserCallBack.openFileChooserCallBackL(filePathCallback, fileChooserParams); 
	        // Returning true tells the WebView that the app handles the chooser and will deliver
	        // the result through filePathCallback.
	        return true; 
	} 
	    
	    
	/**
	 * Non-null only while a full-screen view is shown. This is the flag that inCustomView reports.
	 */
	private View xCustomView;
	private CustomViewCallback xCustomViewCallback;

        @Override
         public void onPermissionRequest(PermissionRequest request) {

            super.onPermissionRequest(request);
        }

        /** 回调方法，载入视频代码。*/
	public void onShowCustomView(View view, CustomViewCallback callback) {
	     // if a view already exists then immediately terminate the new one
		 //强制为横屏
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //隐藏  父布局
        webView.setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.bbs_webview_parent_lay).setVisibility(View.INVISIBLE);
        // If a full-screen view is already shown, the new request is rejected at once through its
        // own callback and nothing is added.
        if (xCustomView != null) {
	        	 callback.onCustomViewHidden();
	             return;
	        }else{
	    			//使自定义的View能够显示
	    			video_fullView.addView(view);
	    			xCustomView = view;
	    			xCustomViewCallback = callback;
	    			video_fullView.setVisibility(View.VISIBLE);	
	        }
	        
	}

	@Override
	public void onHideCustomView() {
        // Does nothing unless a view is shown. The order is: restore portrait, show the parent
        // layout, detach the view, clear the flag, notify the WebView, show the web view.
        if (xCustomView != null) {
            // Hide the custom view.
            //当竖屏时候切换回来
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.findViewById(R.id.bbs_webview_parent_lay).setVisibility(View.VISIBLE);
            xCustomView.setVisibility(View.GONE);
            	// Remove the custom view from its container.
                video_fullView.removeView(xCustomView);
                xCustomView = null;
                video_fullView.setVisibility(View.GONE);
                xCustomViewCallback.onCustomViewHidden();
                // Show the content view.
                webView.setVisibility(View.VISIBLE);            
           
        }
    }

	//判断是否是全屏
	public boolean inCustomView() {
        return (xCustomView != null);
    }

    //退出全屏
    public void hideCustomView() {
     // Forces portrait a second time, even when no custom view was shown and onHideCustomView did
     // nothing.
     this.onHideCustomView();
        //竖屏  
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
	
	

}
