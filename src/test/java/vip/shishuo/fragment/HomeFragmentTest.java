/*
 * Exercises the home screen fragments against the stub server: the category tabs; the recommended
 * page with its banner, slots and grouped album list; a category tab whose chips narrow its album
 * list; and the banner's two kinds of links. Two tests point the app at a second local HttpServer
 * through the shishuo.server system property. One answers every request with an error code, so the
 * tabs must come from what the first fragment left cached. The other forwards to the stub but
 * delays one chip's request, to check that a late answer does not overwrite the list for the chip
 * chosen after it.
 */
package vip.shishuo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Executors;

import vip.shishuo.R;
import vip.shishuo.TestStub;
import vip.shishuo.activity.AlbumDetailsActivity;
import vip.shishuo.activity.WebViewActivity;
import vip.shishuo.index.dhm.DhmActivity;
import vip.shishuo.model.SdGoodAlbum;
import vip.shishuo.utils.TagsLayout;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestStub.start();
    }

    @After
    public void tearDown() {
        TestStub.stop();
    }

    /** Shows the fragment in an activity that, like the app's main screen, has the play bar. */
    private static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The playLine layout is zero-sized so it takes no space, and it is added before the
        // fragment is committed so the view already exists when the fragment's views are created.
        RelativeLayout playLine = new RelativeLayout(activity);
        playLine.setId(R.id.playLine);
        activity.addContentView(playLine, new ViewGroup.LayoutParams(0, 0));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /**
     * Reads a view's text as a String; the view must be a TextView.
     */
    private static String text(AppCompatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeTabShowsCategoriesBannerSlotsAndGroups() throws Exception {
        AppCompatActivity activity = host(new HomeFragment());
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        assertTrue(TestStub.await(() -> tabs.getTabCount() == 5));
        assertEquals("推荐", tabs.getTabAt(0).getText().toString());
        assertEquals("艺术", tabs.getTabAt(4).getText().toString());

        RecyclerView groups = activity.findViewById(R.id.hot_recycler);
        // 4 headers, 4 + 1 + 4 + 4 albums, the footer of group 3
        assertTrue(TestStub.await(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 18));
        // Once the second slot shows 用户协议, the first slot is read without waiting.
        assertTrue(TestStub.await(() -> "用户协议".equals(text(activity, R.id.pptv2))));
        assertEquals("高效管理入门", text(activity, R.id.pptv1));
        // The banner view's first child is its ViewPager, whose adapter holds one page per banner
        // item: three here.
        ViewPager bannerPages = (ViewPager) ((ViewGroup) activity.findViewById(R.id.cycleView)).getChildAt(0);
        assertEquals(3, bannerPages.getAdapter().getCount());
        // the bottom images' worker threads end once their image is handed over
        assertTrue(TestStub.await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                Arrays.stream(stack).anyMatch(e -> e.getMethodName().startsWith("loadBottomImage")))));

        activity.findViewById(R.id.bottomimg1).performClick();
        assertEquals(DhmActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryTabListsItsAlbumsAndAChipNarrowsThem() throws Exception {
        AppCompatActivity activity = host(new HomeFragment());
        ListView albums = openSecondCategory(activity);

        TagsLayout chips = activity.findViewById(R.id.subCateLayout2);
        assertEquals("全部", ((TextView) chips.getChildAt(0)).getText().toString());
        assertEquals("管理", ((TextView) chips.getChildAt(2)).getText().toString());
        chips.getChildAt(2).performClick();
        assertTrue(TestStub.await(() -> albums.getAdapter().getCount() == 2));
        assertEquals("时间管理", ((SdGoodAlbum) albums.getAdapter().getItem(0)).getName());
    }

    @Test
    public void bannerOpensAnAlbumByIdAndAWebPageByUrl() throws Exception {
        AppCompatActivity activity = host(new HomeContentFragment());
        ViewGroup banner = activity.findViewById(R.id.cycleView);
        // Waits until the pager has at least two page views, since the test clicks children 0 and
        // 1.
        assertTrue(TestStub.await(() -> ((ViewGroup) banner.getChildAt(0)).getChildCount() >= 2));
        ViewPager pages = (ViewPager) banner.getChildAt(0);

        pages.getChildAt(0).performClick();
        Intent album = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumDetailsActivity.class.getName(), album.getComponent().getClassName());
        // The first banner item links by id, so the album screen gets id 7 as an int extra.
        assertEquals(7, album.getIntExtra("id", 0));

        pages.getChildAt(1).performClick();
        Intent web = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("新用户注册", web.getStringExtra("name"));
        // The second item links by address; the expected URL is built from the stub's own base
        // URL, so the port chosen at start does not matter.
        assertEquals(TestStub.server.url() + "/project/register.html", web.getStringExtra("url"));
    }

    @Test
    public void serverRefusingFallsBackToTheCachedTabs() throws Exception {
        TabLayout first = host(new HomeFragment()).findViewById(R.id.tablayout);
        assertTrue(TestStub.await(() -> first.getTabCount() == 5));

        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", ex -> {
            // Every path gets HTTP 200 with code 0 and null data, so only the body says the
            // request was refused.
            byte[] body = "{\"code\":0,\"error\":\"系统繁忙\",\"data\":null}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        refusing.start();
        System.setProperty("shishuo.server", "http://127.0.0.1:" + refusing.getAddress().getPort());
        try {
            TabLayout again = host(new HomeFragment()).findViewById(R.id.tablayout);
            assertTrue(TestStub.await(() -> again.getTabCount() == 5));
            // The second fragment still shows five tabs with 职场 second, the ones the first
            // fragment loaded, so they come from a cache rather than from the refused request.
            assertEquals("职场", again.getTabAt(1).getText().toString());
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void aChipsLateAnswerDoesNotReplaceTheChipChosenAfterIt() throws Exception {
        // passes each request on to the stand-in server, the one for chip 沟通表达 (11) late
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Without an executor the server handles exchanges one at a time, so the sleeping request
        // would hold back the next one and the answers would arrive in order.
        slow.setExecutor(Executors.newCachedThreadPool());
        String stub = TestStub.server.url();
        slow.createContext("/", ex -> {
            try {
                Thread.sleep(ex.getRequestURI().toString().contains("cateId=11") ? 1500 : 0);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The request path and query are replayed against the stub server, and its body is
            // returned as is.
            byte[] body = new URL(stub + ex.getRequestURI()).openStream().readAllBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        slow.start();
        System.setProperty("shishuo.server", "http://127.0.0.1:" + slow.getAddress().getPort());
        try {
            AppCompatActivity activity = host(new HomeFragment());
            ListView albums = openSecondCategory(activity);

            TagsLayout chips = activity.findViewById(R.id.subCateLayout2);
            // Chip 1 is clicked first and chip 2 right after; whichever request carries cateId=11
            // answers about 1.5 s late.
            chips.getChildAt(1).performClick();
            chips.getChildAt(2).performClick();
            assertTrue(TestStub.await(() -> albums.getAdapter().getCount() == 2));
            // Settling for 2000 ms outlasts the 1500 ms delay, so the late answer has arrived
            // before the list is checked again.
            TestStub.settle(2000);
            assertEquals(2, albums.getAdapter().getCount());
            assertEquals("时间管理", ((SdGoodAlbum) albums.getAdapter().getItem(0)).getName());
        } finally {
            slow.stop(0);
        }
    }

    /**
     * Waits for the five tabs, selects the second, and waits until its list holds four albums
     * before handing the list back.
     */
    private static ListView openSecondCategory(AppCompatActivity activity) throws Exception {
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        assertTrue(TestStub.await(() -> tabs.getTabCount() == 5));
        tabs.getTabAt(1).select();
        ListView albums = activity.findViewById(R.id.subtab_list);
        assertTrue(TestStub.await(() -> albums.getAdapter().getCount() == 4));
        return albums;
    }
}
