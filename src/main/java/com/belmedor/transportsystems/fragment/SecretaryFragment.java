/*
 * Shows three entry buttons and sends each tap to a reminder or follow screen. initView wires all
 * three to this one listener, and onClick checks for a user id on every tap, so a user who logs in
 * while the page is open can go on with the next tap.
 */
package com.belmedor.transportsystems.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.BusWaitAlarmGetOffActivity;
import com.belmedor.transportsystems.activity.BusWaitAlarmGetOnActivity;
import com.belmedor.transportsystems.activity.BusWaitAttentionActivity;
import com.belmedor.transportsystems.base.BaseFragment;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.utils.LoginUtils;

/**
 * 秘书: 出行帮助小秘书, 上车提醒、下车提醒和候车关注的入口 (与首页快捷菜单相同, 先登录)
 */
public class SecretaryFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_secretary, container, false);
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.sec_geton).setOnClickListener(this);
        view.findViewById(R.id.sec_getoff).setOnClickListener(this);
        view.findViewById(R.id.sec_attention).setOnClickListener(this);
    }

    /**
     * Nothing to load; the buttons are static.
     */
    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // Reminders and followed stops need a logged-in user; without a user id, log in first.
        if (TextUtils.isEmpty(AppContext.mUserModel.getUserId())) {
            LoginUtils.requestLogin(getActivity(), Constant.requestLogin, null);
            return;
        }
        switch (v.getId()) {
            case R.id.sec_geton://等车闹钟
                // Sends from as 0 here and as 1 for the get-off entry, so the two screens get
                // different values.
                startActivity(new Intent(getActivity(), BusWaitAlarmGetOnActivity.class).putExtra("from", 0));
                break;
            case R.id.sec_getoff://到站闹钟
                startActivity(new Intent(getActivity(), BusWaitAlarmGetOffActivity.class).putExtra("from", 1));
                break;
            case R.id.sec_attention://我的关注
                // No extra here, unlike the two reminder screens.
                startActivity(new Intent(getActivity(), BusWaitAttentionActivity.class));
                break;
            default:
                break;
        }
    }
}
