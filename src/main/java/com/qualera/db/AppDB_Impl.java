/*
 * Builds and opens the SQLite database behind the abstract AppDB with Room, and hands out one
 * data-access object for each kind of stored record. createOpenHelper wraps a RoomOpenHelper
 * delegate that fixes the schema at version 15 across ten tables. The delegate creates the tables
 * on a fresh file, drops them when Room falls back to a destructive rebuild, and checks each
 * table's real shape after a migration. onOpen publishes the open database to the base class and
 * starts the invalidation tracker, which watches the same ten table names that clearAllTables
 * empties. The getters lazily build each DAO at most once, each bound to this database, and share
 * it through volatile fields.
 */
package com.qualera.db;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.room.util.TableInfo;
import androidx.room.RoomOpenHelper;
import androidx.room.InvalidationTracker;
import androidx.room.DatabaseConfiguration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A new table has to appear in five places here: createAllTables, dropAllTables,
 * validateMigration, clearAllTables and createInvalidationTracker. If one of them is left out,
 * schema checks, observers or wipes go out of step.
 */
public final class AppDB_Impl extends AppDB {
  /**
   * Each DAO field starts null and is written once, under the lock on this, by its getter. Marking
   * it volatile means a thread that reads it without the lock sees either null or a fully built
   * object.
   */
  private volatile NotifyDao notifyDao;

  private volatile BookmarkDao bookmarkDao;

  private volatile RecordDao recordDao;

  private volatile ScoreDao scoreDao;

  private volatile RoundDao roundDao;

  private volatile UserDao userDao;

  /**
   * Declared as ScoreRecordDao but filled by getUsageDao with a UsageDaoImpl, so the field type
   * and the class built differ by name.
   */
  private volatile ScoreRecordDao usageDao;

  /**
   * Filled by getHistoryDao with a ChallengeResultDaoImpl instance.
   */
  private volatile HistoryDao historyDao;

  /**
   * Filled by getChatMessageDao with a MessageDaoImpl instance.
   */
  private volatile MessageDao chatMessageDao;

