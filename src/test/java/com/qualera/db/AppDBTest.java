package com.qualera.db;

import com.gallatec.qualera.Idle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDBTest {
    @Test
    public void screenUsageCountsUpFromOne() {
        // The count is written asynchronously, so each step waits. The first call stores 1, not 0.
        Usage.incrementCount("StartActivity");
        Idle.until(() -> Usage.getCountsByKey().getOrDefault("StartActivity", 0) == 1);
        Usage.incrementCount("StartActivity");
        Idle.until(() -> Usage.getCountsByKey().getOrDefault("StartActivity", 0) == 2);
    }
}
