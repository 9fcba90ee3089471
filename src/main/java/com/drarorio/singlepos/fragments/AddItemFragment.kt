/*
 * Runs a dialog that builds billing lines one at a time from a product name, quantity, MRP, sale
 * rate and discount fields, and keeps a running subtotal and total as the user types.
 * onViewCreated binds the views, restricts their input, attaches text watchers and click handlers,
 * and pre-fills from an optional BillingItem argument. Watchers on the product name, quantity and
 * discount amount recompute the dependent fields, and any recalculation that writes back into a
 * watched field detaches that field's watcher first so it does not fire on its own output. Save &
 * New and Save validate, turn the fields into a BillingItem through getProduct and collect it in
 * billingItemList, which Save and Close hand to the registered listener.
 */
package com.drarorio.singlepos.fragments

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.drarorio.singlepos.R
import com.drarorio.singlepos.alerts.BaseAlert
import com.drarorio.singlepos.database.model.BillingItem
import com.drarorio.singlepos.database.model.InventoryItem
import com.drarorio.singlepos.database.model.Product
import com.drarorio.singlepos.util.FilterUtil
import com.drarorio.singlepos.util.FormatUtil
import com.drarorio.singlepos.viewmodel.ProductViewModel

import kotlin.math.roundToInt

import kotlinx.coroutines.launch

open class AddItemFragment : BaseAlert() {
    lateinit var btnSaveAndNew: Button
    lateinit var btnSave: Button
    private lateinit var btnClose: ImageView
    lateinit var txtProductName: AutoCompleteTextView
    lateinit var txtQuantity: EditText
    lateinit var txtMRP: EditText
    lateinit var txtSaleRate: EditText
    lateinit var txtDiscountRate: EditText
    lateinit var txtDiscountAmount: EditText
    private lateinit var totalSummaryView: View
    lateinit var txtSubtotal: TextView
    lateinit var txtTotalAmount: TextView
    /**
     * Collects every line saved through Save & New and Save during this dialog's life; it is
     * passed whole to the listener, never cleared here.
     */
    private val billingItemList = ArrayList<BillingItem>()
    /**
     * The line being edited: set from the fragment argument, created on demand by getProduct, and
     * reset to null by clearUI so the next save starts a fresh object.
     */
    private var billingItem: BillingItem? = null
    /**
     * Filled when a product is picked from the dropdown and set back to null at the end of
     * getProduct; its presence decides which branch getProduct and calculateTotalAmountByQty take.
     */
    var inventoryItem: InventoryItem? = null
    var product: Product? = null
    lateinit var viewModel: ProductViewModel
    /**
     * Set by the dropdown item click and read and reset by onProductNameTextChanged, which then
     * keeps prices locked instead of clearing them.
     */
    var isProductSelected = false
    /**
     * The watchers are kept in fields so the same instances can be removed and re-added around
     * code that fills the fields.
     */
    lateinit var productNameChanger: TextWatcher
    lateinit var qtyChanger: TextWatcher
    lateinit var discountAmountChanger: TextWatcher
    /**
     * The discount fields' starting background, restored by clearUI.
     */
    private lateinit var originalEditTextBG: Drawable

    /**
     * Receives the full list of saved lines when the dialog closes through Save or Close.
     */
    interface SetResultListener {
        fun onSetResult(billingItemList: ArrayList<BillingItem>)
    }

    private var resultListener: SetResultListener? = null

