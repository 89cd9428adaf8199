package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 练口语表：主题的 themeAudioTest 关联
 */
@AVClassName("AudioTest")
public class AVAudioTest extends AVObject {
}
