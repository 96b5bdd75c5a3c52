package com.cyrinia.VDMAndroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrinia.VDMAndroid.R;

/**
 * A simple custom view that can be added in a Layout.
 */
public class EmptyView extends LinearLayout
{
	// values for the state passed to setState
	// VDMS States
	/**
	 * List of VDMs is empty.
	 */
	public static final int STATE_VDMS_EMPTY = 0;
	/**
	 * List of VDMs is empty because of an error.
	 */
	public static final int STATE_VDMS_ERROR = 1;
	/**
	 * Fetching VDMs.
	 */
	public static final int STATE_VDMS_LOADING = 2;
	// Comments States
	/**
	 * List of comments is empty.
	 */
	public static final int STATE_COMMENTS_EMPTY = 3;
	/**
	 * List of comments is empty because of an error.
	 */
	public static final int STATE_COMMENTS_ERROR = 4;
	
	/**
	 * Fetching Comments.
	 */
	public static final int STATE_COMMENTS_LOADING = 5;
	
	/**
	 * The TextView.
	 */
	private TextView mTextView;
	/**
	 * The Button.
	 */
	private Button mButton;
	
	/**
	 * Only the XML constructor exists, so this view is meant to be declared in a layout.
	 */
	public EmptyView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context, attrs);
	}
	
	/**
	 * Does things to initialize the view:
	 * <ul>
	 * <li>Set the orientation.</li>
	 * <li>Set the gravity.</li>
	 * <li>Inflate the TextView layout.</li>
	 * <li>Retrieve the TextView object.</li>
	 * <li>Set the ID of the TextView to NO_ID.</li>
	 * <li>Inflate the Button layout.</li>
	 * <li>Retrieve the Button object.</li>
	 * <li>Set the ID of the Button to NO_ID.</li>
	 * <li>Set the visibility of the Button to Gone.</li>
	 * </ul>
	 * @param context The context of application.
	 * @param attrs The AttributeSet of the view from the xml file.
	 */
	private void initView(Context context, AttributeSet attrs)
	{
		// Vertical, so the text sits above the button.
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER); // Set Gravity
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// TextView
		inflater.inflate(R.layout.emptyview_text, this, true);
		mTextView = (TextView) findViewById(R.id.emptyview_text);
		// With NO_ID this child can no longer be found by id and the field is its only handle; this
		// must come after the lookup.
		mTextView.setId(View.NO_ID);
		
		// Button
		inflater.inflate(R.layout.emptyview_button, this, true);
		mButton = (Button) findViewById(R.id.emptyview_button);
		// Same as the TextView: clear the id only after the reference is held.
		mButton.setId(View.NO_ID);
		mButton.setVisibility(View.GONE);
	}
	
	/**
	 * Set the state.
	 * @param state the state.
	 * @see EmptyView#setState(int, android.view.View.OnClickListener)
	 */
	public void setState(int state)
	{
		setState(state, null);
	}
	/**
	 * Set the state.
	 * @param state the state.
	 */
	public void setState(int state, View.OnClickListener onClickListener)
	{
		// For the empty and error states, a null listener leaves the button as it was, so a button
		// shown by an earlier call stays visible with its old listener. The loading states always
		// hide it.
		switch(state)
		{
		case STATE_VDMS_EMPTY:
			mTextView.setText(R.string.l_vdms_empty);
			if(onClickListener != null)
			{
				mButton.setVisibility(View.VISIBLE);
				mButton.setOnClickListener(onClickListener);
			}
			break;
		case STATE_VDMS_ERROR:
			mTextView.setText(R.string.l_vdms_empty_error);
			if(onClickListener != null)
			{
				mButton.setVisibility(View.VISIBLE);
				mButton.setOnClickListener(onClickListener);
			}
			break;
		case STATE_VDMS_LOADING:
			mTextView.setText(R.string.l_vdms_empty_loading);
			mButton.setVisibility(View.GONE);
			break;
		case STATE_COMMENTS_EMPTY:
			mTextView.setText(R.string.l_vdm_coms_empty);
			if(onClickListener != null)
			{
				mButton.setVisibility(View.VISIBLE);
				mButton.setOnClickListener(onClickListener);
			}
			break;
		case STATE_COMMENTS_ERROR:
			mTextView.setText(R.string.l_vdm_coms_empty_error);
			if(onClickListener != null)
			{
				mButton.setVisibility(View.VISIBLE);
				mButton.setOnClickListener(onClickListener);
			}
			break;
		case STATE_COMMENTS_LOADING:
			mTextView.setText(R.string.l_vdm_coms_empty_loading);
			mButton.setVisibility(View.GONE);
			break;
		// An unknown state leaves both the text and the button unchanged.
		default:
		}
	}
}
