/*
 * Implements ScoreDao on a RoomDatabase, mapping Score fields to score_table columns by hand.
 * Insert and update bind fields to positional parameters through Room adapters inside explicit
 * transactions, while getAll and findByTagAndSubject acquire a pooled query, copy cursor rows into
 * new Score objects and release both in finally blocks. Null tag and subject strings are bound as
 * SQL NULL rather than rejected.
 */
package com.qualera.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ScoreDaoImpl implements ScoreDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Score> __insertionAdapterOfScore;

  private final EntityDeletionOrUpdateAdapter<Score> __updateAdapterOfScore;

  public ScoreDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScore = new EntityInsertionAdapter<Score>(__db) {
      @Override
      public String createQuery() {
        // nullif maps an id of 0 to NULL so SQLite assigns a new row id, which insertAndReturnId
        // returns; OR IGNORE skips a conflicting row instead of throwing.
        return "INSERT OR IGNORE INTO `score_table`(`id`,`tag`,`subject`,`score`,`percent`,`time`,`update_date`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Score value) {
        // Parameter numbers follow the column order written in createQuery.
        statement.bindLong(1, value.id);
        if (value.tag == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.tag);
        }
        if (value.subject == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.subject);
        }
        statement.bindDouble(4, value.score);
        statement.bindDouble(5, value.percent);
        statement.bindLong(6, value.time);
        statement.bindLong(7, value.updateDate);
      }
    };
    this.__updateAdapterOfScore = new EntityDeletionOrUpdateAdapter<Score>(__db) {
      @Override
      public String createQuery() {
        // The row is located by id and the id is rewritten to itself, so the target never moves;
        // OR ABORT ends the statement on a constraint violation.
        return "UPDATE OR ABORT `score_table` SET `id` = ?,`tag` = ?,`subject` = ?,`score` = ?,`percent` = ?,`time` = ?,`update_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Score value) {
        statement.bindLong(1, value.id);
        if (value.tag == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.tag);
        }
        if (value.subject == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.subject);
        }
        statement.bindDouble(4, value.score);
        statement.bindDouble(5, value.percent);
        statement.bindLong(6, value.time);
        statement.bindLong(7, value.updateDate);
        // The eighth parameter is the WHERE id, bound to the same value as the first.
        statement.bindLong(8, value.id);
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM score_table";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM score_table WHERE `id`=?";
        return _query;
      }
    };
  }

  @Override
  public Long insert(final Score user) {
    // Commits only when setTransactionSuccessful runs; if the insert throws, endTransaction in
    // finally rolls it back.
    __db.beginTransaction();
    try {
      final Long _result = __insertionAdapterOfScore.insertAndReturnId(user);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Score user) {
    // Same commit-or-rollback pattern; an id that matches no row changes nothing and raises no
    // error.
    __db.beginTransaction();
    try {
      __updateAdapterOfScore.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Score> getAll() {
    // No ORDER BY, so row order is whatever SQLite returns.
    final String _sql = "SELECT * FROM score_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are resolved once by name; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
      final int _cursorIndexOfSubject = _cursor.getColumnIndexOrThrow("subject");
      final int _cursorIndexOfScore = _cursor.getColumnIndexOrThrow("score");
      final int _cursorIndexOfPercent = _cursor.getColumnIndexOrThrow("percent");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("update_date");
      // Presized to the row count; an empty table gives an empty list.
      final List<Score> _result = new ArrayList<Score>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Score _item;
        _item = new Score();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.tag = _cursor.getString(_cursorIndexOfTag);
        _item.subject = _cursor.getString(_cursorIndexOfSubject);
        _item.score = _cursor.getDouble(_cursorIndexOfScore);
        _item.percent = _cursor.getDouble(_cursorIndexOfPercent);
        _item.time = _cursor.getInt(_cursorIndexOfTime);
        _item.updateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Score findByTagAndSubject(final String tag, final String subject) {
    // LIMIT 1 returns a single row even if several share the pair, and the query does not fix
    // which one.
    final String _sql = "SELECT * FROM score_table WHERE `tag`=? AND `subject`=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument is bound as NULL, and since NULL never equals anything in SQL the query then
    // finds no row and the method returns null.
    if (tag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tag);
    }
    _argIndex = 2;
    if (subject == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, subject);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
      final int _cursorIndexOfSubject = _cursor.getColumnIndexOrThrow("subject");
      final int _cursorIndexOfScore = _cursor.getColumnIndexOrThrow("score");
      final int _cursorIndexOfPercent = _cursor.getColumnIndexOrThrow("percent");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("update_date");
      final Score _result;
      // An empty result gives null, which getOrCreate treats as the cue to insert.
      if (_cursor.moveToFirst()) {
        _result = new Score();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.tag = _cursor.getString(_cursorIndexOfTag);
        _result.subject = _cursor.getString(_cursorIndexOfSubject);
        _result.score = _cursor.getDouble(_cursorIndexOfScore);
        _result.percent = _cursor.getDouble(_cursorIndexOfPercent);
        _result.time = _cursor.getInt(_cursorIndexOfTime);
        _result.updateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cursor close and statement release run even when mapping throws, returning the query to
      // Room's pool.
      _cursor.close();
      _statement.release();
    }
  }
}
