/*
 * Shows a list of the signed-in Twitter account's followers, topped up with accounts it follows,
 * in a ListView where many rows are replaced by lock placeholders according to stored preference
 * flags. On start, loadSetting restores a serialized copy of the default SharedPreferences from a
 * file under the app's files directory and rebuilds the list from four comma-joined preference
 * strings. Only when that cache is empty or short does it start the getFollowers task, which may
 * chain into getFriends. Both tasks append to the shared tweet_list and mId on a background thread
 * and finish through set_Adapter, which binds RecentAdapter and writes the cache back with
 * saveSetting. Progress updates go to the fragment's own views and to static views on
 * MainActivity, posted to the UI thread.
 */
package com.cytalia.fstalker.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalia.fstalker.MainActivity;
import com.cytalia.fstalker.gson.TwtUser;
import com.cytalia.fstalker.interfaces.AdListener;
import com.cytalia.fstalker.interfaces.EventListener;
import com.cytalia.fstalker.support.ConnectiveCheckingActivity;
import com.cytalia.fstalker.support.ImageLoader1;
import com.cytalia.fstalker.support.LogUtils;
import com.cytalia.fstalker.support.RoundedImageView;
import com.cytalia.fstalker.support.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.socialnetworkanalyzer.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import twitter4j.IDs;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Fragment hosting the list; the activity it is attached to must contain the views prgs_layout,
 * progressLoading and friendList, because onActivityCreated looks them up through the activity
 * rather than through the fragment's inflated view.
 */
public class TwitterFragment extends Fragment {


    /**
     * Class names that loadSharedPreferencesFromFile will deserialize; anything else aborts the
     * read. java.lang.Number must be present because reading an Integer, Long or Float also
     * resolves its superclass descriptor, and the map written by saveSharedPreferencesToFile has
     * to be a HashMap to pass.
     */
    private static final List<String> SETTINGS_FILE_CLASSES = Arrays.asList(
            "java.util.HashMap", "java.util.HashSet", "java.lang.String", "java.lang.Boolean",
            "java.lang.Number", "java.lang.Float", "java.lang.Integer", "java.lang.Long");

    /**
     * Assigned in onAttach only when the activity implements EventListener; the row click handler
     * sends locked rows to it.
     */
    private EventListener listener;
    private AdListener adlistener;
    /**
     * Static, so it holds the adapter most recently built by any instance; replaced on every cache
     * load that finds data and on every set_Adapter call.
     */
    public static RecentAdapter adapter;
    /**
     * These four are read from string resources in initTwitterConfigs; the fetch tasks use only
     * the consumer key and secret.
     */
    private String consumerKey = null;
    private String consumerSecret = null;
    private String callbackUrl = null;
    private String oAuthVerifier = null;
    /**
     * Handed to RecentAdapter as its count; in the TOP_20/50/300 mode rows with an index below it
     * show real data.
     */
    public static int mCount = 10;
    /**
     * Caps the rows RecentAdapter reports, decides in getFollowers.onPostExecute whether the
     * follower list alone is enough, and feeds into Total_count.
     */
    public static int mMaxCount = 20;
    /**
     * IDs appended during this session's fetches; hasId checks it so an account found as both
     * follower and friend is added once. The cache load does not fill it.
     */
    List<String> mId = new ArrayList<>();
    /**
     * Shared between the background tasks, which append to it, and RecentAdapter, which receives
     * this same list object rather than its own list.
     */
    public List<TwtUser> tweet_list = new ArrayList<>();
    ListView list_view;
    /**
     * Upper bound on fetched users, recomputed in onActivityCreated as the larger of 30 and
     * mMaxCount. The fetch loops stop only once the size exceeds it, so up to Total_count + 1
     * users are collected, 31 by default.
     */
    int Total_count = 30;
    public static RelativeLayout prgs_layout;
    TextView progressLoading;
    ProgressDialog mDialog;
    Utils util;
    /**
     * Simulated progress percent shared by both tasks; their loops raise it to 51 and nothing
     * resets it.
     */
    int mProgress = 0;
    ProgressDialog pDialog;

