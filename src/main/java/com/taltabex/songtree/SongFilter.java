package com.taltabex.songtree;

/**
 * What a song list is narrowed to; SongListParams.filterValue holds the value (genre or
 * instrument name, artist id, user token, cover-artist id).
 */
public enum SongFilter {
    None,
    Genre,
    Instrument,
    Following,
    Bookmarked,
    Liked,
    Artist,
    MySongs,
    Reposts,
    CoverArtist,
    LookingForInstrument
}
