/*
 * Relays invoice broadcasts to an optional listener: onReceive takes the invoice id extra and
 * calls the update or delete callback that matches the intent's action.
 */
package com.drarorio.singlepos.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.drarorio.singlepos.constants.Constants

/**
 * A null listener leaves the receiver registered but doing nothing.
 */
class InvoiceDataReceiver(private val invoiceListener: InvoiceListener?) : BroadcastReceiver() {

    interface InvoiceListener {
        fun invoiceUpdated(invoiceId: Long)

        fun invoiceDeleted(invoiceId: Long)
    }

    override fun onReceive(context: Context?, intent: Intent) {
        // Intents without the id extra are dropped; any action besides the two constants is also
        // ignored.
        if (intent.hasExtra("INVOICE_ID")) {
            val invoiceId: Long = intent.getLongExtra("INVOICE_ID", 0L)
            if (intent.action == Constants.IntentFilterActions.INVOICE_UPDATED.value) {
                invoiceListener?.invoiceUpdated(invoiceId)
            } else if (intent.action == Constants.IntentFilterActions.INVOICE_DELETED.value) {
                invoiceListener?.invoiceDeleted(invoiceId)
            }
        }
    }
}
