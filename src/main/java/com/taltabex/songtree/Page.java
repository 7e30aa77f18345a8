package com.taltabex.songtree;

/**
 * The community pages; None comes first, as a missing saved page restores as values()[0].
 */
public enum Page {
    None,
    SongList,
    SongFocus,
    UserProfile,
    MyProfile,
    Genres,
    Loops,
    Notifications,
    Messages,
    Chat,
    Info,
    Search,
    Invite,
    SongPicker,
    ResultsList,
    CoverArtistFilter
}
