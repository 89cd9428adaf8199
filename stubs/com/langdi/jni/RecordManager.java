// Stand-in for Langdi's JNI RecordManager, the game engine's recorder (native, not rebuilt here):
// only its singleton is created.
package com.langdi.jni;

public class RecordManager {

    private static RecordManager instance;

    public static synchronized RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }
}
