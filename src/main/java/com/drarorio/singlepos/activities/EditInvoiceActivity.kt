/*
 * Lets the user change the items of an existing invoice and then rewrites its stored records. The
 * invoice header, party and billing items arrive as intent extras. The items are shown through
 * ProductAdapter, which holds the same list instance, and every list edit re-runs
 * calculateTotalSummary to fill the total fields that validate, getOrderHeader and
 * getInvoiceHeader later read. partyBalanceAmount must be set before the first summary pass,
 * because every branch of that pass depends on it. Saving updates both headers, deletes and
 * reinserts the order and invoice items locally and in Firestore, deletes the invoice's
 * transactions, and passes the result to InvoiceUpdateSaver.
 */
package com.drarorio.singlepos.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.drarorio.singlepos.BaseNavigationActivity
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.adapter.ProductAdapter
import com.drarorio.singlepos.alerts.AddEditProductAlert
import com.drarorio.singlepos.alerts.BaseAlert
import com.drarorio.singlepos.constants.DisplayFormats
import com.drarorio.singlepos.database.model.BillingItem
import com.drarorio.singlepos.database.model.InvoiceHeader
import com.drarorio.singlepos.database.model.InvoiceItem
import com.drarorio.singlepos.database.model.OrderHeader
import com.drarorio.singlepos.database.model.OrderItem
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.listeners.ItemClickListener
import com.drarorio.singlepos.util.AlertUtil
import com.drarorio.singlepos.util.FirestoreUtil
import com.drarorio.singlepos.util.FormatUtil
import com.drarorio.singlepos.util.MigrationUtil
import com.drarorio.singlepos.viewmodel.ProductViewModel
import java.util.Calendar
import kotlinx.coroutines.launch

class EditInvoiceActivity : BaseNavigationActivity() {

    /**
     * Backing list for the adapter, which is given this same instance, so every change here must
     * be followed by notifyDataSetChanged and calculateTotalSummary to keep the rows and the
     * totals in step.
     */
    private val billingItemList = ArrayList<BillingItem>()
    private lateinit var productAdapter: ProductAdapter
    private lateinit var llExpandContainer: LinearLayout
    private lateinit var txtPayableAmount: TextView
    private lateinit var txtReceivedAmount: EditText
    private lateinit var rvItemList: RecyclerView
    /**
     * Sum of mrp times quantity over all items, before discount; it is reset to zero and rebuilt
     * on each summary pass.
     */
    private var totalAmount = 0.0
    private var totalDiscount = 0.0
    private var totalPayableAmount = 0.0
    /**
     * Gross total minus total discount, with no tax added in; it becomes netTotal on both saved
     * headers and is the base for the due amount.
     */
    var totalOrderAmount = 0.0
    /**
     * Value written into the received field after each summary pass; it is zero when the carried
     * balance covers the whole order.
     */
    private var receivableAmount = 0.0
    private var totalTaxAmount = 0.0
    private var currencySymbol = ""
    private lateinit var txtInvoiceNumber: TextView
    private lateinit var txtInvoiceDate: TextView
    private lateinit var txtCustomerName: AutoCompleteTextView
    private lateinit var txtMobileNumber: AutoCompleteTextView
    private lateinit var btnAddItem: Button
    var invoiceHeader: InvoiceHeader? = null
    var party: Party? = null
    private lateinit var txtTotalAmount: TextView
    private lateinit var txtTotalQty: TextView
    private lateinit var txtTotalTax: TextView
    private lateinit var txtTotalDiscount: TextView
    private lateinit var previousDueAmountView: View
    private lateinit var txtDueAmount: TextView
    /**
     * Signed party balance with this invoice's unpaid part added back. Positive values take the
     * adjusted-due branch of calculateTotalSummary and negative values take the previous-due
     * branch.
     */
    var partyBalanceAmount: Double = 0.0
    private lateinit var btnSave: Button
    private lateinit var receivedAmountContainer: View
    private lateinit var totalSummaryView: LinearLayout

