package prilalio.common.model;

/**
 * One entry of a choice list (brand, area, saved phone number); checked marks the selection.
 */
public class ChoiceItem {
    public String id;
    public String name;
    /**
     * False by default, so a freshly built list has nothing selected.
     */
    public boolean checked;
}
