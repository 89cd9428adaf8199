// Stand-in for kale's ActivityCompatICS: starts the activity with the transition options as
// intent extras and no window animation (the shared views are animated by TransitionCompat).
package com.kale.activityoptions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityCompatICS {

    public static void startActivity(Activity activity, Intent intent, Bundle options) {
        if (options != null) {
            intent.putExtras(options);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
