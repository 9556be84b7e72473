/*
 * Keeps app-wide state in one shared object: three category lists, two publication lists, seven
 * color strings, a title, an image, a file path, the targetmag string, and start, reload and
 * current-screen values. Callers get it through getInstance and then write or read each value with
 * its matching setter and getter. Nothing is computed or checked here, so a value is only as
 * current as the last setter call, and reading before any call gives null or false.
 */
package jp.belsafen.pushapp.nahfkenn.session;

import java.util.List;

import jp.belsafen.pushapp.nahfkenn.dataAccess.DataAccess;

public class Session {

    // セッション管理クラス
	private static Session instance = new Session();
	
	/**
	 * The list setters keep the caller's list object itself, not a copy, so later changes to that
	 * list are seen by every getter caller.
	 */
	private List<DataAccess> cateListsD;
	private List<DataAccess> cateListsM;
	private List<DataAccess> cateListsS;
	private List<DataAccess> pubLists;
	private List<DataAccess> pubListsIndex;
	/**
	 * Color strings are stored as given, with no format check or default, and each stays null
	 * until its setter runs.
	 */
	private String hbcolor;
	private String hfcolor;
	private String iccolor;
	private String sbcolor;
	private String sfcolor;
	private String cbcolor;
	private String cfcolor;
	private String htitle;
	private String himage;
	private String strFilePath;
	private String targetmag;
	/**
	 * Starts false until setIsAppStart is called.
	 */
	private boolean isAppStart; 	// 複数のアクティビティからの初回起動を判断する。
	private boolean isReload; 	// カテゴリ一覧でデータのリロードを許可するか
	/**
	 * Holds whatever string setCurrentActivity last stored, and is null before the first call.
	 */
	private String currentActivity; 
	
	// コンストラクタ
	private Session(){}
	
	/**
	 * Returns the single instance created when the class is initialized; the private constructor
	 * blocks other instances, so all callers share these fields and the result is never null.
	 */
	public static Session getInstance(){
		return instance;
	}

	public void setCateListsD(List<DataAccess> ret) {
		cateListsD = ret;	
	}
	
	public List<DataAccess> getCateListsD() {
		return cateListsD;	
	}
	
	public void setCateListsM(List<DataAccess> ret) {
		cateListsM = ret;	
	}

	public List<DataAccess> getCateListsM() {
		return cateListsM;	
	}
	
	public void setCateListsS(List<DataAccess> ret) {
		cateListsS = ret;	
	}
	
	public List<DataAccess> getCateListsS() {
		return cateListsS;	
	}
	
	public void setTargetMag(String mag) {
		targetmag = mag;	
	}
	
	public String getTargetMag() {
		return targetmag;	
	}
	
	public void setPubLists(List<DataAccess> ret) {
		pubLists = ret;	
	}
	
	public List<DataAccess> getPubLists() {
		return pubLists;	
	}

	public void setPubListsIndex(List<DataAccess> ret) {
		pubListsIndex = ret;	
	}
	
	public List<DataAccess> getPubListsIndex() {
		return pubListsIndex;	
	}
	
	public String getHBColor() {
		return hbcolor;	
	}

	public void setHBColor(String color) {
		hbcolor = color;	
	}

	public String getHFColor() {
		return hfcolor;	
	}

	public void setHFColor(String color) {
		hfcolor = color;	
	}

	public String getICColor() {
		return iccolor;	
	}

	public void setICColor(String color) {
		iccolor = color;	
	}

	public String getSBColor() {
		return sbcolor;	
	}

	public void setSBColor(String color) {
		sbcolor = color;	
	}

	public String getSFColor() {
		return sfcolor;	
	}

	public void setSFColor(String color) {
		sfcolor = color;	
	}

	public String getCBColor() {
		return cbcolor;	
	}

	public void setCBColor(String color) {
		cbcolor = color;	
	}

	public String getCFColor() {
		return cfcolor;	
	}

	public void setCFColor(String color) {
		cfcolor = color;	
	}

	public String getHTitle() {
		return htitle;	
	}

	public void setHTitle(String title) {
		htitle = title;	
	}

	public String getHImage() {
		return himage;	
	}

	public void setHImage(String image) {
		himage = image;	
	}

	public void setFilePath(String filePath) {
		strFilePath = filePath;	
	}

	public String getFilePath() {
		return strFilePath;	
	}
	
	public void setIsAppStart(boolean isAppStart) {
		this.isAppStart = isAppStart;
	}
	
	public boolean getIsAppStart() {
		return isAppStart;
	}

	public void setIsReload(boolean isReload) {
		this.isReload = isReload;
	}
	
	public boolean getIsReload() {
		return isReload;
	}
	
	public void setCurrentActivity(String current) {
		currentActivity = current;
	}
	
	public String getCurrentActivity() {
		return currentActivity;
	}
}
