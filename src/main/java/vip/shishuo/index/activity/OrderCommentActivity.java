/*
 * Submits a rating and a comment for an album, episode or article. onCreate sends a signed-out
 * user to login and closes at once, so token is set whenever the form exists. The submit button
 * disables itself before posting, and every failure path enables it again. A 403 clears the stored
 * user data but keeps this screen open.
 */
package vip.shishuo.index.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.CommonUtils;

import vip.shishuo.R;
import vip.shishuo.activity.LoginActivity;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.model.BaseBean;
import vip.shishuo.model.Constant;
import vip.shishuo.view.ActionBarView;

/**
 * 写评论: the signed-in user rates and comments an album (type 1, or no type), an episode (type 2,
 * or an "id" extra) or an article (type 3). albumId comes as int or String, goodId as "goodId" or
 * "id". On success ALBUM_COMMENT_CHANGE is sent and the screen closes.
 */
public class OrderCommentActivity extends BaseActivity {
    private RatingBar ratingBar;
    private EditText contentEdit;
    private String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the token from the preferences named by Constant.sPLogin.
        token = getSharedPreferences(Constant.sPLogin, MODE_PRIVATE).getString("token", null);
        if (token == null) {
            openActivity(LoginActivity.class);
            finish();
            // Returning keeps the layout from being set on a screen that is already closing.
            return;
        }
        setContentView(R.layout.activity_order_comment);
        ActionBarView actionBar = (ActionBarView) findViewById(R.id.order_comment_actionbar);
        actionBar.configure("写评价", "提交", 0, -1, 0, clickListener);
        ratingBar = (RatingBar) findViewById(R.id.order_comment_rating);
        contentEdit = (EditText) findViewById(R.id.order_comment_content);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.img_back) {
                finish();
            } else if (contentEdit.getText().toString().trim().isEmpty()) {
                showShortToast("请输入评论内容");
            } else {
                // Disabled before the request so a second tap cannot post the same comment twice;
                // the failure callbacks below enable it again.
                v.setEnabled(false);
                submit(v);
            }
        }
    };

    /** Absent extras go as "null", which the server reads as none. */
    private void submit(final View button) {
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        Map<String, String> params = new HashMap<>();
        // get with String.valueOf accepts the id as either int or String; e.g. 42 and "42" both
        // send "42".
        params.put("albumId", String.valueOf(extras.get("albumId")));
        // goodId is used when present; otherwise the "id" extra is sent in its place.
        params.put("goodId", String.valueOf(extras.get(extras.containsKey("goodId") ? "goodId" : "id")));
        // getInt gives 0 when the key is absent, so a missing articleId goes as "0", not "null".
        params.put("articleId", String.valueOf(extras.getInt("articleId")));
        // The rating is a float, so e.g. 4 stars go as "4.0".
        params.put("score", String.valueOf(ratingBar.getRating()));
        params.put("content", contentEdit.getText().toString().trim());
        Map<String, String> headers = new HashMap<>();
        headers.put("API_KEY_ADL", token);
        ApiClient.getInstance().postFormWithHeaders("https://api.example/project/api/saveOrderComment", params, headers, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                BaseBean bean = new Gson().fromJson(response, BaseBean.class);
                runOnUiThread(() -> {
                    if (bean != null && bean.getCode() == 1) {
                        showShortToast("评论成功");
                        sendBroadcast(new Intent(Constant.ALBUM_COMMENT_CHANGE));
                        finish();
                    } else {
                        // Shows the server's error text when the reply parsed but its code was not
                        // 1.
                        showShortToast(bean == null ? "评论失败" : bean.getError());
                        button.setEnabled(true);
                    }
                });
            }

            @Override
            public void onError(int code) {
                runOnUiThread(() -> {
                    if (code == 403) {
                        showShortToast("登录已过期请重新登录");
                        // Only the stored user is cleared; no login screen is opened from here.
                        CommonUtils.clearUserData(OrderCommentActivity.this);
                    } else {
                        showShortToast("评论失败");
                    }
                    button.setEnabled(true);
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> {
                    showShortToast("网络连接错误！");
                    button.setEnabled(true);
                });
            }
        });
    }
}
