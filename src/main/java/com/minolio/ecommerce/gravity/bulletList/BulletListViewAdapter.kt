/*
 * Feeds a RecyclerView with bullet rows, each a BulletItem view built in code. The adapter keeps
 * the ArrayList passed to it rather than a copy, so replaceItems also changes the caller's list.
 */
package com.minolio.ecommerce.gravity.bulletList

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * One BulletItem row per state; binding a row hands its state to the row's view model.
 */
internal class BulletListViewAdapter(
    private val context: Context,
    private val items: ArrayList<BulletItemViewState>
) : RecyclerView.Adapter<BulletListViewAdapter.ViewHolder>() {

    class ViewHolder(val bulletItem: BulletItem) : RecyclerView.ViewHolder(bulletItem)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * Created without XML attributes. The layout params set here make each row fill the width
         * and wrap its content's height.
         */
        val bulletItem = BulletItem(context, null)
        bulletItem.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return ViewHolder(bulletItem)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows are reused, so each bind overwrites the state left by the previous item.
        holder.bulletItem.viewModel.state = items[position]
    }

    fun replaceItems(newItems: List<BulletItemViewState>) {
        // Clears and refills the constructor's list in place, then redraws every row, with no
        // per-item change animations.
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }
}
