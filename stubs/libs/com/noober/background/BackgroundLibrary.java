// Stands in for com.noober.background.BackgroundLibrary (BackgroundLibrary, not served by any registry here). The
// library builds view backgrounds from its own layout attributes; this app's layouts use none of them, so there is
// nothing to inject and inject() does nothing.
package com.noober.background;

import android.content.Context;

public class BackgroundLibrary {

    public static void inject(Context context) {
    }
}
