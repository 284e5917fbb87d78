/*
 * A RadioButton base implementing GView, so subclasses expose a view model VM for state S.
 */
package com.minolio.ecommerce.gravity.common

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton

abstract class GRadioButton<S : GViewState, VM>(context: Context, attrs: AttributeSet?) :
    RadioButton(context, attrs), GView<S, VM>
