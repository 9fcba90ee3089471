/*
 * Runs a sales billing screen: the user picks a customer by mobile number, builds a list of billed
 * items and saves the sale. Items come back from an AddItemFragment dialog into billingItemList,
 * which the ProductAdapter shows from the same list. Every change to that list, or to the
 * customer's balance through showPartyBalance, runs calculateTotalSummary. That method recomputes
 * the totals, prefills the received-amount field, and through that field's text watcher refreshes
 * the due amount. The non-private header builders and saveSalesOrder read the totals held here, so
 * their figures are only current after calculateTotalSummary has run for the present list and
 * balance.
 */
package com.drarorio.singlepos.fragments

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.activities.InvoiceActivity
import com.drarorio.singlepos.adapter.ProductAdapter
import com.drarorio.singlepos.constants.Constants
import com.drarorio.singlepos.database.model.BillingItem
import com.drarorio.singlepos.database.model.InventoryItem
import com.drarorio.singlepos.database.model.InvoiceHeader
import com.drarorio.singlepos.database.model.InvoiceItem
import com.drarorio.singlepos.database.model.OrderHeader
import com.drarorio.singlepos.database.model.OrderItem
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.database.model.Transaction
import com.drarorio.singlepos.listeners.ItemClickListener
import com.drarorio.singlepos.util.FilterUtil
import com.drarorio.singlepos.util.FirestoreUtil
import com.drarorio.singlepos.util.FormatUtil
import com.drarorio.singlepos.util.KeyboardUtil
import com.drarorio.singlepos.util.MigrationUtil
import com.drarorio.singlepos.viewmodel.ProductViewModel
import java.util.Calendar
import kotlinx.coroutines.launch

