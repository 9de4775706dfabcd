package com.callevex.playgame.rxjavaretrofit.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideUtils {

    private GlideUtils() {
    }

    /**
     * path is an image URL or a local file path.
     */
    public static void loadImageView(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }

    /**
     * Shows placeholderRes while loading (0: nothing) and errorRes when the load fails or the url
     * is null.
     */
    public static void loadImageViewLoding(Context context, String url, ImageView imageView,
                                           int placeholderRes, int errorRes) {
        Glide.with(context).load(url).placeholder(placeholderRes).error(errorRes).into(imageView);
    }
}
