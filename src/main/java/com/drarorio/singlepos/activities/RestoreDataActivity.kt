/*
 * Restores a signed-in user's records from Cloud Firestore into the local database, then opens the
 * main screen. onCreate reads the stored phone number, removes a leading plus, and starts nine
 * independent queries, one per collection, each filtered on createdBy equal to that number. Each
 * completion listener turns its documents into model objects, appends them to its own list, sets
 * its own flag and calls checkRestoreAllData. That method does nothing until all nine flags are
 * true. It then inserts every list through the application's DAOs in a coroutine and opens
 * MainActivity, clearing the task.
 */
package com.drarorio.singlepos.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.myqrit.utils.ValidationUtil
import com.drarorio.singlepos.BaseNavigationActivity
import com.drarorio.singlepos.MainActivity
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.constants.Constants
import com.drarorio.singlepos.database.model.InventoryItem
import com.drarorio.singlepos.database.model.InvoiceHeader
import com.drarorio.singlepos.database.model.InvoiceItem
import com.drarorio.singlepos.database.model.OrderHeader
import com.drarorio.singlepos.database.model.OrderItem
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.database.model.Product
import com.drarorio.singlepos.database.model.Receipt
import com.drarorio.singlepos.database.model.Transaction
import kotlinx.coroutines.launch

/**
 * There is no button or other user step here: the restore begins as soon as onCreate runs, and the
 * only way this screen leaves by itself is navigateToMainScreen.
 */
class RestoreDataActivity : BaseNavigationActivity() {
    private val TAG = "RestoreDataActivity"
    private lateinit var databaseReference: DatabaseReference

    /**
     * Each flag becomes true only after its query succeeded and every document in it was mapped
     * without a cast error. checkRestoreAllData needs all nine, so together they act as a
     * countdown shared by the nine listeners.
     */
    private var isPartyData = false
    private var isProductData = false
    private var isInventoryItemData = false
    private var isInvoiceHeaderData = false
    private var isInvoiceItemData = false
    private var isOrderHeaderData = false
    private var isOrderItemData = false
    private var isReceiptData = false
    private var isTransactionData = false

    /**
     * Each list is filled by exactly one listener and read only in checkRestoreAllData once every
     * flag is set. A query that matches no documents leaves its list empty, which still counts as
     * finished.
     */
    private var listPartyData = ArrayList<Party>()
    private var listProductData = ArrayList<Product>()
    private var listInventoryItemData = ArrayList<InventoryItem>()
    private var listInvoiceHeaderData = ArrayList<InvoiceHeader>()
    private var listInvoiceItemData = ArrayList<InvoiceItem>()
    private var listOrderHeaderData = ArrayList<OrderHeader>()
    private var listOrderItemData = ArrayList<OrderItem>()
    private var listReceiptData = ArrayList<Receipt>()
    private var listTransactionData = ArrayList<Transaction>()

