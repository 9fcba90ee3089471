/*
 * Shows a list of invoices, passed in through the fragment arguments, as a ledger with a title row
 * and dividers, or a placeholder when there are none. newInstance stores the list in the bundle
 * and onCreate reads it back into invoiceList. initView, run from onViewCreated, builds the
 * adapter from that list and switches between the empty view and the title row.
 */
package com.drarorio.singlepos.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarorio.singlepos.R
import com.drarorio.singlepos.adapter.LedgerAdapter
import com.drarorio.singlepos.controls.EmptyView
import com.drarorio.singlepos.database.model.InvoiceHeader

/**
 * Bundle key shared by newInstance and onCreate; each fragment file declares its own private copy.
 */
private const val ARG_PARAM1 = "param1"

class PartyLedgerFragment : Fragment() {

    /**
     * Stays null until onCreate reads the arguments, and remains null when newInstance was given
     * null.
     */
    private var invoiceList: List<InvoiceHeader>? = null

    private lateinit var titleContainer: View
    private lateinit var rvLedgerList: RecyclerView
    private lateinit var emptyView: EmptyView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // newInstance always creates a bundle holding the list under this key, a null list
            // included. It takes an ArrayList because putSerializable needs a Serializable value.
            invoiceList = it.getSerializable(ARG_PARAM1) as List<InvoiceHeader>?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_party_sales, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        titleContainer = requireView().findViewById(R.id.titleContainer)
        rvLedgerList = requireView().findViewById(R.id.rvItemList)
        emptyView = requireView().findViewById(R.id.emptyView)

        emptyView.setImageResourceId(R.drawable.ic_placeholder_no_data)
        rvLedgerList.layoutManager = LinearLayoutManager(requireContext())

        // The adapter is set only for a non-null list, so an empty list still gets an adapter with
        // no rows. The visibility check below covers both the null and the empty case.
        invoiceList?.let { updateLedgerListUI(it) }
        // Title and placeholder are mutually exclusive: either the header row over the list shows,
        // or only the no-data image does.
        if (invoiceList.isNullOrEmpty()) {
            emptyView.visibility = View.VISIBLE
            titleContainer.visibility = View.GONE
        } else {
            emptyView.visibility = View.GONE
            titleContainer.visibility = View.VISIBLE
        }
    }

    private fun updateLedgerListUI(invoiceList: List<InvoiceHeader>) {
        val adapter = LedgerAdapter(invoiceList)
        // The divider is added here, so each call adds one more decoration. It runs once per
        // created view.
        rvLedgerList.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        rvLedgerList.adapter = adapter
    }

    companion object {

        @JvmStatic
        fun newInstance(invoiceList: ArrayList<InvoiceHeader>?) = PartyLedgerFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ARG_PARAM1, invoiceList)
            }
        }
    }

}
