/*
 * Lists a customer's sales invoices and opens the invoice screen for a tapped row, passing that
 * row's order id. newInstance attaches arguments only for a non-empty list, so onCreate either
 * reads a list or leaves invoiceList null. initView then sets the adapter and shows the
 * placeholder when the list is null or empty. Unlike the ledger, the title row is always hidden
 * here, and the divider is added once during view setup. registerEvents runs after initView
 * because it needs rvOrderList to be bound.
 */
package com.drarorio.singlepos.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarorio.singlepos.R
import com.drarorio.singlepos.activities.InvoiceActivity
import com.drarorio.singlepos.adapter.InvoiceListAdapter
import com.drarorio.singlepos.controls.EmptyView
import com.drarorio.singlepos.database.model.InvoiceHeader
import com.drarorio.singlepos.listeners.RecyclerItemClickListener

private const val ARG_PARAM1 = "param1"

class PartySalesFragment : Fragment() {

    /**
     * Null when the fragment has no arguments, which is how newInstance handles a null or empty
     * list.
     */
    private var invoiceList: List<InvoiceHeader>? = null

    private lateinit var titleContainer: View
    private lateinit var rvOrderList: RecyclerView
    private lateinit var emptyView: EmptyView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The non-null cast holds because arguments exist only when newInstance stored a
            // non-empty list.
            invoiceList = it.getSerializable(ARG_PARAM1) as List<InvoiceHeader>
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_party_sales, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        registerEvents()
    }

    private fun initView() {
        titleContainer = requireView().findViewById(R.id.titleContainer)
        rvOrderList = requireView().findViewById(R.id.rvItemList)
        emptyView = requireView().findViewById(R.id.emptyView)

        emptyView.setImageResourceId(R.drawable.ic_placeholder_no_data)
        // The title row is hidden whether or not there are rows.
        titleContainer.visibility = View.GONE
        rvOrderList.layoutManager = LinearLayoutManager(requireContext())
        rvOrderList.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        invoiceList?.let { updateInvoiceListUI(it) }
        if (invoiceList.isNullOrEmpty()) {
            emptyView.visibility = View.VISIBLE
        } else {
            emptyView.visibility = View.GONE
        }
    }

    private fun registerEvents() {
        rvOrderList.addOnItemTouchListener(RecyclerItemClickListener(requireContext(), object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // position indexes invoiceList, which is the same list handed to the adapter, so
                // the row tapped and the order id sent always match.
                val referenceId = invoiceList?.get(position)?.orderId
                val intent = Intent(requireContext(), InvoiceActivity::class.java).apply {
                    // InvoiceActivity receives the order id under the REFERENCE_ID extra key.
                    putExtra("REFERENCE_ID", referenceId)
                }
                startActivity(intent)
            }
        }))
    }

    private fun updateInvoiceListUI(orderList: List<InvoiceHeader>) {
        val adapter = InvoiceListAdapter(orderList, InvoiceListAdapter.AdapterTypes.CUSTOMER_SALES_ORDER)
        rvOrderList.adapter = adapter
    }

    companion object {
        /**
         * Creates a new instance of this fragment; the invoice list is
         * passed as an argument only when it is not empty.
         *
         * @param invoiceList Invoices to show.
         * @return A new instance of fragment PartySalesFragment.
         */
        @JvmStatic
        fun newInstance(invoiceList: ArrayList<InvoiceHeader>?) =
                PartySalesFragment().apply {
                    // A null or empty list leaves arguments unset. For example, an empty ArrayList
                    // gives a fragment whose onCreate skips the read and whose view shows the
                    // placeholder.
                    if (!invoiceList.isNullOrEmpty()) {
                        arguments = Bundle().apply {
                            putSerializable(ARG_PARAM1, invoiceList)
                        }
                    }
                }
    }
}
