/*
 * Drives a point-of-sale screen where a customer is found by mobile number and sale line items are
 * entered one at a time into an in-memory cart. Text watchers on the mobile, product name,
 * quantity and discount amount fields either start lookups in the view model's coroutine scope or
 * recompute subtotal, discount and total. Some code detaches a watcher while it writes text
 * itself, so that one field update does not set off another calculation. Saving validates the
 * form, turns the fields and any selected product and inventory record into a BillingItem, appends
 * it to the list and clears the product fields. The cart list goes to CartProductListActivity and
 * comes back through an activity-result launcher, which replaces the list wholesale.
 */
package com.drarorio.singlepos.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.drarorio.singlepos.R
import com.drarorio.singlepos.activities.CartProductListActivity
import com.drarorio.singlepos.database.model.BillingItem
import com.drarorio.singlepos.database.model.InventoryItem
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.database.model.Product
import com.drarorio.singlepos.util.FilterUtil
import com.drarorio.singlepos.util.FormatUtil
import com.drarorio.singlepos.util.KeyboardUtil
import com.drarorio.singlepos.viewmodel.ProductViewModel
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Bundle keys that newInstance writes into the arguments and onCreate reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Several members are internal because MobileNumberLookup and ProductNameLookup read and write
 * them directly.
 */
class AddSalesFragmentNew : BaseSalePaymentFragment() {

    private var param1: String? = null
    private var param2: String? = null

    /**
     * Neither is assigned in this class except by getProduct, which copies from both when they are
     * non-null and then sets both to null so the next item starts without them.
     */
    internal var product: Product? = null
    internal var inventoryItem: InventoryItem? = null

    /**
     * The cart. Save appends items to it, the cart activity's result replaces it, and its size
     * drives the badge count.
     */
    private val billingItemList: ArrayList<BillingItem> = ArrayList()

    internal lateinit var viewModel: ProductViewModel

    private lateinit var txtCustomerName: AutoCompleteTextView
    internal lateinit var txtMobileNumber: AutoCompleteTextView
    private lateinit var txtBalance: TextView
    private lateinit var balanceView: View
    private lateinit var addProductView: View
    private lateinit var totalSummaryView: View
    private lateinit var imgArrow: ImageView
    /**
     * The discount rate field's background, captured in onViewCreated; clearProductUI puts it back
     * on both discount fields.
     */
    private lateinit var originalEditTextBG: Drawable

    internal lateinit var txtProductName: AutoCompleteTextView
    internal lateinit var txtQuantity: EditText
    internal lateinit var txtMRP: EditText
    internal lateinit var txtSaleRate: EditText
    private lateinit var txtSubtotal: TextView
    internal lateinit var txtDiscountRate: EditText
    internal lateinit var txtDiscountAmount: EditText
    private lateinit var txtTotalAmount: TextView
    internal lateinit var btnSave: Button
    private lateinit var btnClose: ImageView
    private lateinit var relCartView: RelativeLayout
    private lateinit var txtCartBadgeCount: TextView

    /**
     * Set true when a product is picked from the dropdown; the next ProductNameLookup run sets it
     * back to false.
     */
    internal var isProductSelected: Boolean = false
    private var isPartySelected: Boolean = false

    /**
     * getProduct builds or reuses this item. clearProductUI sets it to null after each save, so
     * the next save creates a new object instead of changing the one already in the list.
     */
    private var billingItem: BillingItem? = null

    private var resultListener: AddItemFragment.SetResultListener? = null
    /**
     * The last value passed to showPartyBalance, sent to the cart activity as PARTY_BALANCE.
     */
    private var partyBalanceAmount: Double = 0.00

    private var cartProductListLauncher: ActivityResultLauncher<Intent>? = null

