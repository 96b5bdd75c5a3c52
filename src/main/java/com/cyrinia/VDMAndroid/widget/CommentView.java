package com.cyrinia.VDMAndroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrinia.VDMAndroid.R;
import com.cyrinia.VDMAndroid.image.DownloadImage;
import com.cyrinia.VDMAndroid.object.Comment;

/**
 * A simple custom view that can be added in a ListView.
 */
public class CommentView extends RelativeLayout
{
	// CommentView types
	/**
	 * A normal Comment (used in the VDM Comments page).
	 */
	public static final int TYPE_NORMAL = 0;
	/**
	 * A Comment showed in a VDM page (when clicking on the reply button).
	 */
	public static final int TYPE_REPLY_TO = 1;
	
	// The views of this CommentView
	/**
	 * The ImageView of the author.
	 */
	private ImageView mImageView;
	/**
	 * The TextView containg the infos about this comment.
	 */
	private TextView mInfosTextView;
	/**
	 * The TextView containing the text of this comment.
	 */
	private TextView mTextView;
	
	/**
	 * Create this view and calls {@link CommentView#initView}.
	 * @param context 
	 */
	public CommentView(Context context)
	{
		this(context, TYPE_NORMAL);
	}
	/**
	 * Create this view and calls {@link CommentView#initView}.
	 * @param context 
	 * @param type if the type is {@link CommentView#TYPE_NORMAL} or {@link CommentView#TYPE_REPLY_TO}
	 */
	public CommentView(Context context, int type)
	{
		// Only this constructor takes a type; the XML constructors always build TYPE_NORMAL.
		super(context);
		initView(context, type);
	}
	/**
	 * Create this view and calls {@link CommentView#initView}.
	 * @param context 
	 * @param attrs  
	 */
	public CommentView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context, TYPE_NORMAL);
	}
	/**
	 * Create this view and calls {@link CommentView#initView}.
	 * @param context 
	 * @param attrs 
	 * @param defStyle 
	 */
	public CommentView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context, TYPE_NORMAL);
	}
	
	/**
	 * Does things to initialize the View.
	 * @param context The context.
	 * @param type The type of the view.
	 */
	private void initView(Context context, int type)
	{
		LayoutInflater.from(context).inflate(R.layout.comment_view, this); // Inflate the layout
		// Any type other than TYPE_NORMAL gets the reply background and keeps the padding the
		// layout gives it.
		if(type == TYPE_NORMAL) // Initialize the CommentView depending on its type.
		{
			setBackgroundResource(android.R.color.background_light); // Set the background
			final int padding = getResources().getDimensionPixelSize(R.dimen.comment_view_padding); // Get the padding
			setPadding(padding, padding, padding, padding); // Set the padding
		}
		else // Reply to CommentView
			setBackgroundResource(R.drawable.comment_view_reply_background); // Set the background
		// The lookups must follow the inflate, which attaches the layout's children to this view;
		// setComment needs all three set.
		mImageView = (ImageView) findViewById(R.id.image); // Get ImageView
		mInfosTextView = (TextView) findViewById(R.id.infos); // Get the infos TextView
		mTextView = (TextView) findViewById(R.id.text); // Get the text TextView
	}
	
	/**
	 * Set up the view with the given comment.
	 * @param comment the comment to set.
	 */
	public void setComment(Comment comment)
	{
		// Set the infos text
		mInfosTextView.setText(getContext().getString(R.string.coms_adapter_infos, comment.pub_id, comment.author, comment.getDate()));
		// Set the text text D:
		mTextView.setText(comment.text);
		// An empty authorPhoto falls back to the default image; a null authorPhoto throws here.
		if(!comment.authorPhoto.equals(""))
		{
			final DownloadImage downloadImage = new DownloadImage(comment.author, comment.authorPhoto, mImageView); // Download the image
			downloadImage.download();
		}
		else
			mImageView.setImageResource(R.drawable.default_author); // use default author instead
	}
}
