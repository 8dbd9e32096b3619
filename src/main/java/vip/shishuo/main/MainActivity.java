/*
 * Hosts the main screen. Four bottom tabs switch among lazily created fragments in
 * fragment_container; the fragments are hidden rather than removed, and they are tagged so they
 * can be found again after the activity is recreated. onCreate makes the status bar transparent,
 * restores the tagged fragments, binds the tab bar and adds the home fragment. It also starts
 * PlayLineService, schedules a version check two seconds later and shows the user agreement dialog
 * on first launch. The version check reports back through messageHandler, which either downloads
 * the update directly or asks first. onResume consumes a one-shot flag in the "loginBk"
 * preferences to open an album or a web page, and the back key needs two presses within two
 * seconds.
 */
package vip.shishuo.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import unnamed.ApiClient;
import unnamed.ApkDownloadDialog;
import unnamed.CommonUtils;
import unnamed.CustomDialog;
import unnamed.NetworkUtils;
import unnamed.StatusBarUtils;

import vip.shishuo.base.BaseActivity;
import vip.shishuo.fragment.FindFragment;
import vip.shishuo.fragment.HomeFragment;
import vip.shishuo.fragment.LectureFragment;
import vip.shishuo.fragment.MyFragment;

import vip.shishuo.R;
import vip.shishuo.activity.UserAgreementWebActivity;
import vip.shishuo.activity.WebViewActivity;
import vip.shishuo.index.activity.AlbumActivity;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.VersionBean;
import vip.shishuo.server.AudioServer;
import vip.shishuo.server.PlayLineService;

public class MainActivity extends BaseActivity {

    private HomeFragment homeFragment;
    private LectureFragment lectureFragment;
    private FindFragment findFragment;
    private MyFragment myFragment;

    private RadioButton rb_home;
    private RadioButton rb_lecture;
    private RadioButton rb_find;
    private RadioButton rb_my;
    public View placementView;
    /**
     * The fragment now shown. switchFragment hides it, and compares against it to skip a tab that
     * is already active.
     */
    private Fragment currentFragment;

    /**
     * Kept in a field so that dismissAgreement can close the dialog from the button handler.
     */
    private CustomDialog agreementDialog;

    /**
     * 底部导航栏
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Each branch creates its fragment on first selection and switches to it under the tag
            // that onCreate uses for restoring. It then highlights the chosen button and grays the
            // other three. The status-bar-sized placement view stays visible for the first three
            // tabs and is GONE for the My tab, so that fragment's content reaches up under the
            // transparent status bar.
            switch (checkedId) {
                case R.id.rb_home:
                    if (homeFragment == null) {
                        homeFragment = new HomeFragment();
                    }
                    switchFragment(currentFragment, homeFragment,"HOME_FRAGMENT");
                    rb_home.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    rb_lecture.setTextColor(getResources().getColor(R.color.default_main_text));
                    rb_find.setTextColor(getResources().getColor(R.color.default_main_text));
                    rb_my.setTextColor(getResources().getColor(R.color.default_main_text));
                    placementView.setVisibility(View.VISIBLE);
                    break;
                case R.id.rb_lecture:
                    if (lectureFragment == null) {
                        lectureFragment = new LectureFragment();
                    }
                    switchFragment(currentFragment, lectureFragment, "STUDY_FRAGMENT");
                    rb_lecture.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    rb_home.setTextColor(getResources().getColor(R.color.default_main_text));
                    rb_find.setTextColor(getResources().getColor(R.color.default_main_text));
                    rb_my.setTextColor(getResources().getColor(R.color.default_main_text));
                    placementView.setVisibility(View.VISIBLE);
                    break;
                case R.id.rb_find:
                    if (findFragment == null)
                        findFragment = new FindFragment();

                    switchFragment(currentFragment, findFragment, "FIND_FRAGMENT");
                    rb_find.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    rb_home.setTextColor(getResources().getColor(R.color.default_main_text));
                    rb_lecture.setTextColor(getResources().getColor(R.color.default_main_text));
                    rb_my.setTextColor(getResources().getColor(R.color.default_main_text));
                    placementView.setVisibility(View.VISIBLE);
                    break;
                case R.id.rb_my:
                    if (myFragment == null)
                        myFragment = new MyFragment();

                    switchFragment(currentFragment, myFragment, "MY_FRAGMENT");

                    rb_my.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                    rb_home.setTextColor(getResources().getColor(R.color.default_main_text));
                    rb_lecture.setTextColor(getResources().getColor(R.color.default_main_text));
                    rb_find.setTextColor(getResources().getColor(R.color.default_main_text));
                    placementView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Time of the last back press in milliseconds. Starting at 0 makes the first press always
     * count as more than two seconds after it.
     */
    private long lastExitPressTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From Lollipop on, the window draws its own status bar background, made transparent here,
        // and the layout extends beneath it; placementView later fills that strip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_main);

        StatusBarUtils.adjustContentView(findViewById(android.R.id.content));

