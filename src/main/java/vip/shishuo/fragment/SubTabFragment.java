/*
 * Shows a paged list of albums for one goods category, with a row of sub-category tabs that can be
 * collapsed to one line or expanded. onCreateView reads the category from the arguments, builds
 * the tabs and the list, then calls loadData, which uses loadMode to choose between a page cached
 * in SharedPreferences and a network request through fetchAlbums. Each result is posted to
 * uiHandler as message 0, or message 1 on failure; the handler updates the adapter and the refresh
 * layout and writes fetched pages back to the cache. Tab clicks, pull-to-refresh and load-more all
 * set selectedCateId, page and loadMode before calling loadData, so those three fields are the
 * state every path shares.
 */
package vip.shishuo.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PurchaseDao;
import unnamed.CommonUtils;
import unnamed.ApiClient;
import unnamed.SpanHighlighter;

import vip.shishuo.R;
import vip.shishuo.activity.AlbumDetailsActivity;
import vip.shishuo.base.BaseFragment;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.GoodAlbumData;
import vip.shishuo.model.SdGoodAlbum;
import vip.shishuo.model.SdGoodsCate;
import vip.shishuo.utils.TagsLayout;

public class SubTabFragment extends BaseFragment  {
    /**
     * Parent category id as passed in the arguments; it also becomes the id of the "全部" tab.
     */
    private String cateId;
    private View rootView;
    /**
     * The most recently loaded page only, from the cache or the server; the adapter keeps the
     * accumulated list.
     */
    private List<SdGoodAlbum> albums;
    AlbumAdapter albumAdapter;
    private RefreshLayout refreshLayout;
    private RefreshListener refreshListener;
    /**
     * Prints at most two decimals and drops trailing zeros: 20.0 gives "20", 19.5 gives "19.5",
     * 9.999 rounds to "10".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.##");
    private GoodAlbumData albumData;
    private LinearLayout loadingView;
    private TagsLayout tagsLayout;
    private SdGoodsCate cate;
    private List<SdGoodsCate> subCates;
    //表示已被选中的tab按钮ID
    private int selectedCateId;
    //分页页码
    private final int firstPage = 1;
    private final int secondPage = 2;
    /**
     * page starts at firstPage; loadMode is 0 for a first load or tab switch, 1 for
     * pull-to-refresh and 2 for load-more, and both loadData and uiHandler branch on it.
     */
    private int page, loadMode;
    /**
     * Index 0 is always the "全部" tab, followed by one tab per sub-category in subCates order.
     */
    private List<TextView> tabViews;
    //是否展开
    private boolean expanded = false;
    private ApiClient httpHelper;
    private LinearLayout emptyView;
    private ImageView expandIcon;
    private SharedPreferences prefs;
    /**
     * False only while the page being shown came from the cache, so uiHandler does not write it
     * back unchanged.
     */
    private boolean saveToCache = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across calls, so all setup and the first load run only once;
        // onDestroyView detaches it so it can be returned again here.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frame_main_subtab, container, false);
            //解析得到变量
            if (getArguments() != null) {
                cateId = getArguments().getString("cateId");
                // The parent category is selected at first, which is why the "全部" tab, whose id is
                // the same number, starts highlighted.
                selectedCateId = Integer.valueOf(cateId);
                cate = (SdGoodsCate) getArguments().getSerializable("cate");
                subCates = cate.getCates();
            }
            Log.i("subTabFragment", "-------------------------执行oncreateView方法cateId:" + cateId);
            page = firstPage;
            loadMode = 0;
            // Must be created before initViews, because the adapter is built around this same list
            // instance.
            albums = new ArrayList<SdGoodAlbum>();
            initViews(rootView);
            initTabs();
            layoutTabs(tabViews);
            httpHelper = ApiClient.getInstance();
            // prefs and httpHelper must both be set before loadData, which reads the cache first
            // and may start a request.
            prefs = getContext().getSharedPreferences("ShiShuoGoodData", Context.MODE_PRIVATE);
            loadData();
        }
        return rootView;
    }

    /**
     * Pages are cached under "albumdata_<category>_<page>"; for example, page 3 of category 12 is
     * stored as "albumdata_12_3".
     */
    private void loadData() {
        if (loadMode == 0) {
            //第一次加载数据,如果缓存没有数据则从线上进行读取
            String cacheKey = "albumdata_" + selectedCateId + "_" + page;
            String cacheValue = prefs.getString(cacheKey, null);
            if (cacheValue == null) {
                saveToCache = true;
                fetchAlbums(page, selectedCateId);
            } else if (CommonUtils.isRefreshDue()) {
                SharedPreferences.Editor editorOfClear = prefs.edit();
                Map<String, ?> allPrefs = prefs.getAll();
                for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
                    String key = entry.getKey();
                    // The trailing underscore keeps categories apart: clearing category 1 uses the
                    // prefix "albumdata_1_", which does not match "albumdata_12_3".
                    if (key.startsWith("albumdata_" + selectedCateId + "_")) {
                        editorOfClear.remove(key);
                    }
                }
                editorOfClear.apply();
                saveToCache = true;
                fetchAlbums(page, selectedCateId);
            } else {
                Gson gson = new Gson();
                albums = gson.fromJson(cacheValue, new TypeToken<List<SdGoodAlbum>>() {
                }.getType());
                saveToCache = false;
                // Cached data goes through the same handler path as network data, so the view
                // updates are written only once.
                uiHandler.sendEmptyMessage(0);
            }
        } else if (loadMode == 1) {
            // Pull-to-refresh always clears this category's cached pages first, so load-more after
            // a refresh cannot pick up stale cached pages.
            SharedPreferences.Editor editorOfClear = prefs.edit();
            Map<String, ?> allPrefs = prefs.getAll();
            for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
                String key = entry.getKey();
                if (key.startsWith("albumdata_" + selectedCateId + "_")) {
                    editorOfClear.remove(key);
                }
            }
            editorOfClear.apply();
            // 下拉刷新,强制从线上拉数据
            saveToCache = true;
            fetchAlbums(page, selectedCateId);
        } else if (loadMode == 2) {
            // Load-more, unlike the first load, uses any cached page it finds without checking
            // whether a refresh is due.
            String cacheKey = "albumdata_" + selectedCateId + "_" + page;
            String cacheValue = prefs.getString(cacheKey, null);
            if (cacheValue == null) {
                saveToCache = true;
                fetchAlbums(page, selectedCateId);
            } else {
                Gson gson = new Gson();
                albums = gson.fromJson(cacheValue, new TypeToken<List<SdGoodAlbum>>() {
                }.getType());
                saveToCache = false;
                uiHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Builds the tab views but does not attach them; layoutTabs adds them to tagsLayout.
     */
    private void initTabs() {
        if (subCates == null) {
            subCates = new ArrayList<SdGoodsCate>();
        }
        tabViews = new ArrayList<TextView>();
        TextView textView = new TextView(getContext());
        //默认第一个tab为全部tab,它的ID号是父栏目ID号
        textView.setText("全部");
        // The "全部" tab uses the parent category id, so selecting it reloads the parent's albums.
        textView.setId(Integer.valueOf(cateId));
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        if (selectedCateId == textView.getId()) {
            //说明被选中了
            textView.setBackgroundResource(R.drawable.category_sub_dark_bg);
        } else {
            textView.setBackgroundResource(R.drawable.category_sub_bg);
        }
        textView.setOnClickListener(tagClickListener);
        tabViews.add(textView);
        for (int i = 0; i < subCates.size(); i++) {
            TextView tabView = new TextView(getContext());
            // Each tab's view id is its category id; the click listener later finds the previously
            // selected tab with rootView.findViewById(selectedCateId).
            tabView.setId(subCates.get(i).getId());
            tabView.setText(subCates.get(i).getName());
            tabView.setTextColor(Color.GRAY);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            if (selectedCateId == tabView.getId()) {
                //说明被选中了
                tabView.setBackgroundResource(R.drawable.category_sub_dark_bg);
            } else {
                tabView.setBackgroundResource(R.drawable.category_sub_bg);
            }
            tabView.setBackgroundResource(R.drawable.category_sub_bg);
            tabView.setOnClickListener(tagClickListener);
            tabViews.add(tabView);

        }

    }


    /**
     * Created with no Looper argument, so messages run on the looper of the thread that built the
     * fragment. That moves view work out of the request callbacks, whatever thread they run on.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The loading view is hidden for both outcomes.
            loadingView.setVisibility(View.GONE);
            if (msg.what == 1) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                // A failed load-more rolls page back: page 2 advanced to 3 and failed returns to
                // 2, so the next load-more asks for page 3 again.
                if (loadMode == 2) page--;
                showShortToast("网络连接失败，请重试！");
            }
            if (msg.what == 0) {
                // Mode 0 replaces the adapter's list with this page's list instance, so later
                // load-more pages are appended to that same list.
                if (loadMode == 0) {
                    //更改可视化界面
                    emptyView.setVisibility(View.GONE);
                    albumAdapter.setAlbums(albums);
                    albumAdapter.notifyDataSetChanged();
                    refreshLayout.setLoadmoreFinished(false);
                    // The server is assumed to send full pages of 10: for example, 7 albums turns
                    // off load-more, and 0 also shows the empty view.
                    if (albums.size() < 10) {
                        refreshLayout.setLoadmoreFinished(true);
                        if (albums.size() == 0) {

                            //说明目前没有数据
                            emptyView.setVisibility(View.VISIBLE);

                        }
                    }
                    //将列表转为json字符串缓存
                    if (saveToCache == false) {
                        saveToCache = true;
                    } else {
                        Gson gson = new Gson();
                        String json = gson.toJson(albums);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("albumdata_" + selectedCateId + "_" + page, json);
                        //这里使用apply,后台异步操作
                        editor.apply();
                    }
                } else if (loadMode == 1) {
                    //刷新,清空上个界面的数据
                    refreshLayout.finishRefresh();
                    emptyView.setVisibility(View.GONE);
                    albumAdapter.setAlbums(albums);
                    albumAdapter.notifyDataSetChanged();
                    refreshLayout.setLoadmoreFinished(false);
                    if (albums.size() < 10) {
                        refreshLayout.setLoadmoreFinished(true);
                        if (albums.size() == 0) {
                            //说明目前没有数据
                            emptyView.setVisibility(View.VISIBLE);

                        }
                    }
                    //将列表转为json字符串缓存
                    saveToCache = true;
                    Gson gson = new Gson();
                    String json = gson.toJson(albums);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("albumdata_" + selectedCateId + "_" + page, json);
                    editor.apply();
                } else if (loadMode == 2) {
                    // Appends the new page to the list the adapter already holds instead of
                    // replacing it.
                    albumAdapter.addAlbums(albums);
                    albumAdapter.notifyDataSetChanged();
                    if (albums.size() < 10) {
                        refreshLayout.setLoadmoreFinished(true);
                    }
                    refreshLayout.finishLoadmore();
                    if (saveToCache == false) {
                        saveToCache = true;
                    } else {
                        Gson gson = new Gson();
                        String json = gson.toJson(albums);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("albumdata_" + selectedCateId + "_" + page, json);
                        //这里使用apply,后台异步操作
                        editor.apply();
                    }


                }

            }

            // Returning false lets Handler.handleMessage run too; that method does nothing by
            // default.
            return false;
        }
    });

    /**
     * Rebuilds the tag row from scratch, with its height chosen by the expanded flag: a fixed 30dp
     * strip when collapsed, wrap-content when expanded.
     */
    private void layoutTabs(List<TextView> tabViews) {
        ViewGroup.MarginLayoutParams mParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        //重置tagslayout的高度
        ViewGroup.LayoutParams params = tagsLayout.getLayoutParams();
        if (!expanded) {
            //重新设置高度,注意单位为像素
            params.height = CommonUtils.dpToPx(30);
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        //设置父布局的高度
        tagsLayout.setLayoutParams(params);
        //清空所有的view
        tagsLayout.removeAllViewsInLayout();
        if (tabViews == null) {
            tabViews = new ArrayList<TextView>();
        }
        // A list with only the "全部" tab means there are no sub-categories, so the row and the
        // expand icon are hidden.
        if (tabViews.size() <= 1) {
            //说明没有子栏目
            tagsLayout.setVisibility(View.GONE);
            expandIcon.setVisibility(View.GONE);

        }
        for (int i = 0; i < tabViews.size(); i++) {
            tagsLayout.addView(tabViews.get(i), mParams);
        }
    }

    //设置监听事件
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only views tagged with a TagsLayout.TagItem are treated as tab clicks; the expand
            // icon is handled by the id check below.
            if (v.getTag() instanceof TagsLayout.TagItem) {
                //之前的按钮重新设置背景和字体颜色
                TextView previousTab = (TextView) rootView.findViewById(selectedCateId);
                previousTab.setBackgroundResource(R.drawable.category_sub_bg);
                previousTab.setTextColor(getResources().getColor(R.color.grey));
                //点击此按钮,设置背景和字体颜色
                v.setBackgroundResource(R.drawable.category_sub_dark_bg);
                ((TextView) v).setTextColor(getResources().getColor(R.color.black));
                // Switching tabs restarts at page 1 in mode 0, so a cached first page for the new
                // category can be shown without a request.
                selectedCateId = v.getId();
                page = firstPage;
                loadMode = 0;
                //更新数据
                loadData();
            }
            if (v.getId() == R.id.icon_down) {
                // Collapsing only shrinks the height back to 30dp, while expanding re-lays out all
                // tabs. expanded is flipped before layoutTabs so that it picks wrap-content.
                if (expanded) {
                    //说明已经展开,则需要收起
                    Log.i("收起", "收起");
                    expandIcon.setImageResource(R.mipmap.icon_up);
                    expanded = !expanded;
                    //更改tagslayout的高度
                    ViewGroup.LayoutParams layoutParams = tagsLayout.getLayoutParams();
                    layoutParams.height = CommonUtils.dpToPx(30);
                    tagsLayout.setLayoutParams(layoutParams);

                } else {
                    //点击之后需要展开,展开此地需要全部重新布置才能展开
                    Log.i("展开", "展开");
                    expandIcon.setImageResource(R.mipmap.icon_down);
                    expanded = !expanded;
                    layoutTabs(tabViews);
                }

            }


        }
    };


    /**
     * The server's code must be 1 for success. Anything else, an HTTP error or an exception posts
     * message 1. On success the albums field is replaced before message 0 is sent; an answer for a
     * category or page no longer selected is dropped.
     */
    private void fetchAlbums(int page, int cateId) {
        loadingView.setVisibility(View.VISIBLE);
        String url = "http://appserver.example/project/api/getCateAlbum_new";
        Map<String, String> param = new HashMap<>();
        param.put("page", String.valueOf(page));
        param.put("cateId", String.valueOf(cateId));

        // The callback captures the page and category it asked for; if the user has switched tab
        // or page since, the answer is ignored at the first check.
        httpHelper.getWithParams(url, param, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (cateId != selectedCateId || page != SubTabFragment.this.page) return;
                Gson gson = new Gson();
                BaseObjectBean<GoodAlbumData> object = gson.fromJson(response, new TypeToken<BaseObjectBean<GoodAlbumData>>() {
                }.getType());
                if (object.getCode() != 1) {
                    uiHandler.sendEmptyMessage(1);
                    return;
                }
                albumData = object.getData();
                // Replaces the shared albums field, which uiHandler then reads according to the
                // current loadMode.
                albums = albumData.getSdGoodAlbum();
                uiHandler.sendEmptyMessage(0);
            }

            @Override
            public void onError(int responseCode) {
                uiHandler.sendEmptyMessage(1);

            }

            @Override
            public void onFailure(Exception e) {
                uiHandler.sendEmptyMessage(1);

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Wires the refresh layout to RefreshListener, shows the loading view until the first result,
     * and gives the list an adapter over the still-empty albums list.
     */
    private void initViews(final View p) {
        tagsLayout = (TagsLayout) p.findViewById(R.id.subCateLayout2);
        refreshLayout = (RefreshLayout) p.findViewById(R.id.subtab_refresh);
        refreshListener = new RefreshListener();
        refreshLayout.setOnRefreshLoadmoreListener(refreshListener);
        loadingView = (LinearLayout) p.findViewById(R.id.subtab_progressbar);
        loadingView.setVisibility(View.VISIBLE);
        final ListView albumList = (ListView) p.findViewById(R.id.subtab_list);
        emptyView = (LinearLayout) p.findViewById(R.id.ll_my_subtab);
        albumAdapter = new AlbumAdapter(albums, getContext());
        albumList.setAdapter(albumAdapter);
        expandIcon = (ImageView) p.findViewById(R.id.icon_down);
        //给展开的图片添加监听
        expandIcon.setOnClickListener(tagClickListener);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //将缓存的根视图从父布局移除,以便再次复用
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

    }

    /**
     * Caches the row's child views in the row's tag so reused rows skip findViewById.
     */
    static class ViewHolder {
        TextView name;
        ImageView cover;
        TextView userName;
        TextView subCount;
        TextView playCount;
        TextView price;
    }


    /**
     * Binds one row per album. Its list reference is swapped by setAlbums or grown by addAlbums
     * from uiHandler, and notifyDataSetChanged must follow either call.
     */
    class AlbumAdapter extends BaseAdapter {
        private List<SdGoodAlbum> albums;
        private LayoutInflater inflater;
        private PurchaseDao purchaseChecker;
        private Context context;

        @Override
        public Object getItem(int position) {
            return getAlbum(position);
        }

        private void setAlbums(List<SdGoodAlbum> albums) {
            this.albums = albums;
        }


        private AlbumAdapter(List<SdGoodAlbum> albums, Context context) {
            this.albums = albums;
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.purchaseChecker = new PurchaseDao(context);
        }

        private void addAlbums(List<SdGoodAlbum> albums) {
            this.albums.addAll(albums);
        }


        @Override
        public int getCount() {
            // A null list is shown as zero rows instead of failing.
            return albums == null ? 0 : albums.size();//三目运算，如果albums不为空才能获取大小
        }

        public SdGoodAlbum getAlbum(int position) {
            return this.albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position, so ids are not stable when the list is replaced.
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View targetView;
            // A recycled row already carries its ViewHolder in its tag; a new row is inflated and
            // its holder is stored there.
            if (convertView != null) {
                targetView = convertView;
                viewHolder = (ViewHolder) targetView.getTag();
            } else {
                targetView = inflater.inflate(R.layout.item_home_album, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) targetView.findViewById(R.id.home_name);
                viewHolder.cover = (ImageView) targetView.findViewById(R.id.img_home_cover);
                viewHolder.userName = (TextView) targetView.findViewById(R.id.home_user_name);
                viewHolder.subCount = (TextView) targetView.findViewById(R.id.home_sub_count);
                viewHolder.playCount = (TextView) targetView.findViewById(R.id.home_play_count);
                viewHolder.price = (TextView) targetView.findViewById(R.id.home_price);
                targetView.setTag(viewHolder);
            }
            final SdGoodAlbum album = albums.get(position);
            viewHolder.name.setText(album.getName());
            // The cover URL gets a thumbnail suffix sized to 80x112dp, converted to pixels for the
            // current screen density.
            Picasso.with(context)
                    .load(albums.get(position).getCover() + CommonUtils.buildThumbnailUrl(DensityUtil.dp2px(80), DensityUtil.dp2px(112)))
                    .placeholder(R.mipmap.home_placeholder)
                    .into(viewHolder.cover);
            viewHolder.userName.setText(album.getUserName());
            viewHolder.subCount.setText(album.getSubCount() + "人订阅");
            viewHolder.playCount.setText(album.getPayCount() + "");
            //设置价格的显示
            if (album.getPrice() <= 0) {
                viewHolder.price.setText("免费");
            } else if (purchaseChecker.isPurchased(album.getId())) {
                viewHolder.price.setText("已购买");
            } else {
                // A discount of 1 means full price. Otherwise both prices are shown, e.g. price 30
                // with discount 0.8 reads "30 24" plus the currency string, and the "30" part is
                // styled.
                if (album.getDiscount() == 1) {
                    String priceContent = priceFormat.format(album.getPrice()) + context.getResources().getString(R.string.boutique_money);
                    viewHolder.price.setText(priceContent);
                } else {
                    String priceContent = priceFormat.format(album.getPrice()) + " " + priceFormat.format(album.getPrice() * album.getDiscount()) + context.getResources().getString(R.string.boutique_money);
                    SpanHighlighter spanHighlighter = new SpanHighlighter(context, priceContent, priceFormat.format(album.getPrice()), R.color.home_text_content);
                    viewHolder.price.setText(spanHighlighter.applyStyledHighlight().getSpannable());

                }

            }
            // The listener is set on every bind so that a recycled row opens the album at its
            // current position.
            targetView.setOnClickListener(view -> openAlbum(position, view));

            return targetView;
        }


        /**
         * Opens the detail screen with the album id passed under the key "id".
         */
        private void openAlbum(int position, View v) {
            Intent intent = new Intent(getContext(), AlbumDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("id", albums.get(position).getId());
            intent.putExtras(bundle);
            getContext().startActivity(intent);
        }
    }


    /**
     * Both gestures only set page and loadMode, then reuse loadData; the results reach the refresh
     * layout through uiHandler.
     */
    class RefreshListener implements OnRefreshLoadmoreListener {

        @Override
        public void onLoadmore(@NonNull RefreshLayout refreshlayout) {
            // The page is advanced before loading; uiHandler rolls it back if the request fails.
            page++;
            loadMode = 2;
            loadData();
        }

        @Override
        public void onRefresh(@NonNull RefreshLayout refreshlayout) {
            Log.i("subTagFragment", "---------------执行刷新方法");
            // Refresh restarts at page 1 in mode 1, which clears this category's cache before
            // fetching.
            page = firstPage;
            loadMode = 1;
            loadData();
        }
    }


}
