// Stand-in for Cloud Firestore (a server, not served): an in-process store that keeps documents as
// field maps made from the objects' properties, with Firestore's value types (whole numbers Long,
// fractional ones Double, strings, booleans), and answers equality queries on them. Results come
// back through Tasks whose listeners run on the main thread, as with the real client.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.internal.FirebaseValues
import java.util.UUID

class FirebaseFirestore private constructor() {

    internal val collections = HashMap<String, LinkedHashMap<String, Map<String, Any?>>>()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    internal fun documents(collection: String) = collections.getOrPut(collection) { LinkedHashMap() }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<Pair<String, Any?>>
) {
    fun whereEqualTo(field: String, value: Any?): Query =
        Query(firestore, collectionPath, filters + (field to FirebaseValues.toStored(value)))

    fun get(): Task<QuerySnapshot> {
        val matches = firestore.documents(collectionPath).filter { (_, fields) ->
            filters.all { (field, value) -> sameValue(fields[field], value) }
        }.map { (id, fields) -> DocumentSnapshot(id, fields) }
        return Tasks.forResult(QuerySnapshot(matches))
    }

    private fun sameValue(stored: Any?, wanted: Any?): Boolean =
        if (stored is Number && wanted is Number) stored.toDouble() == wanted.toDouble() else stored == wanted
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) :
    Query(firestore, path, emptyList()) {

    /** A reference to a new document with a generated id. */
    fun document(): DocumentReference = document(UUID.randomUUID().toString().replace("-", "").take(20))

    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, collectionPath, documentPath)
}

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val collectionPath: String,
    val id: String
) {
    @Suppress("UNCHECKED_CAST")
    fun set(data: Any): Task<Void> {
        firestore.documents(collectionPath)[id] = FirebaseValues.toStored(data) as Map<String, Any?>
        return Tasks.forResult(null)
    }

    fun delete(): Task<Void> {
        firestore.documents(collectionPath).remove(id)
        return Tasks.forResult(null)
    }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

class DocumentSnapshot internal constructor(val id: String, private val fields: Map<String, Any?>?) {

    fun get(field: String): Any? = fields?.get(field)
}
