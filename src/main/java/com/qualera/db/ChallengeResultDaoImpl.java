/*
 * Implements HistoryDao over challenge_result_table using Room's adapter and statement classes.
 * The constructor prepares an insert adapter and a shared delete statement against one
 * RoomDatabase, and the methods reuse them. Inserts and deletes each run in their own transaction.
 * getByRound reads a cursor row by row into new ChallengeResult objects.
 */
package com.qualera.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class ChallengeResultDaoImpl implements HistoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChallengeResult> __insertionAdapterOfChallengeResult;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ChallengeResultDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChallengeResult = new EntityInsertionAdapter<ChallengeResult>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0, the default for a new entity, into NULL so SQLite assigns
        // a fresh row id; OR IGNORE skips a row that breaks a table constraint instead of failing
        // the batch.
        return "INSERT OR IGNORE INTO `challenge_result_table`(`id`,`hash`,`round`,`name`,`username`,`platform`,`country`,`state`,`school`,`results`,`total_score`,`total_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChallengeResult value) {
        // Placeholders are bound by position 1 to 12 in the column order of the query above;
        // reordering either side alone would store values in the wrong columns.
        stmt.bindLong(1, value.id);
        // bindString takes no null, so each nullable String field branches to bindNull.
        if (value.hash == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.hash);
        }
        stmt.bindLong(3, value.round);
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        if (value.username == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.username);
        }
        if (value.platform == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.platform);
        }
        if (value.country == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.country);
        }
        if (value.state == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.state);
        }
        if (value.school == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.school);
        }
        if (value.results == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.results);
        }
        // totalScore keeps its fraction as a REAL; totalTime is widened to a long.
        stmt.bindDouble(11, value.totalScore);
        stmt.bindLong(12, value.totalTime);
      }
    };
    // Compiled once and reused: acquire and release hand out the same statement while it is not in
    // use.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM challenge_result_table";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertAll(final List<ChallengeResult> objs) {
    // All rows go in one transaction; if any insert throws, setTransactionSuccessful is skipped
    // and endTransaction rolls back every row of the batch.
    __db.beginTransaction();
    try {
      // Ids match objs by position; a row skipped by OR IGNORE gives -1.
      final List<Long> _result = __insertionAdapterOfChallengeResult.insertAndReturnIdsList(objs);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ChallengeResult> getByRound(final int iRound) {
    // Highest score first, ties broken by shorter time: scores 90 in 120, 95 in 200 and 90 in 100
    // come back as 95/200, 90/100, 90/120.
    final String _sql = "SELECT * FROM challenge_result_table WHERE round=? ORDER BY total_score DESC, total_time ASC";
    // The query object comes from Room's pool with one argument slot and must go back through
    // release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, iRound);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name; a missing column throws
      // IllegalArgumentException before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
      final int _cursorIndexOfRound = _cursor.getColumnIndexOrThrow("round");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
      final int _cursorIndexOfPlatform = _cursor.getColumnIndexOrThrow("platform");
      final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow("country");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfSchool = _cursor.getColumnIndexOrThrow("school");
      final int _cursorIndexOfResults = _cursor.getColumnIndexOrThrow("results");
      final int _cursorIndexOfTotalScore = _cursor.getColumnIndexOrThrow("total_score");
      final int _cursorIndexOfTotalTime = _cursor.getColumnIndexOrThrow("total_time");
      // A round with no rows gives an empty list, not null.
      final List<ChallengeResult> _result = new ArrayList<ChallengeResult>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChallengeResult _item;
        _item = new ChallengeResult();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.hash = _cursor.getString(_cursorIndexOfHash);
        _item.round = _cursor.getInt(_cursorIndexOfRound);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.username = _cursor.getString(_cursorIndexOfUsername);
        _item.platform = _cursor.getString(_cursorIndexOfPlatform);
        _item.country = _cursor.getString(_cursorIndexOfCountry);
        _item.state = _cursor.getString(_cursorIndexOfState);
        _item.school = _cursor.getString(_cursorIndexOfSchool);
        _item.results = _cursor.getString(_cursorIndexOfResults);
        _item.totalScore = _cursor.getDouble(_cursorIndexOfTotalScore);
        _item.totalTime = _cursor.getInt(_cursorIndexOfTotalTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, on success and on exception
      // alike.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released only after it ends, so another
    // caller cannot take it mid-delete.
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
}
