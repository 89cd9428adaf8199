package com.ixleria.english.donutabc.service.event;

/**
 * Download state change. Type 0 carries the UnitUIModel whose download changed.
 */
public class DownloadEvent {
    private int type;
    private Object obj;

    public DownloadEvent(int type, Object obj) {
        this.type = type;
        this.obj = obj;
    }

    public int getType() {
        return type;
    }

    public Object getObj() {
        return obj;
    }
}
