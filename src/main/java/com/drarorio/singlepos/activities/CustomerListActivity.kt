/*
 * Shows a searchable list of customers, either every customer or only those with dues, chosen by
 * the boolean DUE_CUSTOMERS intent extra. onCreate reads that flag, sets the title, then binds the
 * views and adapter and starts the first load, wires the search box and the click handlers, and
 * finally registers the result launcher. partyList is the shared state: loads and searches clear
 * and refill it inside lifecycleScope coroutines, and the launcher's result callback edits it in
 * place, each time followed by an adapter notification.
 */
package com.drarorio.singlepos.activities

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarorio.singlepos.BaseNavigationActivity
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.adapter.PartyListAdapter
import com.drarorio.singlepos.controls.EmptyView
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.listeners.ItemClickListener
import com.drarorio.singlepos.util.KeyboardUtil

class CustomerListActivity : BaseNavigationActivity() {

    /**
     * Selects due-only mode, which changes the title, hides the add button and switches both the
     * full load and the search to their due-customer DAO queries.
     */
    private var flagDueCustomers = false
    private var btnAddCustomer: Button? = null
    private lateinit var searchView: SearchView
    private lateinit var rvCustomerList: RecyclerView
    lateinit var emptyView: EmptyView
    /**
     * Click handlers index this list by adapter position, so every change to it is followed by an
     * adapter notification that keeps rows and indices in step.
     */
    val partyList = ArrayList<Party>()
    var partyListAdapter: PartyListAdapter? = null
    /**
     * One launcher serves both the add-customer screen and the customer dashboard, so a single
     * result handler applies new, edited and deleted customers.
     */
    private var addCustomerLauncher: ActivityResultLauncher<Intent>? = null

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_customer_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without the extra the flag keeps its default of false, giving the all-customers mode.
        if (intent.hasExtra("DUE_CUSTOMERS")) {
            flagDueCustomers = intent.getBooleanExtra("DUE_CUSTOMERS", false)
        }

        setLeftIcon(R.drawable.ic_back)
        val titleStringRes: Int =
            if (flagDueCustomers) {
                R.string.customer_dues
            } else {
                R.string.customers
            }
        setToolbarTitle(getString(titleStringRes))