  /**
   * Called by RoomDatabase during setup to get the helper through which every connection is
   * opened; the returned helper opens nothing until a database is first requested.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The trailing two strings are the identity hash and legacy hash that RoomOpenHelper compares
    // with the hash stored in room_master_table on open. A stored hash that matches neither means
    // the file's schema is not the one this code expects, and opening fails instead of reading
    // mismatched tables.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(15) {
      // Run on a brand-new database file, and again after dropAllTables when Room rebuilds
      // destructively, so each statement must leave the schema exactly as validateMigration
      // expects.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The hash column is nullable and carries a unique index just below. SQLite treats NULLs
        // as distinct in a unique index, so many rows may have a null hash, but two rows with the
        // same non-null hash break the constraint.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bookmark_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hash` TEXT, `content_name` TEXT, `exam_type` TEXT, `subject` TEXT, `season` TEXT, `question_id` TEXT, `question_no` TEXT, `entry_date` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_bookmark_table_hash` ON `bookmark_table` (`hash`)");
        // read, deadline_date and entry_date are NOT NULL integers, so an insert that leaves them
        // unset gets a constraint failure rather than a null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notify_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hash` TEXT, `title` TEXT, `category` TEXT, `body` TEXT, `action` TEXT, `read` INTEGER NOT NULL, `deadline_date` INTEGER NOT NULL, `entry_date` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `practice_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content_name` TEXT, `exam_type` TEXT, `subject` TEXT, `season` TEXT, `question_no` TEXT, `season_practice_count` TEXT, `entry_date` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `result_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content_name` TEXT, `exam_type` TEXT, `total_score` REAL NOT NULL, `total_time_spent` INTEGER NOT NULL, `time_provided` INTEGER NOT NULL, `total_mark` REAL NOT NULL, `total_attempted` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `exam_mode` TEXT, `subjects` TEXT, `scores` TEXT, `marks` TEXT, `time_spents` TEXT, `number_questions` TEXT, `views` TEXT, `attempteds` TEXT, `correctly_attempteds` TEXT, `gradable_questions` TEXT, `score_by_topics` TEXT, `entry_date` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `score_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag` TEXT, `subject` TEXT, `score` REAL NOT NULL, `percent` REAL NOT NULL, `time` INTEGER NOT NULL, `update_date` INTEGER NOT NULL)");
        // key is unique through the index on the next line, so each key string maps to at most one
        // row holding its count and last_date.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `usage_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `count` INTEGER NOT NULL, `last_date` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_usage_table_key` ON `usage_table` (`key`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hash` TEXT, `username` TEXT, `name` TEXT, `phone` TEXT, `country` TEXT, `state` TEXT, `email` TEXT, `photo` TEXT, `regno` TEXT, `subject_combo` TEXT, `school` TEXT, `updated` INTEGER NOT NULL, `entry_date` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `va_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message` TEXT, `sent` INTEGER NOT NULL, `entry_date` INTEGER NOT NULL)");
        // The unique index on round below allows one row per round number; result_id is a plain
        // integer with no foreign key, so SQLite does not check that it points at a row in
        // result_table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `round_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `result_id` INTEGER NOT NULL, `round` INTEGER NOT NULL, `total_score` REAL NOT NULL, `total_time_spent` INTEGER NOT NULL, `total_mark` REAL NOT NULL, `subjects` TEXT, `started` INTEGER NOT NULL, `entry_date` INTEGER NOT NULL, `submit_date` INTEGER NOT NULL, `posted` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_round_table_round` ON `round_table` (`round`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `challenge_result_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hash` TEXT, `round` INTEGER NOT NULL, `name` TEXT, `username` TEXT, `platform` TEXT, `country` TEXT, `state` TEXT, `school` TEXT, `results` TEXT, `total_score` REAL NOT NULL, `total_time` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_challenge_result_table_hash` ON `challenge_result_table` (`hash`)");
        // room_master_table holds one row whose identity_hash is what RoomOpenHelper reads back on
        // later opens. INSERT OR REPLACE keeps it a single row even if creation runs again after a
        // destructive drop.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"de5e8b28e00d3a977ea707d7a62fb995\")");
      }

      // Drops the ten data tables but leaves room_master_table; createAllTables then overwrites
      // its one row. The unique indices go away with their tables, so the later CREATE UNIQUE
      // INDEX statements do not meet an existing index.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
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

      // Runs after the tables exist on a fresh file. It passes the database to every callback
      // registered when the database was built, in registration order; mCallbacks is null when
      // none were registered, and the loop is then skipped.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (AppDB_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDB_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // The order matters: mDatabase is set first because setting up the invalidation tracker
      // works against that database, and the callbacks run last so any query they issue already
      // reaches a tracked, published database.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        AppDB_Impl.this.mDatabase = _db;
        AppDB_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDB_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDB_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after Room has applied migrations to an existing file. For each table it builds the
      // expected TableInfo from column name, type, NOT NULL flag and primary-key position, with 1
      // for id and 0 for every other column, plus foreign keys and indices. It then compares that
      // with TableInfo.read on the live table. On the first mismatch it throws
      // IllegalStateException, printing both descriptions, and the open fails.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The map's capacity equals the column count, nine here, matching the nine columns in the
        // CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsBookmarkTable = new HashMap<String, TableInfo.Column>(9);
        _columnsBookmarkTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBookmarkTable.put("hash", new TableInfo.Column("hash", "TEXT", false, 0));
        _columnsBookmarkTable.put("content_name", new TableInfo.Column("content_name", "TEXT", false, 0));
        _columnsBookmarkTable.put("exam_type", new TableInfo.Column("exam_type", "TEXT", false, 0));
        _columnsBookmarkTable.put("subject", new TableInfo.Column("subject", "TEXT", false, 0));
        _columnsBookmarkTable.put("season", new TableInfo.Column("season", "TEXT", false, 0));
        _columnsBookmarkTable.put("question_id", new TableInfo.Column("question_id", "TEXT", false, 0));
        _columnsBookmarkTable.put("question_no", new TableInfo.Column("question_no", "TEXT", false, 0));
        _columnsBookmarkTable.put("entry_date", new TableInfo.Column("entry_date", "INTEGER", true, 0));
        // An empty foreign-key set is still compared, so a migration that adds a foreign key to
        // this table also fails the check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookmarkTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookmarkTable = new HashSet<TableInfo.Index>(1);
        // The expected index must be unique and cover only hash. A migration that creates it
        // non-unique, or under another name, makes the tables compare unequal.
        _indicesBookmarkTable.add(new TableInfo.Index("index_bookmark_table_hash", true, Arrays.asList("hash")));
        final TableInfo _infoBookmarkTable = new TableInfo("bookmark_table", _columnsBookmarkTable, _foreignKeysBookmarkTable, _indicesBookmarkTable);
        final TableInfo _existingBookmarkTable = TableInfo.read(_db, "bookmark_table");
        // For example, if a migration added entry_date without NOT NULL, the expected column has
        // notNull true, the found one has false, and this throws naming bookmark_table.
        if (! _infoBookmarkTable.equals(_existingBookmarkTable)) {
          throw new IllegalStateException("Migration didn't properly handle bookmark_table(com.qualera.db.BookmarkTable).\n"
                  + " Expected:\n" + _infoBookmarkTable + "\n"
                  + " Found:\n" + _existingBookmarkTable);
        }
        // Unlike bookmark_table, notify_table expects no index at all. The nine columns include
        // three NOT NULL integers: read, deadline_date and entry_date.
        final HashMap<String, TableInfo.Column> _columnsNotifyTable = new HashMap<String, TableInfo.Column>(9);
        _columnsNotifyTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsNotifyTable.put("hash", new TableInfo.Column("hash", "TEXT", false, 0));
        _columnsNotifyTable.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsNotifyTable.put("category", new TableInfo.Column("category", "TEXT", false, 0));
        _columnsNotifyTable.put("body", new TableInfo.Column("body", "TEXT", false, 0));
        _columnsNotifyTable.put("action", new TableInfo.Column("action", "TEXT", false, 0));
        _columnsNotifyTable.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
        _columnsNotifyTable.put("deadline_date", new TableInfo.Column("deadline_date", "INTEGER", true, 0));
        _columnsNotifyTable.put("entry_date", new TableInfo.Column("entry_date", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotifyTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotifyTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotifyTable = new TableInfo("notify_table", _columnsNotifyTable, _foreignKeysNotifyTable, _indicesNotifyTable);
        final TableInfo _existingNotifyTable = TableInfo.read(_db, "notify_table");
        if (! _infoNotifyTable.equals(_existingNotifyTable)) {
          throw new IllegalStateException("Migration didn't properly handle notify_table(com.qualera.db.NotifyTable).\n"
                  + " Expected:\n" + _infoNotifyTable + "\n"
                  + " Found:\n" + _existingNotifyTable);
        }
        // Eight columns. season_practice_count is declared TEXT, not INTEGER, and the live column
        // must match that type for the check to pass.
        final HashMap<String, TableInfo.Column> _columnsPracticeTable = new HashMap<String, TableInfo.Column>(8);
        _columnsPracticeTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPracticeTable.put("content_name", new TableInfo.Column("content_name", "TEXT", false, 0));
        _columnsPracticeTable.put("exam_type", new TableInfo.Column("exam_type", "TEXT", false, 0));
        _columnsPracticeTable.put("subject", new TableInfo.Column("subject", "TEXT", false, 0));
        _columnsPracticeTable.put("season", new TableInfo.Column("season", "TEXT", false, 0));
        _columnsPracticeTable.put("question_no", new TableInfo.Column("question_no", "TEXT", false, 0));
        _columnsPracticeTable.put("season_practice_count", new TableInfo.Column("season_practice_count", "TEXT", false, 0));
        _columnsPracticeTable.put("entry_date", new TableInfo.Column("entry_date", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPracticeTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPracticeTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPracticeTable = new TableInfo("practice_table", _columnsPracticeTable, _foreignKeysPracticeTable, _indicesPracticeTable);
        final TableInfo _existingPracticeTable = TableInfo.read(_db, "practice_table");
        if (! _infoPracticeTable.equals(_existingPracticeTable)) {
          throw new IllegalStateException("Migration didn't properly handle practice_table(com.qualera.db.PracticeTable).\n"
                  + " Expected:\n" + _infoPracticeTable + "\n"
                  + " Found:\n" + _existingPracticeTable);
        }
        // Twenty-one columns. The totals are NOT NULL numbers, while the per-subject columns such
        // as subjects, scores and marks are nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsResultTable = new HashMap<String, TableInfo.Column>(21);
        _columnsResultTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsResultTable.put("content_name", new TableInfo.Column("content_name", "TEXT", false, 0));
        _columnsResultTable.put("exam_type", new TableInfo.Column("exam_type", "TEXT", false, 0));
        _columnsResultTable.put("total_score", new TableInfo.Column("total_score", "REAL", true, 0));
        _columnsResultTable.put("total_time_spent", new TableInfo.Column("total_time_spent", "INTEGER", true, 0));
        _columnsResultTable.put("time_provided", new TableInfo.Column("time_provided", "INTEGER", true, 0));
        _columnsResultTable.put("total_mark", new TableInfo.Column("total_mark", "REAL", true, 0));
        _columnsResultTable.put("total_attempted", new TableInfo.Column("total_attempted", "INTEGER", true, 0));
        _columnsResultTable.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0));
        _columnsResultTable.put("exam_mode", new TableInfo.Column("exam_mode", "TEXT", false, 0));
        _columnsResultTable.put("subjects", new TableInfo.Column("subjects", "TEXT", false, 0));
        _columnsResultTable.put("scores", new TableInfo.Column("scores", "TEXT", false, 0));
        _columnsResultTable.put("marks", new TableInfo.Column("marks", "TEXT", false, 0));
        _columnsResultTable.put("time_spents", new TableInfo.Column("time_spents", "TEXT", false, 0));
        _columnsResultTable.put("number_questions", new TableInfo.Column("number_questions", "TEXT", false, 0));
        _columnsResultTable.put("views", new TableInfo.Column("views", "TEXT", false, 0));
        _columnsResultTable.put("attempteds", new TableInfo.Column("attempteds", "TEXT", false, 0));
        _columnsResultTable.put("correctly_attempteds", new TableInfo.Column("correctly_attempteds", "TEXT", false, 0));
        _columnsResultTable.put("gradable_questions", new TableInfo.Column("gradable_questions", "TEXT", false, 0));
        _columnsResultTable.put("score_by_topics", new TableInfo.Column("score_by_topics", "TEXT", false, 0));
        _columnsResultTable.put("entry_date", new TableInfo.Column("entry_date", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysResultTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesResultTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoResultTable = new TableInfo("result_table", _columnsResultTable, _foreignKeysResultTable, _indicesResultTable);
        final TableInfo _existingResultTable = TableInfo.read(_db, "result_table");
        if (! _infoResultTable.equals(_existingResultTable)) {
          throw new IllegalStateException("Migration didn't properly handle result_table(com.qualera.db.ResultTable).\n"
                  + " Expected:\n" + _infoResultTable + "\n"
                  + " Found:\n" + _existingResultTable);
        }
        // total score, percent and time are NOT NULL, so any migration that adds them must give
        // them a default or fill existing rows.
        final HashMap<String, TableInfo.Column> _columnsScoreTable = new HashMap<String, TableInfo.Column>(7);
        _columnsScoreTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsScoreTable.put("tag", new TableInfo.Column("tag", "TEXT", false, 0));
        _columnsScoreTable.put("subject", new TableInfo.Column("subject", "TEXT", false, 0));
        _columnsScoreTable.put("score", new TableInfo.Column("score", "REAL", true, 0));
        _columnsScoreTable.put("percent", new TableInfo.Column("percent", "REAL", true, 0));
        _columnsScoreTable.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsScoreTable.put("update_date", new TableInfo.Column("update_date", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScoreTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScoreTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScoreTable = new TableInfo("score_table", _columnsScoreTable, _foreignKeysScoreTable, _indicesScoreTable);
        final TableInfo _existingScoreTable = TableInfo.read(_db, "score_table");
        if (! _infoScoreTable.equals(_existingScoreTable)) {
          throw new IllegalStateException("Migration didn't properly handle score_table(com.qualera.db.ScoreTable).\n"
                  + " Expected:\n" + _infoScoreTable + "\n"
                  + " Found:\n" + _existingScoreTable);
        }
        // usage_table is expected to keep its unique index on key. Without it, the
        // at-most-one-row-per-key rule from the CREATE statement would no longer hold, and the
        // check fails.
        final HashMap<String, TableInfo.Column> _columnsUsageTable = new HashMap<String, TableInfo.Column>(4);
        _columnsUsageTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUsageTable.put("key", new TableInfo.Column("key", "TEXT", false, 0));
        _columnsUsageTable.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
        _columnsUsageTable.put("last_date", new TableInfo.Column("last_date", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsageTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsageTable = new HashSet<TableInfo.Index>(1);
        _indicesUsageTable.add(new TableInfo.Index("index_usage_table_key", true, Arrays.asList("key")));
        final TableInfo _infoUsageTable = new TableInfo("usage_table", _columnsUsageTable, _foreignKeysUsageTable, _indicesUsageTable);
        final TableInfo _existingUsageTable = TableInfo.read(_db, "usage_table");
        if (! _infoUsageTable.equals(_existingUsageTable)) {
          throw new IllegalStateException("Migration didn't properly handle usage_table(com.qualera.db.UsageTable).\n"
                  + " Expected:\n" + _infoUsageTable + "\n"
                  + " Found:\n" + _existingUsageTable);
        }
        // Fourteen columns. Only id, updated and entry_date are NOT NULL; every profile field is
        // nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsUserTable = new HashMap<String, TableInfo.Column>(14);
        _columnsUserTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUserTable.put("hash", new TableInfo.Column("hash", "TEXT", false, 0));
        _columnsUserTable.put("username", new TableInfo.Column("username", "TEXT", false, 0));
        _columnsUserTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsUserTable.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsUserTable.put("country", new TableInfo.Column("country", "TEXT", false, 0));
        _columnsUserTable.put("state", new TableInfo.Column("state", "TEXT", false, 0));
        _columnsUserTable.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsUserTable.put("photo", new TableInfo.Column("photo", "TEXT", false, 0));
        _columnsUserTable.put("regno", new TableInfo.Column("regno", "TEXT", false, 0));
        _columnsUserTable.put("subject_combo", new TableInfo.Column("subject_combo", "TEXT", false, 0));
        _columnsUserTable.put("school", new TableInfo.Column("school", "TEXT", false, 0));
        _columnsUserTable.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0));
        _columnsUserTable.put("entry_date", new TableInfo.Column("entry_date", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserTable = new TableInfo("user_table", _columnsUserTable, _foreignKeysUserTable, _indicesUserTable);
        final TableInfo _existingUserTable = TableInfo.read(_db, "user_table");
        if (! _infoUserTable.equals(_existingUserTable)) {
          throw new IllegalStateException("Migration didn't properly handle user_table(com.qualera.db.UserTable).\n"
                  + " Expected:\n" + _infoUserTable + "\n"
                  + " Found:\n" + _existingUserTable);
        }
        // Four columns: a nullable message with NOT NULL sent and entry_date integers.
        final HashMap<String, TableInfo.Column> _columnsVaTable = new HashMap<String, TableInfo.Column>(4);
        _columnsVaTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsVaTable.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsVaTable.put("sent", new TableInfo.Column("sent", "INTEGER", true, 0));
        _columnsVaTable.put("entry_date", new TableInfo.Column("entry_date", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVaTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVaTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVaTable = new TableInfo("va_table", _columnsVaTable, _foreignKeysVaTable, _indicesVaTable);
        final TableInfo _existingVaTable = TableInfo.read(_db, "va_table");
        if (! _infoVaTable.equals(_existingVaTable)) {
          throw new IllegalStateException("Migration didn't properly handle va_table(com.qualera.db.VATable).\n"
                  + " Expected:\n" + _infoVaTable + "\n"
                  + " Found:\n" + _existingVaTable);
        }
        // Eleven columns plus the unique index on round. result_id is checked only as a NOT NULL
        // integer, since no foreign key is expected.
        final HashMap<String, TableInfo.Column> _columnsRoundTable = new HashMap<String, TableInfo.Column>(11);
        _columnsRoundTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsRoundTable.put("result_id", new TableInfo.Column("result_id", "INTEGER", true, 0));
        _columnsRoundTable.put("round", new TableInfo.Column("round", "INTEGER", true, 0));
        _columnsRoundTable.put("total_score", new TableInfo.Column("total_score", "REAL", true, 0));
        _columnsRoundTable.put("total_time_spent", new TableInfo.Column("total_time_spent", "INTEGER", true, 0));
        _columnsRoundTable.put("total_mark", new TableInfo.Column("total_mark", "REAL", true, 0));
        _columnsRoundTable.put("subjects", new TableInfo.Column("subjects", "TEXT", false, 0));
        _columnsRoundTable.put("started", new TableInfo.Column("started", "INTEGER", true, 0));
        _columnsRoundTable.put("entry_date", new TableInfo.Column("entry_date", "INTEGER", true, 0));
        _columnsRoundTable.put("submit_date", new TableInfo.Column("submit_date", "INTEGER", true, 0));
        _columnsRoundTable.put("posted", new TableInfo.Column("posted", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoundTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoundTable = new HashSet<TableInfo.Index>(1);
        _indicesRoundTable.add(new TableInfo.Index("index_round_table_round", true, Arrays.asList("round")));
        final TableInfo _infoRoundTable = new TableInfo("round_table", _columnsRoundTable, _foreignKeysRoundTable, _indicesRoundTable);
        final TableInfo _existingRoundTable = TableInfo.read(_db, "round_table");
        if (! _infoRoundTable.equals(_existingRoundTable)) {
          throw new IllegalStateException("Migration didn't properly handle round_table(com.qualera.db.RoundTable).\n"
                  + " Expected:\n" + _infoRoundTable + "\n"
                  + " Found:\n" + _existingRoundTable);
        }
        // Twelve columns, with a unique index on hash just as in bookmark_table. round here has no
        // unique index, so many rows may share a round number.
        final HashMap<String, TableInfo.Column> _columnsChallengeResultTable = new HashMap<String, TableInfo.Column>(12);
        _columnsChallengeResultTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsChallengeResultTable.put("hash", new TableInfo.Column("hash", "TEXT", false, 0));
        _columnsChallengeResultTable.put("round", new TableInfo.Column("round", "INTEGER", true, 0));
        _columnsChallengeResultTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsChallengeResultTable.put("username", new TableInfo.Column("username", "TEXT", false, 0));
        _columnsChallengeResultTable.put("platform", new TableInfo.Column("platform", "TEXT", false, 0));
        _columnsChallengeResultTable.put("country", new TableInfo.Column("country", "TEXT", false, 0));
        _columnsChallengeResultTable.put("state", new TableInfo.Column("state", "TEXT", false, 0));
        _columnsChallengeResultTable.put("school", new TableInfo.Column("school", "TEXT", false, 0));
        _columnsChallengeResultTable.put("results", new TableInfo.Column("results", "TEXT", false, 0));
        _columnsChallengeResultTable.put("total_score", new TableInfo.Column("total_score", "REAL", true, 0));
        _columnsChallengeResultTable.put("total_time", new TableInfo.Column("total_time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChallengeResultTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChallengeResultTable = new HashSet<TableInfo.Index>(1);
        _indicesChallengeResultTable.add(new TableInfo.Index("index_challenge_result_table_hash", true, Arrays.asList("hash")));
        final TableInfo _infoChallengeResultTable = new TableInfo("challenge_result_table", _columnsChallengeResultTable, _foreignKeysChallengeResultTable, _indicesChallengeResultTable);
        final TableInfo _existingChallengeResultTable = TableInfo.read(_db, "challenge_result_table");
        if (! _infoChallengeResultTable.equals(_existingChallengeResultTable)) {
          throw new IllegalStateException("Migration didn't properly handle challenge_result_table(com.qualera.db.ChallengeResultTable).\n"
                  + " Expected:\n" + _infoChallengeResultTable + "\n"
                  + " Found:\n" + _existingChallengeResultTable);
        }
      }
    }, "de5e8b28e00d3a977ea707d7a62fb995", "ecdb557f8ae2853b69cc64feec63be95");
    // The config carries the database name and the RoomOpenHelper as its callback, so create,
    // upgrade and open events all pass through the delegate above. A null name gives an in-memory
    // database.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory comes from the builder's configuration, so this method does not choose which
    // SQLite implementation sits behind the helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Deletes every row from the ten tables but keeps the tables, indices and room_master_table.
   * DELETE does not reset SQLite's AUTOINCREMENT counters, so new ids continue past the highest id
   * ever handed out.
   */
  @Override
  public void clearAllTables() {
    // Getting the writable database may first create or migrate the file, so the callbacks above
    // can run before any row is deleted.
    SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    try {
      // The transaction goes through RoomDatabase rather than straight to _db, so the invalidation
      // tracker stays in step and its observers can learn of the cleared tables once it ends.
      super.beginTransaction();
      for (String _table : new String[]{"bookmark_table","notify_table","practice_table","result_table","score_table","usage_table","user_table","va_table","round_table","challenge_result_table"}) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      // Only reached if all ten DELETEs succeed. If any throws, endTransaction in finally rolls
      // back, and no table is left partly cleared while others are emptied.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  /**
   * The tracker watches these ten names. An observer of a table missing from this list would never
   * hear that its rows changed.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "bookmark_table","notify_table","practice_table","result_table","score_table","usage_table","user_table","va_table","round_table","challenge_result_table");
  }

