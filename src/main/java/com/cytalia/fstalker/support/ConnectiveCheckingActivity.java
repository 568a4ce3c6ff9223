/*
 * Reports whether an active network is connected and, when asked, shows a one-button alert about
 * missing internet, using the Context given at construction.
 */
package com.cytalia.fstalker.support;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectiveCheckingActivity {

    Context context;

    public ConnectiveCheckingActivity(Context context) {
        this.context = context;
    }

    public boolean getConnection() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no default network, info is null, which counts as disconnected.
        return info != null && info.isConnected();
    }

    public void showalert() {
        // Needs a Context that can show windows, such as an Activity; OK only dismisses the
        // dialog.
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton("OK", null)
                .show();
    }
}
