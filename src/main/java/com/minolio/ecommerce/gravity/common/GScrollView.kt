/*
 * ScrollView base for gravity views; subclasses supply viewModel and start observing in
 * onLifecycleOwnerAttached.
 */
package com.minolio.ecommerce.gravity.common

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

abstract class GScrollView<S : GViewState, VM>(context: Context, attrs: AttributeSet?) :
    ScrollView(context, attrs), GView<S, VM>
