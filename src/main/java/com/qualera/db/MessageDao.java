/*
 * Batch insert, batch update and sent-flag lookup of ChatMessage rows.
 */
package com.qualera.db;

import java.util.List;

public interface MessageDao {
	List<Long> insertAll(List<ChatMessage> messages);

	void updateAll(List<ChatMessage> messages);

	List<ChatMessage> getBySent(boolean sent);
}