        // Runtime permissions exist only from Marshmallow on, so older devices skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRequiredPermissions(); // 动态授权
        }

        // After recreation the fragment manager has already restored the tagged fragments. Picking
        // them up by the same tags used in switchFragment stops a second copy being added.
        // currentFragment is not restored here; initHomeFragment sets it to the home fragment.
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment tmpFragment;
            // 页面恢复
            if ((tmpFragment = fragmentManager.findFragmentByTag("HOME_FRAGMENT")) != null) {
                homeFragment = (HomeFragment) tmpFragment;
            }
            if ((tmpFragment = fragmentManager.findFragmentByTag("STUDY_FRAGMENT")) != null) {
                lectureFragment = (LectureFragment) tmpFragment;
            }
            if ((tmpFragment = fragmentManager.findFragmentByTag("FIND_FRAGMENT")) != null) {
                findFragment = (FindFragment) tmpFragment;
            }
            if ((tmpFragment = fragmentManager.findFragmentByTag("MY_FRAGMENT")) != null) {
                myFragment = (MyFragment) tmpFragment;
            }
        }

        initViews();

        initHomeFragment();
        // Stopped again in onDestroy.
        startService(new Intent(this, PlayLineService.class)); // the floating play strip of this screen

        // Runs checkVersion two seconds after creation, through a handler on the main thread.
        new Handler().postDelayed(this::scheduleVersionCheck, 2000);

        if (!NetworkUtils.isNetworkAvailable(this)){
            showShortToast("没有网络连接");
        }

        // placementView takes the status bar's height, so content laid out below it is not covered
        // by the transparent status bar.
        int status_bar_height = getStatusBarHeight(this);
        ViewGroup.LayoutParams params = placementView.getLayoutParams();
        params.height = status_bar_height;
        placementView.setLayoutParams(params);

        // show stays 0 until the dialog has been shown once and is then set to 1, so the agreement
        // appears only on the first launch with this stored data.
        SharedPreferences preferences = getSharedPreferences("agreement", Context.MODE_PRIVATE);
        int show = preferences.getInt("show",0);
        if(show==0){
            showUserAgreement();//显示协议
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("show", 1);
            editor.apply();
        }
    }

    private void scheduleVersionCheck() {
          checkVersion();
    }

    private void showUserAgreement(){
        View view = View.inflate(this,R.layout.dialog_user_agreement,null);
        //创建对话框
        agreementDialog = CustomDialog.create(this,view);
        Button button=view.findViewById(R.id.dialog_buy_giftcard_direction_button);

        button.setOnClickListener(this::dismissAgreement);

        TextView link = view.findViewById(R.id.user_agreement_link);
        link.setOnClickListener(this::openUserAgreement);//打开用户协议链接
        agreementDialog.show(CustomDialog.DEFAULT_MODE);

    }

    private void dismissAgreement(View view) {
        agreementDialog.dismiss();
    }


    private void openUserAgreement(View view) {
        Intent intent = new Intent(this, UserAgreementWebActivity.class);
        intent.putExtra("name","用户协议");
        // A new random rand value on each call gives each request a different URL.
        intent.putExtra("url","http://app.example:8080/project/agreement.html?key=USER_AGREEMENT&rand=" +new Random().nextInt());
        startActivity(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An incoming intent with exit set to true closes this activity; without the extra, the
        // activity stays open.
        if (intent != null) {
            boolean exit = intent.getBooleanExtra("exit", false);
            if (exit) {
                finish();
            }
        }
    }

    private void initViews() {
        RadioGroup tabBar = findViewById(R.id.rgTools);
        rb_home = findViewById(R.id.rb_home);
        rb_lecture = findViewById(R.id.rb_lecture);
        rb_find = findViewById(R.id.rb_find);
        rb_my = findViewById(R.id.rb_my);
        tabBar.setOnCheckedChangeListener(checkedChangeListener);
        placementView = findViewById(R.id.placement_view);
    }

    /**
     * Adds with the HOME_FRAGMENT tag so the restore lookup in onCreate can find it. After
     * recreation the restored home fragment is already added and is not added twice; the commit
     * happens either way.
     */
    private void initHomeFragment() {
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }

        if (currentFragment == null) {
            currentFragment = homeFragment;
        }
        rb_home.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (!homeFragment.isAdded()) {
            ft.add(R.id.fragment_container, homeFragment,"HOME_FRAGMENT");
        }
        ft.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the audio service and the play strip service started in onCreate.
        Intent intent = new Intent(this, AudioServer.class);
        stopService(intent);
        stopService(new Intent(this, PlayLineService.class));
    }

    /**
     * <p>
     * Description:切换Fragment
     * </p>
     */
    private void switchFragment(Fragment fromFragment, Fragment toFragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Example: home is current and the find tab is chosen. The find fragment is new, so home
        // is hidden and find is added as FIND_FRAGMENT. Choosing home again only hides find and
        // shows home, since home is already added.
        if (currentFragment != toFragment) {
            currentFragment = toFragment;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!toFragment.isAdded()) { // 先判断是否被add过
                transaction.hide(fromFragment)
                        .add(R.id.fragment_container, toFragment, tag).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(fromFragment).show(toFragment) // 隐藏当前的fragment，显示下一个
                        .commit();
            }
        }

    }

    /**
     * Created with the activity on the main thread, so version results sent from the ApiClient
     * callback are handled on that thread. what 0 carries a VersionBean; what 1 marks a failed
     * check.
     */
    private Handler messageHandler = new Handler(this::handleVersionMessage);


    /**
     * 弹出版本更新对话框
     */
    private void showUpdateDialog(String versionName, String message, String url) {
        // 动态加载布局
        View view = View.inflate(this, R.layout.dialog_version_update, null);
        TextView updateTitle = view.findViewById(R.id.version_title);
        updateTitle.setText(String.format(getResources().getString(R.string.update_title), versionName));
        TextView updateContext = view.findViewById(R.id.updata_context_text);
        updateContext.setText(message);
        Button commit = view.findViewById(R.id.commit);
        Button cancel = view.findViewById(R.id.cancel_btn);

        // commit closes the dialog and starts downloading url; cancel only closes it.
        Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(view);
        dialog.show();

        commit.setOnClickListener(v -> {
            dialog.dismiss();
            ApkDownloadDialog downloadDialog = new ApkDownloadDialog(this);
            downloadDialog.download(url);
        });

        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            long curTime = System.currentTimeMillis();
            // Example: a press at 10000 ms stores the time and shows the exit toast. A second
            // press at 11500 ms is 1500 ms later, under 2000, so the event goes to the default
            // back handling. A press after the window has passed starts the cycle again.
            if ((curTime - lastExitPressTime) < 2000) {
                return super.onKeyDown(keyCode, event);
            } else {
                lastExitPressTime = curTime;
                Toast.makeText(this, R.string.app_exit, Toast.LENGTH_SHORT).show();
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 检查版本更新
     */
    private void checkVersion() {
        // Sends the platform and this build's version code as query parameters.
        Map<String, String> params = new HashMap<>();
        params.put("dev", "android");
        params.put("version", String.valueOf(CommonUtils.getVersionCode(this)));
        ApiClient.getInstance().getWithParams("https://app.example:8080/project/api/checkVersion",
                params, new ApiClient.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        TypeToken<BaseObjectBean<VersionBean>> type = new TypeToken<BaseObjectBean<VersionBean>>() {};
                        BaseObjectBean<VersionBean> versionBeanBaseObjectBean =
                                new Gson().fromJson(response, type.getType());
                        // Only a parsed body with code 1 counts as success. Any other code, an
                        // HTTP error or a failure sends what 1, which handleVersionMessage
                        // ignores.
                        if (versionBeanBaseObjectBean != null && versionBeanBaseObjectBean.getCode() == 1) {
                            Message message = messageHandler.obtainMessage();
                            message.what = 0;

                            message.obj = versionBeanBaseObjectBean.getData();
                            messageHandler.sendMessage(message);
                        } else {
                            messageHandler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onError(int code) {
                        messageHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailure(Exception ex) {
                        messageHandler.sendEmptyMessage(1);
                    }
                });
    }

    private boolean handleVersionMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                VersionBean versionBean = (VersionBean) msg.obj;
                // Nothing is shown when no upgrade is available; for a non-forced upgrade, the
                // dialog lets the user choose.
                if (versionBean.isHasUpgrade()) {
                    //如果版本更新有约束的话，直接升级
                    if (versionBean.isUpgradeConstraint()) {
                        ApkDownloadDialog downloadDialog = new ApkDownloadDialog(this);
                        downloadDialog.download(versionBean.getFile());
                    } else {
                        showUpdateDialog(versionBean.getVersion(), versionBean.getUpgradeContent(), versionBean.getFile());
                    }

                }
                break;
            }
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }

    public static List<String> firstList;

    public static List<String> secondList;

    public static List<String> thirdList;

    public static List<String> fourthList;

    public static List<String> fifthList;

    public static List<String> sixthList;

    public static List<String> seventhList;

    public static List<String> eighthList;

    public static List<String> ninthList;

    public static List<String> tenthList;

    @Override
    public void onResume() {
        super.onResume();
        // loginBk is a one-shot flag: when it is 1, the stored loginUrl is opened once and the
        // flag is reset to 0, so the next resume does nothing.
        SharedPreferences preferences = getSharedPreferences("loginBk", Context.MODE_PRIVATE);
        int login = preferences.getInt("loginBk", 0);
        String loginUrl = preferences.getString("loginUrl","");
        if (login==1){
            // A value shorter than four characters is taken as an album id and anything longer as
            // a web address. For example, "57" opens AlbumActivity with id 57, while a full
            // address opens WebViewActivity.
            if (loginUrl.length() < 4){
                Bundle bundle = new Bundle();
                bundle.putInt("id", Integer.valueOf(loginUrl));
                openActivityWithBundle(AlbumActivity.class, bundle);
            }else {
                Intent mIntent = new Intent(MainActivity.this, WebViewActivity.class);
                mIntent.putExtra("name", "人生导航");
                mIntent.putExtra("url", loginUrl);
                startActivity(mIntent);
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("loginBk",0);
            editor.apply();
        }
    }
}
