package com.taltabex.songtree;

/**
 * Order of a song list.
 */
public enum SongSort {
    Date,
    Rank,
    Rating,
    PlayCount
}
