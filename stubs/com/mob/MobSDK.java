// Stand-in for MobSDK, the ShareSDK service's set-up (see cn/sharesdk/framework/ShareSDK.java).
package com.mob;

import android.content.Context;

public final class MobSDK {
    private static boolean policyGranted;

    public static void init(Context context) {
    }

    /**
     * The callback is never invoked, whereas MobSDK reports the submission's result to it.
     */
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        policyGranted = granted;
    }
}
