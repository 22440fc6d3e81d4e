/* Stand-in for the Umeng share SDK: the share platforms. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE;

    /** The platform a web page names ("wechat", "wxtimeline", or the constant's name); null for none. */
    public static SHARE_MEDIA convertToEmun(String name) {
        if (name == null) {
            return null;
        }
        name = name.trim();
        if ("wechat".equalsIgnoreCase(name)) {
            return WEIXIN;
        }
        if ("wxtimeline".equalsIgnoreCase(name)) {
            return WEIXIN_CIRCLE;
        }
        for (SHARE_MEDIA media : values()) {
            if (media.name().equalsIgnoreCase(name)) {
                return media;
            }
        }
        return null;
    }
}
