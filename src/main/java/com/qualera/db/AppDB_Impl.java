package com.qualera.db;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class AppDB_Impl extends AppDB {
  private volatile NotifyDao resultDao;

  private volatile BookmarkDao bookmarkDao;

  private volatile RecordDao scoreDao;

  private volatile ScoreDao userDao;

  private volatile RoundDao usageDao;

  private volatile UserDao roundDao;

  private volatile ScoreRecordDao vaDao;

  private volatile HistoryDao notifyDao;

  private volatile MessageDao challengeResultDao;

  @Override
  protected b.p.a.c_2 e(b.o.a_2 configuration) {
    final b.o.h _openCallback = new b.o.h(configuration, new b.o.h.a_2(15) {
      @Override
      public void a(b.p.a.b_2 _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bookmark_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hash` TEXT, `content_name` TEXT, `exam_type` TEXT, `subject` TEXT, `season` TEXT, `question_id` TEXT, `question_no` TEXT, `entry_date` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_bookmark_table_hash` ON `bookmark_table` (`hash`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notify_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hash` TEXT, `title` TEXT, `category` TEXT, `body` TEXT, `action` TEXT, `read` INTEGER NOT NULL, `deadline_date` INTEGER NOT NULL, `entry_date` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `practice_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content_name` TEXT, `exam_type` TEXT, `subject` TEXT, `season` TEXT, `question_no` TEXT, `season_practice_count` TEXT, `entry_date` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `result_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content_name` TEXT, `exam_type` TEXT, `total_score` REAL NOT NULL, `total_time_spent` INTEGER NOT NULL, `time_provided` INTEGER NOT NULL, `total_mark` REAL NOT NULL, `total_attempted` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `exam_mode` TEXT, `subjects` TEXT, `scores` TEXT, `marks` TEXT, `time_spents` TEXT, `number_questions` TEXT, `views` TEXT, `attempteds` TEXT, `correctly_attempteds` TEXT, `gradable_questions` TEXT, `score_by_topics` TEXT, `entry_date` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `score_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag` TEXT, `subject` TEXT, `score` REAL NOT NULL, `percent` REAL NOT NULL, `time` INTEGER NOT NULL, `update_date` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `usage_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `count` INTEGER NOT NULL, `last_date` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_usage_table_key` ON `usage_table` (`key`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hash` TEXT, `username` TEXT, `name` TEXT, `phone` TEXT, `country` TEXT, `state` TEXT, `email` TEXT, `photo` TEXT, `regno` TEXT, `subject_combo` TEXT, `school` TEXT, `updated` INTEGER NOT NULL, `entry_date` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `va_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message` TEXT, `sent` INTEGER NOT NULL, `entry_date` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `round_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `result_id` INTEGER NOT NULL, `round` INTEGER NOT NULL, `total_score` REAL NOT NULL, `total_time_spent` INTEGER NOT NULL, `total_mark` REAL NOT NULL, `subjects` TEXT, `started` INTEGER NOT NULL, `entry_date` INTEGER NOT NULL, `submit_date` INTEGER NOT NULL, `posted` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_round_table_round` ON `round_table` (`round`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `challenge_result_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hash` TEXT, `round` INTEGER NOT NULL, `name` TEXT, `username` TEXT, `platform` TEXT, `country` TEXT, `state` TEXT, `school` TEXT, `results` TEXT, `total_score` REAL NOT NULL, `total_time` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_challenge_result_table_hash` ON `challenge_result_table` (`hash`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"de5e8b28e00d3a977ea707d7a62fb995\")");
      }

      @Override
      public void b(b.p.a.b_2 _db) {
        _db.execSQL("DROP TABLE IF EXISTS `bookmark_table`");
        _db.execSQL("DROP TABLE IF EXISTS `notify_table`");
        _db.execSQL("DROP TABLE IF EXISTS `practice_table`");
        _db.execSQL("DROP TABLE IF EXISTS `result_table`");
        _db.execSQL("DROP TABLE IF EXISTS `score_table`");
        _db.execSQL("DROP TABLE IF EXISTS `usage_table`");
        _db.execSQL("DROP TABLE IF EXISTS `user_table`");
        _db.execSQL("DROP TABLE IF EXISTS `va_table`");
        _db.execSQL("DROP TABLE IF EXISTS `round_table`");
        _db.execSQL("DROP TABLE IF EXISTS `challenge_result_table`");
      }

      @Override
      protected void c(b.p.a.b_2 _db) {
        if (AppDB_Impl.this.g != null) {
          for (int _i = 0, _size = AppDB_Impl.this.g.size(); _i < _size; _i++) {
            AppDB_Impl.this.g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(b.p.a.b_2 _db) {
        AppDB_Impl.this.a = _db;
        AppDB_Impl.this.m(_db);
        if (AppDB_Impl.this.g != null) {
          for (int _i = 0, _size = AppDB_Impl.this.g.size(); _i < _size; _i++) {
            AppDB_Impl.this.g.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void e(b.p.a.b_2 _db) {
        final HashMap<String, b.o.l.b_2.a_2> _columnsBookmarkTable = new HashMap<String, b.o.l.b_2.a_2>(9);
        _columnsBookmarkTable.put("id", new b.o.l.b_2.a_2("id", "INTEGER", true, 1));
        _columnsBookmarkTable.put("hash", new b.o.l.b_2.a_2("hash", "TEXT", false, 0));
        _columnsBookmarkTable.put("content_name", new b.o.l.b_2.a_2("content_name", "TEXT", false, 0));
        _columnsBookmarkTable.put("exam_type", new b.o.l.b_2.a_2("exam_type", "TEXT", false, 0));
        _columnsBookmarkTable.put("subject", new b.o.l.b_2.a_2("subject", "TEXT", false, 0));
        _columnsBookmarkTable.put("season", new b.o.l.b_2.a_2("season", "TEXT", false, 0));
        _columnsBookmarkTable.put("question_id", new b.o.l.b_2.a_2("question_id", "TEXT", false, 0));
        _columnsBookmarkTable.put("question_no", new b.o.l.b_2.a_2("question_no", "TEXT", false, 0));
        _columnsBookmarkTable.put("entry_date", new b.o.l.b_2.a_2("entry_date", "INTEGER", true, 0));
        final HashSet<b.o.l.b_2.b_3> _foreignKeysBookmarkTable = new HashSet<b.o.l.b_2.b_3>(0);
        final HashSet<b.o.l.b_2.d_2> _indicesBookmarkTable = new HashSet<b.o.l.b_2.d_2>(1);
        _indicesBookmarkTable.add(new b.o.l.b_2.d_2("index_bookmark_table_hash", true, Arrays.asList("hash")));
        final b.o.l.b_2 _infoBookmarkTable = new b.o.l.b_2("bookmark_table", _columnsBookmarkTable, _foreignKeysBookmarkTable, _indicesBookmarkTable);
        final b.o.l.b_2 _existingBookmarkTable = b.o.l.b_2.a(_db, "bookmark_table");
        if (! _infoBookmarkTable.equals(_existingBookmarkTable)) {
          throw new IllegalStateException("Migration didn't properly handle bookmark_table(com.qualera.db.BookmarkTable).\n"
                  + " Expected:\n" + _infoBookmarkTable + "\n"
                  + " Found:\n" + _existingBookmarkTable);
        }
        final HashMap<String, b.o.l.b_2.a_2> _columnsNotifyTable = new HashMap<String, b.o.l.b_2.a_2>(9);
        _columnsNotifyTable.put("id", new b.o.l.b_2.a_2("id", "INTEGER", true, 1));
        _columnsNotifyTable.put("hash", new b.o.l.b_2.a_2("hash", "TEXT", false, 0));
        _columnsNotifyTable.put("title", new b.o.l.b_2.a_2("title", "TEXT", false, 0));
        _columnsNotifyTable.put("category", new b.o.l.b_2.a_2("category", "TEXT", false, 0));
        _columnsNotifyTable.put("body", new b.o.l.b_2.a_2("body", "TEXT", false, 0));
        _columnsNotifyTable.put("action", new b.o.l.b_2.a_2("action", "TEXT", false, 0));
        _columnsNotifyTable.put("read", new b.o.l.b_2.a_2("read", "INTEGER", true, 0));
        _columnsNotifyTable.put("deadline_date", new b.o.l.b_2.a_2("deadline_date", "INTEGER", true, 0));
        _columnsNotifyTable.put("entry_date", new b.o.l.b_2.a_2("entry_date", "INTEGER", true, 0));
        final HashSet<b.o.l.b_2.b_3> _foreignKeysNotifyTable = new HashSet<b.o.l.b_2.b_3>(0);
        final HashSet<b.o.l.b_2.d_2> _indicesNotifyTable = new HashSet<b.o.l.b_2.d_2>(0);
        final b.o.l.b_2 _infoNotifyTable = new b.o.l.b_2("notify_table", _columnsNotifyTable, _foreignKeysNotifyTable, _indicesNotifyTable);
        final b.o.l.b_2 _existingNotifyTable = b.o.l.b_2.a(_db, "notify_table");
        if (! _infoNotifyTable.equals(_existingNotifyTable)) {
          throw new IllegalStateException("Migration didn't properly handle notify_table(com.qualera.db.NotifyTable).\n"
                  + " Expected:\n" + _infoNotifyTable + "\n"
                  + " Found:\n" + _existingNotifyTable);
        }
        final HashMap<String, b.o.l.b_2.a_2> _columnsPracticeTable = new HashMap<String, b.o.l.b_2.a_2>(8);
        _columnsPracticeTable.put("id", new b.o.l.b_2.a_2("id", "INTEGER", true, 1));
        _columnsPracticeTable.put("content_name", new b.o.l.b_2.a_2("content_name", "TEXT", false, 0));
        _columnsPracticeTable.put("exam_type", new b.o.l.b_2.a_2("exam_type", "TEXT", false, 0));
        _columnsPracticeTable.put("subject", new b.o.l.b_2.a_2("subject", "TEXT", false, 0));
        _columnsPracticeTable.put("season", new b.o.l.b_2.a_2("season", "TEXT", false, 0));
        _columnsPracticeTable.put("question_no", new b.o.l.b_2.a_2("question_no", "TEXT", false, 0));
        _columnsPracticeTable.put("season_practice_count", new b.o.l.b_2.a_2("season_practice_count", "TEXT", false, 0));
        _columnsPracticeTable.put("entry_date", new b.o.l.b_2.a_2("entry_date", "INTEGER", true, 0));
        final HashSet<b.o.l.b_2.b_3> _foreignKeysPracticeTable = new HashSet<b.o.l.b_2.b_3>(0);
        final HashSet<b.o.l.b_2.d_2> _indicesPracticeTable = new HashSet<b.o.l.b_2.d_2>(0);
        final b.o.l.b_2 _infoPracticeTable = new b.o.l.b_2("practice_table", _columnsPracticeTable, _foreignKeysPracticeTable, _indicesPracticeTable);
        final b.o.l.b_2 _existingPracticeTable = b.o.l.b_2.a(_db, "practice_table");
        if (! _infoPracticeTable.equals(_existingPracticeTable)) {
          throw new IllegalStateException("Migration didn't properly handle practice_table(com.qualera.db.PracticeTable).\n"
                  + " Expected:\n" + _infoPracticeTable + "\n"
                  + " Found:\n" + _existingPracticeTable);
        }
        final HashMap<String, b.o.l.b_2.a_2> _columnsResultTable = new HashMap<String, b.o.l.b_2.a_2>(21);
        _columnsResultTable.put("id", new b.o.l.b_2.a_2("id", "INTEGER", true, 1));
        _columnsResultTable.put("content_name", new b.o.l.b_2.a_2("content_name", "TEXT", false, 0));
        _columnsResultTable.put("exam_type", new b.o.l.b_2.a_2("exam_type", "TEXT", false, 0));
        _columnsResultTable.put("total_score", new b.o.l.b_2.a_2("total_score", "REAL", true, 0));
        _columnsResultTable.put("total_time_spent", new b.o.l.b_2.a_2("total_time_spent", "INTEGER", true, 0));
        _columnsResultTable.put("time_provided", new b.o.l.b_2.a_2("time_provided", "INTEGER", true, 0));
        _columnsResultTable.put("total_mark", new b.o.l.b_2.a_2("total_mark", "REAL", true, 0));
        _columnsResultTable.put("total_attempted", new b.o.l.b_2.a_2("total_attempted", "INTEGER", true, 0));
        _columnsResultTable.put("user_id", new b.o.l.b_2.a_2("user_id", "INTEGER", true, 0));
        _columnsResultTable.put("exam_mode", new b.o.l.b_2.a_2("exam_mode", "TEXT", false, 0));
        _columnsResultTable.put("subjects", new b.o.l.b_2.a_2("subjects", "TEXT", false, 0));
        _columnsResultTable.put("scores", new b.o.l.b_2.a_2("scores", "TEXT", false, 0));
        _columnsResultTable.put("marks", new b.o.l.b_2.a_2("marks", "TEXT", false, 0));
        _columnsResultTable.put("time_spents", new b.o.l.b_2.a_2("time_spents", "TEXT", false, 0));
        _columnsResultTable.put("number_questions", new b.o.l.b_2.a_2("number_questions", "TEXT", false, 0));
        _columnsResultTable.put("views", new b.o.l.b_2.a_2("views", "TEXT", false, 0));
        _columnsResultTable.put("attempteds", new b.o.l.b_2.a_2("attempteds", "TEXT", false, 0));
        _columnsResultTable.put("correctly_attempteds", new b.o.l.b_2.a_2("correctly_attempteds", "TEXT", false, 0));
        _columnsResultTable.put("gradable_questions", new b.o.l.b_2.a_2("gradable_questions", "TEXT", false, 0));
        _columnsResultTable.put("score_by_topics", new b.o.l.b_2.a_2("score_by_topics", "TEXT", false, 0));
        _columnsResultTable.put("entry_date", new b.o.l.b_2.a_2("entry_date", "INTEGER", true, 0));
        final HashSet<b.o.l.b_2.b_3> _foreignKeysResultTable = new HashSet<b.o.l.b_2.b_3>(0);
        final HashSet<b.o.l.b_2.d_2> _indicesResultTable = new HashSet<b.o.l.b_2.d_2>(0);
        final b.o.l.b_2 _infoResultTable = new b.o.l.b_2("result_table", _columnsResultTable, _foreignKeysResultTable, _indicesResultTable);
        final b.o.l.b_2 _existingResultTable = b.o.l.b_2.a(_db, "result_table");
        if (! _infoResultTable.equals(_existingResultTable)) {
          throw new IllegalStateException("Migration didn't properly handle result_table(com.qualera.db.ResultTable).\n"
                  + " Expected:\n" + _infoResultTable + "\n"
                  + " Found:\n" + _existingResultTable);
        }
        final HashMap<String, b.o.l.b_2.a_2> _columnsScoreTable = new HashMap<String, b.o.l.b_2.a_2>(7);
        _columnsScoreTable.put("id", new b.o.l.b_2.a_2("id", "INTEGER", true, 1));
        _columnsScoreTable.put("tag", new b.o.l.b_2.a_2("tag", "TEXT", false, 0));
        _columnsScoreTable.put("subject", new b.o.l.b_2.a_2("subject", "TEXT", false, 0));
        _columnsScoreTable.put("score", new b.o.l.b_2.a_2("score", "REAL", true, 0));
        _columnsScoreTable.put("percent", new b.o.l.b_2.a_2("percent", "REAL", true, 0));
        _columnsScoreTable.put("time", new b.o.l.b_2.a_2("time", "INTEGER", true, 0));
        _columnsScoreTable.put("update_date", new b.o.l.b_2.a_2("update_date", "INTEGER", true, 0));
        final HashSet<b.o.l.b_2.b_3> _foreignKeysScoreTable = new HashSet<b.o.l.b_2.b_3>(0);
        final HashSet<b.o.l.b_2.d_2> _indicesScoreTable = new HashSet<b.o.l.b_2.d_2>(0);
        final b.o.l.b_2 _infoScoreTable = new b.o.l.b_2("score_table", _columnsScoreTable, _foreignKeysScoreTable, _indicesScoreTable);
        final b.o.l.b_2 _existingScoreTable = b.o.l.b_2.a(_db, "score_table");
        if (! _infoScoreTable.equals(_existingScoreTable)) {
          throw new IllegalStateException("Migration didn't properly handle score_table(com.qualera.db.ScoreTable).\n"
                  + " Expected:\n" + _infoScoreTable + "\n"
                  + " Found:\n" + _existingScoreTable);
        }
        final HashMap<String, b.o.l.b_2.a_2> _columnsUsageTable = new HashMap<String, b.o.l.b_2.a_2>(4);
        _columnsUsageTable.put("id", new b.o.l.b_2.a_2("id", "INTEGER", true, 1));
        _columnsUsageTable.put("key", new b.o.l.b_2.a_2("key", "TEXT", false, 0));
        _columnsUsageTable.put("count", new b.o.l.b_2.a_2("count", "INTEGER", true, 0));
        _columnsUsageTable.put("last_date", new b.o.l.b_2.a_2("last_date", "INTEGER", true, 0));
        final HashSet<b.o.l.b_2.b_3> _foreignKeysUsageTable = new HashSet<b.o.l.b_2.b_3>(0);
        final HashSet<b.o.l.b_2.d_2> _indicesUsageTable = new HashSet<b.o.l.b_2.d_2>(1);
        _indicesUsageTable.add(new b.o.l.b_2.d_2("index_usage_table_key", true, Arrays.asList("key")));
        final b.o.l.b_2 _infoUsageTable = new b.o.l.b_2("usage_table", _columnsUsageTable, _foreignKeysUsageTable, _indicesUsageTable);
        final b.o.l.b_2 _existingUsageTable = b.o.l.b_2.a(_db, "usage_table");
        if (! _infoUsageTable.equals(_existingUsageTable)) {
          throw new IllegalStateException("Migration didn't properly handle usage_table(com.qualera.db.UsageTable).\n"
                  + " Expected:\n" + _infoUsageTable + "\n"
                  + " Found:\n" + _existingUsageTable);
        }
        final HashMap<String, b.o.l.b_2.a_2> _columnsUserTable = new HashMap<String, b.o.l.b_2.a_2>(14);
        _columnsUserTable.put("id", new b.o.l.b_2.a_2("id", "INTEGER", true, 1));
        _columnsUserTable.put("hash", new b.o.l.b_2.a_2("hash", "TEXT", false, 0));
        _columnsUserTable.put("username", new b.o.l.b_2.a_2("username", "TEXT", false, 0));
        _columnsUserTable.put("name", new b.o.l.b_2.a_2("name", "TEXT", false, 0));
        _columnsUserTable.put("phone", new b.o.l.b_2.a_2("phone", "TEXT", false, 0));
        _columnsUserTable.put("country", new b.o.l.b_2.a_2("country", "TEXT", false, 0));
        _columnsUserTable.put("state", new b.o.l.b_2.a_2("state", "TEXT", false, 0));
        _columnsUserTable.put("email", new b.o.l.b_2.a_2("email", "TEXT", false, 0));
        _columnsUserTable.put("photo", new b.o.l.b_2.a_2("photo", "TEXT", false, 0));
        _columnsUserTable.put("regno", new b.o.l.b_2.a_2("regno", "TEXT", false, 0));
        _columnsUserTable.put("subject_combo", new b.o.l.b_2.a_2("subject_combo", "TEXT", false, 0));
        _columnsUserTable.put("school", new b.o.l.b_2.a_2("school", "TEXT", false, 0));
        _columnsUserTable.put("updated", new b.o.l.b_2.a_2("updated", "INTEGER", true, 0));
        _columnsUserTable.put("entry_date", new b.o.l.b_2.a_2("entry_date", "INTEGER", true, 0));
        final HashSet<b.o.l.b_2.b_3> _foreignKeysUserTable = new HashSet<b.o.l.b_2.b_3>(0);
        final HashSet<b.o.l.b_2.d_2> _indicesUserTable = new HashSet<b.o.l.b_2.d_2>(0);
        final b.o.l.b_2 _infoUserTable = new b.o.l.b_2("user_table", _columnsUserTable, _foreignKeysUserTable, _indicesUserTable);
        final b.o.l.b_2 _existingUserTable = b.o.l.b_2.a(_db, "user_table");
        if (! _infoUserTable.equals(_existingUserTable)) {
          throw new IllegalStateException("Migration didn't properly handle user_table(com.qualera.db.UserTable).\n"
                  + " Expected:\n" + _infoUserTable + "\n"
                  + " Found:\n" + _existingUserTable);
        }
        final HashMap<String, b.o.l.b_2.a_2> _columnsVaTable = new HashMap<String, b.o.l.b_2.a_2>(4);
        _columnsVaTable.put("id", new b.o.l.b_2.a_2("id", "INTEGER", true, 1));
        _columnsVaTable.put("message", new b.o.l.b_2.a_2("message", "TEXT", false, 0));
        _columnsVaTable.put("sent", new b.o.l.b_2.a_2("sent", "INTEGER", true, 0));
        _columnsVaTable.put("entry_date", new b.o.l.b_2.a_2("entry_date", "INTEGER", true, 0));
        final HashSet<b.o.l.b_2.b_3> _foreignKeysVaTable = new HashSet<b.o.l.b_2.b_3>(0);
        final HashSet<b.o.l.b_2.d_2> _indicesVaTable = new HashSet<b.o.l.b_2.d_2>(0);
        final b.o.l.b_2 _infoVaTable = new b.o.l.b_2("va_table", _columnsVaTable, _foreignKeysVaTable, _indicesVaTable);
        final b.o.l.b_2 _existingVaTable = b.o.l.b_2.a(_db, "va_table");
        if (! _infoVaTable.equals(_existingVaTable)) {
          throw new IllegalStateException("Migration didn't properly handle va_table(com.qualera.db.VATable).\n"
                  + " Expected:\n" + _infoVaTable + "\n"
                  + " Found:\n" + _existingVaTable);
        }
        final HashMap<String, b.o.l.b_2.a_2> _columnsRoundTable = new HashMap<String, b.o.l.b_2.a_2>(11);
        _columnsRoundTable.put("id", new b.o.l.b_2.a_2("id", "INTEGER", true, 1));
        _columnsRoundTable.put("result_id", new b.o.l.b_2.a_2("result_id", "INTEGER", true, 0));
        _columnsRoundTable.put("round", new b.o.l.b_2.a_2("round", "INTEGER", true, 0));
        _columnsRoundTable.put("total_score", new b.o.l.b_2.a_2("total_score", "REAL", true, 0));
        _columnsRoundTable.put("total_time_spent", new b.o.l.b_2.a_2("total_time_spent", "INTEGER", true, 0));
        _columnsRoundTable.put("total_mark", new b.o.l.b_2.a_2("total_mark", "REAL", true, 0));
        _columnsRoundTable.put("subjects", new b.o.l.b_2.a_2("subjects", "TEXT", false, 0));
        _columnsRoundTable.put("started", new b.o.l.b_2.a_2("started", "INTEGER", true, 0));
        _columnsRoundTable.put("entry_date", new b.o.l.b_2.a_2("entry_date", "INTEGER", true, 0));
        _columnsRoundTable.put("submit_date", new b.o.l.b_2.a_2("submit_date", "INTEGER", true, 0));
        _columnsRoundTable.put("posted", new b.o.l.b_2.a_2("posted", "INTEGER", true, 0));
        final HashSet<b.o.l.b_2.b_3> _foreignKeysRoundTable = new HashSet<b.o.l.b_2.b_3>(0);
        final HashSet<b.o.l.b_2.d_2> _indicesRoundTable = new HashSet<b.o.l.b_2.d_2>(1);
        _indicesRoundTable.add(new b.o.l.b_2.d_2("index_round_table_round", true, Arrays.asList("round")));
        final b.o.l.b_2 _infoRoundTable = new b.o.l.b_2("round_table", _columnsRoundTable, _foreignKeysRoundTable, _indicesRoundTable);
        final b.o.l.b_2 _existingRoundTable = b.o.l.b_2.a(_db, "round_table");
        if (! _infoRoundTable.equals(_existingRoundTable)) {
          throw new IllegalStateException("Migration didn't properly handle round_table(com.qualera.db.RoundTable).\n"
                  + " Expected:\n" + _infoRoundTable + "\n"
                  + " Found:\n" + _existingRoundTable);
        }
        final HashMap<String, b.o.l.b_2.a_2> _columnsChallengeResultTable = new HashMap<String, b.o.l.b_2.a_2>(12);
        _columnsChallengeResultTable.put("id", new b.o.l.b_2.a_2("id", "INTEGER", true, 1));
        _columnsChallengeResultTable.put("hash", new b.o.l.b_2.a_2("hash", "TEXT", false, 0));
        _columnsChallengeResultTable.put("round", new b.o.l.b_2.a_2("round", "INTEGER", true, 0));
        _columnsChallengeResultTable.put("name", new b.o.l.b_2.a_2("name", "TEXT", false, 0));
        _columnsChallengeResultTable.put("username", new b.o.l.b_2.a_2("username", "TEXT", false, 0));
        _columnsChallengeResultTable.put("platform", new b.o.l.b_2.a_2("platform", "TEXT", false, 0));
        _columnsChallengeResultTable.put("country", new b.o.l.b_2.a_2("country", "TEXT", false, 0));
        _columnsChallengeResultTable.put("state", new b.o.l.b_2.a_2("state", "TEXT", false, 0));
        _columnsChallengeResultTable.put("school", new b.o.l.b_2.a_2("school", "TEXT", false, 0));
        _columnsChallengeResultTable.put("results", new b.o.l.b_2.a_2("results", "TEXT", false, 0));
        _columnsChallengeResultTable.put("total_score", new b.o.l.b_2.a_2("total_score", "REAL", true, 0));
        _columnsChallengeResultTable.put("total_time", new b.o.l.b_2.a_2("total_time", "INTEGER", true, 0));
        final HashSet<b.o.l.b_2.b_3> _foreignKeysChallengeResultTable = new HashSet<b.o.l.b_2.b_3>(0);
        final HashSet<b.o.l.b_2.d_2> _indicesChallengeResultTable = new HashSet<b.o.l.b_2.d_2>(1);
        _indicesChallengeResultTable.add(new b.o.l.b_2.d_2("index_challenge_result_table_hash", true, Arrays.asList("hash")));
        final b.o.l.b_2 _infoChallengeResultTable = new b.o.l.b_2("challenge_result_table", _columnsChallengeResultTable, _foreignKeysChallengeResultTable, _indicesChallengeResultTable);
        final b.o.l.b_2 _existingChallengeResultTable = b.o.l.b_2.a(_db, "challenge_result_table");
        if (! _infoChallengeResultTable.equals(_existingChallengeResultTable)) {
          throw new IllegalStateException("Migration didn't properly handle challenge_result_table(com.qualera.db.ChallengeResultTable).\n"
                  + " Expected:\n" + _infoChallengeResultTable + "\n"
                  + " Found:\n" + _existingChallengeResultTable);
        }
      }
    }, "de5e8b28e00d3a977ea707d7a62fb995", "ecdb557f8ae2853b69cc64feec63be95");
    final b.p.a.c_2.b_2.a_2 _sqliteConfigBuilder = b.p.a.c_2.b_2.a(configuration.b);
    _sqliteConfigBuilder.c(configuration.c);
    _sqliteConfigBuilder.b(_openCallback);
    final b.p.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final b.p.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected b.o.d_2 d() {
    return new b.o.d_2(this, "bookmark_table","notify_table","practice_table","result_table","score_table","usage_table","user_table","va_table","round_table","challenge_result_table");
  }

  @Override
  public BookmarkDao getBookmarkDao() {
    if (bookmarkDao != null) {
      return bookmarkDao;
    } else {
      synchronized(this) {
        if(bookmarkDao == null) {
          bookmarkDao = new BookmarkDaoImpl(this);
        }
        return bookmarkDao;
      }
    }
  }

  @Override
  public ScoreRecordDao getMessageDao() {
    if (vaDao != null) {
      return vaDao;
    } else {
      synchronized(this) {
        if(vaDao == null) {
          vaDao = new UsageDaoImpl(this);
        }
        return vaDao;
      }
    }
  }

  @Override
  public MessageDao getChatMessageDao() {
    if (challengeResultDao != null) {
      return challengeResultDao;
    } else {
      synchronized(this) {
        if(challengeResultDao == null) {
          challengeResultDao = new MessageDaoImpl(this);
        }
        return challengeResultDao;
      }
    }
  }

  @Override
  public HistoryDao getHistoryDao() {
    if (notifyDao != null) {
      return notifyDao;
    } else {
      synchronized(this) {
        if(notifyDao == null) {
          notifyDao = new ChallengeResultDaoImpl(this);
        }
        return notifyDao;
      }
    }
  }

  @Override
  public NotifyDao getNodeDao() {
    if (resultDao != null) {
      return resultDao;
    } else {
      synchronized(this) {
        if(resultDao == null) {
          resultDao = new NotifyDaoImpl(this);
        }
        return resultDao;
      }
    }
  }

  @Override
  public RecordDao getCacheDao() {
    if (scoreDao != null) {
      return scoreDao;
    } else {
      synchronized(this) {
        if(scoreDao == null) {
          scoreDao = new ResultDaoImpl(this);
        }
        return scoreDao;
      }
    }
  }

  @Override
  public UserDao getSessionDao() {
    if (roundDao != null) {
      return roundDao;
    } else {
      synchronized(this) {
        if(roundDao == null) {
          roundDao = new UserDaoImpl(this);
        }
        return roundDao;
      }
    }
  }

  @Override
  public RoundDao getSettingsDao() {
    if (usageDao != null) {
      return usageDao;
    } else {
      synchronized(this) {
        if(usageDao == null) {
          usageDao = new RoundDaoImpl(this);
        }
        return usageDao;
      }
    }
  }

  @Override
  public ScoreDao getUserDao() {
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        if(userDao == null) {
          userDao = new ScoreDaoImpl(this);
        }
        return userDao;
      }
    }
  }
}
