package com.gallatec.qualera;

import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.db.Notification2;

import java.util.ArrayList;
import java.util.List;

import app.alerts.ItemsViewModel;
import app.alerts.NotificationAdapter;

public class NotificationActivity extends BaseActivity {
    private NotificationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setupToolbar("Notifications");

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty so the list has an adapter before the first data arrives.
        adapter = new NotificationAdapter(new ArrayList<Notification2>());
        recyclerView.setAdapter(adapter);

        // Tied to this activity, so the same model and its items survive a rotation.
        ItemsViewModel model = new ViewModelProvider(this).get(ItemsViewModel.class);
        // The activity is the lifecycle owner, so updates arrive only while it is active and stop
        // when it is destroyed.
        model.getItems().observe(this, new Observer<List<Notification2>>() {
            @Override
            public void onChanged(List<Notification2> items) {
                adapter.setItems(items);
            }
        });
    }

    @Override
    public String getScreenName() {
        return "notification";
    }
}
