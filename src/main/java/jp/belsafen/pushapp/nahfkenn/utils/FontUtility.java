package jp.belsafen.pushapp.nahfkenn.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the app's assets, each file loaded once.
 */
public class FontUtility {
	private static final Map<String, Typeface> cache = new HashMap<>();

	public static synchronized Typeface getTypefaceFromAssets(Context context, String name) {
		Typeface typeface = cache.get(name);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), name);
			cache.put(name, typeface);
		}
		return typeface;
	}
}
