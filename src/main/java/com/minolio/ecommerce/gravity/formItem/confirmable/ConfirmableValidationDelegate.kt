package com.minolio.ecommerce.gravity.formItem.confirmable

/**
 * Validates the two fields of a confirmable form item.
 */
interface ConfirmableValidationDelegate {
    fun validateChildren(): Boolean
}
