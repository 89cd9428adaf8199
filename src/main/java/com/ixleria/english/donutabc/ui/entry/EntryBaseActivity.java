package com.ixleria.english.donutabc.ui.entry;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.anthonycr.grant.PermissionsManager;
import com.ixleria.english.donutabc.util.Utils;

/**
 * Base of the entry screens (splash, login, register, create account): keeps itself as
 * {@link #ctx}, shows the loading spinner and passes permission results on to the Grant
 * PermissionsManager, so the pending actions run.
 */
public class EntryBaseActivity extends Activity {
    protected Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
    }

    /** Shows a spinner "loading..." dialog; the caller dismisses it. */
    protected ProgressDialog showSpinnerDialog() {
        return Utils.showSpinnerDialog(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
