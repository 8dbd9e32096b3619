package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.11's Player interface (library not served here): no decoding. */
public interface Player {
    void setPlayWhenReady(boolean playWhenReady);

    void release();
}
