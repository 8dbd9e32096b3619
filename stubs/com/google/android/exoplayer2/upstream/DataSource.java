package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2.11's DataSource (library not served here): only its Factory type. */
public interface DataSource {
    interface Factory {
    }
}
