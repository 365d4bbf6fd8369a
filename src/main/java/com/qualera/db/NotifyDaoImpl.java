/*
 * Implements NotifyDao over notify_table using Room's adapter classes. The constructor prepares
 * insert and update adapters and a shared delete statement, and each write method runs inside a
 * transaction. The two reads return LiveData built on ComputableLiveData, which runs the query on
 * the database's query executor. It re-runs the query when the InvalidationTracker reports a
 * change to notify_table.
 */
package com.qualera.db;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class NotifyDaoImpl implements NotifyDao {
  /**
   * Database whose transactions, query executor and invalidation tracker every method uses.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Notification2> __insertionAdapterOfNotification2;

  private final EntityDeletionOrUpdateAdapter<Notification2> __updateAdapterOfNotification2;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public NotifyDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotification2 = new EntityInsertionAdapter<Notification2>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) lets an unsaved entity with id 0 get a new row id; OR IGNORE skips a row
        // that breaks a constraint instead of failing.
        return "INSERT OR IGNORE INTO `notify_table`(`id`,`hash`,`title`,`category`,`body`,`action`,`read`,`deadline_date`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notification2 value) {
        stmt.bindLong(1, value.id);
        if (value.hash == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.hash);
        }
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.category == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.category);
        }
        if (value.body == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.body);
        }
        if (value.action == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.action);
        }
        final int _tmp;
        // SQLite has no boolean type, so read is stored as 1 or 0 and mapped back with != 0 when
        // loaded.
        _tmp = value.read ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.deadlineDate);
        stmt.bindLong(9, value.entryDate);
      }
    };
    this.__updateAdapterOfNotification2 = new EntityDeletionOrUpdateAdapter<Notification2>(__db) {
      @Override
      public String createQuery() {
        // id appears twice: param 1 in SET and param 10 in WHERE both get value.id, so the row
        // keeps its id and only the other columns change.
        return "UPDATE OR ABORT `notify_table` SET `id` = ?,`hash` = ?,`title` = ?,`category` = ?,`body` = ?,`action` = ?,`read` = ?,`deadline_date` = ?,`entry_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notification2 value) {
        stmt.bindLong(1, value.id);
        if (value.hash == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.hash);
        }
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.category == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.category);
        }
        if (value.body == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.body);
        }
        if (value.action == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.action);
        }
        final int _tmp;
        _tmp = value.read ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.deadlineDate);
        stmt.bindLong(9, value.entryDate);
        // The WHERE binding picks the row; an entity whose id matches nothing updates zero rows
        // without error.
        stmt.bindLong(10, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM notify_table";
        return _query;
      }
    };
    // Built but never kept; no method deletes a single row.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM notify_table WHERE `id`=?";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertAll(final List<Notification2> objs) {
    __db.beginTransaction();
    try {
      // Ids line up with objs; an ignored row gives -1.
      final List<Long> _result = __insertionAdapterOfNotification2.insertAndReturnIdsList(objs);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Always ends the transaction; if setTransactionSuccessful did not run, the inserts are
      // rolled back.
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<Notification2> objs) {
    __db.beginTransaction();
    try {
      // Runs the update once per entity; with OR ABORT a constraint failure throws, the
      // transaction is not marked successful, and endTransaction rolls back every update of the
      // batch.
      __updateAdapterOfNotification2.handleMultiple(objs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is held from acquire to release, so a concurrent caller gets its own
    // instead of this one.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Notification2>> getAll() {
    final String _sql = "SELECT * FROM notify_table ORDER BY entry_date DESC";
    // The query is acquired once here and reused by every recomputation; it goes back to the pool
    // only in finalize, when the LiveData holder is collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<Notification2>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Notification2> compute() {
        // The observer is registered on the first compute, which happens when the LiveData first
        // becomes active; the tracker holds it weakly, so this field is what keeps it alive.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("notify_table") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // invalidate() schedules another compute, so observers get a fresh list after any
              // write to notify_table.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Runs on the query executor thread, not the caller's.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
          final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("body");
          final int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("action");
          final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
          final int _cursorIndexOfDeadlineDate = _cursor.getColumnIndexOrThrow("deadline_date");
          final int _cursorIndexOfEntryDate = _cursor.getColumnIndexOrThrow("entry_date");
          // Newest entry_date first, as the SQL orders it; an empty table gives an empty list.
          final List<Notification2> _result = new ArrayList<Notification2>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Notification2 _item;
            _item = new Notification2();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.hash = _cursor.getString(_cursorIndexOfHash);
            _item.title = _cursor.getString(_cursorIndexOfTitle);
            _item.category = _cursor.getString(_cursorIndexOfCategory);
            _item.body = _cursor.getString(_cursorIndexOfBody);
            _item.action = _cursor.getString(_cursorIndexOfAction);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfRead);
            _item.read = _tmp != 0;
            _item.deadlineDate = _cursor.getLong(_cursorIndexOfDeadlineDate);
            _item.entryDate = _cursor.getLong(_cursorIndexOfEntryDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the query stays for the next recomputation.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<Integer> countByRead(final Boolean readByUser) {
    final String _sql = "SELECT COUNT(id) FROM notify_table WHERE read=?";
    // The argument is bound once, when countByRead is called, and every recomputation reuses that
    // binding.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Integer _tmp;
    // A null Boolean binds SQL NULL, which matches no row.
    if (readByUser == null) {
      _tmp = null;
    } else {
      _tmp = readByUser ? 1 : 0;
    }
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    // Same observer pattern as getAll, so the count refreshes after inserts, updates or deletes in
    // notify_table.
    return new ComputableLiveData<Integer>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Integer compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("notify_table") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final Integer _result;
          // COUNT returns one row, e.g. 3 unread notifications with readByUser false give 3.
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
