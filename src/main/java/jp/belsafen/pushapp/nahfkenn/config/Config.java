/*
 * Holds the app's shared constants: backend endpoint URLs, user-facing Japanese message strings,
 * two delay values and the names of preference keys. Each endpoint is the base URL plus a fixed
 * path under /json/. The base URL comes from the system property nahfkenn.cms, or from the
 * built-in default when that property is unset.
 */
package jp.belsafen.pushapp.nahfkenn.config;

public class Config {
	/*
	 * 通信
	 */
	final public static String BaseURL = System.getProperty("nahfkenn.cms", "http://backend.example");
	/**
	 * The concatenation runs once, when Config is first initialised. Setting nahfkenn.cms after
	 * that point changes none of these URLs.
	 */
	final public static String defaultURL = BaseURL + "/json/getSetting.php";
	final public static String menuCateURL = BaseURL + "/json/getMenuCategory.php";
	final public static String menuURL = BaseURL + "/json/getMenu.php";
	final public static String newsURL = BaseURL + "/json/getNews.php";
	final public static String faqCateURL = BaseURL + "/json/getFaqCategory.php";
	final public static String faqURL = BaseURL + "/json/getFaq.php";
	final public static String galleryCateURL = BaseURL + "/json/getGalleryCategory.php";
	final public static String galleryURL = BaseURL + "/json/getGallery.php";
	final public static String couponURL = BaseURL + "/json/getCoupon.php";
	final public static String inviteURL = BaseURL + "/json/postInvite.php";
	final public static String continueURL = BaseURL + "/json/postContinue.php";
	final public static String tokenURL = BaseURL + "/json/postToken.php";

	/*
	 * 定数
	 */
	final public static String bootKey = "BOOT";	// 起動キー
	final public static String errTitle = "エラー";	// エラータイトル
	final public static String offlineMsg = "オフラインの為、データーが取得できません。";	// エラーメッセージ
	final public static String inviteErr = "紹介IDが間違っています。";	// エラー
	final public static String memNoEntered = "アプリ会員証番号を入力してください。";	// エラー
	final public static String memPassEntered = "引き継ぎ暗証番号を入力してください。";	// エラー
	final public static String continueErr = "引き継ぎに失敗しました。アプリ会員証番号および引き継ぎ暗証番号をご確認ください。";	// エラー
	final public static String enteredTitle = "未入力";
	
	// ディレイ
	public static final int errDelay = 3000;
	public static final int splashDelay = 1000;

	/*
	 * プリファランス用キー
	 */
	final public static String tokenKey = "TOKEN";
	/**
	 * Only key names are defined here. The values stored under these keys are read and written by
	 * callers.
	 */
	final public static String regIdKey = "REGID";
	final public static String regURLKey = "REGURL";
}
