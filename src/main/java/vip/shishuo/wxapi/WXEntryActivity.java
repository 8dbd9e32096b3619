/*
 * Receives the results that the WeChat SDK routes back to the app after an auth or share request.
 * onCreate and onNewIntent both hand the delivering intent to handleIntent, which calls onReq or
 * onResp. Responses other than SendAuth.Resp are rebroadcast on shareResultAction with their
 * errCode. A successful auth response carries a one-time code, which requestAccessToken exchanges
 * for an openid. loginWithOpenid then sends that openid to the backend and stores either the user
 * profile or a pending-bind flag in the "ShiShuoUserData" preferences.
 */
package vip.shishuo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.DebugLog;

import vip.shishuo.R;
import vip.shishuo.model.BroadCastConstants;
import vip.shishuo.model.Constant;
import vip.shishuo.model.UserLoginModel;
import vip.shishuo.model.WXLoginResult;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;
    /**
     * Action for the result broadcast in onResp; this class never assigns it, so the code that
     * starts the share request must set it first.
     */
    public static String shareResultAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_result);

        // The false argument turns off the SDK's signature check for this handle.
        wxApi = WXAPIFactory.createWXAPI(this, Constant.APP_ID, false);

        // Any exception from handleIntent is printed rather than thrown out of onCreate, so the
        // activity still finishes creating.
        try {
            wxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer delivery; handleIntent then
        // dispatches it to onReq or onResp.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * 请求回调
     */
    @Override
    public void onReq(BaseReq req) {
        Log.e("WXEntryActivity", "进入onReq");
        DebugLog.log("onPayFinish,Type = " + req.getType());
        // The switch has only a default branch, so every request is only logged.
        switch (req.getType()) {
            default:
                break;
        }
    }

    /**
     * 返回消息回调
     */
    @Override
    public void onResp(BaseResp resp) {
        // Auth responses skip this broadcast and take the login path below; all other responses
        // report their errCode under "wechatResult".
        if (!(resp instanceof SendAuth.Resp)) {
            sendBroadcast(new Intent(shareResultAction).putExtra("wechatResult", resp.errCode));
        }
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.i("WXTest", "onResp OK");
                //操作成功
                if (resp instanceof SendAuth.Resp) {
                    String code = ((SendAuth.Resp) resp).code;
                    Log.i("WXTest", "onResp code received");
                    // This call only starts the asynchronous exchange; the toast and finish()
                    // below run at once, without waiting for it.
                    requestAccessToken(code);
                }
                Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.i("WXTest", "onResp ERR_USER_CANCEL ");
                //用户取消
                Toast.makeText(this, "被取消", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.i("WXTest", "onResp ERR_AUTH_DENIED");
                //用户拒绝
                Toast.makeText(this, "被拒绝", Toast.LENGTH_SHORT).show();
                finish();
                break;
            // Any other errCode is logged and the activity closes, with no toast.
            default:
                Log.i("WXTest", "onResp default errCode " + resp.errCode);
                finish();
                break;
        }
        Log.e("WXEntryActivity", "onResp 执行结束");
    }

    //获取openid accessToken值用于后期操作
    private static final String APPSECRET = "";
    public void requestAccessToken(String code){
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + Constant.APP_ID +
                "&secret="+APPSECRET+"&code="+code+
                "&grant_type=authorization_code";

        ApiClient httpClient = ApiClient.getInstance();
        httpClient.getWithParams(url,null,new ApiClient.ResponseCallback(){
            @Override
            public void onSuccess(String resp) {
                Gson parser = new Gson();
                WXLoginResult wxLoginResult = parser.fromJson(resp, WXLoginResult.class);
                String openId = wxLoginResult.getOpenid();
                // A response without an openid counts as an error; the same JSON is parsed again
                // as a Map to read "errmsg", and the toast is posted to the UI thread.
                if (openId == null) {
                    runOnUiThread(() -> Toast.makeText(WXEntryActivity.this, String.valueOf(parser.fromJson(resp, Map.class).get("errmsg")), Toast.LENGTH_SHORT).show());
                    return;
                }
                Log.e("info124", openId);
                //将openId返回给服务端
                loginWithOpenid(openId,"1");
            }

            // Both error callbacks are empty, so a failed exchange shows nothing to the user.
            @Override
            public void onError(int code) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Asks the backend about this openid. On code "2000" it saves the returned profile and token
     * and broadcasts LOGIN_SUCCESS. Any other code stores pushwxlogin="1" and the openid, then
     * shows the server message.
     */
    public void loginWithOpenid(final String openId, String type) {

        Log.e("loginSuccess",""+openId+type+"123456");
        Map<String, String> params=new HashMap<>();
        params.put("openid",  ""+openId);
        params.put("type",  type);
        String url= "http://backend.example/api/users/getBandOpenid";
        ApiClient.getInstance().getWithParams(url,params,new ApiClient.ResponseCallback(){
            @Override
            public void onSuccess(String resp) {
                // The whole response is handled on the UI thread, because this branch shows toasts
                // and calls finish().
                runOnUiThread(() -> {
                Log.e("info123:", "login response received");
                try {
                    JSONObject object = new JSONObject(resp.toString());
                    String code = object.getString("code");
                    object.getString("message");
                    if ("2000".equals(code)) {

                        Gson parser = new Gson();
                        UserLoginModel userLoginModel = parser.fromJson(resp, UserLoginModel.class);
                        Log.e("temp1", "1234");

                        Log.e("temp1", "123");
                        SharedPreferences.Editor editor =getSharedPreferences("ShiShuoUserData", MODE_PRIVATE).edit();
                        editor.putString("mobile", userLoginModel.getData().getMobile());
                        editor.putInt("uid", userLoginModel.getData().getId());
                        editor.putString("avatar", userLoginModel.getData().getAvatar());
                        editor.putString("userName", userLoginModel.getData().getUserName());
                        editor.putString("token", userLoginModel.getData().getUserToken().getToken());
                        // apply updates the in-memory preferences at once, so LOGIN_SUCCESS
                        // receivers that read them next see the new values.
                        editor.apply();
                        sendBroadcast(new Intent(BroadCastConstants.LOGIN_SUCCESS));
                    }else{
                        SharedPreferences.Editor editor = getSharedPreferences("ShiShuoUserData", MODE_PRIVATE).edit();
                        editor.putString("pushwxlogin","1");
                        editor.putString("pushopenid",openId);
                        editor.apply();
                        Toast.makeText(WXEntryActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on every branch, including after a JSONException.
                finish();
                });
            }

            // Errors and failures from the backend call are ignored, with no message shown.
            @Override
            public void onError(int code) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }
}
