/*
 * Shows OptionModel entries as radio button rows with single selection. A click publishes the
 * clicked model through LiveData and marks it as the only selected model. It then rebinds every
 * row so the old choice unchecks.
 */
package com.minolio.ecommerce.gravity.option.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.radiobutton.GRadioButton

class RadioButtonOptionAdapter(
        val context: Context,
        private val values: List<OptionModel>,
        private val selectedOptionLiveData: MutableLiveData<OptionModel>
) : OptionAdapter<RadioButtonOptionAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val radioButton: GRadioButton = itemView.findViewById(R.id.radio_button)
        var spacing: TextView = itemView.findViewById(R.id.spacing)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.radio_button_option_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = values.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.radioButton.isChecked = values[position].selected
        holder.radioButton.text = values[position].text
        // getDimension returns pixels, and dividing by density turns them into dp for the sp-based
        // setter. For example, 24px at density 2.0 gives 12.
        holder.radioButton.textSize = context.resources.getDimension(R.dimen.bullet_list_text_size) /
                context.resources.displayMetrics.density
        // A new listener replaces the old one on each bind, so a recycled holder acts for its
        // current position.
        holder.radioButton.setOnClickListener {
            selectedOptionLiveData.value = values[position]
            // OptionModel does not override equals, so this compares identity. Only the clicked
            // instance ends up selected, even if two options have equal text.
            values.forEach { model -> model.selected = model == values[position] }
            // A full refresh is needed because the previously checked row is a different holder
            // that must be redrawn unchecked.
            notifyDataSetChanged()
        }
        // Hides the trailing spacer on the last row; a recycled holder gets it back on other rows.
        holder.spacing.visibility = if (values.lastIndex == position) View.GONE else View.VISIBLE
    }

}
