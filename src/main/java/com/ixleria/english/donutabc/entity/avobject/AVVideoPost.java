package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 视频帖子表（视频的 videoPosts 关联）
 */
@AVClassName("VideoPost")
public class AVVideoPost extends AVObject {

    /**
     * 列表中的分组标题（"热门帖子"、"最新帖子"），不为 null 时只显示标题，不保存到服务器
     */
    public String Tag;
}
