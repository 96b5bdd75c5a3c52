/*
 * Fetches a photo through ImagesCache on a new thread and shows it in an ImageView on that view's
 * UI thread. download first clears the view and tags it with the URL. The worker then passes this
 * object to ImagesCache.getImage, and the posted runnable sets the bitmap only if the tag still
 * equals this URL.
 */
package com.cyrinia.VDMAndroid.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Downloads an author's photo through {@link ImagesCache} off the UI thread and shows it in an
 * ImageView.
 */
public class DownloadImage {

    private final String mScreenName;
    private final String mUrl;
    private final ImageView mImageView;

    public DownloadImage(String screenName, String url, ImageView imageView) {
        mScreenName = screenName;
        mUrl = url;
        mImageView = imageView;
    }

    public String getScreen_name() {
        return mScreenName;
    }

    public String getUrl() {
        return mUrl;
    }

    public void download() {
        // The tag tells a recycled view's later download apart from this one.
        mImageView.setTag(mUrl);
        // Clearing first keeps a recycled view from showing the previous row's photo while this
        // download runs.
        mImageView.setImageDrawable(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImagesCache.getImage(DownloadImage.this);
                mImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        // If another download has re-tagged the view in the meantime, this older
                        // result is discarded, so it cannot overwrite the newer photo.
                        if (mUrl.equals(mImageView.getTag())) {
                            mImageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }
}
