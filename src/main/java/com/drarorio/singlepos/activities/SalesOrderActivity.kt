/*
 * Shows sales invoices from the app database in a list, filtered by a date-range spinner. init
 * sets up the list and spinner and either selects a filter passed in the launching intent or loads
 * every invoice. onItemSelected turns the chosen label into a start and end day and queries the
 * invoice header DAO. Both loading paths store the result in invoiceList, rebuild the adapter and
 * show or hide the empty placeholder. Tapping a row opens InvoiceActivity with that row's order
 * id.
 */
package com.drarorio.singlepos.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.widget.AppCompatSpinner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarorio.singlepos.BaseNavigationActivity
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.adapter.InvoiceListAdapter
import com.drarorio.singlepos.constants.Constants
import com.drarorio.singlepos.controls.EmptyView
import com.drarorio.singlepos.database.model.InvoiceHeader
import com.drarorio.singlepos.listeners.RecyclerItemClickListener
import com.drarorio.singlepos.util.FormatUtil

import java.util.Calendar

class SalesOrderActivity : BaseNavigationActivity(), AdapterView.OnItemSelectedListener {

    private lateinit var spinnerFilter : AppCompatSpinner
    private lateinit var rvOrderList : RecyclerView
    private lateinit var emptyView : EmptyView

    /**
     * Last loaded result. Row clicks index into it, so it must be the same list the adapter shows.
     * It stays null until a query finishes, or when the database is null.
     */
    private var invoiceList: List<InvoiceHeader>? = null

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_sales_order
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLeftIcon(R.drawable.ic_back)
        val title = getString(R.string.sales_orders)
        setToolbarTitle(title)
        init()
        registerEvents()
    }
    private fun init() {
        spinnerFilter = findViewById(R.id.spinnerFilter)
        rvOrderList = findViewById(R.id.rvOrderList)
        emptyView = findViewById(R.id.emptyView)
        emptyView.setImageResourceId(R.drawable.ic_placeholder_no_data)
        rvOrderList.layoutManager = LinearLayoutManager(this)
        rvOrderList.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        val filter = intent.getStringExtra("SALES_FILTER")
        val list = ArrayList<Any>()
        // Spinner entries follow enum declaration order, so a spinner position equals the enum
        // ordinal.
        for (entry in Constants.SalesFilter.values())
            list.add(entry.value)
        val adapter = ArrayAdapter(this, R.layout.spinner_item, list)
        spinnerFilter.adapter = adapter
        // A preset filter selects its spinner entry, which triggers onItemSelected to load the list
        if (filter != null) {
            // valueOf throws IllegalArgumentException if the extra is not exactly an enum constant
            // name.
            val ordinal = Constants.SalesFilter.valueOf(filter).ordinal
            spinnerFilter.setSelection(ordinal)
            return
        }
        getAllInvoiceList()
    }

    private fun registerEvents() {
        rvOrderList.addOnItemTouchListener(
            RecyclerItemClickListener(
                this,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        // A null invoiceList gives a null id, which is passed on as the extra.
                        val id = invoiceList?.get(position)?.orderId
                        val intent = Intent(this@SalesOrderActivity, InvoiceActivity::class.java)
                        intent.putExtra("REFERENCE_ID", id)
                        startActivity(intent)
                    }

                }
            )
        )
        spinnerFilter.onItemSelectedListener = this
    }

    private fun getAllInvoiceList() {
        // The block runs once the lifecycle is at least CREATED, so the query and the view updates
        // run inside the activity's scope.
        lifecycleScope.launchWhenCreated {
            invoiceList =
                MainApplication
                    .instance
                    .database
                    ?.invoiceHeaderDao()
                    ?.getAll()
            // When the query returns null, the previous adapter stays in place while the
            // placeholder is shown.
            invoiceList?.let { updateInvoiceListUI(it) }
            if (invoiceList.isNullOrEmpty()) {
                emptyView.visibility = View.VISIBLE
            } else {
                emptyView.visibility = View.GONE
            }
        }
    }

    private fun updateInvoiceListUI(orderList: List<InvoiceHeader>) {
        rvOrderList.adapter = InvoiceListAdapter(orderList, InvoiceListAdapter.AdapterTypes.ALL_SALES_ORDER)
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The selected item is matched against string resources, so the enum values must equal
        // those strings. If no branch matches, cal stays at now and the range is today.
        val value = parent?.adapter?.getItem(position)
        val cal = Calendar.getInstance()
        val today = Calendar.getInstance().time
        // The range ends at the end of today unless the yesterday branch moves it.
        var endDate = FormatUtil.getEndOfDay(today)
        when (value) {
            getString(R.string.all) -> {
                getAllInvoiceList()
                return
            }
            getString(R.string.today) -> {
                // Adding zero leaves cal at now, so the range runs from the start of today to the
                // end of today.
                cal.add(Calendar.DAY_OF_YEAR, 0)
            }
            getString(R.string.yesterday) -> {
                // Start and end both fall on yesterday, giving a single-day range.
                cal.add(Calendar.DAY_OF_YEAR, -1)
                endDate = FormatUtil.getEndOfDay(cal.time)
            }
            getString(R.string.last_7_days) -> {
                // For example, on a Friday the range starts at the start of the previous Friday
                // and ends at the end of today, which is eight calendar days inclusive.
                cal.add(Calendar.DAY_OF_YEAR, -7)
            }
            getString(R.string.last_30_days) -> {
                cal.add(Calendar.DAY_OF_YEAR, -30)
            }
        }
        val startDate = cal.time
        // The start is cut back to the start of its day, so the time of day at which the filter is
        // picked has no effect.
        val fromTime = FormatUtil.getStartOfDay(startDate)
        lifecycleScope.launchWhenCreated {
            invoiceList =
                MainApplication
                    .instance
                    .database
                    ?.invoiceHeaderDao()
                    ?.getSalesFromDate(fromTime, endDate)
            invoiceList?.let { updateInvoiceListUI(it) }
            if (invoiceList.isNullOrEmpty()) {
                emptyView.visibility = View.VISIBLE
            } else {
                emptyView.visibility = View.GONE
            }
        }
    }

    /**
     * The current list is left as it is.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
