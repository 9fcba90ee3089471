/*
 * Copies rows from the app's local database into Cloud Firestore and removes matching cloud
 * documents. Every document is tied to the signed-in phone number, stored without its leading plus
 * in a createdBy field. uploadDataToFirebase walks each table's DAO inside the activity's
 * lifecycle scope and passes every row to saveObjectToFirestore. That method stamps createdBy,
 * queries the collection for documents with the same owner and type-specific key, then overwrites
 * each match or adds one new document when none match. deleteObjectToFirestore runs the same kind
 * of owner-and-key query and deletes every hit; all Firestore work is asynchronous and reports
 * nothing back to the caller.
 */
package com.drarorio.singlepos.util

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.firebase.firestore.FirebaseFirestore
import com.drarorio.singlepos.MainApplication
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
 * Holds no state of its own; both entry points sit in the companion object so callers need no
 * instance, and each method reads the phone number preference itself rather than sharing a field.
 */
class FirestoreUtil {
    companion object {
        /**
         * Sends an upsert for every row of nine tables in this fixed order: Product,
         * InventoryItem, InvoiceHeader, InvoiceItem, OrderHeader, OrderItem, Party, Receipt,
         * Transaction. That order is only the order in which requests start; saveObjectToFirestore
         * returns before its query completes, so documents may land in any order. If the database
         * or a DAO is null, the safe calls skip that table quietly.
         */
        fun uploadDataToFirebase(activity: AppCompatActivity) {
            // A stored value such as +123 becomes 123, and a value without a plus is kept as is. A
            // missing preference stays null here, so the let blocks below leave createdBy
            // untouched.
            val loggedInPhoneNumber = MainApplication.instance.preferenceUtil.getString(
                "PHONE_NUMBER"
            )?.removePrefix("+")
            // The coroutine is launched in the activity's lifecycleScope, so the call returns to
            // the caller at once and the work belongs to that activity's lifecycle, which cancels
            // the scope on destroy.
            activity.lifecycleScope.launch {
                //Uploading Product table
                MainApplication.instance.database?.productDao()?.getAll()?.forEach { product ->
                    loggedInPhoneNumber?.let { product.createdBy = it }
                    // saveObjectToFirestore sets createdBy again from its own read of the same
                    // preference before it queries, so the value assigned in these loops is not
                    // what decides the stored owner.
                    saveObjectToFirestore("Product", product)
                }
                //Uploading InventoryItem table
                MainApplication.instance.database?.inventoryItemDao()?.getAll()?.forEach { item ->
                    loggedInPhoneNumber?.let { item.createdBy = it }
                    // Inventory rows with a positive id are matched by owner and id. Other rows
                    // skip the lookup, so each run of the upload adds one more document for such a
                    // row.
                    saveObjectToFirestore(
                        "InventoryItem",
                        item
                    )
                }

                //Uploading InvoiceHeader table
                MainApplication.instance.database?.invoiceHeaderDao()?.getAll()?.forEach { invoice ->
                    loggedInPhoneNumber?.let { invoice.createdBy = it }
                    // Headers are matched on invoiceId alone, while the lines in the next loop
                    // match on invoiceId plus seqId, so each line of an invoice keeps its own
                    // cloud document.
                    saveObjectToFirestore(
                        "InvoiceHeader",
                        invoice
                    )
                }
                //Uploading InvoiceItem table
                MainApplication.instance.database?.invoiceItemDao()?.getAll()?.forEach { invoice ->
                    loggedInPhoneNumber?.let { invoice.createdBy = it }
                    saveObjectToFirestore(
                        "InvoiceItem",
                        invoice
                    )
                }

                //Uploading OrderHeader table
                MainApplication.instance.database?.orderHeaderDao()?.getAll()?.forEach { order ->
                    loggedInPhoneNumber?.let { order.createdBy = it }
                    // Orders follow the same pairing as invoices: orderId alone for the header,
                    // and orderId with seqId for each line uploaded in the next loop.
                    saveObjectToFirestore(
                        "OrderHeader",
                        order
                    )
                }
                //Uploading OrderItem table
                MainApplication.instance.database?.orderItemDao()?.getAll()?.forEach { order ->
                    loggedInPhoneNumber?.let { order.createdBy = it }
                    saveObjectToFirestore(
                        "OrderItem",
                        order
                    )
                }

                //Uploading Party table
                MainApplication.instance.database?.partyDao()?.getAll()?.forEach { party ->
                    loggedInPhoneNumber?.let { party.createdBy = it }
                    saveObjectToFirestore("Party", party)
                }
                //Uploading Receipt table
                MainApplication.instance.database?.receiptDao()?.getAll()?.forEach { receipt ->
                    loggedInPhoneNumber?.let { receipt.createdBy = it }
                    // Receipt and Transaction rows go last; like every table here, a row is sent
                    // only after the previous table's loop has issued all its requests, not after
                    // they finish.
                    saveObjectToFirestore(
                        "Receipt",
                        receipt
                    )
                }

                //Uploading Transaction table
                MainApplication.instance.database?.transactionDao()?.getAll()?.forEach { transaction ->
                    loggedInPhoneNumber?.let { transaction.createdBy = it }
                    saveObjectToFirestore(
                        "Transaction",
                        transaction
                    )
                }

            }

        }

        /**
         * Upserts one object. The collection name picks the branch, dataObject is cast to that
         * model and createdBy is stamped, then a query finds existing documents with the same
         * owner and key. On a successful query, every match is overwritten with the object's
         * fields, or one document with a generated id is created when there is no match. A null
         * dataObject or an unknown collection name does nothing, and a name paired with the wrong
         * model type throws at the cast.
         */
        fun saveObjectToFirestore(collection: String, dataObject: Any?) {
            if (dataObject != null) {
                // Read on every call, so the owner written into createdBy and the owner used in
                // the lookup are always the same value; with no number stored both are empty. A
                // lookup that fails writes nothing.
                val loggedInPhoneNumber = MainApplication.instance.preferenceUtil.getString(
                    "PHONE_NUMBER"
                )?.removePrefix("+") ?: ""
                // Keys by branch: id for InventoryItem, invoiceId, invoiceId with seqId,
                // productId, orderId, orderId with seqId, pid, transactionId and receiptId. Each
                // cast smart-casts dataObject for the rest of its branch, so reads such as
                // dataObject.id need no second cast.
                when (collection) {
                    "InventoryItem" -> {
                        (dataObject as InventoryItem).createdBy = loggedInPhoneNumber
                        // Only positive ids are looked up. Skipping the query for an id such as 0
                        // means items that share that value are never matched to one another's
                        // documents.
                        if (dataObject.id > 0L) {
                            // Both conditions are equality filters, so the query returns every
                            // document of this owner with this id, not just the first one.
                            FirebaseFirestore.getInstance()
                                .collection(collection)
                                .whereEqualTo("createdBy", loggedInPhoneNumber)
                                .whereEqualTo("id", dataObject.id)
                                .get()
                                .addOnCompleteListener { task ->
                                    if (!task.isSuccessful) return@addOnCompleteListener
                                    // task.result is read only after the success check, because
                                    // reading the result of a failed Play Services Task throws.
                                    val documentSnapshot = task.result.documents
                                    // An empty list means there is no stored copy yet, so
                                    // document() with no argument creates a new reference under an
                                    // id Firestore generates.
                                    if (documentSnapshot.isNullOrEmpty()) {
                                        FirebaseFirestore.getInstance().collection(collection).document()
                                            .set(dataObject)
                                    } else {
                                        // If earlier runs left several documents with the same
                                        // owner and key, all of them are overwritten with
                                        // identical data rather than merged into one.
                                        for (document in documentSnapshot) {
                                            // set without merge options replaces the whole
                                            // document, so fields that exist in the cloud but not
                                            // on the object are dropped.
                                            FirebaseFirestore.getInstance().collection(collection)
                                                .document(document.id).set(dataObject)
                                        }
                                    }
                                }
                        } else {
                            // Items without an id yet are always added as new documents
                            FirebaseFirestore.getInstance().collection(collection).document()
                                .set(dataObject)
                        }

                    }
                    "InvoiceHeader" -> {
                        (dataObject as InvoiceHeader).createdBy = loggedInPhoneNumber
                        // Writes the owner and invoice id to standard output before the query is
                        // sent; on Android this output goes to logcat.
                        println("SOP createdBy :===> $loggedInPhoneNumber")
                        println("SOP invoiceId :===> ${dataObject.invoiceId}")
                        // The header query matches on invoiceId within the owner. Two owners can
                        // therefore hold the same invoiceId without overwriting each other's
                        // headers.
                        FirebaseFirestore.getInstance()
                            .collection(collection)
                            .whereEqualTo("createdBy", loggedInPhoneNumber)
                            .whereEqualTo("invoiceId", dataObject.invoiceId)
                            .get()
                            .addOnCompleteListener { task ->
                                if (!task.isSuccessful) return@addOnCompleteListener
                                val documentSnapshot = task.result.documents
                                if (documentSnapshot.isNullOrEmpty()) {
                                    FirebaseFirestore.getInstance().collection(collection).document()
                                        .set(dataObject)
                                } else {
                                    for (document in documentSnapshot) {
                                        FirebaseFirestore.getInstance().collection(collection)
                                            .document(document.id).set(dataObject)
                                    }
                                }
                            }


                    }
                    "InvoiceItem" -> {
                        (dataObject as InvoiceItem).createdBy = loggedInPhoneNumber
                        FirebaseFirestore.getInstance()
                            .collection(collection)
                            .whereEqualTo("createdBy", loggedInPhoneNumber)
                            .whereEqualTo("invoiceId", dataObject.invoiceId)
                            .whereEqualTo("seqId", dataObject.seqId)
                            .get()
                            .addOnCompleteListener { task ->
                                if (!task.isSuccessful) return@addOnCompleteListener
                                val documentSnapshot = task.result.documents
                                if (documentSnapshot.isNullOrEmpty()) {
                                    FirebaseFirestore.getInstance().collection(collection).document()
                                        .set(dataObject)
                                } else {
                                    for (document in documentSnapshot) {
                                        FirebaseFirestore.getInstance().collection(collection)
                                            .document(document.id).set(dataObject)
                                    }
                                }
                            }

                    }
                    "Product" -> {
                        (dataObject as Product).createdBy = loggedInPhoneNumber
                        // Products match on productId within the owner, the same pair of filters
                        // the Product branch of deleteObjectToFirestore uses, so a product saved
                        // here is found there.
                        FirebaseFirestore.getInstance()
                            .collection(collection)
                            .whereEqualTo("createdBy", loggedInPhoneNumber)
                            .whereEqualTo("productId", dataObject.productId)
                            .get()
                            .addOnCompleteListener { task ->
                                if (!task.isSuccessful) return@addOnCompleteListener
                                val documentSnapshot = task.result.documents
                                if (documentSnapshot.isNullOrEmpty()) {
                                    FirebaseFirestore.getInstance().collection(collection).document()
                                        .set(dataObject)
                                } else {
                                    for (document in documentSnapshot) {
                                        FirebaseFirestore.getInstance().collection(collection)
                                            .document(document.id).set(dataObject)
                                    }
                                }
                            }

                    }
                    "OrderHeader" -> {
                        (dataObject as OrderHeader).createdBy = loggedInPhoneNumber
                        // Same upsert flow as InvoiceHeader, keyed by orderId within the owner.
                        FirebaseFirestore.getInstance()
                            .collection(collection)
                            .whereEqualTo("createdBy", loggedInPhoneNumber)
                            .whereEqualTo("orderId", dataObject.orderId)
                            .get()
                            .addOnCompleteListener { task ->
                                if (!task.isSuccessful) return@addOnCompleteListener
                                val documentSnapshot = task.result.documents
                                if (documentSnapshot.isNullOrEmpty()) {
                                    FirebaseFirestore.getInstance().collection(collection).document()
                                        .set(dataObject)
                                } else {
                                    for (document in documentSnapshot) {
                                        FirebaseFirestore.getInstance().collection(collection)
                                            .document(document.id).set(dataObject)
                                    }
                                }
                            }

                    }
                    "OrderItem" -> {
                        (dataObject as OrderItem).createdBy = loggedInPhoneNumber
                        // Lines match on orderId and seqId, mirroring InvoiceItem. This branch
                        // also has no positive-id guard, so the key values are queried as they
                        // are.
                        FirebaseFirestore.getInstance()
                            .collection(collection)
                            .whereEqualTo("createdBy", loggedInPhoneNumber)
                            .whereEqualTo("orderId", dataObject.orderId)
                            .whereEqualTo("seqId", dataObject.seqId)
                            .get()
                            .addOnCompleteListener { task ->
                                if (!task.isSuccessful) return@addOnCompleteListener
                                val documentSnapshot = task.result.documents
                                if (documentSnapshot.isNullOrEmpty()) {
                                    FirebaseFirestore.getInstance().collection(collection).document()
                                        .set(dataObject)
                                } else {
                                    for (document in documentSnapshot) {
                                        FirebaseFirestore.getInstance().collection(collection)
                                            .document(document.id).set(dataObject)
                                    }
                                }
                            }

                    }
                    "Party" -> {
                        (dataObject as Party).createdBy = loggedInPhoneNumber

                        // Parties match on pid, and deleteObjectToFirestore uses the same two
                        // filters, so a delete removes exactly the documents this upsert would
                        // overwrite.
                        FirebaseFirestore.getInstance()
                            .collection(collection)
                            .whereEqualTo("createdBy", loggedInPhoneNumber)
                            .whereEqualTo("pid", dataObject.pid)
                            .get()
                            .addOnCompleteListener { task ->
                                if (!task.isSuccessful) return@addOnCompleteListener
                                val documentSnapshot = task.result.documents
                                if (documentSnapshot.isNullOrEmpty()) {
                                    FirebaseFirestore.getInstance().collection(collection).document()
                                        .set(dataObject)
                                } else {
                                    for (document in documentSnapshot) {
                                        FirebaseFirestore.getInstance().collection(collection)
                                            .document(document.id).set(dataObject)
                                    }
                                }
                            }

                    }
                    "Transaction" -> {
                        (dataObject as Transaction).createdBy = loggedInPhoneNumber
                        // Transactions are upserted by transactionId. The delete path below
                        // selects them by referenceId and the SALE typeCode instead, so the two
                        // paths use different keys.
                        FirebaseFirestore.getInstance()
                            .collection(collection)
                            .whereEqualTo("createdBy", loggedInPhoneNumber)
                            .whereEqualTo("transactionId", dataObject.transactionId)
                            .get()
                            .addOnCompleteListener { task ->
                                if (!task.isSuccessful) return@addOnCompleteListener
                                val documentSnapshot = task.result.documents
                                if (documentSnapshot.isNullOrEmpty()) {
                                    FirebaseFirestore.getInstance().collection(collection).document()
                                        .set(dataObject)
                                } else {
                                    for (document in documentSnapshot) {
                                        FirebaseFirestore.getInstance().collection(collection)
                                            .document(document.id).set(dataObject)
                                    }
                                }
                            }

                    }
                    "Receipt" -> {
                        (dataObject as Receipt).createdBy = loggedInPhoneNumber
                        // Receipts, like both header types, have no branch in
                        // deleteObjectToFirestore; they can be upserted here but are not removed
                        // by it.
                        FirebaseFirestore.getInstance()
                            .collection(collection)
                            .whereEqualTo("createdBy", loggedInPhoneNumber)
                            .whereEqualTo("receiptId", dataObject.receiptId)
                            .get()
                            .addOnCompleteListener { task ->
                                if (!task.isSuccessful) return@addOnCompleteListener
                                val documentSnapshot = task.result.documents
                                if (documentSnapshot.isNullOrEmpty()) {
                                    FirebaseFirestore.getInstance().collection(collection).document()
                                        .set(dataObject)
                                } else {
                                    for (document in documentSnapshot) {
                                        FirebaseFirestore.getInstance().collection(collection)
                                            .document(document.id).set(dataObject)
                                    }
                                }
                            }

                    }
                }
            }
        }

        /**
         * Removes every document in the collection that has the same createdBy and key as the
         * object. InventoryItem, Product and Party take the object; OrderItem, InvoiceItem and
         * Transaction take an id (see their branch). Other collection names do nothing.
         * dataObject must be of the matching type, or the cast throws.
         */
        fun deleteObjectToFirestore(collection: String, dataObject: Any?) {
            // Uses the same prefix stripping as saveObjectToFirestore, so a delete targets the
            // same owner value that the upsert stamped.
            val loggedInPhoneNumber = MainApplication.instance.preferenceUtil.getString(
                "PHONE_NUMBER"
            )?.removePrefix("+") ?: ""
            // There is no null check up front, unlike in saveObjectToFirestore: a null dataObject
            // throws in the object branches and returns early in the id branches.
            when (collection) {
                "InventoryItem" -> {
                    // A delete request is sent for each matched document separately. If one of
                    // them fails, the others still go ahead, and the caller is not told.
                    FirebaseFirestore.getInstance()
                        .collection(collection)
                        .whereEqualTo("createdBy", loggedInPhoneNumber)
                        .whereEqualTo("id", (dataObject as InventoryItem).id)
                        .get()
                        .addOnCompleteListener { task ->
                            if (!task.isSuccessful) return@addOnCompleteListener
                            val documentSnapshot = task.result.documents
                            // An empty result leaves the collection unchanged.
                            if (!documentSnapshot.isNullOrEmpty()) {
                                for (document in documentSnapshot) {
                                    // delete removes this document only; any subcollections under
                                    // it stay in place.
                                    FirebaseFirestore.getInstance().collection(collection)
                                        .document(document.id).delete()
                                }
                            }
                        }

                }
                "Product" -> {
                    // productId is the same key the upsert uses, so a product written by
                    // saveObjectToFirestore is matched here.
                    FirebaseFirestore.getInstance()
                        .collection(collection)
                        .whereEqualTo("createdBy", loggedInPhoneNumber)
                        .whereEqualTo("productId", (dataObject as Product).productId)
                        .get()
                        .addOnCompleteListener { task ->
                            if (!task.isSuccessful) return@addOnCompleteListener
                            val documentSnapshot = task.result.documents
                            if (!documentSnapshot.isNullOrEmpty()) {
                                for (document in documentSnapshot) {
                                    FirebaseFirestore.getInstance().collection(collection)
                                        .document(document.id).delete()
                                }
                            }
                        }

                }
                "Party" -> {
                    // Matches on pid within the owner; every matching document is removed,
                    // including copies left over from repeated uploads.
                    FirebaseFirestore.getInstance()
                        .collection(collection)
                        .whereEqualTo("createdBy", loggedInPhoneNumber)
                        .whereEqualTo("pid", (dataObject as Party).pid)
                        .get()
                        .addOnCompleteListener { task ->
                            if (!task.isSuccessful) return@addOnCompleteListener
                            val documentSnapshot = task.result.documents
                            if (!documentSnapshot.isNullOrEmpty()) {
                                for (document in documentSnapshot) {
                                    FirebaseFirestore.getInstance().collection(collection)
                                        .document(document.id).delete()
                                }
                            }
                        }

                }
                // The edit-invoice save passes ids here, not objects: the order id for both item
                // labels (invoice lines carry the order id too), and the invoice id for its SALE
                // transactions, so PAYMENT-IN rows that share the number stay.
                "OrderItem", "InvoiceItem" -> {
                    // A null id returns from deleteObjectToFirestore before any query, and a
                    // non-null value that is not a Long makes the cast throw. For example, passing
                    // 42L removes every OrderItem or InvoiceItem document of this owner whose
                    // orderId is 42.
                    FirebaseFirestore.getInstance()
                        .collection(collection)
                        .whereEqualTo("createdBy", loggedInPhoneNumber)
                        .whereEqualTo("orderId", dataObject as Long? ?: return)
                        .get()
                        .addOnCompleteListener { task ->
                            if (!task.isSuccessful) return@addOnCompleteListener
                            // Iterating an empty result does nothing, so this branch needs no
                            // emptiness check.
                            for (document in task.result.documents) {
                                FirebaseFirestore.getInstance().collection(collection)
                                    .document(document.id).delete()
                            }
                        }
                }
                "Transaction" -> {
                    // All three filters must match. A document with referenceId 42 whose typeCode
                    // differs from the SALE value is kept, even though it has the same reference.
                    FirebaseFirestore.getInstance()
                        .collection(collection)
                        .whereEqualTo("createdBy", loggedInPhoneNumber)
                        .whereEqualTo("referenceId", dataObject as Long? ?: return)
                        .whereEqualTo("typeCode", Constants.TransactionType.SALE.value)
                        .get()
                        .addOnCompleteListener { task ->
                            if (!task.isSuccessful) return@addOnCompleteListener
                            // Each matched transaction is deleted with its own request, so if some
                            // requests fail, those documents stay while the others are removed.
                            for (document in task.result.documents) {
                                FirebaseFirestore.getInstance().collection(collection)
                                    .document(document.id).delete()
                            }
                        }
                }
            }
        }

    }
}
