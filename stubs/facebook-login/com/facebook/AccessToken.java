// Stand-in for the Facebook SDK's AccessToken: the token a login gives, with its granted permissions and the
// profile (e-mail, name) of the account it was issued for, which the Graph stand-in answers with.
package com.facebook;

import androidx.annotation.Nullable;

import java.util.Set;

public class AccessToken {
    private static @Nullable AccessToken currentAccessToken;
    private final String token;
    final Set<String> permissions;
    final String email;
    final String name;

    public AccessToken(String token, Set<String> permissions, String email, String name) {
        this.token = token;
        this.permissions = permissions;
        this.email = email;
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    /** The token of the signed-in user; null after log-out. */
    public static @Nullable AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(@Nullable AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
