/*
 * Serializable holder of plain strings for five groups of data: app settings, a top image, one
 * drawer-menu entry, one index entry and member details. Each group is paired with constants that
 * name its keys. Every field starts null. The private fields change only through their setters,
 * while the user fields are public and can also be assigned directly. Nothing here parses or
 * checks a value. Colours, sizes and dates stay as the raw strings they were set with.
 * BaseFragment later turns the seven colour strings into ints.
 */
package jp.belsafen.pushapp.nahfkenn.dataAccess;

import java.io.Serializable;

/**
 * アプリのデーターを保持するクラス
 * 
 */
public class DataAccess implements Serializable{
	// 設定フィールド
	public static final String SETTING_FIELD  = "setting";
	/**
	 * These are key names for the setting group. The class never reads these constants itself;
	 * each one just pairs a name with the matching field below.
	 */
	public static final String SETTING_COL_HBCOLOR = "hbcolor";
	public static final String SETTING_COL_HFCOLOR = "hfcolor";
	public static final String SETTING_COL_ICCOLOR = "iccolor";
	public static final String SETTING_COL_SBCOLOR = "sbcolor";
	public static final String SETTING_COL_SFCOLOR = "sfcolor";
	public static final String SETTING_COL_CBCOLOR = "cbcolor";
	public static final String SETTING_COL_CFCOLOR = "cfcolor";
	public static final String SETTING_COL_HTITLE = "htitle";
	public static final String SETTING_COL_HIMAGE = "himage";

	/**
	 * Colour fields hold text of the form red.green.blue, for example "255.128.0". BaseFragment
	 * splits on dots and needs three integer parts, so all seven must be set before a BaseFragment
	 * view is created.
	 */
	private String hbcolor = null;
	private String hfcolor = null;
	private String iccolor = null;
	private String sbcolor = null;
	private String sfcolor = null;
	private String cbcolor = null;
	private String cfcolor = null;
	private String htitle = null;
	private String himage = null;
	
	  /**
	   * ヘッダー背景色を取得
	   * @return hbcolor
	   */
	  public String getHBcolor(){
	    // Returns the stored string unchanged, or null if setHBcolor has never been called.
	    return hbcolor;
	  }
	  
	  /**
	   * ヘッダー背景色をセット
	   * @param hbcolor
	   */
	  public void setHBcolor(final String hbcolor){
	    // No validation happens here. Any string is accepted, including null or a malformed
	    // colour, and the problem only shows when BaseFragment parses it.
	    this.hbcolor = hbcolor;
	  }
	  /**
	   * ヘッダー文字色を取得
	   * @return hfcolor
	   */
	  public String getHFcolor(){
	    return hfcolor;
	  }
	  
	  /**
	   * ヘッダー文字色をセット
	   * @param hfcolor
	   */
	  public void setHFcolor(final String hfcolor){
	    this.hfcolor = hfcolor;
	  }
	  /**
	   * アイコン色を取得
	   * @return iccolor
	   */
	  public String getICcolor(){
	    // BaseFragment reads this value and converts it into icColor.
	    return iccolor;
	  }
	  
	  /**
	   * アイコン色をセット
	   * @param iccolor
	   */
	  public void setICcolor(final String iccolor){
	    this.iccolor = iccolor;
	  }
	  /**
	   * スライドメニュー背景色を取得
	   * @return sbcolor
	   */
	  public String getSBcolor(){
	    return sbcolor;
	  }
	  
	  /**
	   * スライドメニュー背景色をセット
	   * @param sbcolor
	   */
	  public void setSBcolor(final String sbcolor){
	    this.sbcolor = sbcolor;
	  }
	  /**
	   * スライドメニュー文字色を取得
	   * @return sfcolor
	   */
	  public String getSFcolor(){
	    return sfcolor;
	  }
	  
	  /**
	   * スライドメニュー文字色をセット
	   * @param sfcolor
	   */
	  public void setSFcolor(final String sfcolor){
	    this.sfcolor = sfcolor;
	  }
	  /**
	   * コンテンツ背景色を取得
	   * @return cbcolor
	   */
	  public String getCBcolor(){
	    return cbcolor;
	  }
	  
