/*
 * Stores User objects in user_table through Room. The constructor builds an insertion adapter and
 * an update adapter whose bind methods fill fourteen column placeholders from the entity in the
 * same order as their SQL strings. insert and update run those adapters inside a transaction, and
 * getFirst reads one row back through a pooled query and a cursor. String fields are bound as NULL
 * when null and read back as null, and updated is stored as 1 or 0.
 */
package com.qualera.db;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityDeletionOrUpdateAdapter;
import android.database.Cursor;

import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDaoImpl implements UserDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  private final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;

  public UserDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // Fourteen columns and fourteen placeholders. nullif sends an unset id of 0 as NULL, and
        // OR IGNORE makes a conflicting row a silent no-op instead of an exception.
        return "INSERT OR IGNORE INTO `user_table`(`id`,`hash`,`username`,`name`,`phone`,`country`,`state`,`email`,`photo`,`regno`,`subject_combo`,`school`,`updated`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, User entity) {
        // Each bind index is the position of its column in the query above, so adding a column
        // means adding it to both the SQL and this sequence.
        statement.bindLong(1, entity.id);
        // Android's statement rejects a null passed to bindString, so each string field is checked
        // and sent through bindNull instead.
        if (entity.hash == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.hash);
        }
        if (entity.username == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.username);
        }
        if (entity.name == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.name);
        }
        if (entity.phone == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.phone);
        }
        if (entity.country == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.country);
        }
        if (entity.state == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.state);
        }
        if (entity.email == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.email);
        }
        if (entity.photo == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.photo);
        }
        if (entity.regNo == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.regNo);
        }
        if (entity.subjectCombo == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.subjectCombo);
        }
        if (entity.school == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.school);
        }
        final int _tmp;
        // updated is stored as 1 or 0; getFirst turns any nonzero value back into true.
        _tmp = entity.updated ? 1 : 0;
        statement.bindLong(13, _tmp);
        statement.bindLong(14, entity.entryDate);
      }
    };
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT rewrites every column of the row whose id matches, so every field of the
        // passed User replaces what is stored.
        return "UPDATE OR ABORT `user_table` SET `id` = ?,`hash` = ?,`username` = ?,`name` = ?,`phone` = ?,`country` = ?,`state` = ?,`email` = ?,`photo` = ?,`regno` = ?,`subject_combo` = ?,`school` = ?,`updated` = ?,`entry_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, User entity) {
        statement.bindLong(1, entity.id);
        if (entity.hash == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.hash);
        }
        if (entity.username == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.username);
        }
        if (entity.name == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.name);
        }
        if (entity.phone == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.phone);
        }
        if (entity.country == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.country);
        }
        if (entity.state == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.state);
        }
        if (entity.email == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.email);
        }
        if (entity.photo == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.photo);
        }
        if (entity.regNo == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.regNo);
        }
        if (entity.subjectCombo == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.subjectCombo);
        }
        if (entity.school == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.school);
        }
        final int _tmp;
        _tmp = entity.updated ? 1 : 0;
        statement.bindLong(13, _tmp);
        statement.bindLong(14, entity.entryDate);
        // Index 15 is the WHERE id, the same value as index 1, so the id column itself never
        // changes.
        statement.bindLong(15, entity.id);
      }
    };
  }

  @Override
  public Long insert(User user) {
    // The transaction wraps a single insert; if it throws, endTransaction rolls it back because
    // setTransactionSuccessful was not reached.
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when OR IGNORE skipped the row; User.getCurrent stores this
      // value as the cached id.
      long _result = __insertionAdapterOfUser.insertAndReturnId(user);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(List<User> sessionList) {
    __db.beginTransaction();
    try {
      // All users in the list are updated in one transaction, so one aborting row rolls back the
      // whole list; rows whose id matches nothing are skipped without error.
      __updateAdapterOfUser.handleMultiple(sessionList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public User getFirst() {
    // LIMIT 1 without ORDER BY leaves the choice of row to SQLite; with one stored user, that row
    // is returned.
    final String _sql = "SELECT * FROM user_table LIMIT 1";
    // Zero arguments; the pooled query is released in the finally block together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a column, before
      // any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
      final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow("country");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfPhoto = _cursor.getColumnIndexOrThrow("photo");
      final int _cursorIndexOfRegNo = _cursor.getColumnIndexOrThrow("regno");
      final int _cursorIndexOfSubjectCombo = _cursor.getColumnIndexOrThrow("subject_combo");
      final int _cursorIndexOfSchool = _cursor.getColumnIndexOrThrow("school");
      final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
      final int _cursorIndexOfEntryDate = _cursor.getColumnIndexOrThrow("entry_date");
      final User _result;
      // An empty table yields null, which User.getCurrent treats as the cue to insert a default
      // user.
      if(_cursor.moveToFirst()) {
        _result = new User();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.hash = _cursor.getString(_cursorIndexOfHash);
        _result.username = _cursor.getString(_cursorIndexOfUsername);
        _result.name = _cursor.getString(_cursorIndexOfName);
        // A NULL column gives a null field, overriding the empty-string defaults User declares.
        _result.phone = _cursor.getString(_cursorIndexOfPhone);
        _result.country = _cursor.getString(_cursorIndexOfCountry);
        _result.state = _cursor.getString(_cursorIndexOfState);
        _result.email = _cursor.getString(_cursorIndexOfEmail);
        _result.photo = _cursor.getString(_cursorIndexOfPhoto);
        _result.regNo = _cursor.getString(_cursorIndexOfRegNo);
        _result.subjectCombo = _cursor.getString(_cursorIndexOfSubjectCombo);
        _result.school = _cursor.getString(_cursorIndexOfSchool);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUpdated);
        _result.updated = _tmp != 0;
        _result.entryDate = _cursor.getLong(_cursorIndexOfEntryDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
