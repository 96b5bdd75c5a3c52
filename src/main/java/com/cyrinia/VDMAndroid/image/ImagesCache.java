/*
 * Returns a small bitmap for a DownloadImage, reusing one from a static map of soft references
 * when the garbage collector has not cleared it, and otherwise downloading, shrinking and storing
 * it.
 */
package com.cyrinia.VDMAndroid.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class ImagesCache {
    
    private final static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

    static public Bitmap getImage(DownloadImage downloadImg) {

        // Lookup is by screen name, not by URL, so a new URL under the same name still gets the
        // old bitmap while it lives.
        SoftReference<Bitmap> reference = cache.get(downloadImg.getScreen_name());

        if (reference != null) {
        	Bitmap bitmap = reference.get();
            if (bitmap != null) {
                return bitmap;
            }
        }
        
        try {
            URL url = new URL(downloadImg.getUrl());
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            // Both sides become exactly 22, so the aspect ratio is lost: 48x30 becomes 22x22,
            // 20x30 is stretched to 22x22, and 10x10 is kept.
            if (bitmap != null && (bitmap.getHeight() > 22 || bitmap.getWidth() > 22)) {
                bitmap = Bitmap.createScaledBitmap(bitmap, 22, 22, true);
            }
            cache.put(downloadImg.getScreen_name(), new SoftReference<Bitmap>(bitmap));
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace(); 
        }
        return null;
    }
    
}
