/*
 * Implements ScoreRecordDao over usage_table with Room. An insertion adapter and an update
 * adapter, built once in the constructor, turn a Usage into bound statement arguments, and two
 * query methods copy cursor rows back into Usage objects. Writes run in their own transaction.
 * Reads acquire a pooled RoomSQLiteQuery and release it with the cursor in a finally block. The
 * columns id, key, count and last_date map to the like-named fields, with last_date holding
 * lastDate.
 */
package com.qualera.db;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityDeletionOrUpdateAdapter;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UsageDaoImpl implements ScoreRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Usage> __insertionAdapterOfUsage;

  private final EntityDeletionOrUpdateAdapter<Usage> __updateAdapterOfUsage;

  public UsageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUsage = new EntityInsertionAdapter<Usage>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE drops a conflicting row rather than failing, and nullif turns an unset id of 0
        // into NULL, as happens for rows created in Usage.
        return "INSERT OR IGNORE INTO `usage_table`(`id`,`key`,`count`,`last_date`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Usage entity) {
        statement.bindLong(1, entity.id);
        if (entity.key == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.key);
        }
        // count widens from int and is bound as a long alongside lastDate.
        statement.bindLong(3, entity.count);
        statement.bindLong(4, entity.lastDate);
      }
    };
    this.__updateAdapterOfUsage = new EntityDeletionOrUpdateAdapter<Usage>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `usage_table` SET `id` = ?,`key` = ?,`count` = ?,`last_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Usage entity) {
        statement.bindLong(1, entity.id);
        if (entity.key == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.key);
        }
        statement.bindLong(3, entity.count);
        statement.bindLong(4, entity.lastDate);
        // The fifth placeholder repeats id as the WHERE key, so the row is found by the same id it
        // is set to.
        statement.bindLong(5, entity.id);
      }
    };
  }

  @Override
  public List<Usage> getAll() {
    final String _sql = "SELECT * FROM usage_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
      final int _cursorIndexOfLastDate = _cursor.getColumnIndexOrThrow("last_date");
      // An empty table gives an empty list, not null.
      final List<Usage> _result = new ArrayList<Usage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Usage _item;
        _item = new Usage();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.key = _cursor.getString(_cursorIndexOfKey);
        _item.count = _cursor.getInt(_cursorIndexOfCount);
        _item.lastDate = _cursor.getLong(_cursorIndexOfLastDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void update(Usage usage) {
    __db.beginTransaction();
    try {
      // handle ignores the affected-row count, so updating a Usage whose id matches no row does
      // nothing and raises no error.
      __updateAdapterOfUsage.handle(usage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Usage findByTag(String tags) {
    final String _sql = "SELECT * FROM usage_table WHERE `key`=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null tag binds NULL, and in SQL `key`=NULL is never true, so a null tag always finds no
    // row.
    if (tags == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, tags);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
      final int _cursorIndexOfLastDate = _cursor.getColumnIndexOrThrow("last_date");
      final Usage _result;
      // Only the first matching row is read; other rows with the same key are left unread, and no
      // match yields null.
      if(_cursor.moveToFirst()) {
        _result = new Usage();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.key = _cursor.getString(_cursorIndexOfKey);
        _result.count = _cursor.getInt(_cursorIndexOfCount);
        _result.lastDate = _cursor.getLong(_cursorIndexOfLastDate);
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
  public Long insert(Usage usage) {
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the new row id, or -1 when OR IGNORE skipped the row; the long is
      // boxed into the Long return.
      long _result = __insertionAdapterOfUsage.insertAndReturnId(usage);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
