/*
 * Runs the first-start screen: tapping the next button registers the app's token with the server
 * in the background and then moves on to a web registration page. AsyncRegistToken posts the
 * client ID and mApp.token to Config.tokenURL through the shared HttpRequest and reads the "next"
 * URL from the JSON reply. It stores that URL in preferences under Config.regURLKey and on
 * App.registURL, then calls displayNext, which replaces the content frame with a SettingFragment
 * pointed at it. Taps while offline skip the request and post the base fragment's errHandler after
 * Config.errDelay.
 */
package jp.belsafen.pushapp.nahfkenn.fragments;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.belsafen.pushapp.nahfkenn.App;
import jp.belsafen.pushapp.nahfkenn.IndexActivity;
import jp.belsafen.pushapp.nahfkenn.R;
import jp.belsafen.pushapp.nahfkenn.config.Config;
import jp.belsafen.pushapp.nahfkenn.httpRequest.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class StartFragment extends BaseFragment
{
	private IndexActivity mActivity;
	protected App mApp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.fragment_start, container, false);
		mApp = (App)getActivity().getApplication();
		getActivity().getActionBar().hide();
		mActivity = (IndexActivity)getActivity();
		ImageView btnRegist = (ImageView)rootView.findViewById(R.id.btnNext);
		btnRegist.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(isConnected(getActivity())){
					AsyncRegistToken task = new AsyncRegistToken();
					task.execute();
				}else{
					msType = "connect";
					final Handler hdl = new Handler();
					hdl.postDelayed(new errHandler(),Config.errDelay);
				}
			}
		});
		return rootView;
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	public void displayNext(){
		// An empty registURL means no next page is known, so the screen stays as it is; the value
		// is set in onPostExecute or is whatever App already held.
		if(mApp.registURL.length() != 0){
			Fragment fragment = new SettingFragment();
			Bundle bundle = new Bundle();
			bundle.putString("urlPath", mApp.registURL);
			// "jsonKey" is passed along, though SettingFragment reads only "urlPath".
			bundle.putString("jsonKey", "setting");
			fragment.setArguments(bundle);
			mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		}
	}

	public class AsyncRegistToken extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			HttpRequest httpRequest;
			httpRequest = HttpRequest.getInstance();
			// Form-encoded body such as client=<clientID>&token=<token>&dummy=f&os=Android; the
			// values are inserted as they are, without URL encoding.
			String param = "client=" + mApp.getString(R.string.clientID) + "&token=" + mApp.token + "&dummy=f&os=Android";
			httpRequest.setBaseURL(Config.tokenURL);
	  		httpRequest.setParam(param);
	  		return httpRequest.getResponse();
		}
		
		@Override
		protected void onPostExecute(String download) {
			// A null reply means HttpRequest caught a failure; nothing is stored and the screen
			// does not move.
			if(download != null){
				JSONObject json;
				try {
					json = new JSONObject(download);
					String next = json.getString("next");
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mApp);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString(Config.regURLKey, next);
					editor.commit();
					mApp.registURL = next;
					// A screen left or rotated meanwhile keeps the URL and shows nothing.
					if (isAdded()) {
						displayNext();
					}
					
				} catch (JSONException e) {
					// A reply that is not JSON or lacks "next" ends here, leaving preferences and
					// registURL unchanged.
					e.printStackTrace();
				}
			}
		}
	}
}
