/*
 * Fills one RecyclerView row for a billing item, in one of two modes fixed by the adapter type
 * given at construction. The constructor looks up all child views once. bind either sets only the
 * product name, or on the billing screen writes the pre-tax unit price, quantity, subtotal,
 * discount, tax and MRP totals and attaches plus and minus click listeners. Those listeners call
 * updateQtyCalculateRates, which reads the same item object again at click time and recomputes the
 * amounts.
 */
package com.drarorio.singlepos.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.adapter.ProductAdapter
import com.drarorio.singlepos.database.model.BillingItem
import com.drarorio.singlepos.util.FormatUtil

import kotlin.math.roundToInt

class ProductViewHolder(
    private val adapterType: ProductAdapter.AdapterType,
    itemView: View
) :
    RecyclerView.ViewHolder(itemView) {
    private val mainContainer: LinearLayout
    private val txtProductName: TextView
    /**
     * This is public, unlike most views here, and this class never attaches a listener to it.
     */
    var btnRemove: ImageView

    private val txtRate: TextView
    private val txtQty: TextView
    private val txtSellPrice: TextView
    private val txtSubTotal: TextView
    private val discountContainer: View
    private val lblDiscountValue: TextView
    private val txtDiscountValue: TextView
    private val taxContainer: View
    private val lblTaxValue: TextView
    private val txtTaxValue: TextView
    private val lblRupeeSignSellPrice: TextView
    private val lblRupeeSignDiscount: TextView
    private val lblRupeeSignTax: TextView
    private val lblRupeeSignRate: TextView
    var ivPlus: ImageView
    var ivMinus: ImageView

    /**
     * This is read once when the holder is created. The subtotal text uses this cached value,
     * while bindForBillingScreen re-reads the preference for the four symbol labels on every bind.
     */
    private val currencySymbol =
        MainApplication.getInstance().preferenceUtil.getString("CURRENCY_SYMBOL")

    init {
        mainContainer = itemView.findViewById(R.id.mainContainer)
        txtProductName = itemView.findViewById(R.id.txtProductName)
        txtRate = itemView.findViewById(R.id.txtRate)
        txtQty = itemView.findViewById(R.id.txtQty)
        txtSellPrice = itemView.findViewById(R.id.txtSellPrice)
        txtSubTotal = itemView.findViewById(R.id.txtSubTotal)
        btnRemove = itemView.findViewById(R.id.btnRemove)
        discountContainer = itemView.findViewById(R.id.discountContainer)
        lblDiscountValue = itemView.findViewById(R.id.lblDiscountValue)
        txtDiscountValue = itemView.findViewById(R.id.txtDiscountValue)
        taxContainer = itemView.findViewById(R.id.taxContainer)
        lblTaxValue = itemView.findViewById(R.id.lblTaxValue)
        txtTaxValue = itemView.findViewById(R.id.txtTaxValue)
        lblRupeeSignSellPrice = itemView.findViewById(R.id.lblRupeeSignSellPrice)
        lblRupeeSignDiscount = itemView.findViewById(R.id.lblRupeeSignDiscount)
        lblRupeeSignTax = itemView.findViewById(R.id.lblRupeeSignTax)
        lblRupeeSignRate = itemView.findViewById(R.id.lblRupeeSignRate)
        ivPlus = itemView.findViewById(R.id.ivPlus)
        ivMinus = itemView.findViewById(R.id.ivMinus)
    }

    fun bind(billingItem: BillingItem) {
        if (adapterType == ProductAdapter.AdapterType.PRODUCTS_SCREEN) {
            bindForProductsScreen(billingItem)
        } else {
            bindForBillingScreen(billingItem)
        }
    }

    private fun bindForBillingScreen(billingItem: BillingItem) {
        lblRupeeSignSellPrice.text =
            MainApplication.getInstance().preferenceUtil.getString("CURRENCY_SYMBOL")
        lblRupeeSignDiscount.text =
            MainApplication.getInstance().preferenceUtil.getString("CURRENCY_SYMBOL")
        lblRupeeSignTax.text =
            MainApplication.getInstance().preferenceUtil.getString("CURRENCY_SYMBOL")
        lblRupeeSignRate.text =
            MainApplication.getInstance().preferenceUtil.getString("CURRENCY_SYMBOL")
        txtProductName.text = billingItem.productName
        // The subtotal is the price net of tax times quantity: sellPriceWithTax 118, taxAmount 18
        // and quantity 3 give (118 - 18) * 3 = 300.
        val subTotal = (billingItem.sellPriceWithTax - billingItem.taxAmount) * billingItem.quantity
        txtSellPrice.text = FormatUtil.decimalFormat(subTotal).toString()
        txtQty.text = billingItem.quantity.toString()
        // The text reads as symbol, pre-tax unit price, x quantity, =, symbol, subtotal; with the
        // numbers above it shows 100 x 3 = 300 between the symbols.
        txtSubTotal.text = currencySymbol + " " +
                FormatUtil.decimalFormat(billingItem.sellPriceWithTax - billingItem.taxAmount) +
                " x " + billingItem.quantity + " = " + currencySymbol + " " +
                FormatUtil.decimalFormat(subTotal)
        // GONE rather than INVISIBLE means a zero or negative rate takes no space. The else branch
        // also hides the row again when a recycled holder showed a discount before.
        if (billingItem.discountRate > 0) {
            discountContainer.visibility = View.VISIBLE
            lblDiscountValue.text = itemView.context.getString(R.string.discount_percentage) + " " +
                    billingItem.discountRate
            // The total discount is rounded to a whole number before formatting: discountAmount
            // 2.4 and quantity 3 give 7.2, which is formatted as 7.0.
            txtDiscountValue.text =
                FormatUtil.decimalFormat((billingItem.discountAmount * billingItem.quantity).roundToInt().toDouble())
        } else {
            discountContainer.visibility = View.GONE
        }
        if (billingItem.taxPercentage > 0) {
            taxContainer.visibility = View.VISIBLE
            lblTaxValue.text = itemView.context.getString(R.string.tax) + " @" +
                    billingItem.taxPercentage + "%"
            // Unlike the discount, the tax total is not rounded: taxAmount 18 and quantity 3 give
            // 54.
            txtTaxValue.text =
                FormatUtil.decimalFormat(billingItem.taxAmount * billingItem.quantity)
        } else {
            taxContainer.visibility = View.GONE
        }
        // The MRP line total is mrp * quantity and does not depend on tax or discount.
        txtRate.text = FormatUtil.decimalFormat(billingItem.mrp * billingItem.quantity)
        // Both listeners only redraw from billingItem and never change quantity themselves.
        // Setting them here replaces any listener put on the same view before bind.
        ivPlus.setOnClickListener {
            updateQtyCalculateRates(billingItem)
        }
        ivMinus.setOnClickListener {
            updateQtyCalculateRates(billingItem)
        }
    }

    /**
     * This uses the same formulas as bindForBillingScreen, but leaves the discount and tax rows'
     * visibility and labels untouched. A change to discountRate or taxPercentage after binding
     * therefore shows only on the next bind.
     */
    private fun updateQtyCalculateRates(billingItem: BillingItem) {
        txtQty.text = billingItem.quantity.toString()
        txtTaxValue.text = FormatUtil.decimalFormat(billingItem.taxAmount * billingItem.quantity)
        txtDiscountValue.text =
            FormatUtil.decimalFormat((billingItem.discountAmount * billingItem.quantity).roundToInt().toDouble())
        val subTotal = (billingItem.sellPriceWithTax - billingItem.taxAmount) * billingItem.quantity
        txtSellPrice.text = FormatUtil.decimalFormat(subTotal).toString()
        txtQty.text = billingItem.quantity.toString()
        txtSubTotal.text = currencySymbol + " " +
            FormatUtil.decimalFormat(billingItem.sellPriceWithTax - billingItem.taxAmount) +
                    " x " + billingItem.quantity + " = " + currencySymbol + " " +
                    FormatUtil.decimalFormat(subTotal)
        txtRate.text = FormatUtil.decimalFormat((billingItem.mrp * billingItem.quantity))
    }

    /**
     * Only the name is set here; every other view keeps what the layout defines.
     */
    private fun bindForProductsScreen(billingItem: BillingItem) {
        txtProductName.text = billingItem.productName
    }
}
