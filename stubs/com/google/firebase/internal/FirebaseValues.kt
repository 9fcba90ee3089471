// Part of the in-process stand-ins for Firebase Realtime Database and Firestore (not served):
// turns an object into the field map those servers keep, with their value types, and back.
package com.google.firebase.internal

import java.lang.reflect.Method
import java.lang.reflect.Modifier

object FirebaseValues {

    /** Whole numbers become Long, fractional ones Double, objects maps of their bean properties. */
    fun toStored(value: Any?): Any? = when (value) {
        null -> null
        is String, is Boolean -> value
        is Double, is Float -> value.toDouble()
        is Number -> value.toLong()
        is Char -> value.toString()
        is Enum<*> -> value.name
        is Map<*, *> -> value.entries.associate { it.key.toString() to toStored(it.value) }
        is Iterable<*> -> value.map { toStored(it) }
        is Array<*> -> value.map { toStored(it) }
        else -> properties(value.javaClass).mapValues { toStored(it.value.invoke(value)) }
    }

    /** Rebuilds an object of [type] from a stored value, setting each property it has. */
    @Suppress("UNCHECKED_CAST")
    fun <T> fromStored(stored: Any?, type: Class<T>): T? {
        if (stored == null) return null
        val converted: Any? = when {
            type == String::class.java -> stored.toString()
            type == java.lang.Long::class.java || type == java.lang.Long.TYPE -> (stored as Number).toLong()
            type == Integer::class.java || type == Integer.TYPE -> (stored as Number).toInt()
            type == java.lang.Double::class.java || type == java.lang.Double.TYPE -> (stored as Number).toDouble()
            type == java.lang.Float::class.java || type == java.lang.Float.TYPE -> (stored as Number).toFloat()
            type == java.lang.Boolean::class.java || type == java.lang.Boolean.TYPE -> stored as Boolean
            type.isAssignableFrom(stored.javaClass) -> stored
            stored is Map<*, *> -> {
                val instance = type.getDeclaredConstructor().newInstance()
                for (setter in type.methods) {
                    if (!setter.name.startsWith("set") || setter.parameterTypes.size != 1) continue
                    val name = setter.name.substring(3).replaceFirstChar { it.lowercase() }
                    if (!stored.containsKey(name)) continue
                    val value = stored[name]
                    if (value == null && setter.parameterTypes[0].isPrimitive) continue
                    setter.invoke(instance, fromStored(value, setter.parameterTypes[0]))
                }
                instance
            }
            else -> throw IllegalArgumentException("Can't convert ${stored.javaClass.name} to ${type.name}")
        }
        return converted as T
    }

    private fun properties(type: Class<*>): Map<String, Method> {
        val result = sortedMapOf<String, Method>()
        for (method in type.methods) {
            if (method.parameterTypes.isNotEmpty() || Modifier.isStatic(method.modifiers)) continue
            if (method.declaringClass == Any::class.java) continue
            val name = when {
                method.name.startsWith("get") && method.name.length > 3 -> method.name.substring(3)
                method.name.startsWith("is") && method.name.length > 2 &&
                    (method.returnType == java.lang.Boolean.TYPE) -> method.name.substring(2)
                else -> continue
            }
            result[name.replaceFirstChar { it.lowercase() }] = method
        }
        return result
    }
}
