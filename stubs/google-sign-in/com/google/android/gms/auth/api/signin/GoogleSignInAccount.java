// Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in account; the ID token and e-mail are there
// only when the sign-in asked for them.
package com.google.android.gms.auth.api.signin;

import androidx.annotation.Nullable;

public class GoogleSignInAccount {
    private final @Nullable String idToken;
    private final @Nullable String email;
    private final @Nullable String displayName;

    GoogleSignInAccount(@Nullable String idToken, @Nullable String email, @Nullable String displayName) {
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
    }

    public @Nullable String getIdToken() {
        return idToken;
    }

    public @Nullable String getEmail() {
        return email;
    }

    public @Nullable String getDisplayName() {
        return displayName;
    }
}
