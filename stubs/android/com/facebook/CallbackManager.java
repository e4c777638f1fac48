// Stand-in for the Facebook SDK's CallbackManager (a sign-in and social service).
// No Facebook activity runs here, so no result is ever handled.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
