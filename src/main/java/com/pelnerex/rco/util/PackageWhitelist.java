/*
 * Checks whether the running app's package name is in a fixed set of package names, using exact
 * string matching.
 */
package com.pelnerex.rco.util;

import android.content.Context;

import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

/** Utility for checking whether the running application is whitelisted */
public final class PackageWhitelist {

    /**
     * Each build variant's package name is listed separately, because no prefix or suffix matching
     * is done.
     */
    public static final Set<String> whitelist = SetsKt.setOf(new String[]{"com.pelnerex.loan", "com.pelnerex.loan.internal", "com.pelnerex.loan.internal.dev", "com.pelnerex.ayh", "com.pelnerex.ayh.internal", "com.pelnerex.ayh.internal.dev", "com.pelnerex.msg.internal", "com.pelnerex.msg"});

    public static final boolean isWhitelistedApp(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Get this application's package name
        String currentApp = context.getApplicationInfo().packageName;
        // Returns false for any package name not in the set.
        return whitelist.contains(currentApp);
    }
}
