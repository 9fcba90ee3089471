package com.drarorio.singlepos.fragments

import android.widget.ArrayAdapter

/**
 * Looks up parties matching the typed text, rebinds the dropdown and resets or fills the balance
 * and customer name.
 */
private suspend fun AddSalesFragment.updateMobileNumberSuggestions(input: CharSequence?) {
    val parties = viewModel.getPartiesByNameOrMobile(input.toString())

    val mobileNoAdapter = ArrayAdapter(
        requireContext(),
        android.R.layout.simple_dropdown_item_1line,
        parties
    )
    txtMobileNumber.setAdapter(mobileNoAdapter)

    if(parties.isEmpty()){
        showPartyBalance(0.0)
    }

    if (txtMobileNumber.text.isNullOrEmpty()) {
        showPartyBalance(0.0)
    }

    // A complete mobile number fills in the matching customer
    if (txtMobileNumber.text.trim().length == 10) {
        val mobileNumber = txtMobileNumber.text.trim().toString()
        val party = viewModel.getPartyByMobileNumber(mobileNumber)
        // With no matching party this sets a null name and clears the field.
        txtCustomerName.setText(party?.partyName)
        if (party != null) {
            val partyBalance = party.partyBalance
            // A null balance keeps whatever balance was shown before.
            if (partyBalance != null) {
                showPartyBalance(partyBalance)
            }
        }
    }
}
