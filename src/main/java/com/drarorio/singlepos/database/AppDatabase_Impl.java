/*
 * Opens the app's SQLite file through Room and serves its DAOs. createOpenHelper wraps a version-2
 * delegate in RoomOpenHelper. A new file gets createAllTables and the builder's onCreate
 * callbacks. An older one runs the builder's migrations between onPreMigrate and onPostMigrate and
 * must then pass onValidateSchema, and a destructive fallback runs dropAllTables then
 * createAllTables. onOpen stores the connection and starts the invalidation tracker. The same 14
 * table names appear in the CREATE, DROP, DELETE, validation and tracker lists, so all must change
 * together, and each DAO getter builds its implementation once and caches it in a volatile field.
 */
package com.drarorio.singlepos.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.drarorio.singlepos.database.dao.StateDao;
import com.drarorio.singlepos.database.dao.StateDao_Impl;
import com.drarorio.singlepos.database.dao.BusinessTypeDao;
import com.drarorio.singlepos.database.dao.BusinessTypeDao_Impl;
import com.drarorio.singlepos.database.dao.BusinessCategoryDao;
import com.drarorio.singlepos.database.dao.BusinessCategoryDao_Impl;
import com.drarorio.singlepos.database.dao.PartyDao;
import com.drarorio.singlepos.database.dao.PartyDao_Impl;
import com.drarorio.singlepos.database.dao.TransactionTypeDao;
import com.drarorio.singlepos.database.dao.TransactionTypeDao_Impl;
import com.drarorio.singlepos.database.dao.TransactionDao;
import com.drarorio.singlepos.database.dao.TransactionDao_Impl;
import com.drarorio.singlepos.database.dao.ReceiptDao;
import com.drarorio.singlepos.database.dao.ReceiptDao_Impl;
import com.drarorio.singlepos.database.dao.TaxRateDao;
import com.drarorio.singlepos.database.dao.TaxRateDao_Impl;
import com.drarorio.singlepos.database.dao.ProductDao;
import com.drarorio.singlepos.database.dao.ProductDao_Impl;
import com.drarorio.singlepos.database.dao.InvoiceHeaderDao;
import com.drarorio.singlepos.database.dao.InvoiceHeaderDao_Impl;
import com.drarorio.singlepos.database.dao.InvoiceItemDao;
import com.drarorio.singlepos.database.dao.InvoiceItemDao_Impl;
import com.drarorio.singlepos.database.dao.OrderHeaderDao;
import com.drarorio.singlepos.database.dao.OrderHeaderDao_Impl;
import com.drarorio.singlepos.database.dao.OrderItemDao;
import com.drarorio.singlepos.database.dao.OrderItemDao_Impl;
import com.drarorio.singlepos.database.dao.InventoryItemDao;
import com.drarorio.singlepos.database.dao.InventoryItemDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room-backed AppDatabase (schema version 2). It creates the 14 entity tables of the live schema
 * (tables named after the model classes, snake_case columns), checks them on open and after
 * MIGRATION_1_2, and hands out one instance of each DAO implementation.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Cached StateDao, null until stateDao() first runs. volatile lets a thread taking the getter's
  // unlocked fast path see the fully built object that another thread stored under the lock; each
  // DAO field below follows the same rule and is written only inside its own getter.
  private volatile StateDao _stateDao;

  private volatile BusinessTypeDao _businessTypeDao;

  private volatile BusinessCategoryDao _businessCategoryDao;

  private volatile PartyDao _partyDao;

  private volatile TransactionTypeDao _transactionTypeDao;

  private volatile TransactionDao _transactionDao;

  private volatile ReceiptDao _receiptDao;

  private volatile TaxRateDao _taxRateDao;

  private volatile ProductDao _productDao;

  private volatile InvoiceHeaderDao _invoiceHeaderDao;

  private volatile InvoiceItemDao _invoiceItemDao;

  private volatile OrderHeaderDao _orderHeaderDao;

  private volatile OrderItemDao _orderItemDao;

  // Last of the 14 cached DAOs; no code here sets any of them back to null, so each lives as long
  // as this database object.
  private volatile InventoryItemDao _inventoryItemDao;

  // Builds the open helper Room uses for every connection: RoomOpenHelper compares the file's
  // stored version and identity hash with the values passed here and calls back into the delegate
  // to create, migrate, validate or open.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Schema version 2: raising it requires a migration path from every version already on
    // devices, or opening fails unless the builder allows destructive fallback, which discards
    // data through dropAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      // Runs on a new file, and again after dropAllTables when data is discarded; IF NOT EXISTS
      // keeps a rerun from failing on tables already present.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The Transaction, Receipt and TransactionType statements are the ones MIGRATION_1_2 runs,
        // so a migrated database and a fresh one pass the same check in onValidateSchema.
        db.execSQL("CREATE TABLE IF NOT EXISTS `State` (`state_code` TEXT NOT NULL, `state_name` TEXT NOT NULL, PRIMARY KEY(`state_code`))");
        // State, BusinessType, BusinessCategory and TransactionType share one shape: a NOT NULL
        // text code as the sole primary key plus a NOT NULL name, so inserting a duplicate code
        // conflicts.
        db.execSQL("CREATE TABLE IF NOT EXISTS `BusinessType` (`type_code` TEXT NOT NULL, `type_name` TEXT NOT NULL, PRIMARY KEY(`type_code`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `BusinessCategory` (`type_code` TEXT NOT NULL, `type_name` TEXT NOT NULL, PRIMARY KEY(`type_code`))");
        // Party is the loose table: every column but the two date-time stamps accepts null. pid
        // may be null on insert, letting SQLite assign the next id, and AUTOINCREMENT stops ids of
        // deleted parties from being handed out again.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Party` (`pid` INTEGER PRIMARY KEY AUTOINCREMENT, `party_name` TEXT, `mobile_number` TEXT, `email_address` TEXT, `party_address` TEXT, `party_state` TEXT, `gst_number` TEXT, `party_balance` REAL, `created_date_time` INTEGER NOT NULL, `updated_date_time` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `TransactionType` (`type_code` TEXT NOT NULL, `type_name` TEXT NOT NULL, PRIMARY KEY(`type_code`))");
        // Transaction is an SQL keyword, so each statement on this table must quote the name in
        // backticks, as every statement in this class does; its key carries no AUTOINCREMENT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Transaction` (`transaction_id` INTEGER NOT NULL, `transaction_type_code` TEXT NOT NULL, `reference_id` INTEGER NOT NULL, `party_id` INTEGER NOT NULL, `transaction_amount` REAL NOT NULL, `transaction_date_time` TEXT, PRIMARY KEY(`transaction_id`))");
        // No table declares foreign keys: Receipt's transaction_id and party_id are plain
        // integers, so SQLite accepts values that match no row, and deleting a Transaction row
        // leaves its receipts in place.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Receipt` (`receipt_id` INTEGER NOT NULL, `transaction_id` INTEGER NOT NULL, `party_id` INTEGER NOT NULL, `receipt_amount` REAL NOT NULL, `receipt_date_time` TEXT, PRIMARY KEY(`receipt_id`))");
        // tax_id is INTEGER PRIMARY KEY with neither NOT NULL nor AUTOINCREMENT, so a null key
        // gets one more than the highest id and ids can repeat: with rows 1 to 3, deleting 3 and
        // inserting again yields 3.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TaxRate` (`tax_id` INTEGER, `tax_value` REAL NOT NULL, `tax_name` TEXT NOT NULL, PRIMARY KEY(`tax_id`))");
        // Product's key is spelled productId, camel case unlike every other column; validation and
        // any hand-written SQL must use that exact name.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Product` (`productId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `product_name` TEXT NOT NULL, `brand_name` TEXT NOT NULL, `short_name` TEXT NOT NULL, `product_code` TEXT NOT NULL, `hsn_sac_code` TEXT NOT NULL, `product_category` TEXT NOT NULL, `manufacturer` TEXT NOT NULL, `quantity` REAL NOT NULL, `created_date_time` INTEGER NOT NULL, `updated_date_time` INTEGER NOT NULL)");
        // InvoiceHeader stores party_name beside party_id and keeps order_id, order_status and its
        // money totals as its own columns, with no grand_total.
        db.execSQL("CREATE TABLE IF NOT EXISTS `InvoiceHeader` (`invoice_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `invoice_date` TEXT NOT NULL, `order_id` INTEGER NOT NULL, `party_id` INTEGER NOT NULL, `party_name` TEXT NOT NULL, `order_status` TEXT NOT NULL, `order_discount` REAL NOT NULL, `net_total` REAL NOT NULL, `received_amount` REAL NOT NULL, `remaining_amount` REAL NOT NULL, `created_date_time` INTEGER NOT NULL, `updated_date_time` INTEGER NOT NULL)");
        // InvoiceItem has OrderItem's columns plus invoice_id; tax_included is kept as INTEGER
        // because SQLite has no boolean type.
        db.execSQL("CREATE TABLE IF NOT EXISTS `InvoiceItem` (`seq_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `invoice_id` INTEGER NOT NULL, `order_id` INTEGER NOT NULL, `product_id` INTEGER NOT NULL, `product_name` TEXT NOT NULL, `quantity` REAL NOT NULL, `mrp` REAL NOT NULL, `sell_price` REAL NOT NULL, `sell_price_with_tax` REAL NOT NULL, `tax_amount` REAL NOT NULL, `tax_percentage` REAL NOT NULL, `item_discount` REAL NOT NULL, `tax_included` INTEGER NOT NULL, `created_date_time` INTEGER NOT NULL, `updated_date_time` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `OrderHeader` (`order_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `party_id` INTEGER NOT NULL, `order_date` TEXT NOT NULL, `order_status` TEXT NOT NULL, `grand_total` REAL NOT NULL, `order_discount` REAL NOT NULL, `net_total` REAL NOT NULL, `received_amount` REAL NOT NULL, `remaining_amount` REAL NOT NULL, `created_date_time` INTEGER NOT NULL, `updated_date_time` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `OrderItem` (`seq_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` INTEGER NOT NULL, `product_id` INTEGER NOT NULL, `product_name` TEXT NOT NULL, `quantity` REAL NOT NULL, `mrp` REAL NOT NULL, `sell_price` REAL NOT NULL, `sell_price_with_tax` REAL NOT NULL, `tax_amount` REAL NOT NULL, `tax_percentage` REAL NOT NULL, `item_discount` REAL NOT NULL, `tax_included` INTEGER NOT NULL, `created_date_time` INTEGER NOT NULL, `updated_date_time` INTEGER NOT NULL)");
        // InventoryItem holds prices, tax, discount and stock figures per product_id; expiry_date
        // and batch_number are NOT NULL, so every insert must give both a value.
        db.execSQL("CREATE TABLE IF NOT EXISTS `InventoryItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `product_id` INTEGER NOT NULL, `is_active` INTEGER NOT NULL, `purchase_price` REAL NOT NULL, `sell_price` REAL NOT NULL, `sell_price_with_tax` REAL NOT NULL, `mrp` REAL NOT NULL, `tax_percentage` REAL NOT NULL, `tax_amount` REAL NOT NULL, `discount_rate` REAL NOT NULL, `discount_amount` REAL NOT NULL, `opening_stock` REAL NOT NULL, `minimum_stock` REAL NOT NULL, `expiry_date` TEXT NOT NULL, `batch_number` TEXT NOT NULL, `tax_included` INTEGER NOT NULL, `created_date_time` INTEGER NOT NULL, `updated_date_time` INTEGER NOT NULL)");
        // room_master_table stores the schema identity hash, which Room reads on later opens to
        // catch entity changes made without raising the version; dropAllTables leaves this table
        // alone.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps one row under its fixed id, so running createAllTables again
        // overwrites the hash instead of adding a row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6d1b5f0c2a9e4c7f8b3a1d2e5f60718a')");
      }

      // Drops the 14 entity tables in the order they were created; Room calls this during
      // destructive fallback, and createAllTables then rebuilds them empty.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // IF EXISTS lets the drop run on a file where some tables were never created.
        db.execSQL("DROP TABLE IF EXISTS `State`");
        db.execSQL("DROP TABLE IF EXISTS `BusinessType`");
        db.execSQL("DROP TABLE IF EXISTS `BusinessCategory`");
        db.execSQL("DROP TABLE IF EXISTS `Party`");
        db.execSQL("DROP TABLE IF EXISTS `TransactionType`");
        db.execSQL("DROP TABLE IF EXISTS `Transaction`");
        db.execSQL("DROP TABLE IF EXISTS `Receipt`");
        db.execSQL("DROP TABLE IF EXISTS `TaxRate`");
        db.execSQL("DROP TABLE IF EXISTS `Product`");
        db.execSQL("DROP TABLE IF EXISTS `InvoiceHeader`");
        db.execSQL("DROP TABLE IF EXISTS `InvoiceItem`");
        db.execSQL("DROP TABLE IF EXISTS `OrderHeader`");
        db.execSQL("DROP TABLE IF EXISTS `OrderItem`");
        db.execSQL("DROP TABLE IF EXISTS `InventoryItem`");
        // Callbacks learn of the data loss only after every drop has run; mCallbacks is null when
        // the builder registered none, hence the check.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs the builder's callbacks, so AppDatabase's onCreate seeds the tables on a fresh
        // install only.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs on each open once RoomOpenHelper accepts the file, after any create or migration has
      // finished.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        // Sets up change tracking on this connection for the tables listed in
        // createInvalidationTracker before the user onOpen callbacks below can write.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Runs before the first migration step and drops Room's FTS content-sync triggers so
      // migrations can alter tables; createInvalidationTracker lists no FTS shadow tables, so this
      // schema adds none of its own.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Called once migrations have passed validation; this schema has no step to add there.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Checks the 14 tables in creation order and returns at the first that differs, so a report
      // names one table; later tables are examined only once that one matches.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Each table read back from SQLite must have exactly these columns (name, type affinity,
        // NOT NULL, primary key position), or opening the database fails with the difference.
        final HashMap<String, TableInfo.Column> _columnsState = new HashMap<String, TableInfo.Column>(2);
        // Column arguments: name, declared type, NOT NULL, place in the primary key (1 = first key
        // column, 0 = not in the key), expected default (null = none) and origin.
        _columnsState.put("state_code", new TableInfo.Column("state_code", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsState.put("state_name", new TableInfo.Column("state_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets require the stored table to have no foreign keys and no indices; a migration
        // that adds an index without a matching model change fails here.
        final HashSet<TableInfo.ForeignKey> _foreignKeysState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoState = new TableInfo("State", _columnsState, _foreignKeysState, _indicesState);
        final TableInfo _existingState = TableInfo.read(db, "State");
        // Columns are compared by name as a set, so an extra column on disk fails just like a
        // missing one, and so does a different NOT NULL flag or key position.
        if (!_infoState.equals(_existingState)) {
          // The failure text pairs the table with its model class and prints the Expected and
          // Found layouts one after the other.
          return new RoomOpenHelper.ValidationResult(false, "State(com.drarorio.singlepos.database.model.State).\n"
                  + " Expected:\n" + _infoState + "\n"
                  + " Found:\n" + _existingState);
        }
        // BusinessType and BusinessCategory are checked with identical columns under different
        // table names; each check reads only its own table.
        final HashMap<String, TableInfo.Column> _columnsBusinessType = new HashMap<String, TableInfo.Column>(2);
        _columnsBusinessType.put("type_code", new TableInfo.Column("type_code", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessType.put("type_name", new TableInfo.Column("type_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBusinessType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBusinessType = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBusinessType = new TableInfo("BusinessType", _columnsBusinessType, _foreignKeysBusinessType, _indicesBusinessType);
        final TableInfo _existingBusinessType = TableInfo.read(db, "BusinessType");
        if (!_infoBusinessType.equals(_existingBusinessType)) {
          return new RoomOpenHelper.ValidationResult(false, "BusinessType(com.drarorio.singlepos.database.model.BusinessType).\n"
                  + " Expected:\n" + _infoBusinessType + "\n"
                  + " Found:\n" + _existingBusinessType);
        }
        final HashMap<String, TableInfo.Column> _columnsBusinessCategory = new HashMap<String, TableInfo.Column>(2);
        _columnsBusinessCategory.put("type_code", new TableInfo.Column("type_code", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessCategory.put("type_name", new TableInfo.Column("type_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBusinessCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBusinessCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBusinessCategory = new TableInfo("BusinessCategory", _columnsBusinessCategory, _foreignKeysBusinessCategory, _indicesBusinessCategory);
        final TableInfo _existingBusinessCategory = TableInfo.read(db, "BusinessCategory");
        if (!_infoBusinessCategory.equals(_existingBusinessCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "BusinessCategory(com.drarorio.singlepos.database.model.BusinessCategory).\n"
                  + " Expected:\n" + _infoBusinessCategory + "\n"
                  + " Found:\n" + _existingBusinessCategory);
        }
        // Party expects ten columns, of which only created_date_time and updated_date_time are NOT
        // NULL; tightening any other column in a migration breaks the match.
        final HashMap<String, TableInfo.Column> _columnsParty = new HashMap<String, TableInfo.Column>(10);
        // pid is a key (position 1), yet NOT NULL is false, matching its declaration without NOT
        // NULL; a table rebuilt with pid NOT NULL would fail.
        _columnsParty.put("pid", new TableInfo.Column("pid", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParty.put("party_name", new TableInfo.Column("party_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParty.put("mobile_number", new TableInfo.Column("mobile_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParty.put("email_address", new TableInfo.Column("email_address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParty.put("party_address", new TableInfo.Column("party_address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParty.put("party_state", new TableInfo.Column("party_state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParty.put("gst_number", new TableInfo.Column("gst_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParty.put("party_balance", new TableInfo.Column("party_balance", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParty.put("created_date_time", new TableInfo.Column("created_date_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParty.put("updated_date_time", new TableInfo.Column("updated_date_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysParty = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesParty = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoParty = new TableInfo("Party", _columnsParty, _foreignKeysParty, _indicesParty);
        final TableInfo _existingParty = TableInfo.read(db, "Party");
        if (!_infoParty.equals(_existingParty)) {
          return new RoomOpenHelper.ValidationResult(false, "Party(com.drarorio.singlepos.database.model.Party).\n"
                  + " Expected:\n" + _infoParty + "\n"
                  + " Found:\n" + _existingParty);
        }
        // TransactionType has the same code-and-name layout as State, with type_code as its whole
        // key.
        final HashMap<String, TableInfo.Column> _columnsTransactionType = new HashMap<String, TableInfo.Column>(2);
        _columnsTransactionType.put("type_code", new TableInfo.Column("type_code", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionType.put("type_name", new TableInfo.Column("type_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransactionType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransactionType = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransactionType = new TableInfo("TransactionType", _columnsTransactionType, _foreignKeysTransactionType, _indicesTransactionType);
        final TableInfo _existingTransactionType = TableInfo.read(db, "TransactionType");
        if (!_infoTransactionType.equals(_existingTransactionType)) {
          return new RoomOpenHelper.ValidationResult(false, "TransactionType(com.drarorio.singlepos.database.model.TransactionType).\n"
                  + " Expected:\n" + _infoTransactionType + "\n"
                  + " Found:\n" + _existingTransactionType);
        }
        // transaction_date_time is the one nullable column here, and the key is transaction_id
        // alone.
        final HashMap<String, TableInfo.Column> _columnsTransaction = new HashMap<String, TableInfo.Column>(6);
        _columnsTransaction.put("transaction_id", new TableInfo.Column("transaction_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("transaction_type_code", new TableInfo.Column("transaction_type_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("reference_id", new TableInfo.Column("reference_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("party_id", new TableInfo.Column("party_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("transaction_amount", new TableInfo.Column("transaction_amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("transaction_date_time", new TableInfo.Column("transaction_date_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransaction = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransaction = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransaction = new TableInfo("Transaction", _columnsTransaction, _foreignKeysTransaction, _indicesTransaction);
        final TableInfo _existingTransaction = TableInfo.read(db, "Transaction");
        if (!_infoTransaction.equals(_existingTransaction)) {
          return new RoomOpenHelper.ValidationResult(false, "Transaction(com.drarorio.singlepos.database.model.Transaction).\n"
                  + " Expected:\n" + _infoTransaction + "\n"
                  + " Found:\n" + _existingTransaction);
        }
        // Receipt follows the same pattern as Transaction: receipt_date_time is nullable, every
        // other column NOT NULL, and receipt_id is the key.
        final HashMap<String, TableInfo.Column> _columnsReceipt = new HashMap<String, TableInfo.Column>(5);
        _columnsReceipt.put("receipt_id", new TableInfo.Column("receipt_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("transaction_id", new TableInfo.Column("transaction_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("party_id", new TableInfo.Column("party_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("receipt_amount", new TableInfo.Column("receipt_amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("receipt_date_time", new TableInfo.Column("receipt_date_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReceipt = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReceipt = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReceipt = new TableInfo("Receipt", _columnsReceipt, _foreignKeysReceipt, _indicesReceipt);
        final TableInfo _existingReceipt = TableInfo.read(db, "Receipt");
        if (!_infoReceipt.equals(_existingReceipt)) {
          return new RoomOpenHelper.ValidationResult(false, "Receipt(com.drarorio.singlepos.database.model.Receipt).\n"
                  + " Expected:\n" + _infoReceipt + "\n"
                  + " Found:\n" + _existingReceipt);
        }
        final HashMap<String, TableInfo.Column> _columnsTaxRate = new HashMap<String, TableInfo.Column>(3);
        // tax_id is expected nullable, as declared in createAllTables without NOT NULL.
        _columnsTaxRate.put("tax_id", new TableInfo.Column("tax_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxRate.put("tax_value", new TableInfo.Column("tax_value", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxRate.put("tax_name", new TableInfo.Column("tax_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaxRate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaxRate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaxRate = new TableInfo("TaxRate", _columnsTaxRate, _foreignKeysTaxRate, _indicesTaxRate);
        final TableInfo _existingTaxRate = TableInfo.read(db, "TaxRate");
        if (!_infoTaxRate.equals(_existingTaxRate)) {
          return new RoomOpenHelper.ValidationResult(false, "TaxRate(com.drarorio.singlepos.database.model.TaxRate).\n"
                  + " Expected:\n" + _infoTaxRate + "\n"
                  + " Found:\n" + _existingTaxRate);
        }
        // Product is checked under the key name productId; renaming that column to snake case in
        // SQL alone would fail here.
        final HashMap<String, TableInfo.Column> _columnsProduct = new HashMap<String, TableInfo.Column>(11);
        _columnsProduct.put("productId", new TableInfo.Column("productId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("product_name", new TableInfo.Column("product_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("brand_name", new TableInfo.Column("brand_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("short_name", new TableInfo.Column("short_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("product_code", new TableInfo.Column("product_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("hsn_sac_code", new TableInfo.Column("hsn_sac_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("product_category", new TableInfo.Column("product_category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("manufacturer", new TableInfo.Column("manufacturer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("quantity", new TableInfo.Column("quantity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("created_date_time", new TableInfo.Column("created_date_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("updated_date_time", new TableInfo.Column("updated_date_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProduct = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProduct = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProduct = new TableInfo("Product", _columnsProduct, _foreignKeysProduct, _indicesProduct);
        final TableInfo _existingProduct = TableInfo.read(db, "Product");
        if (!_infoProduct.equals(_existingProduct)) {
          return new RoomOpenHelper.ValidationResult(false, "Product(com.drarorio.singlepos.database.model.Product).\n"
                  + " Expected:\n" + _infoProduct + "\n"
                  + " Found:\n" + _existingProduct);
        }
        // Capacity 12 sizes the map for InvoiceHeader's twelve columns; the expected set has no
        // grand_total, which OrderHeader has.
        final HashMap<String, TableInfo.Column> _columnsInvoiceHeader = new HashMap<String, TableInfo.Column>(12);
        _columnsInvoiceHeader.put("invoice_id", new TableInfo.Column("invoice_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceHeader.put("invoice_date", new TableInfo.Column("invoice_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceHeader.put("order_id", new TableInfo.Column("order_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceHeader.put("party_id", new TableInfo.Column("party_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceHeader.put("party_name", new TableInfo.Column("party_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceHeader.put("order_status", new TableInfo.Column("order_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceHeader.put("order_discount", new TableInfo.Column("order_discount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceHeader.put("net_total", new TableInfo.Column("net_total", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceHeader.put("received_amount", new TableInfo.Column("received_amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceHeader.put("remaining_amount", new TableInfo.Column("remaining_amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceHeader.put("created_date_time", new TableInfo.Column("created_date_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceHeader.put("updated_date_time", new TableInfo.Column("updated_date_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInvoiceHeader = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInvoiceHeader = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInvoiceHeader = new TableInfo("InvoiceHeader", _columnsInvoiceHeader, _foreignKeysInvoiceHeader, _indicesInvoiceHeader);
        final TableInfo _existingInvoiceHeader = TableInfo.read(db, "InvoiceHeader");
        if (!_infoInvoiceHeader.equals(_existingInvoiceHeader)) {
          return new RoomOpenHelper.ValidationResult(false, "InvoiceHeader(com.drarorio.singlepos.database.model.InvoiceHeader).\n"
                  + " Expected:\n" + _infoInvoiceHeader + "\n"
                  + " Found:\n" + _existingInvoiceHeader);
        }
        // InvoiceItem's fifteen columns are OrderItem's fourteen plus invoice_id; a change to
        // line-item columns has to be made in both checks.
        final HashMap<String, TableInfo.Column> _columnsInvoiceItem = new HashMap<String, TableInfo.Column>(15);
        _columnsInvoiceItem.put("seq_id", new TableInfo.Column("seq_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceItem.put("invoice_id", new TableInfo.Column("invoice_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceItem.put("order_id", new TableInfo.Column("order_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceItem.put("product_id", new TableInfo.Column("product_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceItem.put("product_name", new TableInfo.Column("product_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceItem.put("quantity", new TableInfo.Column("quantity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceItem.put("mrp", new TableInfo.Column("mrp", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceItem.put("sell_price", new TableInfo.Column("sell_price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceItem.put("sell_price_with_tax", new TableInfo.Column("sell_price_with_tax", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceItem.put("tax_amount", new TableInfo.Column("tax_amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceItem.put("tax_percentage", new TableInfo.Column("tax_percentage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceItem.put("item_discount", new TableInfo.Column("item_discount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceItem.put("tax_included", new TableInfo.Column("tax_included", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceItem.put("created_date_time", new TableInfo.Column("created_date_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInvoiceItem.put("updated_date_time", new TableInfo.Column("updated_date_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInvoiceItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInvoiceItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInvoiceItem = new TableInfo("InvoiceItem", _columnsInvoiceItem, _foreignKeysInvoiceItem, _indicesInvoiceItem);
        final TableInfo _existingInvoiceItem = TableInfo.read(db, "InvoiceItem");
        if (!_infoInvoiceItem.equals(_existingInvoiceItem)) {
          return new RoomOpenHelper.ValidationResult(false, "InvoiceItem(com.drarorio.singlepos.database.model.InvoiceItem).\n"
                  + " Expected:\n" + _infoInvoiceItem + "\n"
                  + " Found:\n" + _existingInvoiceItem);
        }
        // OrderHeader keeps grand_total next to order_discount and net_total; all of its money
        // columns are REAL and NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsOrderHeader = new HashMap<String, TableInfo.Column>(11);
        _columnsOrderHeader.put("order_id", new TableInfo.Column("order_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderHeader.put("party_id", new TableInfo.Column("party_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderHeader.put("order_date", new TableInfo.Column("order_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderHeader.put("order_status", new TableInfo.Column("order_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderHeader.put("grand_total", new TableInfo.Column("grand_total", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderHeader.put("order_discount", new TableInfo.Column("order_discount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderHeader.put("net_total", new TableInfo.Column("net_total", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderHeader.put("received_amount", new TableInfo.Column("received_amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderHeader.put("remaining_amount", new TableInfo.Column("remaining_amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderHeader.put("created_date_time", new TableInfo.Column("created_date_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderHeader.put("updated_date_time", new TableInfo.Column("updated_date_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrderHeader = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrderHeader = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrderHeader = new TableInfo("OrderHeader", _columnsOrderHeader, _foreignKeysOrderHeader, _indicesOrderHeader);
        final TableInfo _existingOrderHeader = TableInfo.read(db, "OrderHeader");
        if (!_infoOrderHeader.equals(_existingOrderHeader)) {
          return new RoomOpenHelper.ValidationResult(false, "OrderHeader(com.drarorio.singlepos.database.model.OrderHeader).\n"
                  + " Expected:\n" + _infoOrderHeader + "\n"
                  + " Found:\n" + _existingOrderHeader);
        }
        // Same columns as InvoiceItem except invoice_id, each NOT NULL, keyed by seq_id.
        final HashMap<String, TableInfo.Column> _columnsOrderItem = new HashMap<String, TableInfo.Column>(14);
        _columnsOrderItem.put("seq_id", new TableInfo.Column("seq_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("order_id", new TableInfo.Column("order_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("product_id", new TableInfo.Column("product_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("product_name", new TableInfo.Column("product_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("quantity", new TableInfo.Column("quantity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("mrp", new TableInfo.Column("mrp", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("sell_price", new TableInfo.Column("sell_price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("sell_price_with_tax", new TableInfo.Column("sell_price_with_tax", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("tax_amount", new TableInfo.Column("tax_amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("tax_percentage", new TableInfo.Column("tax_percentage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("item_discount", new TableInfo.Column("item_discount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("tax_included", new TableInfo.Column("tax_included", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("created_date_time", new TableInfo.Column("created_date_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("updated_date_time", new TableInfo.Column("updated_date_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrderItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrderItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrderItem = new TableInfo("OrderItem", _columnsOrderItem, _foreignKeysOrderItem, _indicesOrderItem);
        final TableInfo _existingOrderItem = TableInfo.read(db, "OrderItem");
        if (!_infoOrderItem.equals(_existingOrderItem)) {
          return new RoomOpenHelper.ValidationResult(false, "OrderItem(com.drarorio.singlepos.database.model.OrderItem).\n"
                  + " Expected:\n" + _infoOrderItem + "\n"
                  + " Found:\n" + _existingOrderItem);
        }
        // InventoryItem is the widest check, eighteen columns, all NOT NULL, keyed by id.
        final HashMap<String, TableInfo.Column> _columnsInventoryItem = new HashMap<String, TableInfo.Column>(18);
        _columnsInventoryItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItem.put("product_id", new TableInfo.Column("product_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItem.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItem.put("purchase_price", new TableInfo.Column("purchase_price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItem.put("sell_price", new TableInfo.Column("sell_price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItem.put("sell_price_with_tax", new TableInfo.Column("sell_price_with_tax", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItem.put("mrp", new TableInfo.Column("mrp", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItem.put("tax_percentage", new TableInfo.Column("tax_percentage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItem.put("tax_amount", new TableInfo.Column("tax_amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItem.put("discount_rate", new TableInfo.Column("discount_rate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItem.put("discount_amount", new TableInfo.Column("discount_amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItem.put("opening_stock", new TableInfo.Column("opening_stock", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItem.put("minimum_stock", new TableInfo.Column("minimum_stock", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItem.put("expiry_date", new TableInfo.Column("expiry_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItem.put("batch_number", new TableInfo.Column("batch_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItem.put("tax_included", new TableInfo.Column("tax_included", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItem.put("created_date_time", new TableInfo.Column("created_date_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItem.put("updated_date_time", new TableInfo.Column("updated_date_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInventoryItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInventoryItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInventoryItem = new TableInfo("InventoryItem", _columnsInventoryItem, _foreignKeysInventoryItem, _indicesInventoryItem);
        final TableInfo _existingInventoryItem = TableInfo.read(db, "InventoryItem");
        if (!_infoInventoryItem.equals(_existingInventoryItem)) {
          return new RoomOpenHelper.ValidationResult(false, "InventoryItem(com.drarorio.singlepos.database.model.InventoryItem).\n"
                  + " Expected:\n" + _infoInventoryItem + "\n"
                  + " Found:\n" + _existingInventoryItem);
        }
        // Reached only when all 14 tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6d1b5f0c2a9e4c7f8b3a1d2e5f60718a", "a3c4e0f27b6d19584c2e7f0a91d3b6c5");
    // config.name selects the file (a null name gives an in-memory database), and the callback
    // routes open, create and upgrade events into the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the builder, so the SQLite implementation behind the helper is chosen
    // there; the framework one is Room's default.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // No FTS shadow tables and no views: observers may only name these 14 tables, and a name missing
  // from this list is rejected when an observer registers.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "State","BusinessType","BusinessCategory","Party","TransactionType","Transaction","Receipt","TaxRate","Product","InvoiceHeader","InvoiceItem","OrderHeader","OrderItem","InventoryItem");
  }

  // Empties every table but keeps the tables, the identity row and the version, so the next open
  // takes the normal path.
  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allows main-thread queries.
    super.assertNotMainThread();
    // Getting the writable database may itself open the file and run create or migration on first
    // use.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // One transaction covers all 14 deletes: if any throws, setTransactionSuccessful is skipped
      // and endTransaction rolls every table back.
      super.beginTransaction();
      // Delete order does not matter, as no foreign keys link the tables.
      _db.execSQL("DELETE FROM `State`");
      _db.execSQL("DELETE FROM `BusinessType`");
      _db.execSQL("DELETE FROM `BusinessCategory`");
      _db.execSQL("DELETE FROM `Party`");
      _db.execSQL("DELETE FROM `TransactionType`");
      _db.execSQL("DELETE FROM `Transaction`");
      _db.execSQL("DELETE FROM `Receipt`");
      _db.execSQL("DELETE FROM `TaxRate`");
      // DELETE keeps AUTOINCREMENT counters: if the highest productId was 57, the first product
      // inserted after clearing still gets 58.
      _db.execSQL("DELETE FROM `Product`");
      _db.execSQL("DELETE FROM `InvoiceHeader`");
      _db.execSQL("DELETE FROM `InvoiceItem`");
      _db.execSQL("DELETE FROM `OrderHeader`");
      _db.execSQL("DELETE FROM `OrderItem`");
      _db.execSQL("DELETE FROM `InventoryItem`");
      // Marks success only after the last delete, so a partial clear is never committed.
      super.setTransactionSuccessful();
    } finally {
      // Runs whether the deletes committed or rolled back, so the checkpoint and VACUUM follow
      // even a failed clear.
      super.endTransaction();
      // A full checkpoint moves write-ahead-log pages into the main file; the returned cursor is
      // closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while the caller still holds an
      // outer one; otherwise it rebuilds the file and gives back the space the deletes freed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation needs; Room uses these
  // lists to match converters passed to the builder.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(StateDao.class, StateDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BusinessTypeDao.class, BusinessTypeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BusinessCategoryDao.class, BusinessCategoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PartyDao.class, PartyDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TransactionTypeDao.class, TransactionTypeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TransactionDao.class, TransactionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ReceiptDao.class, ReceiptDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TaxRateDao.class, TaxRateDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProductDao.class, ProductDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InvoiceHeaderDao.class, InvoiceHeaderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InvoiceItemDao.class, InvoiceItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OrderHeaderDao.class, OrderHeaderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OrderItemDao.class, OrderItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InventoryItemDao.class, InventoryItemDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // An empty set: no auto-migration here needs a spec class.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns no auto-migrations and ignores the specs it is given, so every version change depends
  // on migrations registered on the builder.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked lazy creation: the unlocked read serves the cached DAO on the common path, and
  // inside the lock the null test runs again, so two threads that both saw null still build only
  // one StateDao_Impl.
  @Override
  public StateDao stateDao() {
    if (_stateDao != null) {
      return _stateDao;
    } else {
      synchronized(this) {
        if(_stateDao == null) {
          _stateDao = new StateDao_Impl(this);
        }
        // Returned inside the lock, so the caller gets whichever instance this thread or the
        // winner of the race stored.
        return _stateDao;
      }
    }
  }

  // Same pattern; the DAO is handed this database and kept for its lifetime.
  @Override
  public BusinessTypeDao businessTypeDao() {
    if (_businessTypeDao != null) {
      return _businessTypeDao;
    } else {
      synchronized(this) {
        if(_businessTypeDao == null) {
          _businessTypeDao = new BusinessTypeDao_Impl(this);
        }
        return _businessTypeDao;
      }
    }
  }

  // All getters lock the same object, so first calls for different DAOs on separate threads wait
  // on one another for one constructor call.
  @Override
  public BusinessCategoryDao businessCategoryDao() {
    if (_businessCategoryDao != null) {
      return _businessCategoryDao;
    } else {
      synchronized(this) {
        if(_businessCategoryDao == null) {
          _businessCategoryDao = new BusinessCategoryDao_Impl(this);
        }
        return _businessCategoryDao;
      }
    }
  }

  // After the first call, every call returns the same PartyDao_Impl without taking the lock.
  @Override
  public PartyDao partyDao() {
    if (_partyDao != null) {
      return _partyDao;
    } else {
      synchronized(this) {
        if(_partyDao == null) {
          _partyDao = new PartyDao_Impl(this);
        }
        return _partyDao;
      }
    }
  }

  // A null field means only that no caller has asked yet; no code here resets a field to null.
  @Override
  public TransactionTypeDao transactionTypeDao() {
    if (_transactionTypeDao != null) {
      return _transactionTypeDao;
    } else {
      synchronized(this) {
        if(_transactionTypeDao == null) {
          _transactionTypeDao = new TransactionTypeDao_Impl(this);
        }
        return _transactionTypeDao;
      }
    }
  }

  // Same double-checked pattern as stateDao().
  @Override
  public TransactionDao transactionDao() {
    if (_transactionDao != null) {
      return _transactionDao;
    } else {
      synchronized(this) {
        if(_transactionDao == null) {
          _transactionDao = new TransactionDao_Impl(this);
        }
        return _transactionDao;
      }
    }
  }

  @Override
  public ReceiptDao receiptDao() {
    if (_receiptDao != null) {
      return _receiptDao;
    } else {
      synchronized(this) {
        if(_receiptDao == null) {
          _receiptDao = new ReceiptDao_Impl(this);
        }
        return _receiptDao;
      }
    }
  }

  @Override
  public TaxRateDao taxRateDao() {
    if (_taxRateDao != null) {
      return _taxRateDao;
    } else {
      synchronized(this) {
        if(_taxRateDao == null) {
          _taxRateDao = new TaxRateDao_Impl(this);
        }
        return _taxRateDao;
      }
    }
  }

  // Same double-checked pattern; the first call pays for one ProductDao_Impl construction under
  // the shared lock.
  @Override
  public ProductDao productDao() {
    if (_productDao != null) {
      return _productDao;
    } else {
      synchronized(this) {
        if(_productDao == null) {
          _productDao = new ProductDao_Impl(this);
        }
        return _productDao;
      }
    }
  }

  @Override
  public InvoiceHeaderDao invoiceHeaderDao() {
    if (_invoiceHeaderDao != null) {
      return _invoiceHeaderDao;
    } else {
      synchronized(this) {
        if(_invoiceHeaderDao == null) {
          _invoiceHeaderDao = new InvoiceHeaderDao_Impl(this);
        }
        return _invoiceHeaderDao;
      }
    }
  }

  @Override
  public InvoiceItemDao invoiceItemDao() {
    if (_invoiceItemDao != null) {
      return _invoiceItemDao;
    } else {
      synchronized(this) {
        if(_invoiceItemDao == null) {
          _invoiceItemDao = new InvoiceItemDao_Impl(this);
        }
        return _invoiceItemDao;
      }
    }
  }

  @Override
  public OrderHeaderDao orderHeaderDao() {
    if (_orderHeaderDao != null) {
      return _orderHeaderDao;
    } else {
      synchronized(this) {
        if(_orderHeaderDao == null) {
          _orderHeaderDao = new OrderHeaderDao_Impl(this);
        }
        return _orderHeaderDao;
      }
    }
  }

  @Override
  public OrderItemDao orderItemDao() {
    if (_orderItemDao != null) {
      return _orderItemDao;
    } else {
      synchronized(this) {
        if(_orderItemDao == null) {
          _orderItemDao = new OrderItemDao_Impl(this);
        }
        return _orderItemDao;
      }
    }
  }

  // Last getter; a new DAO would need its own volatile field, a getter like this one and an entry
  // in getRequiredTypeConverters.
  @Override
  public InventoryItemDao inventoryItemDao() {
    if (_inventoryItemDao != null) {
      return _inventoryItemDao;
    } else {
      synchronized(this) {
        if(_inventoryItemDao == null) {
          _inventoryItemDao = new InventoryItemDao_Impl(this);
        }
        return _inventoryItemDao;
      }
    }
  }
}