        init()
        // This must run after init, because init is what assigns btnAddCustomer; before that the
        // safe call would hide nothing.
        btnAddCustomer?.visibility = if (flagDueCustomers) View.GONE else View.VISIBLE
        registerEvents()
        // Registration happens here in onCreate, before the activity is started, which
        // registerForActivityResult requires.
        registerLaunchers()
    }

    /**
     * Initialize all the views
     */
    private fun init() {
        btnAddCustomer = findViewById(R.id.btnAddCustomer)
        searchView = findViewById(R.id.searchView)
        rvCustomerList = findViewById(R.id.rvCustomerList)
        emptyView = findViewById(R.id.emptyView)

        // The adapter is attached before getAllCustomers runs, so that load's notifyDataSetChanged
        // reaches a bound adapter.
        rvCustomerList.layoutManager = LinearLayoutManager(this)
        rvCustomerList.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        emptyView.setImageResourceId(R.drawable.ic_placeholder_customers)
        emptyView.setMessage(getString(R.string.no_customers))
        partyListAdapter = PartyListAdapter(partyList)
        rvCustomerList.adapter = partyListAdapter

        getAllCustomers(flagDueCustomers)
    }

    /**
     * Register all the events
     */
    private fun registerEvents() {
        btnAddCustomer?.setOnClickListener {
            addCustomerLauncher?.launch(
                Intent(
                    this@CustomerListActivity, AddCustomerActivity::class.java
                )
            )
        }

        // Every keystroke and every submit runs a fresh database search; returning true marks the
        // event as handled.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                searchParty(query, flagDueCustomers)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                searchParty(newText, flagDueCustomers)
                return true
            }
        })

        // These AppCompat ids reach the SearchView's inner icon and text views so they can be
        // restyled.
        val magImage = searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_mag_icon)
        val close = searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn)
        val searchText = searchView.findViewById<TextView>(androidx.appcompat.R.id.search_src_text)

        magImage.setImageResource(R.drawable.ic_search)
        close.setColorFilter(
            ContextCompat.getColor(this, R.color.black60), PorterDuff.Mode.SRC_IN
        )

        //Set transparent background for search text
        searchText.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
        searchText.setHintTextColor(ContextCompat.getColor(this, R.color.black30))
        searchText.setTextColor(ContextCompat.getColor(this, R.color.black60))
        searchText.typeface = ResourcesCompat.getFont(this, R.font.sofia_pro_medium)

        // Hides the keyboard and empties the text; the text-change listener then runs searchParty
        // with an empty string.
        close.setOnClickListener {
            KeyboardUtil.hideKeyboard(close)
            searchText.text = ""
        }

        // Set on item click listener in Party Adapter
        partyListAdapter?.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // Negative positions, such as -1 for a row no longer in the adapter, are ignored
                // so partyList is never indexed with them.
                if (position < 0) return
                val party = partyList[position]
                val i = Intent(this@CustomerListActivity, CustomerDashboardActivity::class.java)
                i.putExtra("PARTY_DATA", party)
                // The dashboard goes through the same launcher, so any edit or deletion made there
                // comes back to the result handler.
                addCustomerLauncher?.launch(i)
            }
        })

        // Set on reminder click listener in Party Adapter
        partyListAdapter?.setOnPaymentReminderListener(object :
            PartyListAdapter.PaymentReminderClickListener {
            override fun onPaymentReminderClick(position: Int) {
                if (position < 0) return
                val party = partyList[position]
                showReminderOptions(party)
            }
        })
    }

    private fun registerLaunchers() {
        addCustomerLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // The search box is cleared before the result is applied.
            searchView.setQuery("", false)
            if (it.resultCode == Activity.RESULT_OK) {
                val data = it.data
                when {
                    // The when checks PARTY_DATA first, so a result carrying both extras is
                    // treated as an update or addition, not a deletion.
                    data?.hasExtra("PARTY_DATA") == true -> {
                        val party =
                            data.getSerializableExtra("PARTY_DATA") as Party
                        // Matching is by pid: if a party with pid 7 is returned and partyList
                        // holds pid 7 at index 2, only index 2 is replaced and redrawn.
                        val item = partyList.firstOrNull { it.pid == party.pid }
                        if (item != null) {
                            val index = partyList.indexOf(item)
                            partyList[index] = party
                            partyListAdapter?.notifyItemChanged(index)
                            if (partyList.isEmpty()) {
                                emptyView.visibility = View.VISIBLE
                            } else {
                                emptyView.visibility = View.GONE
                            }
                        } else {
                            // An unknown pid means a new customer, so the whole list is reloaded
                            // in this screen's mode.
                            getAllCustomers(flagDueCustomers)
                        }
                    }

                    data?.hasExtra("PARTY_DELETED") == true -> {
                        if (data.hasExtra("PARTY_ID")) {
                            // The 0 default is never used, because the hasExtra check above
                            // ensures the extra is present; an id matching no list entry changes
                            // nothing.
                            val partyId = data.getLongExtra("PARTY_ID", 0)
                            val party = partyList.firstOrNull {
                                it.pid == partyId
                            }
                            if (party != null) {
                                partyList.remove(party)
                                // A removal shifts the positions of later rows, so the whole list
                                // is redrawn.
                                partyListAdapter?.notifyDataSetChanged()
                                if (partyList.isEmpty()) emptyView.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A null query leaves customers null, so the list is cleared and stays empty; the empty view
     * is not toggled here.
     */
    private fun searchParty(query: String?, flagDueCustomers: Boolean) {
        lifecycleScope.launchWhenCreated {
            var customers: List<Party>? = null
            if (query != null) {
                if (!flagDueCustomers) {
                    customers = MainApplication.getInstance().database?.partyDao()
                        ?.findParty(query)
                } else {
                    customers = MainApplication.getInstance().database?.partyDao()
                        ?.findDueParty(query)
                }
            }

            partyList.clear()
            customers?.let {
                partyList.addAll(it)
            }

            partyListAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Get all customers from database
     */
    private fun getAllCustomers(dueCustomers: Boolean) {
        lifecycleScope.launchWhenCreated {
            // If the database or DAO is null, list becomes null, partyList stays cleared and the
            // empty view is shown below.
            val list: ArrayList<Party>? = if (dueCustomers) {
                MainApplication.getInstance().database?.partyDao()?.getAllDueCustomers() as ArrayList<Party>?
            } else {
                MainApplication.getInstance().database?.partyDao()?.getAll() as ArrayList<Party>?
            }

            partyList.clear()
            list?.let {
                partyList.addAll(it)
                partyListAdapter?.notifyDataSetChanged()
            }

            // Runs after every load, so the empty placeholder and the list are never both left
            // visible.
            if (partyList.isEmpty()) {
                emptyView.visibility = View.VISIBLE
            } else {
                emptyView.visibility = View.GONE
            }
        }
    }
}
