/*
 * Plays Word Chain against the player. The game says a word, and the player must reply with an
 * unused dictionary word that starts with that word's last letter. The game then answers with a
 * word starting on the player's last letter. The dictionary is the Hangman word file, loaded and
 * shuffled on the first reset. availableWords is the pool the game draws from, usedWords holds the
 * words already played and score counts accepted replies. A rejected reply, or the game running
 * out of words, sets gameOver, after which nextWord returns an empty string.
 */
package app.games;

import com.qualera.gen.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WordChainGame {
    static WordChainGame instance;
    List<String> dictionary = new ArrayList<>();
    List<String> usedWords = new ArrayList<>();
    List<String> availableWords = new ArrayList<>();
    String lastWord = "";
    boolean gameOver = false;
    int score = 0;
    String playerWord = "";


    private static Random random;
    static String[] PRAISES = {"That's a good one.","You're good at this.","Nice one.","You're doing great."};


    public static WordChainGame getInstance(){
        if(instance == null){
            instance = new WordChainGame();
        }
        return instance;
    }

    private static Random getRandom() {
        if(random == null){
            random = new Random();
        }
        return random;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    /**
     * True for any dictionary word, and also for any word made only of word characters.
     */
    public boolean isValidWord(String word){
        word = word.toLowerCase();
        return dictionary.contains(word) || word.matches("\\w+");
    }

    public String nextWord(boolean nudge){
        if(gameOver){ return ""; }

        // When fewer than 10 words remain, the whole dictionary is reshuffled and copied back into
        // the pool, so words already played can return to it.
        if(availableWords.size() < 10){
            AppUtils.shuffleList(dictionary, 0);
            availableWords = new ArrayList<>(dictionary);
        }

        List<String> nextWords = new ArrayList<>();
        // On the first turn any word will do; after that only words starting with the last letter
        // of the player's word count. For "egg", only words starting with "g" qualify.
        if(playerWord.length() > 0){
            String lastLetter = "" + playerWord.charAt(playerWord.length() - 1);
            for(String word : availableWords){
                if(word.startsWith(lastLetter)){
                    nextWords.add(word);
                }
            }
            if(nextWords.size() == 0){
                gameOver = true;
                return "Congratulation! You won. I cannot cme up with any more word starting with "+ lastLetter+". Your score is "+score+" points.";
            }
        }
        else{
            nextWords = availableWords;
        }

        // Takes the first candidate; because the pool is shuffled, the order is effectively
        // random.
        lastWord = nextWords.get(0);
        usedWords.add(lastWord);
        availableWords.remove(lastWord);
        String response = "I say: "+lastWord+".";
        if(nudge){ response += "\r\nIt's your turn."; }
        return response;
    }

    /**
     * Call only after nextWord has set lastWord, since an empty lastWord makes charAt(-1) throw.
     * Checks run in order: dictionary, repeat, then starting letter. An accepted word scores one
     * point, earns a random praise and leaves the pool.
     */
    public String checkWord(String word){
        String results = "";
        word = word.toLowerCase();
        if(!dictionary.contains(word)){
            gameOver = true;
            results = "Ounch! Your word is  not in my dictionary. Your score is "+score+" points.";
        }
        else if(usedWords.contains(word)){
            gameOver = true;
            results = "Ounch! We have used that word already. Your score is "+score+" points.";
        }
        else if (!word.startsWith("" + lastWord.charAt(lastWord.length() - 1))) {
            gameOver = true;
            String lastLetter = lastWord.substring(lastWord.length() - 1);
            results = "Ounch! The starting letter of your word is not letter '" + lastLetter + "'. Your score is "+score+" points.";
        }
        else{
            playerWord = word;
            int randIndex = getRandom().nextInt(PRAISES.length);
            results = PRAISES[randIndex];
            score += 1;
            usedWords.add(word);
            availableWords.remove(word);
        }
        return results;
    }


    public void reset() {
        gameOver = false;
        score = 0;
        lastWord = "";
        // The dictionary is loaded only once. Later resets keep the current pool and clear only
        // the score, the words used and the last words.
        if(dictionary.size() == 0){
            dictionary = HangmanGame.loadWords();
            AppUtils.shuffleList(dictionary, 0);
            availableWords = new ArrayList<>(dictionary);

        }
        playerWord = "";
        usedWords.clear();
    }

    public String getWelcomeMessage(){
        String welcomeMessage = "Welcome to the game, Word Chain!\r\n";
        welcomeMessage += "The rules are simple. I will say a word and you will reply with another word. Your reply must begin with the letter that ends my word. For example, if I say 'Apple', you can reply with 'Egg' since letter 'e' ends my word. ";
        welcomeMessage += "Remember that the words cannot repeat.\r\nLet the game begin!";
        return welcomeMessage;
    }

}
