/*
 * Data access contract that stores and looks up Usage records by tag.
 */
package com.qualera.db;

import java.util.List;

public interface ScoreRecordDao {

    Long insert(Usage usage);


    void update(Usage usage);

    List<Usage> getAll();

    Usage findByTag(String tag);
}
