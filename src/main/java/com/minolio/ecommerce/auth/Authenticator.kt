package com.minolio.ecommerce.auth

/**
 * Social sign-in providers with the request code their sign-in result comes back with.
 * Facebook's is the code the Facebook SDK starts its login with (0xface).
 */
enum class Authenticator(val requestCode: Int) {
    Facebook(0xface),
    Google(9001)
}
