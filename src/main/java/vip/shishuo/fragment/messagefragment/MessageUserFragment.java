/*
 * Same paging list as the system-message screen, but for user messages (type 1). Each request
 * sends the token stored in SharedPreferences as a header. The highest user-message id seen is
 * saved under its own key, in the same preferences file that the system screen uses. Gestures set
 * page and loadType, requestMessages fetches a page into pageMessages, and handler merges it into
 * messages on the UI side.
 */
package vip.shishuo.fragment.messagefragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.MessageAdapter;
import unnamed.ApiClient;

import vip.shishuo.R;
import vip.shishuo.base.BaseFragment;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.BaseSdMessageBean;
import vip.shishuo.model.SdMessage;

public class MessageUserFragment extends BaseFragment implements OnRefreshLoadmoreListener {
    private RefreshLayout refreshLayout;
    private ListView listView;

    private MessageAdapter adapter;
    private ApiClient apiClient;
    /**
     * Page counter: 1 after create or refresh, plus one per load-more, minus one on a failed
     * request that was not a refresh.
     */
    private int page;                   //页码
    /**
     * 0 for the first load, else Type_Refresh or Type_LoadMore. It must be set before the request,
     * because the handler decides how to merge by this value.
     */
    private int loadType;               //获取数据类型
    private SharedPreferences sharedPreferences;
    private List<SdMessage> messages;   //消息列表
    private List<SdMessage> pageMessages;

    private final int Type_Refresh = 1;
    private final int Type_LoadMore = 2;

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Asks for the next page; the handler rolls this back if the request fails.
        page++;
        loadType=Type_LoadMore;
        requestMessages();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Back to page 1; on success the handler clears messages before adding the new page.
        page = 1;
        loadType=Type_Refresh;
        requestMessages();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_message_user, container, false);
        // Order matters: initViews supplies apiClient, sharedPreferences and the starting page
        // that requestMessages reads.
        initViews(view);
        requestMessages();
        return view;
    }

    public void requestMessages() {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("type", "1");            //Type为0表示系统消息,为1表示用户消息

        // Reads the saved token, or null if none is stored; it is sent as the API_KEY_ADL header.
        String token=sharedPreferences.getString("token",null);
        Map<String, String> header = new HashMap<>();
        header.put("API_KEY_ADL",token);

        apiClient.getWithHeaders("https://api.example/project/api/getSystemMessage", params, header, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                BaseObjectBean<BaseSdMessageBean> baseObjectBean = new Gson().fromJson(result, new TypeToken<BaseObjectBean<BaseSdMessageBean>>() {
                }.getType());

                // Success needs a non-null parse result with code 1; every other outcome, as well
                // as onError and onFailure, posts what 1.
                if (baseObjectBean!=null&&baseObjectBean.getCode()==1){
                    pageMessages=baseObjectBean.getData().getMessageList();
                    // Substitutes an empty list so the handler's addAll and size calls work on a
                    // reply with no message list.
                    if (pageMessages==null) pageMessages=new ArrayList<>();

                    // Running maximum of user-message ids under maxUserMessageId, stored as a
                    // string. Example: stored "30" and page ids 28, 31 save "31"; an empty page
                    // rewrites "30".
                    int maxId=Integer.parseInt(sharedPreferences.getString("maxUserMessageId","0"));
                    if (pageMessages!=null){
                        for (SdMessage message:pageMessages){
                            if (message.getId()>maxId){
                                maxId=message.getId();
                            }
                        }
                    }

                    SharedPreferences.Editor editor=sharedPreferences.edit();
                    editor.putString("maxUserMessageId",String.valueOf(maxId));
                    editor.apply();

                    // Posts what 0; the handler, not this callback, touches the list and the
                    // layout.
                    handler.sendEmptyMessage(0);
                }else{
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(int code) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(Exception ex) {
                handler.sendEmptyMessage(1);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initViews(View view) {
        apiClient = ApiClient.getInstance();

        refreshLayout = (RefreshLayout) view.findViewById(R.id.message_user_refresh);
        refreshLayout.setOnRefreshLoadmoreListener(this);
        refreshLayout.setEnableLoadmore(true);

        listView = (ListView) view.findViewById(R.id.message_user_listview);
        sharedPreferences = getContext().getSharedPreferences("ShiShuoUserData", Context.MODE_PRIVATE);

        page = 1;
        loadType=0;
    }

    /**
     * Created with the fragment, so it runs on the Looper of the thread that builds the fragment,
     * and network results reach the views through it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0) {
                // First load creates the list and adapter from scratch.
                if (loadType==0){
                    messages = new ArrayList<>();
                    messages.addAll(pageMessages);

                    adapter = new MessageAdapter(messages, getContext());
                    listView.setAdapter(adapter);
                }else if (loadType==Type_Refresh){
                    refreshLayout.finishRefresh();
                    // Re-enables load-more after a refresh, in case a short page had marked the
                    // end.
                    refreshLayout.setLoadmoreFinished(false);
                    if(messages==null)
                        messages = new ArrayList<>();

                    messages.clear();
                    messages.addAll(pageMessages);

                    if (adapter==null){
                        adapter = new MessageAdapter(messages, getContext());
                        listView.setAdapter(adapter);
                    }
                    adapter.setMessages(messages);
                    adapter.notifyDataSetChanged();
                }else if (loadType==Type_LoadMore){
                    refreshLayout.finishLoadmore();
                    if(messages==null) messages = new ArrayList<>();
                    messages.addAll(pageMessages);

                    // Fewer than 10 items marks the end of the data. Example: 4 items stops
                    // load-more; 10 items keeps it available.
                    if (pageMessages.size()<10){
                        refreshLayout.setLoadmoreFinished(true);
                    }else{
                        refreshLayout.setLoadmoreFinished(false);
                    }

                    if (adapter==null){
                        adapter = new MessageAdapter(messages, getContext());
                        listView.setAdapter(adapter);
                    }
                    // The list grew in place; only a notify is issued here, with no setMessages
                    // call.
                    adapter.notifyDataSetChanged();
                }
            } else if (message.what == 1) {
                showShortToast("数据获取失败!");
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                // A failed load-more goes back to the page it came from; a refresh keeps page at
                // 1, and a failed first load leaves page at 0.
                if (loadType != Type_Refresh) page--;
            }
            // false lets the Handler's default handleMessage also run after this callback.
            return false;
        }
    });
}
