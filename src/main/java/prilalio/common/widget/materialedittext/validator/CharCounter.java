/*
 * Abstract strategy that returns a count for a given character sequence.
 */
package prilalio.common.widget.materialedittext.validator;

public abstract class CharCounter {
	public abstract int count(CharSequence text);
}