/**
 * Bundle keys under which newInstance stores its two string arguments and onCreate reads them
 * back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [AddSalesFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class AddSalesFragment : BaseSalePaymentFragment() {
    private var param1: String? = null
    private var param2: String? = null
    private lateinit var txtTotalQty: TextView
    lateinit var txtMobileNumber: AutoCompleteTextView
    lateinit var txtCustomerName: AutoCompleteTextView
    private lateinit var btnAddItem: Button
    private lateinit var btnSave: Button
    private lateinit var txtTotalTax: TextView
    private lateinit var txtTotalAmount: TextView
    private lateinit var txtTotalDiscount: TextView
    private lateinit var txtPayableAmount: TextView
    private lateinit var txtDueAmount: TextView
    lateinit var txtReceivedAmount: EditText
    private lateinit var txtBalance: TextView
    private lateinit var quantityTaxView: View
    private lateinit var previousDueAmountView: View
    private lateinit var receivedAmountContainer: View
    private lateinit var balanceView: View
    private lateinit var imgArrow: ImageView
    private lateinit var rvItemList: RecyclerView
    private lateinit var adapter: ProductAdapter
    /**
     * Totals rebuilt from scratch by calculateTotalSummary. totalAmount is the MRP sum,
     * totalOrderAmount is that sum minus discounts, and totalPayableAmount is the order amount
     * after the party balance is applied.
     */
    private var totalAmount = 0.0
    private var totalDiscount = 0.0
    var totalOrderAmount = 0.0
    private var totalPayableAmount = 0.0
    private var totalTaxAmount = 0.0
    /**
     * Party balance as last passed to showPartyBalance. A positive value is deducted from what the
     * customer must pay, and a negative value is added to it as a previous due.
     */
    var partyBalanceAmount = 0.0
    lateinit var viewModel: ProductViewModel
    private lateinit var totalSummaryView: View
    /**
     * The same list instance is handed to ProductAdapter, so every change to it must be followed
     * by an adapter notify call for the rows to match.
     */
    val billingItemList = arrayListOf<BillingItem>()
    private var isPartySelected = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

        // Scoped to this fragment, so suggestion lookups share one ViewModel for the fragment's
        // lifetime.
        viewModel = ViewModelProvider(this).get(ProductViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_sales, container, false)
    }

    /**
     * Listeners are registered only after the adapter exists. The first calculateTotalSummary then
     * hides the summary for the empty list and prefills the received amount with 0.00.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        txtCustomerName = view.findViewById(R.id.txtCustomerName)
        txtMobileNumber = view.findViewById(R.id.txtMobileNumber)
        btnAddItem = view.findViewById(R.id.btnAddItem)
        btnSave = view.findViewById(R.id.btnSave)
        rvItemList = view.findViewById(R.id.rvItemList)
        txtTotalQty = view.findViewById(R.id.txtTotalQty)
        txtTotalTax = view.findViewById(R.id.txtTotalTax)
        txtTotalAmount = view.findViewById(R.id.txtTotalAmount)
        txtTotalDiscount = view.findViewById(R.id.txtTotalDiscount)
        txtPayableAmount = view.findViewById(R.id.txtNetAmount)
        txtDueAmount = view.findViewById(R.id.txtDueAmount)
        txtReceivedAmount = view.findViewById(R.id.txtReceivedAmount)
        txtBalance = view.findViewById(R.id.txtBalance)
        quantityTaxView = view.findViewById(R.id.totalQuantityView)
        previousDueAmountView = view.findViewById(R.id.previousDueAmountView)
        receivedAmountContainer = view.findViewById(R.id.receivedAmountContainer)
        balanceView = view.findViewById(R.id.balanceView)
        imgArrow = view.findViewById(R.id.imgArrow)
        totalSummaryView = view.findViewById(R.id.totalSummaryView)
        // INVISIBLE rather than GONE keeps the balance row's space reserved, so the layout does
        // not shift when a customer's balance appears.
        balanceView.visibility = View.INVISIBLE
        // Restricts input to ten characters, matching the exact ten-character checks in validate
        // and updateMobileNumberSuggestions.
        txtMobileNumber.filters =
            arrayOf(FilterUtil.digitsFilterText, InputFilter.LengthFilter(10))
        // Allows signed decimal entry for the amount the customer hands over.
        txtReceivedAmount.apply {
            inputType = InputType.TYPE_CLASS_NUMBER or
                    InputType.TYPE_NUMBER_FLAG_DECIMAL or
                    InputType.TYPE_NUMBER_FLAG_SIGNED
            setRawInputType(InputType.TYPE_CLASS_NUMBER or
                    InputType.TYPE_NUMBER_FLAG_DECIMAL or
                    InputType.TYPE_NUMBER_FLAG_SIGNED)
            filters = arrayOf(FilterUtil.fractionalFilterText)
        }
        // Vertical list with a divider between billed items.
        rvItemList.layoutManager = LinearLayoutManager(requireContext())
        rvItemList.addItemDecoration(
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        )
        adapter = ProductAdapter(ProductAdapter.AdapterType.BILLING_SCREEN, billingItemList)
        rvItemList.adapter = adapter
        registerEvents()
        calculateTotalSummary()
    }

    /**
     * Wires the add, save, customer lookup, received-amount, edit-row and remove-row events;
     * called once from onViewCreated.
     */
    private fun registerEvents() {
        btnAddItem.setOnClickListener {
            KeyboardUtil.hideKeyboard(it)
            showAddItemDialog(false)
        }

        btnSave.setOnClickListener {
            if (validate()) {
                // saveSale is a suspend call, so it runs in a coroutine tied to the fragment's
                // lifecycle. It only proceeds while the lifecycle is at least CREATED.
                lifecycleScope.launchWhenCreated {
                    saveSale(this@AddSalesFragment)
                }
            }
        }
        // mobileNumberChanger is a property initialised at construction, so it already exists here
        // even though it is declared further down.
        txtMobileNumber.addTextChangedListener(mobileNumberChanger)
        txtMobileNumber.setOnItemClickListener { parent, _, position, _ ->
            isPartySelected = true
            val party = parent.adapter.getItem(position) as Party
            // The watcher is detached while the chosen party's number is written in, so that
            // programmatic text does not start another suggestion lookup. It is attached again
            // right after.
            txtMobileNumber.removeTextChangedListener(mobileNumberChanger)
            txtMobileNumber.setText(party.mobileNumber)
            txtCustomerName.setText(party.partyName)
            txtMobileNumber.addTextChangedListener(mobileNumberChanger)
            // A party with a null balance leaves partyBalanceAmount at whatever it held before.
            party.partyBalance?.let { showPartyBalance(it) }
        }
        // Fires on every change, including the setText in calculateTotalSummary, so the due amount
        // follows each automatic prefill as well as typing.
        txtReceivedAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                calculateDueAmount()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        adapter.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // The clicked position can be stale after a removal; an out-of-range index is
                // swallowed and the click is ignored.
                try {
                    val item: BillingItem = billingItemList[position]
                    showAddItemDialog(true, item)
                } catch (e: IndexOutOfBoundsException) {
                }
            }
        })

        adapter.setOnRemoveClickListener(object : ProductAdapter.RemoveClickListener {
            override fun onRemoveClick(position: Int) {
                try {
                    // Removing the last row calls clearUI(false), which keeps the customer fields.
                    // Totals are then recomputed either way.
                    billingItemList.removeAt(position)
                    adapter.notifyDataSetChanged()
                    if (billingItemList.isEmpty()) {
                        clearUI(false)
                    }
                    calculateTotalSummary()
                } catch (e: IndexOutOfBoundsException) {
                }
            }
        })
    }

    /**
     * The due amount starts as the order amount minus the party balance and is reduced by the
     * received amount. Example: order 500 with balance -200 gives 700, and receiving 300 leaves
     * 400. When the balance covers the order (due of zero or less), the result is 0. An empty
     * field or a lone "." shows the unreduced figure.
     */
    private fun calculateDueAmount() {
        var dueAmount = totalOrderAmount - partyBalanceAmount
        if (txtReceivedAmount.text?.isNotEmpty() == true) {
            if (txtReceivedAmount.text.toString() != ".") {
                val receivedAmount =
                    FormatUtil.formatToTwoDecimal(txtReceivedAmount.text.toString().toDouble()).toDouble()
                val formattedDueAmount = FormatUtil.formatToTwoDecimal(dueAmount).toDouble()
                var remainingDueAmount = 0.0
                if (formattedDueAmount > 0) {
                    // The error is only shown; the subtraction below still runs, so an
                    // over-payment produces a negative remaining due.
                    if (receivedAmount > formattedDueAmount) {
                        txtReceivedAmount.error = getString(R.string.error_invalid_received_amount)
                    } else {
                        txtReceivedAmount.error = null
                    }
                    remainingDueAmount = formattedDueAmount - receivedAmount
                }
                dueAmount =
                    FormatUtil.decimalFormat(remainingDueAmount).toDouble()
            }
        }
        // Written with Double.toString, so 400 shows as "400.0" rather than in two-decimal form.
        txtDueAmount.text = dueAmount.toString()
    }

    /**
     * Fills the name and, when present, the balance from a looked-up party.
     */
    private fun updateUI(party: Party?) {
        txtCustomerName.setText(party?.partyName)
        party?.partyBalance?.let { showPartyBalance(it) }
    }

    private fun clearCustomerNameUI() {
        txtCustomerName.setText("")
        showPartyBalance(0.0)
    }

    private fun clearMobileNumberUI() {
        // The watcher is detached so clearing the number does not query for suggestions; the
        // balance is reset directly instead.
        txtMobileNumber.removeTextChangedListener(mobileNumberChanger)
        txtMobileNumber.setText("")
        showPartyBalance(0.0)
        txtMobileNumber.addTextChangedListener(mobileNumberChanger)
    }

    /**
     * Each keystroke launches a separate lookup in the ViewModel's scope. That scope runs on the
     * main dispatcher, so the lookup can touch the views directly.
     */
    private val mobileNumberChanger = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            viewModel.viewModelScope.launch {
                updateMobileNumberSuggestions(s)
            }

        }

        override fun afterTextChanged(s: Editable?) {}

    }

    /**
     * Example: two units at MRP 100 with a discount of 10 each give total 200, discount 20 and
     * order 180. A balance of 250 makes payable 0 and hides the received field. A balance of 50
     * makes payable 130. A balance of -40 makes payable 220. A balance of 0 makes payable 180. In
     * each case the received field is prefilled with the payable amount.
     */
    private fun calculateTotalSummary() {
        totalAmount = 0.0
        totalDiscount = 0.0
        totalOrderAmount = 0.0
        totalPayableAmount = 0.0
        totalTaxAmount = 0.0
        try {
            var quantity = 0.0
            for (item in billingItemList) {
                // Discount and tax are stored per unit, so each is multiplied by quantity just
                // like the MRP.
                totalAmount += item.mrp * item.quantity
                totalDiscount += item.discountAmount * item.quantity
                totalTaxAmount += item.taxAmount * item.quantity
                quantity += item.quantity
            }
            totalTaxAmount = FormatUtil.decimalFormat(totalTaxAmount).toDouble()
            totalOrderAmount = totalAmount - totalDiscount
            var receivedAmount = 0.0
            if (partyBalanceAmount > 0) {
                // The credit covers the whole order. Only the order amount is shown as adjusted,
                // and the received field is disabled and hidden because nothing is collected.
                if (partyBalanceAmount >= totalOrderAmount) {
                    totalPayableAmount = totalOrderAmount - totalOrderAmount
                    previousDueAmountView.visibility = View.VISIBLE
                    val title = getString(R.string.adjusted_due_amount_col)
                    updatePreviousDueAmount(title, totalOrderAmount)
                    receivedAmount = 0.0
                    txtReceivedAmount.isEnabled = false
                    receivedAmountContainer.visibility = View.GONE
                } else if (partyBalanceAmount < totalOrderAmount) {
                    totalPayableAmount = totalOrderAmount - partyBalanceAmount
                    previousDueAmountView.visibility = View.VISIBLE
                    val title = getString(R.string.adjusted_due_amount_col)
                    updatePreviousDueAmount(title, partyBalanceAmount)
                    receivedAmount = totalOrderAmount - partyBalanceAmount
                    txtReceivedAmount.isEnabled = true
                    receivedAmountContainer.visibility = View.VISIBLE
                }
            } else if (partyBalanceAmount < 0) {
                val dueAmount = partyBalanceAmount * -1
                totalPayableAmount = totalOrderAmount + dueAmount
                previousDueAmountView.visibility = View.VISIBLE
                val title = getString(R.string.previous_due_amount_col)
                updatePreviousDueAmount(title, dueAmount)
                receivedAmount = totalOrderAmount + dueAmount
                txtReceivedAmount.isEnabled = true
                receivedAmountContainer.visibility = View.VISIBLE
            } else {
                totalPayableAmount = totalOrderAmount
                previousDueAmountView.visibility = View.GONE
                receivedAmount = totalOrderAmount
                txtReceivedAmount.isEnabled = true
                receivedAmountContainer.visibility = View.VISIBLE
            }
            totalPayableAmount = FormatUtil.decimalFormat(totalPayableAmount).toDouble()
            // Quantity is truncated for display, so fractional quantities summing to 2.5 show as
            // 2.
            txtTotalQty.text = quantity.toInt().toString()
            txtTotalTax.text = FormatUtil.formatToTwoDecimal(totalTaxAmount)
            txtTotalAmount.text = FormatUtil.formatToTwoDecimal(totalAmount)
            txtTotalDiscount.text = FormatUtil.formatToTwoDecimal(totalDiscount)
            txtPayableAmount.text = FormatUtil.formatToTwoDecimal(totalPayableAmount)
            // This setText fires the received-amount watcher, so calculateDueAmount runs with the
            // freshly prefilled figure.
            txtReceivedAmount.setText(FormatUtil.formatToTwoDecimal(receivedAmount))
            if (billingItemList.isEmpty()) {
                totalSummaryView.visibility = View.GONE
                quantityTaxView.visibility = View.GONE
            } else {
                totalSummaryView.visibility = View.VISIBLE
                quantityTaxView.visibility = View.VISIBLE
            }
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
        }
    }

    /**
     * Stores the balance and colours it: green with an up arrow when positive, red with a down
     * arrow when negative. It ends with a full recalculation, which overwrites any received amount
     * the user had typed.
     */
    fun showPartyBalance(balanceAmount: Double) {
        partyBalanceAmount = balanceAmount
        if (balanceAmount > 0) {
            balanceView.visibility = View.VISIBLE
            txtBalance.text = FormatUtil.formatToTwoDecimal(balanceAmount)
            txtBalance.setTextColor(ContextCompat.getColor(requireContext(), R.color.greenDarkColor))
            imgArrow.setImageResource(R.drawable.arrow_up)
            imgArrow.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.greenDarkColor),
                PorterDuff.Mode.SRC_ATOP
            )
        } else if (balanceAmount < 0) {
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
        calculateTotalSummary()
    }

    /**
     * The previous-due row is a shared layout holding its own label and amount views. The label
     * tells a deducted credit apart from an added previous due.
     */
    private fun updatePreviousDueAmount(balanceTitle: String, balanceAmount: Double) {
        val lblDue = previousDueAmountView.findViewById<TextView>(R.id.lblAmount)
        val txtDue = previousDueAmountView.findViewById<TextView>(R.id.txtAmount)
        lblDue.text = balanceTitle
        txtDue.text = FormatUtil.formatToDecimal(balanceAmount, 2)
    }

    /**
     * Reads back the figure shown in the previous-due row; empty text yields 0.0.
     */
    private fun getPreviousDueAmount(): Double {
        var dueAmount = 0.0
        val txtDue = previousDueAmountView.findViewById<TextView>(R.id.txtAmount)
        val text = txtDue.text.trim().toString()
        if (text.isNotEmpty()) {
            dueAmount = text.toDouble()
        }
        return dueAmount
    }

    /**
     * Parses the balance as displayed; empty text yields 0.0.
     */
    private fun getBalanceAmount(): Double {
        var balanceAmount = 0.0
        val text = txtBalance.text.trim().toString()
        if (text.isNotEmpty()) {
            balanceAmount = text.toDouble()
        }
        return balanceAmount
    }

    private fun validate(): Boolean {
        // Perform validation for customer name and mobile number
        var isValid = true
        // Mobile number validation
        if (txtMobileNumber.text.length == 0) {
            txtMobileNumber.error = getString(R.string.error_empty_mobile_number)
            isValid = false
        } else if (txtMobileNumber.text.trim().length != 10) {
            txtMobileNumber.error = getString(R.string.error_invalid_mobile_number)
            isValid = false
        }
        // The customer name is optional. When given, its first character after trimming must be a
        // letter.
        if (txtCustomerName.text.trim().isNotEmpty()) {
            val txtName: String = txtCustomerName.text.trim().toString()
            if (Character.isSpaceChar(txtName[0]) || !Character.isLetter(txtName[0])) {
                txtCustomerName.error = getString(R.string.error_invalid_customer_name)
                isValid = false
            }
        }
        // Validate the item list and the received amount
        if (billingItemList.isEmpty()) {
            Toast.makeText(
                requireContext(),
                getString(R.string.error_empty_item_list),
                Toast.LENGTH_SHORT
            ).show()
            return false
        } else if (txtReceivedAmount.text.isNotEmpty()
            && txtReceivedAmount.text.toString() != "."
        ) {
            // The limit is the payable amount after the balance. Example: payable 130 with 150
            // entered is rejected.
            if (txtReceivedAmount.text.toString().toDouble() > totalPayableAmount) {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.error_invalid_received_amount),
                    Toast.LENGTH_SHORT
                ).show()
                return false
            }
        }
        return isValid
    }

    /**
     * By default this also clears the customer, which reruns the mobile lookup with empty text and
     * so resets the balance to 0. Passing false keeps the customer after the last item is removed.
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
        // Setting this text fires the received-amount watcher once more.
        txtReceivedAmount.setText("")
        txtTotalAmount.text = ""
        txtTotalDiscount.text = ""
        txtPayableAmount.text = ""
        txtDueAmount.text = ""
        txtTotalQty.text = ""
        txtTotalTax.text = ""
        totalSummaryView.visibility = View.GONE
        totalAmount = 0.0
        totalDiscount = 0.0
        totalPayableAmount = 0.0
        billingItemList.clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * productIds runs parallel to billingItems by index. An id of -1 keeps the item's own
     * productId, and any other id replaces it; for example, ids [-1, 42] keep the first item's id
     * and give the second 42. A null list or one shorter than billingItems throws.
     */
    private fun getInventoryItemList(
        billingItems: List<BillingItem>,
        productIds: List<Long>?
    ): List<InventoryItem> {
        val itemList = mutableListOf<InventoryItem>()
        billingItems.forEachIndexed { i, item ->
            val inventoryItem = MigrationUtil.convertBillingItemToInventoryItem(item)
            if (productIds?.get(i)?.toInt() == -1) {
                inventoryItem.productId = item.productId!!
            } else {
                inventoryItem.productId = productIds?.get(i)!!
            }
            itemList.add(inventoryItem)
        }
        return itemList
    }

    /**
     * The order date is the current epoch time in milliseconds as a string. grandTotal is the MRP
     * sum and netTotal the total after discount. The received amount is parsed from the field,
     * with empty text or a lone "." counting as 0.
     */
    fun getOrderHeader(partyId: Long): OrderHeader {
        var receivedAmount = 0.0
        if (txtReceivedAmount.text.length > 0
            && txtReceivedAmount.text.toString() != "."
        ) {
            receivedAmount = txtReceivedAmount.text.toString().toDouble()
        }
        var dueAmount = 0.0
        if (txtDueAmount.text.length > 0
            && txtDueAmount.text.toString() != "."
        ) {
            dueAmount = txtDueAmount.text.toString().toDouble()
        }
        val orderHeader = OrderHeader()
        orderHeader.partyId = partyId
        orderHeader.orderDate = Calendar.getInstance().timeInMillis.toString()
        orderHeader.grandTotal = totalAmount
        orderHeader.orderDiscount = totalDiscount
        orderHeader.netTotal = totalOrderAmount
        orderHeader.receivedAmount = receivedAmount
        return orderHeader
    }

    /**
     * Applies the same -1 product-id rule as getInventoryItemList and stamps every line with
     * orderId.
     */
    private fun getOrderItemList(
        billingItems: List<BillingItem>,
        productIds: List<Long>?,
        orderId: Long
    ): List<OrderItem> {
        val itemList = mutableListOf<OrderItem>()
        billingItems.forEachIndexed { i, item ->
            val orderItem = MigrationUtil.convertBillingItemToOrderItem(item)
            if (productIds?.get(i)?.toInt() == -1) {
                orderItem.productId = item.productId!!
            } else {
                orderItem.productId = productIds?.get(i)!!
            }
            orderItem.orderId = orderId
            itemList.add(orderItem)
        }
        return itemList
    }

    /**
     * party.pid must already be set, so the party has to be stored before this is called;
     * otherwise the non-null assertion throws.
     */
    fun getInvoiceHeader(party: Party, orderId: Long): InvoiceHeader {
        var receivedAmount = 0.0
        if (txtReceivedAmount.text.length > 0
            && txtReceivedAmount.text.toString() != "."
        ) {
            receivedAmount = txtReceivedAmount.text.toString().toDouble()
        }
        var dueAmount = 0.0
        if (txtDueAmount.text.length > 0
            && txtDueAmount.text.toString() != "."
        ) {
            dueAmount = txtDueAmount.text.toString().toDouble()
        }

        val invoiceHeader = InvoiceHeader()
        invoiceHeader.orderId = orderId
        invoiceHeader.partyId = party.pid!!
        invoiceHeader.partyName = party.partyName.toString()
        invoiceHeader.invoiceDate = Calendar.getInstance().timeInMillis.toString()
        invoiceHeader.orderDiscount = totalDiscount
        invoiceHeader.netTotal = totalOrderAmount
        invoiceHeader.receivedAmount = receivedAmount
        return invoiceHeader
    }

    /**
     * Same product-id rule as the other item builders; each line gets both the invoice and the
     * order id.
     */
    private fun getInvoiceItemList(
        billingItems: List<BillingItem>,
        productIds: List<Long>?,
        invoiceId: Long,
        orderId: Long
    ): List<InvoiceItem> {
        val itemList = mutableListOf<InvoiceItem>()
        billingItems.forEachIndexed { i, item ->
            val invoiceItem = MigrationUtil.convertBillingItemToInvoiceItem(item)
            if (productIds?.get(i)?.toInt() == -1) {
                invoiceItem.productId = item.productId!!
            } else {
                invoiceItem.productId = productIds?.get(i)!!
            }
            invoiceItem.invoiceId = invoiceId
            invoiceItem.orderId = orderId
            itemList.add(invoiceItem)
        }
        return itemList
    }

    /**
     * isCancelable false keeps a back press or an outside tap from dismissing the dialog. When
     * editing, only the first returned item replaces the edited row, located by indexOf in the
     * current list.
     */
    private fun showAddItemDialog(editProduct: Boolean, billingItem: BillingItem? = null) {
        val addItemFragment = AddItemFragment.newInstance(billingItem)
        addItemFragment.isCancelable = false
        addItemFragment.show(parentFragmentManager, "ADD_ITEM")
        addItemFragment.setOnResultListener(object : AddItemFragment.SetResultListener {
            override fun onSetResult(dataList: ArrayList<BillingItem>) {
                KeyboardUtil.hideKeyboard(btnAddItem)
                if (dataList.isNotEmpty()) {
                    if (editProduct) {
                        if (billingItem != null) {
                            val index = billingItemList.indexOf(billingItem)
                            billingItemList[index] = dataList[0]
                            adapter.notifyItemChanged(index)
                        }
                    } else {
                        addItemToBillingList(dataList)
                    }

                    calculateTotalSummary()
                }
            }
        })
    }

    /**
     * An incoming item that matches an existing row only adds its quantity; the existing row's
     * other fields stay as they were. For example, Soap at 20 with quantity 2 plus Soap at 20 with
     * quantity 3 gives quantity 5, while Soap at 22 becomes a new row.
     */
    private fun addItemToBillingList(dataList: ArrayList<BillingItem>) {
        if (dataList.isNotEmpty()) {
            dataList.forEach {
                // Items with the same name and sell price are merged by quantity
                val itemFound = billingItemList.find { item ->
                    item.productName == it.productName &&
                            item.sellPrice == it.sellPrice
                }
                itemFound?.let { item ->
                    item.quantity += it.quantity
                } ?: run {
                    billingItemList.add(it)
                }
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Matches parties by name or mobile using the current text and installs a fresh dropdown
     * adapter for every call. No matches, or an empty field, reset the balance to 0, and each such
     * reset triggers a full recalculation.
     */
    private suspend fun updateMobileNumberSuggestions(input: CharSequence?) {
        val parties = viewModel.getPartiesByNameOrMobile(input.toString())

        val mobileNoAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_dropdown_item_1line,
            parties
        )
        txtMobileNumber.setAdapter(mobileNoAdapter)

        if(parties.isNullOrEmpty()){
            showPartyBalance(0.0)
        }

        if (txtMobileNumber.text.isNullOrEmpty()) {
            showPartyBalance(0.0)
        }

        // A complete mobile number fills in the matching customer
        if (txtMobileNumber.text.trim().length == 10) {
            val mobileNumber = txtMobileNumber.text.trim().toString()
            val party = viewModel.getPartyByMobileNumber(mobileNumber)
            // When no party has that number, the name is set from null, which leaves the name
            // field empty.
            txtCustomerName.setText(party?.partyName)
            if (party != null) {
                val partyBalance = party.partyBalance
                if (partyBalance != null) {
                    showPartyBalance(partyBalance)
                }
            }
        }
    }

    /**
     * Records how the sale is paid, updates the party's balance, pushes the party, headers, items
     * and the last transaction to Firestore, then clears the screen and opens the invoice view.
     * invoiceId must be non-null in every branch that creates a transaction.
     */
    internal suspend fun saveSalesOrder(
        invoiceId: Long?,
        party: Party,
        paidAmount: Double,
        orderHeader: OrderHeader,
        invoiceHeader: InvoiceHeader,
        orderItemList: ArrayList<OrderItem>,
        invoiceItemList: ArrayList<InvoiceItem>,
        selectedOrderId: Long?,
    ) {
        var transaction: Transaction? = null

        if (partyBalanceAmount > 0) {
            //Customer has some balance
            if (totalOrderAmount < partyBalanceAmount) {
                println("Case 1 - Positive Balance")
                transaction = createTransaction(
                    invoiceId!!, party,
                    Constants.TransactionType.SALE.value,
                    totalOrderAmount
                )
                // The generated id is copied back so the Firestore copy carries the same
                // transaction id.
                val id = MainApplication.instance.database?.transactionDao()?.insert(transaction)
                if (id != null) transaction.transactionId = id
            } else {
                println("Case 2 - Positive Balance")
                // Credit at most the order: the SALE transaction records only what was paid now,
                // and nothing is recorded when nothing was paid.
                if (paidAmount > 0.0) {
                    transaction = createTransaction(
                        invoiceId!!, party,
                        Constants.TransactionType.SALE.value,
                        paidAmount
                    )
                    val id = MainApplication.instance.database?.transactionDao()?.insert(transaction)
                    if (id != null) transaction.transactionId = id

                } else {
                    transaction = null
                }
            }
        } else {
            // Paying more than the order: for example, order 300 with 500 paid records a SALE of
            // 300, a receipt of 200, and a PAYMENT_IN transaction of 200 that references the
            // receipt.
            if (paidAmount > totalOrderAmount) {
                println("Case 1 - Negative Balance")

                val saleTransaction = createTransaction(
                    invoiceId!!, party,
                    Constants.TransactionType.SALE.value,
                    totalOrderAmount
                )
                val transactionId =
                    MainApplication.instance.database?.transactionDao()?.insert(saleTransaction)
                if (transactionId != null) saleTransaction.transactionId = transactionId

                var receiptId = generateReceiptNumber()
                var receiptAmount = paidAmount - totalOrderAmount

                //Generate receipt
                var receipt = createReceipt(
                    receiptId,
                    party,
                    receiptAmount,
                    Calendar.getInstance().time
                )
                MainApplication.instance.database?.receiptDao()?.insert(receipt)
                var transactionType = Constants.TransactionType.PAYMENT_IN.value
                // This PAYMENT_IN transaction replaces the SALE one in transaction, so only the
                // payment transaction goes to Firestore below.
                transaction = createTransaction(
                    receipt.receiptId, party, transactionType, receiptAmount
                )
                MainApplication.instance.database?.transactionDao()?.insert(transaction)
            } else {
                println("Case 2 - Negative Balance")
                // Paid at most the order: a SALE transaction is recorded for the paid amount when
                // above zero.
                if (paidAmount > 0.0) {
                    transaction = createTransaction(
                        invoiceId!!, party,
                        Constants.TransactionType.SALE.value,
                        paidAmount
                    )
                    val id = MainApplication.instance.database?.transactionDao()?.insert(transaction)
                    if (id != null) transaction.transactionId = id
                } else {
                    transaction = null
                }

            }
        }

        // New balance = old balance − order amount + paid amount. Example: −200 − 300 + 500 = 0,
        // and 500 − 300 + 0 = 200. A null stored balance throws here.
        party.partyBalance = (party.partyBalance!! - totalOrderAmount) + paidAmount
        println("SOP Party Balance ${party.partyBalance}")
        MainApplication.instance.database?.partyDao()?.update(party)

        FirestoreUtil.saveObjectToFirestore(
            "Party",
            party
        )

        FirestoreUtil.saveObjectToFirestore(
            "OrderHeader",
            orderHeader
        )
        FirestoreUtil.saveObjectToFirestore(
            "InvoiceHeader",
            invoiceHeader
        )
        for (orderItem in orderItemList) {
            FirestoreUtil.saveObjectToFirestore(
                "OrderItem",
                orderItem
            )
        }
        for (invoiceItem in invoiceItemList) {
            FirestoreUtil.saveObjectToFirestore(
                "InvoiceItem",
                invoiceItem
            )
        }
        if (transaction != null) {
            FirestoreUtil.saveObjectToFirestore(
                "Transaction",
                transaction,
            )
        }
        // clearUI runs with its default, which also clears the customer fields before the invoice
        // screen opens.
        clearUI()

        val receiptIntent = Intent(requireContext(), InvoiceActivity::class.java)
        receiptIntent.putExtra("RECEIPT_TYPE", Constants.ReceiptType.INVOICE.value)
        // The invoice screen is keyed by selectedOrderId and told to render an invoice.
        receiptIntent.putExtra("REFERENCE_ID", selectedOrderId)
        startActivity(receiptIntent)
    }

    /**
     * Builds the fragment with its two string arguments stored in the arguments bundle. The bundle
     * is kept across recreation and read back in onCreate.
     */
    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment AddSalesFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AddSalesFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
