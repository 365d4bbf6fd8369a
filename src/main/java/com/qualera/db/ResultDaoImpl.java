/*
 * Reads and writes rows of result_table as Attempt objects through Room's runtime helpers,
 * implementing RecordDao. The constructor prepares an insertion adapter and a shared delete
 * statement from the given RoomDatabase, and insertAll and deleteAll reuse them. The query methods
 * each take a pooled RoomSQLiteQuery, walk the Cursor and copy each row's 21 columns into a new
 * Attempt. getAll instead returns LiveData that reruns its query on the database's query executor
 * whenever the table is invalidated. Each of the three write methods runs inside a begin,
 * setTransactionSuccessful and end sequence, so a thrown exception leaves the transaction rolled
 * back.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * All state lives in the three final fields set once in the constructor. The query methods keep
 * nothing between calls except the statement captured by the LiveData built in getAll.
 */
public final class ResultDaoImpl implements RecordDao {
    /**
     * Every statement, query and transaction in this class goes through this database, which also
     * supplies the query executor and invalidation tracker that getAll uses.
     */
    private final RoomDatabase db;

    /**
     * Builds the INSERT OR IGNORE statement from createQuery and rebinds it for each Attempt
     * passed to insertAll.
     */
    private final EntityInsertionAdapter<Attempt> insertionAdapter;

    /**
     * Shared statement for clearing the table; acquiring and releasing it in deleteAll lets the
     * compiled statement be reused across calls instead of being compiled each time.
     */
    private final SharedSQLiteStatement deleteAllAdapter;

