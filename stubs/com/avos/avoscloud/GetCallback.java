// Stand-in for the LeanCloud SDK's GetCallback: receives the one object (or null) of a query, on the main thread.
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
