/*
 * Callback that receives the index of the answer option chosen.
 */
package app.games;

public interface AnswerListener {
	void onAnswer(int index);
}
