package com.minolio.ecommerce.gravity.dynamicForm

import com.minolio.ecommerce.gravity.common.GView
import com.minolio.ecommerce.gravity.common.GViewState

/**
 * A view that is one field of a dynamic form. Its view model holds the field's name and value.
 */
interface FormField<S : GViewState, VM : FormFieldViewModel<S>> : GView<S, VM>
