package com.cyrinia.VDMAndroid.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrinia.VDMAndroid.R;
import com.cyrinia.VDMAndroid.object.Vdm;

/**
 * A simple custom view that can be added into a ListView.
 */
@TargetApi(11)
public class VdmView extends RelativeLayout
{
	/**
	 * The TextView of the author of the Vdm.
	 */
	private TextView mAuthorTextView;
	/**
	 * The TextView of the date of the Vdm publication.
	 */
	private TextView mDateTextView;
	/**
	 * The TextView of the the Vdm.
	 */
	private TextView mVdmTextView;
	/**
	 * The TextView of the Vdm agreements.
	 */
	private TextView mAgreeTextView;
	/**
	 * The TextView of the Vdm dessrveds.
	 */
	private TextView mDeservedTextView;
	/**
	 * The TextView of the Vdm comments.
	 */
	private TextView mCommentsTextView;
	
	/**
	 * Both objects are created once and reused for every setVdm call.
	 */
	private SpannableStringBuilder mSpannableStringBuilder;
	private LeadingMarginSpan.Standard mLeadingMarginSpan;
	
	/**
	 * The View to anchor the popup menu.
	 */
	private View mMenuAnchorView;
	/**
	 * The popup menu.
	 */
	private PopupMenu mPopupMenu;
	private boolean mPopupMenuEnable;
	
	/**
	 * Calls {@link VdmView#initView}, then {@link VdmView#onFinishInflate}, which no inflater runs
	 * for a view built in code.
	 * @param context 
	 */
	public VdmView(Context context)
	{
		super(context);
		initView(context);
		onFinishInflate();
	}
	/**
	 * Calls {@link VdmView#initView}.
	 * @param context 
	 * @param attrs 
	 */
	public VdmView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}
	/**
	 * Calls {@link VdmView#initView}.
	 * @param context 
	 * @param attrs 
	 * @param defStyle 
	 */
	public VdmView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * Does things to initialize the View:
	 * <ul>
	 * <li>Inflate the layout.</li>
	 * <li>Set the padding.</li>
	 * <li>Set the background.</li>
	 * </ul>
	 * @param context The context of the application.
	 */
	private void initView(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.vdm_view, this); // Create the view
		// Set Padding
		Resources resources = context.getResources();
		// Read from resources, so the popup can be enabled per configuration; when it is false,
		// mPopupMenu stays null.
		mPopupMenuEnable = resources.getBoolean(R.bool.popupMenu);
		final int padding = resources.getDimensionPixelSize(R.dimen.vdm_view_padding);
		setPadding(padding, padding, padding, padding);
		// Set the background
		setBackgroundResource(android.R.color.background_light);
		
		mSpannableStringBuilder = new SpannableStringBuilder();
		// Indents only the first line by vdm_text_leading_margin; the following lines get a margin
		// of 0.
		mLeadingMarginSpan = new LeadingMarginSpan.Standard(resources.getDimensionPixelSize(R.dimen.vdm_text_leading_margin), 0);
	}
	
	@Override
	protected void onFinishInflate()
	{
		/*
		 * Initialized fields
		 */
		mAuthorTextView = (TextView) findViewById(R.id.author);
		mDateTextView = (TextView) findViewById(R.id.date);
		mVdmTextView = (TextView) findViewById(R.id.vdm);
		mAgreeTextView = (TextView) findViewById(R.id.agree);
		mDeservedTextView = (TextView) findViewById(R.id.deserved);
		mCommentsTextView = (TextView) findViewById(R.id.comments);
		// Without the popup, mMenuAnchorView and mPopupMenu stay null, so callers must check
		// isPopupMenuEnable() before using the menu methods.
		if(mPopupMenuEnable)
		{
			mMenuAnchorView = findViewById(R.id.menu);
			initPopupMenu(getContext());
		}
	}
	
	/**
	 * Set up the view with the given Vdm.
	 * @param vdm the Vdm to show.
	 */
	public void setVdm(Vdm vdm)
	{
		final Context context = getContext(); // Get the context
		/*
		 * Set the Author's name
		 */
		mAuthorTextView.setText(context.getString(R.string.vdm_post, vdm.author, vdm.category));
		/*
		 * Set the publication date
		 */
		mDateTextView.setText(vdm.getDate());
		/*
		 * Set the VDM
		 */
		mSpannableStringBuilder.clear();
		// Both resets are needed, so that neither text nor spans from the previous Vdm carry over
		// into this one.
		mSpannableStringBuilder.clearSpans();
		mSpannableStringBuilder.append(vdm.text);
		// vdm.text must not be empty, because setSpan rejects a zero-length
		// SPAN_EXCLUSIVE_EXCLUSIVE span.
		mSpannableStringBuilder.setSpan(mLeadingMarginSpan, 0, mSpannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mVdmTextView.setText(mSpannableStringBuilder, TextView.BufferType.SPANNABLE);
		/*
		 * Set the number of agreement
		 */
		mAgreeTextView.setText(context.getString(R.string.vdm_agree, vdm.agree));
		/*
		 * Set the number of fully deserved
		 */
		mDeservedTextView.setText(context.getString(R.string.vdm_deserved, vdm.deserved));
		/*
		 * Set comments
		 */
		mCommentsTextView.setText(getResources().getQuantityString(R.plurals.vdm_coms, vdm.comments, vdm.comments));
	}
	
	/**
	 * Initialize the Popup Menu:
	 * <ul>
	 * <li>Create the PopupMenu object.</li>
	 * <li>Inflate the menu.</li>
	 * <li>Sets the OnClickListener of the anchor view to show the PopupMenu.</li>
	 * </ul>
	 * @param context the context of the application.
	 */
	@TargetApi(11)
	private void initPopupMenu(Context context)
	{
		// The layout must contain a view with id menu to anchor the popup.
		mPopupMenu = new PopupMenu(context, mMenuAnchorView); // Create the popup menu
		mPopupMenu.getMenuInflater().inflate(R.menu.vdm_view_context, mPopupMenu.getMenu()); // Inflate the menu
		// Set the OnClick listener
		mMenuAnchorView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPopupMenu.show();
			}
		});
	}
	
	/**
	 * Return if Popup Menu should be enabled.
	 * @return If Popup Menu should be enabled.
	 */
	public boolean isPopupMenuEnable()
	{
		return mPopupMenuEnable;
	}
	
	/**
	 * Set the PopupMenu OnMenuItemClickListener.
	 * @param onMenuItemClickListener 
	 */
	@TargetApi(11)
	public void setPopupMenuOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener onMenuItemClickListener)
	{
		mPopupMenu.setOnMenuItemClickListener(onMenuItemClickListener);
	}
	
	/**
	 * Show the PopupMenu.
	 */
	@TargetApi(11)
	public void showPopupMenu()
	{
		mPopupMenu.show();
	}
}
