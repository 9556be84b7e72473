/*
 * Member-continuation screen: the user enters a member number and a password, and a successful
 * reply marks the app as booted and replaces this screen with IndexFragment. onCreateView hides
 * the action bar, makes Enter in either field only close the keyboard, and wires up the next
 * button. The button checks the network, then both fields, and then runs AsyncContinue, which
 * posts the token, the password as approval and the number as mno to Config.continueURL.
 * onPostExecute reads "regist" from the JSON reply. "OK" stores Config.bootKey, sets mApp.isBoot
 * and calls displayNext; any other value shows Config.continueErr.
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

import jp.belsafen.pushapp.nahfkenn.App;
import jp.belsafen.pushapp.nahfkenn.IndexActivity;
import jp.belsafen.pushapp.nahfkenn.R;
import jp.belsafen.pushapp.nahfkenn.config.Config;
import jp.belsafen.pushapp.nahfkenn.dialog.Dialogs;
import jp.belsafen.pushapp.nahfkenn.httpRequest.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ContinueFragment extends BaseFragment {
	protected App mApp;
	private EditText editMemNo;
	private EditText editMemPass;
	private InputMethodManager inputMethodManager;
	/**
	 * Kept from onCreateView so that displayNext can use it after the background request finishes.
	 */
	private IndexActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	super.onCreateView(inflater,container,savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_continue, container, false);
        
        mApp = (App) getActivity().getApplication();
        
        getActivity().getActionBar().hide();
        
        mActivity = (IndexActivity) getActivity();
        
        editMemNo = (EditText) rootView.findViewById(R.id.editMemNo);
        
        editMemPass = (EditText) rootView.findViewById(R.id.editMemPass);
        
        inputMethodManager = (InputMethodManager)getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        
        editMemNo.setOnKeyListener(new View.OnKeyListener() {
		   
		   @Override
		   public boolean onKey(View v, int keyCode, KeyEvent event) {
		        //イベントを取得するタイミングには、ボタンが押されてなおかつエンターキーだったときを指定
		        if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
		 
		            //キーボードを隠す
		            inputMethodManager.hideSoftInputFromWindow(editMemNo.getWindowToken(), 0);
		            
		            // Returning true consumes Enter, so the key only hides the keyboard and never
		            // reaches the field. Other keys return false and pass through.
		            return true;
		            
		        }
		        return false;
		    }
		});
        
        
        
        editMemPass.setOnKeyListener(new View.OnKeyListener() {
		   
		   @Override
		   public boolean onKey(View v, int keyCode, KeyEvent event) {
		        //イベントを取得するタイミングには、ボタンが押されてなおかつエンターキーだったときを指定
		        if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
		 
		            //キーボードを隠す
		            inputMethodManager.hideSoftInputFromWindow(editMemPass.getWindowToken(), 0);
		            
		            return true;
		            
		        }
		        return false;
		    }
		});
        
        
      //送信ボタン
        ImageView btnRegist = (ImageView)rootView.findViewById(R.id.btnNext);
        //リスナー登録
        btnRegist.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // ネットワーク接続状態チェック
                if(isConnected(getActivity()) == false){
                	// When offline, the connection error is shown after Config.errDelay and
                	// nothing is sent.
                	msType = "connect";
                    Handler hdl = new Handler();
                    hdl.postDelayed(new errHandler(), Config.errDelay);
                }else{
                	// The checks run in order and only the first empty field gets a dialog; the
                	// password is checked only once a number has been entered.
                	if(editMemNo.getText().length() == 0){
                		Dialogs.showDialog(getActivity(), Config.enteredTitle, Config.memNoEntered);
                	}else if(editMemPass.getText().length() == 0){
                        Dialogs.showDialog(getActivity(), Config.enteredTitle, Config.memPassEntered);
                	}else{
                        //データ送信を非同期で行うAsyncTaskを呼び出す
                    	AsyncContinue task = new AsyncContinue();
                    	// Each tap with both fields filled starts a new request.
                    	task.execute();
                	}

                }
            }
        });

        return rootView;
    }

    /**
     * 非同期処理 - 子スレッドを立ち上げてHTTP通信する
     *
     */
    public class AsyncContinue extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // URLアクセス
            HttpRequest httpRequest = HttpRequest.getInstance();
            // Both typed values are URL-encoded because they are joined into a query-style string;
            // the token is appended as it is.
            String param = "token="+mApp.token+"&approval="+encodeParam(editMemPass.getText().toString())+"&dummy=f&mno="+encodeParam(editMemNo.getText().toString());
            					httpRequest.setBaseURL(Config.continueURL);
            					httpRequest.setParam(param);
            return httpRequest.getResponse();
        }

        /**
         * Example: "a b&c" becomes "a+b%26c". UTF-8 is supported on every Java platform, so the
         * fallback to the raw value does not occur in practice.
         */
        private String encodeParam(String value) {
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return value;
            }
        }

        /*
         * バックグラウンド処理完了後、UIスレッド上で実行される
         */
        @Override
        protected void onPostExecute(String download){
        	// A null reply shows nothing. A reply that is not JSON or has no "regist" key is only
        	// logged.
        	if(download != null){
	        	try {
	        		JSONObject rootObj;
					 rootObj = new JSONObject(download);
					 String res = rootObj.getString("regist");
		        	 if(res.equals("OK")){
		        	        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mApp);  //SharedPreferenceインスタンス作成
		        	        SharedPreferences.Editor editor = pref.edit();
		        	            // commit writes the flag synchronously before mApp.isBoot is set,
		        	            // so the stored and in-memory flags agree once this block returns.
		        	            editor.putBoolean(Config.bootKey, true);
		        	            editor.commit();
		        	            
		        	            mApp.isBoot = true;
		        	            
		        	            // A screen left or rotated meanwhile keeps the flag and shows nothing.
		        	            if (isAdded()) {
		        	                displayNext();
		        	            }
		        	     }else if (isAdded()){
		        	    	 Dialogs.showDialog(getActivity(), Config.errTitle, Config.continueErr);
		        	     }
				} catch (JSONException e) {
					e.printStackTrace();
				}

        	 }
        }
    }
    /**
     * Replaces the whole content frame without adding a back-stack entry, so Back does not return
     * to this screen.
     */
    public void displayNext(){
    	 Fragment fragment = new IndexFragment();


         mActivity.getSupportFragmentManager()
                 .beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
    
    
    @Override
	public void onResume() {
		super.onResume();
	}
}
