/*
 * A bare RecyclerView view holder; OptionAdapter's holders must extend it.
 */
package com.minolio.ecommerce.gravity.option.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)