	  /**
	   * コンテンツ背景色をセット
	   * @param cbcolor
	   */
	  public void setCBcolor(final String cbcolor){
	    // In BaseFragment, this value becomes the background colour of the fragment's container.
	    this.cbcolor = cbcolor;
	  }
	  /**
	   * コンテンツ文字色を取得
	   * @return cfcolor
	   */
	  public String getCFcolor(){
	    return cfcolor;
	  }
	  
	  /**
	   * コンテンツ文字色をセット
	   * @param cfcolor
	   */
	  public void setCFcolor(final String cfcolor){
	    this.cfcolor = cfcolor;
	  }
	  /**
	   * ヘッダータイトルを取得
	   * @return htitle
	   */
	  public String getHTitle(){
	    // Returns null until setHTitle has run. Unlike the colour fields, BaseFragment does not
	    // parse it.
	    return htitle;
	  }
	  
	  /**
	   * ヘッダータイトルをセット
	   * @param htitle
	   */
	  public void setHTitle(final String htitle){
	    this.htitle = htitle;
	  }
	  /**
	   * ヘッダー画像を取得
	   * @return himage
	   */
	  public String getHImage(){
	    return himage;
	  }
	  
	  /**
	   * ヘッダー画像をセット
	   * @param himage
	   */
	  public void setHImage(final String himage){
	    this.himage = himage;
	  }
	// 画像フィールド
	public static final String IMAGELIST_FIELD  = "imagelist";
	/**
	 * IMAGE_COL_IMAGE pairs with the field read by getTopImage; there is no method named getImage.
	 */
	public static final String IMAGE_COL_IMAGE = "image";
	public static final String IMAGE_COL_EXPLAIN = "explain";
	public static final String IMAGE_COL_WIDTH = "width";
	public static final String IMAGE_COL_HEIGHT = "height";
	
	private String image_image = null;
	private String image_explain = null;
	/**
	 * Width and height are kept as strings, so callers must convert them before doing arithmetic.
	 * A null or non-numeric value is stored as given.
	 */
	private String image_width = null;
	private String image_height = null;
	
	  /**
	   * トップ画像を取得
	   * @return image
	   */
	  public String getTopImage(){
	    return image_image;
	  }
	  
	  /**
	   * トップ画像をセット
	   * @param image
	   */
	  public void setTopImage(final String image){
	    // The setter name and the field name differ: setTopImage writes image_image.
	    this.image_image = image;
	  }
	  /**
	   * 画像の説明を取得
	   * @return explain
	   */
	  public String getExplain(){
	    return image_explain;
	  }
	  
	  /**
	   * 画像の説明をセット
	   * @param explain
	   */
	  public void setExplain(final String explain){
	    this.image_explain = explain;
	  }
	  /**
	   * 画像の幅を取得
	   * @return width
	   */
	  public String getImageWidth(){
	    // Returns the width exactly as it was set, so "640" stays the string "640".
	    return image_width;
	  }
	  
	  /**
	   * 画像の幅をセット
	   * @param width
	   */
	  public void setImageWidth(final String width){
	    this.image_width = width;
	  }
	  /**
	   * 画像の高さを取得
	   * @return height
	   */
	  public String getImageHeight(){
	    return image_height;
	  }
	  
	  /**
	   * 画像の高さをセット
	   * @param height
	   */
	  public void setImageHeight(final String height){
	    this.image_height = height;
	  }
	// メニューフィールド
	public static final String MENULIST_FIELD  = "menulist";
	/**
	 * The menu, thumb, font and link keys reuse the same strings as the index group, so a key
	 * value alone does not say which group it belongs to.
	 */
	public static final String DRAWER_COL_MENU = "menu";
	public static final String DRAWER_COL_THUMB = "thumb";
	public static final String DRAWER_COL_FONT = "font";
	public static final String DRAWER_COL_NEXT = "next";
	public static final String DRAWER_COL_LINK = "link";
	
