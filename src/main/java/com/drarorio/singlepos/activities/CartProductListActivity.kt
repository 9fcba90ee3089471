/*
 * Runs the cart screen of a billing flow. The calling screen supplies the cart items, the customer
 * details and a party balance through intent extras. The items are shown in a list whose plus,
 * minus and remove buttons edit the shared billingItemList in place. After each edit,
 * calculateTotalSummary recomputes the totals and the payable amount, offsetting it by the party
 * balance. It then fills the received-amount field, whose watcher recomputes the due amount. Save
 * validates and then runs saveCart in the lifecycle scope, and going back returns the possibly
 * edited list to the caller as RESULT_OK.
 */
package com.drarorio.singlepos.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarorio.singlepos.BaseNavigationActivity
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.adapter.ProductAdapter
import com.drarorio.singlepos.database.model.BillingItem
import com.drarorio.singlepos.database.model.InvoiceHeader
import com.drarorio.singlepos.database.model.OrderHeader
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.util.AlertUtil
import com.drarorio.singlepos.util.FilterUtil
import com.drarorio.singlepos.util.FormatUtil
import com.drarorio.singlepos.viewmodel.ProductViewModel
import java.util.ArrayList
import java.util.Calendar

class CartProductListActivity : BaseNavigationActivity() {

    private lateinit var rvItemList: RecyclerView
    private lateinit var btnSave: Button
    private lateinit var totalSummaryView: LinearLayout
    private lateinit var llExpandContainer: LinearLayout
    private lateinit var lblRupeeSign: TextView
    private lateinit var txtTotalTax: TextView
    private lateinit var txtTotalDiscount: TextView
    private lateinit var txtTotalQty: TextView
    private lateinit var txtPayableAmount: TextView
    private lateinit var txtDueAmount: TextView
    private lateinit var previousDueAmountView: View
    private lateinit var receivedAmountContainer: View
    /**
     * Public so that code outside the class, such as saveCart and the header builders, can read
     * the received amount the user typed.
     */
    lateinit var txtReceivedAmount: EditText
    lateinit var invoiceLauncher: ActivityResultLauncher<Intent>
    lateinit var viewModel: ProductViewModel

    private lateinit var adapter: ProductAdapter

    /**
     * Owned jointly with the adapter, which is given this same list, so changes here appear after
     * notifyDataSetChanged.
     */
    internal var billingItemList: ArrayList<BillingItem> = ArrayList()

    internal var txtMobileNumber: String = ""
    internal var txtCustomerName: String = ""
    /**
     * Sign convention used below: a positive value is credit that can absorb this order, and a
     * negative value is an earlier due the party still owes.
     */
    internal var partyBalanceAmount: Double = 0.0
    /**
     * Sum of mrp times quantity minus discount over all items; tax is only summed for display and
     * is not added here.
     */
    internal var totalOrderAmount: Double = 0.0
    private var totalAmount: Double = 0.0
    private var totalTaxAmount: Double = 0.0
    /**
     * The amount shown as payable after the party balance is applied, and the upper bound that
     * validate checks the received amount against.
     */
    private var totalPayableAmount: Double = 0.0
    private var totalDiscount: Double = 0.0
    private var currencySymbol: String = ""

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_cart_product_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLeftIcon(R.drawable.ic_back)
        setToolbarTitle(getString(R.string.cart_items))

        // Each extra is optional, and the field defaults above stay in place when an extra is
        // absent.
        if (intent.hasExtra("BILLING_ITEM_LIST")) {
            billingItemList = intent.getSerializableExtra("BILLING_ITEM_LIST") as ArrayList<BillingItem>
        }
        if (intent.hasExtra("CUSTOMER_MOBILE")) {
            txtMobileNumber = intent.getStringExtra("CUSTOMER_MOBILE").toString()
        }
        if (intent.hasExtra("CUSTOMER_NAME")) {
            txtCustomerName = intent.getStringExtra("CUSTOMER_NAME").toString()
        }
        if (intent.hasExtra("PARTY_BALANCE")) {
            partyBalanceAmount = intent.getDoubleExtra("PARTY_BALANCE", 0.0)
        }