    private lateinit var productNameChanger: TextWatcher
    /**
     * Created when the fragment is built, unlike the other watchers, so it already exists when
     * registerEvents attaches it.
     */
    private val mobileNumberChanger: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            //Nothing
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            // Each change starts its own coroutine that runs a lookup with the current text, or
            // with an empty string when the text is null.
            viewModel.viewModelScope.launch { MobileNumberLookup(this@AddSalesFragmentNew, p0 ?: "").run() }
        }

        override fun afterTextChanged(p0: Editable?) {
            //Nothing
        }
    }
    internal lateinit var qtyChanger: TextWatcher
    internal lateinit var discountAmountChanger: TextWatcher

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment AddSalesFragmentNew.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AddSalesFragmentNew().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // The ViewModel is scoped to this fragment and created before the view exists, because
        // every watcher and lookup reaches it through viewModel.
        viewModel = ViewModelProvider(this@AddSalesFragmentNew)[ProductViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_sales_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        txtCustomerName = view.findViewById(R.id.txtCustomerName)
        txtMobileNumber = view.findViewById(R.id.txtMobileNumber)
        txtBalance = view.findViewById(R.id.txtBalance)
        balanceView = view.findViewById(R.id.balanceView)
        addProductView = view.findViewById(R.id.addProductView)
        totalSummaryView = view.findViewById(R.id.totalSummaryView)
        imgArrow = view.findViewById(R.id.imgArrow)

        // The balance row stays hidden until showPartyBalance receives a non-zero amount.
        balanceView.visibility = View.INVISIBLE

        //Mobile Number filter
        txtMobileNumber.filters = arrayOf(FilterUtil.digitsFilterText, InputFilter.LengthFilter(10))

        txtProductName = view.findViewById(R.id.txtProductName)
        txtQuantity = view.findViewById(R.id.txtQuantity)
        txtMRP = view.findViewById(R.id.txtMRP)
        txtSaleRate = view.findViewById(R.id.txtRate)
        totalSummaryView = view.findViewById(R.id.totalSummaryView)
        txtSubtotal = view.findViewById(R.id.txtSubtotal)
        txtDiscountRate = view.findViewById(R.id.txtDiscountRate)
        txtDiscountAmount = view.findViewById(R.id.txtDiscountAmount)
        txtTotalAmount = view.findViewById(R.id.txtTotalAmount)
        btnSave = view.findViewById(R.id.btnSave)
        btnClose = view.findViewById(R.id.btnClose)
        relCartView = view.findViewById(R.id.relCartView)
        txtCartBadgeCount = view.findViewById(R.id.txtCartBadgeCount)

        // Quantity gets a plain number keyboard. The calculations treat an empty quantity as 1,
        // while validate rejects an empty or zero quantity.
        txtQuantity.inputType = InputType.TYPE_CLASS_NUMBER
        txtQuantity.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        txtQuantity.filters = arrayOf(FilterUtil.digitsFilterText)

        // MRP and both discount fields allow a decimal point, which is why the calculations check
        // for a lone "." before parsing.
        txtMRP.inputType =
            InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER
        txtMRP.setRawInputType(
            InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER
        )
        txtMRP.filters = arrayOf(FilterUtil.fractionalFilterText)

        txtDiscountRate.inputType =
            InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER
        txtDiscountRate.setRawInputType(
            InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER
        )
        txtDiscountRate.filters = arrayOf(FilterUtil.fractionalFilterText)

        txtDiscountAmount.inputType =
            InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER
        txtDiscountAmount.setRawInputType(
            InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER
        )
        txtDiscountAmount.filters = arrayOf(FilterUtil.fractionalFilterText)

        originalEditTextBG = txtDiscountRate.background

        // registerTextWatcher must run first because it assigns the lateinit watchers that
        // registerEvents attaches; accessing them earlier throws
        // UninitializedPropertyAccessException.
        registerTextWatcher()
        registerEvents()
        registerLaunchers()
        setCartViewVisibility()
    }

    /**
     * The badge shows the item count only when the cart is non-empty; INVISIBLE keeps its layout
     * space while it is hidden.
     */
    private fun setCartViewVisibility() {
        if (billingItemList.size > 0) {
            txtCartBadgeCount.text = billingItemList.size.toString()
            relCartView.visibility = View.VISIBLE
        } else {
            relCartView.visibility = View.INVISIBLE
        }
    }

    private fun registerEvents() {
        txtMobileNumber.addTextChangedListener(mobileNumberChanger)

        // Picking a suggested party fills both customer fields, shows the party's balance when it
        // has one, and reveals the product entry section.
        txtMobileNumber.setOnItemClickListener { parent, _, position, _ ->
            isPartySelected = true

            val party = parent.adapter.getItem(position) as Party
            // The watcher is detached while the chosen number is written, so the write does not
            // start another MobileNumberLookup, and is then reattached.
            txtMobileNumber.removeTextChangedListener(mobileNumberChanger)
            txtMobileNumber.setText(party.mobileNumber)
            txtCustomerName.setText(party.partyName)
            txtMobileNumber.addTextChangedListener(mobileNumberChanger)

            party.partyBalance?.run { showPartyBalance(this) }
            addProductView.visibility = View.VISIBLE

            KeyboardUtil.hideKeyboard(txtMobileNumber)
        }

        txtProductName.addTextChangedListener(productNameChanger)

        txtQuantity.addTextChangedListener(qtyChanger)

        txtDiscountAmount.addTextChangedListener(discountAmountChanger)

        // The steps run in this order: validate, append the built item, refresh the badge, then
        // clear the product fields. Because clearProductUI sets billingItem to null, each save
        // appends a distinct object.
        btnSave.setOnClickListener {
            if (validate()) {
                billingItemList.add(getProduct())
                txtCartBadgeCount.text = billingItemList.size.toString()
                relCartView.visibility = View.VISIBLE
                clearProductUI()
            }
        }

        // Hands the current cart to resultListener when one has been set; otherwise the click does
        // nothing.
        btnClose.setOnClickListener {
            resultListener?.onSetResult(billingItemList)
        }

        // Sends the trimmed customer fields, the stored balance and the cart list to the cart
        // screen. The list travels as a Serializable ArrayList, and the screen's result comes back
        // through registerLaunchers.
        relCartView.setOnClickListener {
            val intent = Intent(requireContext(), CartProductListActivity::class.java)
            intent.putExtra("CUSTOMER_MOBILE", txtMobileNumber.text.toString().trim())
            intent.putExtra("CUSTOMER_NAME", txtCustomerName.text.toString().trim())
            intent.putExtra("PARTY_BALANCE", partyBalanceAmount)
            intent.putExtra("BILLING_ITEM_LIST", billingItemList)
            cartProductListLauncher?.launch(intent)
        }

        // Sets the flag, then hands the dropdown's parent and position to ProductSelection in the
        // view model's scope.
        txtProductName.setOnItemClickListener { parent, view, position, _ ->
            isProductSelected = true
            viewModel.viewModelScope.launch {
                ProductSelection(
                    this@AddSalesFragmentNew,
                    parent,
                    position
                ).run()
            }
        }
    }

    private fun registerLaunchers() {
        // Only a RESULT_OK result with data is used, and each extra is applied only when it is
        // present. The returned list replaces the cart rather than being merged into it. The
        // mobile watcher stays attached while the number is written, so that write starts a
        // MobileNumberLookup.
        cartProductListLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
                if (result?.resultCode == Activity.RESULT_OK) {
                    result.data?.run {
                        if (hasExtra("CUSTOMER_MOBILE")) {
                            val customerMobile = getStringExtra("CUSTOMER_MOBILE").toString()
                            txtMobileNumber.setText(customerMobile)
                        }
                        if (hasExtra("CUSTOMER_NAME")) {
                            val customerName = getStringExtra("CUSTOMER_NAME").toString()
                            txtCustomerName.setText(customerName)
                        }
                        if (hasExtra("BILLING_ITEM_LIST")) {
                            val billingItemAry =
                                getSerializableExtra("BILLING_ITEM_LIST") as ArrayList<BillingItem>

                            billingItemList.clear()
                            billingItemList.addAll(billingItemAry)
                            txtCartBadgeCount.text = billingItemList.size.toString()
                            setCartViewVisibility()
                        }
                    }
                }
            }
    }

    /**
     * Builds the three lateinit watchers; each one reacts only in onTextChanged.
     */
    private fun registerTextWatcher() {
        productNameChanger = object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                //Nothing
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Each product-name change queries products that match the current text, or an
                // empty string when the text is null.
                viewModel.viewModelScope.launch { ProductNameLookup(this@AddSalesFragmentNew, p0 ?: "").run() }
            }

            override fun afterTextChanged(p0: Editable?) {
                //Nothing
            }
        }

        qtyChanger = object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                //Nothing
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Quantity edits recompute subtotal, discount and total using the stored discount,
                // not the discount field.
                calculateTotalAmountByQty()
            }

            override fun afterTextChanged(p0: Editable?) {
                //Nothing
            }
        }
        discountAmountChanger = object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                //Nothing
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Discount-amount edits work out the discount rate and the sale rate.
                // calculateTotalSummaryAmount and calculateTotalAmountByQty detach this watcher
                // while they rewrite the field, so their writes never reach this method.
                calculateDiscountRateAndSaleRate()
            }

            override fun afterTextChanged(p0: Editable?) {
                //Nothing
            }
        }
    }

    /**
     * Reads the discount amount field as a per-unit discount and rewrites it as the discount for
     * the whole quantity. Example: MRP 100, quantity 2 and discount 10 give subtotal 200, a
     * discount of 20 written back, and total 180. An empty quantity counts as 1, and an empty or
     * "." MRP counts as 0. Because the field is scaled by quantity, it must hold a per-unit value
     * when this method is called.
     */
    internal fun calculateTotalSummaryAmount() {
        val qty = if (txtQuantity.text.isNotEmpty()) txtQuantity.text.toString().toDouble() else 1.0
        val mrp = if (txtMRP.text.isNotEmpty()) {
            //When you enter additional "." after type number then don't do parse
            if (txtMRP.text.toString() != ".") {
                txtMRP.text.toString().toDouble()
            } else {
                0.0
            }
        } else {
            0.0
        }
        val discountAmount =
            if (txtDiscountAmount.text.isNotEmpty()) txtDiscountAmount.text.toString()
                .toDouble() else 0.0

        val subTotal = mrp * qty
        val saleDisAmt = discountAmount * qty
        val total = subTotal - saleDisAmt

        val orDiscountAmount = FormatUtil.formatToDecimal(saleDisAmt, 2)

        // Detached so that the setText below does not run calculateDiscountRateAndSaleRate.
        txtDiscountAmount.removeTextChangedListener(discountAmountChanger)
        txtSubtotal.text = FormatUtil.formatToTwoDecimal(subTotal)
        txtDiscountAmount.setText(FormatUtil.formatToTwoDecimal(orDiscountAmount.toDouble()))
        txtTotalAmount.text = FormatUtil.formatToTwoDecimal(total)
        txtDiscountAmount.addTextChangedListener(discountAmountChanger)
    }

    /**
     * Works like calculateTotalSummaryAmount, but takes the per-unit discount from billingItem,
     * then inventoryItem, then 0, so edits to the discount field are not read here.
     */
    private fun calculateTotalAmountByQty() {
        val qty = if (txtQuantity.text.isNotEmpty()) txtQuantity.text.toString().toDouble() else 1.0
        val mrp = if (txtMRP.text.isNotEmpty()) {
            //When you enter additional "." after type number then don't do parse
            if (txtMRP.text.toString() != ".") {
                txtMRP.text.toString().toDouble()
            } else {
                0.0
            }
        } else {
            0.0
        }
        // Each branch yields its last expression, so the value is the stored per-unit
        // discountAmount. Example: MRP 100, quantity 3 and a stored discount of 5 give subtotal
        // 300, discount 15 and total 285.
        val discountRate = if (billingItem != null) {
            billingItem?.discountRate!!.toDouble()
            billingItem?.discountAmount!!.toDouble()
        } else {
            if (inventoryItem != null) {
                inventoryItem?.discountRate!!.toDouble()
                inventoryItem?.discountAmount!!.toDouble()
            } else {
                0.0
            }
        }
        var total = 0.0
        var subTotal = 0.0
        var saleDisAmt = FormatUtil.formatToDecimal(0.0, 2).toDouble()

        // A quantity of 0 leaves subtotal, discount and total at 0.
        if (qty > 0) {
            subTotal = mrp * qty
            saleDisAmt = discountRate * qty
            total = subTotal - saleDisAmt
        }

        txtDiscountAmount.removeTextChangedListener(discountAmountChanger)
        txtSubtotal.text = FormatUtil.formatToTwoDecimal(subTotal)
        txtDiscountAmount.setText(FormatUtil.formatToTwoDecimal(saleDisAmt.toDouble()))
        txtTotalAmount.text = FormatUtil.formatToTwoDecimal(total)
        txtDiscountAmount.addTextChangedListener(discountAmountChanger)
    }

    /**
     * Turns a typed total discount into a percentage of MRP times quantity and a per-unit sale
     * rate. Example: MRP 100, quantity 2 and discount 30 give rate 15.0 and sale rate 85.00;
     * calculateTotalAmountAfterDiscount then shows subtotal 200 and total 170.
     */
    private fun calculateDiscountRateAndSaleRate() {
        val qty = if (txtQuantity.text.isNotEmpty()) txtQuantity.text.toString().toDouble() else 1.0
        var saleRate = if (txtMRP.text.isNotEmpty()) txtMRP.text.toString().toDouble() else 0.0
        val saleTotalAmount = saleRate * qty
        var discountAmount = 0.0
        // The rate stays 0 and the sale rate stays at MRP when the field is empty, holds a lone
        // ".", or MRP times quantity is 0; the zero check also avoids dividing by zero.
        val discountRate = if (txtDiscountAmount.text.isNotEmpty()) {
            //When you enter additional "." after type number or the sale total amount is 0 then don't do parse
            if (txtDiscountAmount.text.toString() != "." && saleTotalAmount > 0) {
                discountAmount = txtDiscountAmount.text.toString().toDouble()
                // The rate goes through FormatUtil.formatToDecimal with 3 places and is parsed
                // back to a Double before it is displayed.
                FormatUtil.formatToDecimal(
                    (100 * discountAmount / saleTotalAmount),
                    3
                ).toDouble()
            } else {
                0.0
            }
        } else {
            0.0
        }

        if (discountAmount > 0) {
            saleRate -= discountAmount / qty
        }

        // Writing these two fields does not set off any further calculation, because neither field
        // has a watcher.
        txtDiscountRate.setText(discountRate.toString())
        txtSaleRate.setText(FormatUtil.formatToTwoDecimal(saleRate))
        calculateTotalAmountAfterDiscount()
    }

    /**
     * Treats the discount field as the discount for the whole quantity and subtracts it once. It
     * writes only the subtotal and total views, so no watcher needs detaching.
     */
    private fun calculateTotalAmountAfterDiscount() {
        val qty = if (txtQuantity.text.isNotEmpty()) txtQuantity.text.toString().toDouble() else 1.0
        val mrp = if (txtMRP.text.isNotEmpty()) txtMRP.text.toString().toDouble() else 0.0
        val discountAmount = if (txtDiscountAmount.text.isNotEmpty()) {
            if (txtDiscountAmount.text.toString() != ".") {
                txtDiscountAmount.text.toString().toDouble()
            } else {
                0.0
            }
        } else {
            0.0
        }

        val subTotal = mrp * qty
        val total = subTotal - discountAmount

        txtSubtotal.text = FormatUtil.formatToTwoDecimal(subTotal)
        txtTotalAmount.text = FormatUtil.formatToTwoDecimal(total)
    }

    /**
     * Builds the item to append. Product and inventory values are copied first, then the form
     * fields overwrite quantity, name, MRP, sale prices, discount rate and per-unit discount. Tax
     * is worked out last from the final sale price, so what the user typed takes precedence over
     * the stored record.
     */
    private fun getProduct(): BillingItem {
        // Reuses billingItem when it exists; clearProductUI sets it to null after each save.
        if (billingItem == null) {
            billingItem = BillingItem()
        }

        if (product != null) {
            billingItem?.productId = product?.productId
            billingItem?.shortName = product?.shortName.toString()
        }

        // With an inventory record present, every copied numeric field is read with !!, so each
        // one must be non-null.
        if (inventoryItem != null) {
            billingItem?.inventoryId = inventoryItem?.id
            billingItem?.taxIncluded = inventoryItem?.taxIncluded == true
            billingItem?.taxPercentage = inventoryItem?.taxPercentage!!
            billingItem?.taxAmount = inventoryItem?.taxAmount!!
            billingItem?.sellPrice = inventoryItem?.sellPrice!!
            billingItem?.sellPriceWithTax = inventoryItem?.sellPriceWithTax!!
            billingItem?.mrp = inventoryItem?.mrp!!
            billingItem?.openingStock = inventoryItem?.openingStock!!
            billingItem?.minimumStock = inventoryItem?.minimumStock!!
            billingItem?.purchasePrice = inventoryItem?.purchasePrice!!
            billingItem?.discountRate = inventoryItem?.discountRate!!
            billingItem?.discountAmount = inventoryItem?.discountAmount!!
            billingItem?.batchNumber = inventoryItem?.batchNumber.toString()
            billingItem?.expiryDate = inventoryItem?.expiryDate.toString()
        } else {
            // Without an inventory record, the sale rate is recomputed from MRP and the discount
            // rate and written to the sale rate field, which is read back below as sellPrice.
            // Example: MRP 200 and rate 10 give discountAmount 20 and sale rate 180.
            val mrpPrice = txtMRP.text.toString().trim().toDouble()
            var discountRate = 0.00
            if (txtDiscountRate.text.isNotEmpty()) {
                //When you enter additional "." after type number then don't do parse
                if (txtDiscountRate.text.toString() != ".") {
                    discountRate = txtDiscountRate.text.toString().trim().toDouble()
                    billingItem?.discountRate = discountRate

                    if (discountRate > 0) {
                        // Rounded to a whole number with roundToInt; replaced further down by the
                        // per-unit amount taken from the discount field.
                        billingItem?.discountAmount = (mrpPrice * discountRate / 100).roundToInt().toDouble()
                    }
                }
            }

            var sellPriceWithTax = mrpPrice
            if (discountRate > 0) {
                //Calculate sell price after discount
                sellPriceWithTax = (mrpPrice - (discountRate * mrpPrice / 100))
            }

            val formatDecimal = FormatUtil.decimalFormat(sellPriceWithTax).toDouble()
            txtSaleRate.setText(formatDecimal.toString())
            billingItem?.sellPriceWithTax = formatDecimal
        }

        // An empty quantity counts as 1, as it does in the calculations.
        val qty = if (txtQuantity.text.toString().trim().isEmpty()) {
            1.00
        } else {
            txtQuantity.text.toString().trim().toDouble()
        }

        val discountAmount = if (txtDiscountAmount.text.toString().trim().isEmpty()) {
            0.00
        } else {
            txtDiscountAmount.text.toString().trim().toDouble()
        }

        // The discount field holds the total for all units, so it is divided back to a per-unit
        // value; example: 30 over quantity 2 stores 15.
        var disAmountPerItem = 0.00
        if (discountAmount > 0) {
            disAmountPerItem = discountAmount / qty
        }

        //Assign Quantity as Auto editable
        billingItem?.quantity = qty

        //Assign Product Name as Manual editable
        billingItem?.productName = txtProductName.text.toString().trim()

        //Assign MRP as Manual editable
        billingItem?.mrp = txtMRP.text.toString().trim().toDouble()

        //Assign Sale Price as Manual editable
        billingItem?.sellPrice = txtSaleRate.text.toString().trim().toDouble()

        //Assign Sale Price With Tax as Manual editable
        billingItem?.sellPriceWithTax = txtSaleRate.text.toString().trim().toDouble()

        //Assign discount rate as Manual & Auto editable
        billingItem?.discountRate = txtDiscountRate.text.toString().trim().toDoubleOrNull() ?: 0.0

        //Assign discount amount as Manual & Auto editable
        billingItem?.discountAmount = disAmountPerItem

        //Assign Tax Amount as Auto editable
        if (billingItem?.taxIncluded == true) {
            // With a tax-inclusive price, the tax is the part above the pre-tax price. Example:
            // sale price 118 at 18% gives 118 − 100 = 18.
            val newSellPrice = billingItem?.sellPrice ?: 0.00
            val oldSellPrice =
                ((billingItem?.sellPrice ?: 0.00) * 100) / (100 + billingItem?.taxPercentage!!)
            billingItem?.taxAmount = newSellPrice - oldSellPrice
        } else {
            // With a tax-exclusive price, the tax is added on top. Example: 100 at 18% gives 18.
            billingItem?.taxAmount =
                (billingItem?.sellPrice ?: 0.00) * billingItem?.taxPercentage!! / 100
        }
        // Reset so the next item does not inherit this product or inventory record.
        product = null
        inventoryItem = null

        return billingItem as BillingItem
    }

    /**
     * Called by MobileNumberLookup with an exact mobile match; fills in the name and shows the
     * balance only when the party has one.
     */
    internal fun updateUI(party: Party?) {
        txtCustomerName.setText(party?.partyName)
        party?.partyBalance?.run { showPartyBalance(this) }
    }

    private fun clearCustomerNameUI() {
        txtCustomerName.setText("")
        showPartyBalance(0.00)
    }

    /**
     * Detaches the mobile watcher during the reset so that clearing the field does not start a
     * lookup.
     */
    private fun clearMobileNumberUI() {
        txtMobileNumber.removeTextChangedListener(mobileNumberChanger)
        txtMobileNumber.setText("")
        showPartyBalance(0.00)
        txtMobileNumber.addTextChangedListener(mobileNumberChanger)
    }

    /**
     * Stores the amount for the cart screen. A positive amount shows a green up arrow and a
     * negative one a red down arrow; zero hides the row but still writes the text.
     */
    internal fun showPartyBalance(balanceAmount: Double) {
        partyBalanceAmount = balanceAmount
        if (balanceAmount > 0.00) {
            balanceView.visibility = View.VISIBLE
            txtBalance.text = FormatUtil.formatToTwoDecimal(balanceAmount)
            txtBalance.setTextColor(ContextCompat.getColor(requireContext(), R.color.greenDarkColor))
            imgArrow.setImageResource(R.drawable.arrow_up)
            imgArrow.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.greenDarkColor),
                PorterDuff.Mode.SRC_ATOP
            )
        } else if (balanceAmount < 0.00) {
            balanceView.visibility = View.VISIBLE
            txtBalance.text = FormatUtil.formatToTwoDecimal(balanceAmount)
            txtBalance.setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
            imgArrow.setImageResource(R.drawable.arrow_down)
            imgArrow.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.red),
                PorterDuff.Mode.SRC_ATOP
            )
        } else {
            balanceView.visibility = View.INVISIBLE
            txtBalance.text = FormatUtil.formatToTwoDecimal(balanceAmount)
            txtBalance.setTextColor(ContextCompat.getColor(requireContext(), R.color.black60))
        }
    }

    /**
     * Parses the balance text on screen, giving 0.00 when it is blank.
     */
    private fun getBalanceAmount(): Double {
        var balance: Double
        if (txtBalance.text.trim().isNotEmpty()) {
            balance = txtBalance.text.trim().toString().toDouble()
        } else {
            balance = 0.00
        }
        return balance
    }

    /**
     * Checks every rule instead of stopping at the first failure, so each bad field shows its
     * error at the same time.
     */
    private fun validate(): Boolean {
        var isValid = true
        // A mobile number must be exactly 10 characters after trimming; the input filter also caps
        // its length at 10.
        if (txtMobileNumber.text.isEmpty()) {
            txtMobileNumber.error = getString(R.string.error_empty_mobile_number)
            isValid = false
        } else if (txtMobileNumber.text.trim().length != 10) {
            txtMobileNumber.error = getString(R.string.error_invalid_mobile_number)
            isValid = false
        }

        // The customer name is optional, but when given, its first character after trimming must
        // be a letter.
        if (txtCustomerName.text.trim().isNotEmpty()) {
            val customerName = txtCustomerName.text.trim().toString()
            if (Character.isSpaceChar(customerName[0]) || !customerName[0].isLetter()) {
                txtCustomerName.error = getString(R.string.error_invalid_customer_name)
                isValid = false
            }
        }

        if (txtProductName.text.toString().trim().isEmpty()) {
            txtProductName.error = getString(R.string.error_empty_product_name)
            isValid = false
        }

        if (txtQuantity.text.toString().trim().isEmpty()) {
            txtQuantity.error = getString(R.string.error_empty_quantity)
            isValid = false
        }

        if (txtMRP.text.toString().trim().isEmpty()) {
            txtMRP.error = getString(R.string.error_empty_mrp)
            isValid = false
        }

        // A lone "." in the discount amount cannot be parsed, so it is rejected here.
        if (txtDiscountAmount.text.toString().trim() == (".")) {
            txtDiscountAmount.error = getString(R.string.error_invalid_discount)
            isValid = false
        }

        // Here an empty quantity counts as 0, unlike the calculations that use 1, so it also fails
        // the quantity check below.
        val quantity = if (txtQuantity.text.length > 0) {
            txtQuantity.text.toString().toDouble()
        } else {
            0.0
        }

        // The total discount divided by quantity may not exceed MRP; example: quantity 2, MRP 50
        // and discount 120 give 60 per unit, which fails.
        if (quantity > 0) {
            if ((txtDiscountAmount.text.trim().isNotEmpty() && txtDiscountAmount.text.toString() != ".") && txtMRP.text.trim().isNotEmpty()) {
                val disAmountPerItem = txtDiscountAmount.text.toString().toDouble()
                if (disAmountPerItem / quantity
                    > txtMRP.text.toString().toDouble()
                ) {
                    txtDiscountAmount.error = getString(R.string.error_invalid_mrp_rate)
                    isValid = false
                }
            }
        } else {
            txtQuantity.error = getString(R.string.error_invalid_qty)
            isValid = false
        }
        return isValid
    }

    /**
     * Either clears the customer fields and hides the balance, or, when the customer is kept,
     * shows the balance row only if its text is non-empty. Both paths hide the summary and empty
     * the cart.
     */
    private fun clearUI(isClearCustomerInfo: Boolean = true) {
        if (isClearCustomerInfo) {
            txtCustomerName.setText("")
            txtMobileNumber.setText("")
            balanceView.visibility = View.INVISIBLE
        } else {
            if (txtBalance.text.isNotEmpty()) {
                balanceView.visibility = View.VISIBLE
            } else {
                balanceView.visibility = View.INVISIBLE
            }
        }
        totalSummaryView.visibility = View.GONE

        billingItemList.clear()
    }

    /**
     * Resets every product field for the next entry, disables both discount fields and restores
     * their original background.
     */
    private fun clearProductUI() {
        txtProductName.setText("")
        // Clearing the quantity runs the quantity watcher, which writes the discount, subtotal and
        // total; those fields are cleared after this line.
        txtQuantity.setText("")
        txtMRP.setText("")
        // The discount watcher is still attached, so this runs calculateDiscountRateAndSaleRate,
        // which fills the rate and sale rate fields; the next two lines empty them again.
        txtDiscountAmount.setText("")
        txtDiscountRate.setText("")
        txtSaleRate.setText("")
        txtSubtotal.text = ""
        txtTotalAmount.text = ""
        txtDiscountAmount.isEnabled = false
        txtDiscountRate.isEnabled = false
        txtDiscountAmount.background = originalEditTextBG
        txtDiscountRate.background = originalEditTextBG
        // Setting billingItem to null makes the next getProduct create a new object and leaves the
        // saved item in the cart untouched.
        billingItem = null

        txtProductName.requestFocus()
    }

}