    private lateinit var viewModel: ProductViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLeftIcon(R.drawable.ic_back)
        setToolbarTitle(getString(R.string.edit_invoice))

        // The extras are read before init because init shows the invoice number, date and party
        // from these fields; when an extra is absent, its field stays null.
        if (intent.hasExtra("INVOICE_HEADER")) {
            invoiceHeader = intent.getSerializableExtra("INVOICE_HEADER") as InvoiceHeader?
        }
        if (intent.hasExtra("PARTY_DATA")) {
            party = intent.getSerializableExtra("PARTY_DATA") as Party?
        }
        if (intent.hasExtra("BILLING_ITEM_LIST")) {
            // The unchecked cast assumes the extra holds an ArrayList of BillingItem. An empty
            // list leaves billingItemList empty, which validate rejects on save.
            val billingItems = intent.getSerializableExtra("BILLING_ITEM_LIST") as ArrayList<BillingItem>
            if (billingItems.isNotEmpty()) {
                this.billingItemList.addAll(billingItems)
            }
        }

        viewModel = ViewModelProvider(this).get(ProductViewModel::class.java)
        init()
    }

    private fun init() {
        // toString keeps the symbol non-null for the payable label that is built from it.
        currencySymbol = MainApplication.instance.preferenceUtil.getString("CURRENCY_SYMBOL").toString()
        llExpandContainer = findViewById(R.id.llExpandContainer)
        totalSummaryView = findViewById(R.id.totalSummaryView)
        txtInvoiceNumber = findViewById(R.id.txtInvoiceNumber)
        txtInvoiceDate = findViewById(R.id.txtInvoiceDate)
        txtCustomerName = findViewById(R.id.txtCustomerName)
        txtMobileNumber = findViewById(R.id.txtMobileNumber)
        txtTotalAmount = findViewById(R.id.txtTotalAmount)
        txtTotalQty = findViewById(R.id.txtTotalQty)
        txtTotalTax = findViewById(R.id.txtTotalTax)
        txtTotalDiscount = findViewById(R.id.txtTotalDiscount)
        txtPayableAmount = findViewById(R.id.txtNetAmount)
        txtDueAmount = findViewById(R.id.txtDueAmount)
        txtReceivedAmount = findViewById(R.id.txtReceivedAmount)
        rvItemList = findViewById(R.id.rvItemList)
        btnAddItem = findViewById(R.id.btnAddItem)
        btnSave = findViewById(R.id.btnSave)

        previousDueAmountView = findViewById(R.id.previousDueAmountView)
        receivedAmountContainer = findViewById(R.id.receivedAmountContainer)

        txtInvoiceNumber.text = invoiceHeader?.invoiceId.toString()
        txtInvoiceDate.text = invoiceHeader?.invoiceDate?.toLong()
            ?.let { FormatUtil.formatDate(it, DisplayFormats.DATE_FORMAT_DD_MM_YYYY) }
        txtCustomerName.setText(party?.partyName)
        txtMobileNumber.setText(party?.mobileNumber)
        // Both customer fields are read-only because the invoice stays tied to the party passed
        // in.
        txtCustomerName.isEnabled = false
        txtMobileNumber.isEnabled = false

        rvItemList.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        val dividerItemDecoration =
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        rvItemList.addItemDecoration(dividerItemDecoration)
        productAdapter = ProductAdapter(ProductAdapter.AdapterType.BILLING_SCREEN, billingItemList)
        rvItemList.adapter = productAdapter

        // Missing header values count as zero. Example: netTotal 1000, received 600 and a party
        // balance of -400 give (1000 - 600) + (-400) = 0, so the summary takes the branch with no
        // previous-due row.
        val orderTotal = invoiceHeader?.netTotal ?: 0.0
        val receivedAmount = invoiceHeader?.receivedAmount ?: 0.0
        partyBalanceAmount = (orderTotal - receivedAmount) + (party?.partyBalance ?: 0.0)


        // Listeners are registered before the first summary pass, so the received-amount watcher
        // already sees the text that pass writes and fills the due field.
        registerEvents()
        calculateTotalSummary()
    }

    private fun registerEvents() {
        productAdapter.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // The item at this position is replaced only if the dialog returns a BillingItem.
                showAddEditProductAlert(position, billingItemList[position])
            }
        })

        productAdapter.setOnRemoveClickListener(object :
            ProductAdapter.RemoveClickListener {
            override fun onRemoveClick(position: Int) {
                // The product name is looked up before the dialog opens, and the item is removed
                // only after the user confirms. An out-of-range position raises
                // IndexOutOfBoundsException, and then the request is dropped.
                try {
                    val title = billingItemList[position].productName
                    val message = getString(R.string.remove_item_alert_msg)
                    val positiveButton = getString(R.string.yes)
                    val negativeButton = getString(R.string.no)
                    AlertUtil.showConfirmationDialogWithTitle(
                        this@EditInvoiceActivity, title,
                        message, positiveButton, negativeButton, { dialog ->
                            billingItemList.removeAt(position)
                            productAdapter.notifyDataSetChanged()
                            calculateTotalSummary()
                        }, null
                    )
                } catch (e: IndexOutOfBoundsException) {

                }
            }
        })

        productAdapter.setOnPlusClickListener(object : ProductAdapter.PlusClickListener {
            override fun onPlusClick(position: Int) {
                billingItemList[position].quantity = billingItemList[position].quantity + 1
                productAdapter.notifyDataSetChanged()
                calculateTotalSummary()
            }
        })

        productAdapter.setOnMinusClickListener(object : ProductAdapter.MinusClickListener {
            override fun onMinusClick(position: Int) {
                // Quantity never drops below 1 through this button; an item is taken out only
                // through the remove button.
                if (billingItemList[position].quantity > 1) {
                    billingItemList[position].quantity = billingItemList[position].quantity - 1
                    productAdapter.notifyDataSetChanged()
                    calculateTotalSummary()
                }
            }
        })

        // Tapping the summary bar shows or hides the breakdown rows.
        totalSummaryView.setOnClickListener {
            if (llExpandContainer.visibility == View.VISIBLE) {
                llExpandContainer.visibility = View.GONE
            } else {
                llExpandContainer.visibility = View.VISIBLE
            }
        }

        txtReceivedAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // This fires on every keystroke and also on the setText in calculateTotalSummary, so
            // the due amount follows both typing and recalculated totals.
            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {
                calculateDueAmount()
            }

            override fun afterTextChanged(s: Editable?) {
            }


        })

        // Saving runs only if validate passes, and validate relies on totalPayableAmount from the
        // last summary pass.
        btnSave.setOnClickListener {
            if (validate()) {
                updateInvoice()
            }
        }

        btnAddItem.setOnClickListener {
            showAddEditProductAlert(-1, null)
        }
    }


    private fun showAddEditProductAlert(position: Int, billingItem: BillingItem?) {
        val fragment = AddEditProductAlert(this, billingItem)
        fragment.show(supportFragmentManager, "")
        fragment.setOnDialogDismissListener(object : BaseAlert.OnDialogDismissListener {
            override fun dialogDismissed(data: Any?) {
                // Any other dismissal result, such as null, leaves the list untouched.
                if (data is BillingItem) {
                    // A position of -1 means a new item is being added
                    if (position == -1) {
                        billingItemList.add(data)
                    } else {
                        billingItemList[position] = data
                    }
                    productAdapter.notifyDataSetChanged()
                    calculateTotalSummary()
                }
            }
        })
    }

    /**
     * The due amount starts as totalOrderAmount minus partyBalanceAmount. When a received amount
     * is typed, both values are rounded to two places and the received amount is subtracted; a due
     * at or below zero becomes 0.0. Example: order 500, balance 200 and received 100 give 300 -
     * 100 = 200. A lone "." is skipped because it cannot be parsed, and then the unrounded
     * starting value is shown.
     */
    private fun calculateDueAmount() {
        var dueAmount = totalOrderAmount - partyBalanceAmount
        if (txtReceivedAmount.text.isNotEmpty()) {
            if (txtReceivedAmount.text.toString() != ".") {
                val receivedAmount = txtReceivedAmount.text.toString().toDouble()
                val roundedReceivedAmount = FormatUtil.formatToTwoDecimal(receivedAmount).toDouble()
                val roundedDueAmount = FormatUtil.formatToTwoDecimal(dueAmount).toDouble()
                dueAmount = if (roundedDueAmount > 0) {
                    // A received amount above the due only puts an error on the field. Saving is
                    // blocked by validate, which compares the amount against totalPayableAmount.
                    if (roundedReceivedAmount > roundedDueAmount) {
                        txtReceivedAmount.error = getString(R.string.error_invalid_received_amount)
                    } else {
                        txtReceivedAmount.error = null
                    }
                    roundedDueAmount - roundedReceivedAmount
                } else
                    0.0
                dueAmount = FormatUtil.decimalFormat(dueAmount).toDouble()
            }
        }
        txtDueAmount.text = dueAmount.toString()
    }

    /**
     * Rebuilds every total from billingItemList, picks the balance branch and writes the labels.
     * The per-unit mrp, discount and tax are each multiplied by quantity. Example: one item with
     * mrp 100, discount 10 and quantity 2 gives totalAmount 200, totalDiscount 20 and
     * totalOrderAmount 180.
     */
    fun calculateTotalSummary() {
        totalAmount = 0.0
        totalDiscount = 0.0
        totalTaxAmount = 0.0
        receivableAmount = 0.0
        totalOrderAmount = 0.0
        totalPayableAmount = 0.0
        try {
            var totalItemQty = 0.0
            for (billingItem in billingItemList) {
                totalAmount += billingItem.mrp * billingItem.quantity
                totalDiscount += (billingItem.discountAmount * billingItem.quantity)
                totalTaxAmount += (billingItem.taxAmount * billingItem.quantity)
                totalItemQty += billingItem.quantity
            }

            totalTaxAmount = FormatUtil.decimalFormat(totalTaxAmount).toDouble()

            totalOrderAmount = totalAmount - totalDiscount

            // With that 180 order, a balance of 300 covers it: payable and receivable are 0, the
            // received field is hidden and the row shows 180. A balance of 50 gives payable 130
            // and the row shows 50. A balance of -70 gives payable 250 under the previous-due
            // label. A balance of zero hides the row.
            if (partyBalanceAmount > 0) {
                if (partyBalanceAmount >= totalOrderAmount) {
                    // Subtracting the total from itself yields 0.
                    totalPayableAmount = totalOrderAmount - totalOrderAmount
                    previousDueAmountView.visibility = View.VISIBLE
                    val balanceTitle = getString(R.string.adjusted_due_amount)
                    updatePreviousDueAmount(balanceTitle, totalOrderAmount)
                    receivableAmount = 0.0
                    txtReceivedAmount.isEnabled = false
                    receivedAmountContainer.visibility = View.GONE
                } else if (partyBalanceAmount < totalOrderAmount) {
                    totalPayableAmount = totalOrderAmount - partyBalanceAmount
                    previousDueAmountView.visibility = View.VISIBLE
                    val balanceTitle = getString(R.string.adjusted_due_amount)
                    updatePreviousDueAmount(balanceTitle, partyBalanceAmount)
                    receivableAmount = totalOrderAmount - partyBalanceAmount
                    txtReceivedAmount.isEnabled = true
                    receivedAmountContainer.visibility = View.VISIBLE
                }

            } else if (partyBalanceAmount < 0) {
                val amount = partyBalanceAmount * -1
                totalPayableAmount = totalOrderAmount + amount
                previousDueAmountView.visibility = View.VISIBLE
                val balanceTitle = getString(R.string.previous_due_amount)
                updatePreviousDueAmount(balanceTitle, amount)
                receivableAmount = totalOrderAmount + amount
                txtReceivedAmount.isEnabled = true
                receivedAmountContainer.visibility = View.VISIBLE
            } else {
                totalPayableAmount = totalOrderAmount
                previousDueAmountView.visibility = View.GONE
                receivableAmount = totalOrderAmount
                txtReceivedAmount.isEnabled = true
                receivedAmountContainer.visibility = View.VISIBLE
            }
            totalPayableAmount = FormatUtil.decimalFormat(totalPayableAmount).toDouble()

            txtTotalQty.text = totalItemQty.toInt().toString()
            txtTotalAmount.text = FormatUtil.formatToTwoDecimal(totalAmount)
            txtTotalTax.text = FormatUtil.formatToTwoDecimal(totalTaxAmount)
            txtTotalDiscount.text = FormatUtil.formatToTwoDecimal(totalDiscount)
            txtPayableAmount.text =
                currencySymbol + " " + FormatUtil.formatToTwoDecimal(totalPayableAmount)
            // This setText triggers the text watcher, so calculateDueAmount runs right after it,
            // and any amount the user typed earlier is replaced.
            txtReceivedAmount.setText(FormatUtil.formatToTwoDecimal(receivableAmount))
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the label and amount views inside the included previous-due row.
     */
    private fun updatePreviousDueAmount(balanceTitle: String, balanceAmount: Double) {
        val lblAmount: TextView = previousDueAmountView.findViewById(R.id.lblAmount)
        val txtAmount: TextView = previousDueAmountView.findViewById(R.id.txtAmount)
        lblAmount.text = balanceTitle
        txtAmount.text = FormatUtil.formatToDecimal(balanceAmount, 2)
    }

    /**
     * Rejects an empty item list and a received amount above the payable total. An empty field or
     * a lone "." counts as valid.
     */
    private fun validate(): Boolean {
        if (billingItemList.isEmpty()) {
            Toast.makeText(
                this,
                getString(R.string.error_empty_item_list),
                Toast.LENGTH_SHORT
            ).show()
            return false
        }

        if (txtReceivedAmount.text.isNotEmpty()) {
            if (txtReceivedAmount.text.toString() != ".") {
                val receivedAmount = txtReceivedAmount.text.toString().toDouble()
                if (receivedAmount > totalPayableAmount) {
                    Toast.makeText(
                        this,
                        getString(R.string.error_invalid_received_amount),
                        Toast.LENGTH_SHORT
                    ).show()
                    return false
                }
            }
        }
        return true
    }

    /**
     * The date set here is replaced in updateInvoice with the original invoice date, and the
     * orderId is also filled in there.
     */
    private fun getOrderHeader(partyId: Long): OrderHeader {
        val receivedAmount: Double = if (txtReceivedAmount.text.isNotEmpty()) {
            if (txtReceivedAmount.text.toString() != ".")
                txtReceivedAmount.text.toString().toDouble()
            else
                0.0
        } else {
            0.0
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
     * party.pid is taken with !!, so a party without an id throws here. The invoiceId and the date
     * are filled in by updateInvoice.
     */
    private fun getInvoiceHeader(party: Party, orderId: Long): InvoiceHeader {
        val receivedAmount: Double = if (txtReceivedAmount.text.isNotEmpty()) {
            if (txtReceivedAmount.text.toString() != ".")
                txtReceivedAmount.text.toString().toDouble()
            else
                0.0
        } else {
            0.0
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
     * The steps run in order inside one coroutine. The headers are updated first, and then the
     * item lists are built with the original orderId and invoiceId. The old items are deleted
     * locally and in Firestore before the new ones are inserted, so the stored rows match the
     * edited list.
     */
    private fun updateInvoice() {
        lifecycleScope.launch {
            var receivedAmount = 0.0
            if (txtReceivedAmount.text.isNotEmpty()) {
                if (txtReceivedAmount.text.toString() != ".")
                    receivedAmount = txtReceivedAmount.text.toString().toDouble()
            }

            // Both headers are given the original order id, invoice id and date, so the updates
            // target the keys of the existing records.
            val orderHeader = party?.pid?.let { getOrderHeader(it) }
            orderHeader?.orderId = this@EditInvoiceActivity.invoiceHeader?.orderId!!
            orderHeader?.orderDate = this@EditInvoiceActivity.invoiceHeader?.invoiceDate!!
            if (orderHeader != null) {
                viewModel.updateOrderHeader(orderHeader)
            }

            val invoiceHeader = party?.let {
                getInvoiceHeader(it, this@EditInvoiceActivity.invoiceHeader?.orderId!!)
            }
            invoiceHeader?.orderId = this@EditInvoiceActivity.invoiceHeader?.orderId!!
            invoiceHeader?.invoiceId = this@EditInvoiceActivity.invoiceHeader?.invoiceId!!
            invoiceHeader?.invoiceDate = this@EditInvoiceActivity.invoiceHeader?.invoiceDate!!
            if (invoiceHeader != null) {
                viewModel.updateInvoiceHeader(invoiceHeader)
            }

            // Each billing item yields one order item and one invoice item, and both are tied to
            // the existing ids.
            val orderItemList: ArrayList<OrderItem> = ArrayList()
            val invoiceItemList: ArrayList<InvoiceItem> = ArrayList()
            for (billingItem in billingItemList) {
                val orderItem = MigrationUtil.convertBillingItemToOrderItem(billingItem)
                orderItem.productId = billingItem.productId!!
                orderItem.orderId = orderHeader?.orderId!!
                orderItemList.add(orderItem)

                val invoiceItem = MigrationUtil.convertBillingItemToInvoiceItem(billingItem)
                invoiceItem.productId = billingItem.productId!!
                invoiceItem.invoiceId = this@EditInvoiceActivity.invoiceHeader?.invoiceId!!
                invoiceItem.orderId = this@EditInvoiceActivity.invoiceHeader?.orderId!!
                invoiceItemList.add(invoiceItem)
            }

            this@EditInvoiceActivity.invoiceHeader?.let {
                viewModel.deleteInvoiceItems(it.invoiceId)
            }
            // The Firestore deletions for InvoiceItem and OrderItem are keyed by orderId, while
            // the Transaction deletion uses invoiceId.
            FirestoreUtil.deleteObjectToFirestore("InvoiceItem",
                this@EditInvoiceActivity.invoiceHeader?.orderId)
            for (invoiceItem in invoiceItemList) {
                // Each returned id is stored as seqId, so the saver receives items that carry
                // their new local keys.
                val insertId = viewModel.insertInvoiceItem(invoiceItem)
                if (insertId != null) {
                    invoiceItem.seqId = insertId
                }
            }

            this@EditInvoiceActivity.invoiceHeader?.let {
                viewModel.deleteOrderItems(it.orderId)
            }
            FirestoreUtil.deleteObjectToFirestore("OrderItem",
                this@EditInvoiceActivity.invoiceHeader?.orderId)
            for (orderItem in orderItemList) {
                val insertId = viewModel.insertOrderItem(orderItem)
                if (insertId != null) {
                    orderItem.seqId = insertId
                }
            }
            // Transactions are only deleted here; this method inserts none.
            this@EditInvoiceActivity.invoiceHeader?.let {
                viewModel.deleteTransactions(
                    it.invoiceId
                )
            }
            FirestoreUtil.deleteObjectToFirestore("Transaction", this@EditInvoiceActivity.invoiceHeader?.invoiceId)

            // The saver receives the received amount parsed at the start, both rebuilt headers and
            // the item lists with their seqIds. The !! on the headers requires a party with an id.
            lifecycleScope.launch {
                InvoiceUpdateSaver(
                    this@EditInvoiceActivity,
                    receivedAmount,
                    orderHeader!!,
                    invoiceHeader!!,
                    orderItemList,
                    invoiceItemList
                ).save()
            }

        }
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_edit_invoice
    }


}
