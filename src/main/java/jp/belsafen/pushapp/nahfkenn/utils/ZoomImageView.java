package jp.belsafen.pushapp.nahfkenn.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.belsafen.pushapp.nahfkenn.R;

/**
 * 
 * ImageView拡張クラス
 * 
 * 2本指でピンチイン、ピンチアウトで拡大縮小を行う。<br>
 * 1本指でドラッグでスクロールすることが可能で縦画像については幅いっぱいに初期表示する。
 * 
 */
@SuppressLint("ClickableViewAccessibility")
public class ZoomImageView extends ImageView implements View.OnTouchListener {

	/* 最大拡大率 */
	private static final float DEFAULT_MAX_SCALE = 10F;
	/* 初期表示での拡大率 */
	private static final float DEFAULT_SCALE = 1F;
	/* マトリクスの要素数（3х3の要素数） */
	private static final int MATRIX_VALUES_NUM = 9;

	/* 何もしていないときの状態 */
	private static final int MODE_NONE = 0;
	/* ドラック時の状態 */
	private static final int MODE_DRAG = 1;
	/* ズーム時の状態 */
	private static final int MODE_ZOOM = 2;

	/* 表示する画像 */
	private Bitmap mBitmap = null;
	/* 移動位置を保持する */
	private PointF mMovePoint = new PointF();

	// 情報表示バーの表示、非表示アニメ
	Animation inAnimation;
	Animation outAnimation;
	/**
	 * The bar passed to setInfoBar on this instance.
	 */
	private LinearLayout mInfoBar; // ズーム時アニメで消す情報表示バー

	// 現在のImageView状態を持つマトリクス
	private Matrix mImageMatrix = new Matrix();
	// 一時退避用マトリクス
	private Matrix mSavedImageMatrix = new Matrix();
	// 始めの距離
	private float mSpan = 0F;
	// 初期真表示時の拡大率
	private float mInitialScale = DEFAULT_SCALE;
	// 許容最大拡大率
	private float mMaxScale = DEFAULT_MAX_SCALE;
	// 2点の中心を保持する
	private PointF mMidPoint = new PointF();

	// タッチ時の状態を保持する
	private int mMode = MODE_NONE;

	/**
	 * インスタンスを生成する。
	 * 
	 * @see android.widget.ImageView#ImageView(Context)
	 */
	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * インスタンスを生成する。
	 * 
	 * @see android.widget.ImageView#ImageView(Context, AttributeSet)
	 */
	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * インスタンスを生成する。
	 * 
	 * @see android.widget.ImageView#ImageView(Context, AttributeSet, int)
	 */
	public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 初期化する。
	 * 
	 * @param context
	 */
	private void init(Context context) {
		// タッチリスナー登録
		super.setOnTouchListener(this);

		// 表示、非表示アニメの読み込み
		inAnimation = AnimationUtils.loadAnimation(context,R.anim.in_animation);
		outAnimation = AnimationUtils.loadAnimation(context,R.anim.out_animation);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// 押下状態に使う定数値の取得
		final int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
		boolean ret = true;

		// タッチ操作を判断する。
		ret = onTouchDragEvent(event, actionCode);

		if (!ret) {
			ret = onTouchPointerEvent(event, actionCode);
		}

		// タップ時の処理 表示、非表示アニメ
		if (event.getEventTime() - event.getDownTime() <= 200){
			if ( actionCode == MotionEvent.ACTION_UP ){
				if ( mInfoBar.getVisibility() == View.GONE ){
					mInfoBar.startAnimation( inAnimation );
					mInfoBar.setVisibility( View.VISIBLE );
				}else{
					mInfoBar.startAnimation( outAnimation );
					mInfoBar.setVisibility( View.GONE );
				}
			}
		}

		return ret;
	}

	/**
	 * ライブラリをLayoutに登録したときに実行される。
	 * 
	 * @see android.view.View#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * 
	 * @see android.widget.ImageView#onDraw(Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		// Nothing is drawn until setImage receives a non-null bitmap.
		if (null == mBitmap) {
			return;
		}

		// イメージの位置を保持するマトリクスを取得
		Matrix matrix = super.getImageMatrix();
		float values[] = new float[MATRIX_VALUES_NUM];

		// マルチタッチ
		if (mMode == MODE_ZOOM) {
			super.onDraw(canvas);
			matrix = super.getImageMatrix();
			// 背景を初期化する
			canvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC_OVER);
		}

		// スケールを取り出す
		matrix.getValues(values);
		// xスケールによって、y位置を決める
		setCenteringY(mBitmap, values[Matrix.MSCALE_X], matrix);
		// 移動位置チェック
		chkXPosition(mBitmap, values[Matrix.MSCALE_X], matrix);
		chkYPosition(mBitmap, values[Matrix.MSCALE_Y], matrix);
		// マトリクスの設定
		super.setImageMatrix(matrix);

		// 描画
		super.onDraw(canvas);

	}

	/**
	 * 情報表示バーの設定
	 * 
	 * @param infobar
	 * 
	 */
	public void setInfoBar(LinearLayout infobar) { 	if (null != infobar) { mInfoBar = infobar; }	}