	/**
	 * Each field is a single string, so one DataAccess holds only one drawer entry. Several
	 * entries need one instance each.
	 */
	private String drawer_menu = null;
	private String drawer_thumb = null;
	private String drawer_font = null;
	private String drawer_next = null;
	private String drawer_link = null;
	
	  /**
	   * メニューを取得
	   * @return menu
	   */
	  public String getDrawerMenu(){
	    // Together, the five drawer getters describe one drawer row.
	    return drawer_menu;
	  }
	  
	  /**
	   * メニューをセット
	   * @param menu
	   */
	  public void setDrawerMenu(final String menu){
	    this.drawer_menu = menu;
	  }
	  /**
	   * サムネイルを取得
	   * @return thumb
	   */
	  public String getDrawerThumb(){
	    return drawer_thumb;
	  }
	  
	  /**
	   * サムネイルをセット
	   * @param thumb
	   */
	  public void setDrawerThumb(final String thumb){
	    this.drawer_thumb = thumb;
	  }
	  /**
	   * フォントを取得
	   * @return font
	   */
	  public String getDrawerFont(){
	    return drawer_font;
	  }
	  
	  /**
	   * フォントをセット
	   * @param font
	   */
	  public void setDrawerFont(final String font){
	    // The drawer font and the index font are separate fields, even though both groups use the
	    // key "font".
	    this.drawer_font = font;
	  }
	  /**
	   * 次項目を取得
	   * @return next
	   */
	  public String getDrawerNext(){
	    return drawer_next;
	  }
	  
	  /**
	   * 次項目をセット
	   * @param next
	   */
	  public void setDrawerNext(final String next){
	    this.drawer_next = next;
	  }
	  /**
	   * リンク欄を取得
	   * @return link
	   */
	  public String getDrawerLink(){
	    return drawer_link;
	  }
	  
	  /**
	   * リンク欄をセット
	   * @param link
	   */
	  public void setDrawerLink(final String link){
	    this.drawer_link = link;
	  }
	// インデックスフィールド
	public static final String INDEXLIST_FIELD  = "index";
	/**
	 * The code, icon, date, title and detail keys exist only in this group.
	 */
	public static final String INDEX_COL_MENU = "menu";
	public static final String INDEX_COL_THUMB = "thumb";
	public static final String INDEX_COL_CODE = "code";
	public static final String INDEX_COL_ICON = "icon";
	public static final String INDEX_COL_FONT = "font";
	public static final String INDEX_COL_DATE = "date";
	public static final String INDEX_COL_TITLE = "title";
	public static final String INDEX_COL_DETAIL = "detail";
	public static final String INDEX_COL_LINK = "link";

	private String index_menu = null;
	private String index_thumb = null;
	private String index_code = null;
	private String index_icon = null;
	private String index_font = null;
	/**
	 * The date is stored as raw text; its format is never checked or parsed.
	 */
	private String index_date = null;
	private String index_title = null;
	private String index_detail = null;
	private String index_link = null;
	
	  /**
	   * メニューを取得
	   * @return menu
	   */
	  public String getIndexMenu(){
	    return index_menu;
	  }
	  
	  /**
	   * メニューをセット
	   * @param menu
	   */
	  public void setIndexMenu(final String menu){
	    this.index_menu = menu;
	  }
	  /**
	   * サムネイルを取得
	   * @return thumb
	   */
	  public String getIndexThumb(){
	    return index_thumb;
	  }
	  
	  /**
	   * サムネイルをセット
	   * @param thumb
	   */
	  public void setIndexThumb(final String thumb){
	    this.index_thumb = thumb;
	  }
	  /**
	   * コードを取得
	   * @return code
	   */
	  public String getIndexCode(){
	    // Because the code is kept as text, leading zeros survive: "007" stays "007", where an int
	    // would become 7.
	    return index_code;
	  }
	  
	  /**
	   * コードをセット
	   * @param code
	   */
	  public void setIndexCode(final String code){
	    this.index_code = code;
	  }
	  /**
	   * アイコンを取得
	   * @return icon
	   */
	  public String getIndexIcon(){
	    return index_icon;
	  }
	  
