/*
 * Opens the article comment screen for article 1 against the stub server and waits for its two
 * comments. It checks their order and that the empty view is hidden, then clicks the bottom bar
 * and checks that the comment editor is started for this article with type 3.
 */
package vip.shishuo.find.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vip.shishuo.fragment.LectureFragmentTest.rows;
import static vip.shishuo.fragment.LectureFragmentTest.texts;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import vip.shishuo.R;
import vip.shishuo.TestStub;
import vip.shishuo.index.activity.OrderCommentActivity;

@RunWith(RobolectricTestRunner.class)
public class ArticleCommentActivityTest {

    @After
    public void tearDown() {
        TestStub.stop();
    }

    @Test
    public void listsTheArticlesCommentsAndOpensTheEditor() throws Exception {
        TestStub.start();
        ArticleCommentActivity activity = Robolectric.buildActivity(ArticleCommentActivity.class,
                new Intent().putExtra("articleId", 1)).setup().get();
        // rows and texts come from LectureFragmentTest; the list fills asynchronously, so await
        // polls until two rows exist.
        assertTrue(TestStub.await(() -> rows(activity, R.id.album_eva_recycler) == 2));
        String shown = texts(activity.findViewById(R.id.album_eva_recycler));
        // The first comment's index must be smaller, so 学到了。 is shown above 这篇文章写得真好。; the joined
        // text serves as the failure message.
        assertTrue(shown, shown.indexOf("学到了。") < shown.indexOf("这篇文章写得真好。"));
        assertEquals(View.GONE, activity.findViewById(R.id.include_no_data_view).getVisibility());
        activity.findViewById(R.id.plbottom).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("articleId", 0));
        assertEquals(3, next.getIntExtra("type", 0));
    }
}
