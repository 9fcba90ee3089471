/*
 * Shows a list of transactions handed in at creation, or a no-data placeholder when there are
 * none. newInstance puts a non-empty list into the arguments bundle as a Serializable, onCreate
 * reads it back into transactionList, and onViewCreated binds the views, attaches an adapter built
 * from that list and switches between the list title and the empty view. The list is read only
 * from the arguments, so onCreate must run before onViewCreated uses it.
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
import com.drarorio.singlepos.adapter.TransactionAdapter
import com.drarorio.singlepos.controls.EmptyView
import com.drarorio.singlepos.database.model.Transaction

private const val ARG_PARAM1 = "param1"

class PartyTransactionFragment : Fragment() {
    private lateinit var titleContainer: View
    private lateinit var rvLedgerList: RecyclerView
    private lateinit var emptyView: EmptyView
    private var transactionList: List<Transaction>? = null

    companion object {
        @JvmStatic
        fun newInstance(transactionList: ArrayList<Transaction>?) =
            PartyTransactionFragment().apply {
                arguments = Bundle().apply {
                    // A null or empty list is not stored at all, so onCreate finds no key and
                    // transactionList stays null.
                    if (!transactionList.isNullOrEmpty())
                        putSerializable(ARG_PARAM1, transactionList)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if (requireArguments().containsKey(ARG_PARAM1)) {
                // The stored value is the ArrayList given to newInstance, read back through the
                // List interface.
                transactionList = requireArguments().getSerializable(ARG_PARAM1) as List<Transaction>
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_party_transaction, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleContainer = view.findViewById(R.id.titleContainer)
        rvLedgerList = view.findViewById(R.id.rvItemList)
        emptyView = view.findViewById(R.id.emptyView)
        emptyView.setImageResourceId(R.drawable.ic_placeholder_no_data)

        // The layout manager is set even when no adapter will be attached, so the empty
        // RecyclerView still measures.
        rvLedgerList.layoutManager = LinearLayoutManager(requireContext())
        transactionList?.let {
            updateLedgerListUI(it)
        }

        // Null and empty are treated alike: an empty list passed to newInstance never reaches the
        // bundle and ends up here as null, showing the placeholder and hiding the title.
        if (transactionList.isNullOrEmpty()) {
            emptyView.visibility = View.VISIBLE
            titleContainer.visibility = View.GONE
        } else {
            emptyView.visibility = View.GONE
            titleContainer.visibility = View.VISIBLE
        }
    }

    private fun updateLedgerListUI(transactionList: List<Transaction>) {
        val transactionAdapter = TransactionAdapter(transactionList)
        // Each call adds another divider, so this should run once per freshly found RecyclerView,
        // as it does from onViewCreated.
        rvLedgerList.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        rvLedgerList.adapter = transactionAdapter
    }
}
