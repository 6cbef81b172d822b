/*
 * Feeds the main list. Position 0 is a header that shows one of ScreenshotAdapter's bundled
 * screenshots, and positions 1 and up show the names given to updateData, shifted by one. Tapping
 * the header asks ThemeUi for the full-screen preview at the current shot. Tapping a name opens
 * that theme's pack. The chosen shot lives in the companion, so every adapter instance shares it
 * for the life of the process.
 */
package com.galrenia.themes

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

internal class ModelAdapter(private val themeUi: ThemeUi) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        // The screenshot that the header shows, set when the full-screen preview closes.
        private var selectedIndex = 0

        fun setSelectedIndex(index: Int) {
            selectedIndex = index
        }
    }

    private var list: List<ModelData> = emptyList()

    fun updateData(list: MutableList<ModelData>) {
        this.list = list
        notifyDataSetChanged()
    }

    // Row 0 is the header (view type 1, the full row); the sister themes follow, two to a row.
    override fun getItemViewType(position: Int) = if (position == 0) 1 else 0

    /**
     * The +1 is the header, so an empty or failed load still has 1 item.
     */
    override fun getItemCount() = list.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 1) R.layout.item_header else R.layout.item_theme
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position == 0) {
            (holder.itemView as ImageView).setImageResource(ScreenshotAdapter.SCREENSHOTS[selectedIndex])
            holder.itemView.setOnClickListener { themeUi.openFullPreview(selectedIndex) }
        } else {
            // For example, position 1 binds list[0], the first sister theme.
            val model = list[position - 1]
            (holder.itemView as TextView).text = model.name
            holder.itemView.setOnClickListener { themeUi.openLink(model.pack) }
        }
    }
}
