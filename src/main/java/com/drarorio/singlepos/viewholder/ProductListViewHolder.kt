/*
 * Fills one product list row from a ProductInventoryItem: its name, its sell price with the
 * currency symbol from preferences, its hsn_sac_code, its product code and its opening stock.
 */
package com.drarorio.singlepos.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.database.model.ProductInventoryItem
import com.drarorio.singlepos.util.FormatUtil

class ProductListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val txtProductName: TextView = itemView.findViewById(R.id.txtProductName)
    private val txtRate: TextView = itemView.findViewById(R.id.txtRate)
    private val txtProductCode: TextView = itemView.findViewById(R.id.txtProductCode)
    private val txtHSN: TextView = itemView.findViewById(R.id.txtHSN)
    private val txtStock: TextView = itemView.findViewById(R.id.txtStock)

    /**
     * Read once per holder, at construction.
     */
    private val currencySymbol = MainApplication.instance.preferenceUtil.getString("CURRENCY_SYMBOL")

    fun bind(item: ProductInventoryItem) {
        txtProductName.text = item.productName
        txtRate.text = (currencySymbol + " " + FormatUtil.formatToTwoDecimal(item.sellPrice))
        // An empty code shows '-' so the column is never blank; any other code is shown as stored.
        if (item.hsn_sac_code.isEmpty()) {
            txtHSN.text = "-"
        } else {
            txtHSN.text = item.hsn_sac_code
        }
        if (item.productCode.isEmpty()) {
            txtProductCode.text = "-"
        } else {
            txtProductCode.text = item.productCode
        }
        // The stock shown is openingStock as stored; nothing here subtracts sales from it.
        txtStock.text = item.openingStock.toString()
    }
}
