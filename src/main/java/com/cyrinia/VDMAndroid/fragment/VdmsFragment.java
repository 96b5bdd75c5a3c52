/*
 * Shows a scrolling list of Vdm entries for one action string, such as the latest list, a
 * category, or a top or flop period, and loads the list a page at a time. Each request is posted
 * as MESSAGE_GET_VDMS to the activity's ApiHandler and carries this fragment's
 * VdmsFragmentHandler; that handler's messages then call fillData, addData, the footer methods or
 * the error views. mAction and mPage are shared by every request, and mPage is the page that the
 * next request asks for. VdmsListAdapter puts a page separator row before every 15 items and can
 * add a loading or retry footer at the end. Scrolling near the end asks for the next page, and the
 * action, page and items are saved in the instance state so they can be restored when the view is
 * rebuilt.
 */
package com.cyrinia.VDMAndroid.fragment;

import java.util.Arrays;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyrinia.VDMAndroid.R;
import com.cyrinia.VDMAndroid.activity.PreferencesActivity;
import com.cyrinia.VDMAndroid.object.Vdm;
import com.cyrinia.VDMAndroid.system.API;
import com.cyrinia.VDMAndroid.system.ApiHandler;
import com.cyrinia.VDMAndroid.system.VoteableHandler;
import com.cyrinia.VDMAndroid.widget.EmptyView;
import com.cyrinia.VDMAndroid.widget.FooterView;
import com.cyrinia.VDMAndroid.widget.PageView;
import com.cyrinia.VDMAndroid.widget.VdmView;
import com.cyrinia.crouton.Crouton;
import com.cyrinia.crouton.CroutonView;

/**
 * Long-press actions use a context menu or per-row popup menus, depending on the R.bool.popupMenu
 * resource.
 */
public class VdmsFragment extends AbstractListFragment {

	public static final String TAG = "frag_vdms";
	
	/**
	 * Item ids for the options menu that is built in onCreateOptionsMenu and read in
	 * onOptionsItemSelected.
	 */
	private static final int MENU_CATEGORIES = 0;
	private static final int MENU_TOP = 1;
	private static final int MENU_FLOP = 2;
	private static final int MENU_PREFERENCES = 3;
	
	/**
	 * Action strings are sent with each request, and updateTitle also appends them to
	 * "vdms_title_" to look up the list's title resource.
	 */
	public static final String ACTION_CATEGORIES = "categories";
	public static final String ACTION_TOP = "top";
	public static final String ACTION_FLOP = "flop";
	public static final String ACTION_TOP_DAY = "top_day";
	public static final String ACTION_TOP_WEEK = "top_week";
	public static final String ACTION_TOP_MONTH = "top_month";
	public static final String ACTION_FLOP_DAY = "flop_day";
	public static final String ACTION_FLOP_WEEK = "flop_week";
	public static final String ACTION_FLOP_MONTH = "flop_month";
	public static final String ACTION_LAST = "last";
	public static final String ACTION_FAVORITES = "favorites";
	private static final String ACTION_NEW = "new";
	
	/**
	 * Argument key that newInstance writes and onCreateView reads on every view creation.
	 */
	private static final String KEY_ARGS_ACTION = "key_args_action";

	private static final String MIME_DATA_TYPE_TEXT_PLAIN = "text/plain";
	
	/**
	 * These keys are written in onSaveInstanceState, and the presence of STATE_KEY_VDMS decides
	 * whether onCreateView restores or reloads.
	 */
	private static final String STATE_KEY_VDMS = "state_key_vdms";
	private static final String STATE_KEY_PAGE = "state_key_page";
	private static final String STATE_KEY_ACTION = "state_key_action";
	
    /**
     * Stays null until the first non-empty result arrives, and a non-add load resets it to null.
     * The fragment instance keeps it while its view is destroyed and rebuilt.
     */
    private VdmsListAdapter mVdmsListAdapter;
    
    /**
     * onCreateView overwrites this from the arguments. In spinner modes the selected spinner value
     * or the saved state then replaces it.
     */
    private String mAction = ACTION_LAST;
    /**
     * fillData with newPage and addData each advance it by one, so a fresh load sends 0, the first
     * scroll load sends 1, and so on.
     */
    private int mPage = 0;

