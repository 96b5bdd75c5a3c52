/*
 * Shows one Vdm at the top and its comments in a list below, loading the comments asynchronously
 * through the activity's ApiHandler. loadData and vote post messages to that ApiHandler with this
 * fragment's CommentsFragmentHandler attached, and that handler later calls back into fillData,
 * showCrouton or setEmptyViewRetry. mVdm and mComments are the shared state: fillData and show set
 * them, onSaveInstanceState stores them, and onCreateView restores them or fetches the comments
 * again. The actions on the Vdm come from the VdmView's popup menu on long click when that popup
 * is available, and otherwise from the action bar options menu.
 */
package com.cyrinia.VDMAndroid.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.cyrinia.VDMAndroid.R;
import com.cyrinia.VDMAndroid.activity.PreferencesActivity;
import com.cyrinia.VDMAndroid.object.Comment;
import com.cyrinia.VDMAndroid.object.Vdm;
import com.cyrinia.VDMAndroid.system.API;
import com.cyrinia.VDMAndroid.system.ApiHandler;
import com.cyrinia.VDMAndroid.system.VoteableHandler;
import com.cyrinia.VDMAndroid.widget.CommentView;
import com.cyrinia.VDMAndroid.widget.EmptyView;
import com.cyrinia.VDMAndroid.widget.VdmView;
import com.cyrinia.crouton.Crouton;
import com.cyrinia.crouton.CroutonView;

public class CommentsFragment extends AbstractListFragment {
    private static final String KEY_ACTION = "args_key_action";
    private static final String KEY_VDM = "args_key_vdm";
    private static final String MIME_DATA_TYPE_TEXT_PLAIN = "text/plain";
    public static final String TAG = "frag_coms";
    private static final String STATE_KEY_COMMENTS = "state_key_comments";
    private static final String STATE_KEY_VDM = "state_key_vdm";
    public static final String INTENT_EXTRA_VDM = "com.VDMAndroid.VDM";
    public static final String INTENT_EXTRA_ID = "com.VDMAndroid.ID";

    private VdmView mVdmView;
    private ListView mListView;
    private EmptyView mEmptyView;

    /**
     * Null before comments arrive and after show clears them, and an empty array means the Vdm has
     * no comments; neither case is written to the saved state.
     */
    private Comment[] mComments;
    private Vdm mVdm;

    /**
     * Read from preferences in each onResume, defaulting to true, and sent along with every vote
     * request.
     */
    private boolean mIsVibrateOnVoteEnable = true;

    private CommentsFragmentHandler mCommentsFragmentHandler;

    /**
     * Acts on a message only while mHandleMessage is true. The constructor sets it, and the
     * fragment calls enable(true) in onCreateView and enable(false) in onDestroyView.
     */
    public static class CommentsFragmentHandler extends VoteableHandler {
        public final static int MESSAGE_FILL_DATA = 0;
        public final static int MESSAGE_ERROR_GET_COMMENTS = 1;
        private final CommentsFragment mCommentsFragment;

        public CommentsFragmentHandler(CommentsFragment commentsFragment) {
            mCommentsFragment = commentsFragment;
            mHandleMessage = true;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mHandleMessage) {
                String string;
                Resources r;
                switch (msg.what) {
                    case MESSAGE_FILL_DATA:
                        // msg.obj must be a HolderObjects; a null mComments inside it sends
                        // fillData to the error state.
                        HolderObjects obj = (HolderObjects)msg.obj;

                        mCommentsFragment.fillData(obj.mVdm, obj.mComments);
                        break;
                    case MESSAGE_VOTE:
                        // Vote result message is looked up as string resource "vote1" or "vote0"
                        r = mCommentsFragment.getResources();
                        // msg.obj must be a Boolean here; if the looked-up name has no string
                        // resource, getIdentifier gives 0 and getString throws
                        // Resources.NotFoundException.
                        string = r.getString(r.getIdentifier("vote" + (((Boolean)msg.obj) ? "1" : "0"), "string",
                                mCommentsFragment.getSherlockActivity().getPackageName()));
                        mCommentsFragment.showCrouton(string, Crouton.STYLE_CONFIRM);
                        break;
                    case MESSAGE_ERROR_GET_COMMENTS:
                        // Shows the error state with a retry click that calls loadData again for
                        // the current Vdm.
                        mCommentsFragment.setEmptyViewRetry(EmptyView.STATE_COMMENTS_ERROR);
                        break;
                    case MESSAGE_ERROR_VOTE:
                        mCommentsFragment.showCrouton(R.string.error, Crouton.STYLE_ALERT);
                        break;
                    default:
                        API.log("CommentsFragmentHandler : message not handle = " + msg.what);
                }
            }
        }

