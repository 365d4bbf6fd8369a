/*
 * Room DAO contract for notify_table, implemented by NotifyDaoImpl; the two queries return
 * LiveData that refreshes when the table changes.
 */
package com.qualera.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface NotifyDao {

  @Insert(onConflict = OnConflictStrategy.IGNORE)
  List<Long> insertAll(List<Notification2> objs);

  @Update(onConflict = OnConflictStrategy.ABORT)
  void updateAll(List<Notification2> objs);

  @Query("DELETE FROM notify_table")
  void deleteAll();

  @Query("SELECT * FROM notify_table ORDER BY entry_date DESC")
  LiveData<List<Notification2>> getAll();

  /**
   * A null readByUser binds NULL, and read = NULL matches no row, so the count is 0.
   */
  @Query("SELECT COUNT(id) FROM notify_table WHERE read=:readByUser")
  LiveData<Integer> countByRead(Boolean readByUser);

}
