/* Stand-in for the LeanCloud SDK: hears the end of a cloud request. */
package com.avos.avoscloud;

public abstract class AVMobilePhoneVerifyCallback {
    public abstract void done(AVException e);
}