    SharedPreferences sharedPreferences;
    ImageLoader1 imgLoader1;
    MainActivity main_act;
    ConnectiveCheckingActivity connection;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // Installs a permit-all policy on the calling thread, so StrictMode applies no penalties
        // to disk or network work done on that thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The view is inflated detached (false) so the fragment manager attaches it to the
        // container.
        return inflater.inflate(R.layout.activity_list, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Each listener field is assigned only if the activity implements its interface; otherwise
        // it stays null.
        if (activity instanceof EventListener) {
            listener = (EventListener) activity;
        }
        if (activity instanceof AdListener) {
            adlistener = (AdListener) activity;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Resource strings are read first because loadSetting may start a task that needs
        // consumerKey and consumerSecret.
        initTwitterConfigs();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        main_act = new MainActivity();
        imgLoader1 = new ImageLoader1(getActivity());
        util = new Utils(getActivity());
        // The progress overlay is made visible here and stays until HideProgress runs.
        prgs_layout = (RelativeLayout) getActivity().findViewById(R.id.prgs_layout);
        progressLoading = (TextView) getActivity().findViewById(R.id.progressLoading);
        prgs_layout.setVisibility(View.VISIBLE);
        progressLoading.setVisibility(View.VISIBLE);
        list_view = (ListView) getActivity().findViewById(R.id.friendList);

        // Marks Twitter as the current network in the flags stored through Utils.
        util.SavePrefBool(Utils.ISFACEBOOKAPP, false);
        util.SavePrefBool(Utils.ISTWITTERAPP, true);
        util.SavePrefBool(Utils.ISINSTAGRAMAPP, false);
        LogUtils.i(Total_count + " total_count " + mMaxCount);
        // Example: with mMaxCount 20, 20 < 30 so Total_count stays 30; with mMaxCount 50 it
        // becomes 50.
        if (mMaxCount < Total_count) {
            Total_count = 30;
        } else {
            Total_count = mMaxCount;
        }
        connection = new ConnectiveCheckingActivity(getActivity());
        // Called last because it needs sharedPreferences, util, connection and the views found
        // above.
        loadSetting();
    }

    /**
     * Flattens tweet_list into four comma-terminated strings, stores them in the default
     * preferences, then snapshots all preferences into the settings file. Names are Uri-encoded so
     * a comma inside a display name becomes %2C and cannot split the list; IDs, screen names and
     * image URLs are stored as they are. With an empty list each of the four keys is set to an
     * empty string.
     */
    private void saveSetting() {
        File filesDir = getActivity().getFilesDir();
        String path = filesDir.getAbsolutePath() + "/Wvmp3in1";
        File m_path = new File(path);
        // Creates the subdirectory on first use so the FileOutputStream in
        // saveSharedPreferencesToFile can open the file inside it.
        if (!m_path.exists()) {
            m_path.mkdirs();
        }
        StringBuilder username = new StringBuilder();
        StringBuilder profile_picture = new StringBuilder();
        StringBuilder id = new StringBuilder();
        StringBuilder full_name = new StringBuilder();
        String in_path = path + "/wvmp3twt.setting";
        // Example: two users with IDs 11 and 22 give the ID string "11,22," with a trailing comma
        // that loadSetting drops when splitting.
        for (TwtUser user : tweet_list) {
            username.append(Uri.encode(user.getName())).append(",");
            profile_picture.append(user.getOriginalProfileImageURL()).append(",");
            id.append(user.getId()).append(",");
            // The full_name builder collects screen names, which loadSetting reads back into
            // Tweet_Fullname and passes as the third TwtUser argument.
            full_name.append(user.getScreenName()).append(",");
        }
        LogUtils.i(full_name.toString() + " username " + username.toString());
        // Each commit is synchronous, so all four values are in the preferences before
        // saveSharedPreferencesToFile reads getAll().
        sharedPreferences.edit().putString("TweetNames", username.toString()).commit();
        sharedPreferences.edit().putString("TweetImage", profile_picture.toString()).commit();
        sharedPreferences.edit().putString("TweetIDs", id.toString()).commit();
        sharedPreferences.edit().putString("TweetFullName", full_name.toString()).commit();
        // Same path that loadSetting reads from.
        saveSharedPreferencesToFile(new File(in_path));

    }

    /**
     * Reads a map written by saveSharedPreferencesToFile and copies its Boolean, Float, Integer,
     * Long and String values into the default preferences, returning true on success; values of
     * any other type, such as string sets, are skipped. On any read failure, including a missing
     * file on first run, it clears tweet_list and calls saveSetting, which sets the list keys to
     * empty and creates the file for next time.
     */
    private boolean loadSharedPreferencesFromFile(File src) {
        boolean res = false;
        ObjectInputStream input = null;
        FileInputStream fileInput = null;
        try {
            // fileInput is assigned before the ObjectInputStream constructor reads the stream
            // header, so the finally block can still close the file when that header read throws.
            input = new ObjectInputStream(fileInput = new FileInputStream(src)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Refuses any class not in SETTINGS_FILE_CLASSES before it is loaded; the
                    // InvalidClassException is an IOException and reaches the handler below.
                    if (!SETTINGS_FILE_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in settings file");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    // Dynamic proxy classes are refused in every case.
                    throw new InvalidClassException("Unexpected proxy class in settings file");
                }
            };
            SharedPreferences.Editor prefEdit = sharedPreferences.edit();
            @SuppressWarnings("unchecked")
            Map<String, ?> entries = (Map<String, ?>) input.readObject();
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                Object v = entry.getValue();
                String key = entry.getKey();
                // Dispatch by value type so each entry goes back through the matching typed
                // setter.
                if (v instanceof Boolean) {
                    prefEdit.putBoolean(key, (Boolean) v);
                } else if (v instanceof Float) {
                    prefEdit.putFloat(key, (Float) v);
                } else if (v instanceof Integer) {
                    prefEdit.putInt(key, (Integer) v);
                } else if (v instanceof Long) {
                    prefEdit.putLong(key, (Long) v);
                } else if (v instanceof String) {
                    prefEdit.putString(key, ((String) v));
                }
            }
            // Edits are committed together after the loop, so an exception part-way through leaves
            // none of this file's values applied.
            prefEdit.commit();
            res = true;
        } catch (FileNotFoundException e) {
            // Each failure path resets the cache so loadSetting then sees zero IDs and starts a
            // network fetch.
            tweet_list.clear();
            saveSetting();
            e.printStackTrace();
        } catch (IOException e) {
            tweet_list.clear();
            saveSetting();
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            tweet_list.clear();
            saveSetting();
            e.printStackTrace();
        } finally {
            // Only the file stream is closed; closing it is enough to release the underlying
            // descriptor.
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    /**
     * Restores the list: loads the settings file into preferences, splits the four comma-joined
     * keys while dropping empty pieces, and either builds tweet_list from them or starts a fetch.
     * Example: TweetIDs "11,22," splits to 11 and 22, so count is 2 and the names and images must
     * each have at least 2 entries for the cache to be used.
     */
    private void loadSetting() {
        File filesDir = getActivity().getFilesDir();
        String path = filesDir.getAbsolutePath() + "/Wvmp3in1/wvmp3twt.setting";

        // The return value is ignored; on failure the load has already reset the list keys, so the
        // checks below fall into the fetch path.
        loadSharedPreferencesFromFile(new File(path));
        String id = sharedPreferences.getString("TweetIDs", "");
        List<String> Tweet_id = new ArrayList<>();
        List<String> Tweet_Name = new ArrayList<>();
        List<String> Tweet_Fullname = new ArrayList<>();
        List<String> Tweet_Image = new ArrayList<>();
        String[] ids;
        if (!id.isEmpty()) {
            ids = id.split(",");
            for (String item : ids) {
                if (!item.isEmpty())
                    Tweet_id.add(item);
            }
        }
        String image = sharedPreferences.getString("TweetImage", "");
        if (!image.isEmpty()) {
            String[] images = image.split(",");
            for (String item : images) {
                if (!item.isEmpty())
                    Tweet_Image.add(item);
            }
        }
        String username = sharedPreferences.getString("TweetNames", "");
        if (!username.isEmpty()) {
            String[] usernames = username.split(",");
            for (String item : usernames) {
                // Names were Uri-encoded by saveSetting and are decoded back here.
                if (!item.isEmpty())
                    Tweet_Name.add(Uri.decode(item));
            }
        }
        String name = sharedPreferences.getString("TweetFullName", "");
        if (!name.isEmpty()) {
            String[] names = name.split(",");
            for (String item : names) {
                if (!item.isEmpty())
                    Tweet_Fullname.add(item);
            }
        }
        int count = Tweet_id.size();

        LogUtils.i(count + "  count " + Tweet_Name.size() + " image " + Tweet_Image.size());

        // The cache is used only with at least one ID and at least as many names and images as
        // IDs; otherwise the progress starts at 1 percent and a fetch begins.
        if (count <= 0 || Tweet_Name.size() < count || Tweet_Image.size() < count) {
            setProgress("1");
            Toast.makeText(getActivity(), "Please Wait Loading Data", Toast.LENGTH_LONG).show();
            // Without a connection only the alert is shown; the progress overlay made visible in
            // onActivityCreated stays up.
            if (connection.getConnection()) {
                // Above API 10 the task runs on the thread-pool executor so it does not wait
                // behind other AsyncTasks; the "main" argument is not read by doInBackground.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
                    new getFollowers().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "main");
                else
                    new getFollowers().execute("main");
            } else
                connection.showalert();
        } else {
            // Entries are paired by index across the four lists, and each ID string must parse as
            // a long.
            for (int i = 0; i < Tweet_id.size(); i++) {
                tweet_list.add(new TwtUser(Long.parseLong(Tweet_id.get(i)), Tweet_Name.get(i), Tweet_Fullname.get(i), Tweet_Image.get(i)));
            }

            if (tweet_list.size() > 0) {
                setName();
                HideProgress();
                // This path does not go through set_Adapter, so the settings file is not rewritten
                // when the cache is used.
                adapter = new RecentAdapter(getActivity(), tweet_list, mCount);
                list_view.setAdapter(adapter);
                showad();
            }
        }

    }

    /**
     * Serializes the whole default preferences map, not only the four list keys, into dst; returns
     * true once writeObject completes. Errors are printed and give false.
     */
    private boolean saveSharedPreferencesToFile(File dst) {
        boolean res = false;
        ObjectOutputStream output = null;
        try {
            output = new ObjectOutputStream(new FileOutputStream(dst));
            output.writeObject(sharedPreferences.getAll());

            res = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    // Flushing before close pushes buffered object data into the file.
                    output.flush();
                    output.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return res;
    }


    /**
     * Reads the four Twitter settings from string resources; needs the fragment to be attached for
     * getString.
     */
    private void initTwitterConfigs() {
        consumerKey = getString(R.string.twitter_consumer_key);
        consumerSecret = getString(R.string.twitter_consumer_secret);
        callbackUrl = getString(R.string.twitter_callback);
        oAuthVerifier = getString(R.string.twitter_oauth_verifier);
    }

    /**
     * Background fetch of the signed-in user's profile and follower list; its onPostExecute either
     * binds the list or chains to getFriends.
     */
    class getFollowers extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... arg) {

            // A fresh client is built per task from the resource consumer key and secret plus the
            // token pair stored through Utils.
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(consumerKey);
            builder.setOAuthConsumerSecret(consumerSecret);

            // Access Token
            String access_token = util.LoadPref(Utils.PREF_KEY_OAUTH_TOKEN);
            // Access Token Secret
            String access_token_secret = util.LoadPref(Utils.PREF_KEY_OAUTH_SECRET);

            AccessToken accessToken = new AccessToken(access_token, access_token_secret);
            Twitter twt = new TwitterFactory(builder.build()).getInstance(accessToken);
            // The account ID is taken from the AccessToken object rather than from a request.
            long userID = accessToken.getUserId();
            User account;
            try {
                // Saves the account's name, "@"-prefixed screen name and image URL for setName; a
                // failure here is only printed and the follower fetch still runs.
                account = twt.showUser(userID);
                util.SavePref(Utils.PREF_USER_NAME, account.getName());
                util.SavePref(Utils.PREF_SCREEN_NAME, "@" + account.getScreenName());
                util.SavePref(Utils.PREF_IMAGE_URL, account.getOriginalProfileImageURL());
            } catch (TwitterException e1) {
                e1.printStackTrace();
            }
            try {
                // Cursor -1 requests the first page only, of up to 5000 IDs; no later pages are
                // fetched.
                IDs followers = twt.getFollowersIDs(accessToken.getUserId(), -1, 5000);
                for (long id : followers.getIDs()) {

                    // Each accepted ID costs one showUser request; the own ID stored under PREF_ID
                    // and IDs already in mId are skipped. With Total_count 30 the loop adds while
                    // the size is at most 30 and breaks at 31.
                    if (tweet_list.size() <= Total_count) {
                        User user = twt.showUser(id);
                        if (!String.valueOf(id).equals(util.LoadPref(Utils.PREF_ID))) {
                            if (!hasId(String.valueOf(id))) {
                                LogUtils.i(tweet_list.size() + " ridt " + id);
                                tweet_list.add(new TwtUser(id, user.getName(), user.getScreenName(), user.getOriginalProfileImageURL()));
                                mId.add(String.valueOf(id));
                            }
                        }
                    } else {
                        break;
                    }
                }
                // Advances the shared progress by one per millisecond while 2 × mProgress ≤ 100;
                // from 0 it reports 1 through 51 and leaves mProgress at 51.
                while (mProgress <= 100 - mProgress) {
                    try {
                        Thread.sleep(1);
                        mProgress++;
                        setProgress(String.valueOf(mProgress));
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                // Any failure in the listing or lookups hides the progress overlay; onPostExecute
                // still runs with whatever was collected so far.
                HideProgress();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            LogUtils.i("progress[0] " + progress[0]);
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            LogUtils.i(tweet_list.size() + " recent post " + mMaxCount);
            // Example: with mMaxCount 20, 25 collected followers go straight to the adapter, while
            // 12 start getFriends to add to the same list. Without a connection neither happens
            // and the list is not bound.
            if (tweet_list.size() >= mMaxCount) {
                set_Adapter();
            } else if (connection.getConnection()) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
                    new getFriends().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    new getFriends().execute();
            }

        }
    }

    /**
     * Returns true when mId contains id; an empty mId gives false.
     */
    public boolean hasId(String id) {
        boolean isID = false;
        for (int i = 0; i < mId.size(); i++) {
            if (mId.contains(id)) {
                isID = true;
                break;
            }
        }
        return isID;
    }

    /**
     * Adds accounts the user follows to tweet_list, with the same client setup, own-ID and
     * duplicate filters and Total_count limit as getFollowers.
     */
    class getFriends extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... arg) {

            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(consumerKey);
            builder.setOAuthConsumerSecret(consumerSecret);

            // Access Token
            String access_token = util.LoadPref(Utils.PREF_KEY_OAUTH_TOKEN);
            // Access Token Secret
            String access_token_secret = util.LoadPref(Utils.PREF_KEY_OAUTH_SECRET);

            AccessToken accessToken = new AccessToken(access_token, access_token_secret);
            Twitter twt = new TwitterFactory(builder.build()).getInstance(accessToken);

            try {
                // Only the first page is read, cursor -1 with up to 5000 IDs.
                IDs friends = twt.getFriendsIDs(accessToken.getUserId(), -1, 5000);
                System.out.println(friends.getIDs().length);

                for (long id : friends.getIDs()) {

                    // The size check comes before the lookup, so no showUser request is made once
                    // the list is past Total_count.
                    if (tweet_list.size() > Total_count) {
                        break;
                    }
                    User user = twt.showUser(id);
                    if (!String.valueOf(id).equals(util.LoadPref(Utils.PREF_ID))) {
                        if (!hasId(String.valueOf(id))) {
                            LogUtils.i(tweet_list.size() + " rididt " + id);
                            tweet_list.add(new TwtUser(id, user.getName(), user.getScreenName(), user.getOriginalProfileImageURL()));
                            mId.add(String.valueOf(id));
                        }
                    }

                    // This progress loop sits inside the ID loop but runs only while mProgress ≤
                    // 50; if getFollowers already reached 51 it never runs, otherwise it fills to
                    // 51 on the first accepted ID.
                    while (mProgress <= 100 - mProgress) {
                        try {
                            Thread.sleep(1);
                            mProgress++;
                            setProgress(String.valueOf(mProgress));
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
                // Failure hides the overlay; the users collected so far still reach onPostExecute.
                HideProgress();

            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            LogUtils.i(tweet_list.size() + " recent save post " + mMaxCount);
            // An empty list leaves the adapter unbound, and the overlay stays unless the catch
            // above hid it.
            if (tweet_list.size() > 0) {
                set_Adapter();
            }

        }
    }

    /**
     * Binds up to mMaxCount rows from the shared list and decides per row, from preference flags
     * read on every call, whether to show the user, a lock placeholder, or an entry from
     * MainActivity's image lists.
     */
    public class RecentAdapter extends BaseAdapter {
        public List<TwtUser> data = new ArrayList<>();
        Context context;
        /**
         * Row index limit for the TOP_20/50/300 mode; the constructor overwrites this default with
         * its count argument.
         */
        int mCount = 5;
        /**
         * Row count fixed at construction.
         */
        int mtotal;

        ImageLoader loader;
        DisplayImageOptions circleoption;

        public RecentAdapter(Context con, List<TwtUser> arrFoll, int count) {
            context = con;
            data = arrFoll;
            mCount = count;
            // The image loader singleton is initialised each time an adapter is built.
            loader = ImageLoader.getInstance();
            loader.init(ImageLoaderConfiguration.createDefault(context));
            // mtotal is min(size, mMaxCount) at this moment; later growth of the shared list does
            // not change getCount. Example: 31 users and mMaxCount 20 give 20 rows.
            if (arrFoll.size() < mMaxCount)
                mtotal = arrFoll.size();
            else
                mtotal = mMaxCount;
        }


        @Override
        public int getCount() {
            return mtotal;
        }

        /**
         * No item objects or IDs are exposed; the click handler reads data by position.
         */
        @Override
        public Object getItem(int arg0) {

            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Inflates a new row on every call without reusing convertView. Any exception while
         * filling it is swallowed and the partly filled row is returned.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.list_follow, null);

            final TextView username = (TextView) v.findViewById(R.id.txt_name);
            final TextView fullname = (TextView) v.findViewById(R.id.txt_username);
            final TextView statusView = (TextView) v.findViewById(R.id.txt_status);
            final LinearLayout layout = (LinearLayout) v.findViewById(R.id.text_layout);
            RoundedImageView profileImage = (RoundedImageView) v.findViewById(R.id.img_profile);
            TextView btn_position = (TextView) v.findViewById(R.id.btn_position);
            // The rank label is 1-based.
            btn_position.setText(position + 1 + "");
            try {
                // Any TOP_ flag set: rows below mCount show real data and the rest show the
                // upgrade placeholder. Example: mCount 10 shows positions 0 to 9.
                if (util.LoadPrefBool(Utils.TWITTERAPP_TOP_20) || util.LoadPrefBool(Utils.TWITTERAPP_TOP_50) || util.LoadPrefBool(Utils.TWITTERAPP_TOP_300)) {
                    if (position < mCount) {
                        imgLoader1.DisplayImage(data.get(position).OriginalProfileImageURL.trim(),
                                profileImage, R.drawable.hidden, false);
                        username.setText(data.get(position).Name.toString());
                        fullname.setText("@" + data.get(position).ScreenName.toString());
                    } else {
                        profileImage.setImageResource(R.drawable.hidden);
                        username.setText("Tap to unlock");
                        fullname.setText("Upgrade to unlock");
                    }
                } else {
                    // Applies when none of the four *_SHOWN flags is set; the else branch further
                    // down uses the same layout and then reveals rows whose flag is set.
                    if (!util.LoadPrefBool(Utils.TWITTERAPP_SHARE_SHOWN) && !util.LoadPrefBool(Utils.TWITTERAPP_TWEET_SHOWN) && !util.LoadPrefBool(Utils.TWITTERAPP_INSTA_SHOWN) && !util.LoadPrefBool(Utils.TWITTERAPP_RATE_SHOWN)) {
                        // shownFrom marks the last five rows; with mtotal 20 it is 15, so under
                        // TWITTER_REFRESH positions 15 to 19 show real data and 4 to 14 are
                        // locked.
                        int shownFrom = mtotal - 5;
                        if (util.LoadPrefBool(Utils.TWITTER_REFRESH)) {
                            // First four rows: a set SHARE, INSTA, TWEET or RATE flag locks
                            // position 0, 1, 2 or 3 respectively; otherwise the row shows the
                            // entry at the same index from MainActivity.image_path and image_name
                            // instead of this adapter's data.
                            if (position <= 3) {
                                if (util.LoadPrefBool(Utils.TWITTERAPP_SHARE) && (position == 0)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else if (util.LoadPrefBool(Utils.TWITTERAPP_TWEET) && (position == 2)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else if (util.LoadPrefBool(Utils.TWITTERAPP_INSTA) && (position == 1)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else if (util.LoadPrefBool(Utils.TWITTERAPP_RATE) && (position == 3)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else {
                                    Picasso.with(getActivity()).load(MainActivity.image_path.get(position)).error(R.drawable.hidden).into(profileImage);
                                    username.setText(MainActivity.image_name.get(position));
                                    fullname.setVisibility(View.GONE);
                                }
                            } else if ((position > 3) && position < shownFrom) {
                                profileImage.setImageResource(R.drawable.hidden);
                                username.setText("Tap to unlock");
                                fullname.setText("Upgrade to unlock");
                            } else {
                                imgLoader1.DisplayImage(data.get(position).OriginalProfileImageURL.trim(),
                                        profileImage, R.drawable.hidden, false);
                                username.setText(data.get(position).Name.toString());
                                fullname.setText("@" + data.get(position).ScreenName.toString());
                                fullname.setVisibility(View.VISIBLE);
                            }
                            LogUtils.i(" twit rate refresh  " + util.LoadPrefBool(Utils.TWITTERAPP_RATE));
                        } else if (mtotal >= 10) {
                            if (position <= 3) {
                                if (util.LoadPrefBool(Utils.TWITTERAPP_SHARE) && (position == 0)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else if (util.LoadPrefBool(Utils.TWITTERAPP_TWEET) && (position == 2)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else if (util.LoadPrefBool(Utils.TWITTERAPP_INSTA) && (position == 1)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else if (util.LoadPrefBool(Utils.TWITTERAPP_RATE) && (position == 3)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else {
                                    Picasso.with(getActivity()).load(MainActivity.image_path.get(position)).error(R.drawable.hidden).into(profileImage);
                                    username.setText(MainActivity.image_name.get(position));
                                    fullname.setVisibility(View.GONE);
                                }
                            } else if ((position >= 4) && position < 10) {
                                imgLoader1.DisplayImage(data.get(position).OriginalProfileImageURL.trim(),
                                        profileImage, R.drawable.hidden, false);
                                username.setText(data.get(position).Name.toString());
                                fullname.setText("@" + data.get(position).ScreenName.toString());
                                fullname.setVisibility(View.VISIBLE);
                            } else {
                                profileImage.setImageResource(R.drawable.hidden);
                                username.setText("Tap to unlock");
                                fullname.setText("Upgrade to unlock");
                            }
                        } else if (mtotal <= 10) {
                            int shownFromShort = mtotal - 4;
                            LogUtils.i(position + " postion " + shownFromShort);
                            if (position < 4) {
                                LogUtils.i(position + " twit rate position " + util.LoadPrefBool(Utils.TWITTERAPP_RATE));
                                if (util.LoadPrefBool(Utils.TWITTERAPP_SHARE) && (position == 0)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else if (util.LoadPrefBool(Utils.TWITTERAPP_TWEET) && (position == 2)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else if (util.LoadPrefBool(Utils.TWITTERAPP_INSTA) && (position == 1)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else if (util.LoadPrefBool(Utils.TWITTERAPP_RATE) && (position == 3)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else {
                                    Picasso.with(getActivity()).load(MainActivity.image_path.get(position)).error(R.drawable.hidden).into(profileImage);
                                    username.setText(MainActivity.image_name.get(position));
                                    fullname.setVisibility(View.GONE);
                                }
                            } else if ((position >= shownFromShort)) {
                                imgLoader1.DisplayImage(data.get(position).OriginalProfileImageURL.trim(),
                                        profileImage, R.drawable.hidden, false);
                                username.setText(data.get(position).Name.toString());
                                fullname.setText("@" + data.get(position).ScreenName.toString());
                                fullname.setVisibility(View.VISIBLE);
                            } else {
                                profileImage.setImageResource(R.drawable.hidden);
                                username.setText("Tap to unlock");
                                fullname.setText("Upgrade to unlock");
                            }
                        } else {
                            profileImage.setImageResource(R.drawable.hidden);
                            username.setText("Tap to unlock");
                            fullname.setText("Upgrade to unlock");
                        }
                    } else {
                        // Same layout as the branch above, except that the short-list case reads
                        // the INSTAGRAMAPP_ flags for the first four rows.
                        int shownFrom = mtotal - 5;
                        if (util.LoadPrefBool(Utils.TWITTER_REFRESH)) {
                            if (position <= 3) {
                                if (util.LoadPrefBool(Utils.TWITTERAPP_SHARE) && (position == 0)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else if (util.LoadPrefBool(Utils.TWITTERAPP_TWEET) && (position == 2)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else if (util.LoadPrefBool(Utils.TWITTERAPP_INSTA) && (position == 1)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else if (util.LoadPrefBool(Utils.TWITTERAPP_RATE) && (position == 3)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else {
                                    Picasso.with(getActivity()).load(MainActivity.image_path.get(position)).error(R.drawable.hidden).into(profileImage);
                                    username.setText(MainActivity.image_name.get(position));
                                    fullname.setVisibility(View.GONE);
                                }
                            } else if ((position > 3) && position < shownFrom) {
                                profileImage.setImageResource(R.drawable.hidden);
                                username.setText("Tap to unlock");
                                fullname.setText("Upgrade to unlock");
                            } else {
                                imgLoader1.DisplayImage(data.get(position).OriginalProfileImageURL.trim(),
                                        profileImage, R.drawable.hidden, false);
                                username.setText(data.get(position).Name.toString());
                                fullname.setText("@" + data.get(position).ScreenName.toString());
                                fullname.setVisibility(View.VISIBLE);
                            }
                        } else if (mtotal >= 10) {
                            if (position <= 3) {
                                if (util.LoadPrefBool(Utils.TWITTERAPP_SHARE) && (position == 0)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else if (util.LoadPrefBool(Utils.TWITTERAPP_TWEET) && (position == 2)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else if (util.LoadPrefBool(Utils.TWITTERAPP_INSTA) && (position == 1)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else if (util.LoadPrefBool(Utils.TWITTERAPP_RATE) && (position == 3)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else {
                                    Picasso.with(getActivity()).load(MainActivity.image_path.get(position)).error(R.drawable.hidden).into(profileImage);
                                    username.setText(MainActivity.image_name.get(position));
                                    fullname.setVisibility(View.GONE);
                                }
                            } else if ((position >= 4) && position < 10) {
                                imgLoader1.DisplayImage(data.get(position).OriginalProfileImageURL.trim(),
                                        profileImage, R.drawable.hidden, false);
                                username.setText(data.get(position).Name.toString());
                                fullname.setText("@" + data.get(position).ScreenName.toString());
                                fullname.setVisibility(View.VISIBLE);
                            } else {
                                profileImage.setImageResource(R.drawable.hidden);
                                username.setText("Tap to unlock");
                                fullname.setText("Upgrade to unlock");
                            }
                        } else if (mtotal <= 10) {
                            int shownFromShort = mtotal - 4;
                            LogUtils.i(position + " postion " + shownFromShort);
                            if (position < 4) {
                                if (util.LoadPrefBool(Utils.INSTAGRAMAPP_SHARE) && (position == 0)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else if (util.LoadPrefBool(Utils.INSTAGRAMAPP_TWEET) && (position == 2)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else if (util.LoadPrefBool(Utils.INSTAGRAMAPP_INSTA) && (position == 1)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else if (util.LoadPrefBool(Utils.INSTAGRAMAPP_RATE) && (position == 3)) {
                                    profileImage.setImageResource(R.drawable.hidden);
                                    username.setText("Tap to unlock");
                                } else {
                                    Picasso.with(getActivity()).load(MainActivity.image_path.get(position)).error(R.drawable.hidden).into(profileImage);
                                    username.setText(MainActivity.image_name.get(position));
                                    fullname.setVisibility(View.GONE);
                                }
                            } else if ((position >= shownFromShort)) {
                                imgLoader1.DisplayImage(data.get(position).OriginalProfileImageURL.trim(),
                                        profileImage, R.drawable.hidden, false);
                                username.setText(data.get(position).Name.toString());
                                fullname.setText("@" + data.get(position).ScreenName.toString());
                                fullname.setVisibility(View.VISIBLE);
                            } else {
                                profileImage.setImageResource(R.drawable.hidden);
                                username.setText("Tap to unlock");
                                fullname.setText("Upgrade to unlock");
                            }
                        } else {
                            profileImage.setImageResource(R.drawable.hidden);
                            username.setText("Tap to unlock");
                            fullname.setText("Upgrade to unlock");
                        }
                        // After the layout, each set *_SHOWN flag reveals its row with this
                        // adapter's own user: SHARE position 0, INSTA 1, TWEET 2, RATE 3.
                        if (util.LoadPrefBool(Utils.TWITTERAPP_SHARE_SHOWN) && (position == 0)) {
                            imgLoader1.DisplayImage(data.get(position).OriginalProfileImageURL.trim(),
                                    profileImage, R.drawable.hidden, false);
                            username.setText(data.get(position).Name.toString());
                            fullname.setText("@" + data.get(position).ScreenName.toString());
                            fullname.setVisibility(View.VISIBLE);
                        }
                        if (util.LoadPrefBool(Utils.TWITTERAPP_TWEET_SHOWN) && (position == 2)) {
                            imgLoader1.DisplayImage(data.get(position).OriginalProfileImageURL.trim(),
                                    profileImage, R.drawable.hidden, false);
                            username.setText(data.get(position).Name.toString());
                            fullname.setText("@" + data.get(position).ScreenName.toString());
                            fullname.setVisibility(View.VISIBLE);

                        }
                        if (util.LoadPrefBool(Utils.TWITTERAPP_INSTA_SHOWN) && (position == 1)) {
                            imgLoader1.DisplayImage(data.get(position).OriginalProfileImageURL.trim(),
                                    profileImage, R.drawable.hidden, false);
                            username.setText(data.get(position).Name.toString());
                            fullname.setText("@" + data.get(position).ScreenName.toString());
                            fullname.setVisibility(View.VISIBLE);

                        }
                        if (util.LoadPrefBool(Utils.TWITTERAPP_RATE_SHOWN) && (position == 3)) {
                            imgLoader1.DisplayImage(data.get(position).OriginalProfileImageURL.trim(),
                                    profileImage, R.drawable.hidden, false);
                            username.setText(data.get(position).Name.toString());
                            fullname.setText("@" + data.get(position).ScreenName.toString());
                            fullname.setVisibility(View.VISIBLE);

                        }
                    }
                }
                // Runs after every branch, so the screen-name line ends up hidden on all rows.
                fullname.setVisibility(View.GONE);

                // The list's click listener is replaced on each getView call and reads the user ID
                // from this adapter's data.
                list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TextView nameView = (TextView) view.findViewById(R.id.txt_name);
                        String user = nameView.getText().toString();
                        String Url = "https://twitter.com/intent/user?user_id=" + data.get(position).Id;
                        LogUtils.i(" twt url " + Url);
                        if (user.equals("Tap to unlock") || !Utils.isPackageExists(getActivity(), "com.twitter.android") || user.equals("Share on facebook to Unlock") || user.equals("Follow on Instagram to Unlock") || user.equals("Follow on Twitter to Unlock") || user.equals("Review app to Unlock")) {
                            listener.sendDataToActivity(position, user, Url);
                        } else {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("twitter://user?user_id=" + data.get(position).Id));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }
            return v;
        }
    }

    /**
     * Fills MainActivity's static profile views from values getFollowers saved; an image load
     * failure is ignored and the name is still set.
     */
    public void setName() {
        try {
            MainActivity.loader.displayImage(util.LoadPref(Utils.PREF_IMAGE_URL), MainActivity.lbl_prof_pic, MainActivity.circleoption);
        } catch (Exception e) {
        }
        MainActivity.lbl_name.setText(util.LoadPref(Utils.PREF_USER_NAME));
    }

    public void showad() {
    }

    /**
     * Final step of a fetch: returns early when the fragment has no activity, otherwise binds a
     * new adapter over tweet_list and writes the cache so the next start can skip the network.
     */
    public void set_Adapter() {
        if (getActivity() == null)
            return;
        setName();
        HideProgress();
        adapter = new RecentAdapter(getActivity(), tweet_list, mCount);
        list_view.setAdapter(adapter);
        showad();
        saveSetting();
    }


    /**
     * Posts the percent to the progress text and MainActivity's progress bar on the UI thread;
     * percent must parse as an int. The NullPointerException from a null getActivity() after
     * detach is ignored.
     */
    private void setProgress(final String percent) {
        LogUtils.i(tweet_list.size() + " setProgress " + percent);
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressLoading.setText("Loading data " + percent + "%...");
                    MainActivity.progressBar1.setVisibility(View.VISIBLE);
                    MainActivity.view_progress.setVisibility(View.GONE);
                    MainActivity.progressBar1.setProgress(Integer.parseInt(percent));
                }
            });
        } catch (NullPointerException ignore) {
        }
    }

    /**
     * Hides the loading views, shows view_progress and resets the bar to 1; does nothing when the
     * fragment has no activity.
     */
    public void HideProgress() {
        Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                prgs_layout.setVisibility(View.GONE);
                progressLoading.setVisibility(View.GONE);
                progressLoading.setText("");
                MainActivity.progressBar1.setVisibility(View.GONE);
                MainActivity.view_progress.setVisibility(View.VISIBLE);
                MainActivity.progressBar1.setProgress(1);
            }
        });
    }
}
