package com.cyrinia.VDMAndroid.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrinia.VDMAndroid.R;

/**
 * PopupMenu only exists from API 11, so callers must not use the menu methods on older platforms.
 */
@TargetApi(11)
public class PageView extends RelativeLayout
{
	private TextView mTextView;
	private View mMenuAnchorView;
	private PopupMenu mPopupMenu;
	private boolean mPopupMenuEnable;
	
	public PageView(Context context)
	{
		super(context);
		initView(context);
	}
	public PageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}
	public PageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * Initialize the view:
	 * <ul>
	 * <li>Inflate the layout.</li>
	 * <li>Check if using popup menu.</li>
	 * <li>Set the background of the view to the page_view_background drawable.</li>
	 * </ul>
	 * @param context The context of the application.
	 */
	private void initView(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.page_view, this); // Inflate the layout
		// A resource boolean, so it can differ by device configuration; when it is false, no
		// PopupMenu is ever created.
		mPopupMenuEnable = context.getResources().getBoolean(R.bool.popupMenu); // Check if popupMenu should be enable
		setBackgroundResource(R.drawable.page_view_background); // Set background 
	}
	
	@Override
	protected void onFinishInflate()
	{
		// Only called when the view comes from XML; views built in code keep null fields.
		mTextView = (TextView) findViewById(R.id.text);
		// When the menu is disabled, mPopupMenu stays null, so
		// setPopupMenuOnMenuItemClickListener, showPopupMenu and setFirstPage may only be called
		// when isPopupMenuEnable() is true.
		if(mPopupMenuEnable)
		{
			mMenuAnchorView = findViewById(R.id.menu);
			initPopupMenu(getContext());
		}
	}
	
	/**
	 * Initialize the PopupMenu:
	 * <ul>
	 * <li>Create the Popup menu.</li>
	 * <li>Inflate the menu.</li>
	 * <li>Set the OnClickListener of the menu button.</li>
	 * </ul>
	 * @param context 
	 */
	@TargetApi(11)
	private void initPopupMenu(Context context)
	{
		// The layout must contain a view with id menu to anchor the popup.
		mPopupMenu = new PopupMenu(context, mMenuAnchorView);
		mPopupMenu.getMenuInflater().inflate(R.menu.page_view_context, mPopupMenu.getMenu());
		mMenuAnchorView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPopupMenu.show(); // show the PopupMenu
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
	
	/**
	 * Show the First page and Previous page items unless we are at the first page.
	 * @param isFirstPage if we are at the first page.
	 */
	@TargetApi(11)
	public void setFirstPage(boolean isFirstPage)
	{
		// page_view_context must define first_page and previous_page, or findItem returns null.
		Menu menu = mPopupMenu.getMenu();
		menu.findItem(R.id.first_page).setVisible(!isFirstPage);
		menu.findItem(R.id.previous_page).setVisible(!isFirstPage);
	}
	
	/**
	 * Set the text of the TextView.
	 * @param text The text to set.
	 */
	public void setText(String text)
	{
		mTextView.setText(text);
	}
}
