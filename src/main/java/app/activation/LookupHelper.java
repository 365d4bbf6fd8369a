/*
 * Runs the hangman and word chain steps for the chat, each keyed on its own answer field. A
 * missing or empty answer resets the shared game instance and starts over; any other answer is
 * played against that instance. handleStep picks the game by GAME_TYPE, matched case-insensitively
 * after trimming, and an unmatched type gives an auto-advancing warning.
 */
package app.activation;

import app.games.HangmanGame;
import app.games.WordChainGame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the word games (hangman and word chain) offered in the chat.
 */

public class LookupHelper
{
	public static List<String> defaultOptions()
	{
		List<String> defaultOptions =  new ArrayList<>();
		defaultOptions.add(Strings.HANGMAN);
		defaultOptions.add(Strings.WORD_CHAIN);

		return defaultOptions;
	}

	/**
	 * Invalid letters auto-advance. When the game ends, the letter is cleared in action and action
	 * is returned as values, so the next submission starts a new game.
	 */
	private static ActionResult letterStep(Map<String, String> action)
	{
		HangmanGame game = HangmanGame.getInstance();
		ActionResult result = new ActionResult("");

		if (!action.containsKey(Strings.ANSWER_LETTER) ||
				action.get(Strings.ANSWER_LETTER).length() == 0)
		{
			game.reset();
			result.getHints().add(game.getWelcomeMessage());
			result.setText(game.getStatus());
			result.setField(new ChatResult(Strings.ANSWER_LETTER,
					"Provide a letter", "", "", ChatResult.FieldType.TEXT));

			return result;
		}

		String letter = action.get(Strings.ANSWER_LETTER);
		String message = game.guess(letter);
		result.getHints().add(message);
		boolean isValid = game.isValidLetter(letter);
		result.setAutoAdvance(!isValid);

		if (game.isOver())
		{
			result.setText(game.getResultMessage());
			action.put(Strings.ANSWER_LETTER, "");
			result.setValues(action);
			result.setShowPrompt(true);

			return result;
		}

		result.setText(game.getStatus());
		result.setField(new ChatResult(Strings.ANSWER_LETTER,
				"Provide a letter", "", "", ChatResult.FieldType.TEXT));

		return result;
	}

	public static ActionResult handleStep(Map<String, String> action)
	{
		String type = action.get(Strings.GAME_TYPE);
		type = type.toLowerCase().trim();

		if (type.equals(Strings.HANGMAN.toLowerCase()))
		{
			return letterStep(action);
		}

		else if (type.equals(Strings.WORD_CHAIN.toLowerCase()))
		{
			return wordStep(action);
		}

		ActionResult result = new ActionResult("");
		result.setText(Strings.UNKNOWN_GAME);
		result.setWarn(true);
		result.setAutoAdvance(true);

		return result;
	}

	private static ActionResult wordStep(Map<String, String> action)
	{
		ActionResult result = new ActionResult("");
		WordChainGame game = WordChainGame.getInstance();

		if (!action.containsKey(Strings.WORD) ||
				action.get(Strings.WORD).length() == 0)
		{
			game.reset();
			result.getHints().add(game.getWelcomeMessage());
			result.setText(game.nextWord(true));
			result.setField(new ChatResult(Strings.WORD,
					"Word", "", "", ChatResult.FieldType.TEXT));

			return result;
		}

		String word = action.get(Strings.WORD);
		String feedback = game.checkWord(word);
		boolean isValid = game.isValidWord(word);
		result.setAutoAdvance(!isValid);

		if (game.isGameOver())
		{
			result.setText(feedback);
			action.put(Strings.WORD, "");
			result.setValues(action);
			result.setShowPrompt(true);

			return result;
		}

		// Choosing the next word can itself end the game, so the game state is checked again
		// before the input field is offered.
		result.getHints().add(feedback);
		result.setText(game.nextWord(false));

		if (game.isGameOver())
		{
			action.put(Strings.WORD, "");
			result.setValues(action);
			result.setShowPrompt(true);

			return result;
		}

		result.setField(new ChatResult(Strings.WORD,
				"Word", "", "", ChatResult.FieldType.TEXT));

		return result;
	}
}
