package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.source.MediaSource;

/**
 * Stand-in for ExoPlayer 2.11's SimpleExoPlayer (library not served here): a plain stand-in that
 * decodes nothing; it keeps the prepared source and whether it should play, so the screen runs.
 */
public class SimpleExoPlayer implements Player {
    private MediaSource mediaSource;
    private boolean playWhenReady;

    public static final class Builder {
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    @Override
    public void release() {
        mediaSource = null;
        playWhenReady = false;
    }
}
