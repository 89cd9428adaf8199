// Stand-in for the LeanCloud SDK's CountCallback: receives the result of a count, on the main thread.
package com.avos.avoscloud;

public abstract class CountCallback {
    public abstract void done(int count, AVException e);
}
