/*
 * Binds cover-artist items to rows that each show an avatar and the item's text. Each avatar
 * starts as the default image while SongtreeApi.GetImage fetches the real one. The holder's tag
 * stores the item id so that late images for a recycled holder are dropped. A click reports the
 * bound item together with the current wantVocals flag to the listener.
 */
package com.taltabex.songtree;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltabex.songtree.dummy.CoverArtistItemsList;

import java.util.List;

public class MyCoverRecyclerViewAdapter extends RecyclerView.Adapter<MyCoverRecyclerViewAdapter.ViewHolder> {

    private List<CoverArtistItemsList.CoverArtistItem> mValues;
    private final SongtreeCoverListFragment.OnCoverListFragmentInteractionListener mListener;
    /**
     * Read when a row is clicked, not when it is bound, so SetWantVocals affects rows already on
     * screen.
     */
    boolean wantVocals;

    public MyCoverRecyclerViewAdapter(List<CoverArtistItemsList.CoverArtistItem> items,
                                      SongtreeCoverListFragment.OnCoverListFragmentInteractionListener listener,
                                      boolean wantVocals) {
        mValues = items;
        mListener = listener;
        this.wantVocals = wantVocals;
    }

    /**
     * Only swaps the backing list; RecyclerView redraws with the new items only after a notify
     * call.
     */
    public void SetItems(List<CoverArtistItemsList.CoverArtistItem> items) {
        mValues = items;
    }

    public void SetWantVocals(boolean wantV) {
        wantVocals = wantV;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_songtree_coverlist, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        String url = mValues.get(position).avatar_url;
        holder.avatarView.setImageResource(R.drawable.default_avatar);
        final int id = mValues.get(position).id;
        // The id goes both into the tag and into the request id. Example: a holder bound to id 7
        // and then rebound to id 9 has tag 9, so when image 7 arrives its requestId of 7 fails the
        // check and is ignored.
        holder.avatarView.setTag(new Integer(id));
        SongtreeApi.GetImage(url, id, new SongtreeApi.RequestListener() {
            @Override
            void OnImageReceived(boolean success, String fileUri, int requestId) {
                // ignore images arriving for a holder that has been recycled meanwhile
                Integer majorId = (Integer) holder.avatarView.getTag();
                if (majorId != null && requestId == majorId) {
                    if (success && fileUri != null) {
                        // ImageView skips a URI equal to the one it already holds, so clearing
                        // first forces the file to be reloaded.
                        holder.avatarView.setImageURI(null);
                        holder.avatarView.setImageURI(Uri.parse(fileUri));
                    } else {
                        // A failed or empty result puts the default avatar back.
                        holder.avatarView.setImageResource(R.drawable.default_avatar);
                    }
                }
            }
        });

        holder.mContentView.setText(mValues.get(position).toString());

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the listener that an item has been selected.
                    mListener.onCoverListFragmentInteraction(holder.mItem, wantVocals);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView avatarView;
        public final TextView mContentView;
        public CoverArtistItemsList.CoverArtistItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            avatarView = (ImageView) view.findViewById(R.id.avatarview);
            mContentView = (TextView) view.findViewById(R.id.content);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
