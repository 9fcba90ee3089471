/*
 * Reads asset files as text and looks up currency symbols in a JSON asset. getCurrencySymbol reads
 * and parses currency_symbols.json through the application instance each time it is called.
 */
package com.drarorio.singlepos.util

import android.content.Context
import com.drarorio.singlepos.MainApplication
import org.json.JSONObject
import java.io.IOException
import kotlin.text.Charsets

class AssetUtil {
    companion object {
        fun getJsonFromAssets(context: Context, fileName: String): String? {
            val jsonString: String
            try {
                val inputStream = context.assets.open(fileName)
                // The buffer is sized by available(), filled by a single read and then decoded as
                // UTF-8.
                val buffer = ByteArray(inputStream.available())
                inputStream.read(buffer)
                inputStream.close()
                jsonString = String(buffer, Charsets.UTF_8)
            } catch (e: IOException) {
                e.printStackTrace()
                // Callers get null instead of an exception when the asset cannot be opened or
                // read.
                return null
            }
            return jsonString
        }

        fun getCurrencySymbol(keyName: String): String {
            val json = getJsonFromAssets(MainApplication.getInstance(), "currency_symbols.json")
            val currencies = JSONObject(json)
            // When the key or its currency_symbol field is absent, the key itself is returned, so
            // "XYZ" yields "XYZ".
            return if (currencies.has(keyName)) {
                if (currencies.getJSONObject(keyName).has("currency_symbol")) currencies.getJSONObject(keyName)
                    .get("currency_symbol").toString() else keyName
            } else {
                keyName
            }
        }
    }
}
