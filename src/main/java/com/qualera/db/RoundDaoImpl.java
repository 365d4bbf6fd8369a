/*
 * Implements RoundDao on a RoomDatabase by mapping Round fields to round_table columns by hand.
 * Writes go through Room adapters that bind each field to a positional parameter inside an
 * explicit transaction, and reads copy each cursor row into a new Round. Booleans are stored as 1
 * or 0 and read back as nonzero, and a null subjects string is bound as SQL NULL. The constructor
 * must run before any query, since it builds the adapters that the write methods use.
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
public final class RoundDaoImpl implements RoundDao {
  // Owns the transactions and cursors used below.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Round> __insertionAdapterOfRound;

  private final EntityDeletionOrUpdateAdapter<Round> __updateAdapterOfRound;

  public RoundDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRound = new EntityInsertionAdapter<Round>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL so SQLite assigns a fresh row id; OR IGNORE skips a
        // row that breaks a constraint instead of throwing.
        return "INSERT OR IGNORE INTO `round_table`(`id`,`result_id`,`round`,`total_score`,`total_time_spent`,`total_mark`,`subjects`,`started`,`entry_date`,`submit_date`,`posted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Round value) {
        // Parameter positions must match the column order written in createQuery.
        statement.bindLong(1, value.id);
        statement.bindLong(2, value.resultId);
        statement.bindLong(3, value.round);
        statement.bindDouble(4, value.totalScore);
        statement.bindLong(5, value.totalTimeSpent);
        statement.bindDouble(6, value.totalMark);
        if (value.subjects == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.subjects);
        }
        final int _tmp;
        _tmp = value.started ? 1 : 0;
        statement.bindLong(8, _tmp);
        statement.bindLong(9, value.entryDate);
        statement.bindLong(10, value.submitDate);
        final int _tmp_1;
        _tmp_1 = value.posted ? 1 : 0;
        statement.bindLong(11, _tmp_1);
      }
    };
    this.__updateAdapterOfRound = new EntityDeletionOrUpdateAdapter<Round>(__db) {
      @Override
      public String createQuery() {
        // The id is both set and used as the WHERE key, so an update never changes which row it
        // targets; OR ABORT stops the statement on a constraint violation.
        return "UPDATE OR ABORT `round_table` SET `id` = ?,`result_id` = ?,`round` = ?,`total_score` = ?,`total_time_spent` = ?,`total_mark` = ?,`subjects` = ?,`started` = ?,`entry_date` = ?,`submit_date` = ?,`posted` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Round value) {
        statement.bindLong(1, value.id);
        statement.bindLong(2, value.resultId);
        statement.bindLong(3, value.round);
        statement.bindDouble(4, value.totalScore);
        statement.bindLong(5, value.totalTimeSpent);
        statement.bindDouble(6, value.totalMark);
        if (value.subjects == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.subjects);
        }
        final int _tmp;
        _tmp = value.started ? 1 : 0;
        statement.bindLong(8, _tmp);
        statement.bindLong(9, value.entryDate);
        statement.bindLong(10, value.submitDate);
        final int _tmp_1;
        _tmp_1 = value.posted ? 1 : 0;
        statement.bindLong(11, _tmp_1);
        // The twelfth parameter fills the WHERE clause with the same id.
        statement.bindLong(12, value.id);
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM round_table";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM round_table WHERE `id`=?";
        return _query;
      }
    };
  }

  @Override
  public Long insert(final Round question) {
    // The insert is committed only if setTransactionSuccessful is reached; an exception leaves it
    // unset and endTransaction rolls back.
    __db.beginTransaction();
    try {
      final Long _result = __insertionAdapterOfRound.insertAndReturnId(question);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<Round> question) {
    // Updates every round inside one transaction, so a failure on any element rolls back the whole
    // batch; rows whose id matches nothing are left alone without error.
    __db.beginTransaction();
    try {
      __updateAdapterOfRound.handleMultiple(question);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Round> getAll() {
    // Sorted by round number ascending.
    final String _sql = "SELECT * FROM round_table ORDER BY round ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once by name before the loop; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfResultId = _cursor.getColumnIndexOrThrow("result_id");
      final int _cursorIndexOfRound = _cursor.getColumnIndexOrThrow("round");
      final int _cursorIndexOfTotalScore = _cursor.getColumnIndexOrThrow("total_score");
      final int _cursorIndexOfTotalTimeSpent = _cursor.getColumnIndexOrThrow("total_time_spent");
      final int _cursorIndexOfTotalMark = _cursor.getColumnIndexOrThrow("total_mark");
      final int _cursorIndexOfSubjects = _cursor.getColumnIndexOrThrow("subjects");
      final int _cursorIndexOfStarted = _cursor.getColumnIndexOrThrow("started");
      final int _cursorIndexOfEntryDate = _cursor.getColumnIndexOrThrow("entry_date");
      final int _cursorIndexOfSubmitDate = _cursor.getColumnIndexOrThrow("submit_date");
      final int _cursorIndexOfPosted = _cursor.getColumnIndexOrThrow("posted");
      // Presized to the row count; an empty table yields an empty list, not null.
      final List<Round> _result = new ArrayList<Round>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Round _item;
        _item = new Round();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.resultId = _cursor.getLong(_cursorIndexOfResultId);
        _item.round = _cursor.getInt(_cursorIndexOfRound);
        _item.totalScore = _cursor.getDouble(_cursorIndexOfTotalScore);
        _item.totalTimeSpent = _cursor.getInt(_cursorIndexOfTotalTimeSpent);
        _item.totalMark = _cursor.getDouble(_cursorIndexOfTotalMark);
        _item.subjects = _cursor.getString(_cursorIndexOfSubjects);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfStarted);
        // Any nonzero stored value reads as true.
        _item.started = _tmp != 0;
        _item.entryDate = _cursor.getLong(_cursorIndexOfEntryDate);
        _item.submitDate = _cursor.getLong(_cursorIndexOfSubmitDate);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfPosted);
        _item.posted = _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query run even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