    companion object {
        private const val KEY_PRODUCT_DATA = "PRODUCT_DATA"
        const val TAG = "AddItemDialog"

        /**
         * The argument bundle only carries a key when an item is given, so onViewCreated's
         * containsKey check tells edit mode from new-entry mode.
         */
        fun newInstance(
            billingItem: BillingItem? = null
        ): AddItemFragment {
            val args = Bundle()
            when {
                billingItem != null -> {
                    args.putSerializable(KEY_PRODUCT_DATA, billingItem)
                }
            }
            val fragment = AddItemFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_add_item, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment; the coroutines for the name search and product selection are
        // launched in its viewModelScope.
        viewModel = ViewModelProvider(this)[ProductViewModel::class.java]

        if (arguments != null && arguments!!.containsKey(KEY_PRODUCT_DATA)) {
            billingItem = arguments?.getSerializable(KEY_PRODUCT_DATA) as BillingItem?
        }

        txtProductName = view.findViewById(R.id.txtProductName)
        txtQuantity = view.findViewById(R.id.txtQuantity)
        txtMRP = view.findViewById(R.id.txtMRP)
        txtSaleRate = view.findViewById(R.id.txtRate)
        totalSummaryView = view.findViewById(R.id.totalSummaryView)
        txtSubtotal = view.findViewById(R.id.txtSubtotal)
        txtDiscountRate = view.findViewById(R.id.txtDiscountRate)
        txtDiscountAmount = view.findViewById(R.id.txtDiscountAmount)
        txtTotalAmount = view.findViewById(R.id.txtTotalAmount)
        btnSaveAndNew = view.findViewById(R.id.btnSaveAndNew)
        btnSave = view.findViewById(R.id.btnSave)
        btnClose = view.findViewById(R.id.btnClose)

        txtQuantity.inputType = InputType.TYPE_CLASS_NUMBER
        txtQuantity.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        txtQuantity.filters = arrayOf(FilterUtil.digitsFilterText)

        // Signed decimal number input for price and discount fields
        txtMRP.inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
        txtMRP.setRawInputType(
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
        )
        txtMRP.filters = arrayOf(FilterUtil.fractionalFilterText)

        txtDiscountRate.inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
        txtDiscountRate.setRawInputType(
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
        )
        txtDiscountRate.filters = arrayOf(FilterUtil.fractionalFilterText)

        txtDiscountAmount.inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
        txtDiscountAmount.setRawInputType(
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
        )
        txtDiscountAmount.filters = arrayOf(FilterUtil.fractionalFilterText)

        // Captured before anything changes the background, so clearUI can put the original back.
        originalEditTextBG = txtDiscountRate.background

        // Watchers must be created before registerEvents attaches them, since they are lateinit;
        // updateUI runs last so that pre-filling sees every view bound and every watcher in place.
        registerTextWatcher()
        registerEvents()
        updateUI(billingItem)
    }

    override fun onStart() {
        super.onStart()
        // Stretches the dialog window to full width and fits its height to the content each time
        // the fragment starts.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setOnResultListener(listener: SetResultListener) {
        resultListener = listener
    }

    private fun registerTextWatcher() {
        productNameChanger = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke launches its own lookup coroutine, which may change the dropdown
                // and the price fields.
                viewModel.viewModelScope.launch { onProductNameTextChanged(s) }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        }

        qtyChanger = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any quantity edit rescales subtotal, discount and total through
                // calculateTotalAmountByQty.
                calculateTotalAmountByQty()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        }

