/*
 * Covers two areas of the app running against the stub AppServer: the dial intents sent by the
 * one-tap buttons on the user and merchant home screens, and HttpDownloader's cache in the
 * BufferFiles folder under external storage. assertDialed reads each started Intent in turn, so
 * every tap must be checked before the next tap. The download tests register StatFs numbers for
 * the download path first. They then poll the file or a listener flag, because the download
 * finishes after the call has returned.
 */
package com.ralderex.dqc;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import com.ralderex.dqc.http.HttpDownloader;
import com.ralderex.dqc.ui.MainActivity;
import com.ralderex.dqc.ui.MainBusinessActivity;
import com.ralderex.dqc.utils.FileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import stub.AppServer;
import stub.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CallJobsTest extends AppTestBase {

    /** J18: the one-tap buttons dial the numbers from the user info: yjqy, yjbj, dzly, rgfw, czxz. */
    @Test
    public void oneTapCallsDialUserInfoNumbers() throws Exception {
        Store.Account user = loginAs(USER);
        MainActivity main = start(MainActivity.class, null);
        tap(main.findViewById(R.id.tv_yjqy));
        assertDialed(main, user.yjqy);
        tap(main.findViewById(R.id.tv_yjbj));
        assertDialed(main, user.yjbj);
        tap(main.findViewById(R.id.iv_dzly));
        assertDialed(main, user.dzly);
        tap(main.findViewById(R.id.rl_kfrx));
        // The customer-service dial button is on a second screen, so its dial is read from that
        // activity rather than from main.
        Activity service = next(main);
        tap(service.findViewById(R.id.iv_call));
        assertDialed(service, user.rgfw);

        // Logging in again as MERCHANT switches the account, so the merchant home reads the
        // merchant's czxz number.
        Store.Account merchant = loginAs(MERCHANT);
        MainBusinessActivity home = start(MainBusinessActivity.class, null);
        GridView grid = home.findViewById(R.id.grid);
        // Grid position 6, the seventh cell, is the cell expected to dial czxz; the child view,
        // the position and the id all use 6.
        grid.performItemClick(grid.getChildAt(6), 6, 6);
        assertDialed(home, merchant.czxz);
    }

    /** J29: downloadFile returns the URL and caches the file; a later call returns the cached path. */
    @Test
    public void downloadFileCachesThenReturnsPath() throws Exception {
        // Gives the download directory 100000 total, free and available blocks, so a free-space
        // check sees enough room under Robolectric.
        ShadowStatFs.registerStats(Constants.DOWNLOAD_PATH, 100000, 100000, 100000);
        String url = AppServer.store.accounts.get(USER).imgphoto;
        // The cache name keeps the URL's last segment with its slash; for example,
        // .../upload/a.png maps to ralderex/BufferFiles/a.png.
        final File cached = new File(Environment.getExternalStorageDirectory(),
                "ralderex/BufferFiles" + url.substring(url.lastIndexOf('/')));
        final byte[] served = Files.readAllBytes(Paths.get("stubs/server/placeholder.png"));
        // The first call returns the URL itself because nothing is cached yet, and the test then
        // waits until the written length equals the served bytes.
        assertEquals(url, HttpDownloader.downloadFile(url));
        waitFor(() -> cached.length() == served.length);
        // Comparing canonical paths keeps differences such as relative parts or repeated
        // separators from failing the match.
        assertEquals(cached.getCanonicalPath(), new File(HttpDownloader.downloadFile(url)).getCanonicalPath());
        assertArrayEquals(served, Files.readAllBytes(cached.toPath()));
    }

    /** J29: a failed download still calls the listener and leaves no file; a write broken midway leaves none either. */
    @Test
    public void failedDownloadEndsWithoutFile() throws Exception {
        ShadowStatFs.registerStats(Constants.DOWNLOAD_PATH, 100000, 100000, 100000);
        String url = "https://api.app-server.example/upload/missing.png";
        File dir = new File(Environment.getExternalStorageDirectory(), "ralderex/BufferFiles");
        final boolean[] ended = {false};
        // For a failed download only the listener marks the end, so the test waits on the flag
        // rather than on a file.
        HttpDownloader.downloadFile(url, () -> ended[0] = true);
        waitFor(() -> ended[0]);
        assertFalse(HttpDownloader.isFileExists(url));

        // Yields ten 'x' bytes and then throws, so write2SDFromInput fails part way through a
        // write.
        InputStream broken = new InputStream() {
            private int left = 10;

            @Override
            public int read() throws IOException {
                if (left-- <= 0) {
                    throw new IOException("connection reset");
                }
                return 'x';
            }
        };
        // A null return marks the failed write, and the partly written file must not remain.
        assertNull(new FileUtil().write2SDFromInput(dir.getPath() + "/", "broken.png", broken));
        assertFalse(new File(dir, "broken.png").exists());
    }

    private static void assertDialed(Activity from, String number) {
        // getNextStartedActivity removes the intent from the queue, so successive calls see
        // successive dials from the same activity.
        Intent dial = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());
    }
}
