package com.cytalia.fstalker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.fstalker.support.Utils;
import com.socialnetworkanalyzer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import twitterapi.TwitterApiStandIn;

/**
 * Starts the Twitter API stand-in on account 1: followers 1 (itself) and 2 to 16, friends 10 (also a
 * follower) and 17 to 40. User n is named "User n", user 4 "User 4, Jr.". User n's picture is the file
 * u&lt;n&gt;.png in the test's folder, if it is written.
 */
public abstract class TwitterAppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected TwitterApiStandIn twitter;

    @Before
    public void startTwitter() throws Exception {
        // One tab-separated line per account: id, name, screen name, picture URL, follower ids,
        // friend ids. Only account 1 has followers and friends.
        StringBuilder data = new StringBuilder();
        for (int id = 1; id <= 40; id++) {
            // User 4's name holds a comma to test the comma-joined caches.
            data.append(id).append("\tUser ").append(id).append(id == 4 ? ", Jr." : "").append("\tuser").append(id).append('\t')
                    .append(new File(folder.getRoot(), "u" + id + "_normal.png").toURI()).append('\t')
                    .append(id == 1 ? "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16" : "").append('\t')
                    .append(id == 1 ? "10,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40" : "")
                    .append('\n');
        }
        File file = folder.newFile("accounts.tsv");
        Files.writeString(file.toPath(), data);
        // Port 0 lets the system pick a free port, which port() reads back.
        twitter = new TwitterApiStandIn(file.toPath(), 0);
        // twitter4j reads this property when it builds its configuration, so it must be set before
        // launch.
        System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + twitter.port() + "/1.1/");
        signIn("1");
    }

    @After
    public void stopTwitter() {
        twitter.stop();
    }

    /** What the sign-in screen leaves behind: the account's OAuth token and secret, and its id. */
    public static void signIn(String accountId) {
        Utils util = new Utils(RuntimeEnvironment.getApplication());
        // The token is made from the id; account 100 gets "100-token".
        util.SavePref(Utils.PREF_KEY_OAUTH_TOKEN, accountId + "-token");
        util.SavePref(Utils.PREF_KEY_OAUTH_SECRET, "secret");
        util.SavePref(Utils.PREF_ID, accountId);
    }

    public static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the list is shown and the progress hidden, for 20 seconds at most. */
    public static ListView waitForList(MainActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.friendList);
        View progress = activity.findViewById(R.id.prgs_layout);
        long end = System.currentTimeMillis() + 20000;
        // An adapter alone is not enough: loading has ended only when the progress layout is GONE.
        // At the deadline this returns without failing.
        while ((list.getAdapter() == null || progress.getVisibility() != View.GONE) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return list;
    }

    public static View row(ListView list, int position) {
        // No convertView is passed, so every call inflates and binds a new row.
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
