package com.google.android.exoplayer2.source;

/** Stand-in for ExoPlayer 2.11's MediaSource interface (library not served here). */
public interface MediaSource {
}
