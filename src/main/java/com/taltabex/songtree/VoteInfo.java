package com.taltabex.songtree;

/**
 * The server's reply to a rating: valid is false when the vote was refused.
 */
public class VoteInfo {
    public boolean valid;
    public int numLikes;
}
