/*
 * Shows who is signed in, read from the "ShiShuoUserData" preferences, and routes taps to the
 * account screens. A saved token is what counts as signed in: without it the header offers login
 * and the logout button is hidden. A receiver for login, logout and nickname-change broadcasts
 * calls showUser again, so the header follows changes made on other screens. It is registered in
 * onCreateView and unregistered in onDestroyView. Logout clears the stored user and broadcasts
 * LOGIN_EXIT, and this fragment's own receiver then redraws the header.
 */
package vip.shishuo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import unnamed.CommonUtils;

import vip.shishuo.R;
import vip.shishuo.activity.LoginActivity;
import vip.shishuo.activity.MyBuyActivity;
import vip.shishuo.activity.MyInformationActivity;
import vip.shishuo.activity.MySubActivity;
import vip.shishuo.activity.MyTwoCodeActivity;
import vip.shishuo.activity.MyWalletActivity;
import vip.shishuo.base.BaseFragment;
import vip.shishuo.model.BroadCastConstants;
import vip.shishuo.my.activity.MyEarnActivity;
import vip.shishuo.my.activity.MyWorkActivity;
import vip.shishuo.my.shareforgift.RecommendForGiftActivity;

/**
 * 我的: the signed-in user (or a login entry) and the entries to the account screens.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
    private ImageView avatarView;
    private TextView nameView;
    private View logoutButton;
    private SharedPreferences userPrefs;

    // 登录、退出登录、修改昵称后重新显示用户信息
    private BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showUser();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        avatarView = view.findViewById(R.id.img_my_avatar);
        nameView = view.findViewById(R.id.txt_my_name);
        logoutButton = view.findViewById(R.id.btn_logout);
        // Each id must exist in fragment_my, since findViewById returns null for a missing one and
        // the listener call below would then throw.
        int[] clickIds = {R.id.ll_my_header, R.id.txt_my_buy, R.id.txt_my_sub, R.id.txt_my_wallet, R.id.txt_my_earn,
                R.id.txt_my_recommend, R.id.txt_my_qrcode, R.id.txt_my_work, R.id.btn_logout};
        for (int id : clickIds) {
            view.findViewById(id).setOnClickListener(this);
        }
        userPrefs = getActivity().getSharedPreferences("ShiShuoUserData", Context.MODE_PRIVATE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadCastConstants.LOGIN_SUCCESS);
        filter.addAction(BroadCastConstants.LOGIN_EXIT);
        filter.addAction(BroadCastConstants.EDIT_NICKNAME);
        getActivity().registerReceiver(userReceiver, filter);
        showUser();
        return view;
    }

    private void showUser() {
        // Only the token is checked; name and avatar are read only when it exists.
        if (userPrefs.getString("token", null) == null) {
            nameView.setText("登录/注册");
            avatarView.setImageResource(R.mipmap.img_80);
            logoutButton.setVisibility(View.GONE);
        } else {
            nameView.setText(userPrefs.getString("userName", ""));
            String avatar = userPrefs.getString("avatar", null);
            // An empty avatar string becomes null, so Picasso shows the placeholder instead of
            // being handed an empty path.
            Picasso.with(getActivity()).load(TextUtils.isEmpty(avatar) ? null : avatar)
                    .placeholder(R.mipmap.img_80).into(avatarView);
            logoutButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_my_header) {
            // The header opens login when signed out and the user's information screen when signed
            // in.
            openActivity(userPrefs.getString("token", null) == null ? LoginActivity.class : MyInformationActivity.class);
        } else if (id == R.id.txt_my_buy) {
            openActivity(MyBuyActivity.class);
        } else if (id == R.id.txt_my_sub) {
            openActivity(MySubActivity.class);
        } else if (id == R.id.txt_my_wallet) {
            openActivity(MyWalletActivity.class);
        } else if (id == R.id.txt_my_earn) {
            openActivity(MyEarnActivity.class);
        } else if (id == R.id.txt_my_recommend) {
            openActivity(RecommendForGiftActivity.class);
        } else if (id == R.id.txt_my_qrcode) {
            openActivity(MyTwoCodeActivity.class);
        } else if (id == R.id.txt_my_work) {
            openActivity(MyWorkActivity.class);
        } else if (id == R.id.btn_logout) {
            // User data is cleared before the broadcast so the redraw it triggers finds no token.
            CommonUtils.clearUserData(getActivity());
            getActivity().sendBroadcast(new Intent(BroadCastConstants.LOGIN_EXIT));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; the receiver is registered on the activity
        // and would otherwise outlive this view.
        getActivity().unregisterReceiver(userReceiver);
    }
}
