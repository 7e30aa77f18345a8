package com.taltabex.songtree;

/**
 * Kind of songs a list shows.
 */
public enum SongType {
    All,
    Normal,
    Loops,
    WantVocals
}
