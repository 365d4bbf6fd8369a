/*
 * Host side of a game: reports whether it has finished and accepts round settings.
 */
package app.games;

public interface GameSession {
	boolean isFinished();

	void configure(String subject, int round, int timePerRound, int scoreToWin);
}
