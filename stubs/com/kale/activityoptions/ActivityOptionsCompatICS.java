// Stand-in for kale's ActivityOptionsCompatICS: records where each shared view sits on screen
// (and the id of the view that takes its place in the next activity) into a Bundle that
// ActivityCompatICS passes along with the intent; TransitionCompat reads it in the new activity.
package com.kale.activityoptions;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;

public class ActivityOptionsCompatICS {

    public static final String KEY_IDS = "kale.activityoptions.ids";
    /** left, top, width, height on screen for each shared view. */
    public static final String KEY_BOUNDS = "kale.activityoptions.bounds";

    private final Bundle bundle = new Bundle();

    @SafeVarargs
    public static ActivityOptionsCompatICS makeSceneTransitionAnimation(Activity activity,
                                                                       Pair<View, Integer>... sharedElements) {
        ActivityOptionsCompatICS options = new ActivityOptionsCompatICS();
        int[] ids = new int[sharedElements.length];
        int[] bounds = new int[sharedElements.length * 4];
        int[] location = new int[2];
        for (int i = 0; i < sharedElements.length; i++) {
            View view = sharedElements[i].first;
            ids[i] = sharedElements[i].second;
            view.getLocationOnScreen(location);
            bounds[i * 4] = location[0];
            bounds[i * 4 + 1] = location[1];
            bounds[i * 4 + 2] = view.getWidth();
            bounds[i * 4 + 3] = view.getHeight();
        }
        options.bundle.putIntArray(KEY_IDS, ids);
        options.bundle.putIntArray(KEY_BOUNDS, bounds);
        return options;
    }

    public Bundle toBundle() {
        return new Bundle(bundle);
    }
}
