/*
 * Stores and reads TaxRate rows, each with a nullable integer id, a double value and a nullable
 * text name, through one RoomDatabase. The constructor builds the write adapters and a shared
 * delete-all statement once, and later calls reuse them. Every write opens its own transaction and
 * commits only if all of its rows succeed. insert, delete and the two finders block the calling
 * thread, while insertAll, deleteAll and getAll run through CoroutinesRoom and deliver their
 * results through the given Continuation. The finders return one TaxRate or null, chosen by name
 * or by value.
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

import com.drarorio.singlepos.database.model.TaxRate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TaxRateDao_Impl implements TaxRateDao {
  private final RoomDatabase db;

  // Backs insert. OR ABORT turns a constraint conflict into an exception, and since the
  // transaction is then never marked successful, the whole call rolls back.
  private final EntityInsertionAdapter<TaxRate> __insertionAdapterOfTaxRate;

  // Backs insertAll. OR REPLACE removes a row that conflicts on a unique or primary key and writes
  // the new one, so the batch overwrites rather than fails.
  private final EntityInsertionAdapter<TaxRate> __insertionAdapterOfTaxRate_1;

  // Keyed on tax_id alone; the value and name of the passed TaxRate are not compared.
  private final EntityDeletionOrUpdateAdapter<TaxRate> __deletionAdapterOfTaxRate;

  // Compiled once and shared by deleteAll calls through acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TaxRateDao_Impl(@NonNull final RoomDatabase db) {
    this.db = db;
    this.__insertionAdapterOfTaxRate = new EntityInsertionAdapter<TaxRate>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `TaxRate` (`tax_id`,`tax_value`,`tax_name`) VALUES (?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, final TaxRate entity) {
        // Slot 1 takes tax_id as a long or as NULL; a null id leaves the stored value to the
        // table's own rules for that column.
        if (entity.getTaxId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getTaxId());
        }
        // Unlike the id and name, the value has no null check and is bound as a double in every
        // case.
        statement.bindDouble(2, entity.getTaxValue());
        if (entity.getTaxName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTaxName());
        }
      }
    };
    this.__insertionAdapterOfTaxRate_1 = new EntityInsertionAdapter<TaxRate>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `TaxRate` (`tax_id`,`tax_value`,`tax_name`) VALUES (?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, final TaxRate entity) {
        if (entity.getTaxId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getTaxId());
        }
        statement.bindDouble(2, entity.getTaxValue());
        if (entity.getTaxName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTaxName());
        }
      }
    };
    this.__deletionAdapterOfTaxRate = new EntityDeletionOrUpdateAdapter<TaxRate>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `TaxRate` WHERE `tax_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, final TaxRate entity) {
        // A null id binds NULL, and since NULL equals nothing in SQL, no row is deleted.
        if (entity.getTaxId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getTaxId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // taxRate and `TaxRate` name one table because SQLite table names ignore case; with no
        // WHERE clause every rate is removed.
        final String _query = "DELETE from taxRate";
        return _query;
      }
    };
  }

  @Override
  public void insert(final TaxRate... taxRate) {
    // Room rejects this blocking call when the calling thread is inside a suspending transaction.
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // All rows go in one transaction, so an exception on the second of three rows also undoes
      // the first.
      this.__insertionAdapterOfTaxRate.insert(taxRate);
      this.db.setTransactionSuccessful();
    } finally {
      // Runs on every path; without setTransactionSuccessful, ending the transaction rolls it
      // back.
      this.db.endTransaction();
    }
  }

  @Override
  public Object insertAll(final List<TaxRate> taxRates,
      final Continuation<? super Unit> continuation) {
    // The true flag runs the callable through Room's transactional coroutine dispatch; the Object
    // returned is Unit or the coroutine suspension marker.
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // Any number of rows, including an empty list, go in this one transaction.
          __insertionAdapterOfTaxRate_1.insert(taxRates);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public void delete(final TaxRate taxRate) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // The count of deleted rows is dropped; a TaxRate whose id matches no row deletes nothing
      // and raises no error.
      this.__deletionAdapterOfTaxRate.handle(taxRate);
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
        // Taken before the transaction and handed back in the finally after it ends, so a failed
        // delete still frees the statement.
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
  public Object getAll(final Continuation<? super List<TaxRate>> continuation) {
    final String _sql = "SELECT * FROM taxRate";
    // A pooled query with no bind arguments; it is released inside the callable's finally, once
    // reading ends.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read runs outside a transaction; the signal is there so the query can be
    // cancelled along with the coroutine.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<TaxRate>>() {
      @Override
      public List<TaxRate> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfTaxId = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_id");
          final int _cursorIndexOfTaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_value");
          final int _cursorIndexOfTaxName = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_name");
          // Preallocated to the row count; a table with no rows gives an empty list.
          final List<TaxRate> _result = new ArrayList<TaxRate>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TaxRate _item;
            _item = new TaxRate();
            final Long _tmpTaxId;
            // tax_id is read through a nullable Long so a NULL column stays null instead of
            // becoming 0.
            if (_cursor.isNull(_cursorIndexOfTaxId)) {
              _tmpTaxId = null;
            } else {
              _tmpTaxId = _cursor.getLong(_cursorIndexOfTaxId);
            }
            _item.setTaxId(_tmpTaxId);
            final double _tmpTaxValue;
            // No isNull check here, unlike the id and name: the column goes straight into a
            // double.
            _tmpTaxValue = _cursor.getDouble(_cursorIndexOfTaxValue);
            _item.setTaxValue(_tmpTaxValue);
            if (_cursor.isNull(_cursorIndexOfTaxName)) {
              _item.setTaxName(null);
            } else {
              _item.setTaxName(_cursor.getString(_cursorIndexOfTaxName));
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
  public TaxRate findByName(final String taxName) {
    // An exact, case-sensitive match. With LIMIT 1 and no ORDER BY, which of several matches
    // returns is not fixed.
    final String _sql = "SELECT * FROM taxRate WHERE tax_name = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument makes = yield NULL, so no row matches and the method returns null.
    if (taxName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, taxName);
    }
    // Same blocking-call guard as insert, applied after binding and before the query runs.
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfTaxId = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_id");
      final int _cursorIndexOfTaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_value");
      final int _cursorIndexOfTaxName = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_name");
      final TaxRate _result;
      // Only the first row is mapped; when nothing matched, the result is null.
      if (_cursor.moveToFirst()) {
        _result = new TaxRate();
        final Long _tmpTaxId;
        if (_cursor.isNull(_cursorIndexOfTaxId)) {
          _tmpTaxId = null;
        } else {
          _tmpTaxId = _cursor.getLong(_cursorIndexOfTaxId);
        }
        _result.setTaxId(_tmpTaxId);
        final double _tmpTaxValue;
        _tmpTaxValue = _cursor.getDouble(_cursorIndexOfTaxValue);
        _result.setTaxValue(_tmpTaxValue);
        if (_cursor.isNull(_cursorIndexOfTaxName)) {
          _result.setTaxName(null);
        } else {
          _result.setTaxName(_cursor.getString(_cursorIndexOfTaxName));
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // close and release run even when mapping throws, so the cursor and the pooled query are
      // always freed.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TaxRate findByCode(final String taxCode) {
    // The code of a tax rate is its value (the seed's "code" key is read into taxValue). The REAL
    // column turns the text argument into a number, so "7", "7.0" and a stored 7.0 are equal.
    final String _sql = "SELECT * FROM taxRate WHERE tax_value = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null code makes = yield NULL, so nothing matches and null comes back; when several rates
    // share a value, which one is returned is not fixed.
    if (taxCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, taxCode);
    }
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfTaxId = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_id");
      final int _cursorIndexOfTaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_value");
      final int _cursorIndexOfTaxName = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_name");
      final TaxRate _result;
      // The mapping below is the same as in findByName, including the nullable Long for tax_id.
      if (_cursor.moveToFirst()) {
        _result = new TaxRate();
        final Long _tmpTaxId;
        if (_cursor.isNull(_cursorIndexOfTaxId)) {
          _tmpTaxId = null;
        } else {
          _tmpTaxId = _cursor.getLong(_cursorIndexOfTaxId);
        }
        _result.setTaxId(_tmpTaxId);
        final double _tmpTaxValue;
        _tmpTaxValue = _cursor.getDouble(_cursorIndexOfTaxValue);
        _result.setTaxValue(_tmpTaxValue);
        if (_cursor.isNull(_cursorIndexOfTaxName)) {
          _result.setTaxName(null);
        } else {
          _result.setTaxName(_cursor.getString(_cursorIndexOfTaxName));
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
    // All three columns are plain long, double or text, so no type converter is needed.
    return Collections.emptyList();
  }
}
