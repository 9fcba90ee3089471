/*
 * Reads and writes rows of the BusinessCategory table, whose two text columns type_code and
 * type_name map onto a BusinessCategory object. Each statement and binding adapter is built once
 * in the constructor and reused against the one RoomDatabase they share. insert, delete,
 * findByName and findByCode are blocking calls. insertAll, deleteAll and getAll return Object and
 * take a Continuation, so they run through CoroutinesRoom and suspend the caller until done. Each
 * write runs inside its own transaction that commits only when setTransactionSuccessful is
 * reached, so a failure partway through leaves the table unchanged.
 */
package com.drarorio.singlepos.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drarorio.singlepos.database.model.BusinessCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class BusinessCategoryDao_Impl implements BusinessCategoryDao {
  /**
   * Database that every statement runs against; its begin/setSuccessful/end calls give each write
   * method all-or-nothing behaviour.
   */
  private final RoomDatabase __db;

  /**
   * Used by insert(): OR ABORT makes a row that breaks a table constraint fail the statement,
   * which throws out of insert and rolls back the whole batch.
   */
  private final EntityInsertionAdapter<BusinessCategory> __insertionAdapterOfBusinessCategory;

  /**
   * Used by insertAll(): OR REPLACE deletes any row that clashes on a constraint and writes the
   * new one in its place, so re-sending a list overwrites rather than fails.
   */
  private final EntityInsertionAdapter<BusinessCategory> __insertionAdapterOfBusinessCategory_1;

  /**
   * Binds only type_code, because the DELETE matches on that column alone.
   */
  private final EntityDeletionOrUpdateAdapter<BusinessCategory> __deletionAdapterOfBusinessCategory;

  /**
   * Single reusable statement for deleteAll; every acquire must be paired with a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BusinessCategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBusinessCategory = new EntityInsertionAdapter<BusinessCategory>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, BusinessCategory value) {
        // Slot 1 is type_code and slot 2 is type_name, in the column order of createQuery; a null
        // field is bound as SQL NULL because bindString rejects null.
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

      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `BusinessCategory` (`type_code`,`type_name`) VALUES (?,?)";
      }
    };
    // Binds exactly as the adapter above does; only the conflict clause of its query differs.
    this.__insertionAdapterOfBusinessCategory_1 = new EntityInsertionAdapter<BusinessCategory>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, BusinessCategory value) {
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

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BusinessCategory` (`type_code`,`type_name`) VALUES (?,?)";
      }
    };
    this.__deletionAdapterOfBusinessCategory = new EntityDeletionOrUpdateAdapter<BusinessCategory>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, BusinessCategory value) {
        // A null type_code binds NULL, which = never matches, so nothing is deleted.
        if (value.getTypeCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTypeCode());
        }
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `BusinessCategory` WHERE `type_code` = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite table names are case-insensitive, so this lower-case form reaches the same
        // BusinessCategory table.
        final String _query = "DELETE from businessCategory";
        return _query;
      }
    };
  }

  @Override
  public void insert(final BusinessCategory... businessCategory) {
    // Stops this blocking method from being called inside a suspending Room transaction, where it
    // could deadlock waiting on the transaction thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBusinessCategory.insert(businessCategory);
      // Only this call lets endTransaction commit; if the insert throws, it is skipped and the
      // finally block rolls back every row of the varargs batch.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object insertAll(final List<BusinessCategory> businessCategories,
      final Continuation<? super Unit> continuation) {
    // The true flag runs the callable in a transaction on Room's transaction dispatcher; the
    // caller suspends until it returns Unit.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // An explicit transaction makes the whole list commit or roll back together, so a failing
        // row leaves none of the list written.
        __db.beginTransaction();
        try {
          __insertionAdapterOfBusinessCategory_1.insert(businessCategories);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public void delete(final BusinessCategory businessCategory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the count of rows deleted, which is dropped here; an object whose type_code
      // matches no row deletes nothing and raises no error.
      __deletionAdapterOfBusinessCategory.handle(businessCategory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction and released after it ends, so the shared statement
        // stays with this call for the whole delete.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          // Removes every row; on an empty table it deletes zero rows and still commits.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(final Continuation<? super List<BusinessCategory>> continuation) {
    final String _sql = "SELECT * FROM businessCategory";
    // Zero bind arguments; the pooled query object goes back to the pool in the finally block
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Ties the running query to the coroutine, so cancelling the coroutine can cancel the query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means this read runs outside a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<BusinessCategory>>() {
      @Override
      public List<BusinessCategory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // SELECT * leaves column order to the table, so each column is found by name; a missing
          // column throws instead of reading the wrong field.
          final int _cursorIndexOfTypeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "type_code");
          final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "type_name");
          // Sized to the row count up front; an empty table gives an empty list, never null.
          final List<BusinessCategory> _result = new ArrayList<BusinessCategory>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BusinessCategory _item;
            _item = new BusinessCategory();
            final String _tmpTypeCode;
            // A SQL NULL becomes a null field on the object instead of an empty string.
            if (_cursor.isNull(_cursorIndexOfTypeCode)) {
              _tmpTypeCode = null;
            } else {
              _tmpTypeCode = _cursor.getString(_cursorIndexOfTypeCode);
            }
            _item.setTypeCode(_tmpTypeCode);
            final String _tmpTypeName;
            if (_cursor.isNull(_cursorIndexOfTypeName)) {
              _tmpTypeName = null;
            } else {
              _tmpTypeName = _cursor.getString(_cursorIndexOfTypeName);
            }
            _item.setTypeName(_tmpTypeName);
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
  public BusinessCategory findByName(final String typeName) {
    // An exact, case-sensitive match. Without ORDER BY, LIMIT 1 returns whichever match SQLite
    // reaches first.
    final String _sql = "SELECT * FROM businessCategory WHERE type_name = ? LIMIT 1";
    // One bind argument, for the type_name placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument makes = evaluate to NULL, so no row matches and the method returns null.
    if (typeName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, typeName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTypeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "type_code");
      final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "type_name");
      final BusinessCategory _result;
      // Only the first row is read; with no match the method returns null rather than throwing.
      if (_cursor.moveToFirst()) {
        _result = new BusinessCategory();
        final String _tmpTypeCode;
        if (_cursor.isNull(_cursorIndexOfTypeCode)) {
          _tmpTypeCode = null;
        } else {
          _tmpTypeCode = _cursor.getString(_cursorIndexOfTypeCode);
        }
        _result.setTypeCode(_tmpTypeCode);
        final String _tmpTypeName;
        if (_cursor.isNull(_cursorIndexOfTypeName)) {
          _tmpTypeName = null;
        } else {
          _tmpTypeName = _cursor.getString(_cursorIndexOfTypeName);
        }
        _result.setTypeName(_tmpTypeName);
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
  public BusinessCategory findByCode(final String typeCode) {
    // Same single-row lookup as findByName but keyed on type_code; a null code binds NULL, and =
    // against NULL is never true, so it returns null.
    final String _sql = "SELECT * FROM businessCategory WHERE type_code = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (typeCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, typeCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTypeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "type_code");
      final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "type_name");
      final BusinessCategory _result;
      if (_cursor.moveToFirst()) {
        _result = new BusinessCategory();
        final String _tmpTypeCode;
        if (_cursor.isNull(_cursorIndexOfTypeCode)) {
          _tmpTypeCode = null;
        } else {
          _tmpTypeCode = _cursor.getString(_cursorIndexOfTypeCode);
        }
        _result.setTypeCode(_tmpTypeCode);
        final String _tmpTypeName;
        if (_cursor.isNull(_cursorIndexOfTypeName)) {
          _tmpTypeName = null;
        } else {
          _tmpTypeName = _cursor.getString(_cursorIndexOfTypeName);
        }
        _result.setTypeName(_tmpTypeName);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because both mapped columns are plain strings that need no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
