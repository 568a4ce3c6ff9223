package com.cytalia.fstalker;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.socialnetworkanalyzer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would, run by name only:
 * mvn -q test -Dtest=AppLauncher -Dtwitter4j.restBaseURL=http://127.0.0.1:8700/1.1/ -Daccount=100
 * The account's token and id are stored as the sign-in screen would; then MainActivity starts and,
 * once loading has ended, what the screen shows is printed: the header's name, then each row.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        TwitterAppTest.signIn(System.getProperty("account", "100"));
        MainActivity activity = TwitterAppTest.launch();
        ListView list = TwitterAppTest.waitForList(activity);
        System.out.println("Header: " + MainActivity.lbl_name.getText());
        // waitForList returns at its deadline even if nothing loaded, so the adapter may still be
        // null here.
        for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getCount(); position++) {
            View row = TwitterAppTest.row(list, position);
            TextView screenName = row.findViewById(R.id.txt_username);
            System.out.println(TwitterAppTest.text(row, R.id.btn_position) + ". " + TwitterAppTest.text(row, R.id.txt_name)
                    + (screenName.getVisibility() == View.VISIBLE ? "  " + screenName.getText() : ""));
        }
    }
}
