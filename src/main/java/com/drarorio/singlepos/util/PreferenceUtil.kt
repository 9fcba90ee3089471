/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each setter writes
 * through a single editor kept from construction and commits at once, so the value is on disk when
 * the call returns.
 */
package com.drarorio.singlepos.util

import android.content.Context
import android.content.SharedPreferences

class PreferenceUtil(context: Context) {
    /**
     * Name of the preferences file that every instance opens, so all instances share the same
     * data.
     */
    private  val PREFERENCE_NAME = "single_pos"

    companion object {
        const val KEY_BUSINESS_OBJECT = "BUSINESS_OBJECT"
        const val KEY_USER_DATA = "USER_DATA"

        const val KEY_NOTES = "NOTES"

        const val KEY_IS_BUSINESS_CREATED = "IS_BUSINESS_CREATED"
        const val KEY_IS_LOGGED_IN = "IS_LOGGED_IN"
        const val KEY_FCM_TOKEN = "FCM_TOKEN"
        const val KEY_LOGGED_PHONE_NUMBER = "PHONE_NUMBER"
        const val KEY_LOGGED_COUNTRY_CODE = "COUNTRY_CODE"
        const val KEY_LOGGED_CURRENCY_SYMBOL = "CURRENCY_SYMBOL"
        const val KEY_IS_DATA_PUSHED = "IS_DATA_PUSHED"

        const val KEY_PRINTER_MAC_ADDRESS = "PRINTER_MAC_ADDRESS"
        const val KEY_PRINTER_NAME = "PRINTER_NAME"
        const val KEY_LINES_AT_PRINT_END = "LINES_AT_PRINT_END"
        const val KEY_PRINTER_SIZE = "PRINTER_SIZE"
        const val KEY_PRINT_HSN = "PRINT_HSN"
        const val KEY_PRINT_COPY = "PRINT_COPY"

        const val KEY_PRINT_NOTES = "PRINT_NOTES"
    }

    private var sharedPreferences: SharedPreferences? = null
    /**
     * Created once in init and reused by every setter, until clearAll replaces it with a new one.
     */
    private var editor: SharedPreferences.Editor? = null

    init {
        sharedPreferences = context?.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE)
        // set sharedPreference to edit-mode
        editor = sharedPreferences?.edit()
        editor?.apply()
    }

    fun setString(key: String?, value: String?) {
        editor?.putString(key, value)
        // commit writes synchronously on the calling thread, and its success result is not
        // checked.
        editor?.commit()
    }

    fun getString(key: String?): String? {
        return sharedPreferences?.getString(key, null)
    }

    fun setInt(key: String?, value: Int) {
        editor?.putInt(key, value)
        editor?.commit()
    }

    fun getInt(key: String?, defaultVal: Int): Int? {
        // Null only when no preferences could be opened.
        return sharedPreferences?.getInt(key, defaultVal)
    }

    fun setBoolean(key: String?, value: Boolean) {
        editor?.putBoolean(key, value)
        editor?.commit()
    }

    fun getBoolean(key: String?, defaultVal: Boolean): Boolean {
        // Without preferences this returns false, not defaultVal.
        return sharedPreferences?.getBoolean(key, defaultVal) ?: false
    }

    fun clearAll() {
        editor = sharedPreferences?.edit()
        // Clears every key in the file, not only the ones listed above.
        editor?.clear()
        editor?.commit()
    }
}
