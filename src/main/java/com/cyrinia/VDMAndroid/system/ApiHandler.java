/*
 * Executes API requests on the looper passed to its constructor, off the sender's thread. A sender
 * posts a message whose what selects the call and whose obj is a HolderObjects carrying the
 * context, the reply Handler and the call's arguments. Each branch calls API synchronously, then
 * posts either the result or an error code from the fragment handlers or VoteableHandler back to
 * the reply Handler. Messages run one at a time on that looper, so API calls made through it never
 * overlap.
 */
package com.cyrinia.VDMAndroid.system;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyrinia.VDMAndroid.fragment.CommentsFragment;
import com.cyrinia.VDMAndroid.fragment.VdmsFragment;
import com.cyrinia.VDMAndroid.handler.VDM_COMSHandler;
import com.cyrinia.VDMAndroid.object.Vdm;

/**
 * Runs the API calls on the looper it is given and posts the results to the caller's handler.
 */
public class ApiHandler extends Handler {

    public static final int MESSAGE_GET_VDMS = 0;

    public static final int MESSAGE_GET_COMMENTS = 1;

    public static final int MESSAGE_VOTE = 2;

    private final API mApi;

    public ApiHandler(final Looper looper, final API api) {
        super(looper);
        mApi = api;
    }

    @Override
    public void handleMessage(final Message msg) {
        // Unknown what values are ignored, so the reply Handler receives nothing for them.
        switch (msg.what) {
            case MESSAGE_GET_VDMS:
                callGetVdms((HolderObjects) msg.obj);
                break;

            case MESSAGE_GET_COMMENTS:
                callGetComments((HolderObjects) msg.obj);
                break;

            case MESSAGE_VOTE:
                callVote((HolderObjects) msg.obj);
                break;

            default:
                break;
        }
    }

    /**
     * Message handler for {@link #MESSAGE_GET_VDMS}.
     */
    private void callGetVdms(final HolderObjects obj) {
        final Handler handler = obj.getHandler();

        try {
            int messageId = VdmsFragment.VdmsFragmentHandler.MESSAGE_FILL_DATA;

            // True means another page is appended: the loading footer is shown first, the result
            // goes out as MESSAGE_ADD_DATA, and failure sends the add-specific error. False
            // replaces the list via MESSAGE_FILL_DATA.
            if (obj.getBoolean()) {
                handler.sendEmptyMessage(VdmsFragment.VdmsFragmentHandler.MESSAGE_SHOW_LOADING_FOOTER);
                messageId = VdmsFragment.VdmsFragmentHandler.MESSAGE_ADD_DATA;
            }

            // Uses the String as the method name and the int as the page, so the sender must use
            // the first HolderObjects constructor.
            final Vdm[] vdms = mApi.getVdms(obj.getContext(), obj.getString(), obj.getInt());
            handler.sendMessage(Message.obtain(handler, messageId, vdms));
        } catch (Exception e) {
            API.log("ApiHandler.callGetVdms()", e);
            if (obj.getBoolean()) {
                handler.sendEmptyMessage(VdmsFragment.VdmsFragmentHandler.MESSAGE_ERROR_ADD_VDMS);
            } else {
                handler.sendEmptyMessage(VdmsFragment.VdmsFragmentHandler.MESSAGE_ERROR_GET_VDMS);
            }
        }
    }

    /**
     * Message handler for {@link #MESSAGE_GET_COMMENTS}.
     */
    private void callGetComments(final HolderObjects obj) {
        final Handler handler = obj.getHandler();

        try {
            final VDM_COMSHandler vdmcoms = mApi.getVdm(obj.getContext(), obj.getId()); 
            // Wraps the post and its comments in the fragment's own holder. getVdm throws for any
            // code other than 1, which lands in the error branch.
            handler.sendMessage(Message.obtain(handler, CommentsFragment.CommentsFragmentHandler.MESSAGE_FILL_DATA, new CommentsFragment.CommentsFragmentHandler.HolderObjects(vdmcoms.vdm ,vdmcoms.coms)));
        } catch (Exception e) {
            API.log("ApiHandler.callGetComments()", e);
            handler.sendEmptyMessage(CommentsFragment.CommentsFragmentHandler.MESSAGE_ERROR_GET_COMMENTS);
        }
    }

    /**
     * Message handler for {@link #MESSAGE_VOTE}.
     */
    private void callVote(final HolderObjects obj) {
        final Handler handler = obj.getHandler();
        try {

           // The id, vote type and vibrate flag come from the second constructor. A refused vote
           // still arrives as MESSAGE_VOTE with Boolean false, and MESSAGE_ERROR_VOTE is sent only
           // when the call throws.
           final boolean b =  mApi.vote(obj.getContext(), obj.getId(), obj.getString(), obj.getBoolean());
           handler.obtainMessage(VoteableHandler.MESSAGE_VOTE, b).sendToTarget();

        } catch (Exception e) {
            API.log("ApiHandler.callVote()", e);
            handler.sendEmptyMessage(VoteableHandler.MESSAGE_ERROR_VOTE);
        }
    }

    /**
     * @return The token.
     */
    public String getToken() {
        return mApi.getToken();
    }

    /**
     * @param token Token to set.
     */
    public void setToken(final String token) {
        mApi.setToken(token);
    }

    /**
     * Argument bundle for one request. Each constructor fills only the fields its call reads,
     * leaving the others at 0, null or false.
     */
    public static class HolderObjects {
        private Context mContext;

        private Handler mHandler;

        private long mId;

        private String mString;

        private int mInt;

        private boolean mBoolean;

        public HolderObjects(final Context context, final Handler handler, final String string,
                final int number, final boolean boo) {
            mContext = context;
            mHandler = handler;
            mString = string;
            mInt = number;
            mBoolean = boo;
        }

        public HolderObjects(final Context context, final Handler handler, final long id,
                final String string, final boolean boo) {
            mContext = context;
            mHandler = handler;
            mId = id;
            mString = string;
            mBoolean = boo;
        }

        public HolderObjects(final Context context, final Handler handler, final long id) {
            mContext = context;
            mHandler = handler;
            mId = id;
        }

        public Context getContext() {
            return mContext;
        }

        public Handler getHandler() {
            return mHandler;
        }

        public long getId() {
            return mId;
        }

        public String getString() {
            return mString;
        }

        public int getInt() {
            return mInt;
        }

        public boolean getBoolean() {
            return mBoolean;
        }
    }
}
