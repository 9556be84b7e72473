/*
 * Runs registration with the token held in mApp. The screen hides the action bar and offers an
 * optional invitation-code field. The Next button does one of three things: when offline it
 * schedules errHandler; with a code it sends that code and the token to Config.inviteURL;
 * otherwise it goes straight to token registration. Token registration posts the client id and
 * token to Config.tokenURL and stores the returned "next" URL in default SharedPreferences under
 * Config.regURLKey and in mApp.registURL. displayNext then replaces the content with a
 * SettingFragment that loads that URL. An accepted invite chains into token registration; a
 * refused one shows an error dialog.
 */
package jp.belsafen.pushapp.nahfkenn.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.belsafen.pushapp.nahfkenn.App;
import jp.belsafen.pushapp.nahfkenn.IndexActivity;
import jp.belsafen.pushapp.nahfkenn.R;
import jp.belsafen.pushapp.nahfkenn.config.Config;
import jp.belsafen.pushapp.nahfkenn.dialog.Dialogs;
import jp.belsafen.pushapp.nahfkenn.httpRequest.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistFragment extends BaseFragment {
	protected App mApp;

	private IndexActivity mActivity;
	private EditText editInvitedId;
	private InputMethodManager inputMethodManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
      	Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_regist, container, false);
		mApp = (App) getActivity().getApplication();
		getActivity().getActionBar().hide();
		
		mActivity = (IndexActivity) getActivity();

		editInvitedId = (EditText) rootView.findViewById(R.id.editInvitedId);
		inputMethodManager = (InputMethodManager)getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE); 

		// Consumes only the key-down of Enter and hides the soft keyboard; every other key or
		// action returns false and is handled by the field as usual.
		editInvitedId.setOnKeyListener(new View.OnKeyListener() {
   			@Override
   			public boolean onKey(View v, int keyCode,
      				KeyEvent event) {
      			boolean ret = false;
      			if (event.getAction() == KeyEvent.ACTION_DOWN) {
         			if (keyCode == KeyEvent.KEYCODE_ENTER) {
           				inputMethodManager.hideSoftInputFromWindow(editInvitedId.getWindowToken(), 0);
           				ret = true;
         			}
     			 }
     			return ret;
   			}
		});

		ImageView btnRegist = (ImageView) rootView.findViewById(R.id.btnNext);
		btnRegist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When offline no request is sent, and errHandler runs errDelay later with msType
				// set to "connect".
				if(!isConnected(getActivity())) {
					msType = "connect";
					Handler hdl = new Handler();
					hdl.postDelayed(new errHandler(), Config.errDelay);
				} else if(editInvitedId.getText().length()>0) {
					AsyncRegistInvite task = new AsyncRegistInvite();
					task.execute();
				} else {
					AsyncRegistToken task = new AsyncRegistToken();
					task.execute();
				}
			}
		});

		return rootView;
	}

	public void onResume(){
		super.onResume();
	}

	/**
	 * Does nothing while registURL is empty. It swaps the screen with a plain replace, so no title
	 * or tag reaches IndexActivity the way switchContent would pass them.
	 */
	public void displayNext(){
		if (mApp.registURL.length() != 0){
			Fragment fragment = new SettingFragment();
			Bundle bundle = new Bundle();
			bundle.putString("urlPath", mApp.registURL);
			bundle.putString("jsonKey", "setting");
			fragment.setArguments(bundle);
			mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		}
	}

	public class AsyncRegistToken extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// HttpRequest comes from getInstance, so the base URL and parameters are set on it
			// right before getResponse reads them; the same steps repeat in AsyncRegistInvite.
			HttpRequest httpRequest = HttpRequest.getInstance();
			String param = "client=" + mApp.getString(R.string.clientID) +
					"&token=" + mApp.token +
					"&dummy=f&os=Android";
			httpRequest.setBaseURL(Config.tokenURL);
			httpRequest.setParam(param);
			return httpRequest.getResponse();
		}

		@Override
		protected void onPostExecute(String download) {
			if (download != null) {
				try {
					JSONObject object = new JSONObject(download);
					String next = object.getString("next");
					SharedPreferences pref =
							PreferenceManager.getDefaultSharedPreferences(mApp);
					SharedPreferences.Editor editor = pref.edit();
					// commit writes synchronously, so the URL is stored before the next screen
					// appears; mApp.registURL is set as well because displayNext reads it from
					// there.
					editor.putString(Config.regURLKey, next);
					editor.commit();
					mApp.registURL = next;
					// A screen left or rotated meanwhile keeps the URL and shows nothing.
					if (isAdded()) {
						displayNext();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class AsyncRegistInvite extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			HttpRequest httpRequest = HttpRequest.getInstance();
			String approval = editInvitedId.getText().toString();
			try {
				// user input must not inject further form parameters
				approval = URLEncoder.encode(approval, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// With the encoding above, a code such as "a&b" is sent as "a%26b" instead of starting
			// a second parameter.
			String param = "token=" + mApp.token +
					"&approval=" + approval;
			httpRequest.setBaseURL(Config.inviteURL);
			httpRequest.setParam(param);
			return httpRequest.getResponse();
		}

		@Override
		protected void onPostExecute(String download) {
			if (download != null) {
				try {
					JSONObject object = new JSONObject(download);
					String regist = object.getString("regist");
					// Any value other than "OK" counts as a refusal; a response without a "regist"
					// key throws JSONException and is only logged.
					if(regist.equals("OK")) {
						// An accepted code still goes through token registration, which fetches
						// the next URL and shows the settings screen.
						AsyncRegistToken task = new AsyncRegistToken();
						task.execute();
					} else if (isAdded()) {
						// The dialog and the cleared field appear only while the fragment is still
						// attached to its activity.
						Dialogs.showDialog(getActivity(), Config.errTitle, Config.inviteErr);
						editInvitedId.setText("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
