package com.qualera.db;

import static org.junit.Assert.assertEquals;

import com.gallatec.qualera.Idle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDBTest {
    @Test
    public void bookmarkWrittenThroughTheAppDaoReadsBack() {
        Bookmark bookmark = new Bookmark();
        bookmark.contentName = "utme";
        bookmark.subject = "PHYSICS";
        bookmark.season = "2019";
        bookmark.questionId = "q7";
        bookmark.questionNo = "7";
        final List<Long> saved = new ArrayList<>();
        Bookmark.save(bookmark, result -> saved.addAll((List<Long>) result));
        Idle.until(() -> !saved.isEmpty());

        final List<Bookmark> read = new ArrayList<>();
        AppDB.getInstance().getBookmarkDao().getAll().observeForever(list -> { read.clear(); read.addAll(list); });
        Idle.until(() -> !read.isEmpty());
        assertEquals("PHYSICS", read.get(0).subject);
        assertEquals("q7", read.get(0).questionId);
    }

    @Test
    public void screenUsageCountsUpFromOne() {
        Usage.incrementCount("StartActivity");
        Idle.until(() -> Usage.getCountsByKey().getOrDefault("StartActivity", 0) == 1);
        Usage.incrementCount("StartActivity");
        Idle.until(() -> Usage.getCountsByKey().getOrDefault("StartActivity", 0) == 2);
    }
}
