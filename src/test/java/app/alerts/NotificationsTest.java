package app.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.qualera.GameMapSelectActivity;
import com.gallatec.qualera.Idle;
import com.gallatec.qualera.Launch;
import com.gallatec.qualera.NotificationActivity;
import com.gallatec.qualera.StartActivity;
import com.gallatec.scholarsinfojamb.R;
import com.qualera.db.AppDB;
import com.qualera.db.Notification2;
import com.qualera.fbase.MessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.exam.ExamStatsViewModel;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    StartActivity home;
    LiveData<Integer> unread;
    LiveData<List<Notification2>> stored;

    @Before
    public void launch() {
        home = Launch.home();
        unread = ViewModelProviders.of(home).get(ExamStatsViewModel.class).getCount();
        Idle.until(() -> unread.getValue() != null && unread.getValue() == 2);
        stored = AppDB.getInstance().getNodeDao().getAll();
        stored.observeForever(list -> { });
    }

    // Hands a push to the app's messaging service the way FCM delivers it
    void push(String cond, String table) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("cond", cond);
        intent.putExtra("table", table);
        intent.putExtra("push", "true");
        Robolectric.setupService(MessagingService.class).handleIntent(intent);
    }

    List<String> storedTitles() {
        List<String> titles = new ArrayList<>();
        for (Notification2 n : stored.getValue()) titles.add(n.title);
        return titles;
    }

    List<Notification> posted() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    NotificationActivity openList() {
        home.findViewById(R.id.notify_icon).performClick();
        return Launch.follow(home, NotificationActivity.class);
    }

    @Test
    public void welcomeEntriesAreListedAndReadingOneLowersTheBadge() {
        NotificationActivity list = openList();
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        Idle.until(() -> recycler.getChildCount() > 0 && unread.getValue() < 2);
        assertTrue(storedTitles().containsAll(Arrays.asList("It's Your Turn To Shine!", "Welcome Onboard! \ud83d\udc4b")));
        assertTrue(storedTitles().contains(((TextView) recycler.getChildAt(0).findViewById(R.id.title_box)).getText().toString()));
        assertEquals(2 - recycler.getChildCount(), (int) unread.getValue());
    }

    @Test
    public void pushBecomesAStoredEntryAndAPostedNotification() {
        push("{\"act\":2}", "{\"hash\":\"h1\",\"title\":\"Round 3 Opens\",\"body\":\"Practise for [ProductShortName] round 3.\",\"category\":\"challenge\"}");
        assertEquals("Round 3 Opens", shadowOf(posted().get(0)).getContentTitle());
        Idle.until(() -> unread.getValue() == 3);
        assertTrue(storedTitles().contains("Round 3 Opens"));
    }

    @Test
    public void pushWhoseConditionExcludesThisAppIsDropped() {
        String table = "{\"hash\":\"h2\",\"title\":\"%s\",\"body\":\"b\",\"category\":\"other\"}";
        push("{\"act\":1}", String.format(table, "For Activated Apps"));
        push("{\"install\":" + (System.currentTimeMillis() / 1000 + 86400) + "}", String.format(table, "For Later Installs"));
        assertTrue(posted().isEmpty());
        push("{\"act\":0}", String.format(table, "For Apps Not Activated"));
        Idle.until(() -> unread.getValue() == 3);
        assertEquals(1, posted().size());
        assertFalse(storedTitles().contains("For Activated Apps"));
        assertFalse(storedTitles().contains("For Later Installs"));
    }

    @Test
    public void intentActionOpensItsActivity() {
        push("{\"act\":2}", "{\"hash\":\"h3\",\"title\":\"Map Game\",\"body\":\"Find the states.\",\"category\":\"game\","
                + "\"action\":\"[{\\\"type\\\":\\\"intent\\\",\\\"data\\\":\\\"GameMapSelectActivity\\\",\\\"name\\\":\\\"Play Now\\\"}]\"}");
        Idle.until(() -> unread.getValue() == 3);
        NotificationActivity list = openList();
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        Idle.until(() -> recycler.getAdapter().getItemCount() == 3);
        int position = storedTitles().indexOf("Map Game");
        recycler.scrollToPosition(position);
        Idle.until(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        View row = recycler.findViewHolderForAdapterPosition(position).itemView;
        assertTrue(Launch.texts(row).startsWith("[Map Game] [Find the states.]"));
        assertTrue(Launch.texts(row).endsWith("[Play Now] "));
        row.findViewById(R.id.action_btn).performClick();
        Launch.follow(list, GameMapSelectActivity.class);
    }
}
