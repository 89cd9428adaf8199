// Stand-in for xUtils 2.x @OnItemSelected: ViewUtils.inject binds the method as AdapterView.OnItemSelectedListener; the method takes (AdapterView, View, int, long).
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemSelected {
    int[] value();
}
