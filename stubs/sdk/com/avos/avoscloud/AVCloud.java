/* Stand-in for the LeanCloud SDK: cloud functions (there is no cloud behind the stand-in: every call fails). */
package com.avos.avoscloud;

import java.util.Map;

public class AVCloud {
    /**
     * Always throws, unlike LeanCloud, which runs the cloud function.
     */
    public static <T> T callFunction(String name, Map<String, ?> params) throws AVException {
        throw AVException.unreachable();
    }
}