	public void setImage(Bitmap file) {

		// A null bitmap is ignored and the previous image stays.
		if (null != file) {
			mBitmap = file;
			// 初期の描画
			drawInitial();
		}

	}

	/**
	 * 最大拡大率を設定する。
	 * 
	 * @param maxScale
	 */
	public void setMaxScale(float maxScale) {
		// 許容されている拡大率より小さい最大拡大率が設定されたら無視する
		if (mInitialScale > maxScale) {
			return;
		}

		mMaxScale = maxScale;
	}

	private void setMode(int mode) {
		// 新しいタッチ状態をメンバに登録する。
		mMode = mode;
	}

	/**
	 * 初期表示の描画を行う。
	 */
	private void drawInitial() {

		super.setImageBitmap(mBitmap);

		// 3х3の要素数のマトリクス
		float values[] = new float[MATRIX_VALUES_NUM];
		// A new image starts from its own fit scale, not from the zoom and pan of the last one.
		mImageMatrix.reset();
		mImageMatrix.getValues(values);

		// 初期表示時の倍率を保存しておく
		mInitialScale = getInitialScale(mBitmap);

		// xスケールによって、y位置を決める
		setCenteringY(mBitmap, mInitialScale, mImageMatrix);
		// X位置は、0.0に設定する
		setValueToImageMatrix(Matrix.MTRANS_X, 0.0F, mImageMatrix);

		// 拡大率が設定されていないときに、初期値を設定
		if (DEFAULT_SCALE == values[Matrix.MSCALE_X]) {
			mImageMatrix.postScale(mInitialScale, mInitialScale);
			// タッチ時の状態を保持するマトリクスに設定する。
			mSavedImageMatrix.set(mImageMatrix);
		}
		super.setImageMatrix(mImageMatrix);
	}

	/**
	 * Viewに収まる初期表示の拡大率を取得する。
	 * 
	 * @param bitmap bitmap
	 * @return 初期スケール値
	 */
	private float getInitialScale(Bitmap bitmap) {

		// Viewの幅を取得する。
		float viewWidth = (float) super.getWidth();

		// Viewの高さを取得する。
		float viewHeight = (float) super.getHeight();

		// Bitmapの幅を取得する。
		float imageWidth = (float) bitmap.getWidth();

		// Bitmapの高さを取得する。
		float imageHeight = (float) bitmap.getHeight();

		// This is the largest scale at which the whole bitmap fits the view. For example, a
		// 1080x1920 view and a 2000x1000 bitmap give min(0.54, 1.92) = 0.54, so the bitmap fills
		// the width.
		float scalex, scaley;

		scalex = viewWidth / imageWidth;
		scaley = viewHeight / imageHeight;

		return Math.min(scalex, scaley);
	}

	/**
	 * ドラックイベントを処理する。 1本指
	 * 
	 * @param event 処理した押下状態
	 * @return <tt>true</tt>ドラックイベントを実行したとき、 <tt>false</tt>上記以外の処理を行ったとき
	 */
	private boolean onTouchDragEvent(MotionEvent event, int actionCode) {

		boolean ret = false;

		// コードごとの分岐処理
		switch (actionCode) {

		// Each drag restarts from the matrix committed at the last release.
		case MotionEvent.ACTION_DOWN:
			// 押下された場合
			actionDown(event);
			// ドラッグ状態に設定する。
			setMode(MODE_DRAG);
			ret = true;
			break;

		case MotionEvent.ACTION_MOVE:
			if (mMode == MODE_DRAG) {
				// 移動した場合
				actionMove(event);
				// 押下位置を設定する。
				mMovePoint.set(event.getX(), event.getY());
				ret = true;
			}
			break;

		case MotionEvent.ACTION_UP:
			// リリースされた場合
			// 状態をノーンに設定する。
			setMode(MODE_NONE);
			// タッチ時の状態を保持するマトリクスに設定する。
			mSavedImageMatrix.set(super.getImageMatrix());
			ret = true;
			break;

		default:
			break;
		}
		return ret;
	}

