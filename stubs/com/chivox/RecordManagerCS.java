// Stand-in for Chivox's RecordManagerCS, the speech-scoring engine's recorder (a native service
// not rebuilt here): a singleton that the game activity hands itself to.
package com.chivox;

import android.app.Activity;

public class RecordManagerCS {

    private static RecordManagerCS instance;

    public static synchronized RecordManagerCS getInstance() {
        if (instance == null) {
            instance = new RecordManagerCS();
        }
        return instance;
    }

    public void setActivityContext(Activity activity) {
    }
}