  /**
   * Double-checked locking: the first null check skips the lock once the DAO exists, and the
   * second check inside the lock stops two racing threads from each building one. Every caller
   * gets the same BookmarkDaoImpl, built with this database.
   */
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

  /**
   * Same lazy single-instance pattern, returning a UsageDaoImpl typed as ScoreRecordDao.
   */
  @Override
  public ScoreRecordDao getUsageDao() {
    if (usageDao != null) {
      return usageDao;
    } else {
      synchronized(this) {
        if(usageDao == null) {
          usageDao = new UsageDaoImpl(this);
        }
        return usageDao;
      }
    }
  }

  /**
   * Same pattern, building a MessageDaoImpl once and returning it on every later call.
   */
  @Override
  public MessageDao getChatMessageDao() {
    if (chatMessageDao != null) {
      return chatMessageDao;
    } else {
      synchronized(this) {
        if(chatMessageDao == null) {
          chatMessageDao = new MessageDaoImpl(this);
        }
        return chatMessageDao;
      }
    }
  }

  /**
   * Same pattern; the HistoryDao handed out is a ChallengeResultDaoImpl.
   */
  @Override
  public HistoryDao getHistoryDao() {
    if (historyDao != null) {
      return historyDao;
    } else {
      synchronized(this) {
        if(historyDao == null) {
          historyDao = new ChallengeResultDaoImpl(this);
        }
        return historyDao;
      }
    }
  }

