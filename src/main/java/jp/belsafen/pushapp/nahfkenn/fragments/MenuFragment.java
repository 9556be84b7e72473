/*
 * Builds the sliding-menu list from mApp.menuLists and routes a tapped entry to a new screen. Each
 * row shows an icon glyph beside the entry's menu text; the glyph is looked up by name as a string
 * resource and drawn in a font loaded from the app's assets. A tap maps the entry's drawer code to
 * a fragment and a Bundle of jsonKey and, for most codes, urlPath. The result goes to
 * IndexActivity.switchContent with the menu text as title and the code as tag.
 */
package jp.belsafen.pushapp.nahfkenn.fragments;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.belsafen.pushapp.nahfkenn.App;
import jp.belsafen.pushapp.nahfkenn.IndexActivity;
import jp.belsafen.pushapp.nahfkenn.R;
import jp.belsafen.pushapp.nahfkenn.dataAccess.DataAccess;
import jp.belsafen.pushapp.nahfkenn.utils.FontUtility;

@SuppressLint("InflateParams")
public class MenuFragment extends BaseFragment {
	protected App mApp;
	private List<DataAccess> menuList;

	private Typeface  typeface;
	private String packageName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mApp = (App) getActivity().getApplication();

		packageName=getActivity().getPackageName();

		menuList = mApp.menuLists;
		typeface= FontUtility.getTypefaceFromAssets(getActivity(),"fontawesome-webfont.ttf");

		// The container is tinted as well as the list, so any container area the list does not
		// cover shows the same color.
		container.setBackgroundColor(sbColor);
		View rootView = inflater.inflate(R.layout.list_view, container, false);
		ListView listView = (ListView) rootView.findViewById(R.id.listView);
		// Without a menu list no adapter is set and the list stays empty, so the click handler
		// below, which reads menuList, never fires.
		if(menuList!=null) {
			listView.setAdapter( new listAdapter(inflater) );
			listView.setBackgroundColor(sbColor);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DataAccess menuItem = menuList.get(position);
				String next = menuItem.getDrawerNext();
				Fragment newContent;
				Bundle bundle = new Bundle();
				bundle.putString("jsonKey", next);
				// Unlike the home list, "gallery" here opens GalleryListFragment, and "index",
				// "regist" and "continue" open their screens with only jsonKey and no urlPath.
				// "news", "menu", "coupon" and "faq" open a ContentsListFragment with cateFlg
				// false. A "_cate" code sets cateFlg true and replaces jsonKey with the code minus
				// "_cate", e.g. "faq_cate" becomes "faq". Any other code opens WebViewFragment
				// with the link.
				if(next.equals("index")) {
					newContent = new IndexFragment();
				} else if(next.equals("gallery")) {
					newContent = new GalleryListFragment();
					bundle.putString("urlPath", menuItem.getDrawerLink());
					bundle.putBoolean("cateFlg",false);
				} else if(next.equals("news")
						|| next.equals("menu")
						|| next.equals("coupon")
						|| next.equals("faq")) {
					newContent = new ContentsListFragment();
					bundle.putString("urlPath", menuItem.getDrawerLink());
					bundle.putBoolean("cateFlg",false);
				} else if(next.equals("menu_cate")
						|| next.equals("gallery_cate")
						|| next.equals("faq_cate")) {
					newContent = new ContentsListFragment();
					String str = next.replaceAll("_cate","");
					bundle.putString("urlPath", menuItem.getDrawerLink());
					bundle.putBoolean("cateFlg",true);
					bundle.putString("jsonKey", str);
				} else if(next.equals("free")) {
					newContent = new FreeWebViewFragment();
					bundle.putString("urlPath", menuItem.getDrawerLink());
				} else if(next.equals("regist")) {
					newContent = new RegistFragment();
				} else if(next.equals("continue")) {
					newContent = new ContinueFragment();
				} else {
					newContent = new WebViewFragment();
					bundle.putString("urlPath", menuItem.getDrawerLink());
				}
				// Every branch above assigns newContent, so arguments are always set before the
				// switch.
				newContent.setArguments(bundle);
				switchFragment(newContent, menuItem.getDrawerMenu(), next);
			}
		});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
  /**
   * Silently ignored when the fragment is detached or its host is not IndexActivity.
   */
  private void switchFragment(Fragment fragment, String title, String tag){
			if (getActivity() == null)
					return;
			if (getActivity() instanceof IndexActivity){
					IndexActivity ac = (IndexActivity) getActivity();
					ac.switchContent(fragment, title, tag);
			}
	}

	/**
	 * Reads menuList on each call, so it follows the list held by mApp rather than a copy.
	 */
	private class listAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public listAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		public int getCount() {
			return menuList.size();
		}

		public DataAccess getItem(int position) {
			return menuList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final DataAccess menuItem = menuList.get(position);
			ViewHolder holder;
			// The font and sfColor are applied once per inflated row; recycled rows keep them and
			// only get new text.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.menu_row, null);
				holder = new ViewHolder();
				holder.drawerThumb = (TextView) convertView.findViewById(R.id.row_icon);
				holder.drawerTitle = (TextView) convertView.findViewById(R.id.row_title);
				holder.drawerThumb.setTypeface(typeface);
				holder.drawerThumb.setTextColor(sfColor);
				holder.drawerTitle.setTextColor(sfColor);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// getDrawerThumb names a string resource in the app package whose text is shown as a
			// glyph in the asset font.
			int resId=getResources().getIdentifier(menuItem.getDrawerThumb(), "string", packageName);
			String thumb=getResources().getString(resId);

			holder.drawerThumb.setText(thumb);
			holder.drawerTitle.setText(menuItem.getDrawerMenu());

			return convertView;
		}
	}

	private static class ViewHolder {
		TextView drawerThumb, drawerTitle;
	}
}
