package com.cyrinia.VDMAndroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cyrinia.VDMAndroid.R;

/**
 * A simple custom view that can be added before or after a ListView.
 */
public class FooterView extends LinearLayout
{
	// Values for the state passed to setState
	/**
	 * The list of VDMs or comments is loading.
	 */
	public static final int STATE_LOADING = 0;
	/**
	 * The list of VDMs or comments is not loading.
	 * Show a button to let the user load new VDMs or Comments.
	 */
	public static final int STATE_RETRY = 1;
	
	/**
	 * The ProgressBar.
	 */
	private View mProgressBar;
	/**
	 * The TextView.
	 */
	private View mTextView;
	/**
	 * The Button.
	 */
	private View mButton;
	
	public FooterView(Context context)
	{
		super(context);
		initView(context);
	}
	public FooterView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}
	public FooterView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * Initialize the view: 
	 * <ul>
	 * <li>Inflate the layout.</li>
	 * <li>Set the orientation of the view.</li>
	 * <li>Set the gravity of the view.</li>
	 * </ul>
	 * @param context The context of the application.
	 */
	private void initView(Context context)
	{
		// Children are attached to this view, but the fields are only looked up in
		// onFinishInflate.
		LayoutInflater.from(context).inflate(R.layout.footer_view, this); // Inflate the layout
		setOrientation(HORIZONTAL); // Set orientation
		setGravity(Gravity.CENTER); // Set gravity
	}
	
	/**
	 * This runs only when the view is inflated from XML; a FooterView built in code keeps null
	 * fields, and setState and setButtonOnClickListener then throw.
	 */
	@Override
	protected void onFinishInflate()
	{
		mProgressBar = findViewById(R.id.progress);
		mTextView = findViewById(R.id.text);
		mButton = findViewById(R.id.button);
	}
	
	/**
	 * Set the state:
	 * <ul>
	 * <li>STATE_LOADING</li>
	 * <li>STATE_RETRY</li>
	 * </ul>
	 * And change state of views accordingly.
	 * @param state The state to set.
	 */
	public void setState(int state)
	{
		// Every state other than STATE_LOADING shows the retry button.
		if(state == STATE_LOADING)
		{
			mProgressBar.setVisibility(View.VISIBLE);
			mTextView.setVisibility(View.VISIBLE);
			mButton.setVisibility(View.GONE);
		}
		else
		{
			mProgressBar.setVisibility(View.GONE);
			mTextView.setVisibility(View.GONE);
			mButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Set the OnClickListener of the button.
	 * @param onClickListener The OnClickListener.
	 */
	public void setButtonOnClickListener(OnClickListener onClickListener)
	{
		mButton.setOnClickListener(onClickListener);
	}
}
