package jp.belsafen.pushapp.nahfkenn.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import jp.belsafen.pushapp.nahfkenn.App;
import jp.belsafen.pushapp.nahfkenn.IndexActivity;
import jp.belsafen.pushapp.nahfkenn.R;
import jp.belsafen.pushapp.nahfkenn.config.Config;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewFragment extends BaseFragment {

	private WebView mWebView;
	private ProgressBar mPrgbar;
	private String urlPath;
	private String jsonKey;
	private IndexActivity mActivity;
	protected App mApp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);

		mApp = (App)getActivity().getApplication();
		mActivity = (IndexActivity)getActivity();
		// Both "urlPath" and "jsonKey" must be in the arguments; a null jsonKey throws at the
		// logging and equals checks below.
		urlPath = getArguments().getString("urlPath");
		jsonKey = getArguments().getString("jsonKey");
		Log.d("jsonKey",jsonKey);
		View rootView;
		// Only "coupon", "shop" and "setting" get the plain layout. Any other key, for example
		// "news", gets the pull-to-refresh layout, whose inner WebView comes from
		// getRefreshableView, so the setup below applies to either layout.
		if(!jsonKey.equals("coupon") && !jsonKey.equals("shop") && !jsonKey.equals("setting")){
			rootView = inflater.inflate(R.layout.fragment_pullwebview, container, false);
			PullToRefreshWebView pullWebView = (PullToRefreshWebView)rootView.findViewById(R.id.pull_refresh_webView);
			mWebView = pullWebView.getRefreshableView();
		}else{
			rootView = inflater.inflate(R.layout.fragment_webview, container, false);
			mWebView = (WebView)rootView.findViewById(R.id.webview);
		}
		
		// The key travels with the WebView as its tag, including to webViewBack.
		mWebView.setTag(jsonKey);
		
		Log.d("urlPath",urlPath);
		mPrgbar = (ProgressBar)rootView.findViewById(R.id.prgBar);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// DOM storage data goes under the app-private "localstorage" directory, which getDir
		// creates if it does not exist yet.
		String databasePath = mApp.getApplicationContext().getDir("localstorage", Context.MODE_PRIVATE).getPath();
		mWebView.getSettings().setDomStorageEnabled(true);  
		mWebView.getSettings().setDatabasePath(databasePath); 
		mWebView.setWebViewClient(new WebViewClient(){
			@Override public void onPageStarted(WebView view, String url, Bitmap favicon){
				super.onPageStarted(view, url, favicon);

				mPrgbar.setVisibility(View.VISIBLE);
			}
			@Override public void onPageFinished(WebView view, String url){
				super.onPageFinished(view, url);
				mPrgbar.setVisibility(View.GONE);
				// Runs after each finished load, including pages reached by following links, so
				// the activity receives the view once its current page is done.
				mActivity.webViewBack(mWebView);
			}
			@Override public boolean shouldOverrideUrlLoading(WebView view, String url){
				boolean r = true;
				Log.d("urlPath",url);
				if(url.startsWith("app://index")){
					
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean(Config.bootKey, true);
					editor.commit();
					mApp.isBoot = true;
					
					Fragment fragment = new IndexFragment();
					mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
				}else if(url.startsWith("mailto:") ||
						 url.startsWith("tel:")){	
					// Returning true afterwards keeps the WebView from trying to load these
					// schemes itself.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}else{
					// Every other URL is left to the WebView to load.
					r = false;
				}
				return r;
			}
		});
		if(isConnected(getActivity())){
			mWebView.loadUrl(urlPath);
		}else{
			msType = "connect";
			final Handler hdl = new Handler();
			hdl.postDelayed(new errHandler(),Config.errDelay);
		}
		return rootView;
	}
}
