package prilalio.common.model;

/**
 * What a web page asks to share; posted on the event bus for the hosting screen.
 */
public class ShareContent {
    public String title;
    public String webUrl;
    public String imageUrl;
    public String description;
    public String thumbUrl;

    /**
     * Stores every argument as passed without checks or defaults, so any field may be null.
     */
    public ShareContent(String title, String webUrl, String imageUrl, String description, String thumbUrl) {
        this.title = title;
        this.webUrl = webUrl;
        this.imageUrl = imageUrl;
        this.description = description;
        this.thumbUrl = thumbUrl;
    }
}
