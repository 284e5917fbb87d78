// Stand-in for the Facebook SDK's CallbackManager: the activity passes its results here, and the handler
// registered for the result's request code turns it into a callback.
package com.facebook;

import android.content.Intent;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    /** Returns whether a handler took the result. */
    boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data);

    /** Handles the result of one request code. */
    interface ResultHandler {
        void onActivityResult(int resultCode, @Nullable Intent data);
    }

    /** Makes CallbackManagers; a LoginManager registers its handler in them. */
    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    final class Impl implements CallbackManager {
        private final Map<Integer, ResultHandler> handlers = new HashMap<>();

        private Impl() {
        }

        public void registerHandler(int requestCode, ResultHandler handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            ResultHandler handler = handlers.get(requestCode);
            if (handler == null) return false;
            handler.onActivityResult(resultCode, data);
            return true;
        }
    }
}
