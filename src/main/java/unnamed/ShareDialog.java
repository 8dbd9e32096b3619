package unnamed;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import vip.shishuo.model.SdShareData;

/** PLACEHOLDER (Sharing owns it). */
public class ShareDialog {
    public ShareDialog(Context context, SdShareData shareData, IWXAPI api) {
    }

    public void show(String tag, String image, int mode) {
    }
}
