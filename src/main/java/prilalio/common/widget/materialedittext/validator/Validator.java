/*
 * Base for text checks: subclasses judge the text plus an emptiness flag, and expose a message for
 * failures.
 */
package prilalio.common.widget.materialedittext.validator;

public abstract class Validator {

	protected String errorMessage;

	public Validator(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public abstract boolean validate(CharSequence text, boolean isEmpty);
}
