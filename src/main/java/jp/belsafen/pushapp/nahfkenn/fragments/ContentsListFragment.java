/*
 * Shows one level of a JSON-driven content list with pull-to-refresh and opens the next screen
 * when a row is tapped. onCreateView reads urlPath, jsonKey and cateFlg from the arguments, picks
 * selectKey and calls refresh, which starts an HttpRequestLoader keyed by this fragment's
 * hashCode. onLoadFinished parses the reply through initializeData into dataArray, the array found
 * under jsonKey, and sets a new listAdapter that reads dataArray directly for every row. A tapped
 * row's "next" value goes as urlPath to a gallery list, a nested list or a web view, chosen by
 * jsonKey and cateFlg.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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

@SuppressLint("InflateParams")
public class ContentsListFragment extends BaseFragment implements
                                            CompoundButton.OnCheckedChangeListener,
                                            LoaderManager.LoaderCallbacks<String> {
    protected App mApp;
    private DataAccess userData;        //DataAccessインスタンス
    /**
     * Request URL for the loader, taken from the "urlPath" argument.
     */
    private String urlPath;
    private String jsonKey;
    private ToggleButton togglePart;
    private ToggleButton toggleAll;
    /**
     * Sent as the select request parameter, and only for category lists; it holds "part" or "all".
     */
    private String selectKey;
    /**
     * True for a category level. It decides the request parameters, the faq row layout and which
     * screen a tap opens.
     */
    private boolean cateFlg;
    private PullToRefreshListView mListView;
    private JSONObject rootObj;
    /**
     * Array under jsonKey in the last parsed reply. It is null until the first successful parse,
     * and the adapter treats null as an empty list.
     */
    private JSONArray dataArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mApp = (App) getActivity().getApplication();

        this.urlPath = this.getArguments().getString("urlPath");
        this.jsonKey = this.getArguments().getString("jsonKey");
        // Without this key cateFlg stays false, so the list loads without the client, token and
        // select parameters.
        if(this.getArguments().containsKey("cateFlg")){
        	this.cateFlg = this.getArguments().getBoolean("cateFlg");        	
        }

        // DataAccessオブジェクト生成
        userData = mApp.userData;

        final View rootView = inflater.inflate(R.layout.pull_list_view,container,false);

        mListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_listView);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Item positions run one ahead of dataArray, so position 1 reads index 0. A row
            	// without "next" leaves next null, and the child is still opened with that null
            	// urlPath.
            	String next = null;
				try {
					next = dataArray.getJSONObject(position-1).getString("next");
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        Bundle bundle = new Bundle();
		        bundle.putString("urlPath", next);
		        bundle.putString("jsonKey", jsonKey);
		        // The child is never a category level, so taps in a nested list open web views.
		        bundle.putBoolean("cateFlg", false);

		        // Example: jsonKey "faq" with cateFlg true opens another ContentsListFragment. A
		        // tap in that list, where cateFlg is false, opens a WebViewFragment.
		        Fragment newContent;
		        if(jsonKey.equals("gallery") && cateFlg){
		        	newContent = new GalleryListFragment();
		        }else if((jsonKey.equals("menu") || jsonKey.equals("faq")) && cateFlg) {
		        	newContent = new ContentsListFragment();
		        }else{
		        	newContent = new WebViewFragment();
		        }
		        newContent.setArguments(bundle);
	        	switchFragment(newContent,jsonKey);
            }
        });
        LinearLayout llPart = (LinearLayout) rootView.findViewById(R.id.llPart);

		// Only a category list for a user whose part is "t" asks for "part"; every other list asks
		// for "all".
		if(userData.getUserPart().equals("t") && cateFlg){
			llPart.setVisibility(View.GONE);

			selectKey = "part";
		}else{
			llPart.setVisibility(View.GONE);

			selectKey = "all";
		}
		Log.d("selectKey", selectKey);

		// The first load starts here, so every freshly created view sends a request.
		refresh();

        return rootView;
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    // Fragment切り替え
	private void switchFragment(Fragment fragment,String jsonKey) {
		// Outside an IndexActivity a tap does nothing.
		if (getActivity() != null && getActivity() instanceof IndexActivity) {

			IndexActivity ac = (IndexActivity) getActivity();
			ac.switchContentAddBackStack(fragment,jsonKey);
		}
	}

	//JSONデータの解析
	public boolean initializeData(String json){
		// Returns false only when the reply is not a JSON object or has no array under jsonKey. A
		// null json returns true and keeps the previous dataArray. Example: jsonKey "menu" with
		// {"menu":[{...},{...}]} leaves dataArray holding two rows.
		boolean Ret = false;
		if(json != null){
			try{
				rootObj = new JSONObject(json);
				dataArray = rootObj.getJSONArray(this.jsonKey);
			}catch (JSONException e){
				e.printStackTrace();
				return Ret;
			}
		}
		return true;
	}

    //ListViewのAdapter
    private class listAdapter extends BaseAdapter {
        /**
         * Row views are inflated from list_row through this inflater. Count and items come
         * straight from the fragment's dataArray, so a new adapter is set after each parse.
         */
        private LayoutInflater inflater;

        public listAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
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


            final ViewHolder holder;
            // A new row caches its child views in a ViewHolder tag, and a recycled row reuses that
            // holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_row, null);
                holder = new ViewHolder();
                holder.imgThumb = (ImageView) convertView.findViewById(R.id.row_thumb);
                holder.prgBar = (ProgressBar) convertView.findViewById(R.id.prgBar);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.row_title);
                holder.tvDetail = (TextView) convertView.findViewById(R.id.row_detail);

                holder.tvTitle.setTextColor(cfColor);
                holder.tvDetail.setTextColor(cfColor);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // JSONのデータを読み込む
            try {
                jsonObj = dataArray.getJSONObject(position);
                for(int key=0;dataArray.getJSONObject(position).length()>key;key++){
                	holder.tvDetail.setText("");
                	holder.tvTitle.setText("");
                }
                // Question-only rows hide the image, detail and progress bar. The other branch
                // makes the image and detail visible again because a recycled row may come from
                // either branch.
                if(jsonKey.equals("faq") && cateFlg == false){
                	holder.tvTitle.setText(jsonObj.getString("qustion"));
                	holder.tvTitle.setSingleLine(true);
                	holder.imgThumb.setVisibility(View.GONE);
                	holder.tvDetail.setVisibility(View.GONE);
                	holder.prgBar.setVisibility(View.GONE);
                }else{
                	holder.imgThumb.setVisibility(View.VISIBLE);
                	holder.tvDetail.setVisibility(View.VISIBLE);
                    // 画像を表示
                    DownloadBitmapTask task = new DownloadBitmapTask(holder.imgThumb,holder.prgBar,getActivity());
                    task.execute(jsonObj.getString("image"));
                    // テキストを表示
                    holder.tvTitle.setText(jsonObj.getString("title"));
                    holder.tvDetail.setText(jsonObj.getString("detail"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

    }
    /**
     * Holds a row's child views and lives in the row view's tag, so getView can skip findViewById
     * on recycled rows.
     */
    private static class ViewHolder {
        ImageView imgThumb;
        TextView tvTitle;
        TextView tvDetail;
        ProgressBar prgBar;
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The chosen button turns black and the other turns gray. The list then reloads with the
		// new selectKey.
		if(buttonView == togglePart){
			togglePart.setBackgroundColor(Color.BLACK);
			selectKey = "part";
			toggleAll.setBackgroundColor(Color.GRAY);
		}
		if(buttonView == toggleAll){
			toggleAll.setBackgroundColor(Color.BLACK);
			selectKey = "all";
			togglePart.setBackgroundColor(Color.GRAY);
		}
		refresh();
	}

	private void refresh() {
        // ネットワーク接続状態チェック
        if (isConnected(getActivity()) == true) {
                      // Each list has its own loader id in the activity's loader manager, so a
                      // child list never takes over a load of its parent. initLoader reuses an
                      // existing loader with that id and redelivers its result instead of loading
                      // again. This is why onLoadFinished destroys it.
                      getActivity().getLoaderManager().initLoader(hashCode(), null, this);
        } else {
        	// Offline: errHandler runs after Config.errDelay with msType "connect".
        	msType = "connect";
            Handler hdl = new Handler();
            hdl.postDelayed(new errHandler(), Config.errDelay);
        }
    }

    /**
     * Loads and shows the list on an AsyncTask, using the same request parameters as
     * onCreateLoader.
     */
    public class AsyncListData extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // URLアクセス
            HttpRequest httpRequest = HttpRequest.getInstance();
            String param = "";
            if(cateFlg){
            	param = "client="+getString(R.string.clientID)+"&token="+ mApp.token+"&select="+selectKey;
            }
            					httpRequest.setBaseURL(urlPath);
            					httpRequest.setParam(param);
            return httpRequest.getResponse();
        }

        @Override
        protected void onPostExecute(String download) {
            boolean ret = initializeData(download);
            if (ret) {
                mListView.setAdapter(new listAdapter(getActivity()));
            }
            mListView.onRefreshComplete();
        }
    }

	@Override
	public HttpRequestLoader onCreateLoader(int id, Bundle args) {
	    // Loaderを生成
		String param = "";
        // Example: a category list sends client=<clientID>&token=<token>&select=all, and any other
        // list sends an empty parameter string.
        if(cateFlg){
        	param = "client="+getString(R.string.clientID)+"&token="+ mApp.token+"&select="+selectKey;
        }
	    // The loader gets the application object, not the activity.
	    return new HttpRequestLoader(getActivity().getApplication(), urlPath, param);
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		// A list that was left before its data came has no activity any more.
		if (getActivity() == null) {
			return;
		}
		// A null reply leaves the current rows on screen.
		if(data != null){
			boolean ret = initializeData(data);
            if (ret) {
                mListView.setAdapter(new listAdapter(getActivity()));
            }
        }
        // A failed load (null data) also ends the pull and frees the loader for the next refresh.
        mListView.onRefreshComplete();
        // LoaderManagerに破棄を通知
        getActivity().getLoaderManager().destroyLoader(loader.getId());
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
	}
}
