package com.qualera.db;

import java.util.List;

/**
 * Access to ChallengeResult rows: a bulk insert that returns ids, a lookup by round number, and
 * clearing every row.
 */
public interface HistoryDao {
    List<Long> insertAll(List<ChallengeResult> challengeResults);

    List<ChallengeResult> getByRound(int round);

    void deleteAll();

}
