/*
 * Sets up process-wide state when the app starts and gives other code static access to it.
 * onCreate stores the instance, builds the preference helper, starts Firebase with App Check and
 * Crashlytics, opens the local database in the background and then writes printer defaults.
 * Instance and preferenceUtil must be assigned before setInitialValues runs, because that method
 * reaches preferences through Instance. The local database is fetched on demand through
 * getDatabase, which also keeps the handle that clearDatabase later closes.
 */
package com.drarorio.singlepos

import android.app.Application
import android.content.pm.ApplicationInfo
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.debug.DebugAppCheckProviderFactory
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.drarorio.singlepos.constants.Constants
import com.drarorio.singlepos.database.AppDatabase
import com.drarorio.singlepos.util.PreferenceUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainApplication : Application() {
    lateinit var firebaseDatabaseReference: DatabaseReference
    lateinit var preferenceUtil: PreferenceUtil
    private var appDatabase: AppDatabase? = null

    companion object {
        /**
         * Assigned only in onCreate, so reading it before then throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var Instance: MainApplication

        fun getInstance(): MainApplication {
            return Instance
        }

        val instance: MainApplication
            @JvmName("instance") get() = Instance
    }

    val database: AppDatabase?
        @JvmName("database") get() = getDatabase()

    override fun onCreate() {
        super.onCreate()
        Instance = this
        preferenceUtil = PreferenceUtil(this)

        FirebaseApp.initializeApp(this)
        // Installed before the database reference is made, so database requests use tokens from
        // this provider: debug tokens only in a debuggable build, Play Integrity otherwise.
        FirebaseAppCheck.getInstance().installAppCheckProviderFactory(
            if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) DebugAppCheckProviderFactory.getInstance()
            else PlayIntegrityAppCheckProviderFactory.getInstance()
        )
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        // Read the state table on IO so the local database gets opened
        GlobalScope.launch(Dispatchers.IO) {
            // The query result is thrown away; the call only forces the database to be created,
            // without blocking the main thread.
            AppDatabase.getInstance(this@MainApplication)?.stateDao()?.getAll()
        }
        // Made after the App Check provider is installed, so requests through this reference carry
        // its tokens.
        firebaseDatabaseReference = FirebaseDatabase.getInstance().getReference(Constants.FIREBASE_DB_NAME)

        setInitialValues()
    }

    /**
     * Each call fetches the shared instance again and keeps it, so clearDatabase has a handle to
     * close. If this was never called, clearDatabase closes nothing.
     */
    fun getDatabase(): AppDatabase? {
        appDatabase = AppDatabase.getInstance(this)
        return appDatabase
    }

    /**
     * Runs the same background read as startup, without waiting for it, to reopen the database
     * after clearDatabase.
     */
    fun createDatabase() {
        GlobalScope.launch(Dispatchers.IO) {
            AppDatabase.getInstance(this@MainApplication)?.stateDao()?.getAll()
        }
    }

    fun clearDatabase() {
        appDatabase?.close()
        // The singleton is dropped only when the file was really deleted, so the next getInstance
        // builds a new database.
        if (deleteDatabase("single-pos.db")) AppDatabase.destroyInstance()
    }

    /**
     * Reads each printer setting and writes it back, so missing keys get stored defaults: on a
     * fresh install PRINT_COPY becomes 1 and LINES_AT_PRINT_END becomes 5.
     */
    private fun setInitialValues() {
        val printerSize = preferenceUtil.getInt("PRINTER_SIZE", Constants.PrinterSize.TWO_INCH.value)
        val printHsn = preferenceUtil.getBoolean("PRINT_HSN", false)
        val printCopy = preferenceUtil.getInt("PRINT_COPY", 1)
        val linesAtPrintEnd = preferenceUtil.getInt("LINES_AT_PRINT_END", 5)
        val printNotes = preferenceUtil.getBoolean("PRINT_NOTES", false)
        val notes = preferenceUtil.getString("NOTES")


        // put if is not null
        if (printerSize != null) {
            preferenceUtil.setInt("PRINTER_SIZE", printerSize)
        } else {
            preferenceUtil.setInt("PRINTER_SIZE", Constants.PrinterSize.TWO_INCH.value)
        }
        Instance.preferenceUtil.setBoolean("PRINT_HSN", printHsn)
        printCopy?.let {
            Instance.preferenceUtil.setInt("PRINT_COPY", printCopy)
        } ?: kotlin.run {
            Instance.preferenceUtil.setInt("PRINT_COPY", 1)
        }
        linesAtPrintEnd?.let {
            Instance.preferenceUtil.setInt("LINES_AT_PRINT_END", linesAtPrintEnd)
        } ?: kotlin.run {
            Instance.preferenceUtil.setInt("LINES_AT_PRINT_END", 5)
        }
        Instance.preferenceUtil.setBoolean("PRINT_NOTES", printNotes)
        // NOTES is written only when a value exists; it gets no default.
        notes?.let {
            preferenceUtil.setString("NOTES", notes)
        }
    }
}
