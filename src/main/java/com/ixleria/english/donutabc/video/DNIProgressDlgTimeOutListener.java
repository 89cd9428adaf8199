package com.ixleria.english.donutabc.video;

//等待框超时的回调
public interface DNIProgressDlgTimeOutListener {
    /** The dialog stayed open for its whole time and has been closed. */
    void onTimeOut(DNProgressDialog dialog);
}
