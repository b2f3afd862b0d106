/*
 * Runs as a short-lived screen that gets one picture from the camera or the gallery, has the
 * system crop it, rounds its corners, saves it as a JPEG and returns the file path to the screen
 * that started it. The SELECT_TYPE extra picks the camera or the album, and any other value shows
 * a chooser dialog. Each source is started with its own request code. onActivityResult passes a
 * good camera file or a picked URI to startPhotoZoom, and the crop result goes to saveCropPhoto.
 * Each path ends in finish(): success returns load_picture_sucess with the PICTURE_PATH extra, and
 * every failure returns load_picture_failed. mUploadPhotoPath is shared between the capture step
 * and the save step.
 */
package com.belmedor.transportsystems.interfaces;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.belmedor.android.commonlib.util.StringUtils;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.utils.PhotoUtil;
import com.belmedor.transportsystems.utils.UIHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GetImgeInterfaces extends BaseActivity {

    /**
     * Request codes let onActivityResult tell the three sub-activity results apart; they only need
     * to differ from each other.
     */
    public static final int REQUESTCODE_UPLOADAVATAR_CAMERA = 9;
    public static final int REQUESTCODE_UPLOADAVATAR_LOCATION = 10;
    /**
     * 裁剪 图片
     */
    public static final int REQUESTCODE_UPLOADAVATAR_CROP = 11;

    /**
     * Extra key under which the saved file path is returned to the caller.
     */
    public final static String PICTURE_PATH = "picture_path";
    /**
     * Extra key read by changeUserImg; "camera" and "album" skip the chooser dialog.
     */
    public final static String SELECT_TYPE = "SELECT_TYPE";

    /**
     * 上传的头像路径
     */
    private String mUploadPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Selection starts right away in onCreate, so the layout only shows behind the camera,
        // gallery or dialog.
        this.setContentView(R.layout.get_imge_interfaces);
        changeUserImg();

    }

    /** "camera"表示拍照，"album"表示从相册选，其余的弹框提供选择 **/
    private void changeUserImg() {
        // A missing extra gives null, which matches neither string and leads to the dialog branch.
        String flag = getIntent().getStringExtra(SELECT_TYPE);
        if ("camera".equals(flag)) {// 从相机中选择照片

            // mkdirs creates the whole Camera folder chain under the app folder if any part is
            // missing.
            File dir = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/"
                    + Constant.APP_FOLDER_NAME
                    + "/Camera");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file name is the current time in milliseconds, so each capture gets a new name
            // of the form <millis>.jpg.
            mUploadPhotoPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/"
                    + Constant.APP_FOLDER_NAME
                    + "/Camera/"
                    + String.valueOf(System.currentTimeMillis()) + ".jpg";
            File takePictrueFile = new File(mUploadPhotoPath);
            if (!takePictrueFile.exists()) {
                try {
                    // Creates the empty target file up front; an IOException is only printed and
                    // the capture still starts.
                    takePictrueFile.createNewFile();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Assigns the inherited intent field, which the failure results below also pass to
            // setResult.
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the image to this file, so onActivityResult
            // reads the picture from mUploadPhotoPath and not from the returned data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(takePictrueFile));

            startActivityForResult(intent, REQUESTCODE_UPLOADAVATAR_CAMERA);
        } else if ("album".equals(flag)) {
            // 从本地相册选择
            intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUESTCODE_UPLOADAVATAR_LOCATION);
        } else {

            // The dialog is not cancelable, so the only ways out are the two items or the Cancel
            // button.
            new AlertDialog.Builder(mContext)
                    .setTitle("")
                    .setItems(
                            new String[]{"拍照", "从相册中选择"},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        // Item 0 repeats the camera setup of the "camera" branch,
                                        // writing a fresh path into mUploadPhotoPath.
                                        case 0: {
                                            // 调用相机拍摄
                                            File dir = new File(Environment
                                                    .getExternalStorageDirectory()
                                                    .getAbsolutePath()
                                                    + "/"
                                                    + Constant.APP_FOLDER_NAME
                                                    + "/Camera");
                                            if (!dir.exists()) {
                                                dir.mkdirs();
                                            }

                                            mUploadPhotoPath = Environment
                                                    .getExternalStorageDirectory()
                                                    .getAbsolutePath()
                                                    + "/"
                                                    + Constant.APP_FOLDER_NAME
                                                    + "/Camera/"
                                                    + String.valueOf(System.currentTimeMillis()) + ".jpg";
                                            File takePictrueFile = new File(
                                                    mUploadPhotoPath);
                                            if (!takePictrueFile.exists()) {
                                                try {
                                                    takePictrueFile.createNewFile();

                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // A local intent is used here, so the inherited field
                                            // keeps its previous value.
                                            Intent intent = new Intent(
                                                    MediaStore.ACTION_IMAGE_CAPTURE);
                                            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                    Uri.fromFile(takePictrueFile));

                                            startActivityForResult(intent, REQUESTCODE_UPLOADAVATAR_CAMERA);
                                            break;
                                        }
                                        // Item 1 opens the same image picker as the "album"
                                        // branch.
                                        case 1: {
                                            Intent intent = new Intent(
                                                    Intent.ACTION_PICK, null);
                                            intent.setDataAndType(
                                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                    "image/*");
                                            startActivityForResult(
                                                    intent,
                                                    REQUESTCODE_UPLOADAVATAR_LOCATION);
                                            break;
                                        }
                                        default:
                                            break;
                                    }

                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Cancel ends the screen with the failure code, so the caller always gets a
                    // result.
                    setResult(Constant.load_picture_failed, intent);
                    finish();
                }
            }).setCancelable(false).create().show();
        }

    }

    /**
     * 保存裁剪的头像
     *
     * @param data
     */
    private void saveCropPhoto(Intent data) {
        // The cropped bitmap arrives in the extras because startPhotoZoom asks for return-data.
        Bundle extras = data.getExtras();
        Bitmap photos = null;
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");

            // 圆角半径，39dp换算成像素
            int mRadius = UIHelper.dip2px(mContext, 39);
            // The corner radius is 39 dp converted to pixels for the current screen density.
            photos = PhotoUtil.toRoundCorner(photo, mRadius);

            // 保存的头像文件以当前时间命名
            if (photos != null) {
                // The output folder is checked again, since the crop may come from the album path
                // where it was never created.
                File dir = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + "/"
                        + Constant.APP_FOLDER_NAME
                        + "/Camera");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Replaces mUploadPhotoPath with a new timestamped name, so the path returned is
                // that of the rounded crop, not the camera original.
                mUploadPhotoPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + "/"
                        + Constant.APP_FOLDER_NAME
                        + "/Camera/"
                        + String.valueOf(System.currentTimeMillis()) + ".jpg";
                File takePictrueFile = new File(mUploadPhotoPath);
                if (!takePictrueFile.exists()) {
                    try {
                        takePictrueFile.createNewFile();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                FileOutputStream fos = null;
                try {
                    // If the stream cannot be opened, the screen reports failure and returns
                    // before compress, which would otherwise get a null stream.
                    fos = new FileOutputStream(takePictrueFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    setResult(Constant.load_picture_failed, intent);
                    finish();
                    return;
                }
                // Written at JPEG quality 100, the highest setting.
                photos.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                try {
                    // Errors while flushing or closing are only printed, and the success result is
                    // still sent.
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The result reuses the intent that started this screen, with the file path added
            // under PICTURE_PATH.
            setResult(Constant.load_picture_sucess,
                    getIntent().putExtra(PICTURE_PATH, mUploadPhotoPath));

            finish();
        } else {
            // Without extras there is no bitmap to save, so the user sees a short message and the
            // caller gets the failure code.
            Toast.makeText(mContext, "获取裁剪照片有问题了~", Toast.LENGTH_SHORT)
                    .show();
            setResult(Constant.load_picture_failed, intent);
            finish();
        }
    }

    /**
     * 裁剪照片
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri) {
        // Asks the system crop activity to edit the given image URI.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX,aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        // A 1:1 aspect ratio keeps the crop square.
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 200);
        // The crop is scaled to a fixed 200 by 200 pixels.
        intent.putExtra("outputY", 200);

        intent.putExtra("scale", true);

        intent.putExtra("noFaceDetection", true); // no face detection

        // With return-data the cropped bitmap comes back in the result extras under "data", which
        // saveCropPhoto reads; no output file is set here.
        intent.putExtra("return-data", true);

        startActivityForResult(intent, REQUESTCODE_UPLOADAVATAR_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUESTCODE_UPLOADAVATAR_CAMERA:
                // The camera file is used only when the capture reports RESULT_OK and external
                // storage is mounted; any other case returns failure.
                if (resultCode == Activity.RESULT_OK) {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        // An empty path means no capture target was recorded, so cropping cannot
                        // start.
                        if (StringUtils.isEmpty(mUploadPhotoPath)) {
                            Toast.makeText(this, "没有获得图片存储路径",
                                    Toast.LENGTH_SHORT).show();
                            setResult(Constant.load_picture_failed, intent);
                            finish();
                        } else {
                            // The crop works on the file the camera wrote through EXTRA_OUTPUT.
                            startPhotoZoom(Uri.fromFile(new File(mUploadPhotoPath)));
                        }
                    } else {
                        Toast.makeText(this, "", Toast.LENGTH_SHORT)
                                .show();
                        setResult(Constant.load_picture_failed, intent);
                        finish();
                    }
                } else {
                    setResult(Constant.load_picture_failed, intent);
                    finish();
                }
                break;
            case REQUESTCODE_UPLOADAVATAR_LOCATION:

                // The picker can return null data, for example when the user backs out, and this
                // is checked before resultCode.
                if (data == null) {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT)
                            .show();
                    setResult(Constant.load_picture_failed, intent);
                    finish();
                } else {
                    if (resultCode == Activity.RESULT_OK) {
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {

                            // 获取照片路径
                            Uri uri = data.getData();
                            // A result without a URI cannot be cropped, so the screen returns
                            // failure.
                            if (uri == null) {
                                Toast.makeText(this, "没有获得图片存储路径",
                                        Toast.LENGTH_SHORT).show();
                                setResult(Constant.load_picture_failed, intent);
                                finish();
                            } else {
                                startPhotoZoom(uri);
                            }
                        } else {
                            Toast.makeText(this, "", Toast.LENGTH_SHORT)
                                    .show();
                            setResult(Constant.load_picture_failed, intent);
                            finish();
                        }
                    } else {
                        Toast.makeText(this, "", Toast.LENGTH_SHORT)
                                .show();
                        setResult(Constant.load_picture_failed, intent);
                        finish();
                    }
                }

                break;
            case REQUESTCODE_UPLOADAVATAR_CROP:

                // Cropping sends no data when it is abandoned; only a non-null result reaches
                // saveCropPhoto.
                if (data == null) {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT)
                            .show();
                    setResult(Constant.load_picture_failed, intent);
                    finish();
                } else {
                    // 保存裁剪的Bitmap图片
                    saveCropPhoto(data);
                }

                break;
            // Any request code other than the three above ends the screen with failure.
            default:
                setResult(Constant.load_picture_failed, intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back press reports failure to the caller, like the other exit paths.
        setResult(Constant.load_picture_failed, intent);
        finish();
    }

}
