// Stand-in for the LeanCloud SDK's AVOSCloud: initialize() picks the data folder of the local object
// store (<files dir>/avoscloud unless -Davoscloud.dir is set). Without it the store uses the running application.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    private AVOSCloud() {
    }

    public static void initialize(Context context, String applicationId, String clientKey) {
        LocalStore.init(context);
    }
}
