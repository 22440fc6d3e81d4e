/*
 * Validator that passes only when the whole text matches a regex compiled once at construction;
 * the isEmpty flag is ignored.
 */
package prilalio.common.widget.materialedittext.validator;

import java.util.regex.Pattern;

public class RegexValidator extends Validator {
	private Pattern pattern;

	public RegexValidator(String errorMessage, String pattern) {
		super(errorMessage);
		this.pattern = Pattern.compile(pattern);
	}

	@Override
	public boolean validate(CharSequence text, boolean isEmpty) {
		return pattern.matcher(text).matches();
	}
}
