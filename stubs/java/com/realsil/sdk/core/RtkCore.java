// Stand-in for the Realtek core SDK (com.realsil.sdk.core; no registry serves it): a plain stand-in
// that keeps the configuration the app starts it with.
package com.realsil.sdk.core;

import android.content.Context;

/**
 * Start-up of the Realtek SDK.
 */
public class RtkCore {
    private static RtkConfigure configure;

    public static void initialize(Context context, RtkConfigure configure) {
        RtkCore.configure = configure;
    }
}
