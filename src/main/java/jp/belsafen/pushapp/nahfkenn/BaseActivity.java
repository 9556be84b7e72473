/*
 * Base activity for a sliding-menu screen with a custom top bar; it obtains a GCM token and
 * downloads a JSON settings document that builds the index and menu fragments. onCreate measures
 * the display, sets up the hidden action bar and the sliding menu, copies the stored token,
 * registration URL and boot flag from SharedPreferences into the shared App object, and then calls
 * refresh. refresh starts loader 0 only when the device is online and a token is known. When
 * offline it posts a delayed error dialog; when the token is empty it does nothing until
 * AsyncRegistGCM saves a token and calls it again. The loader's response goes through
 * initializeSetting into App.settingJsonObj and then through setSettingData, which fills App's
 * data and swaps in IndexFragment and MenuFragment. The left top-bar button's tag (the bars string
 * id, the arrow string id, or "webBack") decides whether a click toggles the menu, steps the
 * WebView back, or pops the fragment back stack.
 */
package jp.belsafen.pushapp.nahfkenn;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.belsafen.pushapp.nahfkenn.config.Config;
import jp.belsafen.pushapp.nahfkenn.dataAccess.DataAccess;
import jp.belsafen.pushapp.nahfkenn.dialog.Dialogs;
import jp.belsafen.pushapp.nahfkenn.fragments.IndexFragment;
import jp.belsafen.pushapp.nahfkenn.fragments.MenuFragment;
import jp.belsafen.pushapp.nahfkenn.httpRequest.DownloadBitmapTask;
import jp.belsafen.pushapp.nahfkenn.httpRequest.HttpRequestLoader;
import jp.belsafen.pushapp.nahfkenn.utils.FontUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends SlidingFragmentActivity
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<String> {
    private static final String TAG = "Base Activity";

    /**
     * Fragment currently shown; it is null until the first successful settings load, and
     * setSettingData rebuilds the index only when this is null or an IndexFragment.
     */
    protected Fragment mContent;
    /**
     * Obtained by casting getApplicationContext, so the application object must be an App instance
     * or onCreate throws ClassCastException.
     */
    protected App mApp;
    /**
     * Its tag is the state read by onClick: the Integer id R.string.fa_bars, the Integer id
     * R.string.fa_arrow_left, or the string "webBack".
     */
    protected RelativeLayout topBarLeftButton;
    protected TextView txtTitle;
    protected ImageView imgTitle;
    protected TextView topBarLeftText;
    /**
     * Dialog type shown by errHandler; refresh sets it to "connect" before posting the delayed
     * dialog.
     */
    private String msType = null;

    /**
     * Last WebView passed to webViewBack; onClick's "webBack" branch steps this view back, so
     * webViewBack must have run first.
     */
    private WebView mWebView;
    /**
     * Inflated top-bar view used as the action bar's custom view; setSettingData paints its
     * background with the header colour.
     */
    private View mCustomView;

    //*****************************************************************************
    // ネットワーク未接続時にエラーダイアログを表示するRunnable
    //*****************************************************************************
    public class errHandler implements Runnable {
        /**
         * Reads msType when the delayed post fires, not when the Runnable is created.
         */
        @Override
        public void run() {
            Dialogs.dispDialog(BaseActivity.this, msType);
        }
    }

    //*****************************************************************************
    //　設定画面を読み込む前にGCM用のトークンをもらうタスク
    //*****************************************************************************
    public class AsyncRegistGCM extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Stays null when Play services are unavailable or getToken throws IOException;
            // onPostExecute then does nothing.
            String token = null;
            try {
                // Only the availability is read here, off the UI thread. onCreate's
                // checkPlayServices shows the error dialog or finishes the activity.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                        getApplicationContext()) == ConnectionResult.SUCCESS) {
                    InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
                    // Requests a token for the sender id held in a string resource, with the scope
                    // "GCM".
                    token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                            "GCM", null);
                }
            } catch (IOException e) {

            }
            return token;
        }

        /**
         * Runs on the UI thread with the token from doInBackground.
         */
        @Override
        protected void onPostExecute(String params) {
            // Only a non-empty token is stored, so a failed fetch leaves both the preference and
            // mApp.token unchanged.
            if (params != null && !params.isEmpty()) {
                //　取得したGCMトークンを保存
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(BaseActivity.this);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(Config.regIdKey, params);
                // apply writes the preference asynchronously; mApp.token is set directly so the
                // refresh call below sees the token at once.
                editor.apply();
                mApp.token = params;

                // With the token now non-empty, refresh starts the settings loader if the device
                // is still online.
                refresh();
            }
        }
    }


    //*****************************************************************************
    // Activityを最初に呼ばれるメソッド
    //*****************************************************************************
    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Viewのセット
        setContentView(R.layout.content_frame);
        //　Slidingmenuのセット
        setBehindContentView(R.layout.menu_frame);
        //　ApplicationClass呼び出し
        mApp = (App) getApplicationContext();

        //　画面サイズの取得
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point size = new Point();
        // The check is strictly greater than HONEYCOMB, so HONEYCOMB and older devices take the
        // getWidth/getHeight branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            disp.getSize(size);
        } else {
            size.x = disp.getWidth();
            size.y = disp.getHeight();
        }
        //　Applicationクラスへセット
        mApp.dispWidth = size.x;
        mApp.dispHeight = size.y;

        //*****************************************************************************
        // アクションバーの表示セット スライドメニュー用のメニューボタンと、Indexボタン
        //*****************************************************************************
        //　ActionBarのセット
        mCustomView = LayoutInflater.from(this).inflate(R.layout.topbar, null);
        imgTitle = (ImageView) mCustomView.findViewById(R.id.imgTitle);
        txtTitle = (TextView) mCustomView.findViewById(R.id.txtTitle);
        topBarLeftText = (TextView) mCustomView.findViewById(R.id.txtLeft);
        //　FontAwesomeフォントのセット
        Typeface typeface = FontUtility.getTypefaceFromAssets(this, "fontawesome-webfont.ttf");
        topBarLeftText.setTypeface(typeface);
        topBarLeftText.setText(R.string.fa_bars);
        topBarLeftButton = (RelativeLayout) (mCustomView.findViewById(R.id.txtLeftButton));
        //　クリックリスナーのセット
        topBarLeftButton.setClickable(true);
        topBarLeftButton.setOnClickListener(this);
        // The tag is the resource id (boxed as an Integer), not the text; onClick compares it with
        // equals(R.string.fa_bars).
        topBarLeftButton.setTag(R.string.fa_bars);
        //　アクションバーのセット
        ActionBar mActionBar = getActionBar();
        assert mActionBar != null;
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        // アクションバーは初めだけ消す
        mActionBar.hide();

        //*****************************************************************************
        //　スライドメニュー用メニューの初期設定
        //*****************************************************************************
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // Full-screen touch lets a swipe anywhere open the menu; switchContentAddBackStack and
        // webViewBack turn this off with TOUCHMODE_NONE.
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        //*****************************************************************************
        //  SharedPreferenceからGCM用のTokenと、登録画面用URLを取得する
        //*****************************************************************************
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty default means no token is stored yet, and refresh's length check then keeps the
        // loader from starting.
        String regKey = pref.getString(Config.regIdKey, "");
        String regURL = pref.getString(Config.regURLKey, "");
        // Defaults to false when the boot key has never been written.
        Boolean isBoot = pref.getBoolean(Config.bootKey, false);

        mApp.isBoot=isBoot;
        mApp.token = regKey;
        mApp.registURL = regURL;

        // With no saved token and a live connection, the token is fetched in the background; when
        // offline, only the refresh below runs and shows the connect dialog.
        if (pref.getString(Config.regIdKey, "").isEmpty()) {
            // まだ登録していなかったらGCMトークンの取得
            if (isConnected(getApplicationContext())) {
                AsyncRegistGCM task = new AsyncRegistGCM();
                task.execute();
            }
        }

        //　Google Play Servicesが有効かチェックする
        if (checkPlayServices()) {
            // Google Play Servicesが有効なのでgcmトークン取得処理を行う
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }

        //　設定データを取得する
        refresh();
    }


    //*****************************************************************************
    //  Google Play Servicesの有効判定メソッド
    //*****************************************************************************
    private boolean checkPlayServices() {

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // 9000 is the request code passed with the resolution dialog below.
        final int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Every non-success result returns false: a user-resolvable error shows Google's dialog,
        // and any other error logs and finishes the activity.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000)
                        .show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }


    //*****************************************************************************
    // 　設定データを取得するメソッド（未接続時はエラーダイアログを表示）
    //*****************************************************************************
    public void refresh() {
        // initLoader reuses an existing loader with id 0 if one is active; onLoadFinished destroys
        // it, so each later refresh creates a fresh request.
        if (isConnected(getApplicationContext())) {
            if (mApp.token.length() > 0) {
                getLoaderManager().initLoader(0, null, this);
            }
        } else {
            // Offline case: the dialog type is fixed to "connect".
            msType = "connect";
            Handler hdl = new Handler();
            // The dialog appears errDelay later, using the "connect" type set just above.
            hdl.postDelayed(new errHandler(), Config.errDelay);
        }
    }


    //*****************************************************************************
    //　状態保存時に呼ばれるメソッド
    //*****************************************************************************
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only calls super; none of this class's fields are written to the bundle.
        super.onSaveInstanceState(outState);
    }


    //*****************************************************************************
    // 　コンテンツの変更を行うメソッド
    //  IndexFragmentに変更する場合は、TopBarにIndex用のタイトルを設定して、
    //  Fragmentを切り替える
    //*****************************************************************************
    public void switchContent(Fragment fragment, String title, String tag) {
        // A root-level switch always resets the left button to the menu icon and tag, so a click
        // toggles the sliding menu.
        topBarLeftText.setText(R.string.fa_bars);
        topBarLeftButton.setTag(R.string.fa_bars);

        // インデックスの場合はIndexに要求されているタイトルバー画像などを設定
        if (fragment instanceof IndexFragment) {
            if (mApp.settingData.getHImage().isEmpty()) {
                txtTitle.setText(mApp.settingData.getHTitle());
                txtTitle.setVisibility(View.VISIBLE);
                imgTitle.setVisibility(View.GONE);
            } else {
                // Started with imgTitle and the header image string; the image view is made
                // visible right away while the text title is hidden.
                DownloadBitmapTask task = new DownloadBitmapTask(imgTitle, null, this);
                task.execute(mApp.settingData.getHImage());
                imgTitle.setVisibility(View.VISIBLE);
                txtTitle.setVisibility(View.GONE);
            }
        } else {
            txtTitle.setVisibility(View.VISIBLE);
            imgTitle.setVisibility(View.GONE);
            txtTitle.setText(title);
        }
        //　バックスタックが有る場合は、全てクリアー
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry backEntry = getSupportFragmentManager().getBackStackEntryAt(0);
            getSupportFragmentManager().popBackStack(backEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // 指定のFragmentを引数で受けとるタグに変更
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag).commit();
        // Restores the full-screen swipe that switchContentAddBackStack or webViewBack may have
        // turned off.
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        getSlidingMenu().showContent();
        mContent = fragment;
    }

    //*****************************************************************************
    // 　Fragmentの切り替えを行う（その時はBackStackに入れて、戻る対応）
    //*****************************************************************************
    public void switchContentAddBackStack(Fragment fragment, String tag) {
        // The arrow icon and tag make the next top-bar click pop this entry, and the menu swipe is
        // disabled while the pushed fragment is shown.
        topBarLeftText.setText(R.string.fa_arrow_left);
        topBarLeftButton.setTag(R.string.fa_arrow_left);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag).addToBackStack(null).commit();
        mContent = fragment;
    }

    //*****************************************************************************
    // WebViewを開いている時に、戻るボタンでWebViewを戻るボタンに変えるメソッド
    // （WebViewのURLに戻れるならばそちらが優先）
    //*****************************************************************************
    public void webViewBack(WebView webView) {
        // Called with the current WebView so the top bar reflects its history. There are three
        // cases: WebView history shows the arrow with "webBack"; no history and an empty back
        // stack show the bars icon; otherwise the tag becomes the arrow id so a click pops the
        // fragment stack.
        mWebView = webView;
        if (mWebView.canGoBack()) {
            topBarLeftText.setText(R.string.fa_arrow_left);
            topBarLeftButton.setTag("webBack");
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            topBarLeftText.setText(R.string.fa_bars);
            topBarLeftButton.setTag(R.string.fa_bars);
            // The WebView's tag must be non-null; a tag of "setting" keeps the menu swipe disabled
            // even at root level.
            if (mWebView.getTag().equals("setting")) {
                getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            } else {
                getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            }
        } else {
            // Only the tag changes here, since the arrow icon was already set when the fragment
            // was pushed.
            topBarLeftButton.setTag(R.string.fa_arrow_left);
        }
    }


    //*****************************************************************************
    // 　ハードウエアの戻るボタンを無効にする
    //*****************************************************************************
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is skipped for the back key, so the activity's default back handling never starts;
        // navigation goes through the top-bar button instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //*****************************************************************************
    // TopBarの「←」ボタンを押したときに呼ばれるメソッド
    // （Fragmentの場合はBackStackのpopを動かす　その後変更されるFragmentがIndexの場合はＴｏｐバーのアイコンを変更する）
    //*****************************************************************************
    @Override
    public void onClick(View v) {
        if (v == topBarLeftButton) {
            // Integer.equals matches the boxed resource id stored by setTag; the string "webBack"
            // only matches the middle branch.
            if (topBarLeftButton.getTag().equals(R.string.fa_bars)) {
                toggle();
            } else if (topBarLeftButton.getTag().equals("webBack")) {
                mWebView.goBack();
                // Returning inside the "setting" WebView also reloads the settings data, so header
                // colours and menus follow any change made there.
                if (mWebView.getTag().equals("setting")) {
                    refresh();
                }
            } else {
                // popBackStack is asynchronous, so the count read next still includes the entry
                // being removed. For example, a count of 1 means the stack will be empty, so the
                // menu icon and full-screen swipe are restored; a count of 2 keeps the arrow.
                getSupportFragmentManager().popBackStack();
                if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    topBarLeftText.setText(R.string.fa_bars);
                    topBarLeftButton.setTag(R.string.fa_bars);
                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                }
            }
        }
    }

    //*****************************************************************************
    // JSONを解析して画面や各種データをセットするメソッド
    //*****************************************************************************
    private void setSettingData() {
        // Any missing key throws JSONException and jumps to the catch. Sections assigned before
        // the failure keep their new values, while later sections and the UI keep their old state.
        try {
            // Set by initializeSetting just before this method is called from onLoadFinished.
            JSONObject rootObj = mApp.settingJsonObj;
            JSONArray dataArray;
            DataAccess tmpData;
            //
            //  setting項目を解析
            //
            tmpData = new DataAccess();
            JSONObject setObj = rootObj.getJSONObject(DataAccess.SETTING_FIELD);
            String hbcolor = setObj.getString(DataAccess.SETTING_COL_HBCOLOR);
            String hfcolor = setObj.getString(DataAccess.SETTING_COL_HFCOLOR);
            String iccolor = setObj.getString(DataAccess.SETTING_COL_ICCOLOR);
            String sbcolor = setObj.getString(DataAccess.SETTING_COL_SBCOLOR);
            String sfcolor = setObj.getString(DataAccess.SETTING_COL_SFCOLOR);
            String cbcolor = setObj.getString(DataAccess.SETTING_COL_CBCOLOR);
            String cfcolor = setObj.getString(DataAccess.SETTING_COL_CFCOLOR);
            String htitle = setObj.getString(DataAccess.SETTING_COL_HTITLE);
            String himage = setObj.getString(DataAccess.SETTING_COL_HIMAGE);
            tmpData.setHBcolor(hbcolor);
            tmpData.setHFcolor(hfcolor);
            tmpData.setICcolor(iccolor);
            tmpData.setSBcolor(sbcolor);
            tmpData.setSFcolor(sfcolor);
            tmpData.setCBcolor(cbcolor);
            tmpData.setCFcolor(cfcolor);
            tmpData.setHTitle(htitle);
            tmpData.setHImage(himage);
            // settingData is replaced before the lists are parsed, so the colour step below reads
            // this new object.
            mApp.settingData = tmpData;
            //
            //　menulistを解析
            //
            dataArray = rootObj.getJSONArray(DataAccess.MENULIST_FIELD);
            List<DataAccess> tmpDataList = new ArrayList<>();
            // An empty menulist array gives an empty list rather than null.
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jsonObj = dataArray.getJSONObject(i);
                tmpData = new DataAccess();
                String menu = jsonObj.getString(DataAccess.DRAWER_COL_MENU);
                String thumb = jsonObj.getString(DataAccess.DRAWER_COL_THUMB);
                String font = jsonObj.getString(DataAccess.DRAWER_COL_FONT);
                String next = jsonObj.getString(DataAccess.DRAWER_COL_NEXT);
                String link = jsonObj.getString(DataAccess.DRAWER_COL_LINK);
                tmpData.setDrawerMenu(menu);
                tmpData.setDrawerThumb(thumb);
                tmpData.setDrawerFont(font);
                tmpData.setDrawerNext(next);
                tmpData.setDrawerLink(link);
                tmpDataList.add(tmpData);
            }
            mApp.menuLists = tmpDataList;
            //　imagelistを解析
            dataArray = rootObj.getJSONArray(DataAccess.IMAGELIST_FIELD);
            tmpDataList = new ArrayList<>();
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jsonObj = dataArray.getJSONObject(i);
                tmpData = new DataAccess();
                String image = jsonObj.getString(DataAccess.IMAGE_COL_IMAGE);
                String explain = jsonObj.getString(DataAccess.IMAGE_COL_EXPLAIN);
                String width = jsonObj.getString(DataAccess.IMAGE_COL_WIDTH);
                String height = jsonObj.getString(DataAccess.IMAGE_COL_HEIGHT);
                tmpData.setTopImage(image);
                tmpData.setExplain(explain);
                tmpData.setImageWidth(width);
                tmpData.setImageHeight(height);
                tmpDataList.add(tmpData);
            }
            mApp.imageLists = tmpDataList;
            //　indexを解析
            dataArray = rootObj.getJSONArray(DataAccess.INDEXLIST_FIELD);
            tmpDataList = new ArrayList<>();
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jsonObj = dataArray.getJSONObject(i);
                tmpData = new DataAccess();
                String menu = jsonObj.getString(DataAccess.INDEX_COL_MENU);
                String thumb = jsonObj.getString(DataAccess.INDEX_COL_THUMB);
                String code = jsonObj.getString(DataAccess.INDEX_COL_CODE);
                String icon = jsonObj.getString(DataAccess.INDEX_COL_ICON);
                String font = jsonObj.getString(DataAccess.INDEX_COL_FONT);
                String date = jsonObj.getString(DataAccess.INDEX_COL_DATE);
                String title = jsonObj.getString(DataAccess.INDEX_COL_TITLE);
                String detail = jsonObj.getString(DataAccess.INDEX_COL_DETAIL);
                String link = jsonObj.getString(DataAccess.INDEX_COL_LINK);
                tmpData.setIndexMenu(menu);
                tmpData.setIndexThumb(thumb);
                tmpData.setIndexCode(code);
                tmpData.setIndexIcon(icon);
                tmpData.setIndexFont(font);
                tmpData.setIndexDate(date);
                tmpData.setIndexTitle(title);
                tmpData.setIndexDetail(detail);
                tmpData.setIndexLink(link);
                tmpDataList.add(tmpData);
            }
            mApp.indexLists = tmpDataList;
            //　userを解析
            JSONObject userObj = rootObj.getJSONObject(DataAccess.USER_FIELD);
            tmpData = new DataAccess();
            String memberid = userObj.getString(DataAccess.USER_COL_MEMID);
            String name = userObj.getString(DataAccess.USER_COL_NAME);
            String birth = userObj.getString(DataAccess.USER_COL_BIRTH);
            String approval = userObj.getString(DataAccess.USER_COL_APPROVAL);
            String part = userObj.getString(DataAccess.USER_COL_PART);
            tmpData.setUserMemId(memberid);
            tmpData.setUserName(name);
            tmpData.setUserBirth(birth);
            tmpData.setUserApproval(approval);
            tmpData.setUserPart(part);
            mApp.userData = tmpData;
            //*****************************************************
            //*     各色を解析してセットする
            //*****************************************************
            String[] color;
            int hbColor, hfColor, icColor;
            // Colours are dot-separated decimal components. For example, "255.128.0" splits into
            // 255, 128 and 0, giving Color.rgb(255, 128, 0). Each string needs at least three
            // numeric parts; only the header background, header text and icon colours are applied
            // here.
            color = mApp.settingData.getHBcolor().split("\\.", 0);
            hbColor = Color.rgb(Integer.valueOf(color[0]),
                    Integer.valueOf(color[1]), Integer.valueOf(color[2]));
            color = mApp.settingData.getHFcolor().split("\\.", 0);
            hfColor = Color.rgb(Integer.valueOf(color[0]),
                    Integer.valueOf(color[1]), Integer.valueOf(color[2]));
            color = mApp.settingData.getICcolor().split("\\.", 0);
            icColor = Color.rgb(Integer.valueOf(color[0]),
                    Integer.valueOf(color[1]), Integer.valueOf(color[2]));
            // The header background and the menu/arrow icon colour are applied on every successful
            // load.
            mCustomView.setBackgroundColor(hbColor);
            topBarLeftText.setTextColor(icColor);
            //
            // 設定画面以外の場合は以下の設定後にメイン画面を作る　色指定はIndex以外の場合は初期設定で設定されているので
            //
            if ((mContent == null) || (mContent instanceof IndexFragment)) {
                // Title Barの色を設定
                txtTitle.setTextColor(hfColor);
                //  Title画像を設定
                if (mApp.settingData.getHImage().isEmpty()) {
                    txtTitle.setText(mApp.settingData.getHTitle());
                    txtTitle.setVisibility(View.VISIBLE);
                    imgTitle.setVisibility(View.GONE);
                } else {
                    DownloadBitmapTask task = new DownloadBitmapTask(imgTitle, null, this);
                    task.execute(mApp.settingData.getHImage());
                    imgTitle.setVisibility(View.VISIBLE);
                    txtTitle.setVisibility(View.GONE);
                }
                mContent = new IndexFragment();
                // The content layout is set again before the new IndexFragment is placed into
                // content_frame under the tag "index".
                setContentView(R.layout.content_frame);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent, "index").commit();
            }
            //　以下共通の項目　　スライドメニューFragmentの設定
            setBehindContentView(R.layout.menu_frame);
            getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //*****************************************************************************
    // 　WebAPIから設定データを取得するLOADERメソッド
    //*****************************************************************************
    @Override
    public HttpRequestLoader onCreateLoader(int id, Bundle args) {
        // The loader posts form data. For example, a client id X and token Y give the body
        // "client=X&token=Y", sent to Config.defaultURL.
        String mURL = Config.defaultURL;
        String mPostData = "client=" + getString(R.string.clientID) + "&token=" + mApp.token;
        return new HttpRequestLoader(getApplication(), mURL, mPostData);
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        //　Webからデータが取得できた時に設定データを解析しセット
        boolean ret = initializeSetting(data);
        if (ret) {
            setSettingData();
        }
        // 不要になったLoaderは削除する
        getLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {
    }

    //*****************************************************************************
    // JSONをパースしてApplicationクラスに保持するメソッド
    //*****************************************************************************
    public boolean initializeSetting(String inJSON) {

        // Logs the raw response, or "null" when the loader returned nothing.
        Log.d("Base Activity--R98", String.valueOf(inJSON));
        // A missing body or a parse failure returns false and keeps the previously stored object,
        // so setSettingData is skipped.
        boolean Ret = false;
        if (inJSON != null) {
            try {
                JSONObject rootObj = new JSONObject(inJSON);
                mApp.settingJsonObj = rootObj;
            } catch (JSONException e) {
                e.printStackTrace();
                return Ret;
            }
            // Reached only when the parse succeeded and settingJsonObj was replaced.
            Ret = true;
        }
        return Ret;
    }

    //*****************************************************************************
    // 　インターネットが有効か無効かを判断するメソッド
    //*****************************************************************************
    public static boolean isConnected(Context context) {
        // getActiveNetworkInfo returns null when there is no default network, which makes this
        // return false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //  現在ネットワークが繋がっているかの確認
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && cm.getActiveNetworkInfo().isConnected();
    }

}
