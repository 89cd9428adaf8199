package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 音频表：主题的 themeAudioXMLY 关联
 */
@AVClassName("RadioXMLY")
public class AVRadioXMLY extends AVObject {
}
