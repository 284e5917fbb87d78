// Stand-in for React Native's PromiseImpl: the promise the host hands a native method; it settles once, and on
// settling joins its React context's promise results, where the example and tests read what JS would receive.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

/**
 * Only the first resolve or reject takes effect, storing its values and appending this promise to
 * the context's shared results.
 */
public class PromiseImpl implements Promise {
    private final ReactContext context;
    private boolean settled;
    private boolean rejected;
    private @Nullable Object value;
    private @Nullable String code;
    private @Nullable String message;
    private @Nullable Throwable throwable;

    public PromiseImpl(ReactContext context) {
        this.context = context;
    }

    @Override
    public void resolve(@Nullable Object value) {
        if (settled) return;
        this.value = value;
        settle();
    }

    @Override
    public void reject(String code, @Nullable String message) {
        reject(code, message, null);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        reject(code, throwable.getMessage(), throwable);
    }

    @Override
    public void reject(Throwable throwable) {
        // Code stays null here; React Native substitutes a default code instead.
        reject(null, throwable.getMessage(), throwable);
    }

    private void reject(@Nullable String code, @Nullable String message, @Nullable Throwable throwable) {
        if (settled) return;
        this.rejected = true;
        this.code = code;
        this.message = message;
        this.throwable = throwable;
        settle();
    }

    private void settle() {
        settled = true;
        context.getPromiseResults().add(this);
    }

    public boolean isSettled() {
        return settled;
    }

    public boolean isRejected() {
        return rejected;
    }

    public @Nullable Object getValue() {
        return value;
    }

    public @Nullable String getCode() {
        return code;
    }

    public @Nullable String getMessage() {
        return message;
    }

    public @Nullable Throwable getThrowable() {
        return throwable;
    }

    @Override
    public String toString() {
        if (!settled) return "pending";
        return rejected ? "rejected(" + code + ": " + message + ")" : "resolved(" + value + ")";
    }
}
