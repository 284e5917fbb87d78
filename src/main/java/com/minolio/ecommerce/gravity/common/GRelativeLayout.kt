/*
 * RelativeLayout base for gravity views; subclasses supply viewModel and onLifecycleOwnerAttached
 * from GView.
 */
package com.minolio.ecommerce.gravity.common

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

abstract class GRelativeLayout<S : GViewState, VM>(context: Context, attrs: AttributeSet?) :
    RelativeLayout(context, attrs), GView<S, VM>
