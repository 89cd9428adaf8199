package com.ixleria.english.donutabc.service.event;

import java.util.List;

/**
 * Messages of the message box: type 3 carries the list, 2 a failed query.
 */
public class MessageBoxEvent<T> {
    private List<T> mList;
    private int type;

    public MessageBoxEvent(List<T> mList, int type) {
        this.mList = mList;
        this.type = type;
    }

    public List<T> getmList() {
        return mList;
    }

    public int getType() {
        return type;
    }
}
