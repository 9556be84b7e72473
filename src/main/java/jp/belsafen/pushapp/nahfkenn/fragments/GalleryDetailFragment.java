/*
 * Shows one gallery entry. The list fragment passes the whole JSON text, the key of its array and
 * the tapped position, and this fragment parses them again. It then downloads the entry's image on
 * a background task into the zoomable view and fills the title and detail texts. When offline
 * nothing is parsed, and a delayed connect error is posted instead.
 */
package jp.belsafen.pushapp.nahfkenn.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import jp.belsafen.pushapp.nahfkenn.App;
import jp.belsafen.pushapp.nahfkenn.R;
import jp.belsafen.pushapp.nahfkenn.config.Config;
import jp.belsafen.pushapp.nahfkenn.utils.ZoomImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryDetailFragment extends BaseFragment {
	private String jsonKey;
	private String jsonString;
	private TextView tvTitle;
	private TextView tvDetail;
	private ZoomImageView imgGallery;
	private JSONObject rootObj;
	private JSONArray dataArray;
	private int position;
	private ProgressBar prgBar;
	/**
	 * This screen's info bar, which a tap on the image shows or hides.
	 */
	private LinearLayout infoBar;
	protected App mApp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_gallerydetail, container, false);
		mApp = (App) getActivity().getApplication();

		jsonKey = getArguments().getString("jsonKey");
		jsonString = getArguments().getString("jsonString");
		position = getArguments().getInt("position");
		infoBar = (LinearLayout) view.findViewById(R.id.llInfoBar);
		// Alpha 128 of 255 gives a half-transparent black bar over the image.
		infoBar.setBackgroundColor(Color.argb(128, 0, 0, 0)); // ARGB

		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvDetail = (TextView) view.findViewById(R.id.tvDetail);
		prgBar = (ProgressBar) view.findViewById(R.id.prgBar);
		imgGallery = (ZoomImageView) view.findViewById(R.id.imgGallery);
		imgGallery.setInfoBar(infoBar);

		if (isConnected(getActivity())) {
			boolean ret = this.initializeData(jsonString);
			if (ret) {
				try {
					// getString throws for a missing key, and the later setters are then skipped:
					// an entry without "image" gets neither title nor detail.
					JSONObject jsonObj = dataArray.getJSONObject(position);
					DownloadBitmapTask task;
					task = new DownloadBitmapTask(prgBar, getActivity());
					task.execute(jsonObj.getString("image"));
					tvTitle.setText(jsonObj.getString("title"));
					tvDetail.setText(jsonObj.getString("detail"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			msType = "connect";
			Handler hdl = new Handler();
			hdl.postDelayed(new errHandler(), Config.errDelay);
		}
		return view;
	}

	/**
	 * Returns false only when the text is not JSON or has no array under jsonKey; a null string is
	 * not parsed and still counts as success.
	 */
	public boolean initializeData(String json) {
		boolean Ret = false;
		if (json != null) {
			try {
				rootObj = new JSONObject(json);
				dataArray = rootObj.getJSONArray(jsonKey);
			} catch (JSONException e) {
				e.printStackTrace();
				return Ret;
			}
		}
		return true;
	}

	/**
	 * The constructor runs on the calling UI thread and shows the progress bar before the download
	 * starts.
	 */
	public class DownloadBitmapTask extends AsyncTask<String, Void, Bitmap> {
		private ProgressBar progress;
		private Context context;
		private Bitmap bitmap;

		public DownloadBitmapTask(ProgressBar progress, Context context) {
			super();
			this.progress = progress;
			this.context = context;
			if (this.progress != null) {
				progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			// Locking on the context makes tasks that share a context download one at a time.
			synchronized (context) {
				URL imageUrl;
				InputStream input;
				Bitmap bitmap;
				try {
					imageUrl = new URL(params[0]);
					input = imageUrl.openStream();
					this.bitmap = BitmapFactory.decodeStream(input);
					input.close();
					bitmap = this.bitmap;
				} catch (Exception e) {
					bitmap = null;
				}
				return bitmap;
			}

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread; the bar is hidden even when no image came, and a null result
			// leaves the view as it was.
			if (this.progress != null) {
				this.progress.setVisibility(View.GONE);
			}
			if (result != null) {
				GalleryDetailFragment.this.imgGallery.setImage(result);
			}
		}
	}
}
