/*
 * Shows the web page given by the urlPath argument in a WebView with back, forward, reload and
 * open-elsewhere buttons. onCreateView wires everything once: the action sheet dialog, the toolbar
 * buttons, a WebViewClient that routes links by scheme, a chrome client that feeds load progress
 * into the progress bar, and a touch listener that hides the toolbar while the finger moves up.
 * Page callbacks keep the back and forward buttons enabled only while the WebView history allows
 * them. onClick turns button taps into history moves, reloads or the dialog.
 */
package jp.belsafen.pushapp.nahfkenn.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import jp.belsafen.pushapp.nahfkenn.App;
import jp.belsafen.pushapp.nahfkenn.IndexActivity;
import jp.belsafen.pushapp.nahfkenn.R;
import jp.belsafen.pushapp.nahfkenn.config.Config;

/**
 * Fields are filled in onCreateView; touchY keeps the y of the last touch event so each move can
 * be compared with the one before it.
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility"}) public class FreeWebViewFragment extends BaseFragment implements View.OnClickListener {
	private WebView mWebView;
	private ProgressBar wPrgbar;
	private String urlPath;
	private ImageButton btnBack;
	private ImageButton btnForward;
	private ImageButton btnAction;
	private ImageButton btnReload;
	protected App mApp;
	private IndexActivity mActivity;
	private LinearLayout llToolbar;
	private ViewGroup actionView;
	private AlertDialog dialog;
	private float touchY;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_freewebview, container, false);

		// 外部ブラウザで開くためのアクションシートを生成
		actionView = (ViewGroup) inflater.inflate(R.layout.action_sheet, null);
		// The sheet's OK button opens urlPath in another app via ACTION_VIEW, which is the page
		// the fragment was created with rather than the page now shown; urlPath is read later in
		// this method but is only used when the button is tapped.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("");
		builder.setView(actionView);
		dialog = builder.create();
		Button btnOk = (Button) actionView.findViewById(R.id.ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Uri uri = Uri.parse(urlPath);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
		});
		Button btnCancel = (Button) actionView.findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		// 表示するURLを取得
		urlPath = getArguments().getString("urlPath");
		mApp = (App) getActivity().getApplication();
		mWebView = (WebView) view.findViewById(R.id.webview);
		wPrgbar = (ProgressBar) view.findViewById(R.id.wPrgbar);
		wPrgbar.setMax(100);
		btnBack = (ImageButton) view.findViewById(R.id.btnBack);
		btnForward = (ImageButton) view.findViewById(R.id.btnForward);
		btnAction = (ImageButton) view.findViewById(R.id.btnAction);
		btnReload = (ImageButton) view.findViewById(R.id.btnReload);
		btnBack.setOnClickListener(this);
		btnForward.setOnClickListener(this);
		btnAction.setOnClickListener(this);
		btnReload.setOnClickListener(this);
		mActivity = (IndexActivity) getActivity();
		llToolbar = (LinearLayout) view.findViewById(R.id.llToolBar);

		// When offline nothing is loaded; errHandler runs errDelay later with msType "connect".
		if (isConnected(getActivity())) {
			// A 1 percent initial scale with a wide viewport and overview mode makes the page open
			// zoomed out to the screen width.
			mWebView.setInitialScale(1);
			mWebView.getSettings().setBuiltInZoomControls(true);
			// ズーム(＋－)を画面に表示する
			mWebView.getSettings().setSupportZoom(true);

			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);

			mWebView.loadUrl(urlPath);
			// Progress starts at 0 for the first load.
			wPrgbar.setProgress(0);
		} else {
			msType = "connect";
			Handler hdl = new Handler();
			hdl.postDelayed(new errHandler(), Config.errDelay);
		}
		//javascriptを有効にする
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setWebViewClient(new WebViewClient() {
			// Holds the URL of the page load that started last. A link with an unknown scheme is
			// handed off to another app as the link itself.
			String startUrl;

			//読み込み開始時にこれがコールされる
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				startUrl = url;
				wPrgbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Hiding the bar here and showing it in onPageStarted keeps it visible only while
				// a page loads; the button states are refreshed after every finished load,
				// including loads reached by goBack or goForward.
				wPrgbar.setVisibility(View.GONE);

				if (mWebView.canGoBack()) {
					btnBack.setEnabled(true);
				} else {
					btnBack.setEnabled(false);
				}

				if (mWebView.canGoForward()) {
					btnForward.setEnabled(true);
				} else {
					btnForward.setEnabled(false);
				}

			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				// Returning true keeps the WebView from loading the URL itself: market links go to
				// another app, http and https get the default handling, which lets the WebView
				// load them, and any other scheme, for example mailto:, is stopped and handed off.
				boolean ret;

				// url判断
				if (url.startsWith("market:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					ret = true;
				} else if (url.startsWith("http:") || url.startsWith("https:")) {
					ret = super.shouldOverrideUrlLoading(view, url);
				} else {
					view.stopLoading();
					if (!"".equals(startUrl)) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					}
					ret = true;
				}
				return ret;
			}

			// Same routing as the String overload, for Android N and later, where the WebView
			// passes a WebResourceRequest instead.
			@TargetApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
				boolean ret;
				String url = request.getUrl().toString();
				// url判断
				if (url.startsWith("market:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					ret = true;
				} else if (url.startsWith("http:") || url.startsWith("https:")) {
					ret = super.shouldOverrideUrlLoading(view, request);
				} else {
					view.stopLoading();
					if (!"".equals(startUrl)) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					}
					ret = true;
				}
				return ret;
			}
		});
		mWebView.setWebChromeClient(new customWebChromeClient());
		mWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Compares with the previous event's y: touchY 300 and y 280 means the finger
				// moved up, so the toolbar is hidden; returning false leaves the touch to the
				// WebView for scrolling and zoom.
				float y = event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if (touchY > y) {
						llToolbar.setVisibility(View.GONE);
					} else {
						llToolbar.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
				// Stored on every event, including ACTION_DOWN, so the first move of a gesture is
				// compared with where that gesture began.
				touchY = y;
				return false;
			}
		});

		return view;
	}

	// Called from customWebChromeClient with values from 0 to 100, matching setMax(100).
	public void setValue(int progress) {
		wPrgbar.setProgress(progress);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
				break;
			case R.id.btnForward:
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
				break;
			case R.id.btnAction:
				dialog.show();
				break;
			case R.id.btnReload:
				mWebView.reload();
				break;
			// Any other view id is passed on to the activity's own click handling.
			default:
				mActivity.onClick(v);
		}
	}

	// Forwards each load progress change to setValue, so the bar follows the page from 0 to 100.
	private class customWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			FreeWebViewFragment.this.setValue(newProgress);
		}

	}

}
