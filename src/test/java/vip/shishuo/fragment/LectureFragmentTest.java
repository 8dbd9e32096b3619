package vip.shishuo.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import vip.shishuo.R;
import vip.shishuo.TestStub;
import vip.shishuo.activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class LectureFragmentTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        TestStub.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestStub.stop();
    }

    private void showLecture() {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LectureFragment()).commitNow();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loggedOutShowsLoginHintAndButtonOpensLogin() {
        showLecture();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_lecture_left).getVisibility());
        activity.findViewById(R.id.btn_lecture_left).performClick();
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
