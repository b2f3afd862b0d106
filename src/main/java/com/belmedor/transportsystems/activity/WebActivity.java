/*
 * Shows a web page whose URL, title and cache-clearing flag come from the launching intent, in a
 * WebView with a toolbar, a progress bar and a JavaScript bridge named mocApi. Links whose URL
 * contains "trafficInfoMsg" or "complaint" open in a fresh WebView stacked in fl_webview. The back
 * key first walks the top view's history and then pops the stack. Hosts of URLs carrying
 * "cache=true" are remembered in cacheUrls; later links to them are left to the WebView, and they
 * are exempt from ad blocking. Text size is one of four levels saved under "textSizeSection" in
 * the default shared preferences and applied to whichever WebView is on top.
 */
package com.belmedor.transportsystems.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nineoldandroids.animation.ValueAnimator;
import com.belmedor.android.commonlib.util.StringUtils;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.android.commonlib.views.seekbar.CustomSeekbar;
import com.belmedor.android.commonlib.views.seekbar.ResponseOnTouch;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.utils.ADFilterTool;
import com.belmedor.transportsystems.utils.HostJsScope;
import com.belmedor.transportsystems.utils.MDUtil;
import com.belmedor.transportsystems.utils.ToolBarUtil;
import com.belmedor.transportsystems.utils.UIHelper;
import com.belmedor.transportsystems.utils.WebViewHelper;
import com.belmedor.transportsystems.view.BottomView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 打开URL 界面
 * 
 */
public class WebActivity extends BaseActivity implements ResponseOnTouch, DownloadListener {

	/**
	 * Intent extra keys read in initData: page URL, toolbar title, and whether the first WebView's
	 * cache is cleared.
	 */
	public static final String URL = "url";
	public static final String TITLE = "title";
	public static final String REFRESH = "refresh";


	@ViewInject(R.id.webview)
	private WebView webview;

	@ViewInject(R.id.pb)
	private ProgressBar pb;

	@ViewInject(R.id.toolbar)
	private Toolbar toolbar;

	@ViewInject(R.id.fl_webview)
	private FrameLayout fl_webview;

	/**
	 * Current font-size bottom sheet; null when none is showing, which onBackPressed relies on.
	 */
	private BottomView bottomView;
	private String url;
	private String title;
	private boolean refresh;
	private String shareTitle;
	private String shareImgUrl;
	private String shareDesc;

	/**
	 * Top of the webViews stack; every navigation, zoom and lifecycle call targets this view.
	 */
	private WebView currWebview;
	private String mCurrentUrl;
	/**
	 * Stack of WebViews in opening order; index 0 is the layout's own webview and is never popped.
	 */
	private List<WebView> webViews = new ArrayList<>();
	private boolean isRefreshing = false;

	/**
	 * Host names taken from URLs that contained "cache=true"; matched by substring against later
	 * URLs.
	 */
	private Set<String> cacheUrls = new HashSet<>();
	private ValueAnimator localValueAnimator;
	private int[] progressValues;

