/*
 * Data access contract for inserting, batch updating and listing Round rows.
 */
package com.qualera.db;

import java.util.List;

public interface RoundDao {

    Long insert(Round round);

    void updateAll(List<Round> rounds);

    List<Round> getAll();


}
