/*
 * Checks the rows that the list adapter builds from the fixture account: the default layout of
 * unlock rows, users and locked rows, how preference flags change it, picture loading and what a
 * tap does. Each row is built fresh through getView, so flags written after the list appears still
 * show in the next row built. Pictures are awaited by idling the main looper, because loaders post
 * their results to it.
 */
package com.cytalia.fstalker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cytalia.fstalker.support.Utils;
import com.socialnetworkanalyzer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class RecentAdapterTest extends TwitterAppTest {

    /**
     * Writes true into the application's default preferences, the same store that Utils reads.
     */
    static void setFlag(String key) {
        new Utils(RuntimeEnvironment.getApplication()).SavePrefBool(key, true);
    }

    /** The resource that a row's picture was made from. */
    static int resourceOf(Drawable drawable) {
        int id = shadowOf(drawable).getCreatedFromResId();
        // Robolectric reports -1 for a drawable not made from a resource; the bitmap inside it may
        // still record the resource it was decoded from.
        return id != -1 ? id : shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId();
    }

    /** The row's picture once an image loader has set one other than the stub, or the stub after two seconds. */
    static Drawable picture(View row) throws InterruptedException {
        ImageView image = row.findViewById(R.id.img_profile);
        // Up to 100 rounds of 20 ms, about two seconds; idling runs the posted callbacks that set
        // the bitmap.
        for (int i = 0; i < 100 && (image.getDrawable() == null || resourceOf(image.getDrawable()) == R.drawable.hidden); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return image.getDrawable();
    }

    @Test
    public void defaultRowsShowUnlockRowsThenUsersThenLockedRows() throws Exception {
        ListView list = waitForList(launch());
        assertEquals(20, list.getAdapter().getCount());
        int[] icons = {R.drawable.unlock_share, R.drawable.unlock_instagram, R.drawable.unlock_twitter, R.drawable.unlock_review};
        for (int position = 0; position < 20; position++) {
            View row = row(list, position);
            assertEquals(String.valueOf(position + 1), text(row, R.id.btn_position));
            if (position < 4) {
                assertEquals(MainActivity.image_name.get(position), text(row, R.id.txt_name));
                assertEquals(icons[position], resourceOf(picture(row)));
            } else if (position < 10) {
                // Users keep their list index rather than moving down: position 4 shows User 6,
                // the fifth user counting from User 2, so Users 2 to 5 are covered by the unlock
                // rows.
                assertEquals("User " + (position + 2), text(row, R.id.txt_name));
            } else {
                assertEquals("Tap to unlock", text(row, R.id.txt_name));
                assertEquals(R.drawable.hidden, resourceOf(((ImageView) row.findViewById(R.id.img_profile)).getDrawable()));
            }
        }
    }

    @Test
    public void boughtListShowsTheFirstTenUsers() throws Exception {
        ListView list = waitForList(launch());
        // Top 50 shows users from position 0, User 2, through position 9, User 11, then locks the
        // rest with an upgrade note.
        setFlag(Utils.TWITTERAPP_TOP_50);
        assertEquals("User 2", text(row(list, 0), R.id.txt_name));
        assertEquals("User 11", text(row(list, 9), R.id.txt_name));
        assertEquals("Tap to unlock", text(row(list, 10), R.id.txt_name));
        assertEquals("Upgrade to unlock", text(row(list, 10), R.id.txt_username));
    }

    @Test
    public void unlockFlagsShowLockOrRefreshRows() throws Exception {
        ListView list = waitForList(launch());
        // Share shown turns row 0 back into a user, Insta set locks row 1, and row 2, with no
        // Twitter flag, keeps its unlock text.
        setFlag(Utils.TWITTERAPP_SHARE_SHOWN);
        setFlag(Utils.TWITTERAPP_INSTA);
        setFlag(Utils.TWITTER_REFRESH);
        assertEquals("User 2", text(row(list, 0), R.id.txt_name));
        assertEquals("Tap to unlock", text(row(list, 1), R.id.txt_name));
        assertEquals("Follow on Twitter to Unlock", text(row(list, 2), R.id.txt_name));
        // refresh: the last five rows are shown, the ones between locked
        assertEquals("Tap to unlock", text(row(list, 14), R.id.txt_name));
        assertEquals("User 17", text(row(list, 15), R.id.txt_name));
    }

    @Test
    public void userPictureIsDownloadedAndAnUnreadableOneKeepsTheStub() throws Exception {
        // The API reports u6_normal.png, so a bitmap 7 pixels wide shows the app loaded u6.png
        // instead. No file is written for user 7 at row 5, so its load fails and the stub stays.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", new File(folder.getRoot(), "u6.png"));
        ListView list = waitForList(launch());
        assertEquals(7, ((BitmapDrawable) picture(row(list, 4))).getBitmap().getWidth());
        assertEquals(R.drawable.hidden, resourceOf(picture(row(list, 5))));
    }

    @Test
    public void tapsOpenTheProfileOrKeepTheRowLocked() throws Exception {
        MainActivity activity = launch();
        ListView list = waitForList(activity);
        list.performItemClick(row(list, 4), 4, 0);
        // With no Twitter app installed, the tap opens user 6's web profile.
        assertEquals("https://twitter.com/intent/user?user_id=6", shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo twitterApp = new PackageInfo();
        twitterApp.packageName = "com.twitter.android";
        // Once com.twitter.android counts as installed, the same tap uses the twitter scheme.
        shadowOf(activity.getPackageManager()).installPackage(twitterApp);
        list.performItemClick(row(list, 4), 4, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("twitter://user?user_id=6", intent.getDataString());

        list.performItemClick(row(list, 10), 10, 0);
        assertEquals("Tap to unlock", ShadowToast.getTextOfLatestToast());
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("Share on facebook to Unlock", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity consumes each intent, so null here means neither of the toast
        // taps started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Tap to unlock", text(row(list, 10), R.id.txt_name));
    }
}
