/*
 * Loads a JSON list from urlPath through a loader, keeps the array stored under jsonKey and shows
 * each entry as a thumbnail and title in a pull-to-refresh grid. refresh starts a load,
 * onCreateLoader builds the request, and onLoadFinished parses the reply, sets a fresh adapter and
 * frees the loader so the next pull fetches again. Tapping a cell opens GalleryDetailFragment with
 * the raw JSON text, the key and the position, so the detail screen reads the same data. cateFlg,
 * set from the arguments, decides whether query parameters are sent and how the detail screen is
 * pushed.
 */
package jp.belsafen.pushapp.nahfkenn.fragments;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import jp.belsafen.pushapp.nahfkenn.App;
import jp.belsafen.pushapp.nahfkenn.IndexActivity;
import jp.belsafen.pushapp.nahfkenn.R;
import jp.belsafen.pushapp.nahfkenn.config.Config;
import jp.belsafen.pushapp.nahfkenn.dataAccess.DataAccess;
import jp.belsafen.pushapp.nahfkenn.httpRequest.DownloadBitmapTask;
import jp.belsafen.pushapp.nahfkenn.httpRequest.HttpRequest;
import jp.belsafen.pushapp.nahfkenn.httpRequest.HttpRequestLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams") public class GalleryListFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, LoaderManager.LoaderCallbacks<String> {
	protected App mApp;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private JSONObject rootObj;
	private JSONArray dataArray;
	private String urlPath;
	private String selectKey;
	private String jsonKey;
	private String jsonString;
	private boolean cateFlg;
	private DataAccess userData;
	private ToggleButton togglePart;
	private ToggleButton toggleAll;
	/**
	 * Caches a grid cell's child views in the cell's tag so recycled cells skip findViewById.
	 */
	private static class ViewHolder {
		ImageView imgThumb;
		ProgressBar prgBar;
		TextView tvTitle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_gallerylist, container, false);
		mApp = (App) getActivity().getApplication();

		// 表示するURLとキーを取得
		urlPath = getArguments().getString("urlPath");
		jsonKey = getArguments().getString("jsonKey");
		cateFlg = false;
		// cateFlg is optional and stays false when the argument is absent.
		if (getArguments().containsKey("cateFlg")) {
			cateFlg = getArguments().getBoolean("cateFlg");
		}

		userData = mApp.userData;

		mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
		mGridView = mPullRefreshGridView.getRefreshableView();

		// リフレッシュのリスナ
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			// 下引き
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				refresh();
			}

			// 上引き（上へのリフレッシュは無効）
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			}
		});

		// タップしたときのリスナ
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// jsonString holds the text of the last load that parsed, so the position indexes
				// the same array the grid shows.
				IndexActivity iac = (IndexActivity) getActivity();
				Bundle bundle = new Bundle();
				bundle.putString("jsonKey", jsonKey);
				bundle.putString("jsonString", jsonString);
				bundle.putInt("position", position);

				Fragment fragment = new GalleryDetailFragment();
				fragment.setArguments(bundle);
				// In category mode the detail replaces content_frame directly and is put on the
				// back stack; otherwise the activity's switchContentAddBackStack does the switch
				// with jsonKey.
				if (cateFlg) {
					iac.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
				} else {
					iac.switchContentAddBackStack(fragment, jsonKey);
				}

			}
		});
		LinearLayout llPart = (LinearLayout) view.findViewById(R.id.llPart);
		// selectKey is "part" only for a user whose part flag is "t" outside category mode; every
		// other case asks for "all".
		if (userData.getUserPart().equals("t") && cateFlg == false) {
			llPart.setVisibility(View.GONE);
			selectKey = "part";
		} else {
			llPart.setVisibility(View.GONE);
			selectKey = "all";
		}
		// Starts the first load as soon as the view exists; later loads come from pulling down or
		// from the toggles.
		this.refresh();
		return view;
	}

	private void refresh() {
		if (isConnected(getActivity())) {
			// Each grid has its own loader id in the activity's loader manager, so it never takes
			// over another screen's load. initLoader reuses an existing loader with that id.
			// Destroying it in onLoadFinished is what makes the next refresh fetch again.
			getActivity().getLoaderManager().initLoader(hashCode(), null, this);
		} else {
			msType = "connect";
			Handler hdl = new Handler();
			hdl.postDelayed(new errHandler(), Config.errDelay);
		}
	}

	@Override
	public HttpRequestLoader onCreateLoader(int id, Bundle args) {
		// With clientID abc, token xyz and selectKey all, param becomes
		// client=abc&token=xyz&select=all; in category mode it stays empty.
		String param = "";
		if (cateFlg == false) {
			// Query parameters are sent only outside category mode, where selectKey may be "part",
			// as in AsyncListData.
			param = "client=" + getString(R.string.clientID) + "&token=" + mApp.token + "&select=" + selectKey;
		}
		return new HttpRequestLoader(getActivity().getApplication(), urlPath, param);
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		// A grid that was left before its data came has no activity any more.
		if (getActivity() == null) {
			return;
		}
		// When the reply is null or does not parse, the adapter already set stays and the grid
		// keeps its old entries.
		if (data != null) {
			boolean ret = this.initializeData(data);
			if (ret) {
				//GridViewに追加
				mGridView.setAdapter(new gridAdapter(getActivity()));
			}
		}
		// On null data too the pull indicator is completed and the loader is freed.
		mPullRefreshGridView.onRefreshComplete();
		getActivity().getLoaderManager().destroyLoader(loader.getId());

	}
	@Override
	public void onLoaderReset(Loader<String> loader) {
	}

	/**
	 * Returns false only when parsing or the key lookup throws; a null string skips parsing and
	 * counts as success.
	 */
	public boolean initializeData(String json) {
		boolean Ret = false;
		if (json != null) {
			try {
				// The raw text is stored only once it parses, so it always matches dataArray.
				rootObj = new JSONObject(json);
				dataArray = rootObj.getJSONArray(jsonKey);
				jsonString = json;
			} catch (JSONException e) {
				e.printStackTrace();
				return Ret;
			}
		}
		return true;
	}

	/**
	 * Does the same fetch as the loader, on a background thread, through the instance from
	 * HttpRequest.getInstance; the base URL and parameters must be set on that instance before
	 * getResponse, since it holds them.
	 */
	public class AsyncListData extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			HttpRequest httpRequest = HttpRequest.getInstance();
			String param = "";
			if (cateFlg == false) {
				param = "client=" + getString(R.string.clientID) + "&token=" + mApp.token + "&select=" + selectKey;
			}
			httpRequest.setBaseURL(urlPath);
			httpRequest.setParam(param);
			return httpRequest.getResponse();
		}

		/**
		 * Runs on the UI thread, parses the reply, swaps in a new adapter on success and always
		 * ends the pull indicator.
		 */
		protected void onPostExecute(String download) {
			boolean ret = GalleryListFragment.this.initializeData(download);
			if (ret) {
				//GridViewに追加
				mGridView.setAdapter(new gridAdapter(getActivity()));
			}
			mPullRefreshGridView.onRefreshComplete();
		}

	}

	public class gridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public gridAdapter(Context context) {
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Zero cells until a load has parsed.
			return dataArray == null ? 0 : dataArray.length();
		}

		@Override
		public JSONObject getItem(int position) {
			return dataArray == null ? null : dataArray.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject jsonObj = new JSONObject();
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gallery_item, null);
				holder = new ViewHolder();
				holder.imgThumb = (ImageView) convertView.findViewById(R.id.imgGallery);
				holder.prgBar = (ProgressBar) convertView.findViewById(R.id.prgBar);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvTitle.setTextColor(cfColor);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each call, including one for a recycled cell, starts a new thumbnail download into
			// that cell's image view with its own progress bar; a missing "image" key skips the
			// title as well.
			try {
				jsonObj = dataArray.getJSONObject(position);
				DownloadBitmapTask task;
				task = new DownloadBitmapTask(holder.imgThumb, holder.prgBar, getActivity());
				task.execute(jsonObj.getString("image"));
				holder.tvTitle.setText(jsonObj.getString("title"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * The pressed toggle turns black, the other turns gray, and selectKey follows it; refresh then
	 * fetches with the new key, but a load still running keeps the parameters it started with,
	 * since initLoader reuses that loader.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == togglePart) {
			togglePart.setBackgroundColor(Color.BLACK);
			selectKey = "part";
			toggleAll.setBackgroundColor(Color.GRAY);
		}
		if (buttonView == toggleAll) {
			toggleAll.setBackgroundColor(Color.BLACK);
			selectKey = "all";
			togglePart.setBackgroundColor(Color.GRAY);
		}
		this.refresh();
	}

}
