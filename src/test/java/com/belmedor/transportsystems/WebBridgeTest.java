/*
 * These tests cover the in-app WebActivity: its page loading, download confirmation, ad request
 * blocking, and the mocApi bridge the page calls through prompt(). Each test opens the browser
 * through UIHelper.toWebActivity and builds the activity from the intent that call started. It
 * then drives the WebView's shadowed client, chrome client and download listener directly. A
 * bridge call returns a synchronous JSON reply through the prompt result, and some methods also
 * answer later by loading a javascript:mocApi.callback(id,[...]) URL once the main looper runs.
 * The helper screens, LocationActivity and GetImgeInterfaces, are built as separate activities,
 * and their results are handed back to the browser with receiveResult.
 */
package com.belmedor.transportsystems;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belmedor.transportsystems.activity.LocationActivity;
import com.belmedor.transportsystems.activity.WebActivity;
import com.belmedor.transportsystems.bean.LocationInfo;
import com.belmedor.transportsystems.interfaces.GetImgeInterfaces;
import com.belmedor.transportsystems.model.UserModel;
import com.belmedor.transportsystems.utils.UIHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser, its JS bridge mocApi, the bridge's helper screens. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    /**
     * The application context, used to open pages and to reach preferences, the package manager
     * and the download service.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.mUserModel = new UserModel();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetXutils();
    }

    /**
     * toWebActivity starts from the application context, so the started intent is read from the
     * application's shadow, not from an activity's.
     */
    private WebActivity open(String url) {
        UIHelper.toWebActivity(app, "失物招领", url, false);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WebActivity.class, started).setup().get();
    }

    /** Calls mocApi as the page's injected script does: prompt() with the call as JSON. */
    private static String call(WebView view, String json) {
        // The no-op receiver ignores the confirm or cancel notice; the reply read back is the
        // string the chrome client confirmed with, which is null if it never confirmed one.
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(view).getWebChromeClient().onJsPrompt(view, view.getUrl(), json, "", result);
        return result.getStringResult();
    }

    /** The page, its title, the saved text size, the hidden ad footer and a confirmed download. */
    @Test
    public void browserLoadsPageAndDownloads() {
        // The saved section 3 is expected to give a text zoom of 120, as asserted below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("textSizeSection", 3).commit();
        WebActivity web = open("http://wx.transit.example/pages/lostThing.jsp");
        WebView view = web.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(view);
        assertEquals("http://wx.transit.example/pages/lostThing.jsp", page.getLastLoadedUrl());
        assertEquals("失物招领", ((Toolbar) web.findViewById(R.id.toolbar)).getTitle());
        assertEquals(120, view.getSettings().getTextZoom());

        // onPageFinished is called by hand because Robolectric loads no page; the client then
        // loads a javascript: URL that hides the .ad-footer element.
        page.getWebViewClient().onPageFinished(view, page.getLastLoadedUrl());
        assertTrue(page.getLastLoadedUrl().contains("document.querySelector('.ad-footer').style.display=\"none\""));

        // A download first shows a SweetAlert dialog; the DownloadManager gets its single request
        // only after the confirm button is clicked.
        page.getDownloadListener().onDownloadStart("http://wx.transit.example/files/guide.pdf", "ua",
                "attachment; filename=\"guide.pdf\"", "application/pdf", 10);
        SweetAlertDialog confirm = TestSupport.latestSweetAlert();
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("http://wx.transit.example/files/guide.pdf",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    /** Requests that point at ads are blocked, but not those to the hosts that a page marks cache=true. */
    @Test
    public void adRequestsAreBlocked() {
        // The cache=true query marks this page's host; shouldInterceptRequest returning non-null
        // blocks a request, and null lets the WebView load it normally.
        WebActivity web = open("http://app.transit.example/APPH5Manager/pages/surroundSearch.jsp?cache=true");
        WebView view = web.findViewById(R.id.webview);
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertNotNull(client.shouldInterceptRequest(view, "https://pos.baidu.com/s?id=1"));
        assertNull(client.shouldInterceptRequest(view, "https://m.ly.com/uniontrain/webapp/train/index.html"));
        // An /ads/ path on the marked host is still allowed, because hosts marked cache=true are
        // exempt from blocking.
        assertNull(client.shouldInterceptRequest(view, "http://app.transit.example/ads/banner.js"));
        // a second cached host is kept too; a page that marks none still has its ads blocked
        client.shouldOverrideUrlLoading(view, "http://wx.transit.example/pages/lostThing.jsp?cache=true");
        assertNull(client.shouldInterceptRequest(view, "http://wx.transit.example/ads/banner.js"));
        // A new browser opened without cache=true still blocks the ad request.
        WebView plain = open("http://wx.transit.example/pages/lostThing.jsp").findViewById(R.id.webview);
        assertNotNull(shadowOf(plain).getWebViewClient().shouldInterceptRequest(plain, "https://pos.baidu.com/s?id=1"));
    }

    /** mocApi answers with the app's user and hands the page a location fix through LocationActivity. */
    @Test
    public void bridgeAnswersUserAndLocation() throws Exception {
        AppContext.mUserModel.setUserId("u42");
        WebActivity web = open("http://app.transit.example/APPH5Manager/pages/surroundSearch.jsp");
        WebView view = web.findViewById(R.id.webview);
        // The last argument 0 is the callback id: the synchronous reply carries a null result, and
        // the user id arrives only after the main looper runs, as mocApi.callback(0,["u42"]).
        assertEquals("{\"code\":200,\"result\":null}",
                call(view, "{\"method\":\"getUserToken\",\"types\":[\"function\"],\"args\":[0]}"));
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:mocApi.callback(0,[\"u42\"]);", shadowOf(view).getLastLoadedUrl());
        // getOsSdk has no function argument, so its result, the SDK level, comes back in the
        // synchronous reply.
        assertEquals("{\"code\":200,\"result\":" + android.os.Build.VERSION.SDK_INT + "}",
                call(view, "{\"method\":\"getOsSdk\",\"types\":[],\"args\":[]}"));

        // The geo type "wgs84" is passed on to LocationActivity as GEO_TYPE, and 1 is the callback
        // id for the answer.
        call(view, "{\"method\":\"getLocation\",\"types\":[\"string\",\"function\"],\"args\":[\"wgs84\",1]}");
        ShadowActivity.IntentForResult asked = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(LocationActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals("wgs84", asked.intent.getStringExtra(LocationActivity.GEO_TYPE));
        Activity locating = Robolectric.buildActivity(LocationActivity.class, asked.intent).setup().get();
        TestSupport.idleUntil(locating::isFinishing);
        // LocationActivity finishes by itself with result code 100; feeding that result back makes
        // the browser call callback 1 with resultCode 0 and the returned latitude.
        assertEquals(100, shadowOf(locating).getResultCode());
        shadowOf(web).receiveResult(asked.intent, 100, shadowOf(locating).getResultIntent());
        ShadowLooper.idleMainLooper();
        String answer = shadowOf(view).getLastLoadedUrl();
        LocationInfo fix = shadowOf(locating).getResultIntent().getParcelableExtra(LocationActivity.LOCATION_INFO);
        assertTrue(answer, answer.startsWith("javascript:mocApi.callback(1,[{\"resultCode\":0,")
                && answer.contains("\"latitude\":" + fix.getLatitude()));

        // the page's own geolocation request waits for the user, who allows it this once
        List<Object> granted = new ArrayList<>();
        // The permission callback is not invoked when the prompt appears, only after the user
        // confirms the SweetAlert, and then with allow true and retain false.
        shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://app.transit.example/",
                (origin, allow, retain) -> granted.addAll(Arrays.asList(origin, allow, retain)));
        assertTrue(granted.isEmpty());
        TestSupport.latestSweetAlert().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(Arrays.asList("http://app.transit.example/", true, false), granted);
    }

    /** Navigation goes to the Baidu Map app with both points; toast and alert show; goBack closes the page. */
    @Test
    public void bridgeNavigatesToastsAndCloses() {
        // An installed package named com.baidu.BaiduMap makes navi target that app, with origin
        // and destination written as latlng pairs in the intent data.
        PackageInfo baiduMap = new PackageInfo();
        baiduMap.packageName = "com.baidu.BaiduMap";
        shadowOf(app.getPackageManager()).installPackage(baiduMap);
        WebActivity web = open("http://app.transit.example/APPH5Manager/pages/surroundSearch.jsp");
        WebView view = web.findViewById(R.id.webview);
        call(view, "{\"method\":\"navi\",\"types\":[\"object\"],\"args\":[{\"startLat\":34.75,\"startLong\":113.66,"
                + "\"startName\":\"二七广场\",\"endLat\":34.76,\"endLong\":113.77,\"endName\":\"郑州东站\"}]}");
        Intent navi = shadowOf(web).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", navi.getPackage());
        assertTrue(navi.getDataString(), navi.getDataString().contains("origin=latlng:34.75,113.66")
                && navi.getDataString().contains("destination=latlng:34.76,113.77"));

        call(view, "{\"method\":\"toast\",\"types\":[\"string\"],\"args\":[\"已收藏\"]}");
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        // The numeric argument 3 is shown in the alert dialog as the text "3".
        call(view, "{\"method\":\"alert\",\"types\":[\"number\"],\"args\":[3]}");
        assertEquals("3", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        call(view, "{\"method\":\"goBack\",\"types\":[],\"args\":[]}");
        assertTrue(web.isFinishing());
    }

    /** chooseImage picks from the album, crops, saves the rounded image and hands its path to the page. */
    @Test
    public void chosenImageIsCroppedAndSaved() {
        // Mounted external storage is needed before the picker can save its cropped image.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WebActivity web = open("http://app.transit.example/APPH5Manager/pages/surroundSearch.jsp");
        WebView view = web.findViewById(R.id.webview);
        call(view, "{\"method\":\"chooseImage\",\"types\":[\"string\",\"function\"],\"args\":[\"album\",2]}");
        ShadowActivity.IntentForResult asked = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(GetImgeInterfaces.class.getName(), asked.intent.getComponent().getClassName());

        // The picker runs in two steps: ACTION_PICK for the album, then a crop intent with outputX
        // 200 for the returned content URI.
        GetImgeInterfaces picker = Robolectric.buildActivity(GetImgeInterfaces.class, asked.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(200, crop.intent.getIntExtra("outputX", 0));
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

        // After the 200x200 crop is saved under /cityplatform/Camera/, the picker returns code 99
        // with the file path in PICTURE_PATH.
        assertEquals(99, shadowOf(picker).getResultCode());
        String path = shadowOf(picker).getResultIntent().getStringExtra(GetImgeInterfaces.PICTURE_PATH);
        assertTrue(path, path.contains("/cityplatform/Camera/") && new File(path).length() > 0);
        shadowOf(web).receiveResult(asked.intent, 99, shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        // JSONObject.quote escapes the path as a JSON string, matching how the browser writes it
        // into callback 2.
        assertEquals("javascript:mocApi.callback(2,[" + JSONObject.quote(path) + "]);", shadowOf(view).getLastLoadedUrl());
    }

    /** With no picture to be had (the picture folder not writable, the camera cancelled) the picker ends as failed. */
    @Test
    public void pickerWithoutPictureEndsAsFailed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file created where the cityplatform/Camera folder should be keeps the cropped
        // image from being saved, so the album picker ends with code 97.
        File folder = new File(Environment.getExternalStorageDirectory(), "cityplatform/Camera");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        Intent ask = new Intent(app, GetImgeInterfaces.class).putExtra(GetImgeInterfaces.SELECT_TYPE, "album");
        GetImgeInterfaces album = Robolectric.buildActivity(GetImgeInterfaces.class, ask).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
        shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(album).getNextStartedActivityForResult();
        shadowOf(album).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        assertTrue(album.isFinishing());
        assertEquals(97, shadowOf(album).getResultCode());

        // Deleting the blocking file and reusing the intent with SELECT_TYPE replaced by "camera"
        // checks the second way to fail: a cancelled shot also ends with 97.
        assertTrue(folder.delete());
        GetImgeInterfaces camera = Robolectric.buildActivity(GetImgeInterfaces.class,
                ask.putExtra(GetImgeInterfaces.SELECT_TYPE, "camera")).setup().get();
        ShadowActivity.IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
        shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
        assertEquals(97, shadowOf(camera).getResultCode());
    }
}
