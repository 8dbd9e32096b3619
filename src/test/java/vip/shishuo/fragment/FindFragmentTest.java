/*
 * Hosts FindFragment in a plain activity against the stub server and checks its two lists: the
 * paid list on the left, with struck-out prices and discounts, and the free list reached through
 * the rb_find_free button. Each test gets a fresh server from setUp, which tearDown stops. The
 * third test builds a second fragment while the getBestAlbum endpoint fails, then recovers it and
 * checks that load-more on each list still brings in the first page.
 */
package vip.shishuo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static vip.shishuo.fragment.LectureFragmentTest.rows;
import static vip.shishuo.fragment.LectureFragmentTest.texts;

import android.graphics.Paint;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import vip.shishuo.R;
import vip.shishuo.TestStub;

@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        TestStub.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment synchronously, and idling the main looper runs the work it
        // posted, so the views exist before a test starts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FindFragment()).commitNow();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        TestStub.stop();
    }

    @Test
    public void paidListShowsPriceAndDiscount() throws Exception {
        assertTrue(TestStub.await(() -> rows(activity, R.id.find_left_recycler) == 8));
        RecyclerView list = activity.findViewById(R.id.find_left_recycler);
        View first = list.findViewHolderForAdapterPosition(0).itemView;   // 中国通史讲座, 199 at 0.6
        assertTrue(texts(first), texts(first).startsWith("中国通史讲座|"));
        TextView price = first.findViewById(R.id.find_left_price);
        assertEquals("199", price.getText().toString());
        // A set strike-through bit marks 199 as the old price; the anti-alias check makes sure the
        // paint's other flags were kept alongside it.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertTrue(price.getPaint().isAntiAlias());
        // The discount line is the price times the discount after a slash: 199 × 0.6 = 119.4,
        // shown as /119.4.
        assertEquals("/119.4", ((TextView) first.findViewById(R.id.find_left_discount_price)).getText().toString());
        View second = list.findViewHolderForAdapterPosition(1).itemView;  // 时间管理, 19.9, no discount
        assertEquals("19.9", ((TextView) second.findViewById(R.id.find_left_price)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.find_left_discount_price).getVisibility());
        // No row in this stub data is marked as bought.
        assertFalse(texts(list).contains("已购"));
    }

    @Test
    public void freeListShowsBriefAndEpisodeCount() throws Exception {
        activity.findViewById(R.id.rb_find_free).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(TestStub.await(() -> rows(activity, R.id.find_right_recycler) == 6));
        String shown = texts(activity.findViewById(R.id.find_right_recycler));
        assertTrue(shown, shown.contains("睡前放松冥想|何老师主讲的睡前放松冥想，共3讲。|720|3集|"));
        // Choosing the free list hides the paid list's refresh layout.
        assertEquals(View.GONE, activity.findViewById(R.id.find_left_refresh).getVisibility());
    }

    @Test
    public void loadMoreAfterAFailedFirstLoadListsTheFirstPage() throws Exception {
        assertTrue(TestStub.await(() -> rows(activity, R.id.find_left_recycler) == 8));
        TestStub.server.fail("getBestAlbum", 500);
        AppCompatActivity again = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        again.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FindFragment()).commitNow();
        again.findViewById(R.id.rb_find_free).performClick();
        // Two toasts mean both failed loads have been reported, so recovering the endpoint
        // afterwards cannot let either first load succeed.
        assertTrue(TestStub.await(() -> ShadowToast.shownToastCount() == 2));

        TestStub.server.recover("getBestAlbum");
        assertTrue(((RefreshLayout) again.findViewById(R.id.find_left_refresh)).autoLoadmore());
        assertTrue(((RefreshLayout) again.findViewById(R.id.find_right_refresh)).autoLoadmore());
        // After a failed first load, loading more must yield the same 8 and 6 rows as a normal
        // first page rather than leave the lists empty.
        assertTrue(TestStub.await(() -> rows(again, R.id.find_left_recycler) == 8 && rows(again, R.id.find_right_recycler) == 6));
    }
}
