/*
 * Maps State objects to rows of the State table through one RoomDatabase, with the code and name
 * columns each read and written as text or NULL. The constructor builds the write adapters and a
 * shared delete-all statement once, and later calls reuse them. Each write runs inside its own
 * transaction, so a failure partway leaves the table as it was. insert, delete and the two finders
 * block the calling thread, while insertAll, deleteAll and getAll hand their work to
 * CoroutinesRoom and finish through the given Continuation. Reads map each cursor row to a new
 * State and copy NULL columns as null.
 */
package com.drarorio.singlepos.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drarorio.singlepos.database.model.State;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StateDao_Impl implements StateDao {
  private final RoomDatabase db;

  // Used by insert. OR ABORT makes a row that breaks a table constraint throw, and because the
  // surrounding transaction is then never marked successful, every row of that call rolls back.
  private final EntityInsertionAdapter<State> __insertionAdapterOfState;

  // Used by insertAll. OR REPLACE deletes any existing row that conflicts on a unique or primary
  // key and writes the new row in its place, so a conflicting insert overwrites instead of
  // failing.
  private final EntityInsertionAdapter<State> __insertionAdapterOfState_1;

  // Matches rows by state_code only; the name of the passed State plays no part in the delete.
  private final EntityDeletionOrUpdateAdapter<State> __deletionAdapterOfState;

  // One compiled statement shared by deleteAll calls; acquire and release must pair so the next
  // caller can take it again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public StateDao_Impl(@NonNull final RoomDatabase db) {
    this.db = db;
    this.__insertionAdapterOfState = new EntityInsertionAdapter<State>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `State` (`state_code`,`state_name`) VALUES (?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, final State entity) {
        // Parameters are 1-based and follow the column list above: 1 is state_code, 2 is
        // state_name. A null field binds SQL NULL rather than throwing.
        if (entity.getStateCode() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getStateCode());
        }
        if (entity.getStateName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getStateName());
        }
      }
    };
    this.__insertionAdapterOfState_1 = new EntityInsertionAdapter<State>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `State` (`state_code`,`state_name`) VALUES (?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, final State entity) {
        if (entity.getStateCode() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getStateCode());
        }
        if (entity.getStateName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getStateName());
        }
      }
    };
    this.__deletionAdapterOfState = new EntityDeletionOrUpdateAdapter<State>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `State` WHERE `state_code` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, final State entity) {
        // A null code binds NULL, and since NULL = NULL is not true in SQL, such a delete removes
        // no row.
        if (entity.getStateCode() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getStateCode());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // SQLite table names ignore case, so state here and `State` in the adapters name the same
        // table; with no WHERE clause every row is removed.
        final String _query = "DELETE FROM state";
        return _query;
      }
    };
  }

  @Override
  public void insert(final State... state) {
    // Room rejects this blocking call when the calling thread is inside a suspending transaction.
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // All rows of the varargs array go in one transaction; an empty array inserts nothing and
      // commits an empty transaction.
      this.__insertionAdapterOfState.insert(state);
      this.db.setTransactionSuccessful();
    } finally {
      // Runs on every path; if setTransactionSuccessful did not run, ending the transaction rolls
      // it back.
      this.db.endTransaction();
    }
  }

  @Override
  public Object insertAll(final List<State> states, final Continuation<? super Unit> continuation) {
    // The true flag runs the callable through Room's transactional coroutine dispatch; the Object
    // returned is the suspend result, Unit or the coroutine suspension marker, not the rows.
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // The whole list shares one transaction, so a failure on the third of five rows leaves
          // none of the five written.
          __insertionAdapterOfState_1.insert(states);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public void delete(final State state) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // handle binds the code and runs the delete; its count of removed rows is dropped, so
      // deleting a code that is not stored succeeds silently.
      this.__deletionAdapterOfState.handle(state);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction and released in the finally after it ends, so a throw
        // from executeUpdateDelete still returns the statement for reuse.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(final Continuation<? super List<State>> continuation) {
    final String _sql = "SELECT * FROM state";
    // A pooled query sized for zero bind arguments; it is released only in the callable's finally,
    // once the rows are read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read needs no transaction; the cancellation signal ties the query to the
    // coroutine's cancellation.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<State>>() {
      @Override
      public List<State> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column positions are looked up once before the loop; a missing column throws instead
          // of reading the wrong field.
          final int _cursorIndexOfStateCode = CursorUtil.getColumnIndexOrThrow(_cursor, "state_code");
          final int _cursorIndexOfStateName = CursorUtil.getColumnIndexOrThrow(_cursor, "state_name");
          // Sized to the row count up front; an empty table yields an empty list, never null.
          final List<State> _result = new ArrayList<State>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final State _item;
            _item = new State();
            if (_cursor.isNull(_cursorIndexOfStateCode)) {
              _item.setStateCode(null);
            } else {
              _item.setStateCode(_cursor.getString(_cursorIndexOfStateCode));
            }
            if (_cursor.isNull(_cursorIndexOfStateName)) {
              _item.setStateName(null);
            } else {
              _item.setStateName(_cursor.getString(_cursorIndexOfStateName));
            }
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
  public State findByName(final String stateName) {
    // An exact, case-sensitive match on the name. With LIMIT 1 and no ORDER BY, which of several
    // matches returns is not fixed.
    final String _sql = "SELECT * FROM state WHERE state_name = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument makes = yield NULL, so no row matches and the method returns null.
    if (stateName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, stateName);
    }
    // Same blocking-call guard as insert, checked after binding and before the query runs.
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfStateCode = CursorUtil.getColumnIndexOrThrow(_cursor, "state_code");
      final int _cursorIndexOfStateName = CursorUtil.getColumnIndexOrThrow(_cursor, "state_name");
      final State _result;
      // moveToFirst is false when nothing matched, which gives null; otherwise only the first row
      // is mapped.
      if (_cursor.moveToFirst()) {
        _result = new State();
        if (_cursor.isNull(_cursorIndexOfStateCode)) {
          _result.setStateCode(null);
        } else {
          _result.setStateCode(_cursor.getString(_cursorIndexOfStateCode));
        }
        if (_cursor.isNull(_cursorIndexOfStateName)) {
          _result.setStateName(null);
        } else {
          _result.setStateName(_cursor.getString(_cursorIndexOfStateName));
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both close and release run even when mapping throws, so neither the cursor nor the pooled
      // query is left open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public State findByCode(final String stateCode) {
    // Same steps as findByName but keyed on state_code; a null code or no match returns null, and
    // with no ORDER BY, which of several rows with the same code comes back is not fixed.
    final String _sql = "SELECT * FROM state WHERE state_code = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (stateCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, stateCode);
    }
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfStateCode = CursorUtil.getColumnIndexOrThrow(_cursor, "state_code");
      final int _cursorIndexOfStateName = CursorUtil.getColumnIndexOrThrow(_cursor, "state_name");
      final State _result;
      if (_cursor.moveToFirst()) {
        _result = new State();
        if (_cursor.isNull(_cursorIndexOfStateCode)) {
          _result.setStateCode(null);
        } else {
          _result.setStateCode(_cursor.getString(_cursorIndexOfStateCode));
        }
        if (_cursor.isNull(_cursorIndexOfStateName)) {
          _result.setStateName(null);
        } else {
          _result.setStateName(_cursor.getString(_cursorIndexOfStateName));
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

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No column needs a type converter, since both are stored as text.
    return Collections.emptyList();
  }
}