	/**
	 * マルチタッチイベントを処理する。 2本指
	 * 
	 * @param event 処理した押下状態
	 * @return <tt>true</tt>ドラックイベントを実行したとき、 <tt>false</tt>上記以外の処理を行ったとき
	 */
	private boolean onTouchPointerEvent(MotionEvent event, int actionCode) {

		boolean ret = false;

		// コードごとの分岐処理
		switch (actionCode) {

		case MotionEvent.ACTION_POINTER_DOWN:
			// 2つ以上が押下された場合（近すぎる2点は無視され、ズームしない）
			if (actionPointerDown(event)) {
				// ズーム状態にする。
				setMode(MODE_ZOOM);
			}
			ret = true;
			
			// マルチタッチ開始時Info非表示
			if ( mInfoBar.getVisibility() != View.GONE){
				mInfoBar.startAnimation( outAnimation );
				mInfoBar.setVisibility( View.GONE );
			}
			
			break;

		case MotionEvent.ACTION_MOVE:
			if (mMode == MODE_ZOOM) {
				ret = actionPointerMove(event);
			}
			break;

		// Lifting any finger ends the gesture. The remaining finger does not drag until a new
		// ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			// リリースされた場合
			// 状態をノーンに設定する。
			setMode(MODE_NONE);
			// タッチ時の状態を保持するマトリクスに設定する。
			mSavedImageMatrix.set(super.getImageMatrix());
			ret = true;
			break;
		}
		return ret;
	}

	/**
	 * Matrixの指定要素に値を設定する。
	 * 
	 * @param i index
	 * @param setValue 設定した値
	 * @param dstMatrix マトリクス
	 */
	private void setValueToImageMatrix(int i, float setValue, Matrix dstMatrix) {

		// The whole matrix is rewritten with only element i replaced.
		float[] values = new float[MATRIX_VALUES_NUM];

		dstMatrix.getValues(values);
		// 選択されたインデックスの値にセットする。
		values[i] = setValue;

		dstMatrix.setValues(values);
	}

	/**
	 * xスケールによって、y位置を決める
	 * 
	 * @param bitmap bitmap
	 * @param setValue スケール値
	 * @param dstmatrix マトリクス
	 */
	private void setCenteringY(Bitmap bitmap, float setValue, Matrix dstmatrix) {

		float viewHeight = (float) super.getHeight();
		float imageHeight = (float) bitmap.getHeight();
		imageHeight *= setValue;
		float[] values = new float[MATRIX_VALUES_NUM];
		dstmatrix.getValues(values);
		// PointFのY値は、(Viewの高さ-Imageの高さ)/2にセットする。
		float cal = viewHeight - imageHeight;
		// Centring applies only when the scaled image is shorter than the view. For example, a
		// view 1920 high and an image 540 high give an offset of 690.
		if (cal > 0) {
			cal /= 2.0f;
			setValueToImageMatrix(Matrix.MTRANS_Y, cal, dstmatrix);
		}
	}

	/**
	 * 移動位置チェック
	 * 
	 * @param bitmap bitmap
	 * @param setValue xスケール値
	 * @param dstmatrix マトリクス
	 */
	private void chkXPosition(Bitmap bitmap, float setValue, Matrix dstmatrix) {

		float viewWidth = (float) super.getWidth();
		float imageWidth = (float) bitmap.getWidth();
		imageWidth *= setValue;

		float[] values = new float[MATRIX_VALUES_NUM];
		dstmatrix.getValues(values);
		float currentX = values[Matrix.MTRANS_X];
		// This keeps the left edge at or left of 0 and the right edge at or right of the view
		// width. For example, a view 1080 wide, an image scaled to 2160 and an offset of -1500
		// give a right edge at 660, so the offset becomes -1080. An image narrower than the view
		// keeps its left edge at 0.
		if (currentX > 0.0) {
			setValueToImageMatrix(Matrix.MTRANS_X, 0F, dstmatrix);
		} else if (imageWidth + currentX < viewWidth) {
			// 右からはみ出している場合
			float cal = values[Matrix.MTRANS_X]
					+ (viewWidth - (imageWidth + currentX));
			setValueToImageMatrix(Matrix.MTRANS_X, Math.min(cal, 0F), dstmatrix);
		}
	}

