/*
 * Named analytics event with string parameters, logged by EventManager.
 */
package com.minolio.ecommerce.events

data class Event(val eventName: String, val params: Map<String, String>)
