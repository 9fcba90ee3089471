/*
 * Stores and reads Transaction rows through Room, copying each result row into a new Transaction
 * with one setter per column. Suspending methods wrap their work in a Callable that
 * CoroutinesRoom.execute runs off the caller's thread. The writes pass true so they run inside a
 * database transaction, and the reads pass a cancellation signal so a cancelled coroutine can stop
 * the query. findByCode instead blocks and runs on the calling thread. The database, one insertion
 * adapter and one reusable delete statement are built once in the constructor and shared by every
 * call.
 */
package com.drarorio.singlepos.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drarorio.singlepos.database.model.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TransactionDao_Impl implements TransactionDao {
  private final RoomDatabase db;

  // Used by both insert and insertAll. Because the statement is INSERT OR REPLACE, a row whose key
  // already exists is deleted and written again instead of raising a constraint error.
  private final EntityInsertionAdapter<Transaction> __insertionAdapterOfTransaction;

  // Compiled once, handed out by acquire and taken back by release, so each use must release it,
  // as deleteByReferenceId does in its finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByReferenceId;

  public TransactionDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfTransaction = new EntityInsertionAdapter<Transaction>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a Transaction that was never given an id is
        // not stored under key 0. If transaction_id is an INTEGER PRIMARY KEY, SQLite then assigns
        // the next rowid. Any other id, such as 42, is kept and replaces the row already holding
        // 42.
        return "INSERT OR REPLACE INTO `Transaction` (`transaction_id`,`transaction_type_code`,`reference_id`,`party_id`,`transaction_amount`,`transaction_date_time`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Transaction value) {
        // Placeholders are numbered from 1 in the column order of the query above, so a new column
        // must be added to both in the same position.
        stmt.bindLong(1, value.getTransactionId());
        // The strings are checked for null because bindString rejects null; the numeric fields
        // need no check.
        if (value.getTypeCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTypeCode());
        }
        stmt.bindLong(3, value.getReferenceId());
        stmt.bindLong(4, value.getPartyId());
        stmt.bindDouble(5, value.getTransactionAmount());
        if (value.getTransactionDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTransactionDate());
        }
      }
    };
    this.__preparedStmtOfDeleteByReferenceId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The type is matched too: a PAYMENT-IN row's reference_id is a receipt number, which can
        // equal an invoice id.
        return "DELETE FROM 'Transaction' WHERE reference_id = ? AND transaction_type_code = ?";
      }
    };
  }

  @Override
  public Object insert(final Transaction transaction, Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction in
        // the finally block rolls the insert back.
        db.beginTransaction();
        try {
          // Returns the row id SQLite reports for the written row, including when an existing row
          // was replaced.
          long _result = __insertionAdapterOfTransaction.insertAndReturnId(transaction);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<Transaction> transactions,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // All rows go in under one transaction, so a failure on any of them rolls back the ones
          // already inserted in this call. An empty list inserts nothing and still returns Unit.
          __insertionAdapterOfTransaction.insert(transactions);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(Continuation<? super List<Transaction>> $completion) {
    final String _sql = "SELECT * FROM 'Transaction'";
    // The query object comes from a shared pool. It is released in the finally block only after
    // the cursor is finished with it, so it must not be released earlier.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false because a read needs no transaction. The signal lets cancelling the calling coroutine
    // cancel the running query.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<Transaction>>() {
      @Override
      public List<Transaction> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Indices are looked up by name once per query. getColumnIndexOrThrow throws if a column
          // is absent rather than reading the wrong one.
          final int _cursorIndexOfTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_id");
          final int _cursorIndexOfTypeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_type_code");
          final int _cursorIndexOfReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "reference_id");
          final int _cursorIndexOfPartyId = CursorUtil.getColumnIndexOrThrow(_cursor, "party_id");
          final int _cursorIndexOfTransactionAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_amount");
          final int _cursorIndexOfTransactionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_date_time");
          // Sized from the row count so the list does not grow while filling. An empty table gives
          // an empty list, never null.
          final List<Transaction> _result = new ArrayList<Transaction>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Transaction _item;
            _item = new Transaction();
            _item.setTransactionId(_cursor.getLong(_cursorIndexOfTransactionId));
            if (_cursor.isNull(_cursorIndexOfTypeCode)) {
              _item.setTypeCode(null);
            } else {
              _item.setTypeCode(_cursor.getString(_cursorIndexOfTypeCode));
            }
            _item.setReferenceId(_cursor.getLong(_cursorIndexOfReferenceId));
            _item.setPartyId(_cursor.getLong(_cursorIndexOfPartyId));
            _item.setTransactionAmount(_cursor.getDouble(_cursorIndexOfTransactionAmount));
            if (_cursor.isNull(_cursorIndexOfTransactionDate)) {
              _item.setTransactionDate(null);
            } else {
              _item.setTransactionDate(_cursor.getString(_cursorIndexOfTransactionDate));
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object findByPartyId(final long partyId, Continuation<? super List<Transaction>> $completion) {
    // Dates are compared as text, so newest-first order holds only if the stored format sorts
    // lexically with the largest unit first. Under DESC, SQLite places NULL dates last.
    final String _sql = "SELECT * FROM 'Transaction' WHERE party_id = ? ORDER BY transaction_date_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, partyId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<Transaction>>() {
      @Override
      public List<Transaction> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_id");
          final int _cursorIndexOfTypeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_type_code");
          final int _cursorIndexOfReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "reference_id");
          final int _cursorIndexOfPartyId = CursorUtil.getColumnIndexOrThrow(_cursor, "party_id");
          final int _cursorIndexOfTransactionAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_amount");
          final int _cursorIndexOfTransactionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_date_time");
          final List<Transaction> _result = new ArrayList<Transaction>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Transaction _item;
            _item = new Transaction();
            _item.setTransactionId(_cursor.getLong(_cursorIndexOfTransactionId));
            if (_cursor.isNull(_cursorIndexOfTypeCode)) {
              _item.setTypeCode(null);
            } else {
              _item.setTypeCode(_cursor.getString(_cursorIndexOfTypeCode));
            }
            _item.setReferenceId(_cursor.getLong(_cursorIndexOfReferenceId));
            _item.setPartyId(_cursor.getLong(_cursorIndexOfPartyId));
            _item.setTransactionAmount(_cursor.getDouble(_cursorIndexOfTransactionAmount));
            if (_cursor.isNull(_cursorIndexOfTransactionDate)) {
              _item.setTransactionDate(null);
            } else {
              _item.setTransactionDate(_cursor.getString(_cursorIndexOfTransactionDate));
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object findTransactionValueByPartyId(final long partyId,
      Continuation<? super Double> $completion) {
    // SUM over no rows is NULL, not 0, so a party with no transactions yields null. Amounts 10.5
    // and -3.0 yield 7.5. The value is read by index 0, not by its alias.
    final String _sql = "SELECT SUM(transaction_amount) as transaction_amount FROM 'Transaction' WHERE party_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, partyId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Double>() {
      @Override
      public Double call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final Double _result;
          // An aggregate without GROUP BY returns exactly one row, so the else branch is only a
          // guard.
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getDouble(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Transaction findByCode(final String typeCode) {
    // An exact, case-sensitive match. With LIMIT 1, only one of several matching rows is returned.
    final String _sql = "SELECT * FROM 'Transaction' WHERE transaction_type_code = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null code binds NULL. = NULL never matches, so the method then returns null.
    if (typeCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, typeCode);
    }
    // Room throws here when a suspending transaction is open on the database but the calling
    // thread is outside it, because this blocking query would escape that transaction.
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_id");
      final int _cursorIndexOfTypeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_type_code");
      final int _cursorIndexOfReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "reference_id");
      final int _cursorIndexOfPartyId = CursorUtil.getColumnIndexOrThrow(_cursor, "party_id");
      final int _cursorIndexOfTransactionAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_amount");
      final int _cursorIndexOfTransactionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_date_time");
      final Transaction _result;
      // moveToFirst is false when nothing matches, which gives null; otherwise only the first row
      // is read.
      if(_cursor.moveToFirst()) {
        _result = new Transaction();
        _result.setTransactionId(_cursor.getLong(_cursorIndexOfTransactionId));
        if (_cursor.isNull(_cursorIndexOfTypeCode)) {
          _result.setTypeCode(null);
        } else {
          _result.setTypeCode(_cursor.getString(_cursorIndexOfTypeCode));
        }
        _result.setReferenceId(_cursor.getLong(_cursorIndexOfReferenceId));
        _result.setPartyId(_cursor.getLong(_cursorIndexOfPartyId));
        _result.setTransactionAmount(_cursor.getDouble(_cursorIndexOfTransactionAmount));
        if (_cursor.isNull(_cursorIndexOfTransactionDate)) {
          _result.setTransactionDate(null);
        } else {
          _result.setTransactionDate(_cursor.getString(_cursorIndexOfTransactionDate));
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because each column here maps directly to a long, double or String, so Room needs no
  // type converter for this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object deleteByReferenceId(final long referenceId, final String typeCode,
      Continuation<? super Integer> $completion) {
    // The shared statement is acquired and bound inside the Callable on the executor thread, so it
    // is never held across a suspension.
    return CoroutinesRoom.execute(db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByReferenceId.acquire();
        _stmt.bindLong(1, referenceId);
        // typeCode must not be null: unlike the insert binding there is no bindNull branch, and
        // bindString rejects null.
        _stmt.bindString(2, typeCode);
        db.beginTransaction();
        try {
          // Returns the number of rows removed, which is 0 when no row matches both values.
          final int _result = _stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
          return _result;
        } finally {
          // Ending the transaction before releasing keeps the statement out of the pool until the
          // delete has committed or rolled back.
          db.endTransaction();
          __preparedStmtOfDeleteByReferenceId.release(_stmt);
        }
      }
    }, $completion);
  }
}
