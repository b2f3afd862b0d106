/*
 * Shows a three-page image guide in a pager and, once the last page is reached, swaps the page
 * indicator for an action row holding the login button. Pressing that button stores a first-run
 * flag and the app version through the host activity, opens the main activity and closes the
 * current one. Each time the fragment starts, it asks for the runtime permissions in PERMISSIONS.
 * If they are refused, it either sends the user to the app settings screen or finishes the host
 * activity. The request result reaches the EasyPermissions callbacks only because
 * onRequestPermissionsResult forwards it.
 */
package com.belmedor.transportsystems.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmedor.android.commonlib.BaseViewPagerFragment;
import com.belmedor.android.commonlib.BasicImageFragment;
import com.belmedor.android.commonlib.adapter.ViewPageFragmentAdapter;
import com.belmedor.android.commonlib.util.SystemMethod;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.SimpleBackActivity;
import com.belmedor.transportsystems.activity.YDHMainActivity;
import com.belmedor.transportsystems.base.BaseActivity;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class GuideFragment extends BaseViewPagerFragment
    implements EasyPermissions.PermissionCallbacks {
  @ViewInject(R.id.btn_login) private TextView btn_login;
  @ViewInject(R.id.ll_action) private LinearLayout ll_action;
  @ViewInject(R.id.viewGroup) private LinearLayout viewGroup;
  private View mBaseView;
  /*运行时权限*/
  public static final String[] PERMISSIONS =
      {
          Manifest.permission.ACCESS_FINE_LOCATION,
          Manifest.permission.ACCESS_COARSE_LOCATION,
          Manifest.permission.CAMERA,
          Manifest.permission.VIBRATE, Manifest.permission.RECORD_AUDIO,
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.READ_PHONE_STATE
      };

  public GuideFragment() {
    // Required empty public constructor
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    super.onCreateView(inflater, container, savedInstanceState);
    // Views are injected into the annotated fields here, so the listener below must be set after
    // this call or btn_login would still be null.
    mBaseView = inflater.inflate(R.layout.guide_fragment, null);
    x.view().inject(this, mBaseView);

    // The toolbar is hidden only when the host is a SimpleBackActivity; any other host keeps its
    // own.
    if (getActivity() instanceof SimpleBackActivity) {
      ((SimpleBackActivity) getActivity()).hideToolBar();
    }

    btn_login.setOnClickListener(this);
    return mBaseView;
  }

  @Override public void onStart() {
    super.onStart();
    // Runs on every start, so returning to the fragment with a permission still missing asks
    // again.
    getPersimmions();
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    initData();
    super.onViewCreated(view, savedInstanceState);
  }

  @Override protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
    // The string array must hold at least three entries, or indexing pagers[2] throws.
    String[] pagers = getResources().getStringArray(R.array.guide_viewpager);
    Bundle b1 = new Bundle();
    b1.putInt("image", R.drawable.step1);
    Bundle b2 = new Bundle();
    b2.putInt("image", R.drawable.step2);
    Bundle b3 = new Bundle();
    b3.putInt("image", R.drawable.step3);
    // Each page is a BasicImageFragment that receives its drawable id under the "image" key.
    adapter.addTab(pagers[0], "one", BasicImageFragment.class, b1);
    adapter.addTab(pagers[1], "two", BasicImageFragment.class, b2);
    adapter.addTab(pagers[2], "three", BasicImageFragment.class, b3);
  }

  @Override public int getMode() {
    return MODE_POINT;
  }

  @Override public void onClick(View v) {
    int vId = v.getId();
    if (vId == R.id.btn_login) {
      // The cast requires the host to be a BaseActivity, which owns the crm store used below; any
      // other host throws ClassCastException.
      BaseActivity activity = (BaseActivity) getActivity();
      activity.crm.saveConfigData("isfirst", true);
      activity.crm.saveData("versionName",
          SystemMethod.getVersion(activity));

      Intent intent = new Intent(getActivity(), YDHMainActivity.class);
      getActivity().startActivity(intent);
      // Finishing the host keeps Back from returning to the guide.
      getActivity().finish();
    }
  }

  @Override public void onPagerChange(int position) {
    // Positions are zero-based, so with three pages position 2 gives 2 + 1 == 3 and shows the
    // action row.
    if ((position + 1) == getCount()) {
      ll_action.setVisibility(View.VISIBLE);
      viewGroup.setVisibility(View.GONE);
    } else {
      // The swap back runs only when the indicator is hidden, i.e. after leaving the last page;
      // moving between earlier pages changes nothing.
      if (viewGroup.getVisibility() == View.GONE) {
        ll_action.setVisibility(View.GONE);
        viewGroup.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // This is the code AppSettingsDialog uses, so it marks the user's return from the settings
    // screen; if any permission is still missing, the host is closed.
    if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {

      if (!EasyPermissions.hasPermissions(getActivity(), PERMISSIONS)) {
        getActivity().finish();
      }
    }
  }

  private void getPersimmions() {
    if (!EasyPermissions.hasPermissions(getActivity(), PERMISSIONS)) {
      // Request code 10001 is passed back to the callbacks, which do not check it.
      EasyPermissions.requestPermissions(this, "获取手机定位,相机,存储等所需权限",
          10001, PERMISSIONS);
    }
  }

  /**
   * Nothing extra happens on grant; the guide simply goes on.
   */
  @Override public void onPermissionsGranted(int requestCode, List<String> perms) {
  }

  @Override public void onPermissionsDenied(int requestCode, List<String> perms) {
    // When a permission was denied for good, the system dialog cannot appear again, so the user is
    // sent to app settings and the result comes back through onActivityResult.
    if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {

      new AppSettingsDialog.Builder(this).setRationale(
          "权限被拒绝，此应用程序可能无法正常工作。打开应用设置--权限管理界面允许相应的权限").setTitle("必需权限").build().show();
    } else {
      // perms holds the denied permissions, so this check normally fails and the host activity
      // finishes.
      if (!EasyPermissions.hasPermissions(getActivity(), perms.toArray(new String[0]))) {
        getActivity().finish();
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
    // onPermissionsDenied on this fragment; without it neither callback runs.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }
}
