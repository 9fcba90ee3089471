/*
 * Shows a three-column grid of menu options with a version label, and opens the matching screen
 * when an option is tapped. onViewCreated calls initView, initializeData and registerEvents in
 * that order. The view fields must be bound before data fills the adapter. The click listener
 * reads the same moreOptionList that backs the adapter, so a tap's position indexes the list the
 * user sees. The restore option opens only when the network check passes; otherwise a long toast
 * is shown.
 */
package com.drarorio.singlepos.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.myqrit.utils.ValidationUtil
import com.drarorio.singlepos.R
import com.drarorio.singlepos.activities.BusinessProfileActivity
import com.drarorio.singlepos.activities.CustomerListActivity
import com.drarorio.singlepos.activities.PrinterSettingsActivity
import com.drarorio.singlepos.activities.RestoreDataActivity
import com.drarorio.singlepos.activities.SalesOrderActivity
import com.drarorio.singlepos.adapter.MoreOptionAdapter
import com.drarorio.singlepos.listeners.RecyclerItemClickListener
import com.drarorio.singlepos.models.MoreOption

class MoreFragment : Fragment() {

    private lateinit var rvMoreOptionGrid: RecyclerView
    private lateinit var txtVersion: TextView
    /**
     * Backs both the grid adapter and the click handler. Only initializeData fills it, and it
     * clears the list first, so a re-created view does not append a second copy of the five
     * options.
     */
    private val moreOptionList: ArrayList<MoreOption> = arrayListOf()

    private var moreOptionAdapter: MoreOptionAdapter? = null

    companion object {
        const val TAG = "MoreFragment"

        /**
         * Builds the fragment with an empty arguments bundle; nothing in this class reads it back.
         */
        fun newInstance() = MoreFragment().apply {
            arguments = Bundle().apply {

            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_more, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initializeData()
        registerEvents()
    }

    private fun initView() {
        rvMoreOptionGrid = requireView().findViewById(R.id.rvMoreOptionGrid)
        txtVersion = requireView().findViewById(R.id.txtVersion)
        // With three columns, the five options lay out as one row of three and one row of two.
        rvMoreOptionGrid.layoutManager = GridLayoutManager(requireContext(), 3)
    }

    private fun initializeData() {
        moreOptionList.clear()
        moreOptionList.add(MoreOption(R.drawable.ic_user, getString(R.string.customer), R.color.white))
        moreOptionList.add(MoreOption(R.drawable.ic_sales_order, getString(R.string.sales_orders), R.color.white))
        moreOptionList.add(MoreOption(R.drawable.ic_profile, getString(R.string.profile), R.color.white))
        moreOptionList.add(MoreOption(R.drawable.ic_settings, getString(R.string.settings), R.color.white))
        moreOptionList.add(MoreOption(R.drawable.ic_restore_data, getString(R.string.restore_data), R.color.white))

        // A new adapter is made each time the view is created, because the fragment instance can
        // outlive its view.
        moreOptionAdapter = MoreOptionAdapter(moreOptionList)
        rvMoreOptionGrid.adapter = moreOptionAdapter

        val versionName = getString(R.string.version) + " - 1.0.10.13"
        txtVersion.text = versionName
    }

    /**
     * Register on click listener events.
     */
    private fun registerEvents() {
        rvMoreOptionGrid.addOnItemTouchListener(RecyclerItemClickListener(requireContext(), object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Options are told apart by icon resource id, not by position, so reordering the
                // list needs no change here. Two options with the same icon would open the same
                // screen, and an icon with no branch does nothing.
                when (moreOptionList[position].optionIconId) {
                    R.drawable.ic_backup -> {
                        startActivity(Intent(requireContext(), PrinterSettingsActivity::class.java))
                    }

                    R.drawable.ic_profile -> startActivity(Intent(requireContext(), BusinessProfileActivity::class.java))

                    R.drawable.ic_restore_data -> {
                        // The connection is checked at tap time. While offline, the toast is shown
                        // instead of opening the restore screen.
                        if (ValidationUtil.isNetworkAvailable(requireContext())) {
                            startActivity(Intent(requireContext(), RestoreDataActivity::class.java))
                        } else {
                            Toast.makeText(requireContext(), getString(R.string.internet_connection_msg), Toast.LENGTH_LONG).show()
                        }
                    }
                    R.drawable.ic_sales_order -> startActivity(Intent(requireContext(), SalesOrderActivity::class.java))

                    R.drawable.ic_settings -> startActivity(Intent(requireContext(), PrinterSettingsActivity::class.java))

                    R.drawable.ic_user -> startActivity(Intent(requireContext(), CustomerListActivity::class.java))
                }
            }

        }))
    }

    private fun createJsonData() {
        lifecycleScope.launchWhenCreated {
        }
    }

}
