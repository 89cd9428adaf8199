package com.ixleria.english.donutabc.service.event;

import java.util.List;

/**
 * Theme types (type 1, 2 on failure) or the themes of the type at index (type 3).
 */
public class ThemeTypeEvent<T> {
    private int index;
    private List<T> list;
    private int type;

    public ThemeTypeEvent(List<T> list, int type) {
        this.list = list;
        this.type = type;
    }

    public ThemeTypeEvent(int index, List<T> list, int type) {
        this.index = index;
        this.list = list;
        this.type = type;
    }
}
