/*
 * Maps the AndUpdateInfo cloud class and exposes its version number, download file URL and change
 * log through typed accessors over the column keys declared here.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 用户版本更新字段
 * 
 * 
 */
@AVClassName("AndUpdateInfo")
public class AVUpdateInfo extends AVObject {
    public static final String CLASS = "AndUpdateInfo";
    public static String VERSION = "version";
    public static String DOWN_URL = "downUrl";
    public static String LOGS = "logs";
    public static String VERSION_PAID = "versionPaid";
    public static String DOWN_URL_PAID = "downUrlPaid";
    public static String DOWNNUMBER = "downnumber";
    public static String DOWNNUMBER_PAID = "downNumberPaid";

    public int getVersion() {
        return getInt(VERSION);
    }

    public void setVersion(int version) {
        put(VERSION, version);
    }
    
    /**
     * Reads the file stored in the downUrl column and returns its URL, or null when the column
     * holds no file.
     */
    public String getApkUrl() {
        return getAVFile(DOWN_URL) == null ? null : getAVFile(DOWN_URL).getUrl();
    }

    public void setApkUrl(String apkUrl) {
    }
    
    public String getLogs() {
        return getString(LOGS);
    }

    public void setLogs(String logs) {
        put(LOGS, logs);
    }
}
