/*
 * Exposes every stored attempt as LiveData, queried once through the record DAO when the view
 * model is created, so observers share that single query result.
 */
package app.exam;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.qualera.db.AppDB;
import com.qualera.db.Attempt;
import com.qualera.db.RecordDao;

import java.util.List;

/**
 * View model exposing the stored attempts as live data
 */
public class HistoryViewModel extends ViewModel {
    private RecordDao dao;
    private LiveData<List<Attempt>> history;
    public HistoryViewModel(){
        dao = AppDB.getInstance().getRecordDao();
        history = dao.getAll();
    }
    public LiveData<List<Attempt>> getHistory(){ return  history;}
}
