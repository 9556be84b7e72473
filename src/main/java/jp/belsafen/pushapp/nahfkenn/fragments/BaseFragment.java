/*
 * Base fragment that reads the shared App.settingData when its view is built. It converts seven
 * dotted colour strings into Android colour ints for subclasses to use, and paints the parent
 * container with the content background colour. It also provides a Runnable that shows a dialog
 * for the current msType, and a static check for an active network connection.
 */
package jp.belsafen.pushapp.nahfkenn.fragments;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.belsafen.pushapp.nahfkenn.App;
import jp.belsafen.pushapp.nahfkenn.R;
import jp.belsafen.pushapp.nahfkenn.dataAccess.DataAccess;
import jp.belsafen.pushapp.nahfkenn.dialog.Dialogs;

public class BaseFragment extends Fragment {
	protected App mApp;
	protected String msType = null;
	protected int hbColor;			// アクションバーの色
	protected int hfColor;			// アクションバーの文字色
	protected int icColor;			// アクションバーのアイコンの色
	protected int sbColor;			// スライドメニュー背景色
	protected int sfColor;			// スライドメニュー文字色
	protected int cbColor;			// カスタム背景色
	protected int cfColor;			// カスタム文字色
	
	/**
	 * Android recreates fragments through a public no-argument constructor, so this constructor
	 * must stay.
	 */
	public BaseFragment() {

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView;
		
		rootView = inflater.inflate(R.layout.content_frame, container, false);
		// アプリケーションコンテキストの取得
		mApp = (App)getActivity().getApplication();
		// アプリデーター取得
		DataAccess aData = mApp.settingData;
		// それぞれの色を取得
		String[] color;
		// Each string must have the form red.green.blue. For example, "12.34.56" splits into
		// ["12","34","56"] and gives Color.rgb(12,34,56). A null string, fewer than three parts or
		// a non-number throws an exception. Limit 0 drops trailing empty parts, so "12.34." yields
		// only two parts.
		color = aData.getHBcolor().split("\\.", 0);
		hbColor = Color.rgb(Integer.valueOf(color[0]), Integer.valueOf(color[1]), Integer.valueOf(color[2]));
		color = aData.getHFcolor().split("\\.", 0);
		hfColor = Color.rgb(Integer.valueOf(color[0]), Integer.valueOf(color[1]), Integer.valueOf(color[2]));
		color = aData.getICcolor().split("\\.", 0);
		icColor = Color.rgb(Integer.valueOf(color[0]), Integer.valueOf(color[1]), Integer.valueOf(color[2]));
		color = aData.getSBcolor().split("\\.", 0);
		sbColor = Color.rgb(Integer.valueOf(color[0]), Integer.valueOf(color[1]), Integer.valueOf(color[2]));
		color = aData.getSFcolor().split("\\.", 0);
		sfColor = Color.rgb(Integer.valueOf(color[0]), Integer.valueOf(color[1]), Integer.valueOf(color[2]));
		color = aData.getCBcolor().split("\\.", 0);
		cbColor = Color.rgb(Integer.valueOf(color[0]), Integer.valueOf(color[1]), Integer.valueOf(color[2]));
		color = aData.getCFcolor().split("\\.", 0);
		cfColor = Color.rgb(Integer.valueOf(color[0]), Integer.valueOf(color[1]), Integer.valueOf(color[2]));
		// フラグメントの背景色に適用
		container.setBackgroundColor(cbColor);
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public class errHandler implements Runnable {
		/**
		 * The dialog type is read from msType when run executes, so set msType before posting this
		 * Runnable.
		 */
		@Override
		public void run() {
			// ダイアログの表示
			Dialogs.dispDialog(getActivity(), msType);
		}
	}
	
	public static boolean isConnected(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMgr.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network, so the method returns false.
		return (info != null) ? conMgr.getActiveNetworkInfo().isConnected() : false;
	}
}
