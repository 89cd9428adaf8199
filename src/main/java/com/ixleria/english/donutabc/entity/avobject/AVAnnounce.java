package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 公告表：首页配置 AnnounceData 关联的公告
 */
@AVClassName("Announce")
public class AVAnnounce extends AVObject {
}
