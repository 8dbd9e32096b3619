/*
 * Turns a JSON reply into a BaseBean holding its code, error and data values, returning null when
 * the text is not JSON or any of the three keys is missing or of the wrong type.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import vip.shishuo.model.BaseBean;

public class BaseBeanParser {
    public static BaseBean parseBaseBean(String jsonData) {
        BaseBean bean = new BaseBean();
        try {
            JSONObject root = new JSONObject(jsonData);
            int errcode = root.getInt("code");
            String errmsg = root.getString("error");
            String data = root.getString("data");
            bean.setCode(errcode);
            bean.setError(errmsg);
            bean.setData(data);
        } catch (JSONException e) {
            bean = null;
            e.printStackTrace();
        }
        return bean;
    }
}
