package com.minolio.ecommerce.gemini.networking.login

/**
 * Marks a network response type that has an error case.
 */
interface Failable
