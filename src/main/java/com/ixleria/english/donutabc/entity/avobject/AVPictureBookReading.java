package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 绘本朗读记录表
 */
@AVClassName("PictureBookReading")
public class AVPictureBookReading extends AVObject {
}
