/* Stand-in for the LeanCloud SDK: hears an object fetched from the cloud. */
package com.avos.avoscloud;

public abstract class GetCallback<T> {
    public abstract void done(T object, AVException e);
}
