/*
 * Lists an album's comments, preferring a per-album JSON copy in shared preferences over a network
 * request. onCreateView reads albumId and goodId from the arguments, builds the list, registers a
 * receiver for comment-change broadcasts and then either calls requestComments or decodes the
 * cached copy. Both paths hand the list to the handler with message 0. The handler shows either
 * the list or the empty text and, when saveToCache is set, writes the list back to the cache.
 * onDestroyView unregisters the receiver, pairing with the registration in onCreateView.
 */
package vip.shishuo.fragment.albumdetailsfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.CommonUtils;
import unnamed.ItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import vip.shishuo.R;
import vip.shishuo.adapter.OrderCommentAdapter;
import vip.shishuo.base.BaseFragment;
import vip.shishuo.model.BaseCommentBean;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.OrderCommentModel;
import vip.shishuo.model.UrlConstans;
import vip.shishuo.utils.DividerItemDecoration;

public class EvaFragment extends BaseFragment implements ItemClickListener
{
  private ApiClient httpClient;
  private CommentChangeReceiver commentChangeReceiver;
  private OrderCommentAdapter   adapter;

  private List<OrderCommentModel> comments;
  private String      albumId;
  private String      goodId;
  private TextView    emptyText;
  private RecyclerView  recyclerView;
  /**
   * Decides whether the handler writes the list back to the cache. It is false only while showing
   * data just read from that cache, so an unchanged copy is not rewritten.
   */
  private boolean saveToCache = true;
  private SharedPreferences commentPrefs;

  /**
   * Every view update goes through this handler, so the HTTP callbacks never touch views directly.
   * It runs on the looper of the thread that constructed the fragment. Message 1, sent on
   * failures, has no case, so a failed request leaves the views as they were.
   */
  private Handler handler = new Handler(new Handler.Callback()
  {
    @Override public boolean handleMessage(Message msg)
    {
      switch (msg.what)
      {
        case 0:
        {
          // A null or empty list counts as no comments: the empty text replaces the list and
          // nothing is cached.
          if (comments != null && comments.size() != 0)
          {
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setComments(comments);
            if(saveToCache)
            {
              String jsonStr = new Gson().toJson(comments);
              SharedPreferences.Editor editor = commentPrefs.edit();
              // The key includes the album id, so each album keeps its own entry, e.g.
              // commentData_42.
              editor.putString("commentData_" + albumId, jsonStr);
              editor.apply();
            }
          }
          else
          {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
          }
        }
      }
      return false;
    }
  });

  public static EvaFragment newInstance(String albumId, String goodId)
  {
    EvaFragment fragment = new EvaFragment();
    Bundle args = new Bundle();
    args.putString("albumId", albumId);
    args.putString("goodId", goodId);
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.viewpager_album_eva, container, false);
    albumId = getArguments().getString("albumId");
    goodId = getArguments().getString("goodId");
    httpClient = ApiClient.getInstance();
    initViews(view);
    adapter = new OrderCommentAdapter(getContext());
    adapter.setOnItemClickListener(this);
    recyclerView.setAdapter(adapter);

    // 注册评论改变广播
    commentChangeReceiver = new CommentChangeReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("ALBUM_COMMENT_CHANGE");
    // Registration happens on every view creation and onDestroyView undoes it, so the two calls
    // must stay paired.
    if (getContext() != null) getContext().registerReceiver(commentChangeReceiver, intentFilter);

    // 加载评论数据
    commentPrefs = getContext().getSharedPreferences("commentData", Context.MODE_MULTI_PROCESS);
    String savedComments = commentPrefs.getString("commentData_" + albumId, null);
    // Three cases. With no cached copy, it fetches and caches. When a refresh is due, it fetches
    // while saveToCache keeps its current value, which is true on a fresh fragment. Otherwise it
    // decodes the cached JSON and shows it without rewriting it.
    if (savedComments == null)
    {
      saveToCache = true;
      requestComments();
    }
    else if (CommonUtils.isRefreshDue())
    {
      requestComments();
    }
    else
    {
      saveToCache = false;
      // TypeToken keeps the element type, so Gson builds OrderCommentModel objects.
      comments = new Gson().fromJson(savedComments, new TypeToken<List<OrderCommentModel>>(){}.getType());
      handler.sendEmptyMessage(0);
    }
    return view;
  }

  private void initViews(View view)
  {
    emptyText = (TextView) view.findViewById(R.id.no_eva_text);
    emptyText.setText("还没有人评论过哦");
    emptyText.setVisibility(View.GONE);
    recyclerView = (RecyclerView) view.findViewById(R.id.album_eva_recycler);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setHasFixedSize(true);
    recyclerView.setNestedScrollingEnabled(false);
    recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
  }

  private void requestComments()
  {
    Map<String, String> params = new HashMap<>();
    // String.valueOf turns a null id into the text null instead of leaving the parameter out.
    params.put("albumId", String.valueOf(albumId));
    params.put("goodId", String.valueOf(goodId));
    // Only the first page is requested; this fragment has no paging.
    params.put("page", "1");
    httpClient.getWithParams(UrlConstans.GET_ALBUM_EVA_DETAILS, params, new ApiClient.ResponseCallback()
    {
      @Override public void onSuccess(String json)
      {
        Gson parser = new Gson();
        Log.i("response:", json);
        BaseObjectBean<BaseCommentBean> data = parser.fromJson(json, new TypeToken<BaseObjectBean<BaseCommentBean>>(){}.getType());
        // A response counts as success only when it parses and its code is 1; anything else sends
        // message 1.
        if (data != null && data.getCode() == 1)
        {
          comments = data.getData().getOrderComment();
          handler.sendEmptyMessage(0);
        }
        else
        {
          handler.sendEmptyMessage(1);
        }
      }

      @Override public void onError(int code)
      {
        handler.sendEmptyMessage(1);
      }

      @Override public void onFailure(Exception exception)
      {
        handler.sendEmptyMessage(1);
      }
    });
  }

  @Override public void onItemClick(View view, int position) {}

  @Override public void onDestroyView()
  {
    if (getContext() != null)
    {
      getContext().unregisterReceiver(commentChangeReceiver);
    }
    super.onDestroyView();
  }

  class CommentChangeReceiver extends BroadcastReceiver
  {
    @Override public void onReceive(Context context, Intent intent)
    {
      if ("ALBUM_COMMENT_CHANGE".equals(intent.getAction()))
      {
        // A change broadcast forces a network reload and a cache rewrite for this album, replacing
        // the older copy.
        saveToCache = true;
        requestComments();
      }
    }
  }
}
