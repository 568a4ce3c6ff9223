/*
 * Covers how the list's data is loaded: the first start fetches from the API, and later starts
 * read the settings file in the app's files folder. It also checks that no network shows the
 * alert, that a destroyed activity survives a failed fetch, and that a settings file holding an
 * unexpected class is ignored. Request counts on the local API server prove whether the network
 * was used.
 */
package com.cytalia.fstalker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.socialnetworkanalyzer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class TwitterFragmentTest extends TwitterAppTest {

    static File settingsFile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "Wvmp3in1/wvmp3twt.setting");
    }

    @Test
    public void firstStartFetchesFollowersThenFriendsAndCachesThem() throws Exception {
        MainActivity activity = launch();
        // Read before waiting: the loading toast and progress layout show as soon as the activity
        // is set up.
        assertEquals("Please Wait Loading Data", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prgs_layout).getVisibility());

        ListView list = waitForList(activity);
        assertEquals("User 1", MainActivity.lbl_name.getText().toString());
        assertEquals(20, list.getAdapter().getCount());
        assertEquals(View.GONE, MainActivity.progressBar1.getVisibility());
        // followers 2 to 16, then friends up to 31 users: the account itself and 10's repeat skipped
        StringBuilder ids = new StringBuilder();
        // Followers 2 to 16 are 15 ids; friend 10 is already there, so friends 17 to 32 add 16
        // more, 31 in all, each followed by a comma.
        for (int id = 2; id <= 32; id++) {
            ids.append(id).append(',');
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(ids.toString(), prefs.getString("TweetIDs", ""));
        // Names are encoded, spaces as %20 and the comma of User 4, Jr. as %2C, so the
        // comma-separated list stays splittable.
        assertTrue(prefs.getString("TweetNames", "").startsWith("User%202,User%203,User%204%2C%20Jr.,"));
        assertTrue(settingsFile().length() > 0);
    }

    @Test
    public void laterStartReadsTheSettingsFileWithoutRequests() throws Exception {
        waitForList(launch());
        // With preferences cleared and the server stopped, only the settings file can supply the
        // list and the header name.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        twitter.stop();
        int requests = twitter.requests.get();

        ListView list = waitForList(launch());
        assertEquals(20, list.getAdapter().getCount());
        // the comma in "User 4, Jr." splits no name in two
        assertEquals("User 6", text(row(list, 4), R.id.txt_name));
        assertEquals("User 1", MainActivity.lbl_name.getText().toString());
        // An unchanged count proves the second start made no request.
        assertEquals(requests, twitter.requests.get());
    }

    @Test
    public void noConnectionShowsTheAlertAndRequestsNothing() throws Exception {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(null);
        launch();
        // Gives background work time to send a request if it were going to.
        Thread.sleep(200);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, twitter.requests.get());
    }

    @Test
    public void leavingTheScreenWhileLoadingFailsDoesNotCrash() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Exceptions from background threads land here instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // This socket listens but never accepts, so the fetch hangs; closing it when the block
        // ends makes the fetch fail after the activity is destroyed.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + silent.getLocalPort() + "/1.1/");
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Idles at least 20 rounds, then until the AsyncTask pool is idle, 200 rounds at most.
        for (int i = 0; i < 200 && (i < 20 || executor.getActiveCount() > 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(List.of(), crashes);
    }

    @Test
    public void settingsFileWithAForeignClassIsRefusedAndTheListFetchedAnew() throws Exception {
        HashMap<String, Object> settings = new HashMap<>();
        settings.put("TweetIDs", "99,");
        settings.put("TweetNames", "Intruder,");
        settings.put("TweetImage", "x,");
        // The Date entry makes the file carry a class beyond strings; User 6 at row 4 and the
        // requests made show the file's ids and names were not used.
        settings.put("saved", new Date());
        settingsFile().getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(settingsFile()))) {
            out.writeObject(settings);
        }

        ListView list = waitForList(launch());
        assertEquals("User 6", text(row(list, 4), R.id.txt_name));
        assertTrue(twitter.requests.get() > 0);
    }
}