	/**
	 * 移動位置チェック
	 * 
	 * @param bitmap bitmap
	 * @param setValue yスケール値
	 * @param dstmatrix マトリクス
	 */
	private void chkYPosition(Bitmap bitmap, float setValue, Matrix dstmatrix) {

		float viewHeight = (float) super.getHeight();
		float imageHeight = (float) bitmap.getHeight();
		imageHeight *= setValue;

		float[] values = new float[MATRIX_VALUES_NUM];
		dstmatrix.getValues(values);

		// このチェックでは縮小方向に向かうときだけしかはみ出さないのでreturnする。
		if (viewHeight > imageHeight) {
			return;
		}

		float currentY = values[Matrix.MTRANS_Y];

		// This uses the same rule as chkXPosition, applied to the top and bottom edges.
		if (currentY > 0) {
			// 上からはみ出している場合
			setValueToImageMatrix(Matrix.MTRANS_Y, 0F, dstmatrix);
		} else if (imageHeight + currentY < viewHeight) {
			// 下からはみ出している場合
			float cal = values[Matrix.MTRANS_Y]
					+ (viewHeight - (imageHeight + currentY));
			setValueToImageMatrix(Matrix.MTRANS_Y, cal, dstmatrix);
		}
	}

	/**
	 * 押下された場合の処理をする。
	 * 
	 * @param event 処理する押下状態
	 */
	private void actionDown(MotionEvent event) {

		// 押下位置を設定する。
		mMovePoint.set(event.getX(), event.getY());
		// タッチ時の情報を保持するマトリクスを設定する。
		mImageMatrix.set(mSavedImageMatrix);

	}

	/**
	 * 移動された場合の処理をする。
	 * 
	 * @param event 処理する押下状態
	 */
	private void actionMove(MotionEvent event) {

		PointF current;
		float difx, dify;
		// イベントの位置から現在の押下点を取得する。
		current = new PointF(event.getX(), event.getY());
		// 押下位置と現在点のx,y差分を取得する。
		difx = current.x - mMovePoint.x;
		dify = current.y - mMovePoint.y;
		// 現在のマトリクスに差分を移動させる。
		mImageMatrix.postTranslate(difx, dify);
		// 移動後マトリクスを設定する。
		super.setImageMatrix(mImageMatrix);
	}

	/**
	 * 複数画面が押下された場合の処理をする。
	 * 
	 * @param event 処理する押下状態
	 */
	private boolean actionPointerDown(MotionEvent event) {

		boolean ret = false;

		// 押下点間の距離を取得する。
		float span = getSpan(event);

		// 押下点間が近すぎるときは無視する
		if (span < 10F) {
			return ret;
		}

		// 始めの距離を保持する。
		mSpan = span;
		// 押下点の中央値を求める。
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		// 中央値をメンバのPointFに保存する。
		mMidPoint.set(x / 2, y / 2);
		// タッチ時の状態を保持するマトリクスに設定する。
		mSavedImageMatrix.set(super.getImageMatrix());
		ret =true;
		return ret;
	}

	/**
	 * マルチ押下されて移動された場合の処理をする。
	 * 
	 * @param event 処理する押下状態
	 */
	private boolean actionPointerMove(MotionEvent event) {

		boolean ret = false;
		// マトリクスに保存したマトリクスを適応する。
		mImageMatrix.set(mSavedImageMatrix);

		// 行列の拡大率を取得する。
		float currentScale = getMatrixScale(mImageMatrix);

		// 倍率を計算する。
		float scale = getScale(event);
		float tmpScale = scale * currentScale;
		// A move outside the initial to maximum scale range is dropped, and the last displayed
		// matrix stays.
		if (tmpScale < mInitialScale) {
			return ret;
		}
		if (tmpScale > mMaxScale) {
			return ret;
		}
		// 現在のマトリクスに、現在の距離比、位置をセットする。
		mImageMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
		// 移動後マトリクスを設定する。
		super.setImageMatrix(mImageMatrix);
		ret =true;
		return ret;
	}

	/**
	 * 2点間の距離を割合を取得する。
	 * 
	 * @param event 処理した押下状態
	 * @return 2点間の割合
	 */
	private float getScale(MotionEvent event) {

		// 打たれた2点の距離を取得する。
		float span = getSpan(event);
		// 距離比を求める。
		return span / mSpan;
	}

	/**
	 * 行列の拡大率を取得する。
	 * 
	 * @param matrix 処理したいマトリクス
	 * @return 拡大率
	 */
	private float getMatrixScale(Matrix matrix) {

		float values[] = new float[MATRIX_VALUES_NUM];

		matrix.getValues(values);
		float currentScale = values[Matrix.MSCALE_X];

		// 現状のMatrixにXスケールが設定されていない場合、
		// 初期値を設定する。
		if (0F == currentScale) {
			currentScale = DEFAULT_SCALE;
		}
		return currentScale;
	}

	/**
	 * 2点間の距離を取得する。
	 * 
	 * @param event 処理した押下状態
	 * @return 2点間の距離
	 */
	private float getSpan(MotionEvent event) {

		// This is the Euclidean distance between pointers 0 and 1, so the event must hold at least
		// two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
