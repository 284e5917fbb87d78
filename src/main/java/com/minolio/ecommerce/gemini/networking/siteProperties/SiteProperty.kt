/*
 * A site setting from the server, whose key and value may both be null.
 */
package com.minolio.ecommerce.gemini.networking.siteProperties

data class SiteProperty(val key: String?, val value: String?) {
    enum class Bucket { FRONTEND }
}
