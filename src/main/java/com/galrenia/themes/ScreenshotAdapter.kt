/*
 * Binds each bundled screenshot to a view inflated from the caller's layout and passes the tapped
 * position to onClick. ModelAdapter's header indexes SCREENSHOTS directly, so any index stored
 * there must stay below its size of 3.
 */
package com.galrenia.themes

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

internal class ScreenshotAdapter(
    private val layoutRes: Int,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        // The app's bundled screenshots, shown by the list header and the full-screen pager.
        val SCREENSHOTS = intArrayOf(R.drawable.screenshot_1, R.drawable.screenshot_2, R.drawable.screenshot_3)
    }

    override fun getItemCount() = SCREENSHOTS.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as ImageView).setImageResource(SCREENSHOTS[position])
        // The captured position is the adapter index, which stays correct because the array never
        // changes.
        holder.itemView.setOnClickListener { onClick(position) }
    }
}
