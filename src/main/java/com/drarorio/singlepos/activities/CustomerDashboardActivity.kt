/*
 * Shows one customer's dashboard: the name and mobile number in the toolbar, three summary cards
 * for sales, balance and received amount, and tabs that switch between the party's invoices and
 * transactions. onCreate reads the party from the intent, then init binds the views, attaches the
 * listeners, registers the result launchers and starts the data load. The load reads the party
 * again from the database, fills the cards, works out running balances on the invoices and
 * rebuilds the fragment for the selected tab. Edit and payment screens report back through the
 * launchers, and isUpdate decides whether going back returns the updated party to the caller.
 */
package com.drarorio.singlepos.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.drarorio.singlepos.BaseNavigationActivity
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.database.model.InvoiceHeader
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.database.model.Transaction
import com.drarorio.singlepos.fragments.PartySalesFragment
import com.drarorio.singlepos.fragments.PartyTransactionFragment
import com.drarorio.singlepos.util.FormatUtil

class CustomerDashboardActivity : BaseNavigationActivity() {

    /**
     * Starts as the intent's copy, then is replaced by the database record on each load, so it
     * becomes null if the record lacks a pid.
     */
    private var party: Party? = null
    private lateinit var totalSalesView: View
    private lateinit var totalBalanceView: View
    private lateinit var totalReceivedView: View
    private lateinit var fragmentContainer: FrameLayout
    private lateinit var tabLayout: TabLayout
    private lateinit var btnPaymentIn: Button
    private lateinit var btnPaymentReminder: TextView
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    /**
     * Cached results of the last load, so switching tabs rebuilds fragments without querying
     * again; both are null until the first load finishes.
     */
    private var invoiceList: List<InvoiceHeader>? = null
    private var transactionList: List<Transaction>? = null
    private var editCustomerLauncher: ActivityResultLauncher<Intent>? = null
    private var paymentInLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Set after a successful edit or payment; onBackPressed sets a result only when this is true.
     */
    private var isUpdate: Boolean = false

