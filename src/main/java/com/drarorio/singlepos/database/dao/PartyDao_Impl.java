/*
 * Keeps parties, each with name, contact details, GST number and a running balance, and finds them
 * by id, exact name or number, or partial text. Writes share one pattern: an adapter built in the
 * constructor binds the Party and runs inside a transaction the method opens and ends. The insert
 * and update adapters bind through bindParty; the delete adapter binds only pid. Text arguments of
 * reads go through bindText, and the prepared query then goes to queryList for many rows or
 * queryOne for the first row or null. loadAllByIds is the only method that blocks the caller's
 * thread; every other public method runs under CoroutinesRoom.execute.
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
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drarorio.singlepos.database.model.Party;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Reads and writes Party rows (primary key pid). The searches take the text as typed and match it
 * anywhere in the name or mobile number: the SQL wraps the argument in % itself.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PartyDao_Impl implements PartyDao {
  // The database that every adapter, query and transaction in this class uses; set once in the
  // constructor.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Party> __insertionAdapterOfParty;

  // Matches the row by pid alone; the other fields of the Party passed in are ignored.
  private final EntityDeletionOrUpdateAdapter<Party> __deletionAdapterOfParty;

  // Rewrites all ten columns of the row whose pid matches, with the current values of the Party
  // passed in.
  private final EntityDeletionOrUpdateAdapter<Party> __updateAdapterOfParty;

  public PartyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfParty = new EntityInsertionAdapter<Party>(__db) {
      @Override
      public String createQuery() {
        // A null pid is bound as NULL, so SQLite assigns a fresh key. A restored party keeps its
        // pid, and OR REPLACE overwrites a row already holding it.
        return "INSERT OR REPLACE INTO `Party` (`pid`,`party_name`,`mobile_number`,`email_address`,`party_address`,`party_state`,`gst_number`,`party_balance`,`created_date_time`,`updated_date_time`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Party value) {
        bindParty(stmt, value);
      }
    };
    this.__deletionAdapterOfParty = new EntityDeletionOrUpdateAdapter<Party>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Party` WHERE `pid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Party value) {
        // pid = NULL is never true in SQL, so deleting a party that has no pid removes nothing.
        if (value.getPid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getPid());
        }
      }
    };
    this.__updateAdapterOfParty = new EntityDeletionOrUpdateAdapter<Party>(__db) {
      @Override
      public String createQuery() {
        // A party without a pid matches no row, so update returns 0 and callers insert it instead.
        return "UPDATE OR ABORT `Party` SET `pid` = ?,`party_name` = ?,`mobile_number` = ?,`email_address` = ?,`party_address` = ?,`party_state` = ?,`gst_number` = ?,`party_balance` = ?,`created_date_time` = ?,`updated_date_time` = ? WHERE `pid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Party value) {
        // Positions 1 to 10 carry the new values and 11 the WHERE key. Both come from the same
        // pid, so an update never moves a row to another key.
        bindParty(stmt, value);
        if (value.getPid() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getPid());
        }
      }
    };
  }

  // Bind positions 1 to 10 follow the column order of the insert and update statements.
  private static void bindParty(SupportSQLiteStatement stmt, Party value) {
    // Each object field is checked and bound as NULL when absent, so a partly filled Party can
    // still be written.
    if (value.getPid() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindLong(1, value.getPid());
    }
    if (value.getPartyName() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getPartyName());
    }
    if (value.getMobileNumber() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getMobileNumber());
    }
    if (value.getEmailAddress() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getEmailAddress());
    }
    if (value.getPartyAddress() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getPartyAddress());
    }
    if (value.getPartyState() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getPartyState());
    }
    if (value.getGstNumber() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getGstNumber());
    }
    // The balance may be null; a NULL balance fails party_balance < 0, so such a party never
    // appears among the due parties.
    if (value.getPartyBalance() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindDouble(8, value.getPartyBalance());
    }
    // The timestamps are primitives and are always bound.
    stmt.bindLong(9, value.getCreatedDateTime());
    stmt.bindLong(10, value.getUpdatedDateTime());
  }

  @Override
  public Object insert(final Party party, final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // The new row's pid, which callers copy back onto the party.
          long _result = __insertionAdapterOfParty.insertAndReturnId(party);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertAll(final List<Party> parties,
      final Continuation<? super List<Long>> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // One transaction for the list; the ids come back in list order, and a failure partway
          // rolls back every row of the batch.
          List<Long> _result = __insertionAdapterOfParty.insertAndReturnIdsList(parties);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final Party party, final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        int _total = 0;
        __db.beginTransaction();
        try {
          // The number of rows changed: 0 when no row has this party's pid.
          _total += __updateAdapterOfParty.handle(party);
          // Reached only if handle did not throw. With UPDATE OR ABORT, a constraint failure
          // throws instead, and endTransaction then rolls the change back.
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final Party party, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows removed, but this method returns Unit, so callers
          // cannot tell whether a row matched.
          __deletionAdapterOfParty.handle(party);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(final Continuation<? super List<Party>> continuation) {
    // No ORDER BY, so the order of the list is not fixed.
    final String _sql = "SELECT * FROM Party";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return queryList(_statement, continuation);
  }

  @Override
  public List<Party> loadAllByIds(final int[] partyIds) {
    // The IN list gets one placeholder per id: ids {3, 7} give "SELECT * FROM Party WHERE pid IN
    // (?,?)", with 3 bound at 1 and 7 at 2.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM Party WHERE pid IN (");
    final int _inputSize = partyIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    // Each id is bound in array order, starting at index 1 as SQLite bind indexes do.
    for (int _item : partyIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // Throws if this blocking call is made inside a transaction that a suspending call has opened.
    __db.assertNotSuspendingTransaction();
    // Runs on the caller's thread and returns only when every row has been read.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Party> _result = new ArrayList<Party>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comDrarorioSingleposDatabaseModelParty(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Object findMobileNumbers(final String mobileNumber,
      final Continuation<? super List<String>> continuation) {
    // The text is not escaped, so a % or _ in it acts as a wildcard too; SQLite's LIKE ignores the
    // case of ASCII letters by default.
    final String _sql = "SELECT mobile_number FROM Party WHERE mobile_number LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    bindText(_statement, 1, mobileNumber);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Only the number column is returned, one entry per matching party, with duplicates kept
          // and no fixed order.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(_cursor.isNull(0) ? null : _cursor.getString(0));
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
  public Object findByMobileNumber(final String mobileNumber,
      final Continuation<? super Party> continuation) {
    // An exact match on the whole number; a null number matches no row and gives null.
    final String _sql = "SELECT * FROM Party WHERE mobile_number = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    bindText(_statement, 1, mobileNumber);
    return queryOne(_statement, continuation);
  }

  @Override
  public Object findParty(final String query, final Continuation<? super List<Party>> continuation) {
    // Part of a name or of a mobile number finds the party: "98" matches 9876543210.
    final String _sql = "SELECT * FROM Party WHERE party_name LIKE '%' || ? || '%' OR mobile_number LIKE '%' || ? || '%' ORDER BY party_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // The same text fills both placeholders, so one typed string is matched against the name and
    // the number.
    bindText(_statement, 1, query);
    bindText(_statement, 2, query);
    return queryList(_statement, continuation);
  }

  @Override
  public Object findDueParty(final String query, final Continuation<? super List<Party>> continuation) {
    // The same match as findParty, kept to parties that owe money (a balance below 0).
    final String _sql = "SELECT * FROM Party WHERE (party_name LIKE '%' || ? || '%' OR mobile_number LIKE '%' || ? || '%') AND party_balance < 0 ORDER BY party_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    bindText(_statement, 1, query);
    bindText(_statement, 2, query);
    return queryList(_statement, continuation);
  }

  @Override
  public Object findByName(final String partyName, final Continuation<? super Party> continuation) {
    // An exact match; when several parties share the name, only one comes back, and with no ORDER
    // BY which one is not fixed.
    final String _sql = "SELECT * FROM Party WHERE party_name = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    bindText(_statement, 1, partyName);
    return queryOne(_statement, continuation);
  }

  @Override
  public Object findPartiesByName(final String partyName,
      final Continuation<? super List<Party>> continuation) {
    // Matches partial text in the name only; the number is not searched, unlike findParty.
    final String _sql = "SELECT * FROM Party WHERE party_name LIKE '%' || ? || '%' ORDER BY party_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    bindText(_statement, 1, partyName);
    return queryList(_statement, continuation);
  }

  @Override
  public Object findByPartyId(final long partyId, final Continuation<? super Party> continuation) {
    // An unknown pid gives null.
    final String _sql = "SELECT * FROM Party WHERE pid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The id is bound directly as a long, so no null check is needed.
    _statement.bindLong(1, partyId);
    return queryOne(_statement, continuation);
  }

  @Override
  public Object getAllDueCustomers(final Continuation<? super List<Party>> continuation) {
    // A balance below 0 is money the customer owes, as total_dues counts it in InvoiceHeaderDao.
    final String _sql = "SELECT * FROM Party WHERE party_balance < 0 ORDER BY party_name";
    // No bind arguments, so the pooled query is sized for zero.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return queryList(_statement, continuation);
  }

  private static void bindText(RoomSQLiteQuery statement, int index, String value) {
    // A null argument binds NULL, which LIKE and = never match, so the query returns no rows.
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  // Runs a prepared SELECT * query as a read and maps every row to a Party; gives an empty list
  // when nothing matches.
  private Object queryList(final RoomSQLiteQuery _statement,
      final Continuation<? super List<Party>> continuation) {
    // Cancelling the calling coroutine fires this signal, which can stop the query while it runs.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Party>>() {
      @Override
      public List<Party> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Party> _result = new ArrayList<Party>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comDrarorioSingleposDatabaseModelParty(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          // Runs in finally, so the pooled query goes back even when reading a row throws.
          _statement.release();
        }
      }
    }, continuation);
  }

  // Shared by the three single-row lookups; each of their queries carries LIMIT 1, so at most one
  // row is read.
  private Object queryOne(final RoomSQLiteQuery _statement,
      final Continuation<? super Party> continuation) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Party>() {
      @Override
      public Party call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Party _result;
          // moveToFirst is false on an empty cursor, which makes the result null rather than an
          // exception.
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comDrarorioSingleposDatabaseModelParty(_cursor);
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

  private Party __entityCursorConverter_comDrarorioSingleposDatabaseModelParty(
      @NonNull Cursor cursor) {
    // Columns are found by name for each row, so a missing column makes getColumnIndexOrThrow
    // throw.
    final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(cursor, "pid");
    final int _cursorIndexOfPartyName = CursorUtil.getColumnIndexOrThrow(cursor, "party_name");
    final int _cursorIndexOfMobileNumber = CursorUtil.getColumnIndexOrThrow(cursor, "mobile_number");
    final int _cursorIndexOfEmailAddress = CursorUtil.getColumnIndexOrThrow(cursor, "email_address");
    final int _cursorIndexOfPartyAddress = CursorUtil.getColumnIndexOrThrow(cursor, "party_address");
    final int _cursorIndexOfPartyState = CursorUtil.getColumnIndexOrThrow(cursor, "party_state");
    final int _cursorIndexOfGstNumber = CursorUtil.getColumnIndexOrThrow(cursor, "gst_number");
    final int _cursorIndexOfPartyBalance = CursorUtil.getColumnIndexOrThrow(cursor, "party_balance");
    final int _cursorIndexOfCreatedDateTime = CursorUtil.getColumnIndexOrThrow(cursor, "created_date_time");
    final int _cursorIndexOfUpdatedDateTime = CursorUtil.getColumnIndexOrThrow(cursor, "updated_date_time");
    final Party _entity = new Party();
    // pid and balance are boxed, so a NULL column comes back as null rather than 0; for the
    // balance, that keeps an unknown balance apart from a zero one.
    _entity.setPid(cursor.isNull(_cursorIndexOfPid) ? null : cursor.getLong(_cursorIndexOfPid));
    _entity.setPartyName(cursor.isNull(_cursorIndexOfPartyName) ? null : cursor.getString(_cursorIndexOfPartyName));
    _entity.setMobileNumber(cursor.isNull(_cursorIndexOfMobileNumber) ? null : cursor.getString(_cursorIndexOfMobileNumber));
    _entity.setEmailAddress(cursor.isNull(_cursorIndexOfEmailAddress) ? null : cursor.getString(_cursorIndexOfEmailAddress));
    _entity.setPartyAddress(cursor.isNull(_cursorIndexOfPartyAddress) ? null : cursor.getString(_cursorIndexOfPartyAddress));
    _entity.setPartyState(cursor.isNull(_cursorIndexOfPartyState) ? null : cursor.getString(_cursorIndexOfPartyState));
    _entity.setGstNumber(cursor.isNull(_cursorIndexOfGstNumber) ? null : cursor.getString(_cursorIndexOfGstNumber));
    _entity.setPartyBalance(cursor.isNull(_cursorIndexOfPartyBalance) ? null : cursor.getDouble(_cursorIndexOfPartyBalance));
    // The timestamps are read as primitives, with no null check.
    _entity.setCreatedDateTime(cursor.getLong(_cursorIndexOfCreatedDateTime));
    _entity.setUpdatedDateTime(cursor.getLong(_cursorIndexOfUpdatedDateTime));
    return _entity;
  }

  // Every column maps to a long, double or String, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
