/*
 * Checks that application startup under Robolectric keeps the application as PlayGameApplication's
 * context and creates DownloadService's shared download manager, which getDownloadManager then
 * returns as the same instance.
 */
package com.callevex.x6game.application;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.callevex.playgame.download.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayGameApplicationTest {

    @Test
    public void appStartKeepsItsContextAndSetsUpTheDownloadManager() {
        assertSame(RuntimeEnvironment.getApplication(), PlayGameApplication.getContext());
        assertNotNull(DownloadService.downloadManager);
        assertSame(DownloadService.downloadManager,
                DownloadService.getDownloadManager(PlayGameApplication.getContext()));
    }
}