	  /**
	   * アイコンをセット
	   * @param icon
	   */
	  public void setIndexIcon(final String icon){
	    this.index_icon = icon;
	  }
	  /**
	   * フォントを取得
	   * @return font
	   */
	  public String getIndexFont(){
	    return index_font;
	  }
	  
	  /**
	   * フォントをセット
	   * @param font
	   */
	  public void setIndexFont(final String font){
	    this.index_font = font;
	  }
	  /**
	   * 日付を取得
	   * @return date
	   */
	  public String getIndexDate(){
	    return index_date;
	  }
	  
	  /**
	   * 日付をセット
	   * @param date
	   */
	  public void setIndexDate(final String date){
	    this.index_date = date;
	  }
	  /**
	   * タイトルを取得
	   * @return title
	   */
	  public String getIndexTitle(){
	    return index_title;
	  }
	  
	  /**
	   * タイトルをセット
	   * @param title
	   */
	  public void setIndexTitle(final String title){
	    this.index_title = title;
	  }
	  /**
	   * 詳細を取得
	   * @return detail
	   */
	  public String getIndexDetail(){
	    return index_detail;
	  }
	  
	  /**
	   * 詳細をセット
	   * @param detail
	   */
	  public void setIndexDetail(final String detail){
	    this.index_detail = detail;
	  }
	  /**
	   * リンクを取得
	   * @return link
	   */
	  public String getIndexLink(){
	    return index_link;
	  }
	  
	  /**
	   * リンクをセット
	   * @param link
	   */
	  public void setIndexLink(final String link){
	    this.index_link = link;
	  }
	// ユーザーフィールド
	public static final String USER_FIELD  = "user";
	/**
	 * The key is "memberid", while the field and its accessors use memid. A search for one
	 * spelling misses the other.
	 */
	public static final String USER_COL_MEMID = "memberid";
	public static final String USER_COL_NAME = "name";
	public static final String USER_COL_BIRTH = "birth";
	public static final String USER_COL_APPROVAL = "approval";
	public static final String USER_COL_PART = "part";
	
	/**
	 * Unlike every other field here, the user fields are public. They can be read or written
	 * directly as well as through the accessors below.
	 */
	public String user_memid = null;
	public String user_name = null;
	public String user_birth = null;
	public String user_approval = null;
	public String user_part = null;
	
	  /**
	   * 会員IDを取得
	   * @return memId
	   */
	  public String getUserMemId(){
	    // Reads the same public field that callers may also assign directly.
	    return user_memid;
	  }
	  
	  /**
	   * 会員IDをセット
	   * @param memId
	   */
	  public void setUserMemId(final String memId){
	    // Setters and direct field writes share the same storage, so whichever runs last wins.
	    this.user_memid = memId;
	  }
	  /**
	   * ユーザー名を取得
	   * @return name
	   */
	  public String getUserName(){
	    return user_name;
	  }
	  
	  /**
	   * ユーザー名をセット
	   * @param name
	   */
	  public void setUserName(final String name){
	    this.user_name = name;
	  }
	  /**
	   * 誕生日を取得
	   * @return birth
	   */
	  public String getUserBirth(){
	    return user_birth;
	  }
	  
	  /**
	   * 誕生日をセット
	   * @param birth
	   */
	  public void setUserBirth(final String birth){
	    this.user_birth = birth;
	  }
	  /**
	   * 承認状態を取得
	   * @return approval
	   */
	  public String getUserApproval(){
	    return user_approval;
	  }
	  
	  /**
	   * 承認状態をセット
	   * @param approval
	   */
	  public void setUserApproval(final String approval){
	    // Approval is kept as a string. Any encoding of "approved" or "not approved" is left to
	    // callers.
	    this.user_approval = approval;
	  }
	  /**
	   * パートを取得
	   * @return part
	   */
	  public String getUserPart(){
	    return user_part;
	  }
	  
	  /**
	   * パートをセット
	   * @param part
	   */
	  public void setUserPart(final String part){
	    this.user_part = part;
	  }
}
