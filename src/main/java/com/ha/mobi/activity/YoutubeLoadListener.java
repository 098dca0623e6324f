/*
 * Glide listener for the first YouTube thumbnail load from mData.youtubeThumbnail. Success hides
 * the spinner and shows the play icon. Failure posts a retry that loads an image URL built from
 * mData.movie into the same view, with YoutubeFallbackListener handling that second attempt.
 */
package com.ha.mobi.activity;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

class YoutubeLoadListener implements RequestListener<Drawable> {
    final GameDetailActivity activity;

    YoutubeLoadListener(GameDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // The Handler is bound to the calling thread's looper, so the retry runs later as a
        // separate message rather than inside this failure callback.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Glide
                        .with(activity)
                        .load("http://img.youtube.com/vi/" + activity.mData.movie + "/mqdefault.jpg")
                        .listener(new YoutubeFallbackListener(YoutubeLoadListener.this))
                        .apply(new RequestOptions().fitCenter())
                        .into(activity.youtube);
            }
        });

        // Returning false lets Glide still deliver the failure to the target before the posted
        // retry replaces the request.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        activity.youtubeProgress.setVisibility(View.GONE);
        activity.playIcon.setVisibility(View.VISIBLE);
        return false;
    }
}