  /**
   * Same pattern, building one NotifyDaoImpl bound to this database.
   */
  @Override
  public NotifyDao getNotifyDao() {
    if (notifyDao != null) {
      return notifyDao;
    } else {
      synchronized(this) {
        if(notifyDao == null) {
          notifyDao = new NotifyDaoImpl(this);
        }
        return notifyDao;
      }
    }
  }

  /**
   * Same pattern; the RecordDao handed out is a ResultDaoImpl.
   */
  @Override
  public RecordDao getRecordDao() {
    if (recordDao != null) {
      return recordDao;
    } else {
      synchronized(this) {
        if(recordDao == null) {
          recordDao = new ResultDaoImpl(this);
        }
        return recordDao;
      }
    }
  }

  /**
   * Same pattern, building one UserDaoImpl bound to this database.
   */
  @Override
  public UserDao getUserDao() {
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        if(userDao == null) {
          userDao = new UserDaoImpl(this);
        }
        return userDao;
      }
    }
  }

  /**
   * Same pattern, building one RoundDaoImpl bound to this database.
   */
  @Override
  public RoundDao getRoundDao() {
    if (roundDao != null) {
      return roundDao;
    } else {
      synchronized(this) {
        if(roundDao == null) {
          roundDao = new RoundDaoImpl(this);
        }
        return roundDao;
      }
    }
  }

  /**
   * Same pattern, building one ScoreDaoImpl. Like the other getters, it locks on this, so DAO
   * creation waits on any other code holding this object's monitor.
   */
  @Override
  public ScoreDao getScoreDao() {
    if (scoreDao != null) {
      return scoreDao;
    } else {
      synchronized(this) {
        if(scoreDao == null) {
          scoreDao = new ScoreDaoImpl(this);
        }
        return scoreDao;
      }
    }
  }
}
