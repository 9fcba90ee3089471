/*
 * Stores and loads InventoryItem records in a Room database, turning each object field into a
 * column of the InventoryItem table and back. The constructor builds three statement adapters on
 * the given RoomDatabase: insert-or-replace, delete by id and update by id. The four write methods
 * each run one adapter inside a begin/commit/end transaction. The three read methods bind a
 * SELECT, walk the cursor and fill InventoryItem objects column by column with the same mapping
 * code. Every public method wraps its work in a Callable and passes it with the caller's
 * Continuation to CoroutinesRoom.execute, so each one runs as a Kotlin suspending call.
 */
package com.drarorio.singlepos.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drarorio.singlepos.database.model.InventoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class InventoryItemDao_Impl implements InventoryItemDao {
  // The shared database handle; every adapter and query below runs on it, and the write methods
  // use its beginTransaction/endTransaction pair to group their statements.
  private final RoomDatabase __db;

  // Shared by insert and insertAll; its statement replaces an existing row on a key conflict
  // instead of failing.
  private final EntityInsertionAdapter<InventoryItem> __insertionAdapterOfInventoryItem;

  // Used by delete; it matches rows on the id column only, so the other fields of the item passed
  // in play no part.
  private final EntityDeletionOrUpdateAdapter<InventoryItem> __deletionAdapterOfInventoryItem;

  // Used by update; it rewrites all eighteen columns of the row whose id equals the item's id and
  // aborts on a constraint conflict.
  private final EntityDeletionOrUpdateAdapter<InventoryItem> __updateAdapterOfInventoryItem;

  // Each adapter is built once here and reused on every later call, so the SQL text of each write
  // is fixed for the life of this object.
  public InventoryItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInventoryItem = new EntityInsertionAdapter<InventoryItem>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an item that still has the default id 0 is not
        // written with key 0. A nonzero id such as 7 is written as given, and OR REPLACE then
        // overwrites any row already holding a conflicting key. The eighteen placeholders line up
        // one to one with the column list.
        return "INSERT OR REPLACE INTO `InventoryItem` (`id`,`product_id`,`is_active`,`purchase_price`,`sell_price`,`sell_price_with_tax`,`mrp`,`tax_percentage`,`tax_amount`,`discount_rate`,`discount_amount`,`opening_stock`,`minimum_stock`,`expiry_date`,`batch_number`,`tax_included`,`created_date_time`,`updated_date_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InventoryItem value) {
        // Bind positions follow the column list above. Adding or reordering a column means
        // changing this method, the update adapter and all three read mappers together.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getProductId());
        // Booleans are stored as integers: true as 1, false as 0. The readers turn any nonzero
        // value back into true.
        final int _tmp = value.isActive() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindDouble(4, value.getPurchasePrice());
        stmt.bindDouble(5, value.getSellPrice());
        stmt.bindDouble(6, value.getSellPriceWithTax());
        stmt.bindDouble(7, value.getMrp());
        stmt.bindDouble(8, value.getTaxPercentage());
        stmt.bindDouble(9, value.getTaxAmount());
        stmt.bindDouble(10, value.getDiscountRate());
        stmt.bindDouble(11, value.getDiscountAmount());
        stmt.bindDouble(12, value.getOpeningStock());
        stmt.bindDouble(13, value.getMinimumStock());
        // A null expiry date is bound as SQL NULL, so the readers, which test isNull, give back
        // null and not a string.
        if (value.getExpiryDate() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getExpiryDate());
        }
        // Batch number follows the same null rule as the expiry date.
        if (value.getBatchNumber() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getBatchNumber());
        }
        // tax_included uses the same 1/0 encoding as is_active.
        final int _tmp_1 = value.getTaxIncluded() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        // Both timestamps are bound as plain long integers and read back with getLong, unchanged.
        stmt.bindLong(17, value.getCreatedDateTime());
        stmt.bindLong(18, value.getUpdatedDateTime());
      }
    };
    this.__deletionAdapterOfInventoryItem = new EntityDeletionOrUpdateAdapter<InventoryItem>(__db) {
      @Override
      public String createQuery() {
        // Only the key decides which row goes; if no row has that id, nothing is deleted and no
        // error is raised.
        return "DELETE FROM `InventoryItem` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InventoryItem value) {
        // The single parameter is the item's id; the rest of the object is not read.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfInventoryItem = new EntityDeletionOrUpdateAdapter<InventoryItem>(__db) {
      @Override
      public String createQuery() {
        // SET lists every column, so fields left at defaults in the passed object overwrite stored
        // values. OR ABORT makes a constraint violation throw, which skips
        // setTransactionSuccessful in update and rolls the change back. Parameter 19 is the WHERE
        // key.
        return "UPDATE OR ABORT `InventoryItem` SET `id` = ?,`product_id` = ?,`is_active` = ?,`purchase_price` = ?,`sell_price` = ?,`sell_price_with_tax` = ?,`mrp` = ?,`tax_percentage` = ?,`tax_amount` = ?,`discount_rate` = ?,`discount_amount` = ?,`opening_stock` = ?,`minimum_stock` = ?,`expiry_date` = ?,`batch_number` = ?,`tax_included` = ?,`created_date_time` = ?,`updated_date_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InventoryItem value) {
        // Positions 1 to 18 mirror the insert adapter's binds exactly, so both writes store a
        // given object the same way.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getProductId());
        final int _tmp = value.isActive() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindDouble(4, value.getPurchasePrice());
        stmt.bindDouble(5, value.getSellPrice());
        stmt.bindDouble(6, value.getSellPriceWithTax());
        stmt.bindDouble(7, value.getMrp());
        stmt.bindDouble(8, value.getTaxPercentage());
        stmt.bindDouble(9, value.getTaxAmount());
        stmt.bindDouble(10, value.getDiscountRate());
        stmt.bindDouble(11, value.getDiscountAmount());
        stmt.bindDouble(12, value.getOpeningStock());
        stmt.bindDouble(13, value.getMinimumStock());
        if (value.getExpiryDate() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getExpiryDate());
        }
        if (value.getBatchNumber() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getBatchNumber());
        }
        final int _tmp_1 = value.getTaxIncluded() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        stmt.bindLong(17, value.getCreatedDateTime());
        stmt.bindLong(18, value.getUpdatedDateTime());
        // Position 19 binds the same getId value as position 1, so the row is found by the item's
        // id and the id column is rewritten with that same value. An update therefore never
        // changes an item's key.
        stmt.bindLong(19, value.getId());
      }
    };
  }

  // Suspends until the insert commits and returns the row id from insertAndReturnId. For an item
  // with id 0 this is the id the database chose; otherwise it is the caller's id.
  @Override
  public Object insert(final InventoryItem inventoryItem,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // Same transaction pattern in each write: begin, do the work, mark success, then end in
        // finally. If the adapter throws, success is never marked, so endTransaction rolls back
        // and the exception reaches the caller.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfInventoryItem.insertAndReturnId(inventoryItem);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // All items go in within one transaction, so a failure on any item rolls back the whole batch.
  // The returned ids keep the order of the input list, and an empty list inserts nothing and
  // returns an empty list.
  @Override
  public Object insertAll(final List<InventoryItem> inventoryItems,
      final Continuation<? super List<Long>> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          final List<Long> _result = __insertionAdapterOfInventoryItem.insertAndReturnIdsList(inventoryItems);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Returns Unit; handle's count of deleted rows is dropped, so callers can't tell whether a row
  // matched.
  @Override
  public Object delete(final InventoryItem inventoryItem,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfInventoryItem.handle(inventoryItem);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Returns the number of rows changed: 1 when a row with the item's id exists and 0 when none
  // does. An update of an absent id does not insert it.
  @Override
  public Object update(final InventoryItem inventoryItem,
      final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          // handle runs the bound UPDATE and gives back the affected-row count used as the result.
          int _total = __updateAdapterOfInventoryItem.handle(inventoryItem);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Loads every inventory row as a list. The query has no ORDER BY, so the order of the list is
  // not fixed by the SQL.
  @Override
  public Object getAll(final Continuation<? super List<InventoryItem>> continuation) {
    // The table name is written in lower case here, while the writes quote `InventoryItem`. SQLite
    // matches table names without regard to case, so both refer to the same table.
    final String _sql = "SELECT * FROM inventoryItem";
    // The statement comes from Room's pool with zero arguments and must be released once; the
    // finally block below does that after the query has run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Created before execution so that cancelling the calling coroutine can also cancel the
    // running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false marks this read as not needing a transaction, unlike the writes, which pass true.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<InventoryItem>>() {
      @Override
      public List<InventoryItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop, so the column order of
          // SELECT * does not matter. A missing column throws instead of reading the wrong one.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "product_id");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
          final int _cursorIndexOfPurchasePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_price");
          final int _cursorIndexOfSellPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "sell_price");
          final int _cursorIndexOfSellPriceWithTax = CursorUtil.getColumnIndexOrThrow(_cursor, "sell_price_with_tax");
          final int _cursorIndexOfMrp = CursorUtil.getColumnIndexOrThrow(_cursor, "mrp");
          final int _cursorIndexOfTaxPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_percentage");
          final int _cursorIndexOfTaxAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_amount");
          final int _cursorIndexOfDiscountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "discount_rate");
          final int _cursorIndexOfDiscountAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount_amount");
          final int _cursorIndexOfOpeningStock = CursorUtil.getColumnIndexOrThrow(_cursor, "opening_stock");
          final int _cursorIndexOfMinimumStock = CursorUtil.getColumnIndexOrThrow(_cursor, "minimum_stock");
          final int _cursorIndexOfExpiryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expiry_date");
          final int _cursorIndexOfBatchNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "batch_number");
          final int _cursorIndexOfTaxIncluded = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_included");
          final int _cursorIndexOfCreatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date_time");
          final int _cursorIndexOfUpdatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_date_time");
          // The list is sized to the row count up front; an empty table yields an empty list,
          // never null.
          final List<InventoryItem> _result = new ArrayList<InventoryItem>(_cursor.getCount());
          // Each row builds a fresh InventoryItem and fills it through setters in column order,
          // then adds it to the result.
          while(_cursor.moveToNext()) {
            final InventoryItem _item;
            _item = new InventoryItem();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpProductId;
            _tmpProductId = _cursor.getLong(_cursorIndexOfProductId);
            _item.setProductId(_tmpProductId);
            final boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            // Any nonzero stored value reads as true, so for example 2 becomes true and only 0
            // becomes false.
            _tmpIsActive = _tmp != 0;
            _item.setActive(_tmpIsActive);
            final double _tmpPurchasePrice;
            _tmpPurchasePrice = _cursor.getDouble(_cursorIndexOfPurchasePrice);
            _item.setPurchasePrice(_tmpPurchasePrice);
            final double _tmpSellPrice;
            _tmpSellPrice = _cursor.getDouble(_cursorIndexOfSellPrice);
            _item.setSellPrice(_tmpSellPrice);
            final double _tmpSellPriceWithTax;
            _tmpSellPriceWithTax = _cursor.getDouble(_cursorIndexOfSellPriceWithTax);
            _item.setSellPriceWithTax(_tmpSellPriceWithTax);
            final double _tmpMrp;
            _tmpMrp = _cursor.getDouble(_cursorIndexOfMrp);
            _item.setMrp(_tmpMrp);
            final double _tmpTaxPercentage;
            _tmpTaxPercentage = _cursor.getDouble(_cursorIndexOfTaxPercentage);
            _item.setTaxPercentage(_tmpTaxPercentage);
            final double _tmpTaxAmount;
            _tmpTaxAmount = _cursor.getDouble(_cursorIndexOfTaxAmount);
            _item.setTaxAmount(_tmpTaxAmount);
            final double _tmpDiscountRate;
            _tmpDiscountRate = _cursor.getDouble(_cursorIndexOfDiscountRate);
            _item.setDiscountRate(_tmpDiscountRate);
            final double _tmpDiscountAmount;
            _tmpDiscountAmount = _cursor.getDouble(_cursorIndexOfDiscountAmount);
            _item.setDiscountAmount(_tmpDiscountAmount);
            final double _tmpOpeningStock;
            _tmpOpeningStock = _cursor.getDouble(_cursorIndexOfOpeningStock);
            _item.setOpeningStock(_tmpOpeningStock);
            final double _tmpMinimumStock;
            _tmpMinimumStock = _cursor.getDouble(_cursorIndexOfMinimumStock);
            _item.setMinimumStock(_tmpMinimumStock);
            final String _tmpExpiryDate;
            // A NULL expiry date stays null on the object; the batch number below uses the same
            // check.
            if (_cursor.isNull(_cursorIndexOfExpiryDate)) {
              _tmpExpiryDate = null;
            } else {
              _tmpExpiryDate = _cursor.getString(_cursorIndexOfExpiryDate);
            }
            _item.setExpiryDate(_tmpExpiryDate);
            final String _tmpBatchNumber;
            if (_cursor.isNull(_cursorIndexOfBatchNumber)) {
              _tmpBatchNumber = null;
            } else {
              _tmpBatchNumber = _cursor.getString(_cursorIndexOfBatchNumber);
            }
            _item.setBatchNumber(_tmpBatchNumber);
            final boolean _tmpTaxIncluded;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfTaxIncluded);
            // Same nonzero-is-true rule as is_active.
            _tmpTaxIncluded = _tmp_1 != 0;
            _item.setTaxIncluded(_tmpTaxIncluded);
            final long _tmpCreatedDateTime;
            _tmpCreatedDateTime = _cursor.getLong(_cursorIndexOfCreatedDateTime);
            _item.setCreatedDateTime(_tmpCreatedDateTime);
            final long _tmpUpdatedDateTime;
            _tmpUpdatedDateTime = _cursor.getLong(_cursorIndexOfUpdatedDateTime);
            _item.setUpdatedDateTime(_tmpUpdatedDateTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Looks up an inventory row by product id and returns it, or null when none matches. If several
  // rows share the product id, only the first row the cursor gives is mapped and the others are
  // ignored.
  @Override
  public Object get(final long productId, final Continuation<? super InventoryItem> continuation) {
    final String _sql = "SELECT * FROM inventoryItem WHERE product_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // SQLite argument positions start at 1; productId fills the single placeholder.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, productId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Read path, so false is passed as in getAll, with its own cancellation signal.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<InventoryItem>() {
      @Override
      public InventoryItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Same lookup by column name as getAll, repeated here because each method has its own
          // cursor.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "product_id");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
          final int _cursorIndexOfPurchasePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_price");
          final int _cursorIndexOfSellPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "sell_price");
          final int _cursorIndexOfSellPriceWithTax = CursorUtil.getColumnIndexOrThrow(_cursor, "sell_price_with_tax");
          final int _cursorIndexOfMrp = CursorUtil.getColumnIndexOrThrow(_cursor, "mrp");
          final int _cursorIndexOfTaxPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_percentage");
          final int _cursorIndexOfTaxAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_amount");
          final int _cursorIndexOfDiscountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "discount_rate");
          final int _cursorIndexOfDiscountAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount_amount");
          final int _cursorIndexOfOpeningStock = CursorUtil.getColumnIndexOrThrow(_cursor, "opening_stock");
          final int _cursorIndexOfMinimumStock = CursorUtil.getColumnIndexOrThrow(_cursor, "minimum_stock");
          final int _cursorIndexOfExpiryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expiry_date");
          final int _cursorIndexOfBatchNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "batch_number");
          final int _cursorIndexOfTaxIncluded = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_included");
          final int _cursorIndexOfCreatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date_time");
          final int _cursorIndexOfUpdatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_date_time");
          final InventoryItem _result;
          // moveToFirst is false on an empty cursor, which leads to the null branch below instead
          // of an exception.
          if(_cursor.moveToFirst()) {
            _result = new InventoryItem();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final long _tmpProductId;
            _tmpProductId = _cursor.getLong(_cursorIndexOfProductId);
            _result.setProductId(_tmpProductId);
            final boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp != 0;
            // From here the fields are set in the same order and with the same NULL and boolean
            // rules as in getAll.
            _result.setActive(_tmpIsActive);
            final double _tmpPurchasePrice;
            _tmpPurchasePrice = _cursor.getDouble(_cursorIndexOfPurchasePrice);
            _result.setPurchasePrice(_tmpPurchasePrice);
            final double _tmpSellPrice;
            _tmpSellPrice = _cursor.getDouble(_cursorIndexOfSellPrice);
            _result.setSellPrice(_tmpSellPrice);
            final double _tmpSellPriceWithTax;
            _tmpSellPriceWithTax = _cursor.getDouble(_cursorIndexOfSellPriceWithTax);
            _result.setSellPriceWithTax(_tmpSellPriceWithTax);
            final double _tmpMrp;
            _tmpMrp = _cursor.getDouble(_cursorIndexOfMrp);
            _result.setMrp(_tmpMrp);
            final double _tmpTaxPercentage;
            _tmpTaxPercentage = _cursor.getDouble(_cursorIndexOfTaxPercentage);
            _result.setTaxPercentage(_tmpTaxPercentage);
            final double _tmpTaxAmount;
            _tmpTaxAmount = _cursor.getDouble(_cursorIndexOfTaxAmount);
            _result.setTaxAmount(_tmpTaxAmount);
            final double _tmpDiscountRate;
            _tmpDiscountRate = _cursor.getDouble(_cursorIndexOfDiscountRate);
            _result.setDiscountRate(_tmpDiscountRate);
            final double _tmpDiscountAmount;
            _tmpDiscountAmount = _cursor.getDouble(_cursorIndexOfDiscountAmount);
            _result.setDiscountAmount(_tmpDiscountAmount);
            final double _tmpOpeningStock;
            _tmpOpeningStock = _cursor.getDouble(_cursorIndexOfOpeningStock);
            _result.setOpeningStock(_tmpOpeningStock);
            final double _tmpMinimumStock;
            _tmpMinimumStock = _cursor.getDouble(_cursorIndexOfMinimumStock);
            _result.setMinimumStock(_tmpMinimumStock);
            final String _tmpExpiryDate;
            if (_cursor.isNull(_cursorIndexOfExpiryDate)) {
              _tmpExpiryDate = null;
            } else {
              _tmpExpiryDate = _cursor.getString(_cursorIndexOfExpiryDate);
            }
            _result.setExpiryDate(_tmpExpiryDate);
            final String _tmpBatchNumber;
            if (_cursor.isNull(_cursorIndexOfBatchNumber)) {
              _tmpBatchNumber = null;
            } else {
              _tmpBatchNumber = _cursor.getString(_cursorIndexOfBatchNumber);
            }
            _result.setBatchNumber(_tmpBatchNumber);
            final boolean _tmpTaxIncluded;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfTaxIncluded);
            _tmpTaxIncluded = _tmp_1 != 0;
            _result.setTaxIncluded(_tmpTaxIncluded);
            final long _tmpCreatedDateTime;
            _tmpCreatedDateTime = _cursor.getLong(_cursorIndexOfCreatedDateTime);
            _result.setCreatedDateTime(_tmpCreatedDateTime);
            final long _tmpUpdatedDateTime;
            _tmpUpdatedDateTime = _cursor.getLong(_cursorIndexOfUpdatedDateTime);
            _result.setUpdatedDateTime(_tmpUpdatedDateTime);
          } else {
            // No matching row: the suspending call completes with null, so callers must handle a
            // missing item.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the statement released on both the found and not-found paths.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Same as get but keyed on the id column. It returns the first row whose id equals inventoryId,
  // or null if there is none.
  @Override
  public Object getById(final long inventoryId,
      final Continuation<? super InventoryItem> continuation) {
    final String _sql = "SELECT * FROM inventoryItem WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // inventoryId is bound to the WHERE id placeholder before execution, so the Callable only runs
    // and maps the query.
    _statement.bindLong(_argIndex, inventoryId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<InventoryItem>() {
      @Override
      public InventoryItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "product_id");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
          final int _cursorIndexOfPurchasePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_price");
          final int _cursorIndexOfSellPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "sell_price");
          final int _cursorIndexOfSellPriceWithTax = CursorUtil.getColumnIndexOrThrow(_cursor, "sell_price_with_tax");
          final int _cursorIndexOfMrp = CursorUtil.getColumnIndexOrThrow(_cursor, "mrp");
          final int _cursorIndexOfTaxPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_percentage");
          final int _cursorIndexOfTaxAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_amount");
          final int _cursorIndexOfDiscountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "discount_rate");
          final int _cursorIndexOfDiscountAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount_amount");
          final int _cursorIndexOfOpeningStock = CursorUtil.getColumnIndexOrThrow(_cursor, "opening_stock");
          final int _cursorIndexOfMinimumStock = CursorUtil.getColumnIndexOrThrow(_cursor, "minimum_stock");
          final int _cursorIndexOfExpiryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expiry_date");
          final int _cursorIndexOfBatchNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "batch_number");
          final int _cursorIndexOfTaxIncluded = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_included");
          final int _cursorIndexOfCreatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date_time");
          final int _cursorIndexOfUpdatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_date_time");
          final InventoryItem _result;
          // An empty result skips the mapping and returns null, as in get.
          if(_cursor.moveToFirst()) {
            _result = new InventoryItem();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final long _tmpProductId;
            _tmpProductId = _cursor.getLong(_cursorIndexOfProductId);
            _result.setProductId(_tmpProductId);
            final boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp != 0;
            _result.setActive(_tmpIsActive);
            final double _tmpPurchasePrice;
            _tmpPurchasePrice = _cursor.getDouble(_cursorIndexOfPurchasePrice);
            _result.setPurchasePrice(_tmpPurchasePrice);
            final double _tmpSellPrice;
            _tmpSellPrice = _cursor.getDouble(_cursorIndexOfSellPrice);
            _result.setSellPrice(_tmpSellPrice);
            final double _tmpSellPriceWithTax;
            _tmpSellPriceWithTax = _cursor.getDouble(_cursorIndexOfSellPriceWithTax);
            _result.setSellPriceWithTax(_tmpSellPriceWithTax);
            final double _tmpMrp;
            _tmpMrp = _cursor.getDouble(_cursorIndexOfMrp);
            _result.setMrp(_tmpMrp);
            final double _tmpTaxPercentage;
            _tmpTaxPercentage = _cursor.getDouble(_cursorIndexOfTaxPercentage);
            _result.setTaxPercentage(_tmpTaxPercentage);
            final double _tmpTaxAmount;
            _tmpTaxAmount = _cursor.getDouble(_cursorIndexOfTaxAmount);
            _result.setTaxAmount(_tmpTaxAmount);
            final double _tmpDiscountRate;
            _tmpDiscountRate = _cursor.getDouble(_cursorIndexOfDiscountRate);
            _result.setDiscountRate(_tmpDiscountRate);
            final double _tmpDiscountAmount;
            _tmpDiscountAmount = _cursor.getDouble(_cursorIndexOfDiscountAmount);
            _result.setDiscountAmount(_tmpDiscountAmount);
            final double _tmpOpeningStock;
            _tmpOpeningStock = _cursor.getDouble(_cursorIndexOfOpeningStock);
            _result.setOpeningStock(_tmpOpeningStock);
            final double _tmpMinimumStock;
            _tmpMinimumStock = _cursor.getDouble(_cursorIndexOfMinimumStock);
            _result.setMinimumStock(_tmpMinimumStock);
            final String _tmpExpiryDate;
            if (_cursor.isNull(_cursorIndexOfExpiryDate)) {
              _tmpExpiryDate = null;
            } else {
              _tmpExpiryDate = _cursor.getString(_cursorIndexOfExpiryDate);
            }
            _result.setExpiryDate(_tmpExpiryDate);
            final String _tmpBatchNumber;
            if (_cursor.isNull(_cursorIndexOfBatchNumber)) {
              _tmpBatchNumber = null;
            } else {
              _tmpBatchNumber = _cursor.getString(_cursorIndexOfBatchNumber);
            }
            _result.setBatchNumber(_tmpBatchNumber);
            final boolean _tmpTaxIncluded;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfTaxIncluded);
            _tmpTaxIncluded = _tmp_1 != 0;
            _result.setTaxIncluded(_tmpTaxIncluded);
            final long _tmpCreatedDateTime;
            _tmpCreatedDateTime = _cursor.getLong(_cursorIndexOfCreatedDateTime);
            _result.setCreatedDateTime(_tmpCreatedDateTime);
            final long _tmpUpdatedDateTime;
            _tmpUpdatedDateTime = _cursor.getLong(_cursorIndexOfUpdatedDateTime);
            _result.setUpdatedDateTime(_tmpUpdatedDateTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns an empty list: every column here maps directly to a long, double, int-as-boolean or
  // String, so no type converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
