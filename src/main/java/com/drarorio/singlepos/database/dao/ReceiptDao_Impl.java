/*
 * Stores receipts and reads them back, including the highest receipt_id a caller can number the
 * next receipt from. Both insert methods share one statement adapter and run one transaction per
 * call through CoroutinesRoom.execute. getAll, getLastReceiptNumber and findById run their query
 * through the same call, then close the cursor and release the pooled statement. Only
 * findByPartyId is a plain blocking call that queries on the caller's thread. One converter maps
 * rows by column name and keeps a NULL receipt date as null.
 */
package com.drarorio.singlepos.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drarorio.singlepos.database.model.Receipt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Reads and writes Receipt rows, the table MIGRATION_1_2 creates. Receipt ids are numbered by the
 * app (the last number plus one), so inserts keep the id they are given.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReceiptDao_Impl implements ReceiptDao {
  // The database every statement and transaction below runs against.
  private final RoomDatabase __db;

  // Built once and shared by both insert methods.
  private final EntityInsertionAdapter<Receipt> __insertionAdapterOfReceipt;

  // Only builds the adapter; no SQL runs here.
  public ReceiptDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReceipt = new EntityInsertionAdapter<Receipt>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is bound as NULL so SQLite picks the next key; any other id replaces the row
        // holding it.
        return "INSERT OR REPLACE INTO `Receipt` (`receipt_id`,`transaction_id`,`party_id`,`receipt_amount`,`receipt_date_time`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Receipt value) {
        // Bound unchanged; the nullif in the SQL maps 0 to NULL.
        stmt.bindLong(1, value.getReceiptId());
        stmt.bindLong(2, value.getTransactionId());
        stmt.bindLong(3, value.getPartyId());
        stmt.bindDouble(4, value.getReceiptAmount());
        // The receipt date is nullable text, so a null date is stored as SQL NULL.
        if (value.getReceiptDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getReceiptDate());
        }
      }
    };
  }

  // Writes every receipt in the array in one transaction, so if any insert throws, none is kept.
  // No ids come back, so a caller that needs the key must set receiptId itself.
  @Override
  public Object insert(final Receipt[] receipts, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfReceipt.insert(receipts);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // The List form of insert, with the same transaction rules.
  @Override
  public Object insertAll(final List<Receipt> receipts,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfReceipt.insert(receipts);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(final Continuation<? super List<Receipt>> continuation) {
    // Lowest receipt number first.
    final String _sql = "SELECT * FROM Receipt ORDER BY receipt_id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Receipt>>() {
      @Override
      public List<Receipt> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Receipt> _result = new ArrayList<Receipt>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comDrarorioSingleposDatabaseModelReceipt(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Not a suspend function: it throws if called inside a suspending Room transaction, then queries
  // on the calling thread.
  @Override
  public Receipt findByPartyId(final String partyId) {
    // party_id has INTEGER affinity, so a text argument such as "5" is compared as the number 5.
    // The party's latest receipt is returned.
    final String _sql = "SELECT * FROM Receipt WHERE party_id = ? ORDER BY receipt_id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null partyId compares party_id = NULL, which is never true, so the result is null.
    if (partyId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, partyId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Receipt _result;
      // Because of DESC LIMIT 1 the first row has the party's highest receipt_id: receipts 3 and 8
      // give 8.
      if (_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comDrarorioSingleposDatabaseModelReceipt(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Object getLastReceiptNumber(final Continuation<? super Long> continuation) {
    // MAX over an empty table is NULL; it is returned as 0, so the next receipt is number 1.
    final String _sql = "SELECT MAX(receipt_id) as receipt_id FROM Receipt";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final long _result;
          // Both checks are needed because an aggregate over an empty table still returns one row,
          // holding NULL. With receipts 1, 2 and 5 the result is 5, even though 3 and 4 are
          // missing.
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getLong(0);
          } else {
            _result = 0L;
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
  public Object findById(final long receiptId, final Continuation<? super Receipt> continuation) {
    final String _sql = "SELECT * FROM Receipt WHERE receipt_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, receiptId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The signal lets a cancelled caller cancel the query, as in getAll.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Receipt>() {
      @Override
      public Receipt call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // An unknown id gives null.
          final Receipt _result;
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comDrarorioSingleposDatabaseModelReceipt(_cursor);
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

  // Maps the current row by column name; the three ids and the amount read NULL as 0.
  private Receipt __entityCursorConverter_comDrarorioSingleposDatabaseModelReceipt(
      @NonNull Cursor cursor) {
    final int _cursorIndexOfReceiptId = CursorUtil.getColumnIndexOrThrow(cursor, "receipt_id");
    final int _cursorIndexOfTransactionId = CursorUtil.getColumnIndexOrThrow(cursor, "transaction_id");
    final int _cursorIndexOfPartyId = CursorUtil.getColumnIndexOrThrow(cursor, "party_id");
    final int _cursorIndexOfReceiptAmount = CursorUtil.getColumnIndexOrThrow(cursor, "receipt_amount");
    final int _cursorIndexOfReceiptDate = CursorUtil.getColumnIndexOrThrow(cursor, "receipt_date_time");
    final Receipt _entity = new Receipt();
    _entity.setReceiptId(cursor.getLong(_cursorIndexOfReceiptId));
    _entity.setTransactionId(cursor.getLong(_cursorIndexOfTransactionId));
    _entity.setPartyId(cursor.getLong(_cursorIndexOfPartyId));
    _entity.setReceiptAmount(cursor.getDouble(_cursorIndexOfReceiptAmount));
    if (cursor.isNull(_cursorIndexOfReceiptDate)) {
      _entity.setReceiptDate(null);
    } else {
      _entity.setReceiptDate(cursor.getString(_cursorIndexOfReceiptDate));
    }
    return _entity;
  }

  // Empty: no column here needs a TypeConverter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
