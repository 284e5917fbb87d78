package com.minolio.ecommerce.livePerson

/**
 * The LivePerson account (brand) this app talks to, and the campaign its conversations belong to.
 */
object LivePersonConfig {
    const val accountID = "10000000"
    const val appID = "com.minolio.ecommerce"
    const val campaignID = "1000"
}
