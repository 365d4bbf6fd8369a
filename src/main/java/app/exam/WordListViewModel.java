/*
 * Exposes every bookmark from the app database as LiveData that observers can watch for changes.
 */
package app.exam;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.qualera.db.AppDB;
import com.qualera.db.Bookmark;
import com.qualera.db.BookmarkDao;

import java.util.List;

public class WordListViewModel extends ViewModel {

    private BookmarkDao wordDao;
    private LiveData<List<Bookmark>> words;

    public WordListViewModel() {
        wordDao = AppDB.getInstance().getBookmarkDao();
        // The query is made once per ViewModel, and the same LiveData is returned for its whole
        // lifetime.
        words = wordDao.getAll();
    }

    /**
     * @return the words
     */
    public LiveData<List<Bookmark>> getWords() {
        return words;
    }

}
