/*
 * Builds the home tab: a pull-to-refresh scroll page with a banner, two bottom images, three
 * picture-and-title tiles and a grouped list of album categories. Categories and advertisements
 * are each either fetched over the network or read back from JSON saved in SharedPreferences.
 * Every network callback only stores its result and posts a code to messageHandler, which does the
 * view work, saves fresh JSON, or falls back to the saved JSON on failure. loadMode decides
 * whether a category result builds a new adapter or updates the existing one and ends the refresh
 * animation. bindBannerLists copies the advertisement lists into static fields on MainActivity and
 * wires the click targets; the two bottom images are downloaded and rounded on worker threads.
 */
package vip.shishuo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.zanbozhiku.mylibrary.adapter.GroupedRecyclerViewAdapter;
import com.zanbozhiku.mylibrary.holder.BaseViewHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import unnamed.AnimationHelper;
import unnamed.ApiClient;
import unnamed.CommonUtils;

import vip.shishuo.R;
import vip.shishuo.activity.AlbumDetailsActivity;
import vip.shishuo.activity.ContactActivity;
import vip.shishuo.activity.HomeHotActivity;
import vip.shishuo.activity.MainActivity;
import vip.shishuo.activity.WebViewActivity;
import vip.shishuo.adapter.HomeAdapter;
import vip.shishuo.base.BaseFragment;
import vip.shishuo.index.dhm.DhmActivity;
import vip.shishuo.model.AllAdvBaseBean;
import vip.shishuo.model.BannerBean;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.BaseSimpleCategoryBean;
import vip.shishuo.model.SimpleCategoryModel;
import vip.shishuo.utils.DividerItemDecoration;
import vip.shishuo.view.HotBanner;
import vip.shishuo.view.MyScrollView;

/**
 * Description: 首页
 */
public class HomeContentFragment extends BaseFragment implements OnRefreshListener, MyScrollView.OnScrollListener {

