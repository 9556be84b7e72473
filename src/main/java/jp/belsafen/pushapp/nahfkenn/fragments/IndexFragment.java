/*
 * Builds the home screen from lists already held by the App object. Until mApp.isBoot is true it
 * only swaps StartFragment into content_frame. After boot it wires three views: a pull-to-refresh
 * scroll view whose refresh goes to IndexActivity.refresh, an image pager half the display tall
 * with a dot indicator fed from mApp.imageLists, and an entry list from mApp.indexLists stretched
 * to full height so the outer scroll view scrolls it. A tapped entry becomes a fragment plus a
 * Bundle of jsonKey and urlPath, handed to IndexActivity.switchContent. onResume scrolls back to
 * the top and asks the activity to refresh while mApp.settingData is null.
 */
package jp.belsafen.pushapp.nahfkenn.fragments;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.List;
import java.util.TimerTask;

import jp.belsafen.pushapp.nahfkenn.App;
import jp.belsafen.pushapp.nahfkenn.IndexActivity;
import jp.belsafen.pushapp.nahfkenn.R;
import jp.belsafen.pushapp.nahfkenn.dataAccess.DataAccess;
import jp.belsafen.pushapp.nahfkenn.httpRequest.DownloadBitmapTask;
import jp.belsafen.pushapp.nahfkenn.utils.FontUtility;
import jp.belsafen.pushapp.nahfkenn.utils.ViewPagerIndicator;

@SuppressLint("InflateParams")
public class IndexFragment extends BaseFragment {
	protected App mApp;
	private IndexActivity mActivity;
	
	private ViewPager mPager;
	private ViewPagerIndicator mIndicator;
	/**
	 * The same list object as mApp.imageLists; the pager adapter and the indicator count both read
	 * it, and indexList likewise backs both the entry list and its click handler.
	 */
	private List<DataAccess> imageList;
	private List<DataAccess> indexList;
	private ListView mListView;
    /**
     * Bound to the thread that constructs the fragment; SlideTimerTask posts through it to get
     * from its timer thread onto this handler's thread.
     */
    private Handler mHandler = new Handler();
	private ScrollView mScrollView;
	
	private Typeface  typeface;
	private String packageName;
	private Integer dispHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        View rootView = inflater.inflate(R.layout.fragment_index, container, false);
        mApp = (App) getActivity().getApplication();
        mActivity = (IndexActivity) getActivity();

        dispHeight = mApp.dispHeight;
        imageList = mApp.imageLists;
		indexList = mApp.indexLists;
		
