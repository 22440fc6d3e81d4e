/*
 * Pairs a from value with a to value, optionally with matching codes, and prints all four fields
 * in toString.
 */
package com.ralrovio.android.prilalio.life.model;

public class FromTo {
    public String from;
    public String to;
    public String fromCode;
    public String toCode;

    /**
     * Leaves fromCode and toCode null, so toString prints them as the text null.
     */
    public FromTo(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public FromTo(String from, String to, String fromCode, String toCode) {
        this.from = from;
        this.to = to;
        this.fromCode = fromCode;
        this.toCode = toCode;
    }

    @Override
    public String toString() {
        return "FromTo{" +
                "from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", fromCode='" + fromCode + '\'' +
                ", toCode='" + toCode + '\'' +
                '}';
    }
}
