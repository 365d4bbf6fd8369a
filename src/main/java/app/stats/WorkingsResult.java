/*
 * Holds string steps and an answer that defaults to empty.
 */
package app.stats;

import java.util.ArrayList;
import java.util.List;

public class WorkingsResult {

	// string workings
	public List<String> steps = new ArrayList<String>();

	public String answer = "";

}
