/*
 * Plays text-based Hangman. reset picks a secret word of at least three letters from a word list
 * loaded from assets and shuffled. guess records letters and counts misses, and the other methods
 * build the status, masked word and result messages. getInstance hands out one shared instance.
 * The list is loaded once and then stepped through in order, wrapping around, and a game is over
 * when every letter is guessed or after seven misses.
 */
package app.games;

import android.content.Context;

import com.gallatec.qualera.AppController;
import com.qualera.gen.AppUtils;
import com.qualera.gen.AssetFiles;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class HangmanGame {
	int wrongGuesses = 0;
	List<String> guessedLetters = new ArrayList<>();
	List<String> availableLetters = new ArrayList<>();
	List<String> wordList = new ArrayList<>();
	String secretWord = "";
	int wordIndex = 0;
	public static String WORDS_PATH = "TextData/words.txt";
	static HangmanGame instance;

	/**
	 * Created on first call and reused by every later call.
	 */
	public static HangmanGame getInstance(){
		if(instance == null){
			instance = new HangmanGame();
		}
		return instance;
	}

	private String availableLettersText(){
		return "Available Letters: " + NumberUtils.join(availableLetters," ");
	}

	/**
	 * Splits the asset text on runs of whitespace, so spaces and line breaks both separate words.
	 * It needs the application context from AppController.
	 */
	public static ArrayList<String> loadWords(){
		Context context = AppController.getInstance().getApplicationContext();
		ArrayList<String> words = new ArrayList<String>();
		String wText = AssetFiles.readAssetText(context,WORDS_PATH);
		words.addAll(NumberUtils.toList(wText.split("\\s+")));
		return words;
	}

	public String getResultMessage(){
		if(isWon()){
			return "Congratulations, you won!";
		}
		return "'Sorry, you ran out of guesses. The word was "+secretWord;
	}

	public String getPrompt(){
		return "Please guess a letter: ";
	}

	/**
	 * Each letter not yet guessed becomes a dash; for the secret "cat" with c and t guessed, this
	 * gives "c-t".
	 */
	public String getMaskedWord(){
		char[] letters = secretWord.toCharArray();
		String masked = "";
		for (char letter : letters) {
			if(guessedLetters.contains(letter+"")){
				masked += letter;
			}
			else{
				masked += "-";
			}
		}
		return masked;
	}

	public boolean isWon(){
		char[] letters = secretWord.toCharArray();
		for (char letter : letters) {
			if(!guessedLetters.contains(letter+"")){
				return false;
			}
		}
		return true;
	}

	public boolean isOver(){
		// Seven misses end the game, matching getRemainingGuesses, which counts down from 7.
		return isWon() || wrongGuesses == 7;
	}

	public boolean isValidLetter(String guess){
	 	String target = guess.toLowerCase();
	 	if(target.length() != 1){
	 		return false;
		}
		return "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toLowerCase().contains(target);
	}

	/**
	 * Checks run in order: game over, invalid input, repeated letter, then miss or hit. A miss and
	 * a hit both record the letter and remove it from the available list, so guessing it again is
	 * reported as a repeat.
	 */
	public String guess(String guess){
		if(isOver()){ return getResultMessage(); }

		guess = guess.toLowerCase();
		if(!isValidLetter(guess)){
			return "Oops! You provided an invalid response.\r\n\r\n"+getSecretWordText();
		}

		if(guessedLetters.contains(guess)){
			return "Oops! You've already guessed letter '"+guess+"'.\r\n\r\n"+getSecretWordText();
		}

		if(!secretWord.contains(guess)){
			guessedLetters.add(guess);
			availableLetters.remove(guess);
			wrongGuesses++;
			return "Oops! Letter '"+guess+"' is not in my word.\r\n\r\n"+getSecretWordText();
		}

		guessedLetters.add(guess);
		availableLetters.remove(guess);
		return "Good guess!\r\n\r\n"+getSecretWordText();
	}

	public String getStatus(){
		return getGuessesLeftText()+"\r\n"+availableLettersText()+"\r\n\r\n"+getPrompt();
	}

	public int getRemainingGuesses(){
		return (7 - wrongGuesses);
	}

	public String getSecretWordText() {
		return "Secret Word: "+ getMaskedWord();
	}

	public void reset() {
		availableLetters.clear();
		// The lookahead split breaks between every character, giving the one-letter strings a to
		// z.
		availableLetters = NumberUtils.toList("ABCDEFGHIJKLMNOPQRSTUVWXYZ".toLowerCase().split("(?!^)"));
		guessedLetters.clear();
		wrongGuesses = 0;
		int index = 0;
		// The first reset loads the words, drops any shorter than three letters, shuffles them and
		// starts at index 0. Later resets step one place and wrap; with 5 words, index 4 moves to
		// 0.
		if(wordList.size() == 0) {
			List<String> tempList = loadWords();
			for (String word : tempList) {
				if(word.length() < 3){ continue; }
				wordList.add(word);
			}
			AppUtils.shuffleList(wordList, 0);
		}
		else{
			index = (wordIndex + 1) % wordList.size();
		}
		wordIndex = index;
		secretWord = wordList.get(wordIndex);
	}

	public String getGuessesLeftText(){
		return "You have "+getRemainingGuesses()+" guesses left";
	}


	public String getWelcomeMessage(){
		return "Welcome to the game, Hangman!\r\nI am thinking of a word that is "+secretWord.length()+" letters long. Your task is to guess my secret word by guessing the letters in the word.\r\n";
	}

}
