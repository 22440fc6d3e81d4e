package prilalio.common.app;

/**
 * A presenter the view starts once it is ready.
 */
public interface Startable {

    /**
     * Loading belongs here rather than in the presenter's constructor, which runs before the view
     * is ready.
     */
    void start();
}
