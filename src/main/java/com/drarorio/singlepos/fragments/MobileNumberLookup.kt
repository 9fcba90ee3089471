/*
 * Refreshes the mobile-number dropdown for one query and resets the shown balance when there are
 * no matches or the field is empty. When the field holds 10 characters, it fills in the customer
 * from an exact mobile match.
 */
package com.drarorio.singlepos.fragments

import android.widget.ArrayAdapter

class MobileNumberLookup(
    private val fragment: AddSalesFragmentNew,
    private val query: CharSequence
) {

    suspend fun run() {
        val recentCustomerNumbers = fragment.viewModel.getPartiesByNameOrMobile(
            query.toString()
        )
        val customerNumberAdapter = ArrayAdapter(
            fragment.requireContext(),
            android.R.layout.simple_dropdown_item_1line,
            recentCustomerNumbers
        )
        // A new adapter built from the latest result replaces the old one on every run.
        fragment.txtMobileNumber.setAdapter(customerNumberAdapter)
        if (recentCustomerNumbers.isNullOrEmpty()) {
            fragment.showPartyBalance(0.0)
        }
        if (fragment.txtMobileNumber.text.isNullOrEmpty()) {
            fragment.showPartyBalance(0.0)
        }
        // Reads the field's current text rather than the query, since the query may be older than
        // what the field now holds.
        if (fragment.txtMobileNumber.text.trim().length == 10) {
            val partyObject =
                fragment.viewModel.getPartyByMobileNumber(fragment.txtMobileNumber.text.trim().toString())
            if (partyObject != null) {
                if (!(partyObject.mobileNumber.isNullOrEmpty())) {
                    fragment.updateUI(partyObject)
                }
            }
        }
    }
}
