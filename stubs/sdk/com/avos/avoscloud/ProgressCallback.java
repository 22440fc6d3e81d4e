/* Stand-in for the LeanCloud SDK: hears an upload's progress. */
package com.avos.avoscloud;

public abstract class ProgressCallback {
    public abstract void done(Integer percentDone);
}
