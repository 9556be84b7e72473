/*
 * Image view that also keeps a separate Drawable and sizes its bounds to that drawable's natural
 * width and height.
 */
package jp.belsafen.pushapp.nahfkenn.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureDetectView extends ImageView {

    // Drawable
    private Drawable _image;

    /**
	 * コンストラクタ
	 */
	    public GestureDetectView(Context context) {
	        super(context);
	    }

	    public GestureDetectView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    /**
	     * Drawable設定
	     * 
	     * @param image Drawable
	     */
	    public void setImage(Drawable image) {
	        // The image must not be null: the field is assigned first, then setBounds dereferences
	        // it and throws NullPointerException.
	        this._image = image;
	        this._image.setBounds(0, 0, _image.getIntrinsicWidth(),
	                _image.getIntrinsicHeight());
	    }

}
