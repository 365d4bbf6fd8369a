/*
 * Room DAO for attempts_table, offering a LiveData feed plus direct reads, inserts and deletes of
 * Attempt rows.
 */
package com.qualera.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface RecordDao {

  @Insert(onConflict = OnConflictStrategy.IGNORE)
  List<Long> insertAll(List<Attempt> attempts);

  @Query("SELECT * FROM attempts_table ORDER BY timestamp DESC")
  LiveData<List<Attempt>> getAll();

  /**
   * Same query as getAll, returned once as a plain list instead of LiveData that re-runs on
   * changes.
   */
  @Query("SELECT * FROM attempts_table ORDER BY timestamp DESC")
  List<Attempt> getAllSnapshot();

  /**
   * Returns null when no row has that id.
   */
  @Query("SELECT * FROM attempts_table WHERE id = :id")
  Attempt getById(long id);

  @Query("SELECT * FROM attempts_table WHERE key = :key ORDER BY timestamp DESC")
  List<Attempt> getByKey(String key);

  @Query("DELETE FROM attempts_table WHERE id IN (:ids)")
  void deleteByIds(List<Long> ids);

  @Query("DELETE FROM attempts_table")
  void deleteAll();
}
