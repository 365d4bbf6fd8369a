/*
 * Exposes as LiveData the count of entries whose read flag is false, taken from the app database's
 * notify DAO once, when the ViewModel is created.
 */
package app.exam;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.qualera.db.AppDB;

public class ExamStatsViewModel extends ViewModel {
    LiveData<Integer> count;

    public ExamStatsViewModel() {
    AppDB xdb = AppDB.getInstance();
        count = xdb.getNotifyDao().countByRead(false);
    }

    public LiveData<Integer> getCount() {
        return count;
    }
    
}
