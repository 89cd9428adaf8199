/*
 * A Runnable whose run method is empty, so running it does nothing.
 */
package com.ixleria.english.donutabc.video;

public class DownLoadManager implements Runnable {
    @Override
    public void run() {
    }

}