        // Before boot finishes the start screen replaces this fragment and none of the views below
        // are wired; mScrollView then stays null, which is what onResume checks before scrolling.
        if(!mApp.isBoot) {
        	Fragment fragment;
            fragment = new StartFragment();
            mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        } else {
            mActivity.getActionBar().show();
            packageName=getActivity().getPackageName();
			typeface= FontUtility.getTypefaceFromAssets(getActivity(),"fontawesome-webfont.ttf");
    		
    		final PullToRefreshScrollView refreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_refresh_scrollview);
    		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
    			@Override
    			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
    				// The instanceof test is false once the fragment is detached, since
    				// getActivity then returns null, so a late pull gesture does nothing.
    				if(getActivity() instanceof IndexActivity) {
    					IndexActivity ac = (IndexActivity) getActivity();
		    			ac.refresh();
    				}
    			}
    		});
    		// The inner ScrollView that holds the pager and the entry list; kept so onResume can
    		// scroll it back to the top.
    		mScrollView = refreshScrollView.getRefreshableView();
    		mScrollView.scrollBy(0, 0);

    		mPager = (ViewPager) rootView.findViewById(R.id.pager);
			// Width fills the parent and height is half the display height in pixels, e.g. a
			// 1920-pixel display gives a 960-pixel-tall pager.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, dispHeight / 2);
			mPager.setLayoutParams(params);
			ImagePagerAdapter adapter = new ImagePagerAdapter(inflater);
			mPager.setAdapter(adapter);
			
			mIndicator = (ViewPagerIndicator) rootView.findViewById(R.id.indicator);
			// The dot count is taken once here, while the pager's getCount reads imageList live,
			// so the two agree only while the list keeps this size.
			mIndicator.setCount(imageList.size());
			mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageScrollStateChanged(int state) {
					// Dots move only when a swipe enters the settling phase, showing whatever page
					// the pager reports as current at that moment.
					if(state==ViewPager.SCROLL_STATE_SETTLING) {
						int page = mPager.getCurrentItem();
						mIndicator.setCurrentPosition(page);
					}
				}
				// Margin mode on later pages leaves swipes across the middle of the screen to the
				// pager instead of the sliding menu.
				public void onPageSelected(int position) {
					// sliding menu touch mode: full screen on the first page, margin elsewhere
					switch(position) {
						case 0:
							mActivity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
							break;
						default:
							mActivity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
							break;
					}
				}
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
			});
			
			mListView = (ListView)rootView.findViewById(R.id.listView);
			mListView.setAdapter(new listArrayAdapter(inflater));
			// Runs after setAdapter because it measures rows through the adapter; the list sits
			// inside a ScrollView, so it gets a fixed height covering all rows instead of
			// scrolling itself.
			setListViewHeightBasedOnChildren(mListView);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                // Positions map straight onto indexList because the list has no header or
	                // footer views.
	                DataAccess indexItem = indexList.get(position);
	            	String next = indexItem.getIndexCode();
	                Fragment newContent;
	                Bundle bundle = new Bundle();
	                bundle.putString("jsonKey", next);
	                // Plain content codes open a ContentsListFragment with cateFlg false. A
	                // category code opens the same fragment with cateFlg true and overwrites
	                // jsonKey with the code minus "_cate", e.g. "gallery_cate" becomes "gallery".
	                // "free" opens FreeWebViewFragment, and any other code, unknown ones included,
	                // opens WebViewFragment; every branch passes the entry's link as urlPath.
	                if(next.equals("news") 
	                        || next.equals("menu")
	                        || next.equals("gallery")
	                        || next.equals("coupon")
	                        || next.equals("faq")) {
	                    newContent = new ContentsListFragment();
	                    bundle.putBoolean("cateFlg",false);
	                    bundle.putString("urlPath", indexItem.getIndexLink());
	                } else if(next.equals("menu_cate")
	                        || next.equals("gallery_cate")
	                        || next.equals("faq_cate")) {
	                    newContent = new ContentsListFragment();
	                    String str = next.replaceAll("_cate","");
	                    bundle.putBoolean("cateFlg",true);
	                    bundle.putString("jsonKey", str);
	                    bundle.putString("urlPath", indexItem.getIndexLink());
	                } else if(next.equals("free")) {
	                    newContent = new FreeWebViewFragment();
					    bundle.putString("urlPath", indexItem.getIndexLink());
	                } else {
	                    newContent = new WebViewFragment();
					    bundle.putString("urlPath", indexItem.getIndexLink());
	                }
	                if (newContent != null){
	                	newContent.setArguments(bundle);
		                // The entry's menu text becomes the title and its code the tag that
		                // IndexActivity.switchContent receives.
		                switchFragment(newContent, indexItem.getIndexMenu(), next);
			        }
	            }
	        });
        }
        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        if(mScrollView!=null) {
        	// Posted to the scroll view's queue so it runs after the current layout work rather
        	// than inside onResume; both scroll calls end at the top edge.
        	mScrollView.post(new Runnable() {
        		@Override
        		public void run() {
        			mScrollView.fullScroll(ScrollView.FOCUS_UP);
					mScrollView.scrollTo(0, 0);
        		}
        	});
        }
        // update info
        if(mApp.settingData==null) {
	    	IndexActivity ac = (IndexActivity) getActivity();
	    	ac.refresh();
        } 
    }
    
    public class SlideTimerTask extends TimerTask {   	
        @Override
        public void run() {
        	mHandler.post(new Runnable() {
        		@Override
        		public void run() {
        		}
        	});
        }
    }

    private void switchFragment(Fragment fragment, String title, String tag){
		// Does nothing when detached, or when hosted by any activity other than IndexActivity.
		if (getActivity() == null)
			return;
        if (getActivity() instanceof IndexActivity){
			IndexActivity ac = (IndexActivity) getActivity();
			ac.switchContent(fragment, title, tag);
        }
    }
	
    /**
     * Scales an image width by winWidth/base and truncates toward zero: winWidth 1080, base 720
     * and imgWidth 360 give 360 × 1.5 = 540. Because the division is done in double, a base of 0
     * gives an infinite or NaN ratio rather than an exception, which the int cast turns into
     * Integer.MAX_VALUE or 0.
     */
    public int getPagerWidth(int winWidth, int imgWidth, int base) {
        double per = (double)winWidth / (double)base;
        double caltmp = (double)imgWidth * per;
        return (int)caltmp;
    }

  /**
   * The same scaling applied to a height: with winWidth 1080 and base 720, imgHeight 200 becomes
   * 300.
   */
  public int getPagerHeight(int winWidth, int imgHeight, int base) {
      double per = (double)winWidth / (double)base;
      double caltmp = (double)imgHeight * per;
      return (int)caltmp;
    }

    /**
     * Reads indexList on every call, so the row count follows the shared list rather than a copy
     * taken at construction.
     */
    public class listArrayAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public listArrayAdapter(LayoutInflater inf) {
            this.mLayoutInflater = inf;
        }

        @Override
        public int getCount() {
            return indexList.size();
        }

        @Override
        public Object getItem(int position) {
            return indexList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            final DataAccess indexItem = indexList.get(position);
            ViewHolder holder;
            // Font and colors are applied only when a row is first inflated; a recycled row keeps
            // them, and only its content is reset below.
            if(convertView==null) {
                convertView = mLayoutInflater.inflate(R.layout.index_list_low, null);
    			holder = new ViewHolder();
    			holder.imgIndex = (ImageView) convertView.findViewById(R.id.imgIndex);
    			holder.prgBar = (ProgressBar) convertView.findViewById(R.id.prgBar);
                holder.tvIcon = (TextView) convertView.findViewById(R.id.tvIcon);
    			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
    			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
    			holder.tvDetail = (TextView) convertView.findViewById(R.id.tvDetail);
    			holder.tvIcon.setTypeface(typeface);
    			holder.tvIcon.setTextColor(cfColor);
    			holder.tvDate.setTextColor(cfColor);
    			holder.tvTitle.setTextColor(cfColor);
    			holder.tvDetail.setTextColor(cfColor);
    			convertView.setTag(holder);
            } else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Image IO
            DownloadBitmapTask task = new DownloadBitmapTask(holder.imgIndex, holder.prgBar, getActivity());
            task.execute(indexItem.getIndexThumb());
            // The entry's icon is the name of a string resource in the app package; its text is
            // shown as a glyph in the font applied to tvIcon.
            int resId=getResources().getIdentifier(indexItem.getIndexIcon(), "string", packageName);
            String icon=getResources().getString(resId);
            holder.tvIcon.setText(icon);
            holder.tvDate.setText(indexItem.getIndexDate());
            holder.tvTitle.setText(indexItem.getIndexTitle());
            holder.tvDetail.setText(indexItem.getIndexDetail());
            return convertView;
        }
    }
    
    /**
     * Sizes the list to show every row without scrolling on its own. Each row is built through the
     * adapter, measured with unbounded height, and the heights are summed; dividers sit only
     * between rows, hence count - 1 of them. Example: rows of 150, 180 and 150 pixels with a
     * 2-pixel divider give 480 + 4 = 484.
     */
    public void setListViewHeightBasedOnChildren(ListView listView){
        listArrayAdapter listAdapter = (listArrayAdapter) listView.getAdapter();

        int totalHeight = 0;
        // Rows are measured against the list's width, or against the display width, which the
        // list spans, while it has not been laid out yet. Heights that depend on text wrapping
        // follow that width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(
                listView.getWidth() > 0 ? listView.getWidth() : mApp.dispWidth,
                View.MeasureSpec.AT_MOST);
        for (int i = 0; i < listAdapter.getCount(); i++){
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

	/**
	 * Holds a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		ImageView imgIndex;
		ProgressBar prgBar;
        TextView tvIcon, tvDate, tvTitle, tvDetail;
	}
	
	/**
	 * Adapter
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		public ImagePagerAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page view is its own key object, so removing it is all the cleanup a page needs;
			// isViewFromObject matches it by equality.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Each page is inflated unattached, filled from imageList at this position, starts
			// downloading its top image, and is then added to the container. A page rebuilt after
			// destroyItem therefore downloads its image again.
			View imageLayout = inflater.inflate(R.layout.pager_view, view, false);
			assert imageLayout != null;
			DataAccess imageItem = imageList.get(position);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.imgTop);
			imageLayout.setTag(imageView);
			ProgressBar prgBar = (ProgressBar) imageLayout.findViewById(R.id.prgBar);
			TextView title = (TextView) imageLayout.findViewById(R.id.tvTitle);
			title.setTextColor(cfColor);
			
			DownloadBitmapTask task = new DownloadBitmapTask(imageView, prgBar, getActivity());
	        task.execute(imageItem.getTopImage());
	        title.setText(imageItem.getExplain());
			
			view.addView(imageLayout, 0);
			return imageLayout;
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		@Override
		public Parcelable saveState() {
			// No state is saved and restoreState ignores its input, so after recreation the pages
			// are rebuilt from imageList.
			return null;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
		}
	}
}
