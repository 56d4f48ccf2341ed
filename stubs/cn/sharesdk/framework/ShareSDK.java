// Stand-in for the ShareSDK sign-in and sharing service (not served by any registry). Sharing
// reports completion and the content goes nowhere; authorisation completes only for an account
// that a test's own call set with setAccount, otherwise it reports an error, as a phone without
// the platform's client app would.
package cn.sharesdk.framework;

import android.app.Activity;
import java.util.HashMap;

public final class ShareSDK {
    private static final HashMap<String, Platform> platforms = new HashMap<>();
    static final HashMap<String, HashMap<String, Object>> accounts = new HashMap<>();

    public static Platform getPlatform(String name) {
        Platform p = platforms.get(name);
        if (p == null) {
            p = new Platform(name);
            platforms.put(name, p);
        }
        return p;
    }

    public static void setActivity(Activity activity) {
    }

    /** Test-only: the account a later authorisation on this platform answers with. */
    public static void setAccount(String platformName, HashMap<String, Object> account) {
        accounts.put(platformName, account);
        platforms.remove(platformName);
    }
}
