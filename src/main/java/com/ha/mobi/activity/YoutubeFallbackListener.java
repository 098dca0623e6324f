/*
 * Glide listener for the second, fallback YouTube thumbnail: a failure hides the whole YouTube
 * layer, and success hides the spinner and shows the play icon.
 */
package com.ha.mobi.activity;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class YoutubeFallbackListener implements RequestListener<Drawable> {
    final YoutubeLoadListener owner;

    YoutubeFallbackListener(YoutubeLoadListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // 에러가 난 경우 이미지 영역까지 포함해서 안보이게 한다.
        owner.activity.youtubeLayer.setVisibility(View.GONE);
        // Returning false in both callbacks leaves Glide's normal handling in place, so the target
        // still receives the error or the image.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        owner.activity.youtubeProgress.setVisibility(View.GONE);
        owner.activity.playIcon.setVisibility(View.VISIBLE);
        return false;
    }
}
