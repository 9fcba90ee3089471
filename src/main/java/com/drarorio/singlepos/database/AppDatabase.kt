/*
 * Defines the app's Room database: fourteen entity tables, one DAO getter per table, and a single
 * shared instance built lazily by getInstance. The first time the database file is created, a
 * callback loads reference data (states, business types and categories, tax rates, transaction
 * types) from bundled JSON assets. It inserts that data through the shared instance's DAOs on a
 * background coroutine. Opening a version 1 file runs MIGRATION_1_2, which adds the transaction
 * and receipt tables, adds one SALE transaction per existing invoice and recomputes each affected
 * party's balance. Every SQL statement Room runs is printed with its bind arguments.
 */
package com.drarorio.singlepos.database

import android.content.Context
import android.database.Cursor
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.google.gson.Gson
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.database.dao.BusinessCategoryDao
import com.drarorio.singlepos.database.dao.BusinessTypeDao
import com.drarorio.singlepos.database.dao.InventoryItemDao
import com.drarorio.singlepos.database.dao.InvoiceHeaderDao
import com.drarorio.singlepos.database.dao.InvoiceItemDao
import com.drarorio.singlepos.database.dao.OrderHeaderDao
import com.drarorio.singlepos.database.dao.OrderItemDao
import com.drarorio.singlepos.database.dao.PartyDao
import com.drarorio.singlepos.database.dao.ProductDao
import com.drarorio.singlepos.database.dao.ReceiptDao
import com.drarorio.singlepos.database.dao.StateDao
import com.drarorio.singlepos.database.dao.TaxRateDao
import com.drarorio.singlepos.database.dao.TransactionDao
import com.drarorio.singlepos.database.dao.TransactionTypeDao
import com.drarorio.singlepos.database.model.BusinessCategory
import com.drarorio.singlepos.database.model.BusinessType
import com.drarorio.singlepos.database.model.InventoryItem
import com.drarorio.singlepos.database.model.InvoiceHeader
import com.drarorio.singlepos.database.model.InvoiceItem
import com.drarorio.singlepos.database.model.OrderHeader
import com.drarorio.singlepos.database.model.OrderItem
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.database.model.Product
import com.drarorio.singlepos.database.model.Receipt
import com.drarorio.singlepos.database.model.State
import com.drarorio.singlepos.database.model.TaxRate
import com.drarorio.singlepos.database.model.Transaction
import com.drarorio.singlepos.database.model.TransactionType
import com.drarorio.singlepos.util.AssetUtil
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Room compares this version with the one stored in the file, so any entity change needs a higher
 * number and a matching Migration; a version 1 file is upgraded only through MIGRATION_1_2.
 */
@Database(
    entities = [
        State::class,
        BusinessType::class,
        BusinessCategory::class,
        Party::class,
        TransactionType::class,
        Transaction::class,
        Receipt::class,
        TaxRate::class,
        Product::class,
        InvoiceHeader::class,
        InvoiceItem::class,
        OrderHeader::class,
        OrderItem::class,
        InventoryItem::class
    ],
    version = 2
)
/**
 * Room generates the concrete subclass at build time, including the bodies of these DAO getters.
 */
abstract class AppDatabase : RoomDatabase() {

    abstract fun stateDao(): StateDao
    abstract fun businessTypeDao(): BusinessTypeDao
    abstract fun businessCategoryDao(): BusinessCategoryDao
    abstract fun partyDao(): PartyDao
    abstract fun transactionTypeDao(): TransactionTypeDao
    abstract fun transactionDao(): TransactionDao
    abstract fun receiptDao(): ReceiptDao
    abstract fun taxRateDao(): TaxRateDao
    abstract fun productDao(): ProductDao
    abstract fun invoiceHeaderDao(): InvoiceHeaderDao
    abstract fun invoiceItemDao(): InvoiceItemDao
    abstract fun orderHeaderDao(): OrderHeaderDao
    abstract fun orderItemDao(): OrderItemDao
    abstract fun inventoryItemDao(): InventoryItemDao

