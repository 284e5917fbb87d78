// Stand-in for LivePerson's LPAuthenticationParams: how the conversation's user authenticates (auth key).
package com.liveperson.infra.auth;

import androidx.annotation.Nullable;

public class LPAuthenticationParams {
    private @Nullable String authKey;

    public LPAuthenticationParams setAuthKey(String authKey) {
        this.authKey = authKey;
        return this;
    }

    public @Nullable String getAuthKey() {
        return authKey;
    }
}
