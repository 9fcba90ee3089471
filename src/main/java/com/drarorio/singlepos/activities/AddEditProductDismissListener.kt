package com.drarorio.singlepos.activities

import com.drarorio.singlepos.alerts.BaseAlert
import com.drarorio.singlepos.database.model.BillingItem

class AddEditProductDismissListener(
    private val position: Int,
    private val activity: EditInvoiceActivity
) : BaseAlert.OnDialogDismissListener {

    override fun dialogDismissed(result: Any?) {
        if (result is BillingItem) {
            // -1 appends a new item; any other value replaces the item at that index, which must
            // already exist.
            if (position == -1) {
                activity.billingItemList.add(result)
            } else {
                activity.billingItemList[position] = result
            }
            activity.productAdapter.notifyDataSetChanged()
            activity.calculateTotalSummary()
        }
    }
}
