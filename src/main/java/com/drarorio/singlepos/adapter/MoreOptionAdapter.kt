/*
 * Renders an ArrayList of MoreOption entries with the item_more_list layout, one
 * MoreOptionViewHolder per row. Binding only hands each entry to its holder, and this adapter
 * registers no click listeners. The list is taken at construction and read by index and by size.
 */
package com.drarorio.singlepos.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drarorio.singlepos.R
import com.drarorio.singlepos.models.MoreOption
import com.drarorio.singlepos.viewholder.MoreOptionViewHolder

import java.util.ArrayList

class MoreOptionAdapter(private val moreOptionList: ArrayList<MoreOption>) :
    RecyclerView.Adapter<MoreOptionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreOptionViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_more_list, parent, false)
        return MoreOptionViewHolder(view)
    }

    override fun onBindViewHolder(holder: MoreOptionViewHolder, position: Int) {
        val moreOption = moreOptionList[position]
        holder.bind(moreOption)
    }

    override fun getItemCount(): Int {
        return if (moreOptionList.isEmpty()) 0 else moreOptionList.size
    }
}