    /**
     * Put before every amount shown on the summary cards.
     */
    private var currencySymbol: String = ""

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_customer_dashboard
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLeftIcon(R.drawable.ic_back)
        setRightIcon(R.drawable.ic_edit)
        // Without this extra, party stays null, the load finds no pid and the cards and lists stay
        // empty.
        if (intent.hasExtra("PARTY_DATA")) {
            party = intent.getSerializableExtra("PARTY_DATA") as Party?
            party?.let {
                updateToolbarUI()
            }
        }
        init()
    }

    override fun onBackPressed() {
        // When nothing changed, no result is set, so the caller gets the default cancelled result.
        if (isUpdate) {
            val resultIntent = Intent().apply {
                putExtra("PARTY_DATA", party)
            }
            setResult(Activity.RESULT_OK, resultIntent)
        }
        finish()
    }

    private fun init() {

        currencySymbol = MainApplication.getInstance().preferenceUtil.getString("CURRENCY_SYMBOL").toString()

        // Find and assign child views
        totalSalesView = findViewById(R.id.totalSalesView)
        totalBalanceView = findViewById(R.id.totalBalanceView)
        totalReceivedView = findViewById(R.id.receivedAmountView)
        fragmentContainer = findViewById(R.id.fragmentContainer)
        tabLayout = findViewById(R.id.tabLayout)
        btnPaymentIn = findViewById(R.id.btnPaymentIn)
        btnPaymentReminder = findViewById(R.id.btnPaymentReminder)
        val bottomSheet = findViewById<ConstraintLayout>(R.id.bottom_sheet)
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        // A peek height of zero means the bottom sheet shows nothing while collapsed.
        bottomSheetBehavior?.peekHeight = 0
        // Setup listeners
        registerEvents()
        // Must run during onCreate because result launchers have to be registered before the
        // activity starts; the click lambdas read the launchers only when clicked, so registering
        // events first still works.
        registerLaunchers()
        // Fetch and bind data
        getSalesAndTransactions()

    }

    private fun registerEvents() {
        imgRightView.setOnClickListener {
            val intent = Intent(this, AddCustomerActivity::class.java)
            intent.putExtra("PARTY_DATA", party)
            editCustomerLauncher?.launch(intent)
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    when (it.position) {
                        // Each selection builds a new fragment from the cached lists, which may
                        // still be null if the load hasn't finished.
                        0 -> loadFragment(PartySalesFragment.newInstance(invoiceList as ArrayList<InvoiceHeader>?))
                        1 -> loadFragment(PartyTransactionFragment.newInstance(transactionList as ArrayList<Transaction>?))
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        btnPaymentIn.setOnClickListener {
            val intent = Intent(this, PaymentInActivity::class.java)
            // Only the mobile number goes to the payment screen, not the whole party.
            intent.putExtra("PARTY_MOBILE", party?.mobileNumber)
            paymentInLauncher?.launch(intent)
        }

        btnPaymentReminder.setOnClickListener {
            party?.let {
                showReminderOptions(it)
            }
        }
    }

    private fun registerLaunchers() {
        editCustomerLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val data = result.data
                    // The edit screen returns either an updated party or a deletion flag; an
                    // update refreshes the toolbar only, and the cards wait for the next load.
                    if (data?.hasExtra("PARTY_DATA") == true) {
                        party = data.getSerializableExtra("PARTY_DATA") as Party
                        updateToolbarUI()
                        isUpdate = true
                    } else if (data?.hasExtra("PARTY_DELETED") == true) {
                        val isDeleted = data.getBooleanExtra("PARTY_DELETED", false)
                        val partyId = data.getLongExtra("PARTY_ID", 0)
                        if (isDeleted) {
                            // The received intent is passed on as this activity's result, so the
                            // caller learns of the deletion and the ID, which defaults to 0 when
                            // absent, before the dashboard closes.
                            data.putExtra("PARTY_DELETED", isDeleted)
                            data.putExtra("PARTY_ID", partyId)
                            setResult(Activity.RESULT_OK, data)
                            finish()
                        }
                    }
                }
            }

        paymentInLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // A payment changes the balance, so the cards and lists are reloaded.
                    isUpdate = true
                    getSalesAndTransactions()
                }
            }
    }

    private fun getSalesAndTransactions() {
        lifecycleScope.launchWhenCreated {
            // Reading the party again picks up the balance changed by payments or edits made
            // elsewhere.
            party = party?.pid?.let {
                MainApplication.getInstance().database?.partyDao()?.findByPartyId(it)
            }
            val partyDashboardValue = party?.pid?.let {
                MainApplication.getInstance().database?.invoiceHeaderDao()?.findByPartyDashboardValue(
                    it
                )
            }
            partyDashboardValue?.let {
                updateTotalSalesView(totalSalesView, it.totalSales)
            }
            party?.partyBalance?.let {
                updateTotalBalanceView(totalBalanceView, it)
            }
            // Received is total sales plus balance, and it needs both values; for example, sales
            // of 1000 with a balance of -300 give 700.
            val receivedAmount = partyDashboardValue?.let { dashboardValues ->
                party?.partyBalance?.let { partyBalance ->
                    dashboardValues.totalSales + partyBalance
                }
            }
            receivedAmount?.let {
                updateReceivedAmountView(totalReceivedView, it)
            }
            invoiceList = party?.pid?.let {
                MainApplication.getInstance().database?.invoiceHeaderDao()?.findByPartyId(it)
            }
            transactionList = party?.pid?.let {
                MainApplication.getInstance().database?.transactionDao()?.findByPartyId(it)
            }

            // Running balance in list order: an invoice with netTotal 500 and receivedAmount 200
            // stores 300, and a following one with 400 and 400 adds 0, so it stores 300 too.
            invoiceList?.takeIf { it.isNotEmpty() }?.let { invoices ->
                var cumulativeBalance = 0.0
                invoices.forEach {
                    val netBalance = it.netTotal - it.receivedAmount
                    cumulativeBalance += netBalance
                    it.balanceAmount = cumulativeBalance
                }
                // Reversing puts the invoice holding the full running total first; a single
                // invoice needs no reversal.
                if (invoices.size > 1) {
                    invoiceList = invoices.reversed()
                }
            }

            // Rebuilds only the fragment of the selected tab; when no tab is selected the position
            // is -1 and nothing loads.
            when (tabLayout.selectedTabPosition) {
                0 -> loadFragment(PartySalesFragment.newInstance(invoiceList as ArrayList<InvoiceHeader>?))
                1 -> loadFragment(PartyTransactionFragment.newInstance(transactionList as ArrayList<Transaction>?))
            }

        }
    }


    private fun updateToolbarUI() {
        party?.partyName?.let { setToolbarTitle(it) }

        party?.mobileNumber?.let { setToolbarSubTitle(it) }
    }

    /**
     * Each card is an included layout with the same child IDs, so every updater finds the icon,
     * title and value inside the card view it receives.
     */
    private fun updateTotalSalesView(view: View, value: Double) {
        val imgIcon = view.findViewById<ImageView>(R.id.imgIcon)
        val txtTitle = view.findViewById<TextView>(R.id.txtTitle)
        val txtValue = view.findViewById<TextView>(R.id.txtValue)
        imgIcon.setImageResource(R.drawable.ic_sales)
        txtTitle.text = getString(R.string.total_sales)
        txtValue.text = "$currencySymbol ${FormatUtil.formatToTwoDecimal(value)}"
    }

    private fun updateTotalBalanceView(view: View, value: Double) {
        val imgIcon = view.findViewById<ImageView>(R.id.imgIcon)
        val txtTitle = view.findViewById<TextView>(R.id.txtTitle)
        val txtValue = view.findViewById<TextView>(R.id.txtValue)
        imgIcon.setImageResource(R.drawable.ic_balance)
        txtTitle.text = getString(R.string.total_balance)

        txtValue.text = "$currencySymbol ${FormatUtil.formatToTwoDecimal(value)}"
        // A positive balance is green, a negative one red and zero neutral; for example, -300
        // shows in red.
        if (value > 0) {
            txtValue.setTextColor(ContextCompat.getColor(this, R.color.greenColor))
        } else if (value < 0) {
            txtValue.setTextColor(ContextCompat.getColor(this, R.color.red))
        } else {
            txtValue.setTextColor(ContextCompat.getColor(this, R.color.black60))
        }
        // The reminder button appears only when the balance is below zero, matching the red case.
        btnPaymentReminder.isVisible = value < 0
    }

    private fun updateReceivedAmountView(view: View, value: Double) {
        val imgIcon = view.findViewById<ImageView>(R.id.imgIcon)
        val txtTitle = view.findViewById<TextView>(R.id.txtTitle)
        val txtValue = view.findViewById<TextView>(R.id.txtValue)
        // This card uses the same icon as the balance card; only the title and value differ.
        imgIcon.setImageResource(R.drawable.ic_balance)
        txtTitle.text = getString(R.string.received_amount)
        txtValue.text = "$currencySymbol ${FormatUtil.formatToTwoDecimal(value)}"
    }

    /**
     * Replace removes the previous tab's fragment from the container, and commit applies the
     * change later rather than right away.
     */
    private fun loadFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(fragmentContainer.id, fragment)
            .commit()
    }

}
