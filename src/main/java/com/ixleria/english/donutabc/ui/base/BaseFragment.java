package com.ixleria.english.donutabc.ui.base;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the app's support fragments: {@link #ctx} is the activity the fragment is attached to.
 */
public class BaseFragment extends Fragment {
    protected Context ctx;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;
    }
}
