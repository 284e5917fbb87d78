/*
 * Shows each OptionModel as a checkbox row and keeps a shared MutableLiveData pointing at the
 * adapter's list. Binding a row pushes the list, and clicking a row flips that model's flag in
 * place before pushing it again. Observers therefore always receive the same list object, read
 * with its current flags.
 */
package com.minolio.ecommerce.gravity.option.adapters

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.checkbox.GCheckBox

class CheckboxOptionAdapter(
        val context: Context,
        private val values: List<OptionModel>,
        private val checkboxStateLiveData: MutableLiveData<List<OptionModel>>
) : OptionAdapter<CheckboxOptionAdapter.ViewHolder>() {

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val checkBox: GCheckBox = view.findViewById(R.id.checkbox)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.checkbox_option_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = values.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.checkBox.text = values[position].text
        holder.checkBox.isChecked = values[position].selected
        // Publishing on bind means observers get the list as soon as a row appears, even before
        // any click.
        checkboxStateLiveData.value = values
        holder.checkBox.setOnClickListener {
            values[position].selected = !values[position].selected
            checkboxStateLiveData.value = values
        }
        // Lets clickable spans inside the option text react to taps instead of only toggling the
        // box.
        holder.checkBox.movementMethod = LinkMovementMethod.getInstance()
    }

}
