/*
 * Downloads one image from a URL on a background thread and shows it in an ImageView, toggling an
 * optional progress bar around the load. The constructor shows the progress bar and hides the
 * image at once, and onPostExecute reverses that, revealing the image only when a bitmap was
 * decoded. isExistsFile is separate from the download and checks for a file under the Session's
 * file path.
 */
package jp.belsafen.pushapp.nahfkenn.httpRequest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import jp.belsafen.pushapp.nahfkenn.session.Session;

/*
 * 写真のダウンロード処理クラス
 */
public class DownloadBitmapTask extends AsyncTask<String, Void, Bitmap> 
{
	// Bitmap格納用
	private Bitmap bitmap;
	// ImageView格納用
	private ImageView imageView;
	// プログレスバー格納用
	private ProgressBar progress;
	private Session session = Session.getInstance();
	private Context context;

	/*
	 * Bitmapのダウンロード処理
	 */
	public DownloadBitmapTask(ImageView imageView, ProgressBar progress, Context c) {
		this.imageView = imageView;
		this.progress = progress;
		this.context = c;
		if(this.progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
	    if(this.imageView != null) {
	    	// INVISIBLE keeps the view's space in the layout, so nothing shifts when the image
	    	// appears.
	    	imageView.setVisibility(View.INVISIBLE);
	    }
	}
 
	// 非UIスレッド処理
	@Override
	protected Bitmap doInBackground(String... params) {
		// Tasks built with the same Context object lock on it, so their downloads run one at a
		// time.
		synchronized(context) {
			try {
				URL imageUrl = new URL(params[0]);

				// URLから取得したストリームをBitmapにデコードする
				InputStream input = imageUrl.openStream();
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
				return bitmap;

			} catch (Exception e) {
				// Any failure, such as a bad URL or a network error, gives null; decodeStream also
				// returns null for data that is not an image.
				return null;
			}
		}
	}

	// UIスレッド処理
	@Override
	protected void onPostExecute(Bitmap result) {
		if(this.progress != null) {
			progress.setVisibility(View.GONE);
		}
		// On null the image stays invisible and only the progress bar is hidden.
		if (result != null) {
			imageView.setImageBitmap(result);
			imageView.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean isExistsFile(String fileName) {
		String path = session.getFilePath() + "/" + fileName;
		File file = new File(path);
		return file.exists();
	}
}
