/*
 * Robolectric test for MessageActivity with a logged-in user. After the activity is recreated it
 * must hold one fragment, and clicking the system view must add exactly one more.
 */
package vip.shishuo.index.message;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vip.shishuo.R;
import vip.shishuo.TestStub;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @After
    public void tearDown() {
        TestStub.stop();
    }

    @Test
    public void recreatedMessageCentreShowsOneUserList() throws Exception {
        TestStub.start();
        TestStub.login(RuntimeEnvironment.getApplication(), "token-alice", 1, "Alice");
        // recreate() destroys and rebuilds the activity, so the count would be above 1 if the
        // rebuilt activity added its list again next to the restored one.
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        activity.findViewById(R.id.system_view).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
    }
}
