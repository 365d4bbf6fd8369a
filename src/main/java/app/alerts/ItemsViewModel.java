/*
 * Holds the notification rows as LiveData, queried once from the notification DAO when the model
 * is built, so every observer of getItems shares that single query.
 */
package app.alerts;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.qualera.db.AppDB;
import com.qualera.db.Notification2;

import java.util.List;

public class ItemsViewModel extends ViewModel {
    private LiveData<List<Notification2>> liveItems;

    public ItemsViewModel(){
        liveItems = AppDB.getInstance().getNotifyDao().getAll();
    }

    public LiveData<List<Notification2>> getItems() {
        return liveItems;
    }

}
