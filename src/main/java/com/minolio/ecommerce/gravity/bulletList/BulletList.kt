/*
 * Shows an optional title above a RecyclerView of bullet rows, both fed from a BulletListViewState
 * held in the view model. Init inflates the layout, wires up an initially empty adapter and seeds
 * the state from the XML strings attribute when one is present. Each state the LiveData delivers
 * is expanded by setup into one BulletItemViewState per string. Every row shares the list's
 * colour, typeface and bullet image, and the rows go to the adapter in a single replacement.
 */
package com.minolio.ecommerce.gravity.bulletList

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.common.GLinearLayout

internal class BulletList(context: Context, attrs: AttributeSet?) :
        GLinearLayout<BulletListViewState, BulletListViewModel>(context, attrs) {
    override val viewModel: BulletListViewModel = BulletListViewModel()

    private lateinit var title: TextView
    private lateinit var stringsRecyclerView: RecyclerView
    private lateinit var adapter: BulletListViewAdapter

    init {
        if (context is LifecycleOwner) onLifecycleOwnerAttached(context)

        View.inflate(context, R.layout.bullet_list, this)

        title = findViewById(R.id.bullet_list_title)

        stringsRecyclerView = findViewById(R.id.bullet_strings)
        stringsRecyclerView.layoutManager = LinearLayoutManager(context)
        adapter = BulletListViewAdapter(context, ArrayList())
        stringsRecyclerView.adapter = adapter

        title.text = null

        // With attributes but no strings entry, no state is assigned here; with no attributes at
        // all, an empty default state is set, so setup receives an empty list.
        if (attrs != null) {
            val attributes = context
                    .obtainStyledAttributes(attrs, R.styleable.BulletList)

            // getTextArray yields CharSequence entries that may carry styling, and toString drops
            // it so the rows hold plain strings.
            val strings = attributes.getTextArray(R.styleable.BulletList_strings)?.map { it.toString() }

            attributes.recycle()

            strings?.let {
                viewModel.state =
                    BulletListViewState(
                        strings = it
                    )
            }
        } else {
            viewModel.state = BulletListViewState()
        }
    }

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        handleLiveData(lifecycleOwner)
    }

    private fun handleLiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.liveData.observe(lifecycleOwner) { state ->
            if (state == null) return@observe

            setup(state)
        }
    }

    private fun setup(state: BulletListViewState) {
        // Null and empty titles both hide the header; the typeface and colour are only applied
        // when the header is shown.
        if (state.title.isNullOrEmpty()) {
            title.visibility = View.GONE
        } else {
            title.visibility = View.VISIBLE
            title.text = state.title

            state.textTypeface?.let { it -> title.typeface = it }
            title.setTextColor(state.textColor)
        }

        // The last bullet has no bottom spacing; all others keep the default spacing
        val bulletItemViewStates = state.strings.mapIndexed { index, string ->
            if (index == state.strings.lastIndex) {
                // Rows are matched by position, so only the last row loses its spacing, even when
                // an earlier entry holds the same string.
                BulletItemViewState(
                    state.textColor,
                    string,
                    state.textTypeface,
                    state.bulletImage,
                    false
                )
            } else {
                // Leaving the fifth argument out keeps includeBottomSpacing true. For strings [a,
                // b, c], rows a and b keep their spacing and c gets false. An empty list yields no
                // states, because mapIndexed never runs.
                BulletItemViewState(
                    state.textColor,
                    string,
                    state.textTypeface,
                    state.bulletImage
                )
            }
        }

        // The row states are rebuilt in full on every new state, even when only the title changed.
        adapter.replaceItems(bulletItemViewStates)
    }
}