    companion object {

        /**
         * Room opens the database by this file name, so changing it makes the app start on a new,
         * empty file.
         */
        const val databaseName = "single-pos.db"

        /**
         * Runs inside Room's upgrade of a version 1 file, before any DAO can reach the new tables.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Room checks these CREATE statements against the version 2 entity schema after
                // migrating and fails the open on any mismatch, so they must follow changes to the
                // TransactionType, Transaction and Receipt entities.
                database.execSQL("CREATE TABLE IF NOT EXISTS `TransactionType` (`type_code` TEXT NOT NULL, `type_name` TEXT NOT NULL, PRIMARY KEY(`type_code`))")
                database.execSQL("CREATE TABLE IF NOT EXISTS `Transaction` (`transaction_id` INTEGER NOT NULL, `transaction_type_code` TEXT NOT NULL, `reference_id` INTEGER NOT NULL, `party_id` INTEGER NOT NULL, `transaction_amount` REAL NOT NULL, `transaction_date_time` TEXT, PRIMARY KEY(`transaction_id`))")
                database.execSQL("CREATE TABLE IF NOT EXISTS `Receipt` (`receipt_id` INTEGER NOT NULL, `transaction_id` INTEGER NOT NULL, `party_id` INTEGER NOT NULL, `receipt_amount` REAL NOT NULL, `receipt_date_time` TEXT, PRIMARY KEY(`receipt_id`))")
                // Turn received amounts of existing invoices into SALE transactions and recompute party balances
                val items: MutableList<InvoiceHeader> = ArrayList()
                // Every invoice row is copied into memory and the cursor is closed before any
                // writes run, so the inserts below never overlap an open read on InvoiceHeader.
                var cursor: Cursor =
                    database.query("SELECT invoice_id, invoice_date, party_id, received_amount FROM InvoiceHeader")
                if (cursor.moveToFirst()) {
                    do {
                        val invoiceId = cursor.getLong(cursor.getColumnIndex("invoice_id"))
                        val invoiceDate: String = cursor.getString(cursor.getColumnIndex("invoice_date"))
                        val partyId = cursor.getLong(cursor.getColumnIndex("party_id"))
                        val receivedAmount = cursor.getDouble(cursor.getColumnIndex("received_amount"))
                        items.add(InvoiceHeader().apply {
                            this.invoiceId = invoiceId
                            this.invoiceDate = invoiceDate
                            this.partyId = partyId
                            this.receivedAmount = receivedAmount
                        })
                    } while (cursor.moveToNext())
                }
                cursor.close()
                for (item in items) {
                    // transaction_id is left out, so SQLite assigns it as the integer primary key;
                    // reference_id holds the invoice id, and the invoice date becomes the
                    // transaction date.
                    database.execSQL(
                        "INSERT INTO 'Transaction' ('transaction_type_code', 'reference_id', 'party_id', 'transaction_amount', 'transaction_date_time') VALUES ('SALE', ?, ?, ?, ?)",
                        arrayOf<Any?>(item.invoiceId, item.partyId, item.receivedAmount, item.invoiceDate)
                    )
                    // Balance is the party's summed transaction amounts minus its summed invoice
                    // net totals. For example, invoices with net totals 500 and 300 and received
                    // amounts 200 and 300 give 500 − 800 = −300 once both SALE rows exist. Earlier
                    // iterations for the same party are overwritten, so the last one leaves the
                    // full figure.
                    cursor = database.query(
                        "SELECT (SELECT SUM(transaction_amount) from 'Transaction' t WHERE party_id = " +
                                item.partyId + ") - (SELECT SUM(net_total) from InvoiceHeader i WHERE party_id = " + item.partyId + ") as Balance"
                    )
                    // An aggregate query with no GROUP BY yields a single row, so this loop body
                    // runs once per invoice.
                    if (cursor.moveToFirst()) {
                        do {
                            database.execSQL("UPDATE Party SET party_balance = " + cursor.getDouble(
                                cursor.getColumnIndex("Balance")
                            ) + " WHERE pid = " + item.partyId)
                        } while (cursor.moveToNext())
                    }
                    cursor.close()
                }
            }
        }

        /**
         * Volatile makes an assignment from inside the lock visible to threads doing the first,
         * unlocked null check.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Uses double-checked locking: the lock is taken only while no instance exists, and later
         * calls return the stored one.
         */
        fun getInstance(context: Context): AppDatabase? {
            if (INSTANCE == null) {
                synchronized(AppDatabase::class) {
                    // Checked again under the lock, so a second caller that waited does not build
                    // another instance on the same file.
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(
                        context,
                        AppDatabase::class.java, databaseName
                    )
                        .addMigrations(MIGRATION_1_2)
                        .addCallback(object : Callback() {
                            // Room calls onCreate only for a newly created file, not after a
                            // migration from version 1, so the prefill runs once per fresh
                            // install.
                            override fun onCreate(db: SupportSQLiteDatabase) {
                                super.onCreate(db)
                                // Writes go through INSTANCE rather than db and run on a
                                // coroutine, so the rows are inserted after this callback returns.
                                insertPrefilledData()
                            }

                            override fun onOpen(db: SupportSQLiteDatabase) {
                                super.onOpen(db)
                            }
                        })
                        .setQueryCallback(RoomDatabase.QueryCallback { sqlQuery, bindArgs ->
                            println("SOP SQL Query $sqlQuery")
                            // The callback runs on its own single-thread executor, so logging does
                            // not delay the query thread, and lines print in the order they are
                            // queued.
                            println("SOP SQL Argus $bindArgs")
                        }, Executors.newSingleThreadExecutor())
                        .build()
                }
            }
            return INSTANCE
        }

        /**
         * Only drops the reference; nothing here closes the database. The next getInstance call
         * builds a new instance.
         */
        fun destroyInstance() {
            INSTANCE = null
        }

        /**
         * The assets are read and parsed on the calling thread. Only the inserts are moved to the
         * IO dispatcher.
         */
        fun insertPrefilledData() {

            val stateJson = AssetUtil.getJsonFromAssets(MainApplication.getInstance(), "state.json")
            val businessTypeJson = AssetUtil.getJsonFromAssets(MainApplication.getInstance(), "business_type.json")
            val businessCategoryJson = AssetUtil.getJsonFromAssets(MainApplication.getInstance(), "business_category.json")
            val taxRateJson = AssetUtil.getJsonFromAssets(MainApplication.getInstance(), "tax_rates.json")
            val transactionTypeJson = AssetUtil.getJsonFromAssets(MainApplication.getInstance(), "transaction_type.json")

            // Each asset must hold a JSON array whose objects Gson can map onto the entity class
            // fields.
            val state = Gson().fromJson<Array<State>>(stateJson, Array<State>::class.java)
            val stateList = state.toList()
            val businessType = Gson().fromJson<Array<BusinessType>>(businessTypeJson, Array<BusinessType>::class.java)
            val businessTypeList = businessType.toList()
            val businessCategory = Gson().fromJson<Array<BusinessCategory>>(businessCategoryJson, Array<BusinessCategory>::class.java)
            val businessCategoryList = businessCategory.toList()
            val taxRate = Gson().fromJson<Array<TaxRate>>(taxRateJson, Array<TaxRate>::class.java)
            val taxRateList = taxRate.toList()

            val transactionType = Gson().fromJson<Array<TransactionType>>(transactionTypeJson, Array<TransactionType>::class.java)
            val transactionTypeList = transactionType.toList()

            // GlobalScope ties the coroutine to no lifecycle. The inserts run one after another,
            // and if INSTANCE is null the safe calls skip every insert without an error.
            GlobalScope.launch(Dispatchers.IO) {
                INSTANCE?.stateDao()?.insertAll(stateList)
                INSTANCE?.businessTypeDao()?.insertAll(businessTypeList)
                INSTANCE?.businessCategoryDao()?.insertAll(businessCategoryList)
                INSTANCE?.taxRateDao()?.insertAll(taxRateList)
                INSTANCE?.transactionTypeDao()?.insertAll(transactionTypeList)
            }
        }
    }
}
