// Stand-in for Firebase Realtime Database (a server, not served): an in-process tree that keeps what
// is written and tells value listeners, once when they are attached and again on each change, on
// the main thread as the real client does.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper

class FirebaseDatabase private constructor() {

    internal val root = HashMap<String, Any?>()
    internal val listeners = ArrayList<Pair<DatabaseReference, ValueEventListener>>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun getReference(path: String): DatabaseReference = DatabaseReference(this, path.split("/").filter { it.isNotEmpty() })

    internal fun read(path: List<String>): Any? {
        var node: Any? = root
        for (key in path) node = (node as? Map<*, *>)?.get(key) ?: return null
        return node
    }

    @Suppress("UNCHECKED_CAST")
    internal fun write(path: List<String>, value: Any?) {
        var node = root
        for (key in path.dropLast(1)) node = node.getOrPut(key) { HashMap<String, Any?>() } as HashMap<String, Any?>
        if (value == null) node.remove(path.last()) else node[path.last()] = value
        // Listeners at, above or below the written path see a change.
        for ((reference, listener) in listeners.toList()) {
            val other = reference.path
            if (other.size <= path.size && path.subList(0, other.size) == other ||
                path.size <= other.size && other.subList(0, path.size) == path) notify(reference, listener)
        }
    }

    internal fun notify(reference: DatabaseReference, listener: ValueEventListener) {
        mainHandler.post {
            if (listeners.any { it.first.path == reference.path && it.second === listener }) {
                listener.onDataChange(DataSnapshot(read(reference.path)))
            }
        }
    }

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}