        viewModel = ViewModelProvider(this).get(ProductViewModel::class.java)
        init()
    }

    private fun init() {

        // Pulled from stored preferences once per screen and reused for the label and the payable
        // text.
        currencySymbol = MainApplication.instance.preferenceUtil.getString("CURRENCY_SYMBOL").toString()

        llExpandContainer = findViewById(R.id.llExpandContainer)
        totalSummaryView = findViewById(R.id.totalSummaryView)

        rvItemList = findViewById(R.id.rvItemList)
        txtTotalQty = findViewById(R.id.txtTotalQty)
        txtTotalTax = findViewById(R.id.txtTotalTax)
        txtTotalDiscount = findViewById(R.id.txtTotalDiscount)
        lblRupeeSign = findViewById(R.id.lblRupeeSign)
        txtPayableAmount = findViewById(R.id.txtNetAmount)
        txtDueAmount = findViewById(R.id.txtDueAmount)
        txtReceivedAmount = findViewById(R.id.txtReceivedAmount)
        previousDueAmountView = findViewById(R.id.previousDueAmountView)
        receivedAmountContainer = findViewById(R.id.receivedAmountContainer)

        btnSave = findViewById(R.id.btnSave)

        lblRupeeSign.text = currencySymbol

        // The signed and decimal flags together with the fractional filter decide which characters
        // reach the text; the parsers below only special-case an empty text and a lone ".".
        txtReceivedAmount.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        txtReceivedAmount.setRawInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)
        txtReceivedAmount.filters = arrayOf<InputFilter>(FilterUtil.fractionalFilterText)

        rvItemList.layoutManager = LinearLayoutManager(this)
        rvItemList.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // The adapter is given the billingItemList reference, so every later removal or quantity
        // change must be followed by a notify call to redraw the list.
        adapter = ProductAdapter(ProductAdapter.AdapterType.BILLING_SCREEN, billingItemList)
        rvItemList.adapter = adapter

        registerEvents()
        // Called from onCreate, so the result launcher is registered before the activity starts,
        // as the activity-result API requires.
        registerLaunchers()

        // Fills the summary for the items passed in; its setText on the received field also fires
        // the watcher, so the due amount is shown as well.
        calculateTotalSummary()
    }

    private fun registerLaunchers() {
        // An OK result from the launched screen closes this cart through onBackPressed, which
        // hands the current list back to the caller.
        invoiceLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                onBackPressed()
            }
        }
    }

    private fun registerEvents() {

        txtReceivedAmount.addTextChangedListener(object : TextWatcher {
            // Fires on user typing and also on the programmatic setText in calculateTotalSummary,
            // so the due amount follows every recalculation.
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                calculateDueAmount()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // The dialog only asks for confirmation; the item is removed in the yes callback, using
        // the position captured when the button was clicked.
        adapter.setOnRemoveClickListener(object : ProductAdapter.RemoveClickListener {
            override fun onRemoveClick(position: Int) {
                try {
                    val itemName = billingItemList[position].productName
                    AlertUtil.showConfirmationDialogWithTitle(this@CartProductListActivity,
                            itemName, getString(R.string.remove_item_alert_msg), getString(R.string.yes), getString(R.string.no), {
                        billingItemList.removeAt(position)
                        adapter.notifyDataSetChanged()

                        // Removing the last item resets the labels and the party balance, so the
                        // following summary takes the zero-balance branch and shows 0.00.
                        if (billingItemList.isEmpty()) {
                            clearUI()
                        }

                        calculateTotalSummary()
                    }, null)
                } catch (ex: IndexOutOfBoundsException) {
                }
            }
        })

        adapter.setOnPlusClickListener(object : ProductAdapter.PlusClickListener {
            override fun onPlusClick(position: Int) {
                billingItemList[position].quantity = billingItemList[position].quantity + 1
                adapter.notifyDataSetChanged()
                calculateTotalSummary()
            }
        })

        adapter.setOnMinusClickListener(object : ProductAdapter.MinusClickListener {
            override fun onMinusClick(position: Int) {
                // Quantity never drops below 1 here; taking an item out of the cart is left to the
                // remove button.
                if (billingItemList[position].quantity > 1) {
                    billingItemList[position].quantity = billingItemList[position].quantity - 1
                    adapter.notifyDataSetChanged()
                    calculateTotalSummary()
                }
            }
        })

        // Tapping the summary toggles the breakdown between visible and gone.
        totalSummaryView.setOnClickListener {
            if (llExpandContainer.visibility == View.VISIBLE) {
                llExpandContainer.visibility = View.GONE
            } else {
                llExpandContainer.visibility = View.VISIBLE
            }
        }

        btnSave.setOnClickListener {
            if (validate()) {
                // The click handler only starts the save; saveCart runs as a coroutine tied to
                // this activity's lifecycle.
                lifecycleScope.launchWhenCreated { saveCart() }
            }
        }
    }

    private fun calculateDueAmount() {
        // Worked example: an order of 500 with a balance of -100 gives 600 due; typing 250
        // received leaves 350. With credit of 300 against an order of 180, the value is -120,
        // payable is not positive, balance stays 0, and 0.0 is shown.
        var dueAmount = totalOrderAmount - partyBalanceAmount
        // Without a usable received amount the raw due amount is shown
        if (txtReceivedAmount.text != null && txtReceivedAmount.text.isNotEmpty()) {
            if (txtReceivedAmount.text.toString() != ".") {
                val receivedAmount = txtReceivedAmount.text.toString().toDouble()

                // Both values are rounded to two decimals before comparing, so a difference in the
                // third decimal does not trigger the error.
                val recvdAmount = FormatUtil.formatToTwoDecimal(receivedAmount).toDouble()
                val payable = FormatUtil.formatToTwoDecimal(dueAmount).toDouble()
                var balance = 0.0

                // When the credit covers the order there is nothing to collect, so the received
                // field keeps its earlier error state and the due amount shown is 0.
                if (payable > 0) {
                    if (recvdAmount > payable) {
                        txtReceivedAmount.error = getString(R.string.error_invalid_received_amount)
                    } else {
                        txtReceivedAmount.error = null
                    }
                    balance = payable - recvdAmount
                }
                dueAmount = FormatUtil.decimalFormat(balance).toDouble()
            }
        }
        txtDueAmount.text = dueAmount.toString()
    }

    /**
     * Rebuilds every total from billingItemList. Example: one item with mrp 100, quantity 2,
     * discount 10 and tax 5 gives amount 200, discount 20, tax 10 and order 180. With a balance of
     * 300 the payable is 0 and the received field is hidden. With 50 the payable and the prefill
     * are both 130. With -40 both are 220. With 0 both are 180.
     */
    @SuppressLint("SetTextI18n")
    private fun calculateTotalSummary() {
        // The totals are reset first because the loop only adds; without the reset each call would
        // pile onto the previous sums.
        totalAmount = 0.0
        totalDiscount = 0.0
        totalOrderAmount = 0.0
        totalPayableAmount = 0.0
        totalTaxAmount = 0.0

        try {
            var itemCount = 0.0
            for (item: BillingItem in billingItemList) {
                totalAmount += item.mrp * item.quantity
                totalDiscount += (item.discountAmount * item.quantity)
                totalTaxAmount += (item.taxAmount * item.quantity)
                itemCount += item.quantity
            }

            // Rounding goes through a formatted string and back to a double, which is where the
            // caught NumberFormatException could arise.
            totalTaxAmount = FormatUtil.decimalFormat(totalTaxAmount).toDouble()

            totalOrderAmount = totalAmount - totalDiscount
            var receivablePrice = 0.0

            if (partyBalanceAmount > 0) {
                // A credit equal to the order also lands here, giving a payable of zero and
                // disabling the received field.
                if (partyBalanceAmount >= totalOrderAmount) {
                    //Previous Due covers this order value.
                    totalPayableAmount = totalOrderAmount - totalOrderAmount
                    previousDueAmountView.visibility = View.VISIBLE

                    val balanceTitle = getString(R.string.adjusted_due_amount)
                    updatePreviousDueAmount(balanceTitle, totalOrderAmount)
                    txtReceivedAmount.isEnabled = false
                    receivedAmountContainer.visibility = View.GONE

                } else if (partyBalanceAmount < totalOrderAmount) {
                    //Previous Due not enough to cover this order value
                    totalPayableAmount = totalOrderAmount - partyBalanceAmount
                    previousDueAmountView.visibility = View.VISIBLE
                    val balanceTitle = getString(R.string.adjusted_due_amount)

                    updatePreviousDueAmount(balanceTitle, partyBalanceAmount)
                    receivablePrice = totalOrderAmount - partyBalanceAmount
                    txtReceivedAmount.isEnabled = true
                    receivedAmountContainer.visibility = View.VISIBLE
                }
            } else if (partyBalanceAmount < 0) {
                //Party have due amount
                val dueAmount = partyBalanceAmount * -1
                totalPayableAmount = totalOrderAmount + dueAmount
                previousDueAmountView.visibility = View.VISIBLE

                val balanceTitle = getString(R.string.previous_due_amount)
                updatePreviousDueAmount(balanceTitle, dueAmount)
                receivablePrice = totalOrderAmount + dueAmount
                txtReceivedAmount.isEnabled = true
                receivedAmountContainer.visibility = View.VISIBLE
            } else {
                totalPayableAmount = totalOrderAmount
                previousDueAmountView.visibility = View.GONE
                receivablePrice = totalOrderAmount
                txtReceivedAmount.isEnabled = true
                receivedAmountContainer.visibility = View.VISIBLE
            }

            // Rounded again so that the stored value matches the displayed payable that validate
            // later compares against.
            totalPayableAmount = FormatUtil.decimalFormat(totalPayableAmount).toDouble()
            txtTotalQty.text = itemCount.toInt().toString()
            txtTotalTax.text = FormatUtil.formatToTwoDecimal(totalTaxAmount)
            txtTotalDiscount.text = FormatUtil.formatToTwoDecimal(totalDiscount)
            txtPayableAmount.text = "$currencySymbol ${FormatUtil.formatToTwoDecimal(totalPayableAmount)}"
            // Prefills the received field with the full receivable amount, so by default the due
            // amount works out to zero.
            txtReceivedAmount.setText(FormatUtil.formatToTwoDecimal(receivablePrice))
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
        }
    }

    /**
     * Fills the label and the amount inside the included previous-due row; the txtDueAmount local
     * here is that row's view, not the field of the same name.
     */
    private fun updatePreviousDueAmount(balanceTitle: String, balanceAmount: Double) {
        val lblPrevious = previousDueAmountView.findViewById<TextView>(R.id.lblAmount)
        val txtDueAmount = previousDueAmountView.findViewById<TextView>(R.id.txtAmount)

        lblPrevious.text = balanceTitle
        txtDueAmount.text = FormatUtil.formatToDecimal(balanceAmount, 2)
    }

    /**
     * Rejects an empty cart, or a received amount above the rounded payable; empty text and a lone
     * "." are skipped rather than parsed.
     */
    private fun validate(): Boolean {
        if (billingItemList.isEmpty()) {
            Toast.makeText(this, getString(R.string.error_empty_item_list), Toast.LENGTH_SHORT).show()
            return false
        }

        if (txtReceivedAmount.text.isNotEmpty()) {
            if (txtReceivedAmount.text.toString() != ".") {
                if (txtReceivedAmount.text.toString().toDouble() > totalPayableAmount) {
                    Toast.makeText(this, getString(R.string.error_invalid_received_amount), Toast.LENGTH_SHORT).show()
                    return false
                }
            }
        }

        return true
    }

    /**
     * Blanks the labels and zeroes the totals; the list is cleared in place, so the adapter sees
     * the same instance.
     */
    @SuppressLint("SetTextI18n")
    internal fun clearUI() {
        txtReceivedAmount.setText("")
        txtTotalDiscount.text = ""
        txtPayableAmount.text = ""
        txtDueAmount.text = ""
        txtTotalQty.text = ""
        txtTotalTax.text = ""
        previousDueAmountView.findViewById<TextView>(R.id.txtAmount).text = ""
        totalAmount = 0.0
        totalDiscount = 0.0
        totalPayableAmount = 0.0
        // Zeroing the balance matters: the summary that follows removal then treats the party as
        // having no credit or due.
        partyBalanceAmount = 0.0
        billingItemList.clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * Reads the received field again with the same empty and "." rules, and copies the totals from
     * the last calculateTotalSummary, so that method must have run since the cart last changed.
     */
    internal fun getOrderHeader(partyId: Long): OrderHeader {
        val receivedAmount = if (txtReceivedAmount.text.isNotEmpty()) {
            if (txtReceivedAmount.text.toString() != ".") {
                txtReceivedAmount.text.toString().toDouble()
            } else 0.0
        } else 0.0

        val orderHeader = OrderHeader()
        orderHeader.partyId = partyId
        // The date is stored as the epoch-millisecond count turned into a string.
        orderHeader.orderDate = Calendar.getInstance().timeInMillis.toString()
        // grandTotal is the amount before discount, while netTotal is the amount after discount.
        orderHeader.grandTotal = totalAmount
        orderHeader.orderDiscount = totalDiscount
        orderHeader.netTotal = totalOrderAmount
        orderHeader.receivedAmount = receivedAmount

        return orderHeader
    }

    /**
     * Builds the invoice counterpart for an already created order; its totals come from the same
     * last summary.
     */
    internal fun getInvoiceHeader(party: Party, orderId: Long): InvoiceHeader {
        val receivedAmount = if (txtReceivedAmount.text.isNotEmpty()) {
            if (txtReceivedAmount.text.toString() != ".") {
                txtReceivedAmount.text.toString().toDouble()
            } else 0.0
        } else 0.0

        return InvoiceHeader().apply {
            this.orderId = orderId
            // The non-null assertion throws when the party has no id yet, so the party must
            // already be stored before this is called.
            this.partyId = party.pid!!
            this.partyName = party.partyName.toString()
            this.invoiceDate = Calendar.getInstance().timeInMillis.toString()
            this.orderDiscount = totalDiscount
            this.netTotal = totalOrderAmount
            this.receivedAmount = receivedAmount
        }
    }

    /**
     * Always reports RESULT_OK with the customer data and the current list, so the caller gets
     * back the edited cart, or an empty one after clearUI.
     */
    override fun onBackPressed() {
        val returnIntent = Intent()
        returnIntent.putExtra("CUSTOMER_MOBILE", txtMobileNumber)
        returnIntent.putExtra("CUSTOMER_NAME", txtCustomerName)
        returnIntent.putExtra("BILLING_ITEM_LIST", billingItemList)
        setResult(RESULT_OK, returnIntent)
        finish()
    }
}
