/*
 * Lists an album's programs and opens the player screen for a tapped one. newInstance stores the
 * goods list and album details in fields. onCreateView builds the RecyclerView, and setupAdapter
 * passes both values to a GoodsAdapter. A tap first checks for a stored login token and sends the
 * user to LoginActivity when none is found. Otherwise it packs the chosen item's fields into an
 * Intent for AlbumGoodsActivity.
 */
package vip.shishuo.fragment.albumdetailsfragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import unnamed.ItemClickListener;

import vip.shishuo.R;
import vip.shishuo.activity.AlbumGoodsActivity;
import vip.shishuo.activity.LoginActivity;
import vip.shishuo.adapter.GoodsAdapter;
import vip.shishuo.base.BaseFragment;
import vip.shishuo.model.SdGood;
import vip.shishuo.model.SdGoodAlbumDetails;
import vip.shishuo.utils.DividerItemDecoration;

public class ProgramFragment extends BaseFragment implements ItemClickListener
{
  private SharedPreferences userPrefs;
  private RecyclerView  recyclerView;
  private GoodsAdapter  adapter;
  private List<SdGood>  goods;
  private String        token;
  private SdGoodAlbumDetails details;

  public static ProgramFragment newInstance(List<SdGood> goods, SdGoodAlbumDetails details)
  {
    ProgramFragment fragment = new ProgramFragment();
    fragment.setGoods(goods);
    fragment.setDetails(details);
    return fragment;
  }

  public void setGoods(List<SdGood> goods)
  {
    this.goods = goods;
  }

  /**
   * A null argument is ignored. With an existing list, the new items are added to that same list
   * object; otherwise the argument list itself becomes the field.
   */
  public void appendGoods(List<SdGood> otherGoods)
  {
    if(otherGoods == null) return;
    if (goods != null)
    {
      goods.addAll(otherGoods);
    }
    else
    {
      goods = otherGoods;
    }
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.viewpager_album_program, container, false);
    initViews(view);
    setupAdapter();
    return view;
  }

  private void initViews(View view)
  {
    recyclerView = (RecyclerView) view.findViewById(R.id.album_program_recycler);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setHasFixedSize(true);
    recyclerView.setNestedScrollingEnabled(false);
    recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
  }

  /**
   * Public so the list can be rebuilt later, but recyclerView must already be set by initViews.
   */
  public void setupAdapter()
  {
    adapter = new GoodsAdapter(getContext(), goods, details);
    adapter.setOnItemClickListener(this);
    recyclerView.setAdapter(adapter);
  }

  @Override public void onItemClick(View view, int position)
  {
    if (getContext() != null)
    {
      userPrefs = getContext().getSharedPreferences("ShiShuoUserData", Context.MODE_MULTI_PROCESS);
    }
    token = userPrefs.getString("token", null);
    // A missing token and an empty token both count as logged out.
    if (token == null || token.isEmpty())
    {
      openActivity(LoginActivity.class);
    }
    else
    {
      Intent intent = new Intent();
      intent.putExtra("albumId", goods.get(position).getAlbumId());
      intent.putExtra("goodId", goods.get(position).getId());
      intent.putExtra("position", position);
      // The position is sent twice, as an int under position and as a string under index.
      intent.putExtra("index", "" + position);
      // The item's time length is multiplied by 1000, so a value of 90 is sent as 90000.
      intent.putExtra("seekMax", goods.get(position).getTimeLenght() * 1000);
      // prevOver marks the first item and nextOver the last item of the adapter's list. With 5
      // goods, tapping position 4 sets nextOver; a list with a single item sets both.
      if (position == 0) intent.putExtra("prevOver", true);
      if (adapter.getGoods() != null && position == adapter.getGoods().size() - 1)
      {
        intent.putExtra("nextOver", true);
      }
      intent.putExtra("urlPath", goods.get(position).getUrlPath());
      intent.putExtra("albumCover", goods.get(position).getAlbumCover());
      intent.putExtra("goodName", goods.get(position).getName());
      openActivityWithIntent(AlbumGoodsActivity.class, intent, R.anim.push_bottom_in, R.anim.fake_anim);
    }
  }

  public GoodsAdapter getAdapter()
  {
    return adapter;
  }

  public void setDetails(SdGoodAlbumDetails details)
  {
    this.details = details;
  }
}
