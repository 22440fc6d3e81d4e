package prilalio.common.widget.convenientbanner;

/**
 * Makes a new holder for each banner page.
 */
public interface ViewHolderCreator<Holder> {
    /**
     * Called once for every page instantiated.
     */
    Holder createHolder();
}
