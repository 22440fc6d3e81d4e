/* Stand-in for the LeanCloud SDK: hears the end of a sign-in. */
package com.avos.avoscloud;

public abstract class LogInCallback<T> {
    public abstract void done(T user, AVException e);
}
