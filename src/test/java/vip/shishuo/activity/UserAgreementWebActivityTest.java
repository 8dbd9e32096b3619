/*
 * Checks that the agreement web screen takes its title and page address from the launching
 * intent's name and url extras, loads that address into its WebView unchanged, and finishes when
 * the back image is clicked.
 */
package vip.shishuo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import vip.shishuo.R;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementWebActivityTest {

    @Test
    public void showsNameLoadsUrlAndBackCloses() {
        // Robolectric's WebView shadow only records the loaded address, so this loopback URL on
        // port 1 needs no server behind it.
        Intent intent = new Intent().putExtra("name", "用户协议")
                .putExtra("url", "http://127.0.0.1:1/project/agreement.html?key=USER_AGREEMENT&rand=7");
        UserAgreementWebActivity activity = Robolectric.buildActivity(UserAgreementWebActivity.class, intent)
                .setup().get();

        assertEquals("用户协议", ((TextView) activity.findViewById(R.id.txt_title_name1)).getText().toString());
        assertEquals("http://127.0.0.1:1/project/agreement.html?key=USER_AGREEMENT&rand=7",
                Shadows.shadowOf((android.webkit.WebView) activity.findViewById(R.id.web_webview)).getLastLoadedUrl());
        // Clicking back leaves the activity finishing rather than destroyed, which isFinishing
        // reports.
        activity.findViewById(R.id.img_back1).performClick();
        assertTrue(activity.isFinishing());
    }
}
