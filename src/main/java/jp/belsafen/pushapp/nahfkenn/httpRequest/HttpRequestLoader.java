package jp.belsafen.pushapp.nahfkenn.httpRequest;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * POSTs postData to url through HttpRequest and delivers the response body, or null on failure.
 */
public class HttpRequestLoader extends AsyncTaskLoader<String> {
	private String url;
	private String postData;

	public HttpRequestLoader(Context context, String url, String postData) {
		super(context);
		this.url = url;
		this.postData = postData;
	}

	@Override
	public String loadInBackground() {
		HttpRequest httpRequest = HttpRequest.getInstance();
		// The shared instance holds one URL and one body, so a request sets and sends them together.
		synchronized (httpRequest) {
			httpRequest.setBaseURL(url);
			httpRequest.setParam(postData);
			return httpRequest.getResponse();
		}
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}
}
