package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 课程单元表：level、unit、zipfile
 */
@AVClassName("Unit")
public class AVUnit extends AVObject {
}
