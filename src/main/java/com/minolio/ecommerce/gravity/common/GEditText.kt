/*
 * EditText base for gravity views; subclasses must provide viewModel and onLifecycleOwnerAttached.
 */
package com.minolio.ecommerce.gravity.common

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

abstract class GEditText<S : GViewState, VM>(context: Context, attrs: AttributeSet?) :
    EditText(context, attrs), GView<S, VM>
