// Stand-in for the LeanCloud SDK's FunctionCallback: receives the result of a cloud function, on the main thread.
package com.avos.avoscloud;

public abstract class FunctionCallback<T> {
    public abstract void done(T object, AVException e);
}
