/*
 * Reuses the item form as a dialog: a non-null item travels in the fragment arguments,
 * product-name edits and list picks run in the view model's coroutine scope, and Save delivers the
 * validated item to the dismiss listener before closing.
 */
package com.drarorio.singlepos.alerts

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.viewModelScope
import com.drarorio.singlepos.database.model.BillingItem
import com.drarorio.singlepos.fragments.AddItemFragment
import kotlinx.coroutines.launch

/**
 * The add/edit item dialog of EditInvoiceActivity: AddItemFragment's form for one item, whose
 * Save hands the BillingItem to the dismiss listener.
 */
class AddEditProductAlert() : AddItemFragment() {

    /**
     * Stores the item under PRODUCT_DATA only when non-null; keeping it in arguments lets the
     * no-arg constructor rebuild the dialog.
     */
    constructor(activity: Activity, billingItem: BillingItem?) : this() {
        arguments = Bundle().apply { if (billingItem != null) putSerializable("PRODUCT_DATA", billingItem) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Replaces the inherited name watcher so each edit is handled in a coroutine.
        txtProductName.removeTextChangedListener(productNameChanger)
        txtProductName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.viewModelScope.launch { onTextChanged(s) }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        txtProductName.setOnItemClickListener { parent, _, position, _ ->
            isProductSelected = true
            viewModel.viewModelScope.launch { fillFromSelectedProduct(parent, position) }
        }
        btnSaveAndNew.visibility = View.GONE
        // Closes only after validate passes; a failing form stays open.
        btnSave.setOnClickListener {
            if (validate()) {
                dismissListener?.dialogDismissed(getProduct())
                dismiss()
            }
        }
    }
}