    /**
     * Only creates the adapters; no SQL is compiled here, because each adapter builds its
     * statement from createQuery when it is first acquired.
     */
    public ResultDaoImpl(final RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapter = new EntityInsertionAdapter<Attempt>(__db) {
            @Override
            public String createQuery() {
                // The 21 column names are listed in the same order as the bind indices below, so
                // adding or moving a column means changing both. nullif(?, 0) turns an id of 0
                // into NULL, so an Attempt whose id is still 0 is inserted without an explicit id,
                // while a nonzero id is inserted as given. OR IGNORE skips a row that breaks a
                // constraint instead of failing the call.
                return "INSERT OR IGNORE INTO `result_table`(`id`,`content_name`,`exam_type`,`total_score`,`total_time_spent`,`time_provided`,`total_mark`,`total_attempted`,`user_id`,`exam_mode`,`subjects`,`scores`,`marks`,`time_spents`,`number_questions`,`views`,`attempteds`,`correctly_attempteds`,`gradable_questions`,`score_by_topics`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Attempt entity) {
                // The id is bound as a plain long; the nullif in the SQL, not this code, handles
                // the 0 case.
                statement.bindLong(1, entity.id);
                // Each nullable String column binds NULL explicitly when its field is null,
                // because bindString does not accept null. The same pattern repeats for every text
                // column through index 20.
                if (entity.contentName == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.contentName);
                }
                if (entity.examType == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.examType);
                }
                // The numeric fields are bound directly with no null check: doubles for
                // total_score and total_mark, longs for the other four.
                statement.bindDouble(4, entity.score);
                statement.bindLong(5, entity.totalTimeSpent);
                statement.bindLong(6, entity.timeProvided);
                statement.bindDouble(7, entity.totalMark);
                statement.bindLong(8, entity.totalAttempted);
                statement.bindLong(9, entity.userId);
                if (entity.examMode == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.examMode);
                }
                if (entity.subjects == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.subjects);
                }
                if (entity.scores == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.scores);
                }
                if (entity.marks == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.marks);
                }
                if (entity.timeSpents == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, entity.timeSpents);
                }
                if (entity.numberQuestions == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.numberQuestions);
                }
                if (entity.views == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, entity.views);
                }
                if (entity.attempteds == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, entity.attempteds);
                }
                if (entity.correctlyAttempteds == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, entity.correctlyAttempteds);
                }
                if (entity.gradableQuestions == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, entity.gradableQuestions);
                }
                if (entity.scoreByTopics == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, entity.scoreByTopics);
                }
                // entry_date is parameter 21, the last one, matching the final column in the
                // INSERT list.
                statement.bindLong(21, entity.timestamp);
            }
        };
        // Created but never kept or used by this DAO.
        new EntityDeletionOrUpdateAdapter<Attempt>(__db) {
            @Override
            public String createQuery() {
                // Uses the same 21 columns in the same order, plus a 22nd parameter for the WHERE
                // clause. OR ABORT makes a constraint failure abort the statement.
                return "UPDATE OR ABORT `result_table` SET `id` = ?,`content_name` = ?,`exam_type` = ?,`total_score` = ?,`total_time_spent` = ?,`time_provided` = ?,`total_mark` = ?,`total_attempted` = ?,`user_id` = ?,`exam_mode` = ?,`subjects` = ?,`scores` = ?,`marks` = ?,`time_spents` = ?,`number_questions` = ?,`views` = ?,`attempteds` = ?,`correctly_attempteds` = ?,`gradable_questions` = ?,`score_by_topics` = ?,`entry_date` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final Attempt entity) {
                statement.bindLong(1, entity.id);
                if (entity.contentName == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.contentName);
                }
                if (entity.examType == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.examType);
                }
                statement.bindDouble(4, entity.score);
                statement.bindLong(5, entity.totalTimeSpent);
                statement.bindLong(6, entity.timeProvided);
                statement.bindDouble(7, entity.totalMark);
                statement.bindLong(8, entity.totalAttempted);
                statement.bindLong(9, entity.userId);
                if (entity.examMode == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.examMode);
                }
                if (entity.subjects == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.subjects);
                }
                if (entity.scores == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.scores);
                }
                if (entity.marks == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.marks);
                }
                if (entity.timeSpents == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, entity.timeSpents);
                }
                if (entity.numberQuestions == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.numberQuestions);
                }
                if (entity.views == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, entity.views);
                }
                if (entity.attempteds == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, entity.attempteds);
                }
                if (entity.correctlyAttempteds == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, entity.correctlyAttempteds);
                }
                if (entity.gradableQuestions == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, entity.gradableQuestions);
                }
                if (entity.scoreByTopics == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, entity.scoreByTopics);
                }
                statement.bindLong(21, entity.timestamp);
                // Parameter 22 is the id again, this time selecting the row to update, so SET id =
                // ? writes back the same value.
                statement.bindLong(22, entity.id);
            }
        };
        this.deleteAllAdapter = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Has no WHERE clause, so it removes every row; deleteAll executes it.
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

    /**
     * Inserts the whole list in one transaction, so either every insert commits or, if any insert
     * throws, none do; rows skipped by OR IGNORE do not throw. The returned list has one entry per
     * input Attempt, in input order, holding the new row id, or -1 for a row that was ignored.
     */
    @Override
    public List<Long> insertAll(final List<Attempt> subjects) {
        this.db.beginTransaction();
        try {
            List<Long> __result = this.insertionAdapter.insertAndReturnIdsList(subjects);
            // Marks success only after every insert has returned; if an exception escapes first,
            // endTransaction in the finally block rolls everything back.
            this.db.setTransactionSuccessful();
            return __result;
        } finally {
            // Runs on both success and failure, so the transaction opened above is always closed.
            this.db.endTransaction();
        }
    }

    /**
     * Returns the single row with the given id, or null when no row matches; LIMIT 1 stops after
     * the first match.
     */
    @Override
    public Attempt getById(final long id) {
        final String _sql = "SELECT * FROM result_table WHERE `id`=? LIMIT 1";
        // acquire takes a statement from Room's pool sized for one argument. The release in the
        // finally block returns it to the pool after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // The query runs synchronously on the calling thread, and the cursor is fully read before
        // this method returns.
        final Cursor _cursor = db.query(_statement);
        try {
            // Column positions are looked up by the names in the strings, and
            // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks one. The
            // local variable names do not follow the column names; for example, the index named
            // for total questions reads total_time_spent. The string, not the variable name,
            // decides which column fills which field.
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
            // moveToFirst returns false on an empty cursor, which is the only case that yields
            // null.
            if (_cursor.moveToFirst()) {
                _result = new Attempt();
                // id and entry_date are read with getLong, the same width they are written with in
                // the insert adapter.
                _result.id = _cursor.getLong(_cursorIndexOfId);
                _result.contentName = _cursor.getString(_cursorIndexOfName);
                _result.examType = _cursor.getString(_cursorIndexOfSubject);
                _result.score = _cursor.getDouble(_cursorIndexOfScore);
                // total_time_spent, time_provided, total_attempted and user_id are read with
                // getInt, so each value arrives as a 32-bit int before it is stored.
                _result.totalTimeSpent = _cursor.getInt(_cursorIndexOfTotalQuestions);
                _result.timeProvided = _cursor.getInt(_cursorIndexOfCorrect);
                _result.totalMark = _cursor.getDouble(_cursorIndexOfPercent);
                _result.totalAttempted = _cursor.getInt(_cursorIndexOfDuration);
                _result.userId = _cursor.getInt(_cursorIndexOfAttempts);
                _result.examMode = _cursor.getString(_cursorIndexOfBoard);
                _result.subjects = _cursor.getString(_cursorIndexOfStage);
                _result.scores = _cursor.getString(_cursorIndexOfTopic);
                _result.marks = _cursor.getString(_cursorIndexOfCategory);
                _result.timeSpents = _cursor.getString(_cursorIndexOfRegion);
                _result.numberQuestions = _cursor.getString(_cursorIndexOfLabel);
                _result.views = _cursor.getString(_cursorIndexOfExtra);
                _result.attempteds = _cursor.getString(_cursorIndexOfComment);
                _result.correctlyAttempteds = _cursor.getString(_cursorIndexOfSource);
                _result.gradableQuestions = _cursor.getString(_cursorIndexOfExtraText);
                _result.scoreByTopics = _cursor.getString(_cursorIndexOfMode);
                _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the statement goes back to the pool, on both the normal
            // path and the exception path.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Removes every row in result_table inside a single transaction.
     */
    @Override
    public void deleteAll() {
        // Acquiring before the transaction starts lets the finally block release this same
        // statement object once the transaction has ended.
        final SupportSQLiteStatement _stmt = this.deleteAllAdapter.acquire();
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            // Released after endTransaction, so the shared statement is handed back only after it
            // has run. Without this, each later call would find the statement still taken and
            // compile a new one.
            this.deleteAllAdapter.release(_stmt);
        }
    }

    /**
     * Returns LiveData of all rows, newest entry_date first, that reloads when result_table
     * changes. Nothing is queried here; the query runs in compute, on the database's query
     * executor, once the LiveData becomes active.
     */
    @Override
    public LiveData<List<Attempt>> getAll() {
        final String _sql = "SELECT * FROM result_table ORDER BY entry_date DESC";
        // The statement takes no arguments and is shared by every recompute of this LiveData, so
        // it is not released after each query, only in finalize below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new ComputableLiveData<List<Attempt>>(db.getQueryExecutor()) {
            // Strong reference to the observer. The tracker holds it only weakly, so this field
            // keeps it registered for as long as this ComputableLiveData is reachable.
            private InvalidationTracker.Observer observer;

            @Override
            protected  List<Attempt> compute() {
                // Registered on the first compute only; later recomputes find the field set and
                // skip this block, so each LiveData has exactly one observer.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("result_table") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // invalidate marks the data stale and makes ComputableLiveData run
                            // compute again, which delivers a fresh list whenever the tracker
                            // reports result_table as changed.
                            invalidate();
                        }
                    };
                    db.getInvalidationTracker().addWeakObserver(observer);
                }
                // Unlike the one-shot queries, only the cursor is closed in finally, because the
                // statement must stay usable for the next recompute.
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
                    // getCount sizes the list up front; an empty table gives an empty list, never
                    // null.
                    final List<Attempt> _result = new ArrayList<Attempt>(_cursor.getCount());
                    // The cursor starts before the first row, so moveToNext visits every row in
                    // query order.
                    while(_cursor.moveToNext()) {
                        final Attempt _item;
                        _item = new Attempt();
                        _item.id = _cursor.getLong(_cursorIndexOfId);
                        _item.contentName = _cursor.getString(_cursorIndexOfName);
                        _item.examType = _cursor.getString(_cursorIndexOfSubject);
                        _item.score = _cursor.getDouble(_cursorIndexOfScore);
                        _item.totalTimeSpent = _cursor.getInt(_cursorIndexOfTotalQuestions);
                        _item.timeProvided = _cursor.getInt(_cursorIndexOfCorrect);
                        _item.totalMark = _cursor.getDouble(_cursorIndexOfPercent);
                        _item.totalAttempted = _cursor.getInt(_cursorIndexOfDuration);
                        _item.userId = _cursor.getInt(_cursorIndexOfAttempts);
                        _item.examMode = _cursor.getString(_cursorIndexOfBoard);
                        _item.subjects = _cursor.getString(_cursorIndexOfStage);
                        _item.scores = _cursor.getString(_cursorIndexOfTopic);
                        _item.marks = _cursor.getString(_cursorIndexOfCategory);
                        _item.timeSpents = _cursor.getString(_cursorIndexOfRegion);
                        _item.numberQuestions = _cursor.getString(_cursorIndexOfLabel);
                        _item.views = _cursor.getString(_cursorIndexOfExtra);
                        _item.attempteds = _cursor.getString(_cursorIndexOfComment);
                        _item.correctlyAttempteds = _cursor.getString(_cursorIndexOfSource);
                        _item.gradableQuestions = _cursor.getString(_cursorIndexOfExtraText);
                        _item.scoreByTopics = _cursor.getString(_cursorIndexOfMode);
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
                // Returns the shared statement to Room's pool only when this object is
                // garbage-collected.
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * Deletes every row whose id appears in the list, building the SQL at call time because the
     * number of placeholders depends on the list size. For ids [4, 7, 9] the SQL becomes DELETE
     * FROM result_table WHERE id IN (?,?,?), with 4, 7 and 9 bound to parameters 1 to 3. Ids with
     * no matching row are simply not found.
     */
    @Override
    public void deleteByIds(final List<Long> ids) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM result_table WHERE id IN (");
        final int _inputSize = ids.size();
        // appendPlaceholders writes one comma-separated ? per element. For an empty list nothing
        // is written and the SQL ends in IN (), which SQLite accepts and which matches no row.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The statement is compiled afresh on each call because its text changes with the list
        // size, rather than coming from a shared statement as in deleteAll.
        final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : ids) {
            // A null element binds NULL, which no id compares equal to, so it removes nothing.
            // _argIndex still advances, so later ids keep their positions.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex ++;
        }
        // Binding happens before the transaction starts; only the execution runs inside it, so the
        // delete either commits as a whole or rolls back on an exception.
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Returns every row whose exam_type equals key, earliest entry_date first. Rows with the same
     * entry_date put the higher total_score first, and among equal scores the smaller
     * total_time_spent comes first. With equal dates, rows scored 80 and 90 come out as 90 then
     * 80, and two rows scoring 90 with times 120 and 100 come out as 100 then 120.
     */
    @Override
    public List<Attempt> getByKey(final String key) {
        final String _sql = "SELECT * FROM result_table WHERE exam_type=? ORDER BY entry_date ASC, total_score DESC, total_time_spent ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null key binds NULL, and exam_type=NULL is never true in SQL. A null key therefore
        // returns an empty list, not the rows whose exam_type is NULL.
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
            // When no row matches, the result is an empty list, not null.
            final List<Attempt> _result = new ArrayList<Attempt>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Attempt _item;
                _item = new Attempt();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.contentName = _cursor.getString(_cursorIndexOfName);
                _item.examType = _cursor.getString(_cursorIndexOfSubject);
                _item.score = _cursor.getDouble(_cursorIndexOfScore);
                _item.totalTimeSpent = _cursor.getInt(_cursorIndexOfTotalQuestions);
                _item.timeProvided = _cursor.getInt(_cursorIndexOfCorrect);
                _item.totalMark = _cursor.getDouble(_cursorIndexOfPercent);
                _item.totalAttempted = _cursor.getInt(_cursorIndexOfDuration);
                _item.userId = _cursor.getInt(_cursorIndexOfAttempts);
                _item.examMode = _cursor.getString(_cursorIndexOfBoard);
                _item.subjects = _cursor.getString(_cursorIndexOfStage);
                _item.scores = _cursor.getString(_cursorIndexOfTopic);
                _item.marks = _cursor.getString(_cursorIndexOfCategory);
                _item.timeSpents = _cursor.getString(_cursorIndexOfRegion);
                _item.numberQuestions = _cursor.getString(_cursorIndexOfLabel);
                _item.views = _cursor.getString(_cursorIndexOfExtra);
                _item.attempteds = _cursor.getString(_cursorIndexOfComment);
                _item.correctlyAttempteds = _cursor.getString(_cursorIndexOfSource);
                _item.gradableQuestions = _cursor.getString(_cursorIndexOfExtraText);
                _item.scoreByTopics = _cursor.getString(_cursorIndexOfMode);
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reads the whole table once on the calling thread, with the same ordering as getByKey but no
     * filter. Unlike getAll, the plain list it returns does not update when the table changes.
     */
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
                _item.contentName = _cursor.getString(_cursorIndexOfName);
                _item.examType = _cursor.getString(_cursorIndexOfSubject);
                _item.score = _cursor.getDouble(_cursorIndexOfScore);
                _item.totalTimeSpent = _cursor.getInt(_cursorIndexOfTotalQuestions);
                _item.timeProvided = _cursor.getInt(_cursorIndexOfCorrect);
                _item.totalMark = _cursor.getDouble(_cursorIndexOfPercent);
                _item.totalAttempted = _cursor.getInt(_cursorIndexOfDuration);
                _item.userId = _cursor.getInt(_cursorIndexOfAttempts);
                _item.examMode = _cursor.getString(_cursorIndexOfBoard);
                _item.subjects = _cursor.getString(_cursorIndexOfStage);
                _item.scores = _cursor.getString(_cursorIndexOfTopic);
                _item.marks = _cursor.getString(_cursorIndexOfCategory);
                _item.timeSpents = _cursor.getString(_cursorIndexOfRegion);
                _item.numberQuestions = _cursor.getString(_cursorIndexOfLabel);
                _item.views = _cursor.getString(_cursorIndexOfExtra);
                _item.attempteds = _cursor.getString(_cursorIndexOfComment);
                _item.correctlyAttempteds = _cursor.getString(_cursorIndexOfSource);
                _item.gradableQuestions = _cursor.getString(_cursorIndexOfExtraText);
                _item.scoreByTopics = _cursor.getString(_cursorIndexOfMode);
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Released after the cursor closes, which returns the pooled statement for reuse by
            // later calls.
            _statement.release();
        }
    }
}
