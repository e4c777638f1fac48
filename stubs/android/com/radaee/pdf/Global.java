// Stand-in for the Radaee PDF renderer's Global (a native PDF engine, not served here).
// There is no native library to load or temporary copy to remove.
package com.radaee.pdf;

import android.app.Activity;

public class Global {
    public static boolean Init(Activity activity) {
        return true;
    }

    public static void RemoveTmp() {
    }
}
