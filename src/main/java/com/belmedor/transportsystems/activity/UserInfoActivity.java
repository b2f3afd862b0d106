/*
 * Shows the signed-in user's profile from AppContext.mUserModel and lets the user edit single
 * fields in UserInfoEditActivity, reset the password, or replace the avatar. onCreate injects the
 * annotated views, initView binds the rest and attaches click listeners, and initData fills the
 * views from the model. onClick opens the edit screens with numbered request codes, and
 * onActivityResult refreshes the matching field from the model when the edit screen answers. The
 * avatar path runs from changeUserImg (camera or gallery) to startPhotoZoom (system crop), then
 * saveCropPhoto (JPEG file), then updateIcon (Base64 upload). mUploadPhotoPath carries the file
 * path between these steps, and sDialog holds the progress dialog of the running upload.
 */
package com.belmedor.transportsystems.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belmedor.android.commonlib.util.StringUtils;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.utils.PhotoUtil;
import com.belmedor.transportsystems.utils.ToolBarUtil;
import com.belmedor.transportsystems.utils.UIHelper;
import com.belmedor.transportsystems.view.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Taps are routed by view id in onClick, and each launched screen reports back to onActivityResult
 * under the request code it was started with.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.toolbar)
    private Toolbar toolBar;

    @ViewInject(R.id.user_info_username)
    private TextView username;

    @ViewInject(R.id.user_info_username_ll)
    private RelativeLayout usernameLL;
    private RelativeLayout headImgLL;
    private RelativeLayout realNameLL;
    private RelativeLayout nickNameLL;
    private RelativeLayout sexLL;
    private RelativeLayout phoneNumLL;
    private RelativeLayout mailLL;

    @ViewInject(R.id.user_info_restPw_ll)
    private RelativeLayout restPw;
    private RelativeLayout statusLL;

    private CircleImageView mHeaderImg;
    private TextView realName;
    private TextView nickName;
    private TextView sex;
    private TextView phoneNum;
    private TextView mail;
    private TextView status;

    @ViewInject(R.id.user_info_save)
    private Button userInfoSave;

    /**
     * The avatar codes 9 to 11 sit above the field edit codes 0 to 5 used in onClick, so the
     * requestCode switch at the end of onActivityResult only acts on the avatar steps.
     */
    public static final int REQUESTCODE_UPLOADAVATAR_CAMERA = 9;//拍照修改头像
    public static final int REQUESTCODE_UPLOADAVATAR_LOCATION = 10;//本地相册修改头像
    public static final int REQUESTCODE_UPLOADAVATAR_CROP = 11;//系统裁剪头像

    private String mUserName;
    /**
     * Absolute path of the newest JPEG. It is set before the camera starts so the camera result
     * can find the shot, then overwritten by saveCropPhoto with the cropped file that updateIcon
     * reads.
     */
    private String mUploadPhotoPath;
    /**
     * Base64 text of the last file read by updateIcon; it is copied into the user model only after
     * the server answers with resultCode "0".
     */
    private String base64Headimg;

    private int submitUserName;

    /**
     * Progress dialog of the current upload. updateIcon creates it when it is null, and it is set
     * back to null after a server answer or error so the next upload builds a fresh one.
     */
    private SweetAlertDialog sDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_activity);
        // Injection must run before toolBar is used on the next line and before initView attaches
        // listeners to usernameLL, restPw and userInfoSave, which are only filled here.
        x.view().inject(this);
        toolBar.setTitle(R.string.user_info_title);
        ToolBarUtil.setBackBar(toolBar, this);
        // initView must come first because initData writes into the text views it looks up.
        initView();
        initData();
    }

    private void initView() {

        headImgLL = (RelativeLayout) findViewById(R.id.user_info_head_img_ll);
        realNameLL = (RelativeLayout) findViewById(R.id.user_info_realName_ll);
        nickNameLL = (RelativeLayout) findViewById(R.id.user_info_nickName_ll);
        sexLL = (RelativeLayout) findViewById(R.id.user_info_sex_ll);
        phoneNumLL = (RelativeLayout) findViewById(R.id.user_info_phoneNum_ll);
        mailLL = (RelativeLayout) findViewById(R.id.user_info_mail_ll);
        statusLL = (RelativeLayout) findViewById(R.id.user_info_status_ll);

        mHeaderImg = (CircleImageView) findViewById(R.id.user_info_head_img);
        realName = (TextView) findViewById(R.id.user_info_realName);
        nickName = (TextView) findViewById(R.id.user_info_nickName);
        sex = (TextView) findViewById(R.id.user_info_sex);
        phoneNum = (TextView) findViewById(R.id.user_info_phoneNum);
        mail = (TextView) findViewById(R.id.user_info_mail);
        status = (TextView) findViewById(R.id.user_info_status);

        // statusLL is looked up but gets no listener, so the status row does not react to taps.
        headImgLL.setOnClickListener(this);
        usernameLL.setOnClickListener(this);
        realNameLL.setOnClickListener(this);
        nickNameLL.setOnClickListener(this);
        restPw.setOnClickListener(this);
        sexLL.setOnClickListener(this);
        phoneNumLL.setOnClickListener(this);
        mailLL.setOnClickListener(this);

        userInfoSave.setOnClickListener(this);
    }


    public void initData() {

        // The icon is kept as Base64 text (updateIcon stores such text in the model), so it is
        // decoded to a bitmap; when it is empty the layout's default image stays.
        if (!TextUtils.isEmpty(AppContext.mUserModel.getUserIcon())) {
            mHeaderImg.setImageBitmap(PhotoUtil.base64ToBitmap(AppContext.mUserModel.getUserIcon()));
        }
        // 真的用户名
        if (!TextUtils.isEmpty(AppContext.mUserModel.getUserName())) {
            // The suffix marks the name as fixed; onClick ignores taps on this row whenever a user
            // name is set.
            username.setText(AppContext.mUserModel.getUserName() + "(不可修改)");
        }

        // These fields are set without an empty check, so an empty model value leaves the view
        // blank.
        nickName.setText(AppContext.mUserModel.getUserNickName());
        sex.setText(AppContext.mUserModel.getUserSex());
        realName.setText(AppContext.mUserModel.getUserRealName());
        phoneNum.setText(AppContext.mUserModel.getUserPhoneNum());
        mail.setText(AppContext.mUserModel.getUserMail());

    }

    @Override
    public void onClick(View v) {
        // Each edit row starts UserInfoEditActivity on the same reused intent object, passing one
        // number both as the "requestCode" extra and as the request code, plus the current text
        // under a field key; extras put by earlier clicks stay on that intent.
        switch (v.getId()) {

            case R.id.user_info_head_img_ll:
                changeUserImg();
                break;
            case R.id.user_info_username_ll:
                // A set user name cannot be changed, so the edit screen only opens while the model
                // has none.
                if (!TextUtils.isEmpty(AppContext.mUserModel.getUserName())) {
                    return;
                }
                startActivityForResult(intent
                        .setClass(mContext, UserInfoEditActivity.class)
                        .putExtra("requestCode", 0)
                        .putExtra("username",
                                username.getText().toString()),
                        0);
                break;
            case R.id.user_info_realName_ll:
                startActivityForResult(
                        intent.setClass(mContext, UserInfoEditActivity.class)
                                .putExtra("requestCode", 1)
                                .putExtra("realName",
                                        realName.getText().toString()),
                        1);
                break;
            case R.id.user_info_nickName_ll:
                startActivityForResult(intent
                        .setClass(mContext, UserInfoEditActivity.class)
                                .putExtra("requestCode", 2)
                                .putExtra("nickName",
                                        nickName.getText().toString()),
                        2);
                break;
            case R.id.user_info_sex_ll:
                startActivityForResult(
                        intent.setClass(mContext, UserInfoEditActivity.class)
                                .putExtra("requestCode", 3)
                                .putExtra("sex",
                                        sex.getText().toString()),
                        3);
                break;
            case R.id.user_info_mail_ll:
                startActivityForResult(
                        intent.setClass(mContext, UserInfoEditActivity.class)
                                .putExtra("requestCode", 5)
                                .putExtra("mail",
                                        mail.getText().toString()),
                        5);
                break;

            case R.id.user_info_restPw_ll:
                // The result is checked in onActivityResult, where only
                // Constant.resetPasswordSucess closes this screen.
                startActivityForResult(intent.setClass(mContext, UserResetPasswordActivity.class),
                        Constant.resetPassword);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 修改成功需要返回新数据，刷新UI
        if (requestCode == resultCode) {
            // The edit screen must return a result code equal to the request code and must already
            // have written the new value into AppContext.mUserModel. For example, a nickname edit
            // started with 2 that returns 2 rereads getUserNickName. An empty model value keeps
            // the old text.
            switch (resultCode) {
                case 0:
                    if (!TextUtils.isEmpty(AppContext.mUserModel.getUserName())) {
                        username.setText(AppContext.mUserModel.getUserName() + "（不可修改）");
                    }
                    break;
                case 1:
                    if (!TextUtils.isEmpty(AppContext.mUserModel.getUserRealName())) {
                        realName.setText(AppContext.mUserModel.getUserRealName());
                    }
                    break;
                case 2:
                    if (!TextUtils.isEmpty(AppContext.mUserModel.getUserNickName())) {
                        nickName.setText(AppContext.mUserModel.getUserNickName());
                    }
                    break;
                case 3:
                    if (!TextUtils.isEmpty(AppContext.mUserModel.getUserSex())) {
                        sex.setText(AppContext.mUserModel.getUserSex());
                    }
                    break;
                case 4:
                    if (!TextUtils.isEmpty(AppContext.mUserModel.getUserPhoneNum())) {
                        phoneNum.setText(AppContext.mUserModel.getUserPhoneNum());
                    }
                    break;
                case 5:
                    if (!TextUtils.isEmpty(AppContext.mUserModel.getUserMail())) {
                        mail.setText(AppContext.mUserModel.getUserMail());
                    }
                    break;
            }
        }

        // 重置密码处理返回逻辑
        if (requestCode == Constant.resetPassword && resultCode == Constant.resetPasswordSucess) {
            // After a successful reset this screen closes; a failed reset result leaves it open
            // and does nothing.
            finish();
        } else if (requestCode == Constant.resetPassword && resultCode == Constant.resetPasswordFailed) {

        }
        // This switch runs for every result, after the checks above. It only acts on the three
        // avatar codes, chaining the camera or gallery result into the crop screen and the crop
        // result into saveCropPhoto.
        switch (requestCode) {
            case REQUESTCODE_UPLOADAVATAR_CAMERA:// 拍照修改头像
                if (resultCode == RESULT_OK) {
                    // The camera shot and the saved crop both live on external storage, so the
                    // chain stops with a toast when storage is not mounted.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(UserInfoActivity.this, "SD不可用", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // mUploadPhotoPath is held only in a field set just before the camera starts,
                    // so an empty value means there is no known file to crop.
                    if (StringUtils.isEmpty(mUploadPhotoPath)) {
                        Toast.makeText(UserInfoActivity.this, "没有获得图片存储路径", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startPhotoZoom(Uri.fromFile(new File(mUploadPhotoPath)));
                }
                break;
            case REQUESTCODE_UPLOADAVATAR_LOCATION:// 本地修改头像
                // The null check comes before the result code, so a cancelled picker that returns
                // no intent reports a cancelled upload rather than a failed pick.
                if (data == null) {
                    Toast.makeText(UserInfoActivity.this, "取消上传", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (resultCode == RESULT_OK) {
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(UserInfoActivity.this, "SD不可用", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Uri photoUri = data.getData();
                    if (photoUri == null) {
                        Toast.makeText(UserInfoActivity.this, "没有获得图片存储路径", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startPhotoZoom(photoUri);
                } else {
                    Toast.makeText(UserInfoActivity.this, "照片获取失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUESTCODE_UPLOADAVATAR_CROP:// 裁剪头像返回
                // Without result data there is no cropped bitmap to read, so the upload is treated
                // as cancelled.
                if (data == null) {
                    Toast.makeText(UserInfoActivity.this, "取消上传", Toast.LENGTH_SHORT).show();
                    return;
                }
                saveCropPhoto(data);
                break;
        }

    }

    /**
     * @Title changeUserImg
     * @Description 弹出对话框修改用户头像
     */
    private void changeUserImg() {

        // Item 0 takes a photo with the camera and item 1 picks from the gallery; both results
        // come back through onActivityResult.
        AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("修改头像")
                .setItems(new String[]{"拍照上传", "上传手机中的照片"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // 拍照上传
                            case 0:
                                // The folder and an empty timestamp-named file are created before
                                // launch because EXTRA_OUTPUT points the camera at that file. For
                                // example, a tap at 123456 ms gives .../Camera/123456.jpg.
                                File outDir = new File(Environment.getExternalStorageDirectory()
                                        .getAbsolutePath()
                                        + "/" + Constant.APP_FOLDER_NAME + "/Camera");
                                if (!outDir.exists()) {
                                    outDir.mkdirs();
                                }
                                String takePath = Environment.getExternalStorageDirectory()
                                        .getAbsolutePath()
                                        + "/"
                                        + Constant.APP_FOLDER_NAME
                                        + "/Camera/"
                                        + String.valueOf(System.currentTimeMillis()) + ".jpg";
                                // The path is stored here because the camera writes into the given
                                // file and returns no path; onActivityResult reads it back.
                                mUploadPhotoPath = takePath;
                                File out = new File(takePath);
                                if (!out.exists()) {
                                    try {
                                        out.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent2.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
                                startActivityForResult(intent2, REQUESTCODE_UPLOADAVATAR_CAMERA);
                                break;
                            // 本地相册
                            case 1:
                                // A PICK intent over external images returns the chosen image's
                                // content URI in the data of the result intent, which feeds
                                // startPhotoZoom.
                                Intent intent = new Intent("android.intent.action.PICK", null);
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                startActivityForResult(intent, REQUESTCODE_UPLOADAVATAR_LOCATION);
                                break;
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        dialog.show();

    }

    /**
     * @param data
     * @Title saveCropPhoto
     * @Description 保存裁剪之后的图片数据
     */
    private void saveCropPhoto(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // The crop screen was asked for return-data, so the 200 by 200 bitmap arrives under
            // the "data" extra rather than as a file.
            Bitmap photo = extras.getParcelable("data");
            // Corners are rounded with a radius of 39 dp converted to pixels before the image is
            // shown and saved.
            photo = PhotoUtil.toRoundCorner(photo, UIHelper.dip2px(mContext, 39));
            if (photo != null) {
                // 设置圆角头像
                mHeaderImg.setImageBitmap(photo);

                // 保存至本地目录
                File outDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/" + Constant.APP_FOLDER_NAME + "/Camera");
                if (!outDir.exists()) {
                    outDir.mkdirs();
                }
                // A new timestamped name is used each time, so the crop never overwrites the
                // camera shot or earlier crops.
                String takePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/"
                        + Constant.APP_FOLDER_NAME
                        + "/Camera/"
                        + String.valueOf(System.currentTimeMillis())
                        + ".jpg";
                mUploadPhotoPath = takePath;
                File out = new File(takePath);
                if (!out.exists()) {
                    try {
                        out.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // If the file cannot be opened, the method returns after the preview is already
                // shown, so the avatar changes on screen but nothing is uploaded.
                FileOutputStream fteFOut = null;
                try {
                    fteFOut = new FileOutputStream(out);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
                // Quality 100 is the maximum JPEG quality; updateIcon later reads these exact
                // bytes for the upload.
                photo.compress(Bitmap.CompressFormat.JPEG, 100, fteFOut);
                try {
                    fteFOut.flush();
                    fteFOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mUploadPhotoPath = takePath;
                // 上传头像
                if (!StringUtils.isEmpty(AppContext.mUserModel.getUserId()) && !StringUtils.isEmpty(mUploadPhotoPath)) {
                    // The guard checks the user id, but the value sent as the "username" parameter
                    // is the phone number from the model.
                    updateIcon(AppContext.mUserModel.getUserPhoneNum(), mUploadPhotoPath);
                }
            }
        } else {
            Toast.makeText(mContext, "获取裁剪照片有问题了~", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param url
     * @Title startPhotoZoom
     * @Description 调用系统裁剪图片
     */
    private void startPhotoZoom(Uri url) {
        // Asks the system crop screen for a square 1:1 result of 200 by 200 pixels, scaled,
        // without face detection, and returned as a bitmap in the result intent. The answer
        // arrives as REQUESTCODE_UPLOADAVATAR_CROP.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(url, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUESTCODE_UPLOADAVATAR_CROP);
    }

    /**
     * 上传头像
     *
     * @param username      用户名
     * @param mUploadPhotoPath 头像的path
     */
    private void updateIcon(final String username, final String mUploadPhotoPath) {
        // An existing dialog is reused, otherwise a progress dialog is built. It is cancelable, so
        // the user can hide it while the request goes on.
        if (sDialog == null) {
            sDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText("上传中……");
        }
        sDialog.setCancelable(true);
        sDialog.setCanceledOnTouchOutside(true);
        sDialog.show();
        sDialog.getProgressHelper().setBarColor(getAppColor(R.color.common_theme_color_normal));


        String s = null;
        try {
            // The whole file is read in 8 KB chunks; read returns -1 at end of file, which ends
            // the loop.
            InputStream is = new FileInputStream(mUploadPhotoPath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024 * 8];
            int read = 0;
            while ((read = is.read(buffer)) >= 0) {
                baos.write(buffer, 0, read);
            }
            // Base64.DEFAULT wraps the text into lines of 76 characters. For example, a 3000-byte
            // file gives 4000 characters plus line breaks.
            byte[] bytes = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
            s = new String(bytes);
            base64Headimg = s;
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The body sends the Base64 text as "image" with the fixed type "jpg", and xUtils parses
        // the answer as a JSONObject.
        RequestParams params = new RequestParams(ServerURL.url_updateHeadImage);
        params.addBodyParameter("username", username);
        params.addBodyParameter("type", "jpg");
        params.addBodyParameter("image", s);

        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // 上传成功
                try {
                    //上传图片成功后更新用户图片
                    if ("0".equals(result.getString("resultCode").toString())) {
                        // Only resultCode "0" counts as success. The model then takes the new
                        // Base64 icon, which initData decodes the next time the screen opens.
                        sDialog.dismissWithAnimation();
                        AppContext.mUserModel.setUserIcon(base64Headimg);
                    } else {
                        // On any other code the same dialog becomes an error prompt. Confirm
                        // retries the upload, and cancel puts back the default avatar image
                        // because the new one was not stored.
                        sDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        sDialog.setTitleText("请重试");
                        sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                // The retry sends the same "username" value and rereads the file
                                // saved by saveCropPhoto.
                                updateIcon(username, UserInfoActivity.this.mUploadPhotoPath);
                            }
                        });
                        sDialog.showCancelButton(true);
                        sDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mHeaderImg.setImageResource(R.drawable.user_touxiang);
                                ((SweetAlertDialog) dialog).dismissWithAnimation();
                            }
                        });
                    }
                    // The field is cleared in both branches, so the next upload builds its own
                    // dialog while this one stays on screen until the user acts.
                    sDialog = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a request failure the dialog closes and a toast is shown; the new avatar
                // stays on screen but the model keeps the old icon.
                sDialog.dismissWithAnimation();
                sDialog = null;
                ToastUtils.showShort("上传失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }


}
