package com.cytalia.fstalker;

import android.widget.ListView;
import com.socialnetworkanalyzer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest extends TwitterAppTest {
    @Test
    public void smoke() throws Exception {
        MainActivity a = launch();
        ListView list = waitForList(a);
        System.out.println("HEADER " + MainActivity.lbl_name.getText() + " requests " + twitter.requests);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            System.out.println("ROW " + text(row(list, i), R.id.btn_position) + " " + text(row(list, i), R.id.txt_name));
    }
}