    private ListView mListView;
    private EmptyView mEmptyView;

    /**
     * Created once per fragment instance. It is enabled in onCreateView and disabled in
     * onDestroyView, so replies that arrive while there is no view are not handled.
     */
    private VdmsFragmentHandler mVdmsFragmentHandler;
	
	/**
	 * Re-read from preferences in each onResume and sent with each vote request.
	 */
	private boolean mIsVibrateOnVoteEnable = true;

	/**
	 * The row count at which the list last asked for its next page, plus one. A new view and a
	 * fresh load start it again at 0.
	 */
	private int mLastTotalItemCount = 0;
	
    /**
     * The action goes into the arguments bundle rather than a field, so onCreateView can read it
     * again when the system re-creates the fragment through the empty constructor.
     */
    public static VdmsFragment newInstance(String action) {
        VdmsFragment f = new VdmsFragment();
        Bundle args = new Bundle(1);
        args.putString(KEY_ARGS_ACTION, action);
		f.setArguments(args);
        return f;
    } 
	
	public VdmsFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
		mVdmsFragmentHandler = new VdmsFragmentHandler(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vdms, container, false);
		
		// The handler is enabled before any load, because a load started below replies to it.
		mVdmsFragmentHandler.enable(true);
		mCroutonView = (CroutonView) view.findViewById(R.id.crouton);

		mListView = (ListView) view.findViewById(android.R.id.list);
		mEmptyView = (EmptyView) view.findViewById(android.R.id.empty);
		// The loading state stays until fillData or an error message replaces it.
		mEmptyView.setState(EmptyView.STATE_VDMS_LOADING);
		
		mAction = getArguments().getString(KEY_ARGS_ACTION);
		
		// The Up button appears on every list except the latest one.
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(!mAction.equals(ACTION_LAST));
		
		// The three spinner modes leave loading to setSpinner. Either the saved list is restored,
		// or the spinner's initial selection callback starts the first load.
		if (mAction.equals(ACTION_CATEGORIES)) {
			setSpinner(view, savedInstanceState, R.string.categories_prompt, R.array.categories, R.array.categories_values);
		} else if (mAction.equals(ACTION_TOP)) {
			setSpinner(view, savedInstanceState, R.string.tops_prompt, R.array.tops, R.array.tops_values);
		} else if (mAction.equals(ACTION_FLOP)) {
			setSpinner(view, savedInstanceState, R.string.flops_prompt, R.array.flops, R.array.flops_values);
		} else if (savedInstanceState != null && savedInstanceState.containsKey(STATE_KEY_VDMS)) {
			mAction = savedInstanceState.getString(STATE_KEY_ACTION);
			mPage = savedInstanceState.getInt(STATE_KEY_PAGE);
			Parcelable[] temp = savedInstanceState.getParcelableArray(STATE_KEY_VDMS);
			// getParcelableArray returns a Parcelable[] after unparceling, so a direct cast to
			// Vdm[] would throw. Arrays.copyOf with Vdm[].class builds a correctly typed array
			// instead.
			Vdm[] vdms = (temp instanceof Vdm[]) ? (Vdm[]) temp : Arrays.copyOf(temp, temp.length, Vdm[].class);
			
			// newPage is false because the restored mPage already counts the pages held in this
			// array.
			fillData(vdms, false);
		} else if (mVdmsListAdapter != null && mVdmsListAdapter.hasVdms()) {
			mListView.setAdapter(mVdmsListAdapter);
			updateTitle();
		} else {
			mPage = 0;
			loadData(mAction, mPage);
		}
		