	/**
	 * Set by the Lollipop request hook but not read anywhere in this class.
	 */
	private boolean openMutiWebview = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_web);
		// View injection must run before initView, which dereferences the injected webview,
		// toolbar and fl_webview.
		x.view().inject(this);
		initData();
		initView();
	}

	/**
	 * A missing REFRESH extra defaults to false, so the cache is kept.
	 */
	private void initData() {
		title = getIntent().getStringExtra(TITLE);
		url = getIntent().getStringExtra(URL);
		refresh = getIntent().getBooleanExtra(REFRESH, false);
	}



	private void initView() {
		WebSettings webSettings = webview.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDatabaseEnabled(false);    //关闭 database storage API 功能
		webSettings.setAppCacheEnabled(false);    //关闭 Application Caches 功能
		webSettings.setGeolocationEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setAppCachePath(getApplicationContext().getCacheDir()
				.getAbsolutePath());
		webSettings.setAllowFileAccess(true); // 允许访问文件
		webSettings.setAppCacheEnabled(true);// 应用可以有缓存
		webSettings.setGeolocationEnabled(true);// 启用地理定位
		// Geolocation permission data is stored under the app's files directory.
		webSettings.setGeolocationDatabasePath(getFilesDir().getPath());// 设置定位的数据
		// Registers the layout webview as the bottom of the stack before its first load.
		initWebView(webview);
		onUrlLoading(webview, url);
		// mCurrentUrl tracks the last URL sent to the top view.
		mCurrentUrl = url;

		toolbar.setTitle(title);
		ToolBarUtil.setCloseBar(toolbar, this);


	}

	/**
	 * Installs the clients and the mocApi bridge, makes the given view the current one, applies
	 * the saved text size to it and pushes it on the stack; callers must attach it to the layout
	 * themselves if needed.
	 */
	private void initWebView(WebView currWebview) {
		WebViewHelper.initWebView(this, currWebview);
		// With refresh true the whole WebView cache is wiped before the first load.
		currWebview.clearCache(refresh);
		currWebview.setWebChromeClient(new iWebViewClient("mocApi", HostJsScope.class));
		currWebview.setWebViewClient(new webClient());
		this.currWebview = currWebview;
		// The saved section defaults to 1, which maps to 100% zoom.
		onTouchResponse(PreferenceManager.getDefaultSharedPreferences(this).getInt("textSizeSection", 1));
		this.webViews.add(currWebview);
	}

	/**
	 * Opens url in a new stacked WebView when memory allows, otherwise reuses the current view.
	 */
	public void loadNewUrl(String url) {

		if (canLoadNewWebView()) {
			WebView newWebView = (WebView) LayoutInflater.from(this).inflate(R.layout.layout_webview, null);
			// The new view stays hidden until onPageFinished makes it visible, so the previous
			// page shows while it loads.
			newWebView.setVisibility(View.GONE);
			initWebView(newWebView);
			// initWebView has already made the new view current, so this loads into the new view,
			// not the old one.
			onUrlLoading(currWebview, url);
			this.mCurrentUrl = url;
			// Guards addView against a view that already has a parent, which would throw.
			detectAttachParent(currWebview);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			fl_webview.addView(currWebview, params);
		} else {
			onUrlLoading(currWebview, url);
		}
	}

	@Override
	public void onTouchResponse(int section) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("textSizeSection", section).commit();
		switch (section) {
			case 0:
				currWebview.getSettings().setTextZoom(80);
				break;
			case 1:
				currWebview.getSettings().setTextZoom(100);
				break;
			case 2:
				currWebview.getSettings().setTextZoom(110);
				break;
			case 3:
				currWebview.getSettings().setTextZoom(120);
				break;
		}
	}

	/**
	 * 监听应用层 download
	 */
	@Override
	public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// Pops a stacked WebView, if any, before asking about the download.
		removeLastWebView();
		// Parses a filename from Content-Disposition: for attachment; filename="a%20b.pdf" quotes
		// are dropped, the part " filename=a%20b.pdf" splits on "=" into two pieces, and "%20" is
		// removed, giving "ab.pdf".
		if (contentDisposition.contains("filename")) {
			String[] ss = contentDisposition.replace("\"", "").split(";");
			for (int i = 0; i < ss.length; i++) {
				if (ss[i].toLowerCase().contains("filename") && ss[i].toLowerCase().contains("=")) {
					String[] fn = ss[i].split("=");
					// A value that itself contains "=" yields more than two pieces, and then no
					// dialog is shown at all.
					if (fn.length == 2) {
						final String fileName = fn[1].replace("%20", "");
						MDUtil.confirm(WebActivity.this, R.string.down_tip, "确定下载 " + fileName + "?", R.string.cancel, new SweetAlertDialog.OnSweetClickListener() {

							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								UIHelper.openDownLoadService(WebActivity.this, url, fileName);
								ToastUtils.showShort("开始下载...");
							}
						});
					}
					// Only the first part holding both "filename" and "=" is used.
					break;
				}
			}
		} else {
			// Without a filename in the header, the name is taken from the URL.
			final String fileName = StringUtils.getFileNameByUrl(url);
			MDUtil.confirm(WebActivity.this, R.string.down_tip, "确定下载 " + fileName + "?", R.string.cancel, new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					UIHelper.openDownLoadService(WebActivity.this, url, fileName);
					ToastUtils.showShort("开始下载...");
				}
			});
		}

	}

	/**
	 * 设置当前页面分享标题，图片和描述
	 *
	 * @param shareTitle  标题
	 * @param shareImgUrl 图片
	 * @param shareDesc   描述
	 */
	public void setShareCurrPage(String shareTitle, String shareImgUrl, String shareDesc) {
		this.shareTitle = shareTitle;
		this.shareImgUrl = shareImgUrl;
		this.shareDesc = shareDesc;
	}


	/**
	 * Shows the progress bar, loads url into the given view and, for URLs containing "cache=true",
	 * remembers their host.
	 */
	protected void onUrlLoading(WebView webView, String url) {


		pb.setVisibility(View.VISIBLE);
		webView.loadUrl(url);

		//记录需要缓存的域名
		if (url.contains("cache=true")) {
			String host = StringUtils.getUrlDomain(url);
			if (StringUtils.isNotBlank(host)) {
				cacheUrls.add(host);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {


		// Back goes through page history first, then pops stacked WebViews; only when neither
		// applies does the default handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//这里重写返回键
			if (currWebview != null && currWebview.canGoBack()) {
				currWebview.goBack();
				return true;
			} else {
				if (removeLastWebView()) {
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Same order as the back key, for use when the page's history.back is redirected through the
	 * bridge.
	 */
	public void historyBack() {
		if (currWebview != null && currWebview.canGoBack()) {
			currWebview.goBack();

		} else {
			removeLastWebView();
		}
	}

	/**
	 * Returns true only when a stacked view was popped; the base view is kept because at least two
	 * views are required.
	 */
	private boolean removeLastWebView() {
		if (webViews != null && webViews.size() > 1) {
			WebView removeWebView = webViews.get(webViews.size() - 1);
			fl_webview.removeView(removeWebView);
			// Clears any horizontal offset so a reused view would not appear shifted.
			removeWebView.setX(0);
			webViews.remove(webViews.size() - 1);
			if (!webViews.isEmpty()) {
				currWebview = webViews.get(webViews.size() - 1);
				// The revealed view gets the current saved text size, which may have changed while
				// it was covered.
				onTouchResponse(PreferenceManager.getDefaultSharedPreferences(this).getInt("textSizeSection", 1));
				super.onResume();
			} else {
				currWebview = null;
			}
			return true;
		}
		return false;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Only the top WebView is resumed or paused with the activity.
		if (currWebview != null) {
			currWebview.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (currWebview != null) {
			currWebview.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		// Only the top view is destroyed; the stack reference is dropped before the activity tears
		// down.
		if (currWebview != null) {
			currWebview.destroy();
		}
		webViews = null;
		super.onDestroy();
	}

	private void detectAttachParent(WebView view) {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/**
	 * Routes navigations of the top view, injects history overrides and ad hiding after each page,
	 * and filters requests.
	 */
	private class webClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.print("url:" + url);

			// Non-HTTP(S) schemes are consumed and never loaded.
			if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1) {
				return true;
			}
			boolean isOverride = true;


			// Views other than the top one load links themselves.
			if (view == currWebview) {
				//拦截
				if (isRefreshing || url.contains("method=redirect") || url.contains("cache=true")) {
					// Returning false lets the WebView follow redirects and cache-marked URLs
					// directly.
					isOverride = false;
					if (url.contains("cache=true")) {
						String host = StringUtils.getUrlDomain(url);
						if (StringUtils.isNotBlank(host)) {
							cacheUrls.add(host);
						}
					}
				} else {
					// Links to remembered hosts are left to the WebView; all others are handled
					// here, either in a new stacked view or by reloading through onUrlLoading.
					isOverride = !isInterceptUrl(url);

					if (isOverride) {
						if (url.contains("trafficInfoMsg") || url.contains("complaint")) {
							loadNewUrl(url);
						} else {
							onUrlLoading(view, url);
						}
					}
				}
				isRefreshing = false;
				mCurrentUrl = url;
				return isOverride;
			}
			return false;
		}

		/**
		 * 判断是否拦截
		 */
		private boolean isInterceptUrl(String url) {

			// Substring match, so a host also matches any URL merely containing that text.
			for (String cache : cacheUrls) {
				if (url.contains(cache)) {
					return true;
				}
			}

			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Restarts the bar from zero for each page so the progress animation begins at the
			// left.
			pb.setProgress(0);
			pb.setVisibility(View.VISIBLE);

			super.onPageStarted(view, url, favicon);
		}


		@Override
		public void onPageFinished(WebView view, String url) {
			// Makes hidden stacked views visible once their first page ends.
			if (view != null)
				view.setVisibility(View.VISIBLE);
			// evaluateJavascript needs API 19; older versions run the same scripts as javascript:
			// URLs.
			if (Build.VERSION.SDK_INT >= 19) {
				view.evaluateJavascript("window.history.go = function(index){ mocApi.historyGo('-1');};", null);
				view.evaluateJavascript("window.history.back = function(){ mocApi.historyBack();};", null);
			} else {
				view.loadUrl("javascript:window.history.go = function(index){ mocApi.historyGo('-1');};");
				view.loadUrl("javascript:window.history.back = function(){ mocApi.historyBack();};");
			}
			// Turns image loading back on in case it was disabled while the page loaded.
			if (!view.getSettings().getLoadsImagesAutomatically()) {
				view.getSettings().setLoadsImagesAutomatically(true);
			}


			//设置底部广告不可见
			String touchJS = "javascript:" +
					"function setTop(){" +
					"document.querySelector('.ad-footer').style.display=\"none\";" +
					"}" +
					"setTop();";
			view.loadUrl(touchJS);


			// Resetting the flag lets onProgressChanged inject the history overrides again on the
			// next page.
			isInjectJs = false;
			super.onPageFinished(view, url);
		}


		/**
		 * Only XHR POSTs with a Content-Type are inspected, and only the first host in cacheUrls
		 * is compared; every path returns the default response.
		 */
		@TargetApi(21)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {


			//-------------------------------------广告 start-----------------------------------------
			if ("XMLHttpRequest".equals(request.getRequestHeaders().get("X-Requested-With"))
					&& StringUtils.isNotBlank(request.getRequestHeaders().get("Content-Type"))
					&& request.getMethod().equals("POST")) {

				for (String cache : cacheUrls) {
					if (!url.contains(cache)) {
						if (!ADFilterTool.hasAd(mContext, url)) {
							openMutiWebview = true;
							return super.shouldInterceptRequest(view, request);
						} else {
							openMutiWebview = false;
							return super.shouldInterceptRequest(view, request);
						}
					} else {
						openMutiWebview = false;
						return super.shouldInterceptRequest(view, request);
					}
				}

			}
			//-------------------------------------广告 end-------------------------------------------

			return super.shouldInterceptRequest(view, request);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String stringUrl) {
			// Matching runs on the lowercased URL, which is also what is passed on.
			String url = stringUrl.toLowerCase();
			for (String cache : cacheUrls) {
				if (url.contains(cache)) {
					return super.shouldInterceptRequest(view, url);
				}
			}
			// Ad URLs get an empty response with no MIME type, encoding or body, so nothing is
			// loaded.
			if (ADFilterTool.hasAd(mContext, url)) {//过滤广告
				return new WebResourceResponse(null, null, null);
			}
			return super.shouldInterceptRequest(view, url);
		}


		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Replaces the failed page with a red inline error message.
			view.loadDataWithBaseURL(null, "<span style=\"color:#FF0000\">加载失败，请稍后重试</span>", "text/html", "utf-8", null);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result intents go to the bridge so it can run a pending JavaScript callback; null data
		// is ignored.
		if (data != null) {
			HostJsScope.executeCallBack(data);
		}
	}

	private ArrayList<String> volume_sections;


	private void showBootmSheet() {

		//字号档位设置
		if (volume_sections == null) {
			// Labels for the four text-size sections, built once and reused.
			volume_sections = new ArrayList<>();
			volume_sections.add("小");
			volume_sections.add("标准");
			volume_sections.add("大");
			volume_sections.add("最大");
		}


		if (bottomView != null) {
			bottomView = null;
		}

		// A new sheet is built on every call; dismissal clears bottomView so back presses reach
		// the activity again.
		bottomView = new BottomView(this, R.style.BottomViewTheme_Transparent_bg, R.layout.bottom_set_text);
		bottomView.setAnimation(R.style.BottomToTopAnim);
		bottomView.showBottomView(true);
		bottomView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				bottomView = null;
			}
		});
		CustomSeekbar myCustomSeekBar = (CustomSeekbar) bottomView.getView().findViewById(R.id.myCustomSeekBar);
		myCustomSeekBar.initData(volume_sections);
		// The seekbar starts at the saved section, defaulting to 1, and reports changes to
		// onTouchResponse.
		myCustomSeekBar.setProgress(PreferenceManager.getDefaultSharedPreferences(this).getInt("textSizeSection", 1));
		myCustomSeekBar.setResponseOnTouch(this);
	}

	@Override
	public void onBackPressed() {
		// Back first closes the font sheet if one is showing.
		if (bottomView != null) {
			bottomView.dismissBottomView();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Chrome client that exposes HostJsScope to pages as mocApi, and handles location prompts,
	 * alerts, progress and titles.
	 */
	private class iWebViewClient extends InjectedChromeClient {


		public iWebViewClient(String injectedName, Class injectedCls) {
			super(injectedName, injectedCls);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
													   final GeolocationPermissions.Callback callback) {
			// 网页获取地理位置前先询问用户，授权只用于本次请求
			new SweetAlertDialog(WebActivity.this)
					.setTitleText(getString(R.string.dialog_title_system_msg))
					.setContentText(origin + " 请求获取您的位置")
					.setCancelText(getString(R.string.cancel))
					.setConfirmText("允许")
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							// The false retain flag means the answer covers this request only and
							// is not remembered.
							callback.invoke(origin, false, false);
							sweetAlertDialog.dismissWithAnimation();
						}
					})
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							callback.invoke(origin, true, false);
							sweetAlertDialog.dismissWithAnimation();
						}
					})
					.show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Shows the alert text in an app dialog, then leaves the JsResult to the base client.
			MDUtil.tip(WebActivity.this, "提示", message);
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);

			// At 100 the bar animates from its current value to full over 300 ms, then hides and
			// resets.
			if (progress == 100) {
				progressValues = new int[]{pb.getProgress(), 100};
				localValueAnimator = ValueAnimator.ofInt(progressValues);
				localValueAnimator.setDuration(300L);
				localValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						pb.setProgress((Integer) animation.getAnimatedValue());
						if ((int) animation.getAnimatedValue() == 100) {
							pb.setVisibility(View.GONE);
							pb.setProgress(0);
						}
					}
				});
				localValueAnimator.start();
			} else {
				// Non-increasing progress is ignored so the bar never moves backward.
				if (pb.getProgress() >= progress)
					return;
				progressBarAnimate(pb.getProgress(), progress);
			}

			//注入js 此处只能注入一次，
			if (!isInjectJs && progress >= 25) {
				isInjectJs = true;
				if (Build.VERSION.SDK_INT >= 19) {
					view.evaluateJavascript("window.history.go = function(index){ mocApi.historyGo('-1');};", null);
					view.evaluateJavascript("window.history.back = function(){ mocApi.historyBack();};", null);
				} else {
					view.loadUrl("javascript:window.history.go = function(index){ mocApi.historyGo('-1');};");
					view.loadUrl("javascript:window.history.back = function(){ mocApi.historyBack();};");
				}
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			//设置网页标题
			if (StringUtils.isNotBlank(title)) {
				// Blank titles are ignored, keeping the intent's title.
				WebActivity.this.title = title;
			}
			super.onReceivedTitle(view, title);
		}


	}

	private boolean isInjectJs = false;

	/**
	 * Animates the bar from progressStart to progressEnd over 300 ms, keeping it visible.
	 */
	private void progressBarAnimate(int progressStart, int progressEnd) {
		ValueAnimator valueAnimator = ValueAnimator.ofInt(progressStart, progressEnd);
		valueAnimator.setDuration(300L);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				pb.setVisibility(View.VISIBLE);
				pb.setProgress((Integer) animation.getAnimatedValue());
			}
		});
		valueAnimator.start();
	}

	/**
	 * 判断是否能加载新的WebView
	 */
	private boolean canLoadNewWebView() {
		// Refuses a new WebView when less than 20 MB of heap remains; for example, max 256 MB with
		// 240 MB used leaves 16 MB, so this returns false.
		int maxMemoryMb = (int) Runtime.getRuntime().maxMemory() / 1024 / 1024;
		int totalMemoryMb = (int) Runtime.getRuntime().totalMemory() / 1024 / 1024;
		if (maxMemoryMb - totalMemoryMb < 20) {
			return false;
		} else {
			return true;
		}
	}


}
