/*
 * Maps ChatMessage objects to va_table rows using Room. The constructor builds an insertion
 * adapter and an update adapter whose bind methods fill SQL placeholders from an entity. insertAll
 * and updateAll run those adapters inside a transaction, and getBySent copies matching cursor rows
 * into new ChatMessage objects. The sent column is written from and read back into the isBot
 * field, and message maps to text.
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
public final class MessageDaoImpl implements MessageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChatMessage> __insertionAdapterOfChatMessage;

  private final EntityDeletionOrUpdateAdapter<ChatMessage> __updateAdapterOfChatMessage;

  public MessageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatMessage = new EntityInsertionAdapter<ChatMessage>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a conflicting row instead of failing the batch, and nullif sends an id
        // of 0 as NULL; for example, a new ChatMessage whose id was never set binds NULL for id.
        return "INSERT OR IGNORE INTO `va_table`(`id`,`message`,`sent`,`entry_date`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ChatMessage entity) {
        // Bind indexes follow the column list of the query: id, message, sent, entry_date.
        statement.bindLong(1, entity.id);
        if (entity.text == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.text);
        }
        final int _tmp;
        // isBot is stored as 1 or 0.
        _tmp = entity.isBot ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, entity.timestamp);
      }
    };
    this.__updateAdapterOfChatMessage = new EntityDeletionOrUpdateAdapter<ChatMessage>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `va_table` SET `id` = ?,`message` = ?,`sent` = ?,`entry_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ChatMessage entity) {
        statement.bindLong(1, entity.id);
        if (entity.text == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.text);
        }
        final int _tmp;
        _tmp = entity.isBot ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, entity.timestamp);
        // The fifth placeholder is the WHERE key, so an entity whose id matches no row changes
        // nothing.
        statement.bindLong(5, entity.id);
      }
    };
  }

  @Override
  public List<Long> insertAll(List<ChatMessage> messages) {
    // All rows go in one transaction: if any insert throws, endTransaction runs without
    // setTransactionSuccessful and the whole batch is rolled back.
    __db.beginTransaction();
    try {
      // Returns one id per message in list order; a row skipped by OR IGNORE yields -1 in its
      // slot.
      List<Long> _result = __insertionAdapterOfChatMessage.insertAndReturnIdsList(messages);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(List<ChatMessage> messages) {
    __db.beginTransaction();
    try {
      __updateAdapterOfChatMessage.handleMultiple(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ChatMessage> getBySent(boolean sent) {
    final String _sql = "SELECT * FROM va_table WHERE `sent`=?";
    // acquire takes a pooled query sized for one argument, and the release in the finally block
    // hands it back, so the two calls must stay paired.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = sent ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfIsBot = _cursor.getColumnIndexOrThrow("sent");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("entry_date");
      // getCount sizes the list up front; an empty result returns an empty list, never null.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.text = _cursor.getString(_cursorIndexOfText);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsBot);
        _item.isBot = _tmp_1 != 0;
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
