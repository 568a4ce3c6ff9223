/*
 * Hosts one TwitterFragment and acts on its row taps. onCreate sets up the shared image loader and
 * a circle-cropping display option, then keeps the header views (profile picture, name, progress)
 * in static fields, where code without a reference to the activity can reach them.
 * sendDataToActivity turns a tap into either a toast or a browse intent.
 */
package com.cytalia.fstalker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalia.fstalker.fragment.TwitterFragment;
import com.cytalia.fstalker.interfaces.EventListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.socialnetworkanalyzer.R;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends FragmentActivity implements EventListener {

    // The four unlock rows that the list shows at positions 0 to 3.
    public static List<String> image_name = Arrays.asList("Share on facebook to Unlock",
            "Follow on Instagram to Unlock", "Follow on Twitter to Unlock", "Review app to Unlock");
    public static List<Integer> image_path = Arrays.asList(R.drawable.unlock_share,
            R.drawable.unlock_instagram, R.drawable.unlock_twitter, R.drawable.unlock_review);

    /**
     * These statics are overwritten on every onCreate, so they point at the views of the most
     * recently created activity.
     */
    public static ImageLoader loader;
    public static DisplayImageOptions circleoption;
    public static ImageView lbl_prof_pic;
    public static TextView lbl_name;
    public static ProgressBar progressBar1;
    public static View view_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        loader = ImageLoader.getInstance();
        loader.init(ImageLoaderConfiguration.createDefault(this));
        circleoption = new DisplayImageOptions.Builder().displayer(new CircleBitmapDisplayer()).build();
        lbl_prof_pic = (ImageView) findViewById(R.id.lbl_prof_pic);
        lbl_name = (TextView) findViewById(R.id.lbl_name);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        view_progress = findViewById(R.id.view_progress);

        // Only a fresh start adds the fragment; after recreation the fragment manager restores it,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new TwitterFragment()).commit();
        }
    }

    @Override
    public void sendDataToActivity(int position, String user, String url) {
        // user must not be null. The label decides the case: "Tap to unlock" or any of the four
        // unlock labels only toasts that label, so "Share on facebook to Unlock" starts nothing,
        // and any other label opens url.
        if (user.equals("Tap to unlock") || image_name.contains(user)) {
            Toast.makeText(this, user, Toast.LENGTH_SHORT).show();
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