		// The new ListView starts empty, so the guard on loading more must start again.
		mLastTotalItemCount = 0;
		OnScrollListener onScrollListener = new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: with 30 items and 2 separators there are 32 rows. Showing rows 25 to 31
				// gives 25 + 7 >= 31, so a load starts and the guard becomes 33. A loading footer
				// raises the count to only 33, so it does not trigger again until the new page
				// makes the count 48. While no adapter is set, the count is 0 and 0 < 0 fails.
				if (mLastTotalItemCount <  totalItemCount && firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
					mLastTotalItemCount = totalItemCount + 1;
					// add is true, so the rows already shown stay while the next page, numbered by
					// mPage, is requested.
					loadData(mAction, mPage + 1, true);
		        }
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
		};
		mListView.setOnScrollListener(onScrollListener);
		
		// When the resource is true, rows get their own popup menus in getView instead of this
		// context menu.
		if (!getResources().getBoolean(R.bool.popupMenu)) {
			registerForContextMenu(mListView);
		}
		
		return view;
	}
	
	/**
	 * resValues must be parallel to resItems, because the listener uses the selected position to
	 * index values and uses that value as the action.
	 */
	private void setSpinner(View view, Bundle savedInstanceState, int resPrompt, int resItems, int resValues) {
		final String[] values = getResources().getStringArray(resValues);
		
		Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
		// Create an ArrayAdapter using the string array and a default spinner layout
	    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), resItems, android.R.layout.simple_spinner_item);
	    // Specify the layout to use when the list of choices appears
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    // Apply the adapter to the spinner
	    spinner.setAdapter(adapter);
	    spinner.setPromptId(resPrompt);

	    OnSpinnerItemSelectedListener onSpinnerItemSelectedListener = new OnSpinnerItemSelectedListener(this, values);
	    
		// disableNextCall makes the spinner's initial selection callback skip its load, so the
		// restored list is not replaced by a fresh request.
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_KEY_VDMS)) {
		    onSpinnerItemSelectedListener.disableNextCall();
		    // The saved action is the spinner value, such as a category or period, and it replaces
		    // the mode string taken from the arguments.
		    mAction = savedInstanceState.getString(STATE_KEY_ACTION);
			mPage = savedInstanceState.getInt(STATE_KEY_PAGE);
			Parcelable[] temp = savedInstanceState.getParcelableArray(STATE_KEY_VDMS);
			Vdm[] vdms = (temp instanceof Vdm[]) ? (Vdm[]) temp : Arrays.copyOf(temp, temp.length, Vdm[].class);
			
			fillData(vdms, false);
		}
	    spinner.setOnItemSelectedListener(onSpinnerItemSelectedListener);
	    spinner.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The preference is read on each resume, so a change made in PreferencesActivity takes effect
	 * on return.
	 */
	@Override
	public void onResume() {
		Context context = getActivity();
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	mIsVibrateOnVoteEnable = prefs.getBoolean(PreferencesActivity.KEY_VIBRATE_VOTE, true);
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		// Handler cases touch mListView and mEmptyView, which belong to the view being destroyed.
		mVdmsFragmentHandler.enable(false);
		mVdmsFragmentHandler.removeMessages(-1, null);
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(STATE_KEY_ACTION, mAction);
		outState.putInt(STATE_KEY_PAGE, mPage);

		// Items are saved only when there are some. Without STATE_KEY_VDMS, onCreateView reloads
		// from page 0 or lets the spinner load.
		if (mVdmsListAdapter != null && mVdmsListAdapter.hasVdms()) {
			Vdm[] vdms = mVdmsListAdapter.getVdms();
			outState.putParcelableArray(STATE_KEY_VDMS, vdms);
		}
	}

	public void setPage(int page) {
		mPage = page;
	}
	
	/**
	 * When items are already shown, the retry is an add request for mPage, so a failed later page
	 * keeps the list. Otherwise the whole list is reloaded with the loading view.
	 */
	public void retry() {
		loadData(mAction, mPage, mVdmsListAdapter != null && mVdmsListAdapter.hasVdms());
	}
	
	/**
	 * The request is built from mAction and mPage, so the spinner listener calls setPage before
	 * calling this.
	 */
	public void loadData(String action, int page) {
		loadData(action, page, false);
	}
	
	public void loadData(String action, int page, boolean add) {
		mAction = action;
		loadData(add);
	}
	
	/**
	 * A non-add load clears the list and resets the scroll guard, so stale rows cannot trigger a
	 * scroll load while the new first page is pending.
	 */
	private void loadData(boolean add) {
		if (!add) {
			mEmptyView.setState(EmptyView.STATE_VDMS_LOADING);
			mListView.setAdapter(null);
			mVdmsListAdapter = null;
			mLastTotalItemCount = 0;
		}
		
		// The request carries the activity, the handler to reply to, the action, the page number
		// and the add flag.
		mMainActivityInterface.getApiHandler().sendMessage(Message.obtain(mMainActivityInterface.getApiHandler(),
				ApiHandler.MESSAGE_GET_VDMS, new ApiHandler.HolderObjects(getActivity(),
						mVdmsFragmentHandler, mAction, mPage, add)));
	}
	
	/**
	 * A non-empty result replaces the whole adapter. newPage is true for pages that arrive from a
	 * request and false for restored state.
	 */
	private void fillData(Vdm[] vdms, boolean newPage) {
		if (vdms != null) {
			// An empty result and a null result both end in a retry state. Null uses the error state,
			// the same as MESSAGE_ERROR_GET_VDMS.
			if (vdms.length == 0) {
				setEmptyViewRetry(EmptyView.STATE_VDMS_EMPTY);
			} else {
				mVdmsListAdapter = new VdmsListAdapter(getActivity(), vdms);
				mListView.setAdapter(mVdmsListAdapter);
				if (newPage) {
					mPage = mPage + 1;
				}
			}
		} else {
			setEmptyViewRetry(EmptyView.STATE_VDMS_ERROR);
		}
		
		// The title is updated even on empty or error results, because the action may have changed
		// through the spinner.
		updateTitle();
		
		mMainActivityInterface.setSupportProgressBarIndeterminateVisibility(false);
	}
	
	/**
	 * The retry button reuses the current mAction and mPage.
	 */
	public void setEmptyViewRetry(int state) {
		mEmptyView.setState(state, new OnClickListener() {

			@Override
			public void onClick(View v) {
				retry();
			}
		});
	}
	
	/**
	 * Only an add request leads here, and add requests are made while an adapter exists. addVdms
	 * also clears the footer.
	 */
	private void addData(Vdm[] vdms) {
		mVdmsListAdapter.addVdms(vdms);
		mPage = mPage + 1;
	}
	
	public void showLoadingFooter() {
		mVdmsListAdapter.showLoadingFooter();
	}
	
	public void showRetryFooter() {
		mVdmsListAdapter.showRetryFooter();
	}
	
	/**
	 * Each action needs a string resource named "vdms_title_" plus the action, for example
	 * vdms_title_top_day. getIdentifier returns 0 when no such resource exists, and getString(0)
	 * then throws Resources.NotFoundException.
	 */
	private void updateTitle() {
		String title = getString(getResources().getIdentifier("vdms_title_" + mAction, "string", getActivity().getPackageName()));
		setTitle(title);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		// Only the latest list offers these menus, and the other lists rely on the Up button.
		if (mAction.equals(ACTION_LAST)) {
			menu.add(0, MENU_CATEGORIES, 0, R.string.menu_categories);
			menu.add(0, MENU_TOP, 1, R.string.menu_top);
			menu.add(0, MENU_FLOP, 2, R.string.menu_flop);
			menu.add(0, MENU_PREFERENCES, 6, R.string.menu_pref);
		}
	}
	
	/**
	 * Returns true only for the four ids added above, so other items are passed on to other
	 * handlers.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean ret = false;
	    switch (menuItem.getItemId()) {
	        case MENU_CATEGORIES:
	        	mMainActivityInterface.showFragment(TAG, ACTION_CATEGORIES);
	        	ret = true;
	            break;
	        case MENU_TOP:
	        	mMainActivityInterface.showFragment(TAG, ACTION_TOP);
	        	ret = true;
	            break;
	        case MENU_FLOP:
	        	mMainActivityInterface.showFragment(TAG, ACTION_FLOP);
	        	ret = true;
	            break;
	        case MENU_PREFERENCES:
	        	startActivity(new Intent(getActivity(), PreferencesActivity.class));
	        	ret = true;
	        	break;
	    }
	    return ret;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		// Rows 0, 16, 32 and so on are separators. Example: position 16 gives page 16 / 16 + 1 =
		// 2, so the first and previous entries are added as well.
		if (info.position % (VdmsListAdapter.ITEM_COUNT_PER_PAGE + 1) == 0) {
			int page = info.position / (VdmsListAdapter.ITEM_COUNT_PER_PAGE + 1) + 1;
			String title = getString(R.string.context_menu_title_page);
			menu.setHeaderTitle(title + page);
			
			if (page > 1) {
			    menu.add(0, R.id.first_page, 0, R.string.menu_context_first_page);
			    menu.add(0, R.id.previous_page, 0, R.string.menu_context_previous_page);
			}
		    menu.add(0, R.id.next_page, 0, R.string.menu_context_next_page);
		} else {
			String title = getString(R.string.context_menu_title_vdm);
			// The header shows the Vdm id taken from getItemId, for example position 17, which
			// maps to index 15.
			menu.setHeaderTitle(title + mVdmsListAdapter.getItemId(info.position));
			
		    menu.add(0, R.id.agree, 0, R.string.menu_agree);
		    menu.add(0, R.id.deserved, 0, R.string.menu_deserved);

	        menu.add(0, R.id.share, 0, R.string.menu_share);

	        menu.add(0, R.id.category, 0, R.string.menu_cat);
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean ret = false;
		
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
	    // For a separator row this is -1 and is not used, because the page entries ignore it.
	    long id = mVdmsListAdapter.getItemId(info.position);
	    
	    switch (item.getItemId()) {
	    case R.id.agree:
	    	vote(id, API.VOTE_AGREE);
	    	ret = true;
	    	break;
	    case R.id.deserved:
	    	vote(id, API.VOTE_DESERVED);
	    	ret = true;
	    	break;
	    case R.id.first_page:
	    	scrollListViewToPosition(mListView, 0);
	    	ret = true;
	    	break;
	    case R.id.previous_page:
	    	// A page spans 16 rows including its separator, so from the separator at 16, previous
	    	// goes to row 0 and next goes to row 32.
	    	scrollListViewToPosition(mListView, info.position - (VdmsListAdapter.ITEM_COUNT_PER_PAGE + 1));
	    	ret = true;
	    	break;
	    case R.id.next_page:
	    	scrollListViewToPosition(mListView, info.position + (VdmsListAdapter.ITEM_COUNT_PER_PAGE + 1));
	    	ret = true;
	    	break;
	    case R.id.share:
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    	sendIntent.setType(MIME_DATA_TYPE_TEXT_PLAIN);
	    	sendIntent.putExtra(Intent.EXTRA_TEXT, mVdmsListAdapter.getItem(info.position).text);
	    	startActivity(Intent.createChooser(sendIntent, getString(R.string.menu_share) + " :"));
	    	ret = true;
	    	break;
	    case R.id.category:
	    	mMainActivityInterface.showFragment(TAG, mVdmsListAdapter.getItem(info.position).category.toString());
	    	ret = true;
	    	break;
	    }
	    return ret;
	}
	
	/**
	 * The reply comes back to the handler as MESSAGE_VOTE with a Boolean, or as
	 * MESSAGE_ERROR_VOTE.
	 */
	private void vote(long id, String vote) {
        mMainActivityInterface.getApiHandler().sendMessage(Message.obtain(mMainActivityInterface.getApiHandler(),
        		ApiHandler.MESSAGE_VOTE, new ApiHandler.HolderObjects(getSherlockActivity(),
						mVdmsFragmentHandler, id, vote, mIsVibrateOnVoteEnable)));
	}
	
	/**
	 * smoothScrollToPositionFromTop with offset 0 puts the row at the top but exists only from
	 * Honeycomb. Older devices use smoothScrollToPosition, which only brings the row into view.
	 * The runtime check is why the lint warning is suppressed.
	 */
	@SuppressLint("NewApi")
	private static void scrollListViewToPosition(ListView listView, int position) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			listView.smoothScrollToPosition(position);
		} else {
			listView.smoothScrollToPositionFromTop(position, 0);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Separator and footer rows are ignored. On extra-large screens this click does nothing
		// here.
		if (!mMainActivityInterface.isOnXLarge() && mVdmsListAdapter.getItemViewType(position) == VdmsListAdapter.ITEM_VIEW_TYPE_VDM) {
			showComments(position);
		}
	}
	
	private void showComments(int position) {
		showComments(mVdmsListAdapter.getItem(position));
	}
	
	/**
	 * The comments fragment replaces the list in R.id.root and is added to the back stack, so Back
	 * restores this fragment with its adapter. The four animations are enter, exit, pop enter and
	 * pop exit.
	 */
	private void showComments(Vdm vdm) {
		CommentsFragment fragCommentsFragment = CommentsFragment.newInstance(vdm);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		fragmentTransaction.replace(R.id.root, fragCommentsFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	/**
	 * The listener holds the parent fragment through a field instead of being an inner class, and
	 * turns spinner selections into new loads.
	 */
	private static class OnSpinnerItemSelectedListener implements OnItemSelectedListener {
		
		private final VdmsFragment mVdmsFragment;
		
		private final String[] mValues;
		
		/**
		 * False only between disableNextCall and the next selection callback.
		 */
		private boolean mEnable;
		
		/**
		 * Starts at -1, so the first real selection always differs from it and loads.
		 */
		private int mLastPosition;
		
		public OnSpinnerItemSelectedListener(VdmsFragment vdmsFragment, String[] values ) {
			mVdmsFragment = vdmsFragment;
			mValues = values;
			mEnable = true;
			mLastPosition = -1;
		}
		
		public void disableNextCall() {
			mEnable = false;
		}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// ignores a repeated position and the call skipped by disableNextCall()
			if (mEnable && position != mLastPosition) {
				mLastPosition = position;
				// The page is reset before loading, because loadData sends mPage.
				mVdmsFragment.setPage(0);
				mVdmsFragment.loadData(mValues[position], 0);
			} else {
				// A skipped or repeated selection records the position and turns loading back on
				// for later calls.
				mLastPosition = position;
				mEnable = true;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
		
	}
	
	/**
	 * Codes 0, 1, 2, 5 and 6 are defined here. MESSAGE_VOTE and MESSAGE_ERROR_VOTE come from
	 * VoteableHandler, so new codes must not collide with those.
	 */
	public static class VdmsFragmentHandler extends VoteableHandler {
		
		public static final int MESSAGE_FILL_DATA = 0;
		public static final int MESSAGE_ADD_DATA = 1;
		public static final int MESSAGE_SHOW_LOADING_FOOTER = 2;
		public static final int MESSAGE_ERROR_GET_VDMS = 5;
		public static final int MESSAGE_ERROR_ADD_VDMS = 6;

		private final VdmsFragment mVdmsFragment;
		
		public VdmsFragmentHandler(VdmsFragment vdmsFragment) {
			super();
			mVdmsFragment = vdmsFragment;
			mHandleMessage = true;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// While the flag is false, every message is dropped, including votes and errors.
			if (mHandleMessage) {
				switch (msg.what) {
				case MESSAGE_FILL_DATA:
					// A result for a non-add request advances mPage once it is shown.
					mVdmsFragment.fillData((Vdm[]) msg.obj, true);
					break;
				case MESSAGE_ADD_DATA:
					mVdmsFragment.addData((Vdm[]) msg.obj);
					break;
				case MESSAGE_SHOW_LOADING_FOOTER:
					mVdmsFragment.showLoadingFooter();
					break;
				case MESSAGE_VOTE:
					Resources resources = mVdmsFragment.getResources();
					// msg.obj must be a Boolean, which picks the string resource "vote1" for true
					// or "vote0" for false.
					String idVoteResultString = "vote" + (((Boolean) msg.obj) ? "1" : "0");
					String voteResult = resources.getString(resources.getIdentifier(idVoteResultString, "string", mVdmsFragment.getSherlockActivity().getPackageName()));
					mVdmsFragment.showCrouton(voteResult, Crouton.STYLE_CONFIRM);
					break;
				case MESSAGE_ERROR_VOTE:
					mVdmsFragment.showCrouton(R.string.error, Crouton.STYLE_ALERT);
					break;
				case MESSAGE_ERROR_GET_VDMS:
					mVdmsFragment.setEmptyViewRetry(EmptyView.STATE_VDMS_ERROR);
					break;
				// When a later page fails, the existing rows stay and the footer offers a retry
				// for the same mPage.
				case MESSAGE_ERROR_ADD_VDMS:
					mVdmsFragment.showCrouton(R.string.error, Crouton.STYLE_ALERT);
					mVdmsFragment.showRetryFooter();
					break;
				default:
					API.log("VdmsFragmentHandler : message not handle = " + msg.what);
				}
			}
		}
		
	}

	/**
	 * An inner class, so getView can call vote, retry, showComments and getString. Row layout: a
	 * separator at each multiple of 16, up to 15 items after each separator, and an optional
	 * footer as the last row.
	 */
	private class VdmsListAdapter extends BaseAdapter {
		
		public static final int ITEM_VIEW_TYPE_SEPARATOR = 0;
		public static final int ITEM_VIEW_TYPE_VDM = 1;
		public static final int ITEM_VIEW_TYPE_FOOTER = 2;
		private static final int VIEW_TYPE_COUNT = 3;
		
		/**
		 * Separators are placed every 15 items regardless of how many items each request returned.
		 */
		public static final int ITEM_COUNT_PER_PAGE = 15;
		
		private final LayoutInflater mLayoutInflater;
		
		/**
		 * The show methods and addVdms keep at most one of these two flags true.
		 */
		private boolean mShowLoadingFooter = false;
		private boolean mShowRetryFooter = false;
		
		private Vdm[] mVdms;
		
		public VdmsListAdapter(Context context, Vdm[] vdms) {
			super();
			mVdms = vdms;
			mLayoutInflater = LayoutInflater.from(context);
		}
		
		public Vdm[] getVdms() {
			return mVdms;
		}
		
		public boolean hasVdms() {
			return mVdms != null && mVdms.length > 0;
		}
		
		public void showLoadingFooter() {
			mShowLoadingFooter = true;
			mShowRetryFooter = false;
			notifyDataSetChanged();
		}
		
		public void showRetryFooter() {
			mShowLoadingFooter = false;
			mShowRetryFooter = true;
			notifyDataSetChanged();
		}

		@Override
		public int getViewTypeCount() {
			// Three view types let ListView recycle each row only into a view of the same type, so
			// getView's casts hold.
			return VIEW_TYPE_COUNT;
		}
			
		@Override
		public int getItemViewType(int position) {
			// The footer is the row just past the last item. Example: with 30 items it sits at 30
			// + 2 separators = 32, and separators occupy every position that is a multiple of 16.
			return (mShowLoadingFooter || mShowRetryFooter) && position == mVdms.length + getPageCount() ?
					ITEM_VIEW_TYPE_FOOTER :
					position % (ITEM_COUNT_PER_PAGE + 1) == 0 ?
							ITEM_VIEW_TYPE_SEPARATOR :
							ITEM_VIEW_TYPE_VDM;
		}

		@Override
		public int getCount() {
			// One separator row precedes each page begun. Example: 30 items give 30 + 2 = 32 rows,
			// with separators at 0 and 16, and 18 items give 18 + 2 = 20.
			int length = mVdms.length + getPageCount();
			if (mShowLoadingFooter || mShowRetryFooter) {
				length++;
			}
			return length;
		}

		/**
		 * This is a ceiling division, so 15 items give 1 page, 16 give 2 and 0 give 0.
		 */
		private int getPageCount() {
			return (mVdms.length + ITEM_COUNT_PER_PAGE - 1) / ITEM_COUNT_PER_PAGE;
		}

		/**
		 * Example: position 17 maps to 17 - 1 - 1 = 15, the first item of page 2, and position 0
		 * maps to -1, which returns null for the separator.
		 */
		@Override
		public Vdm getItem(int position) {
			// the footer is the last row, so it does not shift the items before it
			int i = position - position / (ITEM_COUNT_PER_PAGE + 1) - 1;
			return i >= 0 && i < mVdms.length ?
					mVdms[i] :
					null;
		}

		@Override
		public long getItemId(int position) {
			// Separators and the footer map outside the array and return -1.
			int i = position - position / (ITEM_COUNT_PER_PAGE + 1) - 1;
			return i >= 0 && i < mVdms.length ?
					mVdms[i].id :
					-1;
		}
		
		/**
		 * The array is replaced by a larger copy rather than grown in place. A null argument
		 * changes nothing, and the footer stays as it was.
		 */
		public Vdm[] addVdms(Vdm[] vdms) {
			if (vdms != null) {
				Vdm[] temp = new Vdm[mVdms.length + vdms.length];
				System.arraycopy(mVdms, 0, temp, 0, mVdms.length);
				System.arraycopy(vdms, 0, temp, mVdms.length, vdms.length);
				mVdms = temp;
				mShowLoadingFooter = false;
				mShowRetryFooter = false;
				notifyDataSetChanged();
			}
			
			return mVdms;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			// A row is inflated only when ListView has no recycled view of this type to reuse.
			if (convertView == null) {
				if (type == ITEM_VIEW_TYPE_VDM) {
					convertView = mLayoutInflater.inflate(R.layout.row_vdm_view, parent, false);
				} else if (type == ITEM_VIEW_TYPE_SEPARATOR) {
					convertView = mLayoutInflater.inflate(R.layout.row_page_view, parent, false);
				} else {
					convertView = mLayoutInflater.inflate(R.layout.row_footer_view, parent, false);
				}
			}
			if (type == ITEM_VIEW_TYPE_VDM) {
				// This index is the same mapping as in getItem, for example position 17 maps to
				// mVdms[15].
				final Vdm vdm = mVdms[position - (position / (ITEM_COUNT_PER_PAGE + 1) + 1)];
				VdmView vdmView = (VdmView) convertView;
				vdmView.setVdm(vdm);
				// Listeners are set again on every bind, because a recycled view still holds
				// closures for the Vdm it showed before. In this mode a tap opens comments on any
				// screen size, unlike onListItemClick.
				if (vdmView.isPopupMenuEnable()) {
					vdmView.setPopupMenuOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(android.view.MenuItem item) {
							boolean ret = false;
							switch (item.getItemId()) {
							case R.id.agree:
								vote(vdm.id, API.VOTE_AGREE);
								ret = true;
								break;
							case R.id.deserved:
								vote(vdm.id, API.VOTE_DESERVED);
								ret = true;
								break;
							case R.id.share:
								Intent sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType(MIME_DATA_TYPE_TEXT_PLAIN);
								sendIntent.putExtra(Intent.EXTRA_TEXT, vdm.text);
								startActivity(Intent.createChooser(sendIntent, getString(R.string.menu_share)));
								ret = true;
								break;
							case R.id.category:
						    	mMainActivityInterface.showFragment(TAG, vdm.category.toString());
								ret = true;
								break;
							}
							return ret;
						}
					});
					vdmView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showComments(vdm);
						}
					});
					vdmView.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							((VdmView) v).showPopupMenu();
							return true;
						}
					});
				}
			} else if (type == ITEM_VIEW_TYPE_SEPARATOR) {
				PageView pageView = (PageView) convertView;
				// The page number is derived from the row position, so the separator at 32 shows
				// page 3.
				final int page = position / (ITEM_COUNT_PER_PAGE + 1) + 1;
				pageView.setText(getString(R.string.page_title, page));
				if (pageView.isPopupMenuEnable()) {
					pageView.setFirstPage(page == 1);
					pageView.setPopupMenuOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(android.view.MenuItem item) {
							boolean ret = false;
							switch (item.getItemId()) {
							case R.id.first_page:
								scrollListViewToPosition(mListView, 0);
								ret = true;
								break;
							case R.id.previous_page:
								// The row steps are the same as in onContextItemSelected, so a
								// move goes exactly one separator back or forward.
								scrollListViewToPosition(mListView, position - (ITEM_COUNT_PER_PAGE + 1));
								ret = true;
								break;
							case R.id.next_page:
								scrollListViewToPosition(mListView, position + ITEM_COUNT_PER_PAGE + 1);
								ret = true;
								break;
							}
							return ret;
						}
					});
					pageView.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							((PageView) v).showPopupMenu();
							return true;
						}
					});
				}
			} else {
				FooterView footerView = (FooterView) convertView;
				// The loading footer clears the button listener. The retry footer calls retry,
				// which sends an add request because items are shown.
				if (mShowLoadingFooter) {
					footerView.setState(FooterView.STATE_LOADING);
					footerView.setButtonOnClickListener(null);
				} else {
					footerView.setState(FooterView.STATE_RETRY);
					footerView.setButtonOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							retry();
						}
					});					
				}
			}
			return convertView;
		}

	}
	
}
