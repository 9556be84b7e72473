package jp.belsafen.pushapp.nahfkenn.fragments;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import jp.belsafen.pushapp.nahfkenn.App;
import jp.belsafen.pushapp.nahfkenn.IndexActivity;
import jp.belsafen.pushapp.nahfkenn.R;
import jp.belsafen.pushapp.nahfkenn.config.Config;

@SuppressLint("SetJavaScriptEnabled")
public class SettingFragment extends BaseFragment {

	private WebView mWebView;
	private ProgressBar mPrgbar;
	private String urlPath;

	protected App mApp;
	private IndexActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
		// The fragment must be created with a Bundle holding "urlPath"; without arguments
		// getArguments() returns null and this line throws.
		urlPath = getArguments().getString("urlPath");
		mApp = (App)getActivity().getApplication();
		mActivity = (IndexActivity)getActivity();

		mWebView = (WebView)rootView.findViewById(R.id.webview);
		mPrgbar = (ProgressBar)rootView.findViewById(R.id.prgBar);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override public void onPageStarted(WebView view, String url, Bitmap favicon){
				super.onPageStarted(view, url, favicon);

				mPrgbar.setVisibility(View.VISIBLE);
			}
			@Override public void onPageFinished(WebView view, String url){
				super.onPageFinished(view, url);
				mPrgbar.setVisibility(View.GONE);
			}
			@Override public boolean shouldOverrideUrlLoading(WebView view, String url){
				boolean r = true;
				if(url.startsWith("app://index")){
				
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean(Config.bootKey, true);
					// commit() writes synchronously, so the boot flag is stored before the
					// fragment is replaced.
					editor.commit();
					mApp.isBoot = true;
					
					Fragment fragment = new IndexFragment();
					mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
				}else{
					r = false;
				}
				return r;
			}
		});
		if(isConnected(getActivity())){
			mWebView.loadUrl(urlPath);
		}else{
			// msType is set before the handler is posted, so it already holds "connect" when
			// errHandler runs.
			msType = "connect";
			final Handler hdl = new Handler();
			hdl.postDelayed(new errHandler(),Config.errDelay);
		}
		
		return rootView;
	}
}
