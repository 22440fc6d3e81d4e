package com.ralrovio.android.prilalio.life.model;

/**
 * One option of a picker wheel: the name shown and the value it stands for.
 */
public class PickerBean {
    private final String name;
    private final String value;

    public PickerBean(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Returns the name, so widgets that show items through toString() display the name, not
        // the value.
        return name;
    }
}
