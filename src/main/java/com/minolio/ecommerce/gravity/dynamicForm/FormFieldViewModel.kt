package com.minolio.ecommerce.gravity.dynamicForm

import com.minolio.ecommerce.gravity.common.GViewState

/**
 * A form field's data: name is the key the value is submitted under.
 */
interface FormFieldViewModel<S : GViewState> {
    var name: String
    var isRequired: Boolean
    var inputValue: String
    var state: S?
    var remoteSiteProperties: Map<String, String>?

    /**
     * Returns whether the value is valid, showing any error on the field.
     */
    fun validateField(): Boolean
}
