/*
 * Looks up a Charset by name, and getCharset forwards to forName. Charset.forName throws for
 * illegal or unsupported names rather than returning null.
 */
package prilalio.common.util.text;

import java.nio.charset.Charset;

public final class CharsetUtils {

    public static Charset forName(String charsetName) {
        return Charset.forName(charsetName);
    }

    public static Charset getCharset(String charsetName) {
        return forName(charsetName);
    }
}
