/*
 * Immutable row of the chapter list: order number, title, size text and state text, set once in
 * the constructor and read by ChapterViewListAdapter, which uses the order as the row id.
 */
package com.ixleria.english.donutabc.video;

//剧集列表的一行：集数、标题、文件大小、下载状态
public class ChapterItemData {
    private int order;
    private String title;
    private String size;
    private String state;

    public ChapterItemData(int order, String title, String size, String state) {
        this.order = order;
        this.title = title;
        this.size = size;
        this.state = state;
    }

    public int getOrder() {
        return order;
    }

    public String getTitle() {
        return title;
    }

    public String getSize() {
        return size;
    }

    public String getState() {
        return state;
    }
}
