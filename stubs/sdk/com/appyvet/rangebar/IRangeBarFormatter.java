/* Stand-in for the material range bar: formats a pin's value text. */
package com.appyvet.rangebar;

public interface IRangeBarFormatter {
    String format(String value);
}
