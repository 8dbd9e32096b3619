/*
 * Shows an episode's name in bold above its album's HTML introduction. onCreateView inflates the
 * layout and requests getGoods with the episode id. On a response whose code is 1, it posts the
 * formatted text to the TextView. Error and failure responses leave the text empty.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import vip.shishuo.R;
import vip.shishuo.base.BaseFragment;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.SdGood;

/**
 * 课程介绍: the episode's name and its course's introduction, read from getGoods.
 */
public class CourseIntroFragment extends BaseFragment {
    /**
     * Set only by newInstance, as a plain field rather than a fragment argument.
     */
    private int goodId;
    private TextView introText;

    /** The episode names its album, so goodId alone picks the course. */
    public static CourseIntroFragment newInstance(int albumId, int goodId) {
        CourseIntroFragment fragment = new CourseIntroFragment();
        // albumId is not stored; only goodId is sent with the request.
        fragment.goodId = goodId;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_intro, container, false);
        introText = view.findViewById(R.id.txt_course_intro);
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(goodId));
        // The request is sent every time the view is created, so recreating the view fetches the
        // data again.
        ApiClient.getInstance().getWithParams("http://app.example/project/api/getGoods", params, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // A TypeToken keeps the generic SdGood type, so Gson can fill bean.getData() with
                // an SdGood.
                BaseObjectBean<SdGood> bean = new Gson().fromJson(result, new TypeToken<BaseObjectBean<SdGood>>() {
                }.getType());
                // Only code 1 counts as success; any other code, or a null parse result, shows
                // nothing.
                if (bean != null && bean.getCode() == 1) {
                    SdGood good = bean.getData();
                    // The text is set through post, so it runs on the view's UI thread whatever
                    // thread the callback uses.
                    introText.post(() -> introText.setText(Html.fromHtml("<b>" + good.getName() + "</b><br/>" + good.getAlbumBriefHtml())));
                }
            }

            @Override
            public void onError(int code) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        return view;
    }
}
