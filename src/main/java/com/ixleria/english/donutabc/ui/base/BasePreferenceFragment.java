package com.ixleria.english.donutabc.ui.base;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.ui.view.HeaderLayout;

/**
 * Base of the preference screens: finds the {@link HeaderLayout} (id headerLayout) of the
 * fragment's own layout once the activity exists, so subclasses can set title and back button
 * after super.onActivityCreated.
 */
public class BasePreferenceFragment extends PreferenceFragment {
    protected HeaderLayout headerLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        headerLayout = (HeaderLayout) getView().findViewById(R.id.headerLayout);
    }
}