    /**
     * Only the first two bottom images get a picture and a click target; bindBannerLists hides the
     * third and fourth.
     */
    public ImageView bottomImage1, bottomImage2, bottomImage3, bottomImage4;
    /**
     * Filled by index from the HOME_PPT list: entry 0 goes to tile 1, entry 1 to tile 2, entry 2
     * to tile 3.
     */
    public ImageView pptImage1, pptImage2, pptImage3;
    public TextView pptTitle1, pptTitle2, pptTitle3;
    private RecyclerView hotRecyclerView;
    private RefreshLayout refreshLayout;
    private HotBanner hotBanner;
    /**
     * Set in bindViews, which onCreateView calls before either load, so it is ready before the
     * first request.
     */
    private ApiClient requestManager;
    private HomeAdapter homeAdapter;
    /**
     * Set from a network response or from saved JSON. onChildItemClick indexes it directly by
     * group and child position, so it must match the groups the adapter shows.
     */
    private List<SimpleCategoryModel> categories;
    private AllAdvBaseBean advBean;
    /**
     * Starts as loadModeCache in bindViews. onRefresh switches it to loadModeRefresh, and the
     * shown code never switches it back.
     */
    private int loadMode;
    private final int loadModeCache = 0;
    private final int loadModeRefresh = 1;
    private final int loadModeNone = 2;
    /**
     * Kept across view recreation so onCreateView inflates and loads only once per fragment
     * instance.
     */
    private View rootView;
    private SharedPreferences prefs;
    /**
     * Created without an explicit Looper, so it runs on the Looper of the thread that constructs
     * the fragment. Codes: 0 and 1 are category success and failure, 3 and 4 are bottom bitmaps,
     * and 10 and 11 are advertisement success and failure.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                // On the first load, a fresh list is saved as JSON under "catesListStr" for later
                // offline starts, and a new adapter is built.
                if (loadMode == loadModeCache) {
                    Gson gson = new Gson();
                    String catesStr = gson.toJson(categories);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("catesListStr", catesStr);
                    editor.apply();
                    initAdapter();
                }
                // On pull-to-refresh, the existing adapter is reused when present, and the refresh
                // animation is closed once the rows are updated.
                if (loadMode == loadModeRefresh) {
                    if (homeAdapter == null) {
                        initAdapter();
                    }
                    homeAdapter.setCategories(categories);
                    // Setting the adapter again makes the RecyclerView drop its current rows and
                    // bind them afresh from the new list.
                    hotRecyclerView.setAdapter(homeAdapter);
                    refreshLayout.finishRefresh();
                }
            } else if (msg.what == 1) {
                // A failed refresh only ends the animation; the list already on screen stays as it
                // is.
                if (loadMode == loadModeRefresh) {
                    refreshLayout.finishRefresh();
                }
                // A failed first load falls back to the saved JSON. When nothing is saved, no
                // adapter is built and the list stays empty.
                if (loadMode == loadModeCache) {
                    String catesStr = prefs.getString("catesListStr", null);
                    if (catesStr != null) {
                        Gson gson = new Gson();
                        categories = gson.fromJson(catesStr, new TypeToken<List<SimpleCategoryModel>>() {
                        }.getType());
                        initAdapter();
                    }
                }
            }
            // msg.obj is the rounded bitmap from a worker thread. It is null when the download
            // failed, which leaves the view with no image.
            if (msg.what == 3) {
                bottomImage1.setImageBitmap((Bitmap) msg.obj);
            }
            if (msg.what == 4) {
                bottomImage2.setImageBitmap((Bitmap) msg.obj);
            }
            // A good advertisement response is saved under "allAdvBaseBeanStr" before binding, so
            // a later network failure can still show it.
            if (msg.what == 10) {
                SharedPreferences.Editor editor = prefs.edit();
                Gson gson = new Gson();
                String advStr = gson.toJson(advBean);
                editor.putString("allAdvBaseBeanStr", advStr);
                editor.apply();
                bindBannerLists();
            } else if (msg.what == 11) {
                showShortToast("网络连接失败，请重试！");
                String advStr = prefs.getString("allAdvBaseBeanStr", null);
                if (advStr != null) {
                    Gson gson = new Gson();
                    advBean = gson.fromJson(advStr, AllAdvBaseBean.class);
                    bindBannerLists();
                }
            }
            // Returning false passes the message on to the Handler's own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("homeContentFragment", "-------------------------执行oncreateView方法");
        // Later calls skip this block and return the cached view, so neither data set is reloaded
        // when the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frame_main_home_content, container, false);
            // One preferences file holds both cache keys, "catesListStr" and "allAdvBaseBeanStr".
            prefs = getContext().getSharedPreferences("ShiShuoGoodData", Context.MODE_PRIVATE);
            bindViews(rootView);
            String catesStr = prefs.getString("catesListStr", null);
            boolean loadCate = CommonUtils.isRefreshDue();
            // The network is used when nothing is saved yet or CommonUtils.isRefreshDue() asks
            // for it. Otherwise the saved JSON is shown without a request.
            if (catesStr == null || loadCate) {
                loadCategories();
            } else {
                Gson gson = new Gson();
                categories = gson.fromJson(catesStr, new TypeToken<List<SimpleCategoryModel>>() {

                }.getType());
                initAdapter();
            }
            String advStr = prefs.getString("allAdvBaseBeanStr", null);
            // Asked a second time, separately from the category check, so categories and
            // advertisements each decide for themselves between cache and network.
            boolean loadAdv = CommonUtils.isRefreshDue();
            if (advStr == null || loadAdv) {
                loadAdvertisements();
            } else {
                Gson gson = new Gson();
                advBean = gson.fromJson(advStr, AllAdvBaseBean.class);
                bindBannerLists();
            }
        }
        return rootView;
    }

    private void loadCategories() {
        // The callbacks only parse the body, store the result in a field and post a code; all view
        // work waits for messageHandler.
        requestManager.getWithParams("http://app-server.example/project/api/getHomeAlbumByHot_new", null, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                BaseObjectBean<BaseSimpleCategoryBean> bean = gson.fromJson(response, new TypeToken<BaseObjectBean<BaseSimpleCategoryBean>>() {
                }.getType());
                // Only code 1 with data counts as success; anything else takes the same path as a
                // transport error.
                if (bean == null || bean.getCode() != 1 || bean.getData() == null) {
                    messageHandler.sendEmptyMessage(1);
                    return;
                }
                // The field is assigned before the message is posted, so the handler reads the new
                // list when it runs.
                categories = bean.getData().data;
                messageHandler.sendEmptyMessage(0);
            }

            @Override
            public void onError(int responseCode) {
                messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(Exception e) {
                messageHandler.sendEmptyMessage(1);
            }
        });
    }

    private void bindViews(View v) {
        bottomImage1 = (ImageView) v.findViewById(R.id.bottomimg1);
        bottomImage2 = (ImageView) v.findViewById(R.id.bottomimg2);
        bottomImage3 = (ImageView) v.findViewById(R.id.bottomimg3);
        bottomImage4 = (ImageView) v.findViewById(R.id.bottomimg4);
        pptImage1 = (ImageView) v.findViewById(R.id.ppt1);
        pptImage2 = (ImageView) v.findViewById(R.id.ppt2);
        pptImage3 = (ImageView) v.findViewById(R.id.ppt3);
        pptTitle1 = (TextView) v.findViewById(R.id.pptv1);
        pptTitle2 = (TextView) v.findViewById(R.id.pptv2);
        pptTitle3 = (TextView) v.findViewById(R.id.pptv3);
        refreshLayout = (RefreshLayout) v.findViewById(R.id.hot_refresh);
        hotBanner = (HotBanner) v.findViewById(R.id.hot_banner);
        hotRecyclerView = (RecyclerView) v.findViewById(R.id.hot_recycler);
        hotRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        hotRecyclerView.setHasFixedSize(true);
        // Nested scrolling is off so the list scrolls together with the outer MyScrollView instead
        // of on its own.
        hotRecyclerView.setNestedScrollingEnabled(false);
        LinearLayout ppt = (LinearLayout) v.findViewById(R.id.line_ppt);
        ppt.setVisibility(View.VISIBLE);
        refreshLayout.setOnRefreshListener(this);
        // Only pull-down refresh is enabled; there is no load-more at the bottom.
        refreshLayout.setEnableLoadmore(false);
        hotRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL,
                DensityUtil.dp2px(0.5f), R.color.home_view_line));
        MyScrollView scrollView = (MyScrollView) v.findViewById(R.id.home_scroll_view);
        scrollView.setOnScrollListener(this);
        requestManager = ApiClient.getInstance();
        // Cache mode is set here, before onCreateView starts any load, so the first results take
        // the save-and-build path.
        loadMode = loadModeCache;
    }

    private void loadAdvertisements() {
        requestManager.get("http://app-server.example/project/api/getAllAdv", new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                BaseObjectBean<AllAdvBaseBean> bean = gson.fromJson(response, new TypeToken<BaseObjectBean<AllAdvBaseBean>>() {
                }.getType());
                // Any code other than 1, or a body that parses to null, is handled like a
                // transport error with code 11.
                if (bean == null || bean.getCode() != 1) {
                    messageHandler.sendEmptyMessage(11);
                } else {
                    advBean = bean.getData();
                    messageHandler.sendEmptyMessage(10);
                }
            }

            @Override
            public void onError(int responseCode) {
                messageHandler.sendEmptyMessage(11);
            }

            @Override
            public void onFailure(Exception e) {
                messageHandler.sendEmptyMessage(11);
            }
        });
    }

    private void initAdapter() {
        // A new adapter is built on every call and wired to the three click handlers. It is called
        // from the cache path in onCreateView and from handler codes 0 and 1.
        homeAdapter = new HomeAdapter(getContext(), categories);
        homeAdapter.setOnChildClickListener((adapter, holder, groupPosition, childPosition) -> onChildItemClick(adapter, holder, groupPosition, childPosition));
        homeAdapter.setOnFooterClickListener((adapter, holder, groupPosition) -> onFooterClick(adapter, holder, groupPosition));
        homeAdapter.setOnHeaderClickListener((adapter, holder, groupPosition) -> onHeaderClick(adapter, holder, groupPosition));
        hotRecyclerView.setAdapter(homeAdapter);
    }

    private void onChildItemClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
        Bundle bundle = new Bundle();
        // Positions index the fragment's own list; for example, group 2, child 0 opens
        // categories.get(2).getAlbumList().get(0).getId().
        bundle.putInt("id", categories.get(groupPosition).getAlbumList().get(childPosition).getId());
        openActivityWithBundle(AlbumDetailsActivity.class, bundle);
    }

    private void onFooterClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition) {
        // Only group 3 has a working footer, and it opens the same title and list endpoint as the
        // group 3 header.
        if (groupPosition == 3) {
            Intent intent = new Intent(getActivity(), HomeHotActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("titleName", "近期新品");
            bundle.putString("url", "http://app-server.example/project/api/moreRecent");
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    private void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition) {
        // Groups 0, 2 and 3 each fill the bundle with a title and a list endpoint for
        // HomeHotActivity; the intent is built first but started only after the branch fills it.
        Intent intent = new Intent(getActivity(), HomeHotActivity.class);
        Bundle bundle = new Bundle();
        if (groupPosition == 0) {
            bundle.putString("titleName", "免费体验");
            bundle.putString("url", "http://app-server.example/project/api/morefree");
        } else if (groupPosition == 1 || groupPosition > 3) {
            // Group 1 and groups above 3 have no "more" list.
            return;
        } else if (groupPosition == 2) {
            bundle.putString("titleName", "往期推荐");
            bundle.putString("url", "http://app-server.example/project/api/moreHistoryRecommend");
        } else if (groupPosition == 3) {
            bundle.putString("titleName", "近期新品");
            bundle.putString("url", "http://app-server.example/project/api/moreRecent");
        }
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    private void bindBannerLists() {
        //hotbanner图片绑定
        MainActivity.homeTopImages = new ArrayList<String>();
        List<String> urlList = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Image, title and URL lists are filled in step, so one index refers to the same
        // advertisement in all three.
        for (int i = 0; i < advBean.getAdv().getHOME_TOP().size(); i++) {
            MainActivity.homeTopImages.add(advBean.getAdv().getHOME_TOP().get(i).getAdvContent());
            titles.add(advBean.getAdv().getHOME_TOP().get(i).getAdvTitle());
            urlList.add(advBean.getAdv().getHOME_TOP().get(i).getAdvUrl());
        }

        MainActivity.discoverTopImages = new ArrayList<String>();
        MainActivity.discoverTopTitles = new ArrayList<String>();
        MainActivity.discoverTopUrls = new ArrayList<String>();

        for (int i = 0; i < advBean.getAdv().getDISCOVER_TOP().size(); i++) {
            MainActivity.discoverTopImages.add(advBean.getAdv().getDISCOVER_TOP().get(i).getAdvContent());
            MainActivity.discoverTopTitles.add(advBean.getAdv().getDISCOVER_TOP().get(i).getAdvTitle());
            MainActivity.discoverTopUrls.add(advBean.getAdv().getDISCOVER_TOP().get(i).getAdvUrl());
        }

        MainActivity.listenTopImages = new ArrayList<String>();
        MainActivity.listenTopTitles = new ArrayList<String>();
        MainActivity.listenTopUrls = new ArrayList<String>();
        int len = advBean.getAdv().getLISTEN_TOP().size();
        for (int i = 0; i < len; i++) {
            BannerBean adv = advBean.getAdv().getLISTEN_TOP().get(i);
            MainActivity.listenTopImages.add(adv.getAdvContent());
            MainActivity.listenTopTitles.add(adv.getAdvTitle());
            MainActivity.listenTopUrls.add(adv.getAdvUrl());
        }

        // The banner gets images, titles and URLs before setupBanner, which builds it from them.
        hotBanner.setNetworkImages(MainActivity.homeTopImages);
        hotBanner.setNetworkTitles(titles);
        hotBanner.setNetworkUrls(urlList);
        hotBanner.setupBanner();

        //首页底部图标的图片绑定
        Picasso imageloader = Picasso.with(getActivity());
        // Only the first two HOME_BOTTOM entries are used; the click targets are fixed to
        // DhmActivity and ContactActivity, whatever each entry's URL.
        bottomImage3.setVisibility(View.GONE);
        bottomImage4.setVisibility(View.GONE);
        len = advBean.getAdv().getHOME_BOTTOM().size();
        for (int i = 0; i < len; i++) {
            BannerBean adv = advBean.getAdv().getHOME_BOTTOM().get(i);
            String advContent = adv.getAdvContent();
            String advTitle = adv.getAdvTitle();
            String advUrl = adv.getAdvUrl();
            if (i == 0) {
                // Each image is fetched on its own new thread because downloadBitmap blocks. Every
                // call of bindBannerLists starts two more threads.
                new Thread(() -> loadBottomImage1(advContent)).start();
                bottomImage1.setOnClickListener(view -> openDhmActivity(view));
            } else if (1 == i) {
                new Thread(() -> loadBottomImage2(advContent)).start();
                bottomImage2.setOnClickListener(view -> openContactActivity(view));
            }
        }
        // At most three tiles are filled; any later entries are ignored. Picasso loads into each
        // ImageView on its own.
        len = advBean.getAdv().getHOME_PPT().size();
        for (int i = 0; i < len; i++) {
            BannerBean adv = advBean.getAdv().getHOME_PPT().get(i);
            String advContent = adv.getAdvContent();
            String advTitle = adv.getAdvTitle();
            String advUrl = adv.getAdvUrl();
            if (i == 0) {
                imageloader.load(advContent).into(pptImage1);
                // advUrl and advTitle are fresh locals on each pass, so each listener keeps its
                // own entry's values.
                pptImage1.setOnClickListener(view -> onPptOneClick(advUrl, advTitle, view));
                pptTitle1.setText(advTitle);
            } else if (1 == i) {
                imageloader.load(advContent).into(pptImage2);
                pptImage2.setOnClickListener(view -> onPptTwoClick(advUrl, advTitle, view));
                pptTitle2.setText(advTitle);
            } else if (2 == i) {
                imageloader.load(advContent).into(pptImage3);
                pptImage3.setOnClickListener(view -> onPptThreeClick(advUrl, advTitle, view));
                pptTitle3.setText(advTitle);
            }
        }
    }

    private void loadBottomImage1(String advContent) {
        // Runs on a worker thread: it downloads, rounds the corners and posts the result as code 3
        // for bottomImage1.
        Bitmap bitmap = downloadBitmap(advContent);
        Bitmap bitmap2 = roundCorners(bitmap);
        // Looper.prepare attaches a Looper to this new thread; quitting it before loop() makes
        // loop() return at once, so the thread ends after posting.
        Looper.prepare();
        Message message = new Message();
        message.what = 3;
        message.obj = bitmap2;
        messageHandler.sendMessage(message);
        Looper.myLooper().quit();
        Looper.loop();
    }

    private void openDhmActivity(View v) {
        Intent intent = new Intent(getActivity(), DhmActivity.class);
        getActivity().startActivity(intent);
    }

    private void loadBottomImage2(String advContent) {
        // Same steps as loadBottomImage1, but the result goes to bottomImage2 as code 4.
        Bitmap bitmap = downloadBitmap(advContent);
        Bitmap bitmap2 = roundCorners(bitmap);
        Looper.prepare();
        Message message = new Message();
        message.what = 4;
        message.obj = bitmap2;
        messageHandler.sendMessage(message);
        Looper.myLooper().quit();
        Looper.loop();
    }

    private void openContactActivity(View v) {
        Intent intent = new Intent(getActivity(), ContactActivity.class);
        getActivity().startActivity(intent);
    }

    private void onPptOneClick(String advUrl, String advTitle, View v) {
        // A null or blank target does nothing. Eight or more characters opens WebViewActivity with
        // the title; a shorter value is read as an album id, so "1234" opens album 1234.
        if (advUrl == null || "".equals(advUrl.trim())) {
            return;
        }
        if (advUrl.length() >= 8) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("name", advTitle);
            intent.putExtra("url", advUrl);
            getActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), AlbumDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("id", Integer.valueOf(advUrl));
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    private void onPptTwoClick(String advUrl, String advTitle, View v) {
        // Same rule as tile 1: blank is ignored, eight or more characters opens WebViewActivity,
        // and a shorter value is used as an album id.
        if (advUrl == null || "".equals(advUrl.trim())) {
            return;
        }
        if (advUrl.length() >= 8) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("name", advTitle);
            intent.putExtra("url", advUrl);
            getActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), AlbumDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("id", Integer.valueOf(advUrl));
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    private void onPptThreeClick(String advUrl, String advTitle, View v) {
        // Same rule as tiles 1 and 2, applied to the third HOME_PPT entry.
        if (advUrl == null || "".equals(advUrl.trim())) {
            return;
        }
        if (advUrl.length() >= 8) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("name", advTitle);
            intent.putExtra("url", advUrl);
            getActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), AlbumDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("id", Integer.valueOf(advUrl));
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Switching to refresh mode first makes the category result update the adapter and finish
        // the animation. Advertisement results go through codes 10 and 11 in either mode.
        loadMode = loadModeRefresh;
        loadCategories();
        loadAdvertisements();
    }

    @Override
    public void onScroll(int scrolly) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner auto-play runs only while the fragment is resumed and is stopped again in
        // onPause.
        hotBanner.startAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        hotBanner.stopAutoPlay();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached rootView is detached from its old container so onCreateView can return it to
        // a new one; Android refuses to add a view that still has a parent.
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDirectionChanged(int direction) {
        Activity activity = getActivity();
        // The fragment may be detached while scroll events still arrive; then there is no activity
        // to hold the play bar.
        if (activity == null) {
            return;
        }
        // The play bar belongs to the activity's layout, not to this fragment's view.
        final RelativeLayout playLine = (RelativeLayout) activity.findViewById(R.id.playLine);
        //方向为1时收起播放条
        if (direction == 1) {
            playLine.setVisibility(View.GONE);
            playLine.setAnimation(AnimationHelper.getHideAnimation());
        } else {
            // A bar that is already visible is left alone, so the show animation is not restarted
            // on every scroll.
            if (playLine.getVisibility() == View.VISIBLE) {
                return;
            }
            //从历史记录缓存获取正在播放商品名
            SharedPreferences playHistory = getActivity().getSharedPreferences("PlayHistory", Context.MODE_MULTI_PROCESS);
            // The PlayHistory file is opened with MODE_MULTI_PROCESS, which makes Android reload
            // it from disk and pick up writes made by another process. A missing name keeps the
            // bar hidden.
            String loadName = playHistory.getString("DATA_HISTROY_SDGOOD_NAME", null);
            if (loadName == null) {
                //没有播放记录，不显示播放条
                playLine.setVisibility(View.GONE);
            } else {
                //有播放记录且播放条未显示，则显示播放条
                playLine.setVisibility(View.VISIBLE);
                playLine.setAnimation(AnimationHelper.getShowAnimation());
            }
        }
    }

    /**
     * Blocking download that returns null for a malformed URL, an I/O failure, or data that
     * BitmapFactory cannot decode. Callers run it off the main thread.
     */
    public Bitmap downloadBitmap(String urls) {
        URL url;
        Bitmap bitmap = null;
        try {
            url = new URL(urls);
        } catch (MalformedURLException e) {
            url = null;
            e.printStackTrace();
        }
        if (url == null) {
            return bitmap;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (IOException e) {
            e.printStackTrace();

        }
        return bitmap;
    }

    /**
     * Returns a copy of the same size with 15-pixel rounded corners; for example, a 200 by 100
     * input gives a 200 by 100 output. Null input gives null.
     */
    public static Bitmap roundCorners(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 15;
        paint.setAntiAlias(true);
        // The canvas starts fully transparent, so pixels outside the rounded shape stay invisible.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The red rounded rectangle is only a mask; its colour never appears in the result.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // With SRC_IN, the source bitmap is kept only where the mask was drawn, which cuts away
        // the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

}
