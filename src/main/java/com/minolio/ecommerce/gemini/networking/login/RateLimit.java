package com.minolio.ecommerce.gemini.networking.login;

/**
 * A rate-limit warning for one bucket of requests. A Java class, so that Moshi's plain reflective
 * adapter can read and write it.
 */
public class RateLimit {
    private final String bucket;

    public RateLimit(String bucket) {
        this.bucket = bucket;
    }

    public String getBucket() {
        return bucket;
    }
}
