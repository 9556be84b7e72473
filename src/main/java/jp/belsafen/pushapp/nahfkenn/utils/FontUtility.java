/*
 * Creates a Typeface from the asset file with the given name in the app's assets.
 */
package jp.belsafen.pushapp.nahfkenn.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces from the app's assets.
 */
public class FontUtility {

	public static Typeface getTypefaceFromAssets(Context context, String name) {
		return Typeface.createFromAsset(context.getAssets(), name);
	}
}
