package com.qualera.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDaoImpl implements MessageDao {
  private final b.o.f __db;

  private final b.o.c_2<ChatMessage> __insertionAdapterOfChatMessage;

  private final b.o.b_2<ChatMessage> __updateAdapterOfChatMessage;

  public MessageDaoImpl(b.o.f __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatMessage = new b.o.c_2<ChatMessage>(__db) {
      @Override
      public String d() {
        return "INSERT OR IGNORE INTO `va_table`(`id`,`message`,`sent`,`entry_date`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void g(b.p.a.f statement, ChatMessage entity) {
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
      }
    };
    this.__updateAdapterOfChatMessage = new b.o.b_2<ChatMessage>(__db) {
      @Override
      public String d() {
        return "UPDATE OR ABORT `va_table` SET `id` = ?,`message` = ?,`sent` = ?,`entry_date` = ? WHERE `id` = ?";
      }

      @Override
      public void g(b.p.a.f statement, ChatMessage entity) {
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
        statement.bindLong(5, entity.id);
      }
    };
  }

  @Override
  public List<Long> insertAll(List<ChatMessage> messages) {
    __db.b();
    try {
      List<Long> _result = __insertionAdapterOfChatMessage.i(messages);
      __db.r();
      return _result;
    } finally {
      __db.f();
    }
  }

  @Override
  public void updateAll(List<ChatMessage> messages) {
    __db.b();
    try {
      __updateAdapterOfChatMessage.i(messages);
      __db.r();
    } finally {
      __db.f();
    }
  }

  @Override
  public List<ChatMessage> getBySent(boolean sent) {
    final String _sql = "SELECT * FROM va_table WHERE `sent`=?";
    final b.o.i _statement = b.o.i.j(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = sent ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.p(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfIsBot = _cursor.getColumnIndexOrThrow("sent");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("entry_date");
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
      _statement.o();
    }
  }
}
