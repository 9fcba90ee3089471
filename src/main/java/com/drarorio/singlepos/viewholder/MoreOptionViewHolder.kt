/*
 * Renders one tile of an options grid from a MoreOption: its icon, its name and a coloured card
 * behind the icon.
 */
package com.drarorio.singlepos.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.drarorio.singlepos.R
import com.drarorio.singlepos.models.MoreOption

class MoreOptionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    private val imgContainer: CardView = itemView.findViewById(R.id.imgContainer)
    private val imgOptionIcon: ImageView = itemView.findViewById(R.id.imgOptionIcon)
    private val txtOptionName: TextView = itemView.findViewById(R.id.txtOptionName)

    fun bind(moreOption: MoreOption) {
        imgOptionIcon.setImageResource(moreOption.optionIconId)
        txtOptionName.text = moreOption.optionName
        // color is a colour resource id resolved against the row's context; a raw ARGB value
        // passed here would fail the resource lookup.
        imgContainer.setCardBackgroundColor(ContextCompat.getColor(itemView.context, moreOption.color))
    }
}
