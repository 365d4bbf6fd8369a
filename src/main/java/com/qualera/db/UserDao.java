/*
 * User persistence: insert one, update a batch, read the first row.
 */
package com.qualera.db;

import java.util.List;

public interface UserDao {
	Long insert(User user);
	
	void update(List<User> sessionList);

	User getFirst();
}