        /**
         * Payload of MESSAGE_FILL_DATA, pairing the Vdm with its fetched comments; the outer
         * fragment reads its package-private fields directly.
         */
        public static class HolderObjects {
            Vdm mVdm;
            Comment[] mComments;

            public HolderObjects(Vdm vdm, Comment[] c) {
                mVdm = vdm;
                mComments = c;
            }
        }
    }

    /**
     * Adapter over a fixed Comment array with no way to change it, so new comments need a new
     * adapter, as fillData creates.
     */
    private static class ComsListAdapter extends BaseAdapter {

        private final Comment[] mComments;
        private final LayoutInflater mLayoutInflater;

        public ComsListAdapter(Context context, Comment[] comments) {
            mComments = comments;
            mLayoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mComments.length;
        }

        public Object getItem(int position) {
            return mComments[position];
        }

        public long getItemId(int position) {
            // Uses the comment's own id, so list item ids follow the comments rather than their
            // positions.
            return mComments[position].id;
        }

        /**
         * Must equal the number of distinct values getItemViewType returns, so ListView keeps
         * reply and normal views in separate recycling pools.
         */
        public int getViewTypeCount() {
            return 2;
        }

        public int getItemViewType(int position) {
            // Comments with in_reply_to > 0 are replies; all others are normal comments.
            return (mComments[position].in_reply_to > 0) ? CommentView.TYPE_REPLY_TO : CommentView.TYPE_NORMAL;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Comment comment = mComments[position];

            // A recycled convertView already has this position's type because the pools are split
            // by type, so only a new view chooses its type here.
            if (convertView == null) {
                convertView = new CommentView(mLayoutInflater.getContext(), getItemViewType(position));
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
            }

            ((CommentView)convertView).setComment(comment);
            return convertView;
        }
    }

    /**
     * The Vdm is stored as a Parcelable argument so it survives recreation; onCreateView reads it
     * only when there is no saved state.
     */
    public static CommentsFragment newInstance(Vdm vdm) {
        CommentsFragment f = new CommentsFragment();
        Bundle args = new Bundle(1);

        args.putParcelable(KEY_VDM, vdm);
        f.setArguments(args);
        return f;
    }

    /**
     * Only KEY_ACTION is set here, so onCreateView finds no KEY_VDM and loads nothing; the view is
     * filled only when show is called.
     */
    public static Fragment newInstance(String action) {
        CommentsFragment f = new CommentsFragment();
        Bundle args = new Bundle(1);

        args.putString(KEY_ACTION, action);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance rather than per view, so requests still in flight
        // reach the same handler after the view is recreated.
        mCommentsFragmentHandler = new CommentsFragmentHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Vdm vdm;
        View view = inflater.inflate(R.layout.fragment_comments, container, false);

        // Switched on for the new views; onDestroyView switches it off again.
        mCommentsFragmentHandler.enable(true);

        mCroutonView = (CroutonView)view.findViewById(R.id.crouton);
        mVdmView = (VdmView)view.findViewById(R.id.vdm_view);
        mListView = (ListView)view.findViewById(android.R.id.list);
        mEmptyView = (EmptyView)view.findViewById(android.R.id.empty);
        mEmptyView.setState(EmptyView.STATE_COMMENTS_LOADING);

        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // With the popup available, a long press on the Vdm opens it; otherwise the same actions
        // go to the action bar through onCreateOptionsMenu.
        if (mVdmView.isPopupMenuEnable()) {
            mVdmView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mVdmView.showPopupMenu();
                    return true;
                }
            });
        } else {
            setHasOptionsMenu(true);
        }

        // Comments are saved only when non-empty, so an empty or unloaded list is refetched for the
        // saved Vdm below.
        if ((savedInstanceState != null) && (savedInstanceState.getParcelable(STATE_KEY_VDM) != null)) {
            vdm = savedInstanceState.getParcelable(STATE_KEY_VDM);
            if (savedInstanceState.containsKey(STATE_KEY_COMMENTS)) {
                Comment[] comments;
                Parcelable[] parcelables = savedInstanceState.getParcelableArray(STATE_KEY_COMMENTS);

                // The restored array may be a plain Parcelable[], so copy it element by element
                if (parcelables instanceof Comment[]) {
                    comments = (Comment[])parcelables;
                } else {
                    // For example, three restored elements give a Comment[3] filled in order; an
                    // element of another type would throw ClassCastException.
                    int length = parcelables.length;
                    comments = new Comment[length];
                    for (int i = 0; i < length; i++) comments[i] = (Comment)parcelables[i];
                }

                // Restored comments are shown without a network request.
                fillData(vdm, comments);
            } else {
                // fillData with null comments first sets the error state with retry, and loadData
                // then replaces it with the loading state.
                fillData(vdm);
                loadData(vdm.id);
            }
        } else {
            Bundle args = getArguments();
            // On a fresh start only a KEY_VDM argument leads to display and loading; fillData sets
            // mVdm just before, so mVdm.id equals vdm.id.
            if (args.containsKey(KEY_VDM)) {
                vdm = args.getParcelable(KEY_VDM);
                fillData(vdm);
                loadData(mVdm.id);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        // Read on every resume, so a preference changed while the fragment was paused applies to
        // the next vote.
        mIsVibrateOnVoteEnable = PreferenceManager.getDefaultSharedPreferences(getActivity()).
                getBoolean(PreferencesActivity.KEY_VIBRATE_VOTE, true);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The handler is switched off before the views it updates are released, and the pending
        // message removal follows.
        mCommentsFragmentHandler.enable(false);
        mCommentsFragmentHandler.removeMessages(-1, null);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mVdm may be null when no Vdm was ever given; onCreateView then treats the saved state as
        // absent and falls back to the arguments.
        outState.putParcelable(STATE_KEY_VDM, mVdm);

        if (mComments != null && mComments.length > 0) {
            outState.putParcelableArray(STATE_KEY_COMMENTS, mComments);
        }
    }

    private void fillData(Vdm vdm) {
        fillData(vdm, null);
    }

    /**
     * The common display step for restore, load results and retry. It stores and binds the Vdm and
     * its popup actions, then picks the list state: null comments give the error state, zero
     * comments the empty state, both with retry, and otherwise a new adapter.
     */
    private void fillData(Vdm vdm, Comment[] comments) {

        updateTitle(vdm);

        mVdm = vdm;

        mVdmView.setVdm(mVdm);
        if (mVdmView.isPopupMenuEnable()) {
            // The listener reads mVdm when clicked, so after show swaps the Vdm the actions apply
            // to the new one.
            mVdmView.setPopupMenuOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.share:
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);

                            shareIntent.setType(MIME_DATA_TYPE_TEXT_PLAIN);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, mVdm.text);
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_share) + " :"));
                            break;
                        case R.id.agree:
                            vote(mVdm.id, API.VOTE_AGREE);
                            break;
                        case R.id.deserved:
                            vote(mVdm.id, API.VOTE_DESERVED);
                            break;
                        case R.id.category:
                            // Only the popup offers this action: it opens VdmsFragment with the
                            // category's text as its argument.
                            mMainActivityInterface.showFragment(VdmsFragment.TAG, mVdm.category.toString());
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
            });
        }

        if (comments != null) {
            mComments = comments;
            if (mComments.length < 1) {
                setEmptyViewRetry(EmptyView.STATE_COMMENTS_EMPTY);
            } else {
                mListView.setAdapter(new ComsListAdapter(getActivity(), comments));
                // Fast scroll turns on only above 20 comments: 21 turns it on, and 20 leaves it
                // off.
                mListView.setFastScrollEnabled(mComments.length > 20);
            }
        } else {
            setEmptyViewRetry(EmptyView.STATE_COMMENTS_ERROR);
        }

        updateTitle(vdm);
        // Hides the activity's progress spinner whichever list state was chosen above.
        mMainActivityInterface.setSupportProgressBarIndeterminateVisibility(false);
    }

    /**
     * The retry click reads mVdm when tapped, so mVdm must be set before the user can press it.
     */
    private void setEmptyViewRetry(int emptyViewState) {
        mEmptyView.setState(emptyViewState, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(mVdm.id);
            }
        });
    }

    private void updateTitle(Vdm vdm) {
        // For example, a Vdm with id 1234 sets the title "#1234".
        setTitle("#" + vdm.id);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items are added only when the popup is off, matching setHasOptionsMenu being called only
        // then. Share is disabled without a Vdm, and each vote item is enabled only while its
        // vote_agree or vote_deserved field is 0.
        if (!mVdmView.isPopupMenuEnable()) {
            menu.add(0, R.id.share, 0, R.string.menu_share)
                    .setIcon(android.R.drawable.ic_menu_share).setEnabled(mVdm != null);

            if ((mVdm != null) && (mVdm.vote_agree == 0)) {
                menu.add(0, R.id.agree, 0, R.string.menu_agree)
                        .setIcon(R.drawable.sad);
            } else {
                menu.add(0, R.id.agree, 0, R.string.menu_agree)
                        .setIcon(R.drawable.sad).
                        setEnabled(false);
            }

            if ((mVdm != null) && (mVdm.vote_deserved == 0)) {
                menu.add(0, R.id.deserved, 0, R.string.menu_deserved)
                        .setIcon(R.drawable.happy);
            } else {
                menu.add(0, R.id.deserved, 0, R.string.menu_deserved)
                        .setIcon(R.drawable.happy).
                        setEnabled(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        // Same actions as the popup except category; mVdm is dereferenced directly, and the items
        // that use it are added disabled when it is null.
        switch (item.getItemId()) {
            case R.id.share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setType(MIME_DATA_TYPE_TEXT_PLAIN);
                shareIntent.putExtra(Intent.EXTRA_TEXT, mVdm.text);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_share) + " :"));
                return true;
            case R.id.agree:
                vote(mVdm.id, API.VOTE_AGREE);
                return true;
            case R.id.deserved:
                vote(mVdm.id, API.VOTE_DESERVED);
                return true;
            default:
                return false;
        }
    }

    private void loadData(long id) {
        // Stays in the loading state until CommentsFragmentHandler receives MESSAGE_FILL_DATA or
        // MESSAGE_ERROR_GET_COMMENTS.
        mEmptyView.setState(EmptyView.STATE_COMMENTS_LOADING);

        // Posts MESSAGE_GET_COMMENTS to the activity's ApiHandler, passing the id and this
        // fragment's handler.
        mMainActivityInterface.getApiHandler().
                sendMessage(Message.obtain(mMainActivityInterface.getApiHandler(), ApiHandler.MESSAGE_GET_COMMENTS,
                        new ApiHandler.HolderObjects(getActivity(), mCommentsFragmentHandler, id)));
    }

    /**
     * Switches the existing view to another Vdm without recreating the fragment. It refreshes the
     * header and the title, and the options menu is rebuilt so the vote items match the new Vdm.
     * The list is then cleared and the new comments are loaded, so the view must already exist.
     */
    public void show(Vdm vdm) {
        mVdm = vdm;
        mVdmView.setVdm(mVdm);
        updateTitle(mVdm);
        getSherlockActivity().supportInvalidateOptionsMenu();
        mEmptyView.setState(EmptyView.STATE_COMMENTS_LOADING);
        // Clears the old comments so they are neither shown nor saved while the new Vdm's
        // comments load.
        mComments = null;
        mListView.setAdapter(null);
        loadData(mVdm.id);
    }

    /**
     * CommentsFragmentHandler reports the result as a confirmation or alert crouton for
     * MESSAGE_VOTE or MESSAGE_ERROR_VOTE.
     */
    private void vote(long id, String action) {
        // Posts MESSAGE_VOTE; the vibrate preference is taken as it stands when the vote is sent.
        mMainActivityInterface.getApiHandler().
                sendMessage(Message.obtain(mMainActivityInterface.getApiHandler(), ApiHandler.MESSAGE_VOTE,
                        new ApiHandler.HolderObjects(getSherlockActivity(), mCommentsFragmentHandler, id, action,
                                mIsVibrateOnVoteEnable)));
    }
}