    /**
     * The number without its leading plus. It is the createdBy filter for every query and the
     * MOBILE_NUMBER extra passed to MainActivity.
     */
    private var loggedInPhoneNumber = ""

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_restore_data
    }

    /**
     * All nine reads start at once rather than one after another. Their completions can arrive in
     * any order, so each reports through checkRestoreAllData instead of starting the next read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        databaseReference =
            FirebaseDatabase.getInstance().getReference(Constants.FIREBASE_DB_NAME)

        setToolbarTitle(getString(R.string.restore_data))
        setLeftIcon(R.drawable.ic_back)

        // If the preference is missing, the elvis fallback gives an empty string. A stored
        // "+12345" becomes "12345", so Firestore documents must hold createdBy in the same form
        // without the plus to match.
        loggedInPhoneNumber =
            MainApplication.getInstance().preferenceUtil.getString("PHONE_NUMBER")
                ?.removePrefix("+") ?: ""

        // With no phone number no query starts, so checkRestoreAllData is never reached and the
        // screen stays open without navigating.
        if (loggedInPhoneNumber.isNotEmpty()) {
            Log.e(TAG, "mobileNumber:$loggedInPhoneNumber")

            //Get Party Data
            val partyRef = FirebaseFirestore.getInstance()
                .collection("Party")
                .whereEqualTo("createdBy", loggedInPhoneNumber)
            // This fires on success and on failure alike; a failed query sets no flag, so nothing
            // is restored. Every field read below with a plain cast must be present with exactly
            // that type. Otherwise the cast throws and this collection's flag is never set.
            partyRef.get().addOnCompleteListener {
                if (!it.isSuccessful) return@addOnCompleteListener
                Log.e(TAG, "Got value ${it.result.documents.size}")

                if (it.result.documents.isNotEmpty()) {
                    Log.e(TAG, "********** Party Data **********")
                }

                // Each document becomes one Party independently of the others, so duplicate
                // documents produce duplicate entries in the list passed to insertAll.
                for (document in it.result.documents) {
                    Log.e(TAG, "Name:${document.get("pid")} ${document.get("partyName")}")
                    val party = Party()
                    party.createdBy = document.get("createdBy") as String
                    party.createdDateTime = document.get("createdDateTime") as Long
                    party.emailAddress = document.get("emailAddress") as String
                    party.gstNumber = document.get("gstNumber") as String
                    party.mobileNumber = document.get("mobileNumber") as String
                    party.partyAddress = document.get("partyAddress") as String
                    // The nullable cast accepts a missing or null balance, but a balance stored as
                    // a whole number comes back from Firestore as a Long and still fails this
                    // cast.
                    party.partyBalance = document.get("partyBalance") as Double?
                    party.partyName = document.get("partyName") as String
                    // The safe cast gives null for a missing or wrongly typed state and never
                    // throws, unlike the plain casts around it.
                    party.partyState = document.get("partyState") as? String
                    // A pid that is absent or not a Long becomes null here instead of aborting the
                    // Party collection.
                    party.pid = document.get("pid") as? Long
                    party.updatedDateTime = document.get("updatedDateTime") as Long
                    listPartyData.add(party)
                }

                Log.e(TAG, "FirebaseDB party size ${listPartyData.size}")
                // The flag is set before the check, so this completion triggers the insert when it
                // is the ninth of the nine to finish.
                isPartyData = true
                checkRestoreAllData()
            }

            //Get Product Data
            val productRef = FirebaseFirestore.getInstance()
                .collection("Product")
                .whereEqualTo("createdBy", loggedInPhoneNumber)
            // Works like the Party query, but every field uses a plain cast. One Product document
            // with a missing or differently typed field stops the whole collection from counting
            // as finished.
            productRef.get().addOnCompleteListener {
                if (!it.isSuccessful) return@addOnCompleteListener
                Log.e(TAG, "Got value ${it.result.documents.size}")

                if (it.result.documents.isNotEmpty()) {
                    Log.e(TAG, "********** Product Data **********")
                }

                for (document in it.result.documents) {
                    Log.e(TAG, "productName: ${document.get("productName")}")
                    val product = Product()
                    product.brandName = document.get("brandName") as String
                    product.createdBy = document.get("createdBy") as String
                    product.createdDateTime = document.get("createdDateTime") as Long
                    product.hsn_sac_code = document.get("hsn_sac_code") as String
                    product.manufacturer = document.get("manufacturer") as String
                    product.productCategory = document.get("productCategory") as String
                    product.productCode = document.get("productCode") as String
                    // productId is copied unchanged, so rows that refer to a product by this id
                    // keep matching it after the restore.
                    product.productId = document.get("productId") as Long
                    product.productName = document.get("productName") as String
                    // Firestore returns whole numbers as Long, so a quantity stored as 3 rather
                    // than 3.0 fails this Double cast. The same precondition holds for every
                    // Double field read in this activity.
                    product.quantity = document.get("quantity") as Double
                    product.shortName = document.get("shortName") as String
                    product.updatedDateTime = document.get("updatedDateTime") as Long
                    listProductData.add(product)
                }

                isProductData = true
                checkRestoreAllData()
            }

            //Get InventoryItem Data
            val inventoryItemRef = FirebaseFirestore.getInstance()
                .collection("InventoryItem")
                .whereEqualTo("createdBy", loggedInPhoneNumber)
            // Reads the most fields of any collection here. taxIncluded must be stored as a
            // boolean, id and productId as integers, and expiryDate as text.
            inventoryItemRef.get().addOnCompleteListener {
                if (!it.isSuccessful) return@addOnCompleteListener
                Log.e(TAG, "Got value ${it.result.documents.size}")

                if (it.result.documents.isNotEmpty()) {
                    Log.e(TAG, "********** Inventory Item **********")
                }

                for (document in it.result.documents) {
                    Log.e(TAG, "productId: ${document.get("productId")}")
                    val inventoryItem = InventoryItem()
                    inventoryItem.batchNumber = document.get("batchNumber") as String
                    inventoryItem.createdBy = document.get("createdBy") as String
                    inventoryItem.createdDateTime =
                        document.get("createdDateTime") as Long
                    inventoryItem.discountAmount =
                        document.get("discountAmount") as Double
                    inventoryItem.discountRate =
                        document.get("discountRate") as Double
                    inventoryItem.expiryDate =
                        document.get("expiryDate") as String
                    inventoryItem.id = document.get("id") as Long
                    inventoryItem.minimumStock =
                        document.get("minimumStock") as Double
                    inventoryItem.mrp = document.get("mrp") as Double
                    inventoryItem.openingStock =
                        document.get("openingStock") as Double
                    // The value is copied as stored; nothing here compares it against the products
                    // restored by the Product query.
                    inventoryItem.productId = document.get("productId") as Long
                    inventoryItem.purchasePrice =
                        document.get("purchasePrice") as Double
                    inventoryItem.sellPrice = document.get("sellPrice") as Double
                    inventoryItem.sellPriceWithTax =
                        document.get("sellPriceWithTax") as Double
                    inventoryItem.taxAmount = document.get("taxAmount") as Double
                    inventoryItem.taxIncluded = document.get("taxIncluded") as Boolean
                    inventoryItem.taxPercentage =
                        document.get("taxPercentage") as Double
                    inventoryItem.updatedDateTime =
                        document.get("updatedDateTime") as Long
                    listInventoryItemData.add(inventoryItem)
                }

                isInventoryItemData = true
                checkRestoreAllData()
            }

            //Get InvoiceHeader Data
            val invoiceHeaderRef = FirebaseFirestore.getInstance()
                .collection("InvoiceHeader")
                .whereEqualTo("createdBy", loggedInPhoneNumber)
            // Invoice headers carry both an orderId and a partyId. Both are copied unchanged, so
            // links to order headers and parties restored in the same pass keep their values.
            invoiceHeaderRef.get().addOnCompleteListener {
                if (!it.isSuccessful) return@addOnCompleteListener
                Log.e(TAG, "Got value ${it.result.documents.size}")

                if (it.result.documents.isNotEmpty()) {
                    Log.e(TAG, "********** Invoice Header **********")
                }

                for (document in it.result.documents) {
                    Log.e(TAG, "partyName: ${document.get("partyName")}")
                    val invoiceHeader = InvoiceHeader()
                    invoiceHeader.balanceAmount =
                        document.get("balanceAmount") as Double
                    invoiceHeader.createdBy = document.get("createdBy") as String
                    invoiceHeader.createdDateTime =
                        document.get("createdDateTime") as Long
                    // invoiceDate is read as a String while the two timestamps are read as Long,
                    // so the date must be stored as text and the timestamps as integers.
                    invoiceHeader.invoiceDate = document.get("invoiceDate") as String
                    invoiceHeader.invoiceId = document.get("invoiceId") as Long
                    invoiceHeader.netTotal = document.get("netTotal") as Double
                    invoiceHeader.orderDiscount =
                        document.get("orderDiscount") as Double
                    invoiceHeader.orderId = document.get("orderId") as Long
                    invoiceHeader.orderStatus = document.get("orderStatus") as String
                    invoiceHeader.partyId = document.get("partyId") as Long
                    invoiceHeader.partyName = document.get("partyName") as String
                    invoiceHeader.receivedAmount =
                        document.get("receivedAmount") as Double
                    invoiceHeader.remainingAmount =
                        document.get("remainingAmount") as Double
                    invoiceHeader.updatedDateTime =
                        document.get("updatedDateTime") as Long
                    listInvoiceHeaderData.add(invoiceHeader)
                }

                isInvoiceHeaderData = true
                checkRestoreAllData()
            }

            //Get InvoiceItem Data
            val invoiceItemRef = FirebaseFirestore.getInstance()
                .collection("InvoiceItem")
                .whereEqualTo("createdBy", loggedInPhoneNumber)
            // Invoice items hold the same pricing and tax fields as order items, plus invoiceId.
            // The seqId is copied as stored, so the item order within an invoice survives the
            // restore.
            invoiceItemRef.get().addOnCompleteListener {
                if (!it.isSuccessful) return@addOnCompleteListener
                Log.e(TAG, "Got value ${it.result.documents.size}")

                if (it.result.documents.isNotEmpty()) {
                    Log.e(TAG, "********** Invoice Item **********")
                }

                for (document in it.result.documents) {
                    Log.e(TAG, "invoiceId: ${document.get("invoiceId")}")
                    val invoiceItem = InvoiceItem()
                    invoiceItem.createdBy = document.get("createdBy") as String
                    invoiceItem.createdDateTime =
                        document.get("createdDateTime") as Long
                    invoiceItem.invoiceId = document.get("invoiceId") as Long
                    invoiceItem.itemDiscount = document.get("itemDiscount") as Double
                    invoiceItem.mrp = document.get("mrp") as Double
                    invoiceItem.orderId = document.get("orderId") as Long
                    invoiceItem.productId = document.get("productId") as Long
                    invoiceItem.productName = document.get("productName") as String
                    invoiceItem.quantity = document.get("quantity") as Double
                    invoiceItem.sellPrice = document.get("sellPrice") as Double
                    invoiceItem.sellPriceWithTax =
                        document.get("sellPriceWithTax") as Double
                    invoiceItem.seqId = document.get("seqId") as Long
                    invoiceItem.taxAmount = document.get("taxAmount") as Double
                    invoiceItem.taxIncluded = document.get("taxIncluded") as Boolean
                    invoiceItem.taxPercentage =
                        document.get("taxPercentage") as Double
                    invoiceItem.updatedDateTime =
                        document.get("updatedDateTime") as Long
                    listInvoiceItemData.add(invoiceItem)
                }

                isInvoiceItemData = true
                checkRestoreAllData()
            }

            //Get OrderHeader Data
            val orderHeaderRef = FirebaseFirestore.getInstance()
                .collection("OrderHeader")
                .whereEqualTo("createdBy", loggedInPhoneNumber)
            // Order headers are restored with grandTotal, netTotal and the received and remaining
            // amounts exactly as stored; nothing is recalculated from the order items.
            orderHeaderRef.get().addOnCompleteListener {
                if (!it.isSuccessful) return@addOnCompleteListener
                Log.e(TAG, "Got value ${it.result.documents.size}")

                if (it.result.documents.isNotEmpty()) {
                    Log.e(TAG, "********** Order Header **********")
                }

                for (document in it.result.documents) {
                    Log.e(TAG, "partyId: ${document.get("partyId")}")
                    val orderHeader = OrderHeader()
                    orderHeader.createdBy = document.get("createdBy") as String
                    orderHeader.createdDateTime =
                        document.get("createdDateTime") as Long
                    orderHeader.grandTotal = document.get("grandTotal") as Double
                    orderHeader.netTotal = document.get("netTotal") as Double
                    // orderDate is text, unlike createdDateTime and updatedDateTime, so a date
                    // stored as a Firestore timestamp fails this cast.
                    orderHeader.orderDate = document.get("orderDate") as String
                    orderHeader.orderDiscount = document.get("orderDiscount") as Double
                    orderHeader.orderId = document.get("orderId") as Long
                    orderHeader.orderStatus = document.get("orderStatus") as String
                    orderHeader.partyId = document.get("partyId") as Long
                    orderHeader.receivedAmount =
                        document.get("receivedAmount") as Double
                    orderHeader.remainingAmount =
                        document.get("remainingAmount") as Double
                    orderHeader.updatedDateTime =
                        document.get("updatedDateTime") as Long
                    listOrderHeaderData.add(orderHeader)
                }

                isOrderHeaderData = true
                checkRestoreAllData()
            }

            //Get OrderItem Data
            val orderItemRef = FirebaseFirestore.getInstance()
                .collection("OrderItem")
                .whereEqualTo("createdBy", loggedInPhoneNumber)
            // Order items use the same field set as invoice items except invoiceId. Their orderId
            // and productId link back to the order headers and products loaded by the other
            // listeners.
            orderItemRef.get().addOnCompleteListener {
                if (!it.isSuccessful) return@addOnCompleteListener
                Log.e(TAG, "Got value ${it.result.documents.size}")

                if (it.result.documents.isNotEmpty()) {
                    Log.e(TAG, "********** Order Item **********")
                }

                for (document in it.result.documents) {
                    Log.e(TAG, "orderId: ${document.get("orderId")}")
                    val orderItem = OrderItem()
                    orderItem.createdBy = document.get("createdBy") as String
                    orderItem.createdDateTime =
                        document.get("createdDateTime") as Long
                    orderItem.itemDiscount = document.get("itemDiscount") as Double
                    orderItem.mrp = document.get("mrp") as Double
                    orderItem.orderId = document.get("orderId") as Long
                    orderItem.productId = document.get("productId") as Long
                    orderItem.productName = document.get("productName") as String
                    orderItem.quantity = document.get("quantity") as Double
                    orderItem.sellPrice = document.get("sellPrice") as Double
                    orderItem.sellPriceWithTax =
                        document.get("sellPriceWithTax") as Double
                    orderItem.seqId = document.get("seqId") as Long
                    orderItem.taxAmount = document.get("taxAmount") as Double
                    orderItem.taxIncluded = document.get("taxIncluded") as Boolean
                    orderItem.taxPercentage = document.get("taxPercentage") as Double
                    orderItem.updatedDateTime =
                        document.get("updatedDateTime") as Long
                    listOrderItemData.add(orderItem)
                }

                isOrderItemData = true
                checkRestoreAllData()
            }

            //Get Receipt Data
            val receiptRef = FirebaseFirestore.getInstance()
                .collection("Receipt")
                .whereEqualTo("createdBy", loggedInPhoneNumber)
            // Only six fields are read for receipts. Any other Receipt property, such as a
            // timestamp, keeps whatever value the Receipt constructor gives it.
            receiptRef.get().addOnCompleteListener {
                if (!it.isSuccessful) return@addOnCompleteListener
                Log.e(TAG, "Got value ${it.result.documents.size}")

                if (it.result.documents.isNotEmpty()) {
                    Log.e(TAG, "********** Receipt **********")
                }

                for (document in it.result.documents) {
                    Log.e(TAG, "partyId: ${document.get("partyId")}")
                    val receipt = Receipt()
                    receipt.createdBy = document.get("createdBy") as String
                    receipt.partyId = document.get("partyId") as Long
                    receipt.receiptAmount = document.get("receiptAmount") as Double
                    receipt.receiptDate = document.get("receiptDate") as String
                    receipt.receiptId = document.get("receiptId") as Long
                    // The receipt's transactionId is copied unchanged, so it keeps pointing at the
                    // same transactionId restored by the Transaction query.
                    receipt.transactionId = document.get("transactionId") as Long
                    listReceiptData.add(receipt)
                }

                isReceiptData = true
                checkRestoreAllData()
            }

            //Get Transaction Data
            val transactionRef = FirebaseFirestore.getInstance()
                .collection("Transaction")
                .whereEqualTo("createdBy", loggedInPhoneNumber)
            // Transactions, like receipts, read no timestamp fields. typeCode is kept as the
            // stored string without being checked against any known set of codes.
            transactionRef.get().addOnCompleteListener {
                if (!it.isSuccessful) return@addOnCompleteListener
                Log.e(TAG, "Got value ${it.result.documents.size}")

                if (it.result.documents.isNotEmpty()) {
                    Log.e(TAG, "********** Transaction **********")
                }

                for (document in it.result.documents) {
                    Log.e(TAG, "referenceId: ${document.get("referenceId")}")
                    val transaction = Transaction()
                    transaction.createdBy = document.get("createdBy") as String
                    transaction.partyId = document.get("partyId") as Long
                    transaction.referenceId = document.get("referenceId") as Long
                    transaction.transactionAmount =
                        document.get("transactionAmount") as Double
                    transaction.transactionDate =
                        document.get("transactionDate") as String
                    transaction.transactionId =
                        document.get("transactionId") as Long
                    transaction.typeCode = document.get("typeCode") as String
                    listTransactionData.add(transaction)
                }

                isTransactionData = true
                checkRestoreAllData()
            }
        }
    }

    /**
     * Called once from each of the nine listeners. Only the call that finds every flag true acts,
     * so the insert and navigation happen once, after the last collection finishes.
     */
    private fun checkRestoreAllData() {
        // If any query failed or any document failed its cast, that flag stays false. The
        // condition is then never met, and nothing is inserted or opened.
        if (isPartyData && isProductData && isInventoryItemData &&
            isInvoiceHeaderData && isInvoiceItemData &&
            isOrderHeaderData && isOrderItemData &&
            isReceiptData && isTransactionData
        ) {
            // Runs in the activity's lifecycleScope, so the work is cancelled if the activity is
            // destroyed before it finishes. The inserts run one after another in the listed order.
            lifecycleScope.launch {
                // If the application's database is null, each safe call skips its insert silently,
                // and the coroutine still goes on to navigate.
                MainApplication.getInstance().database?.partyDao()
                    ?.insertAll(listPartyData)

                MainApplication.getInstance().database?.productDao()
                    ?.insertAll(listProductData)

                MainApplication.getInstance().database?.inventoryItemDao()
                    ?.insertAll(listInventoryItemData)

                MainApplication.getInstance().database?.invoiceHeaderDao()
                    ?.insertAll(listInvoiceHeaderData)

                MainApplication.getInstance().database?.invoiceItemDao()
                    ?.insertAll(listInvoiceItemData)

                MainApplication.getInstance().database?.orderHeaderDao()
                    ?.insertAll(listOrderHeaderData)

                MainApplication.getInstance().database?.orderItemDao()
                    ?.insertAll(listOrderItemData)

                MainApplication.getInstance().database?.receiptDao()
                    ?.insertAll(listReceiptData)

                MainApplication.getInstance().database?.transactionDao()
                    ?.insertAll(listTransactionData)

                // The toast appears only when a network is available at this moment. Otherwise the
                // screen navigates without any message.
                if (ValidationUtil.isNetworkAvailable(this@RestoreDataActivity)) {
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.restore_data_msg),
                        Toast.LENGTH_LONG
                    ).show()
                }

                // Navigation happens whatever was found, including when all nine lists are empty.
                navigateToMainScreen()
            }
        }
    }

    /**
     * Opens MainActivity with the phone number attached. The user then lands on the main screen
     * and cannot go back to this restore step.
     */
    private fun navigateToMainScreen() {
        val i = Intent(this, MainActivity::class.java)
        i.putExtra("MOBILE_NUMBER", loggedInPhoneNumber)
        // NEW_TASK together with CLEAR_TASK discards the existing task, so back from MainActivity
        // does not return to this screen or anything opened before it.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(i)
        // finish also ends this activity explicitly once the new task has been started.
        finish()
    }
}
