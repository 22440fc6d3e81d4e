/*
 * Declares version, path-opening and reload calls, each kept from code shrinking by @Keep.
 */
package prilalio.common.web;

import android.support.annotation.Keep;

@Keep
public interface IJsNative {

    @Keep
    String getVersion();

    @Keep
    void open(String webPath);

    @Keep
    void reload();

}
