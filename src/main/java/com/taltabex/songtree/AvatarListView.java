/*
 * Fetches a list of users from SongtreeApi by call name and shows its size with a label, followed
 * by up to six avatars. Each Show method sets the label and then calls Load, which cancels earlier
 * requests and makes the call. The reply is parsed into SearchResults and passed to Show, which
 * replaces the stored list, rebuilds the avatar row and requests each image with its row index as
 * the tag, so apiListener can put the image in the right place.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of avatars of the users in a list (who like a song, who follow or are followed by a
 * user), with their count. The whole list is kept for GetResults.
 */
public class AvatarListView extends LinearLayout {
    /**
     * Caps only the images: the count text still gives the full size, so ten likers show as "10"
     * plus the label, with six avatars.
     */
    private static final int MAX_AVATARS = 6;
    private final TextView count;
    private final LinearLayout avatars;
    private List<SearchResult> results = new ArrayList<>();
    private String label = "";
    private final SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {
        @Override
        void OnImageReceived(boolean success, String localPath, int tag) {
            // The tag is the child index. The bound check drops an image meant for a row that has
            // since been rebuilt with fewer avatars.
            if (success && tag < avatars.getChildCount())
                ((ImageView) avatars.getChildAt(tag)).setImageURI(Uri.parse(localPath));
        }
    };

    public AvatarListView(Context context) {
        this(context, null);
    }

    public AvatarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        count = new TextView(context);
        count.setTextColor(getResources().getColor(R.color.songtree_text_soft));
        addView(count);
        avatars = new LinearLayout(context);
        addView(avatars);
    }

    public void ShowLikers(int songId) {
        label = getResources().getString(R.string.community_likes);
        Load("likers", songId);
    }

    public void ShowFollowers(int userId) {
        label = getResources().getString(R.string.community_followers);
        Load("followers", userId);
    }

    public void ShowFollowing(int userId) {
        label = getResources().getString(R.string.community_following);
        Load("following", userId);
    }

    /**
     * The label must be set before this is called, because Show reads it when the reply arrives.
     */
    private void Load(String call, int id) {
        apiListener.CancelAllRequests();
        SongtreeApi.Call(apiListener, new SongtreeApi.Reply() {
            @Override
            public void Deliver(SongtreeApi.RequestListener l, Object r) {
                List<SearchResult> got = SongtreeApi.List(r, SongtreeApi.SearchResultItem);
                // A null parse result is shown as an empty list, so the count reads 0 and the row
                // is cleared.
                Show(got == null ? new ArrayList<SearchResult>() : got);
            }
        }, call, "id", id);
    }

    private void Show(List<SearchResult> list) {
        results = list;
        count.setText(list.size() + " " + label + " ");
        // Clears the earlier list's avatars before the new ones are added.
        avatars.removeAllViews();
        int size = RenderingUtils.DipToPix(28);
        for (int i = 0; i < list.size() && i < MAX_AVATARS; i++) {
            ImageView v = new ImageView(getContext());
            v.setImageResource(R.drawable.default_avatar);
            avatars.addView(v, new LayoutParams(size, size));
            SongtreeApi.GetImage(list.get(i).avatar, i, apiListener);
        }
    }

    /**
     * Returns the whole list, not just the six avatars shown.
     */
    public List<SearchResult> GetResults() {
        return results;
    }
}
