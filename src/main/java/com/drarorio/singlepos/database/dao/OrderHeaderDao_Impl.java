/*
 * Stores and reads order header rows in SQLite through Room, with each operation taking a Kotlin
 * Continuation so callers can suspend on it. Writes go through two statement adapters built once
 * in the constructor, and each write runs in its own transaction that commits only if the adapter
 * call returns normally. Reads bind their arguments to a pooled query and map each cursor row into
 * an OrderHeader, or into a SalesTotal for the per-day sales sum. Every read closes its cursor and
 * releases its query in a finally block, whether mapping succeeds or throws.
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

import com.drarorio.singlepos.database.model.OrderHeader;
import com.drarorio.singlepos.database.model.SalesTotal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OrderHeaderDao_Impl implements OrderHeaderDao {
  // Database shared by both adapters and every query; all transactions and cursors here are opened
  // on it.
  private final RoomDatabase __db;

  // Built once so the insert SQL is compiled once and reused by both insert and insertAll.
  private final EntityInsertionAdapter<OrderHeader> __insertionAdapterOfOrderHeader;

  // Backs update only; handle() runs the UPDATE once per entity and returns how many rows changed.
  private final EntityDeletionOrUpdateAdapter<OrderHeader> __updateAdapterOfOrderHeader;

  public OrderHeaderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOrderHeader = new EntityInsertionAdapter<OrderHeader>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an order id of 0 as NULL, so a fresh header with no id yet leaves the
        // key to the table. With OR REPLACE, a row that clashes on a key or unique column is
        // deleted and this one written in its place, so inserting a header whose id already exists
        // overwrites that row.
        return "INSERT OR REPLACE INTO `OrderHeader` (`order_id`,`party_id`,`order_date`,`order_status`,`grand_total`,`order_discount`,`net_total`,`received_amount`,`remaining_amount`,`created_date_time`,`updated_date_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrderHeader value) {
        // Indexes 1 to 11 must follow the column order in the INSERT list above; moving one column
        // there means renumbering every bind after it.
        stmt.bindLong(1, value.getOrderId());
        stmt.bindLong(2, value.getPartyId());
        // The two text fields may be null and are bound as SQL NULL; the numeric fields are bound
        // straight from their getters.
        if (value.getOrderDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOrderDate());
        }
        if (value.getOrderStatus() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOrderStatus());
        }
        stmt.bindDouble(5, value.getGrandTotal());
        stmt.bindDouble(6, value.getOrderDiscount());
        stmt.bindDouble(7, value.getNetTotal());
        stmt.bindDouble(8, value.getReceivedAmount());
        stmt.bindDouble(9, value.getRemainingAmount());
        stmt.bindLong(10, value.getCreatedDateTime());
        stmt.bindLong(11, value.getUpdatedDateTime());
      }
    };
    this.__updateAdapterOfOrderHeader = new EntityDeletionOrUpdateAdapter<OrderHeader>(__db) {
      @Override
      public String createQuery() {
        // The edited header keeps its key: the row with this id is rewritten in place, all but
        // its creation time.
        return "UPDATE OR ABORT `OrderHeader` SET `order_id` = ?,`party_id` = ?,`order_date` = ?,`order_status` = ?,`grand_total` = ?,`order_discount` = ?,`net_total` = ?,`received_amount` = ?,`remaining_amount` = ?,`updated_date_time` = ? WHERE `order_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrderHeader value) {
        // Same binding as the insert, but without created_date_time, so indexes 10 and 11 differ
        // from the insert's.
        stmt.bindLong(1, value.getOrderId());
        stmt.bindLong(2, value.getPartyId());
        if (value.getOrderDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOrderDate());
        }
        if (value.getOrderStatus() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOrderStatus());
        }
        stmt.bindDouble(5, value.getGrandTotal());
        stmt.bindDouble(6, value.getOrderDiscount());
        stmt.bindDouble(7, value.getNetTotal());
        stmt.bindDouble(8, value.getReceivedAmount());
        stmt.bindDouble(9, value.getRemainingAmount());
        stmt.bindLong(10, value.getUpdatedDateTime());
        // The id is bound a second time as the WHERE argument, so the SET of order_id writes back
        // the value the row already has.
        stmt.bindLong(11, value.getOrderId());
      }
    };
  }

  @Override
  public Object insert(final OrderHeader orderHeader, final Continuation<? super Long> continuation) {
    // The true flag marks this as a write, so Room runs the Callable on its transaction executor
    // rather than the caller's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction in
        // the finally rolls the insert back.
        __db.beginTransaction();
        try {
          // Returns the SQLite rowid of the written row, which for a header sent with id 0 is the
          // id the table chose.
          long _result = __insertionAdapterOfOrderHeader.insertAndReturnId(orderHeader);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertAll(final List<OrderHeader> orderHeaders,
      final Continuation<? super List<Long>> continuation) {
    // Runs the whole list in one transaction: if any row fails, none of the rows stay written.
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // The returned ids are in the same order as the input list, one per header.
          List<Long> _result = __insertionAdapterOfOrderHeader.insertAndReturnIdsList(orderHeaders);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(final Continuation<? super List<OrderHeader>> continuation) {
    // SQLite matches table names without regard to case, so orderHeader reaches the same table the
    // adapters write to.
    final String _sql = "SELECT * FROM orderHeader";
    // The second argument is the number of bind arguments; this query has none.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<OrderHeader>>() {
      @Override
      public List<OrderHeader> call() throws Exception {
        // The query runs on whichever thread CoroutinesRoom gives the Callable, not on the
        // caller's thread.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up once before the loop; a missing column throws here
          // instead of yielding wrong data.
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final int _cursorIndexOfPartyId = CursorUtil.getColumnIndexOrThrow(_cursor, "party_id");
          final int _cursorIndexOfOrderDate = CursorUtil.getColumnIndexOrThrow(_cursor, "order_date");
          final int _cursorIndexOfOrderStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "order_status");
          final int _cursorIndexOfGrandTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "grand_total");
          final int _cursorIndexOfOrderDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "order_discount");
          final int _cursorIndexOfNetTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "net_total");
          final int _cursorIndexOfReceivedAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "received_amount");
          final int _cursorIndexOfRemainingAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "remaining_amount");
          final int _cursorIndexOfCreatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date_time");
          final int _cursorIndexOfUpdatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_date_time");
          // Sized from the row count so the list need not grow; with no rows the method returns an
          // empty list, not null.
          final List<OrderHeader> _result = new ArrayList<OrderHeader>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final OrderHeader _item;
            _item = new OrderHeader();
            _item.setOrderId(_cursor.getLong(_cursorIndexOfOrderId));
            _item.setPartyId(_cursor.getLong(_cursorIndexOfPartyId));
            // Text columns are checked for NULL first so a null date or status stays null on the
            // entity.
            if (_cursor.isNull(_cursorIndexOfOrderDate)) {
              _item.setOrderDate(null);
            } else {
              _item.setOrderDate(_cursor.getString(_cursorIndexOfOrderDate));
            }
            if (_cursor.isNull(_cursorIndexOfOrderStatus)) {
              _item.setOrderStatus(null);
            } else {
              _item.setOrderStatus(_cursor.getString(_cursorIndexOfOrderStatus));
            }
            _item.setGrandTotal(_cursor.getDouble(_cursorIndexOfGrandTotal));
            _item.setOrderDiscount(_cursor.getDouble(_cursorIndexOfOrderDiscount));
            _item.setNetTotal(_cursor.getDouble(_cursorIndexOfNetTotal));
            _item.setReceivedAmount(_cursor.getDouble(_cursorIndexOfReceivedAmount));
            _item.setRemainingAmount(_cursor.getDouble(_cursorIndexOfRemainingAmount));
            _item.setCreatedDateTime(_cursor.getLong(_cursorIndexOfCreatedDateTime));
            _item.setUpdatedDateTime(_cursor.getLong(_cursorIndexOfUpdatedDateTime));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Releasing returns the query object to Room's pool; it must come after the cursor is
          // closed and must not be used again.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object findById(final int orderId, final Continuation<? super OrderHeader> continuation) {
    // Looks up one header by its key; order_id is assumed unique, so only the first row is read.
    final String _sql = "SELECT * FROM orderHeader WHERE order_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is widened to a long for binding; the single placeholder is argument 1.
    _statement.bindLong(_argIndex, orderId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<OrderHeader>() {
      @Override
      public OrderHeader call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final int _cursorIndexOfPartyId = CursorUtil.getColumnIndexOrThrow(_cursor, "party_id");
          final int _cursorIndexOfOrderDate = CursorUtil.getColumnIndexOrThrow(_cursor, "order_date");
          final int _cursorIndexOfOrderStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "order_status");
          final int _cursorIndexOfGrandTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "grand_total");
          final int _cursorIndexOfOrderDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "order_discount");
          final int _cursorIndexOfNetTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "net_total");
          final int _cursorIndexOfReceivedAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "received_amount");
          final int _cursorIndexOfRemainingAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "remaining_amount");
          final int _cursorIndexOfCreatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date_time");
          final int _cursorIndexOfUpdatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_date_time");
          final OrderHeader _result;
          // Only the first matching row is mapped; any further rows are ignored.
          if(_cursor.moveToFirst()) {
            _result = new OrderHeader();
            _result.setOrderId(_cursor.getLong(_cursorIndexOfOrderId));
            _result.setPartyId(_cursor.getLong(_cursorIndexOfPartyId));
            if (_cursor.isNull(_cursorIndexOfOrderDate)) {
              _result.setOrderDate(null);
            } else {
              _result.setOrderDate(_cursor.getString(_cursorIndexOfOrderDate));
            }
            if (_cursor.isNull(_cursorIndexOfOrderStatus)) {
              _result.setOrderStatus(null);
            } else {
              _result.setOrderStatus(_cursor.getString(_cursorIndexOfOrderStatus));
            }
            _result.setGrandTotal(_cursor.getDouble(_cursorIndexOfGrandTotal));
            _result.setOrderDiscount(_cursor.getDouble(_cursorIndexOfOrderDiscount));
            _result.setNetTotal(_cursor.getDouble(_cursorIndexOfNetTotal));
            _result.setReceivedAmount(_cursor.getDouble(_cursorIndexOfReceivedAmount));
            _result.setRemainingAmount(_cursor.getDouble(_cursorIndexOfRemainingAmount));
            _result.setCreatedDateTime(_cursor.getLong(_cursorIndexOfCreatedDateTime));
            _result.setUpdatedDateTime(_cursor.getLong(_cursorIndexOfUpdatedDateTime));
          } else {
            // No matching row yields null rather than an exception, so callers must check for it.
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

  @Override
  public Object findLast(final int limit, final Continuation<? super List<OrderHeader>> continuation) {
    // Newest ids first: with ids 1 to 8 and a limit of 3 the result is 8, 7 and 6. SQLite treats a
    // negative LIMIT as no limit, so passing -1 returns every header.
    final String _sql = "SELECT * FROM orderHeader ORDER BY order_id DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The limit is the only bind argument, placed at index 1.
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<OrderHeader>>() {
      @Override
      public List<OrderHeader> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final int _cursorIndexOfPartyId = CursorUtil.getColumnIndexOrThrow(_cursor, "party_id");
          final int _cursorIndexOfOrderDate = CursorUtil.getColumnIndexOrThrow(_cursor, "order_date");
          final int _cursorIndexOfOrderStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "order_status");
          final int _cursorIndexOfGrandTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "grand_total");
          final int _cursorIndexOfOrderDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "order_discount");
          final int _cursorIndexOfNetTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "net_total");
          final int _cursorIndexOfReceivedAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "received_amount");
          final int _cursorIndexOfRemainingAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "remaining_amount");
          final int _cursorIndexOfCreatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date_time");
          final int _cursorIndexOfUpdatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_date_time");
          final List<OrderHeader> _result = new ArrayList<OrderHeader>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final OrderHeader _item;
            _item = new OrderHeader();
            _item.setOrderId(_cursor.getLong(_cursorIndexOfOrderId));
            _item.setPartyId(_cursor.getLong(_cursorIndexOfPartyId));
            if (_cursor.isNull(_cursorIndexOfOrderDate)) {
              _item.setOrderDate(null);
            } else {
              _item.setOrderDate(_cursor.getString(_cursorIndexOfOrderDate));
            }
            if (_cursor.isNull(_cursorIndexOfOrderStatus)) {
              _item.setOrderStatus(null);
            } else {
              _item.setOrderStatus(_cursor.getString(_cursorIndexOfOrderStatus));
            }
            _item.setGrandTotal(_cursor.getDouble(_cursorIndexOfGrandTotal));
            _item.setOrderDiscount(_cursor.getDouble(_cursorIndexOfOrderDiscount));
            _item.setNetTotal(_cursor.getDouble(_cursorIndexOfNetTotal));
            _item.setReceivedAmount(_cursor.getDouble(_cursorIndexOfReceivedAmount));
            _item.setRemainingAmount(_cursor.getDouble(_cursorIndexOfRemainingAmount));
            _item.setCreatedDateTime(_cursor.getLong(_cursorIndexOfCreatedDateTime));
            _item.setUpdatedDateTime(_cursor.getLong(_cursorIndexOfUpdatedDateTime));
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

  @Override
  public Object findTotalSalesForDays(final Continuation<? super List<SalesTotal>> continuation) {
    // order_date is divided by 1000 and read as Unix seconds, so a stored value of 90000000
    // becomes 90000 seconds, which falls on the day after the epoch. Rows are grouped by that
    // calendar day and their net_total values summed, giving one result row per day that has
    // orders within the last seven days.
    final String _sql = "SELECT date(order_date/1000, 'unixepoch') as orderDate, SUM(net_total) as netSales FROM OrderHeader WHERE orderDate BETWEEN datetime('now', '-7 days') AND datetime('now') GROUP BY orderDate";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SalesTotal>>() {
      @Override
      public List<SalesTotal> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The aggregate columns have no entity mapping, so each row is read by position: 0 is
          // the day, 1 the summed sales.
          final List<SalesTotal> _result = new ArrayList<SalesTotal>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SalesTotal _item;
            _item = new SalesTotal();
            // The day column is checked for NULL so a row whose date cannot be computed keeps a
            // null day.
            if (_cursor.isNull(0)) {
              _item.setOrderDate(null);
            } else {
              _item.setOrderDate(_cursor.getString(0));
            }
            // SUM over a group of rows always has at least one value here, since a group exists
            // only when a row falls in it.
            _item.setNetSales(_cursor.getDouble(1));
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

  // This DAO uses no type converters, so the list Room reads from here is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object update(final OrderHeader orderHeader, final Continuation<? super Integer> continuation) {
    // Also run as a write on Room's transaction executor, like both insert methods.
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          // 0 when no row has this id.
          int _total = __updateAdapterOfOrderHeader.handle(orderHeader);
          // Reached only if handle returns; a constraint failure under OR ABORT throws first, so
          // the transaction ends without committing and the row keeps its old values.
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
}
