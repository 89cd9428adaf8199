// Stand-in for xUtils 2.x Priority: order in which queued HttpUtils requests run (earlier constants first).
package com.lidroid.xutils.task;

public enum Priority {
    UI_TOP, DEFAULT
}
