/*
 * Builds the home screen's tab pager: a fixed first tab followed by one tab per goods category,
 * with search and message buttons above it. On creation it either requests categories from the
 * server or, when no refresh is due and a cached copy exists, rebuilds the tabs from JSON cached
 * in the "spCate" preferences. The network callback only stores the result and posts a message.
 * The handler then rebuilds the parallel fragments and cates lists, notifies the adapter and
 * rewrites the cache. The login token is re-read on resume and on visibility changes so the
 * message button can route to login.
 */
package vip.shishuo.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import vip.shishuo.R;
import vip.shishuo.activity.LoginActivity;
import vip.shishuo.activity.MessageActivity;
import vip.shishuo.index.activity.SearchActivity;
import vip.shishuo.base.BaseFragment;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.GoodCateData;
import vip.shishuo.model.SdGoodsCate;

public class HomeFragment extends BaseFragment {
    private ApiClient apiClient;
    private SharedPreferences userPrefs;
    private SharedPreferences cachePrefs;
    /**
     * Cached copy of the "token" preference, where null means logged out; refreshed in onResume
     * and onHiddenChanged and read by isLoggedOut.
     */
    private String token;
    private CatePagerAdapter pagerAdapter;
    /**
     * Tab models shown by the pager; index i here matches index i in fragments, and both lists
     * gain entries together so getItem can read them at the same position.
     */
    private List<SdGoodsCate> cates;
    /**
     * Categories from the last successful fetch or parsed from cache, without the leading
     * recommended tab.
     */
    private List<SdGoodsCate> remoteCates;
    private List<Fragment> fragments;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_button:
                    openActivity(SearchActivity.class);
                    break;
                case R.id.notice_button:
                    // A null token sends the user to login instead of the message screen.
                    if(isLoggedOut()) {
                        openActivity(LoginActivity.class);
                        break;
                    }
                    openActivity(MessageActivity.class);
                    break;
            }
        }
    };

    /**
     * Created at field initialization, so messages run on the creating thread's looper; the
     * network callbacks only post here, leaving list and adapter changes to this thread. what 0
     * means fresh data is in remoteCates, and what 1 means fall back to the cache.
     */
    private Handler handler = new Handler(message -> {
        if (message.what == 0) {
            // Both lists are emptied first so repeated messages rebuild rather than append; two
            // remote categories give three tabs each time.
            fragments.clear();
            cates.clear();

            fragments.add(new HomeContentFragment());
            SdGoodsCate firstCate = new SdGoodsCate();
            firstCate.setName("推荐");
            cates.add(firstCate);

            for (int i = 0; i < remoteCates.size(); i++) {
                fragments.add(new SubTabFragment());
                cates.add(remoteCates.get(i));
            }

            pagerAdapter.notifyDataSetChanged();

            // 缓存数据
            String tab = new Gson().toJson(remoteCates);
            // Only successful fetches reach this point, so the cache holds the latest server list
            // without the recommended tab.
            SharedPreferences.Editor editor = cachePrefs.edit();
            editor.putString("tab", tab);
            editor.apply();
        }
        // After a failure or a non-1 code the cached list is used; if nothing is cached the pager
        // keeps whatever tabs it had, which on a first launch is none.
        if (message.what == 1) {
            String tab = cachePrefs.getString("tab", null);
            if (tab != null) {
                applyCatesJson(tab);
            }
        }
        // Returning false lets the Handler's own handleMessage run as well, and it is not
        // overridden here.
        return false;
    });

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("homeFragment","-------------------------执行oncreateView方法");

        View view = inflater.inflate(R.layout.frame_main_home, container, false);
        apiClient = ApiClient.getInstance();

        ViewPager viewpager = view.findViewById(R.id.viewpager);
        TabLayout tablayout = view.findViewById(R.id.tablayout);

        // The user token and the tab cache live in separate preference files, "ShiShuoUserData"
        // and "spCate".
        userPrefs = getContext().getSharedPreferences("ShiShuoUserData", Activity.MODE_MULTI_PROCESS);
        cachePrefs = getContext().getSharedPreferences("spCate", Activity.MODE_MULTI_PROCESS);
        token = userPrefs.getString("token", null);

        ImageButton searchButton = view.findViewById(R.id.search_button);
        ImageButton noticeButton = view.findViewById(R.id.notice_button);
        searchButton.setOnClickListener(clickListener);
        noticeButton.setOnClickListener(clickListener);

        tablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The lists and the adapter must exist before either loading path runs, since both fill
        // these lists and notify this adapter.
        fragments = new ArrayList<>();
        cates = new ArrayList<>();
        pagerAdapter = new CatePagerAdapter(getChildFragmentManager());
        viewpager.setAdapter(pagerAdapter);
        tablayout.setupWithViewPager(viewpager);

        boolean refreshDue = CommonUtils.isRefreshDue();
        String tab = cachePrefs.getString("tab", null);
        // Fetch when a refresh is due or nothing is cached yet. Otherwise the cached list
        // is shown without any network call.
        if (refreshDue || tab == null) {
            loadAlbumCates();
        } else {
            applyCatesJson(tab);
        }



        return view;
    }

    /**
     * Parses a JSON array of SdGoodsCate into remoteCates and rebuilds the tabs the same way as
     * message 0, but does not write the cache back; input that parses to null leaves only the
     * recommended tab.
     */
    private void applyCatesJson(String tab) {
        remoteCates = new Gson().fromJson(tab, new TypeToken<List<SdGoodsCate>>() {
        }.getType());
        fragments.clear();
        cates.clear();

        fragments.add(new HomeContentFragment());
        SdGoodsCate firstCate = new SdGoodsCate();
        firstCate.setName("推荐");
        cates.add(firstCate);
        if (remoteCates != null) {
            for (int i = 0; i < remoteCates.size(); i++) {
                fragments.add(new SubTabFragment());
                cates.add(remoteCates.get(i));
            }
        }
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches categories with no parameters; only a response whose code is 1 counts as success,
     * and its data.data list becomes remoteCates, while errors, failures and other codes all post
     * message 1.
     */
    private void loadAlbumCates() {
        apiClient.getWithParams("http://api.example/project/api/getAlbumCate", null, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                Type cateListType = new TypeToken<BaseObjectBean<GoodCateData>>() {
                }.getType();
                BaseObjectBean<GoodCateData> cateBean = new Gson().fromJson(result, cateListType);
                if (cateBean.getCode() == 1) {
                    remoteCates = cateBean.getData().data;
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(int statusCode) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(Exception error) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Reads the cached field, not the preferences, so it is only as current as the last onResume
     * or onHiddenChanged.
     */
    private boolean isLoggedOut() {
        return token == null;
    }


    /**
     * Fragments come from the prebuilt fragments list instead of being created here; each call
     * attaches a Bundle holding the category id as text under "cateId" and the whole SdGoodsCate
     * under "cate".
     */
    class CatePagerAdapter extends FragmentPagerAdapter {

        private CatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle data = new Bundle();
            data.putString("cateId", ""+cates.get(position).getId());
            data.putSerializable("cate", cates.get(position));
            Fragment fragment = fragments.get(position);
            fragment.setArguments(data);
            return fragment;
        }

        @Override
        public int getCount() {
            // The count follows cates, so fragments must hold an entry for every position below
            // this size.
            return cates.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return cates.get(position).getName();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        token =  userPrefs.getString("token",null);
    }

    /** The tabs show and hide this fragment without a resume: a sign-out on the My tab is seen here. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        token = userPrefs.getString("token", null);
    }
}
