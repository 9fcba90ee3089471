/*
 * Lists ProductInventoryItem entries in item_product_list rows through ProductListViewHolder.
 * ProductAdapter uses the same layout in PRODUCTS_SCREEN mode, but this adapter binds a different
 * model and sets no click handlers.
 */
package com.drarorio.singlepos.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drarorio.singlepos.R
import com.drarorio.singlepos.database.model.ProductInventoryItem
import com.drarorio.singlepos.viewholder.ProductListViewHolder

import java.util.ArrayList

class ProductListAdapter(private val productList: ArrayList<ProductInventoryItem>) :
    RecyclerView.Adapter<ProductListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductListViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_product_list, parent, false)
        return ProductListViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProductListViewHolder, position: Int) {
        val product = productList[position]
        holder.bind(product)
    }

    override fun getItemCount(): Int {
        return if (productList.isEmpty()) 0 else productList.size
    }
}
