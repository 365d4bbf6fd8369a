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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class ResultDaoImpl implements RecordDao {
    private final RoomDatabase db;

    private final EntityInsertionAdapter<Attempt> insertionAdapter;

    private final SharedSQLiteStatement deleteAllAdapter;

    public ResultDaoImpl(final RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapter = new EntityInsertionAdapter<Attempt>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `result_table`(`id`,`content_name`,`exam_type`,`total_score`,`total_time_spent`,`time_provided`,`total_mark`,`total_attempted`,`user_id`,`exam_mode`,`subjects`,`scores`,`marks`,`time_spents`,`number_questions`,`views`,`attempteds`,`correctly_attempteds`,`gradable_questions`,`score_by_topics`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Attempt entity) {
                statement.bindLong(1, entity.id);
                if (entity.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.name);
                }
                if (entity.subject == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.subject);
                }
                statement.bindDouble(4, entity.score);
                statement.bindLong(5, entity.totalQuestions);
                statement.bindLong(6, entity.correct);
                statement.bindDouble(7, entity.percent);
                statement.bindLong(8, entity.duration);
                statement.bindLong(9, entity.attempts);
                if (entity.board == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.board);
                }
                if (entity.stage == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.stage);
                }
                if (entity.topic == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.topic);
                }
                if (entity.category == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.category);
                }
                if (entity.region == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, entity.region);
                }
                if (entity.label == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.label);
                }
                if (entity.extra == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, entity.extra);
                }
                if (entity.comment == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, entity.comment);
                }
                if (entity.source == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, entity.source);
                }
                if (entity.extraText == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, entity.extraText);
                }
                if (entity.mode == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, entity.mode);
                }
                statement.bindLong(21, entity.timestamp);
            }
        };
        // Created but never kept or used by this DAO.
        new EntityDeletionOrUpdateAdapter<Attempt>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `result_table` SET `id` = ?,`content_name` = ?,`exam_type` = ?,`total_score` = ?,`total_time_spent` = ?,`time_provided` = ?,`total_mark` = ?,`total_attempted` = ?,`user_id` = ?,`exam_mode` = ?,`subjects` = ?,`scores` = ?,`marks` = ?,`time_spents` = ?,`number_questions` = ?,`views` = ?,`attempteds` = ?,`correctly_attempteds` = ?,`gradable_questions` = ?,`score_by_topics` = ?,`entry_date` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final Attempt entity) {
                statement.bindLong(1, entity.id);
                if (entity.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.name);
                }
                if (entity.subject == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.subject);
                }
                statement.bindDouble(4, entity.score);
                statement.bindLong(5, entity.totalQuestions);
                statement.bindLong(6, entity.correct);
                statement.bindDouble(7, entity.percent);
                statement.bindLong(8, entity.duration);
                statement.bindLong(9, entity.attempts);
                if (entity.board == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.board);
                }
                if (entity.stage == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.stage);
                }
                if (entity.topic == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.topic);
                }
                if (entity.category == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.category);
                }
                if (entity.region == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, entity.region);
                }
                if (entity.label == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.label);
                }
                if (entity.extra == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, entity.extra);
                }
                if (entity.comment == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, entity.comment);
                }
                if (entity.source == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, entity.source);
                }
                if (entity.extraText == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, entity.extraText);
                }
                if (entity.mode == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, entity.mode);
                }
                statement.bindLong(21, entity.timestamp);
                statement.bindLong(22, entity.id);
            }
        };
        this.deleteAllAdapter = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM result_table";
                return _query;
            }
        };
        // Created but never kept or used by this DAO.
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM result_table WHERE `id`=?";
                return _query;
            }
        };
    }

    @Override
    public List<Long> insertAll(final List<Attempt> subjects) {
        this.db.beginTransaction();
        try {
            List<Long> __result = this.insertionAdapter.insertAndReturnIdsList(subjects);
            this.db.setTransactionSuccessful();
            return __result;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public Attempt getById(final long id) {
        final String _sql = "SELECT * FROM result_table WHERE `id`=? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("content_name");
            final int _cursorIndexOfSubject = _cursor.getColumnIndexOrThrow("exam_type");
            final int _cursorIndexOfScore = _cursor.getColumnIndexOrThrow("total_score");
            final int _cursorIndexOfTotalQuestions = _cursor.getColumnIndexOrThrow("total_time_spent");
            final int _cursorIndexOfCorrect = _cursor.getColumnIndexOrThrow("time_provided");
            final int _cursorIndexOfPercent = _cursor.getColumnIndexOrThrow("total_mark");
            final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("total_attempted");
            final int _cursorIndexOfAttempts = _cursor.getColumnIndexOrThrow("user_id");
            final int _cursorIndexOfBoard = _cursor.getColumnIndexOrThrow("exam_mode");
            final int _cursorIndexOfStage = _cursor.getColumnIndexOrThrow("subjects");
            final int _cursorIndexOfTopic = _cursor.getColumnIndexOrThrow("scores");
            final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("marks");
            final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("time_spents");
            final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("number_questions");
            final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("views");
            final int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("attempteds");
            final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("correctly_attempteds");
            final int _cursorIndexOfExtraText = _cursor.getColumnIndexOrThrow("gradable_questions");
            final int _cursorIndexOfMode = _cursor.getColumnIndexOrThrow("score_by_topics");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("entry_date");
            final Attempt _result;
            if (_cursor.moveToFirst()) {
                _result = new Attempt();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                _result.name = _cursor.getString(_cursorIndexOfName);
                _result.subject = _cursor.getString(_cursorIndexOfSubject);
                _result.score = _cursor.getDouble(_cursorIndexOfScore);
                _result.totalQuestions = _cursor.getInt(_cursorIndexOfTotalQuestions);
                _result.correct = _cursor.getInt(_cursorIndexOfCorrect);
                _result.percent = _cursor.getDouble(_cursorIndexOfPercent);
                _result.duration = _cursor.getInt(_cursorIndexOfDuration);
                _result.attempts = _cursor.getInt(_cursorIndexOfAttempts);
                _result.board = _cursor.getString(_cursorIndexOfBoard);
                _result.stage = _cursor.getString(_cursorIndexOfStage);
                _result.topic = _cursor.getString(_cursorIndexOfTopic);
                _result.category = _cursor.getString(_cursorIndexOfCategory);
                _result.region = _cursor.getString(_cursorIndexOfRegion);
                _result.label = _cursor.getString(_cursorIndexOfLabel);
                _result.extra = _cursor.getString(_cursorIndexOfExtra);
                _result.comment = _cursor.getString(_cursorIndexOfComment);
                _result.source = _cursor.getString(_cursorIndexOfSource);
                _result.extraText = _cursor.getString(_cursorIndexOfExtraText);
                _result.mode = _cursor.getString(_cursorIndexOfMode);
                _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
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
    public void deleteAll() {
        final SupportSQLiteStatement _stmt = this.deleteAllAdapter.acquire();
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.deleteAllAdapter.release(_stmt);
        }
    }

    @Override
    public LiveData<List<Attempt>> getAll() {
        final String _sql = "SELECT * FROM result_table ORDER BY entry_date DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new ComputableLiveData<List<Attempt>>(db.getQueryExecutor()) {
            private InvalidationTracker.Observer observer;

            @Override
            protected  List<Attempt> compute() {
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("result_table") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    db.getInvalidationTracker().addWeakObserver(observer);
                }
                final Cursor _cursor = db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("content_name");
                    final int _cursorIndexOfSubject = _cursor.getColumnIndexOrThrow("exam_type");
                    final int _cursorIndexOfScore = _cursor.getColumnIndexOrThrow("total_score");
                    final int _cursorIndexOfTotalQuestions = _cursor.getColumnIndexOrThrow("total_time_spent");
                    final int _cursorIndexOfCorrect = _cursor.getColumnIndexOrThrow("time_provided");
                    final int _cursorIndexOfPercent = _cursor.getColumnIndexOrThrow("total_mark");
                    final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("total_attempted");
                    final int _cursorIndexOfAttempts = _cursor.getColumnIndexOrThrow("user_id");
                    final int _cursorIndexOfBoard = _cursor.getColumnIndexOrThrow("exam_mode");
                    final int _cursorIndexOfStage = _cursor.getColumnIndexOrThrow("subjects");
                    final int _cursorIndexOfTopic = _cursor.getColumnIndexOrThrow("scores");
                    final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("marks");
                    final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("time_spents");
                    final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("number_questions");
                    final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("views");
                    final int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("attempteds");
                    final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("correctly_attempteds");
                    final int _cursorIndexOfExtraText = _cursor.getColumnIndexOrThrow("gradable_questions");
                    final int _cursorIndexOfMode = _cursor.getColumnIndexOrThrow("score_by_topics");
                    final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("entry_date");
                    final List<Attempt> _result = new ArrayList<Attempt>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Attempt _item;
                        _item = new Attempt();
                        _item.id = _cursor.getLong(_cursorIndexOfId);
                        _item.name = _cursor.getString(_cursorIndexOfName);
                        _item.subject = _cursor.getString(_cursorIndexOfSubject);
                        _item.score = _cursor.getDouble(_cursorIndexOfScore);
                        _item.totalQuestions = _cursor.getInt(_cursorIndexOfTotalQuestions);
                        _item.correct = _cursor.getInt(_cursorIndexOfCorrect);
                        _item.percent = _cursor.getDouble(_cursorIndexOfPercent);
                        _item.duration = _cursor.getInt(_cursorIndexOfDuration);
                        _item.attempts = _cursor.getInt(_cursorIndexOfAttempts);
                        _item.board = _cursor.getString(_cursorIndexOfBoard);
                        _item.stage = _cursor.getString(_cursorIndexOfStage);
                        _item.topic = _cursor.getString(_cursorIndexOfTopic);
                        _item.category = _cursor.getString(_cursorIndexOfCategory);
                        _item.region = _cursor.getString(_cursorIndexOfRegion);
                        _item.label = _cursor.getString(_cursorIndexOfLabel);
                        _item.extra = _cursor.getString(_cursorIndexOfExtra);
                        _item.comment = _cursor.getString(_cursorIndexOfComment);
                        _item.source = _cursor.getString(_cursorIndexOfSource);
                        _item.extraText = _cursor.getString(_cursorIndexOfExtraText);
                        _item.mode = _cursor.getString(_cursorIndexOfMode);
                        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        _result.add(_item);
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

    @Override
    public void deleteByIds(final List<Long> ids) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM result_table WHERE id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex ++;
        }
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public List<Attempt> getByKey(final String key) {
        final String _sql = "SELECT * FROM result_table WHERE exam_type=? ORDER BY entry_date ASC, total_score DESC, total_time_spent ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("content_name");
            final int _cursorIndexOfSubject = _cursor.getColumnIndexOrThrow("exam_type");
            final int _cursorIndexOfScore = _cursor.getColumnIndexOrThrow("total_score");
            final int _cursorIndexOfTotalQuestions = _cursor.getColumnIndexOrThrow("total_time_spent");
            final int _cursorIndexOfCorrect = _cursor.getColumnIndexOrThrow("time_provided");
            final int _cursorIndexOfPercent = _cursor.getColumnIndexOrThrow("total_mark");
            final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("total_attempted");
            final int _cursorIndexOfAttempts = _cursor.getColumnIndexOrThrow("user_id");
            final int _cursorIndexOfBoard = _cursor.getColumnIndexOrThrow("exam_mode");
            final int _cursorIndexOfStage = _cursor.getColumnIndexOrThrow("subjects");
            final int _cursorIndexOfTopic = _cursor.getColumnIndexOrThrow("scores");
            final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("marks");
            final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("time_spents");
            final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("number_questions");
            final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("views");
            final int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("attempteds");
            final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("correctly_attempteds");
            final int _cursorIndexOfExtraText = _cursor.getColumnIndexOrThrow("gradable_questions");
            final int _cursorIndexOfMode = _cursor.getColumnIndexOrThrow("score_by_topics");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("entry_date");
            final List<Attempt> _result = new ArrayList<Attempt>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Attempt _item;
                _item = new Attempt();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.subject = _cursor.getString(_cursorIndexOfSubject);
                _item.score = _cursor.getDouble(_cursorIndexOfScore);
                _item.totalQuestions = _cursor.getInt(_cursorIndexOfTotalQuestions);
                _item.correct = _cursor.getInt(_cursorIndexOfCorrect);
                _item.percent = _cursor.getDouble(_cursorIndexOfPercent);
                _item.duration = _cursor.getInt(_cursorIndexOfDuration);
                _item.attempts = _cursor.getInt(_cursorIndexOfAttempts);
                _item.board = _cursor.getString(_cursorIndexOfBoard);
                _item.stage = _cursor.getString(_cursorIndexOfStage);
                _item.topic = _cursor.getString(_cursorIndexOfTopic);
                _item.category = _cursor.getString(_cursorIndexOfCategory);
                _item.region = _cursor.getString(_cursorIndexOfRegion);
                _item.label = _cursor.getString(_cursorIndexOfLabel);
                _item.extra = _cursor.getString(_cursorIndexOfExtra);
                _item.comment = _cursor.getString(_cursorIndexOfComment);
                _item.source = _cursor.getString(_cursorIndexOfSource);
                _item.extraText = _cursor.getString(_cursorIndexOfExtraText);
                _item.mode = _cursor.getString(_cursorIndexOfMode);
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Attempt> getAllSnapshot() {
        final String _sql = "SELECT * FROM result_table ORDER BY entry_date ASC, total_score DESC, total_time_spent ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("content_name");
            final int _cursorIndexOfSubject = _cursor.getColumnIndexOrThrow("exam_type");
            final int _cursorIndexOfScore = _cursor.getColumnIndexOrThrow("total_score");
            final int _cursorIndexOfTotalQuestions = _cursor.getColumnIndexOrThrow("total_time_spent");
            final int _cursorIndexOfCorrect = _cursor.getColumnIndexOrThrow("time_provided");
            final int _cursorIndexOfPercent = _cursor.getColumnIndexOrThrow("total_mark");
            final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("total_attempted");
            final int _cursorIndexOfAttempts = _cursor.getColumnIndexOrThrow("user_id");
            final int _cursorIndexOfBoard = _cursor.getColumnIndexOrThrow("exam_mode");
            final int _cursorIndexOfStage = _cursor.getColumnIndexOrThrow("subjects");
            final int _cursorIndexOfTopic = _cursor.getColumnIndexOrThrow("scores");
            final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("marks");
            final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("time_spents");
            final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("number_questions");
            final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("views");
            final int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("attempteds");
            final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("correctly_attempteds");
            final int _cursorIndexOfExtraText = _cursor.getColumnIndexOrThrow("gradable_questions");
            final int _cursorIndexOfMode = _cursor.getColumnIndexOrThrow("score_by_topics");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("entry_date");
            final List<Attempt> _result = new ArrayList<Attempt>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Attempt _item;
                _item = new Attempt();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.subject = _cursor.getString(_cursorIndexOfSubject);
                _item.score = _cursor.getDouble(_cursorIndexOfScore);
                _item.totalQuestions = _cursor.getInt(_cursorIndexOfTotalQuestions);
                _item.correct = _cursor.getInt(_cursorIndexOfCorrect);
                _item.percent = _cursor.getDouble(_cursorIndexOfPercent);
                _item.duration = _cursor.getInt(_cursorIndexOfDuration);
                _item.attempts = _cursor.getInt(_cursorIndexOfAttempts);
                _item.board = _cursor.getString(_cursorIndexOfBoard);
                _item.stage = _cursor.getString(_cursorIndexOfStage);
                _item.topic = _cursor.getString(_cursorIndexOfTopic);
                _item.category = _cursor.getString(_cursorIndexOfCategory);
                _item.region = _cursor.getString(_cursorIndexOfRegion);
                _item.label = _cursor.getString(_cursorIndexOfLabel);
                _item.extra = _cursor.getString(_cursorIndexOfExtra);
                _item.comment = _cursor.getString(_cursorIndexOfComment);
                _item.source = _cursor.getString(_cursorIndexOfSource);
                _item.extraText = _cursor.getString(_cursorIndexOfExtraText);
                _item.mode = _cursor.getString(_cursorIndexOfMode);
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
