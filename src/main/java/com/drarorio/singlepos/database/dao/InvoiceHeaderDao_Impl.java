/*
 * Maps invoice headers between objects and rows of a Room-managed SQLite database, and computes
 * sales totals for dashboards. Each DAO method except the static getRequiredConverters is a Kotlin
 * suspend function as seen from Java. It wraps its work in a Callable and hands it, with the
 * Continuation, to CoroutinesRoom.execute. Writes go through the insertion or update adapter built
 * once in the constructor and run inside an explicit transaction. Reads bind their arguments into
 * a pooled RoomSQLiteQuery, walk a cursor, and close the cursor and release the query in finally.
 * The row readers repeat one twelve-column mapping, while the two dashboard readers take aggregate
 * columns by fixed position and also query the Party and Product tables.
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

import com.drarorio.singlepos.database.model.DashboardValue;
import com.drarorio.singlepos.database.model.InvoiceHeader;
import com.drarorio.singlepos.database.model.PartyDashboardValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * Implements InvoiceHeaderDao over one RoomDatabase. Apart from the two adapters it keeps no state
 * between calls: every read builds its own query object and cursor and releases both before
 * handing its value back to the coroutine.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class InvoiceHeaderDao_Impl implements InvoiceHeaderDao {
  // Shared by every method. The adapters, the cursor queries and the transaction calls all go
  // through this database, so each beginTransaction must be paired with endTransaction on it
  // inside the same Callable.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE text and the binding for a whole header. Both insert and insertAll
  // use it.
  private final EntityInsertionAdapter<InvoiceHeader> __insertionAdapterOfInvoiceHeader;

  // Used only by update. It binds the header's id twice: once as the new value and once as the
  // WHERE key.
  private final EntityDeletionOrUpdateAdapter<InvoiceHeader> __updateAdapterOfInvoiceHeader;

  // The adapters only receive the database here, so they can prepare their statements against it
  // when first used. Nothing is read or written during construction.
  public InvoiceHeaderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInvoiceHeader = new EntityInsertionAdapter<InvoiceHeader>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a header whose id is still 0 is written with
        // a NULL key, which SQLite fills with a new row id for an integer primary key. With OR
        // REPLACE, a nonzero id that already exists removes the old row and writes this one
        // instead of failing. The column order here fixes the placeholder positions that bind
        // uses.
        return "INSERT OR REPLACE INTO `InvoiceHeader` (`invoice_id`,`invoice_date`,`order_id`,`party_id`,`party_name`,`order_status`,`order_discount`,`net_total`,`received_amount`,`remaining_amount`,`created_date_time`,`updated_date_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InvoiceHeader value) {
        // Positions 1 to 12 must follow the column list in createQuery. The ids and the two
        // timestamps go in as longs, and the four amounts as doubles.
        stmt.bindLong(1, value.getInvoiceId());
        // The three String fields are the only ones that may be null. A null is written with
        // bindNull because bindString does not accept null.
        if (value.getInvoiceDate() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getInvoiceDate());
        }
        stmt.bindLong(3, value.getOrderId());
        stmt.bindLong(4, value.getPartyId());
        if (value.getPartyName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPartyName());
        }
        if (value.getOrderStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOrderStatus());
        }
        stmt.bindDouble(7, value.getOrderDiscount());
        stmt.bindDouble(8, value.getNetTotal());
        stmt.bindDouble(9, value.getReceivedAmount());
        stmt.bindDouble(10, value.getRemainingAmount());
        // This is the only place in the class that writes created_date_time, since the update
        // statement leaves it out. Its value is therefore set by the first insert, or by a later
        // insert that replaces the row.
        stmt.bindLong(11, value.getCreatedDateTime());
        stmt.bindLong(12, value.getUpdatedDateTime());
      }
    };
    // Conflict handling is ABORT: a constraint failure stops the statement and throws. That
    // exception escapes the Callable in update before the transaction is marked successful.
    this.__updateAdapterOfInvoiceHeader = new EntityDeletionOrUpdateAdapter<InvoiceHeader>(__db) {
      @Override
      public String createQuery() {
        // The edited header keeps its key: the row with this id is rewritten in place, all but
        // its creation time.
        return "UPDATE OR ABORT `InvoiceHeader` SET `invoice_id` = ?,`invoice_date` = ?,`order_id` = ?,`party_id` = ?,`party_name` = ?,`order_status` = ?,`order_discount` = ?,`net_total` = ?,`received_amount` = ?,`remaining_amount` = ?,`updated_date_time` = ? WHERE `invoice_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InvoiceHeader value) {
        // Position 1 sets invoice_id to the same id that position 12 looks up, so the key never
        // changes through this path.
        stmt.bindLong(1, value.getInvoiceId());
        if (value.getInvoiceDate() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getInvoiceDate());
        }
        stmt.bindLong(3, value.getOrderId());
        stmt.bindLong(4, value.getPartyId());
        if (value.getPartyName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPartyName());
        }
        if (value.getOrderStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOrderStatus());
        }
        stmt.bindDouble(7, value.getOrderDiscount());
        stmt.bindDouble(8, value.getNetTotal());
        stmt.bindDouble(9, value.getReceivedAmount());
        stmt.bindDouble(10, value.getRemainingAmount());
        // Position 11 is updated_date_time here because the SET list has no created_date_time. The
        // object's updated time is stored as it is; nothing in this class stamps it.
        stmt.bindLong(11, value.getUpdatedDateTime());
        stmt.bindLong(12, value.getInvoiceId());
      }
    };
  }

  // A Kotlin suspend function appears in Java with an extra Continuation parameter and an Object
  // return, which is either the result or a suspension marker. CoroutinesRoom.execute deals with
  // both, and the value the caller finally gets is the Long row id.
  @Override
  public Object insert(final InvoiceHeader invoiceHeader,
      final Continuation<? super Long> continuation) {
    // true sends the Callable to Room's transaction executor. The transaction itself is opened
    // explicitly inside the Callable.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The transaction is marked successful only after the insert returns. If the insert
        // throws, it is rolled back and the exception reaches the calling coroutine.
        __db.beginTransaction();
        try {
          // This is the row id SQLite reports for the row just written. For a header whose id was
          // 0, it is the only way the caller learns the new key.
          long _result = __insertionAdapterOfInvoiceHeader.insertAndReturnId(invoiceHeader);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // Runs on both paths. It commits if setTransactionSuccessful was reached and rolls back
          // otherwise.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Writes the whole list in one transaction. Either every header is inserted or replaced, or, if
  // any write throws, none of them are kept.
  @Override
  public Object insertAll(final List<InvoiceHeader> invoiceHeaders,
      final Continuation<? super List<Long>> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns one id per element, in the same order as the input list, so the caller can
          // pair each header with its key by index.
          List<Long> _result = __insertionAdapterOfInvoiceHeader.insertAndReturnIdsList(invoiceHeaders);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Reads every header with no filter. The whole result is built into a list before the coroutine
  // resumes.
  @Override
  public Object getAll(final Continuation<? super List<InvoiceHeader>> continuation) {
    // Lower-case invoiceHeader names the same table as InvoiceHeader elsewhere, because SQLite
    // matches table names without regard to case. Rows come back sorted by invoice_date
    // descending, using SQLite's comparison of the stored values.
    final String _sql = "SELECT * FROM invoiceHeader ORDER BY invoice_date DESC";
    // Taken from Room's query pool with zero bind slots. It has to be released once the cursor is
    // done, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Passed to execute along with the Callable, so Room can cancel it when the calling coroutine
    // is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<InvoiceHeader>>() {
      @Override
      public List<InvoiceHeader> call() throws Exception {
        // false means the cursor is used as returned rather than copied first. It is closed in
        // finally on every path, including when a column lookup throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by name once per query, so the mapping does not depend on column
          // order. A missing column throws IllegalArgumentException before any row is read.
          final int _cursorIndexOfInvoiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "invoice_id");
          final int _cursorIndexOfInvoiceDate = CursorUtil.getColumnIndexOrThrow(_cursor, "invoice_date");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final int _cursorIndexOfPartyId = CursorUtil.getColumnIndexOrThrow(_cursor, "party_id");
          final int _cursorIndexOfPartyName = CursorUtil.getColumnIndexOrThrow(_cursor, "party_name");
          final int _cursorIndexOfOrderStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "order_status");
          final int _cursorIndexOfOrderDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "order_discount");
          final int _cursorIndexOfNetTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "net_total");
          final int _cursorIndexOfReceivedAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "received_amount");
          final int _cursorIndexOfRemainingAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "remaining_amount");
          final int _cursorIndexOfCreatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date_time");
          final int _cursorIndexOfUpdatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_date_time");
          // Sized from the row count so the list never grows while filling. An empty table gives
          // an empty list, not null.
          final List<InvoiceHeader> _result = new ArrayList<InvoiceHeader>(_cursor.getCount());
          // The cursor starts before the first row, so each pass maps exactly one row into a new
          // InvoiceHeader.
          while(_cursor.moveToNext()) {
            final InvoiceHeader _item;
            _item = new InvoiceHeader();
            final long _tmpInvoiceId;
            _tmpInvoiceId = _cursor.getLong(_cursorIndexOfInvoiceId);
            _item.setInvoiceId(_tmpInvoiceId);
            final String _tmpInvoiceDate;
            // Only the String columns are tested for NULL, and a NULL string becomes null in the
            // object. The numeric columns are read directly.
            if (_cursor.isNull(_cursorIndexOfInvoiceDate)) {
              _tmpInvoiceDate = null;
            } else {
              _tmpInvoiceDate = _cursor.getString(_cursorIndexOfInvoiceDate);
            }
            _item.setInvoiceDate(_tmpInvoiceDate);
            final long _tmpOrderId;
            _tmpOrderId = _cursor.getLong(_cursorIndexOfOrderId);
            _item.setOrderId(_tmpOrderId);
            final long _tmpPartyId;
            _tmpPartyId = _cursor.getLong(_cursorIndexOfPartyId);
            _item.setPartyId(_tmpPartyId);
            final String _tmpPartyName;
            if (_cursor.isNull(_cursorIndexOfPartyName)) {
              _tmpPartyName = null;
            } else {
              _tmpPartyName = _cursor.getString(_cursorIndexOfPartyName);
            }
            _item.setPartyName(_tmpPartyName);
            final String _tmpOrderStatus;
            if (_cursor.isNull(_cursorIndexOfOrderStatus)) {
              _tmpOrderStatus = null;
            } else {
              _tmpOrderStatus = _cursor.getString(_cursorIndexOfOrderStatus);
            }
            _item.setOrderStatus(_tmpOrderStatus);
            final double _tmpOrderDiscount;
            _tmpOrderDiscount = _cursor.getDouble(_cursorIndexOfOrderDiscount);
            _item.setOrderDiscount(_tmpOrderDiscount);
            final double _tmpNetTotal;
            _tmpNetTotal = _cursor.getDouble(_cursorIndexOfNetTotal);
            _item.setNetTotal(_tmpNetTotal);
            final double _tmpReceivedAmount;
            _tmpReceivedAmount = _cursor.getDouble(_cursorIndexOfReceivedAmount);
            _item.setReceivedAmount(_tmpReceivedAmount);
            final double _tmpRemainingAmount;
            _tmpRemainingAmount = _cursor.getDouble(_cursorIndexOfRemainingAmount);
            _item.setRemainingAmount(_tmpRemainingAmount);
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
          // Runs even when mapping throws, so neither the cursor nor the pooled query is left
          // open.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Looks up a header by invoice_id. The id is bound before execute, so the query is fully
  // prepared when the Callable runs.
  @Override
  public Object findById(final long invoiceId,
      final Continuation<? super InvoiceHeader> continuation) {
    final String _sql = "SELECT * FROM invoiceHeader WHERE invoice_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Placeholders are numbered from 1, so the single argument goes in slot 1.
    _statement.bindLong(_argIndex, invoiceId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<InvoiceHeader>() {
      @Override
      public InvoiceHeader call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfInvoiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "invoice_id");
          final int _cursorIndexOfInvoiceDate = CursorUtil.getColumnIndexOrThrow(_cursor, "invoice_date");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final int _cursorIndexOfPartyId = CursorUtil.getColumnIndexOrThrow(_cursor, "party_id");
          final int _cursorIndexOfPartyName = CursorUtil.getColumnIndexOrThrow(_cursor, "party_name");
          final int _cursorIndexOfOrderStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "order_status");
          final int _cursorIndexOfOrderDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "order_discount");
          final int _cursorIndexOfNetTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "net_total");
          final int _cursorIndexOfReceivedAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "received_amount");
          final int _cursorIndexOfRemainingAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "remaining_amount");
          final int _cursorIndexOfCreatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date_time");
          final int _cursorIndexOfUpdatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_date_time");
          final InvoiceHeader _result;
          // Only the first row is mapped. If no row has this id, the result is null rather than an
          // exception.
          if(_cursor.moveToFirst()) {
            _result = new InvoiceHeader();
            final long _tmpInvoiceId;
            _tmpInvoiceId = _cursor.getLong(_cursorIndexOfInvoiceId);
            _result.setInvoiceId(_tmpInvoiceId);
            final String _tmpInvoiceDate;
            if (_cursor.isNull(_cursorIndexOfInvoiceDate)) {
              _tmpInvoiceDate = null;
            } else {
              _tmpInvoiceDate = _cursor.getString(_cursorIndexOfInvoiceDate);
            }
            _result.setInvoiceDate(_tmpInvoiceDate);
            final long _tmpOrderId;
            _tmpOrderId = _cursor.getLong(_cursorIndexOfOrderId);
            _result.setOrderId(_tmpOrderId);
            final long _tmpPartyId;
            _tmpPartyId = _cursor.getLong(_cursorIndexOfPartyId);
            _result.setPartyId(_tmpPartyId);
            final String _tmpPartyName;
            if (_cursor.isNull(_cursorIndexOfPartyName)) {
              _tmpPartyName = null;
            } else {
              _tmpPartyName = _cursor.getString(_cursorIndexOfPartyName);
            }
            _result.setPartyName(_tmpPartyName);
            final String _tmpOrderStatus;
            if (_cursor.isNull(_cursorIndexOfOrderStatus)) {
              _tmpOrderStatus = null;
            } else {
              _tmpOrderStatus = _cursor.getString(_cursorIndexOfOrderStatus);
            }
            _result.setOrderStatus(_tmpOrderStatus);
            final double _tmpOrderDiscount;
            _tmpOrderDiscount = _cursor.getDouble(_cursorIndexOfOrderDiscount);
            _result.setOrderDiscount(_tmpOrderDiscount);
            final double _tmpNetTotal;
            _tmpNetTotal = _cursor.getDouble(_cursorIndexOfNetTotal);
            _result.setNetTotal(_tmpNetTotal);
            final double _tmpReceivedAmount;
            _tmpReceivedAmount = _cursor.getDouble(_cursorIndexOfReceivedAmount);
            _result.setReceivedAmount(_tmpReceivedAmount);
            final double _tmpRemainingAmount;
            _tmpRemainingAmount = _cursor.getDouble(_cursorIndexOfRemainingAmount);
            _result.setRemainingAmount(_tmpRemainingAmount);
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

  // Finds a header by order_id. The query has no ORDER BY, so if several headers share the order
  // id, SQLite decides which comes first and only that one is returned. The result is null when
  // none match.
  @Override
  public Object findByOrderId(final long orderId,
      final Continuation<? super InvoiceHeader> continuation) {
    // Same twelve-column mapping as findById; only the filter column differs.
    final String _sql = "SELECT * FROM invoiceHeader WHERE order_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, orderId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<InvoiceHeader>() {
      @Override
      public InvoiceHeader call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfInvoiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "invoice_id");
          final int _cursorIndexOfInvoiceDate = CursorUtil.getColumnIndexOrThrow(_cursor, "invoice_date");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final int _cursorIndexOfPartyId = CursorUtil.getColumnIndexOrThrow(_cursor, "party_id");
          final int _cursorIndexOfPartyName = CursorUtil.getColumnIndexOrThrow(_cursor, "party_name");
          final int _cursorIndexOfOrderStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "order_status");
          final int _cursorIndexOfOrderDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "order_discount");
          final int _cursorIndexOfNetTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "net_total");
          final int _cursorIndexOfReceivedAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "received_amount");
          final int _cursorIndexOfRemainingAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "remaining_amount");
          final int _cursorIndexOfCreatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date_time");
          final int _cursorIndexOfUpdatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_date_time");
          final InvoiceHeader _result;
          if(_cursor.moveToFirst()) {
            _result = new InvoiceHeader();
            final long _tmpInvoiceId;
            _tmpInvoiceId = _cursor.getLong(_cursorIndexOfInvoiceId);
            _result.setInvoiceId(_tmpInvoiceId);
            final String _tmpInvoiceDate;
            if (_cursor.isNull(_cursorIndexOfInvoiceDate)) {
              _tmpInvoiceDate = null;
            } else {
              _tmpInvoiceDate = _cursor.getString(_cursorIndexOfInvoiceDate);
            }
            _result.setInvoiceDate(_tmpInvoiceDate);
            final long _tmpOrderId;
            _tmpOrderId = _cursor.getLong(_cursorIndexOfOrderId);
            _result.setOrderId(_tmpOrderId);
            final long _tmpPartyId;
            _tmpPartyId = _cursor.getLong(_cursorIndexOfPartyId);
            _result.setPartyId(_tmpPartyId);
            final String _tmpPartyName;
            if (_cursor.isNull(_cursorIndexOfPartyName)) {
              _tmpPartyName = null;
            } else {
              _tmpPartyName = _cursor.getString(_cursorIndexOfPartyName);
            }
            _result.setPartyName(_tmpPartyName);
            final String _tmpOrderStatus;
            if (_cursor.isNull(_cursorIndexOfOrderStatus)) {
              _tmpOrderStatus = null;
            } else {
              _tmpOrderStatus = _cursor.getString(_cursorIndexOfOrderStatus);
            }
            _result.setOrderStatus(_tmpOrderStatus);
            final double _tmpOrderDiscount;
            _tmpOrderDiscount = _cursor.getDouble(_cursorIndexOfOrderDiscount);
            _result.setOrderDiscount(_tmpOrderDiscount);
            final double _tmpNetTotal;
            _tmpNetTotal = _cursor.getDouble(_cursorIndexOfNetTotal);
            _result.setNetTotal(_tmpNetTotal);
            final double _tmpReceivedAmount;
            _tmpReceivedAmount = _cursor.getDouble(_cursorIndexOfReceivedAmount);
            _result.setReceivedAmount(_tmpReceivedAmount);
            final double _tmpRemainingAmount;
            _tmpRemainingAmount = _cursor.getDouble(_cursorIndexOfRemainingAmount);
            _result.setRemainingAmount(_tmpRemainingAmount);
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

  // Returns every header of one party in the order SQLite yields them, since the query has no
  // ORDER BY. A party with no invoices gives an empty list.
  @Override
  public Object findByPartyId(final long partyId,
      final Continuation<? super List<InvoiceHeader>> continuation) {
    final String _sql = "SELECT * FROM invoiceHeader WHERE party_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, partyId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<InvoiceHeader>>() {
      @Override
      public List<InvoiceHeader> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfInvoiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "invoice_id");
          final int _cursorIndexOfInvoiceDate = CursorUtil.getColumnIndexOrThrow(_cursor, "invoice_date");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final int _cursorIndexOfPartyId = CursorUtil.getColumnIndexOrThrow(_cursor, "party_id");
          final int _cursorIndexOfPartyName = CursorUtil.getColumnIndexOrThrow(_cursor, "party_name");
          final int _cursorIndexOfOrderStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "order_status");
          final int _cursorIndexOfOrderDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "order_discount");
          final int _cursorIndexOfNetTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "net_total");
          final int _cursorIndexOfReceivedAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "received_amount");
          final int _cursorIndexOfRemainingAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "remaining_amount");
          final int _cursorIndexOfCreatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date_time");
          final int _cursorIndexOfUpdatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_date_time");
          // Same per-row mapping as getAll, applied to the party's rows only.
          final List<InvoiceHeader> _result = new ArrayList<InvoiceHeader>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final InvoiceHeader _item;
            _item = new InvoiceHeader();
            final long _tmpInvoiceId;
            _tmpInvoiceId = _cursor.getLong(_cursorIndexOfInvoiceId);
            _item.setInvoiceId(_tmpInvoiceId);
            final String _tmpInvoiceDate;
            if (_cursor.isNull(_cursorIndexOfInvoiceDate)) {
              _tmpInvoiceDate = null;
            } else {
              _tmpInvoiceDate = _cursor.getString(_cursorIndexOfInvoiceDate);
            }
            _item.setInvoiceDate(_tmpInvoiceDate);
            final long _tmpOrderId;
            _tmpOrderId = _cursor.getLong(_cursorIndexOfOrderId);
            _item.setOrderId(_tmpOrderId);
            final long _tmpPartyId;
            _tmpPartyId = _cursor.getLong(_cursorIndexOfPartyId);
            _item.setPartyId(_tmpPartyId);
            final String _tmpPartyName;
            if (_cursor.isNull(_cursorIndexOfPartyName)) {
              _tmpPartyName = null;
            } else {
              _tmpPartyName = _cursor.getString(_cursorIndexOfPartyName);
            }
            _item.setPartyName(_tmpPartyName);
            final String _tmpOrderStatus;
            if (_cursor.isNull(_cursorIndexOfOrderStatus)) {
              _tmpOrderStatus = null;
            } else {
              _tmpOrderStatus = _cursor.getString(_cursorIndexOfOrderStatus);
            }
            _item.setOrderStatus(_tmpOrderStatus);
            final double _tmpOrderDiscount;
            _tmpOrderDiscount = _cursor.getDouble(_cursorIndexOfOrderDiscount);
            _item.setOrderDiscount(_tmpOrderDiscount);
            final double _tmpNetTotal;
            _tmpNetTotal = _cursor.getDouble(_cursorIndexOfNetTotal);
            _item.setNetTotal(_tmpNetTotal);
            final double _tmpReceivedAmount;
            _tmpReceivedAmount = _cursor.getDouble(_cursorIndexOfReceivedAmount);
            _item.setReceivedAmount(_tmpReceivedAmount);
            final double _tmpRemainingAmount;
            _tmpRemainingAmount = _cursor.getDouble(_cursorIndexOfRemainingAmount);
            _item.setRemainingAmount(_tmpRemainingAmount);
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

  // Returns a party's total sales and its balance from one aggregate row, joining invoices with
  // the Party table.
  @Override
  public Object findByPartyDashboardValue(final long partyId,
      final Continuation<? super PartyDashboardValue> continuation) {
    // The join keeps only invoices whose party_id equals both partyId and a Party pid. With no
    // GROUP BY, the query yields one row even when nothing matches, and in that case both columns
    // are NULL. party_balance is a bare column, so it is taken from one of the joined rows, all of
    // which carry that pid. Example: two invoices of party 7 with net totals 100 and 250, and one
    // Party row with pid 7, give total_sales 350.
    final String _sql = "SELECT SUM(i.net_total) as total_sales, p.party_balance FROM InvoiceHeader i, Party p WHERE i.party_id == p.pid AND i.party_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, partyId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PartyDashboardValue>() {
      @Override
      public PartyDashboardValue call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Positions follow the SELECT order, total_sales then party_balance. Reordering the
          // select list means changing these numbers.
          final int _cursorIndexOfTotalSales = 0;
          final int _cursorIndexOfPartyBalance = 1;
          final PartyDashboardValue _result;
          // An aggregate query without GROUP BY returns a row, so this branch is taken whenever
          // the query runs. The null result covers only an empty cursor.
          if(_cursor.moveToFirst()) {
            _result = new PartyDashboardValue();
            final double _tmpTotalSales;
            _tmpTotalSales = _cursor.getDouble(_cursorIndexOfTotalSales);
            _result.setTotalSales(_tmpTotalSales);
            final double _tmpPartyBalance;
            _tmpPartyBalance = _cursor.getDouble(_cursorIndexOfPartyBalance);
            _result.setPartyBalance(_tmpPartyBalance);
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

  // Builds all dashboard figures in one query: sales since three start values, plus product and
  // customer counts and summed dues.
  @Override
  public Object findDashboardValue(final long todayStartDay, final long weekStartDay,
      final long monthStartDay, final Continuation<? super DashboardValue> continuation) {
    // Each ? is numbered by its place in the text. The first, in week_sales, takes weekStartDay.
    // The second, in the subquery named total_sales, takes monthStartDay. The third, in the outer
    // WHERE that feeds today_sales, takes todayStartDay. COUNT gives 0 on an empty table, while
    // SUM gives NULL when no row matches. total_dues adds only negative balances; for example,
    // balances of -40, 25 and -10 give -50.
    final String _sql = "Select SUM(i.net_total) as today_sales, (SELECT SUM(i.net_total) from InvoiceHeader i WHERE i.invoice_date >= ?) as week_sales, (select SUM(i.net_total) from InvoiceHeader i WHERE i.invoice_date >= ?) as total_sales,(SELECT COUNT(p.productId) FROM Product p) as total_products,\n"
            + "(SELECT COUNT(p.pid) FROM Party p) as total_customers,\n"
            + "(SELECT SUM(p.party_balance) FROM Party p WHERE p.party_balance < 0) as total_dues \n"
            + "from InvoiceHeader i where i.invoice_date >= ?";
    // Three bind slots, one for each ? in the text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Binding follows the SQL text, not the parameter list: week first, month second, today third.
    // Example: take three invoices with net totals 50, 30 and 20. Only the first is on or after
    // the today bound, the first two are on or after the week bound, and all three are on or after
    // the month bound. They give today_sales 50, week_sales 80 and total_sales 100.
    _statement.bindLong(_argIndex, weekStartDay);
    _argIndex = 2;
    _statement.bindLong(_argIndex, monthStartDay);
    _argIndex = 3;
    _statement.bindLong(_argIndex, todayStartDay);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DashboardValue>() {
      @Override
      public DashboardValue call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // These fixed positions mirror the six select expressions in order: today, week and
          // total sales, then products, customers and dues.
          final int _cursorIndexOfTodaySales = 0;
          final int _cursorIndexOfWeekSales = 1;
          final int _cursorIndexOfTotalSales = 2;
          final int _cursorIndexOfTotalProducts = 3;
          final int _cursorIndexOfTotalCustomers = 4;
          final int _cursorIndexOfTotalDues = 5;
          final DashboardValue _result;
          // The outer SELECT is an aggregate without GROUP BY, so a row comes back even when no
          // invoice passes the today bound.
          if(_cursor.moveToFirst()) {
            _result = new DashboardValue();
            final double _tmpTodaySales;
            _tmpTodaySales = _cursor.getDouble(_cursorIndexOfTodaySales);
            _result.setTodaySales(_tmpTodaySales);
            final double _tmpWeekSales;
            _tmpWeekSales = _cursor.getDouble(_cursorIndexOfWeekSales);
            _result.setWeekSales(_tmpWeekSales);
            final double _tmpTotalSales;
            _tmpTotalSales = _cursor.getDouble(_cursorIndexOfTotalSales);
            _result.setTotalSales(_tmpTotalSales);
            final int _tmpTotalProducts;
            // The two counts are read as ints and the sums as doubles.
            _tmpTotalProducts = _cursor.getInt(_cursorIndexOfTotalProducts);
            _result.setTotalProducts(_tmpTotalProducts);
            final int _tmpTotalCustomers;
            _tmpTotalCustomers = _cursor.getInt(_cursorIndexOfTotalCustomers);
            _result.setTotalCustomers(_tmpTotalCustomers);
            final double _tmpTotalDues;
            _tmpTotalDues = _cursor.getDouble(_cursorIndexOfTotalDues);
            _result.setTotalDues(_tmpTotalDues);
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

  // Lists headers whose invoice_date lies between the two bounds, sorted by invoice_date
  // descending.
  @Override
  public Object getSalesFromDate(final long startDate, final long endDate,
      final Continuation<? super List<InvoiceHeader>> continuation) {
    // BETWEEN includes both ends, so a header dated exactly startDate or endDate is returned. If
    // startDate is greater than endDate, no row can match and the list is empty.
    final String _sql = "SELECT * FROM InvoiceHeader WHERE invoice_date BETWEEN ? AND ? ORDER BY invoice_date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // startDate fills the lower bound and endDate the upper one, matching their order in the text.
    _statement.bindLong(_argIndex, startDate);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endDate);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<InvoiceHeader>>() {
      @Override
      public List<InvoiceHeader> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfInvoiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "invoice_id");
          final int _cursorIndexOfInvoiceDate = CursorUtil.getColumnIndexOrThrow(_cursor, "invoice_date");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final int _cursorIndexOfPartyId = CursorUtil.getColumnIndexOrThrow(_cursor, "party_id");
          final int _cursorIndexOfPartyName = CursorUtil.getColumnIndexOrThrow(_cursor, "party_name");
          final int _cursorIndexOfOrderStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "order_status");
          final int _cursorIndexOfOrderDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "order_discount");
          final int _cursorIndexOfNetTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "net_total");
          final int _cursorIndexOfReceivedAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "received_amount");
          final int _cursorIndexOfRemainingAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "remaining_amount");
          final int _cursorIndexOfCreatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date_time");
          final int _cursorIndexOfUpdatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_date_time");
          // Same mapping as getAll, applied only to rows inside the range.
          final List<InvoiceHeader> _result = new ArrayList<InvoiceHeader>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final InvoiceHeader _item;
            _item = new InvoiceHeader();
            final long _tmpInvoiceId;
            _tmpInvoiceId = _cursor.getLong(_cursorIndexOfInvoiceId);
            _item.setInvoiceId(_tmpInvoiceId);
            final String _tmpInvoiceDate;
            if (_cursor.isNull(_cursorIndexOfInvoiceDate)) {
              _tmpInvoiceDate = null;
            } else {
              _tmpInvoiceDate = _cursor.getString(_cursorIndexOfInvoiceDate);
            }
            _item.setInvoiceDate(_tmpInvoiceDate);
            final long _tmpOrderId;
            _tmpOrderId = _cursor.getLong(_cursorIndexOfOrderId);
            _item.setOrderId(_tmpOrderId);
            final long _tmpPartyId;
            _tmpPartyId = _cursor.getLong(_cursorIndexOfPartyId);
            _item.setPartyId(_tmpPartyId);
            final String _tmpPartyName;
            if (_cursor.isNull(_cursorIndexOfPartyName)) {
              _tmpPartyName = null;
            } else {
              _tmpPartyName = _cursor.getString(_cursorIndexOfPartyName);
            }
            _item.setPartyName(_tmpPartyName);
            final String _tmpOrderStatus;
            if (_cursor.isNull(_cursorIndexOfOrderStatus)) {
              _tmpOrderStatus = null;
            } else {
              _tmpOrderStatus = _cursor.getString(_cursorIndexOfOrderStatus);
            }
            _item.setOrderStatus(_tmpOrderStatus);
            final double _tmpOrderDiscount;
            _tmpOrderDiscount = _cursor.getDouble(_cursorIndexOfOrderDiscount);
            _item.setOrderDiscount(_tmpOrderDiscount);
            final double _tmpNetTotal;
            _tmpNetTotal = _cursor.getDouble(_cursorIndexOfNetTotal);
            _item.setNetTotal(_tmpNetTotal);
            final double _tmpReceivedAmount;
            _tmpReceivedAmount = _cursor.getDouble(_cursorIndexOfReceivedAmount);
            _item.setReceivedAmount(_tmpReceivedAmount);
            final double _tmpRemainingAmount;
            _tmpRemainingAmount = _cursor.getDouble(_cursorIndexOfRemainingAmount);
            _item.setRemainingAmount(_tmpRemainingAmount);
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

  // Empty because every field here is bound and read directly as a primitive or a String, so this
  // DAO needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Rewrites the stored row that has the header's id and returns how many rows changed.
  @Override
  public Object update(final InvoiceHeader invoiceHeader, final Continuation<? super Integer> continuation) {
    // true sends the work to Room's transaction executor, as the inserts do.
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          // 0 when no row has this id.
          int _total = __updateAdapterOfInvoiceHeader.handle(invoiceHeader);
          // Commits even when the count is 0. A missing row shows up in the return value, not as
          // an exception.
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
}
