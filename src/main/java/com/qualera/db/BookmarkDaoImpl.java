/*
 * Implements BookmarkDao over bookmark_table with Room's statement helpers. Inserts go through an
 * insertion adapter inside one transaction. deleteAll reuses a shared compiled statement, and
 * deleteByIds builds an IN list sized to its argument. getAll returns LiveData that queries again
 * whenever Room's invalidation tracker reports a change to bookmark_table.
 */
package com.qualera.db;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RoomDatabase;
import androidx.room.InvalidationTracker;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityDeletionOrUpdateAdapter;
import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BookmarkDaoImpl implements BookmarkDao {
  private final RoomDatabase databaseR;

  private final EntityInsertionAdapter<Bookmark> insertionAdapterR;

  private final SharedSQLiteStatement deleteAllStmtR;

  public BookmarkDaoImpl(RoomDatabase database) {
    this.databaseR = database;
    this.insertionAdapterR = new EntityInsertionAdapter<Bookmark>(database) {
      @Override
      public String createQuery() {
        // A row that breaks a constraint is skipped rather than failing the batch. nullif(?, 0)
        // turns an id of 0 into NULL so SQLite assigns the next rowid, while a nonzero id is
        // stored as given.
        return "INSERT OR IGNORE INTO `bookmark_table`(`id`,`hash`,`content_name`,`exam_type`,`subject`,`season`,`question_id`,`question_no`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Bookmark value) {
        // Placeholder numbers follow the column list above. Each string field binds NULL when it
        // is null, instead of passing null to bindString.
        stmt.bindLong(1, value.id);
        if (value.hash == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.hash);
        }
        if (value.contentName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.contentName);
        }
        if (value.examType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.examType);
        }
        if (value.subject == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.subject);
        }
        if (value.season == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.season);
        }
        if (value.questionId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.questionId);
        }
        if (value.questionNo == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.questionNo);
        }
        // entryDate is a primitive long, so it is always bound as a number.
        stmt.bindLong(9, value.entryDate);
      }
    };
    // The update adapter and the single-row delete statement are built but never kept
    new EntityDeletionOrUpdateAdapter<Bookmark>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `bookmark_table` SET `id` = ?,`hash` = ?,`content_name` = ?,`exam_type` = ?,`subject` = ?,`season` = ?,`question_id` = ?,`question_no` = ?,`entry_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Bookmark value) {
        stmt.bindLong(1, value.id);
        if (value.hash == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.hash);
        }
        if (value.contentName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.contentName);
        }
        if (value.examType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.examType);
        }
        if (value.subject == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.subject);
        }
        if (value.season == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.season);
        }
        if (value.questionId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.questionId);
        }
        if (value.questionNo == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.questionNo);
        }
        stmt.bindLong(9, value.entryDate);
        // Placeholder 10 fills the WHERE clause, so the row is matched by the id it already has.
        stmt.bindLong(10, value.id);
      }
    };
    // Compiled once and reused through acquire and release on every deleteAll call.
    this.deleteAllStmtR = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM bookmark_table";
        return _query;
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM bookmark_table WHERE `id`=?";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertAll(final List<Bookmark> bookmarks) {
    // The whole list is inserted in one transaction. If an exception escapes, endTransaction runs
    // without setTransactionSuccessful and every insert is rolled back.
    this.databaseR.beginTransaction();
    try {
      List<Long> _result = this.insertionAdapterR.insertAndReturnIdsList(bookmarks);
      this.databaseR.setTransactionSuccessful();
      return _result;
    } finally {
      this.databaseR.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released in finally, so it goes back to
    // the shared pool even when the delete throws.
    final SupportSQLiteStatement _stmt = this.deleteAllStmtR.acquire();
    this.databaseR.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.databaseR.setTransactionSuccessful();
    } finally {
      this.databaseR.endTransaction();
      this.deleteAllStmtR.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Bookmark>> getAll() {
    // Takes no arguments. It is released in finalize rather than after each compute, because
    // compute runs again on every invalidation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bookmark_table ORDER BY entry_date DESC", 0);
    return new ComputableLiveData<List<Bookmark>>(this.databaseR.getQueryExecutor()) {
      private InvalidationTracker.Observer observer;

      @Override
      protected List<Bookmark> compute() {
        // The observer is registered on the first compute. It is held weakly by the tracker, so
        // this field keeps it alive as long as the LiveData source is. onInvalidated calls
        // invalidate, which schedules compute again on the query executor.
        if (observer == null) {
          observer = new InvalidationTracker.Observer("bookmark_table") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          databaseR.getInvalidationTracker().addWeakObserver(observer);
        }
        final Cursor _cursor = databaseR.query(_statement);
        try {
          // Column indexes are looked up by name once per compute and throw if a column is
          // missing.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
          final int _cursorIndexOfContentName = _cursor.getColumnIndexOrThrow("content_name");
          final int _cursorIndexOfExamType = _cursor.getColumnIndexOrThrow("exam_type");
          final int _cursorIndexOfSubject = _cursor.getColumnIndexOrThrow("subject");
          final int _cursorIndexOfSeason = _cursor.getColumnIndexOrThrow("season");
          final int _cursorIndexOfQuestionId = _cursor.getColumnIndexOrThrow("question_id");
          final int _cursorIndexOfQuestionNo = _cursor.getColumnIndexOrThrow("question_no");
          final int _cursorIndexOfEntryDate = _cursor.getColumnIndexOrThrow("entry_date");
          // Sized to the row count, so the list does not grow while rows are read, newest
          // entry_date first.
          List<Bookmark> _result = new ArrayList<Bookmark>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Bookmark _item;
            _item = new Bookmark();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.hash = _cursor.getString(_cursorIndexOfHash);
            _item.contentName = _cursor.getString(_cursorIndexOfContentName);
            _item.examType = _cursor.getString(_cursorIndexOfExamType);
            _item.subject = _cursor.getString(_cursorIndexOfSubject);
            _item.season = _cursor.getString(_cursorIndexOfSeason);
            _item.questionId = _cursor.getString(_cursorIndexOfQuestionId);
            _item.questionNo = _cursor.getString(_cursorIndexOfQuestionNo);
            _item.entryDate = _cursor.getLong(_cursorIndexOfEntryDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so the cursor is freed even if reading a row throws.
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
  public void deleteByIds(List<Long> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM bookmark_table WHERE id IN (");
    // One placeholder per id. For example, ids [3, 7] give "DELETE FROM bookmark_table WHERE id IN
    // (?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, ids.size());
    _stringBuilder.append(")");
    String _sql = _stringBuilder.toString();
    // Compiled on each call because the SQL text changes with the number of ids.
    SupportSQLiteStatement _stmt = databaseR.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null element binds NULL, which matches no row in an IN list.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    databaseR.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      databaseR.setTransactionSuccessful();
    } finally {
      databaseR.endTransaction();
    }
  }
}
