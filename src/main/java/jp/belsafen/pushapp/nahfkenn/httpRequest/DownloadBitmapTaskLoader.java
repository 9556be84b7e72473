/*
 * Loader that fetches one image over HttpURLConnection in loadInBackground and decodes it to a
 * Bitmap, giving null on any exception or on data that cannot be decoded.
 */
package jp.belsafen.pushapp.nahfkenn.httpRequest;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadBitmapTaskLoader extends AsyncTaskLoader<Bitmap> {
/*
 * 写真のダウンロード処理クラス
 */
	// Bitmap格納用
	private Bitmap bitmap;
	// URL格納用
	private String urlPath;

	/*
	 * Bitmapのダウンロード処理
	 */
	public DownloadBitmapTaskLoader(Context context, String urlPath) {
		super(context);
		this.urlPath = urlPath;
	}
 
	// 非UIスレッド処理
	@Override
	public Bitmap loadInBackground() {
		try {
			URL imageUrl = new URL(urlPath);
			HttpURLConnection conn;
			conn = (HttpURLConnection)imageUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();

			// 接続から取得したストリームをBitmapにデコードする
			InputStream input = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			conn.disconnect();
			return bitmap;

		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onStartLoading() {
		// Starts a fresh download on every start rather than delivering an earlier result, since
		// nothing is cached here.
		forceLoad();
	}
}
