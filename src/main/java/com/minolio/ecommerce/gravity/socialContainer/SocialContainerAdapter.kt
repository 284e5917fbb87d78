package com.minolio.ecommerce.gravity.socialContainer

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.socialButton.SocialButton

/**
 * One SocialButton row per type of the state; a tap reports the row's type to the state's listener
 * while clickable is true.
 */
class SocialContainerAdapter(private val context: Context) :
    RecyclerView.Adapter<SocialContainerAdapter.ViewHolder>() {

    class ViewHolder(val socialButton: SocialButton) : RecyclerView.ViewHolder(socialButton)

    var state: SocialContainerViewState? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var remoteSiteProperties: Map<String, String>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var clickable = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(context).inflate(R.layout.social_container_item, parent, false) as SocialButton
    )

    override fun getItemCount() = state?.socialButtons?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val state = state ?: return
        val type = state.socialButtons[position]
        remoteSiteProperties?.let { holder.socialButton.viewModel.setRemoteSiteProperties(it) }
        holder.socialButton.viewModel.state = type
        holder.socialButton.setOnClickListener {
            if (clickable) state.listener.socialButtonClicked(type)
        }
    }
}
