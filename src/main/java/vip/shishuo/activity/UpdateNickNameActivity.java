/*
 * Lets the user edit the nickname kept in the "ShiShuoUserData" preferences and saves it on the
 * server. The action bar's back image closes the screen, and its right-hand text posts the trimmed
 * name with the saved token. The local name is overwritten and EDIT_NICKNAME broadcast only after
 * the server answers code 1, so on any failure the stored name stays unchanged. A 403 clears user
 * data and sends the user to login.
 */
package vip.shishuo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.CommonUtils;

import vip.shishuo.R;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.BroadCastConstants;
import vip.shishuo.view.ActionBarView;

/**
 * 修改昵称
 */
public class UpdateNickNameActivity extends BaseActivity {
    private EditText nickNameEdit;
    /**
     * Shared by onCreate, the request headers and the success path, so all of them read and write
     * the same stored user.
     */
    private SharedPreferences userPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_nickname);
        ActionBarView titleBar = findViewById(R.id.head_title);
        // The same listener gets both title-bar clicks; onViewClick tells them apart by view id.
        titleBar.configure("修改昵称", "保存", 0, -1, 0, this::onViewClick);
        userPrefs = getSharedPreferences("ShiShuoUserData", MODE_PRIVATE);
        nickNameEdit = findViewById(R.id.edt_nickname);
        // Falls back to an empty field when no name is stored.
        nickNameEdit.setText(userPrefs.getString("userName", ""));
    }

    private void onViewClick(View view) {
        if (view.getId() == R.id.img_back) {
            finish();
        } else if (view.getId() == R.id.txt_right) {
            // An empty name is not blocked here; it is sent and the server decides.
            updateNickName(nickNameEdit.getText().toString().trim());
        }
    }

    private void updateNickName(String nickName) {
        Map<String, String> params = new HashMap<>();
        params.put("nickName", nickName);
        Map<String, String> headers = new HashMap<>();
        String token = userPrefs.getString("token", null);
        if (token != null) headers.put("API_KEY_ADL", token);
        ApiClient.getInstance().postFormWithHeaders("https://app.example/project/api/updateNickName", params, headers,
                new ApiClient.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        BaseObjectBean<String> res = new Gson().fromJson(response,
                                new TypeToken<BaseObjectBean<String>>() {}.getType());
                        runOnUiThread(() -> {
                            if (res != null && res.getCode() == 1) {
                                // apply writes to disk in the background, but the in-memory value
                                // changes at once, so receivers of the broadcast that read the
                                // preference next see the new name.
                                userPrefs.edit().putString("userName", nickName).apply();
                                sendBroadcast(new Intent(BroadCastConstants.EDIT_NICKNAME));
                                showShortToast("修改成功");
                                finish();
                            } else {
                                showShortToast("修改失败");
                            }
                        });
                    }

                    @Override
                    public void onError(int code) {
                        runOnUiThread(() -> {
                            if (code == 403) {//token过期
                                showShortToast("登录已过期请重新登录！");
                                CommonUtils.clearUserData(UpdateNickNameActivity.this);
                                openActivity(LoginActivity.class);
                                finish();
                            } else {
                                showShortToast("修改失败");
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        runOnUiThread(() -> showShortToast("修改失败"));
                    }
                });
    }
}
