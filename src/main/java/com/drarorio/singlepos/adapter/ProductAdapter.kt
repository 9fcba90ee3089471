/*
 * Shows BillingItem rows for three screens. It picks the layout from the AdapterType given at
 * construction and passes that type on to each ProductViewHolder. Each row reports four taps by
 * position to optional listeners: the whole row, its remove button, and its plus and minus icons.
 * The adapter never changes productList itself, so what a tap does is left to those listeners.
 */
package com.drarorio.singlepos.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drarorio.singlepos.R
import com.drarorio.singlepos.database.model.BillingItem
import com.drarorio.singlepos.listeners.ItemClickListener
import com.drarorio.singlepos.viewholder.ProductViewHolder

import java.util.ArrayList

class ProductAdapter(
    private val adapterType: AdapterType,
    private val productList: ArrayList<BillingItem>
) :
    RecyclerView.Adapter<ProductViewHolder>() {
    enum class AdapterType {
        BILLING_SCREEN,
        PRODUCTS_SCREEN,
        PRINT_BILLING_SCREEN
    }

    private var itemClickListener: ItemClickListener? = null
    private var removeClickListener: RemoveClickListener? = null
    private var plusClickListener: PlusClickListener? = null
    private var minusClickListener: MinusClickListener? = null

    fun setOnItemClickListener(listener: ItemClickListener) {
        itemClickListener = listener
    }

    fun setOnRemoveClickListener(listener: RemoveClickListener) {
        removeClickListener = listener
    }

    fun setOnPlusClickListener(listener: PlusClickListener) {
        plusClickListener = listener
    }

    fun setOnMinusClickListener(listener: MinusClickListener) {
        minusClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        // PRODUCTS_SCREEN gets item_product_list, while BILLING_SCREEN and PRINT_BILLING_SCREEN
        // both get item_cart_product_list. onBindViewHolder uses btnRemove, ivPlus and ivMinus for
        // every type, so the holder must supply them whichever layout is inflated.
        val viewResId =
            if (adapterType == AdapterType.PRODUCTS_SCREEN) R.layout.item_product_list else R.layout.item_cart_product_list
        val view = LayoutInflater.from(parent.context).inflate(viewResId, parent, false)
        return ProductViewHolder(adapterType, view)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val billingItem = productList[position]

        holder.bind(billingItem)

        // The lambdas capture this bind's position and are replaced on each rebind; a tap whose
        // listener has not been set is ignored.
        holder.itemView.setOnClickListener {
            itemClickListener?.onItemClick(position)
        }

        holder.btnRemove.setOnClickListener {
            removeClickListener?.onRemoveClick(position)
        }

        holder.ivPlus.setOnClickListener {
            plusClickListener?.onPlusClick(position)
        }

        holder.ivMinus.setOnClickListener {
            minusClickListener?.onMinusClick(position)
        }
    }

    override fun getItemCount(): Int {
        return if (productList.isEmpty()) 0 else productList.size
    }

    interface RemoveClickListener {
        fun onRemoveClick(position: Int)
    }

    interface PlusClickListener {
        fun onPlusClick(position: Int)
    }

    interface MinusClickListener {
        fun onMinusClick(position: Int)
    }

}
