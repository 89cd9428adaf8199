/*
 * Integer codes for video-screen messages. The 19 constants use each value from 0 to 18 exactly
 * once, so no two codes collide.
 */
package com.ixleria.english.donutabc.video;

public class VideoMessage {
	//视频界面
	public static final int MSG_HIDE_VOICE_BAR = 1;//隐藏声音操作条
	public static final int MSG_SHOW_VOICE_BAR = 0;//显示声音操作条
	public static final int MSG_CHANGE_TIMEVIEW = 2;//进度改变，改变时间
	public static final int MSG_START_PLAYER = 3;//初始化视频，开始播放
	public static final int MSG_INIT_VIDEOBAR = 4;
	public  static final int PLAY_LOCAL_VIDEO=14;//播放本地视频
	public  static final int PLAY_DEFAULT_VIDEO=16;//播放默认视频
	public static final int MSG_PORTRAIT_FULLSCREEN =5;//切换竖屏全屏
	public static final int MSG_PORTRAIT_DEFUSCREEN = 8;//切换竖屏正常
	public static final int MSG_PLAYER_NEXT=15;//播放下一个视频
	public static final int MSG_CHANGING_FALSE = 6;//滑动操作条进度后改变回正常状态
	public static final int MSG_TO_LIST =  7;//切换到列表
	public static final int MSG_HIDE_VIDEO_BAR=12;//隐藏视频操作条
	public static final int MSG_PLAYVIDEO = 9;//播放
	public static final int MSG_GETONEVIDEO=10;//选择播放下一个视频
	public static final int MSG_SHOW_VIDEO_BAR=11;//显示视频操作条
	public static final int MSG_CHANGEBACK_TOSENSOR=13;//转回竖屏
	/**
	 * The back key in VideoActivity sends this code (17), not MSG_PORTRAIT_DEFUSCREEN (8),
	 * although both carry the same description.
	 */
	public static final int MSG_PORTRAIT_DEFULLSCREEN =17;//切换竖屏正常
	public static final int MSG_REFSH_POST=18;//刷新View
}
