// Stand-in for Chivox's RecordManagerCS, the speech-scoring engine's recorder (a native service
// not rebuilt here): a singleton that keeps the game activity it is given.
package com.chivox;

import android.app.Activity;

public class RecordManagerCS {

    private static RecordManagerCS instance;
    private Activity activity;

    public static synchronized RecordManagerCS getInstance() {
        if (instance == null) {
            instance = new RecordManagerCS();
        }
        return instance;
    }

    public void setActivityContext(Activity activity) {
        this.activity = activity;
    }
}
