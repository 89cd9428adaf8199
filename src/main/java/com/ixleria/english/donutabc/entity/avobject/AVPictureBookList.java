package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 绘本表
 */
@AVClassName("PictureBookList")
public class AVPictureBookList extends AVObject {
}
