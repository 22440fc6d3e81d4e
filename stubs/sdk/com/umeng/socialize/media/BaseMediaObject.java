/* Stand-in for the Umeng share SDK: what a share carries (title, description, thumbnail). */
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
    String title;
    String description;
    UMImage thumb;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
