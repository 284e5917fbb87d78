/*
 * A LinearLayout base that also carries the GView contract for state S and view model VM.
 */
package com.minolio.ecommerce.gravity.common

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

abstract class GLinearLayout<S : GViewState, VM>(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs), GView<S, VM>
