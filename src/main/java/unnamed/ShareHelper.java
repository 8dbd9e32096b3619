package unnamed;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import vip.shishuo.model.SdShareData;

/** PLACEHOLDER (Sharing owns it). */
public class ShareHelper {
    public ShareHelper(Context context, SdShareData shareData, IWXAPI api) {
    }

    public void share(String tag) {
    }
}
