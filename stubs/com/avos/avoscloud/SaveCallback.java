// Stand-in for the LeanCloud SDK's SaveCallback: receives the end of a save (e == null on success), on the main thread.
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
