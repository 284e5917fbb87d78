package com.minolio.ecommerce.gravity.dropdown

import android.content.Context
import android.widget.ArrayAdapter

/**
 * Position 0 holds the "choose an option" placeholder, which cannot be picked from the list.
 */
class DropDownArrayAdapter(context: Context, resource: Int, items: MutableList<String>) :
    ArrayAdapter<String>(context, resource, items) {

    override fun isEnabled(position: Int) = position != 0
}
