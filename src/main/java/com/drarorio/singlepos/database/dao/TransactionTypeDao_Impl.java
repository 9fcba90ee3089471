/*
 * Stores and looks up TransactionType rows through Room, each a type code with a name. Two
 * insertion adapters share the same column binding but differ in conflict handling. insert uses
 * the aborting adapter and fails on a constraint conflict such as a repeated key, while insertAll
 * uses the replacing adapter and overwrites. insert, findByName and findByCode block on the
 * calling thread, while insertAll and getAll run through CoroutinesRoom.execute. Each query
 * borrows a pooled statement and releases it with its cursor in a finally block.
 */
package com.drarorio.singlepos.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drarorio.singlepos.database.model.TransactionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TransactionTypeDao_Impl implements TransactionTypeDao {
  private final RoomDatabase db;

  // INSERT OR ABORT: a row that breaks a uniqueness or key constraint makes the insert throw
  // instead of overwriting.
  private final EntityInsertionAdapter<TransactionType> __insertionAdapterOfTransactionType;

  // Same columns and binding as the adapter above. Only the conflict clause differs, so a row
  // colliding on a key replaces the stored one.
  private final EntityInsertionAdapter<TransactionType> __replaceAdapterOfTransactionType;

  public TransactionTypeDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfTransactionType = new EntityInsertionAdapter<TransactionType>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `TransactionType` (`type_code`,`type_name`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransactionType value) {
        // Both columns may be bound as NULL; whether NULL is accepted depends on the table's
        // constraints.
        if (value.getTypeCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTypeCode());
        }
        if (value.getTypeName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTypeName());
        }
      }
    };
    this.__replaceAdapterOfTransactionType = new EntityInsertionAdapter<TransactionType>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `TransactionType` (`type_code`,`type_name`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransactionType value) {
        if (value.getTypeCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTypeCode());
        }
        if (value.getTypeName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTypeName());
        }
      }
    };
  }

  @Override
  public void insert(final TransactionType... transactionType) {
    // Room throws here when a suspending transaction is open but this thread is outside it.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // The varargs go in under one transaction. If the second of three rows conflicts, the abort
      // throws, setTransactionSuccessful is skipped, and the first row is rolled back too. Calling
      // with no arguments inserts nothing.
      __insertionAdapterOfTransactionType.insert(transactionType);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public Object insertAll(final List<TransactionType> transactionTypes,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // Rows that collide on a unique or key column replace the stored ones, so calling again
          // with the same list does not fail.
          __replaceAdapterOfTransactionType.insert(transactionTypes);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(Continuation<? super List<TransactionType>> $completion) {
    // SQLite matches table names regardless of case, so transactionType names the TransactionType
    // table.
    final String _sql = "SELECT * FROM transactionType";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<TransactionType>>() {
      @Override
      public List<TransactionType> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfTypeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "type_code");
          final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "type_name");
          // An empty table yields an empty list, not null.
          final List<TransactionType> _result = new ArrayList<TransactionType>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TransactionType _item;
            _item = new TransactionType();
            if (_cursor.isNull(_cursorIndexOfTypeCode)) {
              _item.setTypeCode(null);
            } else {
              _item.setTypeCode(_cursor.getString(_cursorIndexOfTypeCode));
            }
            if (_cursor.isNull(_cursorIndexOfTypeName)) {
              _item.setTypeName(null);
            } else {
              _item.setTypeName(_cursor.getString(_cursorIndexOfTypeName));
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
  public TransactionType findByName(final String typeName) {
    // An exact, case-sensitive match. Only the first match is returned. A null name binds NULL,
    // which matches nothing, so the result is null.
    final String _sql = "SELECT * FROM transactionType WHERE type_name = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (typeName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, typeName);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfTypeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "type_code");
      final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "type_name");
      final TransactionType _result;
      // Only the first row is read. A miss gives null rather than throwing.
      if(_cursor.moveToFirst()) {
        _result = new TransactionType();
        if (_cursor.isNull(_cursorIndexOfTypeCode)) {
          _result.setTypeCode(null);
        } else {
          _result.setTypeCode(_cursor.getString(_cursorIndexOfTypeCode));
        }
        if (_cursor.isNull(_cursorIndexOfTypeName)) {
          _result.setTypeName(null);
        } else {
          _result.setTypeName(_cursor.getString(_cursorIndexOfTypeName));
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

  @Override
  public TransactionType findByCode(final String typeCode) {
    // The code is matched exactly, as the DAO declares.
    final String _sql = "SELECT * FROM transactionType WHERE type_code = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in findByName, a null code binds NULL, which never matches with =, so the result is null.
    if (typeCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, typeCode);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfTypeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "type_code");
      final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "type_name");
      final TransactionType _result;
      if(_cursor.moveToFirst()) {
        _result = new TransactionType();
        if (_cursor.isNull(_cursorIndexOfTypeCode)) {
          _result.setTypeCode(null);
        } else {
          _result.setTypeCode(_cursor.getString(_cursorIndexOfTypeCode));
        }
        if (_cursor.isNull(_cursorIndexOfTypeName)) {
          _result.setTypeName(null);
        } else {
          _result.setTypeName(_cursor.getString(_cursorIndexOfTypeName));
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

  // Empty because both columns are Strings, so no type converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
