/*
 * Data access contract for Score rows looked up by tag and subject.
 */
package com.qualera.db;

import java.util.List;

public interface ScoreDao {

    Long insert(Score user);

    void update(Score user);

    List<Score> getAll();

    Score findByTagAndSubject(String tag, String subject);



}