        discountAmountChanger = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Typing a discount amount derives the discount percentage and the per-unit sale
                // rate from it.
                calculateDiscountRateAndSaleRate()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        }
    }

    private fun registerEvents() {
        txtProductName.addTextChangedListener(productNameChanger)
        txtQuantity.addTextChangedListener(qtyChanger)
        txtDiscountAmount.addTextChangedListener(discountAmountChanger)

        // Keeps the dialog open: the validated line goes into the list and the form is cleared for
        // the next entry.
        btnSaveAndNew.setOnClickListener {
            if (validate()) {
                billingItemList.add(getProduct())
                clearUI()
            }
        }

        // Adds the current line, then hands the whole list, including lines saved earlier with
        // Save & New, to the listener before dismissing.
        btnSave.setOnClickListener {
            if (validate()) {
                billingItemList.add(getProduct())
                resultListener?.onSetResult(billingItemList)
                dismiss()
            }
        }

        // Closing without saving still reports the lines saved so far; the unsaved entry in the
        // fields is dropped.
        btnClose.setOnClickListener {
            resultListener?.onSetResult(billingItemList)
            dismiss()
        }


        txtProductName.setOnItemClickListener { adapterView, _, position, _ ->
            isProductSelected = true
            viewModel.viewModelScope.launch { onProductSelected(adapterView, position) }

        }
    }

    /**
     * Locks the prices of a product picked from the list and unlocks them for one typed by hand;
     * the discount amount stays editable for a picked product (onProductSelected enables it).
     */
    fun allowEditPrice(isAllow: Boolean) {
        txtMRP.isEnabled = isAllow
        txtSaleRate.isEnabled = isAllow
        txtDiscountRate.isEnabled = isAllow
        // This method can only enable the discount amount, never disable it; disabling happens in
        // clearUI.
        txtDiscountAmount.isEnabled = isAllow || txtDiscountAmount.isEnabled
    }

    private suspend fun onProductNameTextChanged(s: CharSequence?) {
        // Each text change rebuilds the dropdown from a fresh name query; products!! throws if the
        // query returns null.
        val products = viewModel.getProductsByName(s.toString())
        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_dropdown_item_1line,
            products!!
        )
        txtProductName.setAdapter(adapter)

        // A change caused by a selection locks the prices and consumes the flag. Any hand-typed
        // change unlocks them and wipes every price and total field, so editing the name after a
        // pick discards the picked prices.
        if(isProductSelected) {
            allowEditPrice(false)
            isProductSelected = false
        }
        else {
            allowEditPrice(true)

            txtMRP.setText("")
            txtSaleRate.setText("")
            txtDiscountRate.setText("")
            txtDiscountAmount.setText("")
            txtSubtotal.setText("")
            txtTotalAmount.setText("")
        }

    }

    //region Product Selected Listener
    private suspend fun onProductSelected(parent: AdapterView<*>, position: Int)
    {
        try{
            // Handle item selection
            product = parent.adapter.getItem(position) as Product

            // The inventory row for the chosen product supplies MRP, sale rate and discounts; any
            // of them may be null, in which case the field is set to null text.
            inventoryItem = viewModel.getInventoryItemByProduct(product!!.productId)

            // Detach watchers while the fields are filled programmatically
            txtQuantity.removeTextChangedListener(qtyChanger)
            txtDiscountAmount.removeTextChangedListener(discountAmountChanger)

            txtMRP.setText(inventoryItem?.mrp?.let { FormatUtil.formatToTwoDecimal(it) })

            txtSaleRate.setText(inventoryItem?.sellPriceWithTax?.let { FormatUtil.formatToTwoDecimal(
                it) })
            txtQuantity.setText("1")

            // Populate discount fields
            txtDiscountRate.setText(inventoryItem?.discountRate?.let { FormatUtil.decimalFormat(it) })
            // The stored inventory discount is per unit; with quantity 1 the field shows it as the
            // line total too.
            txtDiscountAmount.setText(inventoryItem?.discountAmount?.let { FormatUtil.formatToTwoDecimal(it) })
            // Clear field errors
            txtMRP.error = null
            txtQuantity.error = null
            // A picked product has its price fields locked but keeps the discount amount open for
            // manual entry.
            txtDiscountAmount.isEnabled = true


            // Computes the totals once, with all fields filled and quantity 1, before the watchers
            // come back.
            calculateTotalSummaryAmount()

            txtQuantity.addTextChangedListener(qtyChanger)
            txtDiscountAmount.addTextChangedListener(discountAmountChanger)
        }
        catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
    //endregion

    fun validate(): Boolean {
        // Checks are not short-circuited, so one call can put errors on several fields at once,
        // except the quantity check below, which returns early.
        var isValid = true
        if (txtProductName.text.toString().trim().isEmpty()) {
            isValid = false
            txtProductName.error = getString(R.string.error_empty_product_name)
        }

        if (txtQuantity.text.toString().trim().isEmpty()) {
            isValid = false
            txtQuantity.error = getString(R.string.error_empty_quantity)
        }

        // A lone "." holds no number, as an empty field does.
        if (txtMRP.text.toString().trim().isEmpty() || txtMRP.text.toString().trim() == ".") {
            isValid = false
            txtMRP.error = getString(R.string.error_empty_mrp)
        }

        // Only a lone "." is rejected here; an empty discount amount is allowed and means no
        // discount.
        if(txtDiscountAmount.text.toString().trim() == ".") {
            isValid = false
            txtDiscountAmount.error = getString(R.string.error_invalid_discount)
        }

        // An empty quantity counts as 0 and fails the next check.
        val qty = if (txtQuantity.text.isNotEmpty()) txtQuantity.text.toString().toDouble() else 0.0
        if (qty <= 0) {
            isValid = false
            txtQuantity.error = getString(R.string.error_invalid_qty)
            // Returning early skips the discount check, since it divides by the quantity.
            return false
        }

        // The discount per unit must not exceed the MRP
        if (txtDiscountAmount.text.trim().isNotEmpty()  && txtDiscountAmount.text.toString() != ".") {
            // The field holds the line's total discount, so dividing by quantity gives the
            // per-unit discount. For example, discount 120, quantity 2 and MRP 50 give 60 per
            // unit, which is above 50 and fails.
            if (txtMRP.text.trim().isNotEmpty() && txtMRP.text.toString().trim() != ".") {
                val discountAmount = txtDiscountAmount.text.toString().toDouble()
                val rate = discountAmount / qty
                val mrp = txtMRP.text.toString().toDouble()

                if (rate > mrp) {
                    isValid = false
                    txtDiscountAmount.error = getString(R.string.error_invalid_mrp_rate)
                }
            }
        }
        return isValid
    }

    /**
     * In edit mode the stored line is shown; otherwise only the quantity is defaulted to 1.
     */
    private fun updateUI(billingItem: BillingItem?) {
        if (billingItem != null) {
            // Watchers are detached so that setting the name does not run the search, which with
            // isProductSelected false would unlock and clear the prices, and so that the other
            // setText calls do not trigger recalculation.
            txtProductName.removeTextChangedListener(productNameChanger)
            txtDiscountAmount.removeTextChangedListener(discountAmountChanger)
            txtQuantity.removeTextChangedListener(qtyChanger)
            txtProductName.setText(billingItem.productName)
            txtMRP.setText(FormatUtil.formatToTwoDecimal(billingItem.mrp))
            txtSaleRate.setText(FormatUtil.formatToTwoDecimal(billingItem.sellPriceWithTax))
            txtDiscountRate.setText(FormatUtil.formatToTwoDecimal(billingItem.discountRate))
            // The stored discount amount is per unit; calculateTotalAmount below turns it into the
            // line total in the field.
            txtDiscountAmount.setText(FormatUtil.formatToTwoDecimal(billingItem.discountAmount))
            // Quantity is shown as a whole number, dropping any fraction in the stored value.
            txtQuantity.setText(billingItem.quantity.toInt().toString())
            txtProductName.addTextChangedListener(productNameChanger)
            txtDiscountAmount.addTextChangedListener(discountAmountChanger)
            txtQuantity.addTextChangedListener(qtyChanger)
            calculateTotalAmount()
        } else {
            // Watchers are already attached here, so this runs calculateTotalAmountByQty against
            // an empty MRP and fills zeros.
            txtQuantity.setText("1")
        }
    }

    /**
     * Each setText below runs the attached watchers, so the name search and the quantity and
     * discount recalculations all fire while the form is cleared.
     */
    private fun clearUI() {
        txtProductName.setText("")
        txtQuantity.setText("")
        txtMRP.setText("")
        txtDiscountAmount.setText("")
        txtDiscountRate.setText("")
        txtSaleRate.setText("")
        txtSubtotal.text = ""
        txtTotalAmount.text = ""
        txtDiscountAmount.isEnabled = false
        txtDiscountRate.isEnabled = false
        txtDiscountAmount.background = originalEditTextBG
        txtDiscountRate.background = originalEditTextBG
        // Forgetting the edited item makes the next getProduct create a new BillingItem instead of
        // overwriting the one already added to the list.
        billingItem = null
        txtProductName.requestFocus()
    }

    /**
     * Treats the discount amount as the total for the whole line. For example, quantity 2, MRP 50
     * and discount 10 give a line amount of 100, a rate of 10.0 % and a sale rate of 50 - 10/2 =
     * 45.
     */
    private fun calculateDiscountRateAndSaleRate() {
        val quantity = if (txtQuantity.text.isNotEmpty()) txtQuantity.text.toString().toDouble() else 1.0
        // An empty quantity counts as 1 and an empty or lone "." MRP as 0, as in every calculation
        // method here.
        val mrp = if (txtMRP.text.isNotEmpty() && txtMRP.text.toString() != ".") txtMRP.text.toString().toDouble() else 0.0
        val totalAmount = quantity * mrp
        val discountAmount: Double
        val discountRate: Double
        if (txtDiscountAmount.text.isNotEmpty()) {
            // A zero line amount would make the percentage divide by zero, so the rate and amount
            // fall back to 0.
            if (txtDiscountAmount.text.toString() != "." && totalAmount > 0) {
                discountAmount = txtDiscountAmount.text.toString().toDouble()
                discountRate = FormatUtil.formatToDecimal((100*discountAmount)/totalAmount, 3).toDouble()
            } else {
                discountAmount = 0.0
                discountRate = 0.0
            }
        } else {
            discountAmount = 0.0
            discountRate = 0.0
        }

        var saleRate = mrp

        if (discountAmount > 0) {
            saleRate = mrp - (discountAmount/quantity)
        }

        // Only the rate and sale rate are written; the discount amount field the user is typing in
        // is left alone.
        txtDiscountRate.setText(discountRate.toString())
        txtSaleRate.setText(FormatUtil.formatToTwoDecimal(saleRate))
        calculateTotalAmountAfterDiscount()
    }

    /**
     * Works from the percentage instead: quantity 3, MRP 200 and rate 5 give 10 per unit, a
     * discount amount of 30 and a sale rate of 190.
     */
    private fun calculateDiscountAmountAndSaleRate() {
        val quantity = if (txtQuantity.text.isNotEmpty()) txtQuantity.text.toString().toDouble() else 1.0
        val mrp = if (txtMRP.text.isNotEmpty() && txtMRP.text.toString() != ".") txtMRP.text.toString().toDouble() else 0.0
        val discountRate: Double = if (txtDiscountRate.text.isNotEmpty() && txtDiscountRate.text.toString() != ".") {
            txtDiscountRate.text.toString().toDouble()
        } else {
            0.0
        }
        val totalDiscountAmount: Double = if (discountRate > 0.0) (mrp * discountRate) / 100 else 0.0
        val discountAmount = quantity * totalDiscountAmount

        // The watcher is detached so writing the amount does not trigger the reverse calculation
        // from amount to rate.
        txtDiscountAmount.removeTextChangedListener(discountAmountChanger)
        txtDiscountAmount.setText(FormatUtil.formatToTwoDecimal(discountAmount))
        txtDiscountAmount.addTextChangedListener(discountAmountChanger)

        var saleRate = mrp

        if (totalDiscountAmount > 0) {
            saleRate = mrp - totalDiscountAmount
        }

        // The sale rate is rounded to two places before being formatted for display.
        val formattedSaleRate = FormatUtil.formatToDecimal(saleRate, 2).toDouble()
        txtSaleRate.setText(FormatUtil.formatToTwoDecimal(formattedSaleRate))
        calculateTotalAmount()
    }

    /**
     * Subtracts the discount field as the line's total discount: quantity 2, MRP 50 and discount
     * 10 give subtotal 100 and total 90.
     */
    private fun calculateTotalAmountAfterDiscount() {
        val quantity = if (txtQuantity.text.isNotEmpty()) txtQuantity.text.toString().toDouble() else 1.0
        val mrp = if (txtMRP.text.isNotEmpty() && txtMRP.text.toString() != ".") txtMRP.text.toString().toDouble() else 0.0
        var discountAmount = 0.0

        if(txtDiscountAmount.text.isNotEmpty()) {
            if(txtDiscountAmount.text.toString() != ".") {
                discountAmount = txtDiscountAmount.text.toString().toDouble()
            }
        }

        val subTotalAmount = quantity * mrp
        val totalAmount = subTotalAmount - discountAmount

        txtSubtotal.text = FormatUtil.formatToTwoDecimal(subTotalAmount)
        txtTotalAmount.text = FormatUtil.formatToTwoDecimal(totalAmount)
    }

    /**
     * Unlike calculateTotalAmountAfterDiscount, this reads the discount field as a per-unit value
     * and multiplies it by quantity, so it must run only while the field holds a per-unit amount,
     * as updateUI ensures.
     */
    private fun calculateTotalAmount() {
        val quantity = if (txtQuantity.text.isNotEmpty()) txtQuantity.text.toString().toDouble() else 1.0
        val mrp =
            if (txtMRP.text.isNotEmpty() && txtMRP.text.toString() != ".") txtMRP.text.toString().toDouble()
            else 0.0
        var discountAmount = 0.0

        if(txtDiscountAmount.text.isNotEmpty()) {
            if(txtDiscountRate.text.toString() != ".") {
                discountAmount = txtDiscountAmount.text.toString().toDouble()
            }
        }

        val subTotalAmount = quantity * mrp
        // For example, quantity 3, MRP 20 and per-unit discount 4 give subtotal 60, total 48, and
        // 12.00 written back into the discount field.
        val totalAmount = subTotalAmount - (discountAmount * quantity)

        discountAmount = FormatUtil.formatToDecimal(discountAmount*quantity, 2).toDouble()
        // Detaching stops the write-back of the line discount from running
        // calculateDiscountRateAndSaleRate.
        txtDiscountAmount.removeTextChangedListener(discountAmountChanger)
        txtSubtotal.text = FormatUtil.formatToTwoDecimal(subTotalAmount)
        txtDiscountAmount.setText(FormatUtil.formatToTwoDecimal(discountAmount))
        txtTotalAmount.text = FormatUtil.formatToTwoDecimal(totalAmount)
        txtDiscountAmount.addTextChangedListener(discountAmountChanger)
    }

    /**
     * Same per-unit reading as calculateTotalAmount; onProductSelected calls it while the field
     * holds the inventory's per-unit discount and quantity is 1.
     */
    fun calculateTotalSummaryAmount() {
        val quantity = if (txtQuantity.text.isNotEmpty()) txtQuantity.text.toString().toDouble() else 1.0
        val mrp =
            if (txtMRP.text.isNotEmpty()) {
                when(txtMRP.text.toString()) {
                    "." -> { 0.0 }
                    else -> {
                        txtMRP.text.toString().toDouble()
                    }
                }

            }
            else 0.0

        var discountAmount = 0.0

        if(txtDiscountAmount.text.isNotEmpty() && txtDiscountAmount.text.toString() != ".") {
            discountAmount = txtDiscountAmount.text.toString().toDouble()
        }

        val subTotalAmount = quantity * mrp
        val totalAmount = subTotalAmount - (discountAmount * quantity)

        discountAmount = FormatUtil.formatToDecimal(discountAmount*quantity, 2).toDouble()
        txtDiscountAmount.removeTextChangedListener(discountAmountChanger)
        txtSubtotal.text = FormatUtil.formatToTwoDecimal(subTotalAmount)
        txtDiscountAmount.setText(FormatUtil.formatToTwoDecimal(discountAmount))
        txtTotalAmount.text = FormatUtil.formatToTwoDecimal(totalAmount)
        txtDiscountAmount.addTextChangedListener(discountAmountChanger)
    }

    /**
     * Uses the per-unit discount of the edited item, or else of the picked product, and ignores
     * whatever amount is typed in the field. With neither present, a quantity change resets the
     * discount to 0.
     */
    private fun calculateTotalAmountByQty() {
        val quantity = if (txtQuantity.text.isNotEmpty()) txtQuantity.text.toString().toDouble() else 1.0
        val mrp =
            if (txtMRP.text.isNotEmpty() && txtMRP.text.toString() != ".") txtMRP.text.toString().toDouble()
            else 0.0

        // Per-unit discount of the edited billing item or the selected inventory item
        val unitDiscountAmount = when {
            billingItem != null -> {
                billingItem?.discountRate!!
                billingItem?.discountAmount!!
            }
            inventoryItem != null -> {
                inventoryItem?.discountRate!!
                inventoryItem?.discountAmount!!
            }
            else -> {
                0.0
            }
        }

        var discountAmount = FormatUtil.formatToDecimal(0.0, 2).toDouble()
        val subTotalAmount: Double
        val totalAmount: Double

        // For example, quantity 4, MRP 25 and per-unit discount 2 give subtotal 100, discount 8
        // and total 92. A quantity of 0 zeroes the subtotal and total and leaves the discount at
        // 0.
        if(quantity > 0) {
            subTotalAmount = quantity * mrp
            discountAmount = unitDiscountAmount * quantity
            totalAmount = subTotalAmount.minus(discountAmount)
        } else {
            subTotalAmount = 0.0
            totalAmount = 0.0
        }

        txtDiscountAmount.removeTextChangedListener(discountAmountChanger)
        txtSubtotal.text = FormatUtil.formatToTwoDecimal(subTotalAmount)
        txtDiscountAmount.setText(FormatUtil.formatToTwoDecimal(discountAmount))
        txtTotalAmount.text = FormatUtil.formatToTwoDecimal(totalAmount)
        txtDiscountAmount.addTextChangedListener(discountAmountChanger)
    }

    /**
     * Builds or updates the BillingItem from the current state; callers run validate first, since
     * the MRP and sale rate parses below throw on empty or invalid text.
     */
    fun getProduct(): BillingItem {
        if (billingItem == null) {
            billingItem = BillingItem()
        }

        // Product identity is only set for a product picked from the dropdown; a hand-typed name
        // leaves these fields as they were.
        product?.let {
            billingItem?.productId = it.productId
            billingItem?.shortName = it.shortName.toString()
        }

        // A picked product copies its full inventory record; the null assertions throw if any of
        // these inventory values is missing.
        if (inventoryItem != null) {
            billingItem?.inventoryId = inventoryItem!!.id
            billingItem?.taxIncluded = inventoryItem!!.taxIncluded
            billingItem?.taxPercentage = inventoryItem!!.taxPercentage!!
            billingItem?.taxAmount = inventoryItem!!.taxAmount!!
            billingItem?.sellPrice = inventoryItem!!.sellPrice!!
            billingItem?.sellPriceWithTax = inventoryItem!!.sellPriceWithTax!!
            billingItem?.mrp = inventoryItem!!.mrp!!
            billingItem?.openingStock = inventoryItem!!.openingStock!!
            billingItem?.minimumStock = inventoryItem!!.minimumStock!!
            billingItem?.purchasePrice = inventoryItem!!.purchasePrice!!
            billingItem?.discountRate = inventoryItem!!.discountRate!!
            billingItem?.discountAmount = inventoryItem!!.discountAmount!!
            billingItem?.batchNumber = inventoryItem?.batchNumber.toString()
            billingItem?.expiryDate = inventoryItem?.expiryDate.toString()
        } else {
            // A hand-typed product derives the discount from the percentage field. For example,
            // MRP 80 and rate 12.5 give a discount of 10, rounded to a whole number, and a sale
            // rate of 70, which is also written back to the sale rate field.
            val mrp = txtMRP.text.toString().trim().toDouble()
            var saleRate = mrp
            var discountRate = 0.0

            if(txtDiscountRate.text.isNotEmpty()) {
                if(txtDiscountRate.text.toString() != ".") {
                    discountRate = txtDiscountRate.text.toString().trim().toDouble()
                    billingItem?.discountRate = discountRate
                    if (discountRate > 0.0) {
                        val discountAmount = ((mrp * discountRate)/100).roundToInt().toDouble()
                        billingItem?.discountAmount = discountAmount
                    }
                }
            }

            if(discountRate > 0.0) {
                saleRate = mrp - ((mrp* discountRate)/100)
            }
            val formattedSaleRate = FormatUtil.decimalFormat(saleRate).toDouble()
            txtSaleRate.setText(formattedSaleRate.toString())
            billingItem?.sellPriceWithTax = formattedSaleRate
        }
        // An empty quantity defaults to 1, matching the calculation methods.
        val qty = if (txtQuantity.text.trim().isEmpty()) {
            1.0
        } else {
            txtQuantity.text.toString().trim().toDouble()
        }

        val discountAmt = if (txtDiscountAmount.text.trim().isEmpty()) {
            0.0
        } else {
            txtDiscountAmount.text.toString().trim().toDouble()
        }

        // Discount is stored per unit
        var discountAmount = 0.0
        // The field holds the line's total discount, stored per unit: 30 over quantity 3 is stored
        // as 10.
        if(discountAmt > 0.0) {
            discountAmount = discountAmt/qty
        }

        billingItem?.quantity = qty
        billingItem?.productName = txtProductName.text.trim().toString()
        // These field values overwrite whatever the inventory branch copied, so prices and
        // discounts always follow what the dialog shows.
        billingItem?.mrp = txtMRP.text.toString().trim().toDouble()
        billingItem?.sellPrice = txtSaleRate.text.toString().trim().toDouble()
        billingItem?.sellPriceWithTax = txtSaleRate.text.toString().trim().toDouble()
        billingItem?.discountRate = txtDiscountRate.text.toString().trim().toDoubleOrNull() ?: 0.0
        billingItem?.discountAmount = discountAmount

        // With tax included, the tax is taken out of the price: 118 at 18 % gives 118 - 11800/118
        // = 18. Otherwise it is added on top: 100 at 18 % gives 18.
        if (billingItem?.taxIncluded == true) {
            billingItem?.taxAmount =
                (billingItem!!.sellPrice - ((billingItem!!.sellPrice * 100) / (100 + billingItem!!.taxPercentage!!)))
        } else {
            billingItem?.taxAmount = (billingItem!!.sellPrice * billingItem!!.taxPercentage!!) / 100
        }

        // The picked product is forgotten so the next entry does not reuse it, while billingItem
        // stays set until clearUI resets it.
        product = null
        inventoryItem = null
        return billingItem!!
    }
}
