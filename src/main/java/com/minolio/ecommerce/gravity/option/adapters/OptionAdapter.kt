/*
 * A RecyclerView adapter base whose view holders must be BaseViewHolder subclasses.
 */
package com.minolio.ecommerce.gravity.option.adapters

import androidx.recyclerview.widget.RecyclerView

abstract class OptionAdapter<VH : BaseViewHolder> : RecyclerView.Adapter<VH>()
