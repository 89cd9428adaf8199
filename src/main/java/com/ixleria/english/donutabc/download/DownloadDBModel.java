/*
 * Row model for one download: what to fetch, where to save it, its size and progress, and a stored
 * state number. handler and state are transient and hold the running download and its live
 * HttpHandler.State; localstate is the stored number for that state. New records start with
 * localstate -1, meaning not yet queued, and unzip marks files to unpack once they finish.
 */
package com.ixleria.english.donutabc.download;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * 一条下载记录（表 DownloadDBModel）
 * clazz 是下载的类别：1 课程单元，3 口语对战，4 亲子游戏，6 绘本；type 是类别内的键，例如 "2_3"、"12_img"。
 * localstate 与 HttpHandler.State 的序号一致：-1 尚未加入下载队列，0 等待，1 开始，2 下载中，3 出错，4 暂停/取消，5 完成。
 */
public class DownloadDBModel {

    private int id;
    private int clazz;
    private String type;
    private String downloadUrl;
    private String fileName;
    private String fileSavePath;
    /**
     * A long allows sizes beyond the int range.
     */
    private long fileLength;
    private long downloadProgress;
    /**
     * Defaults to -1, so a record from either constructor reads as not yet queued until a state is
     * set. DownLoadDBControl treats only 5 as finished.
     */
    private int localstate = -1;
    // 下载完成后是否解压
    private boolean unzip;

    // 正在运行的下载，不存库
    private transient HttpHandler<File> handler;
    private transient HttpHandler.State state;

    public DownloadDBModel() {
    }

    /**
     * Sets only the fetch details; id, downloadProgress, localstate and unzip keep their defaults
     * of 0, 0, -1 and false.
     */
    public DownloadDBModel(int clazz, String type, String downloadUrl, String fileName, String fileSavePath, long fileLength) {
        this.clazz = clazz;
        this.type = type;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.fileSavePath = fileSavePath;
        this.fileLength = fileLength;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getClazz() {
        return clazz;
    }

    public void setClazz(int clazz) {
        this.clazz = clazz;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public long getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(long downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getLocalstate() {
        return localstate;
    }

    public void setLocalstate(int localstate) {
        this.localstate = localstate;
    }

    public boolean isUnzip() {
        return unzip;
    }

    public void setUnzip(boolean unzip) {
        this.unzip = unzip;
    }

    public HttpHandler<File> getHandler() {
        return handler;
    }

    public void setHandler(HttpHandler<File> handler) {
        this.handler = handler;
    }

    /**
     * 本次运行中最后一次的下载状态，未下载过时为 null
     */
    public HttpHandler.State getState() {
        return state;
    }

    public void setState(HttpHandler.State state) {
        this.state = state;
    }
}
