package com.qualera.db;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Bookmark table operations, which BookmarkDaoImpl carries out over Room.
 */
public interface BookmarkDao {

    List<Long> insertAll(List<Bookmark> bookmarks);

    void deleteAll();

    void deleteByIds(List<Long> ids);

    LiveData<List<Bookmark>> getAll();
}
