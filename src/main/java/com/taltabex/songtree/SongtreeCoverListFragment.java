/*
 * Builds a vertical RecyclerView of covered artists from CoverArtistItemsList.ITEMS and passes the
 * user's choice out through a listener found at attach time. The listener is looked up once in
 * onAttach and handed to the adapter when the view is created, together with the want-vocals flag
 * read from the fragment arguments.
 */
package com.taltabex.songtree;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltabex.songtree.dummy.CoverArtistItemsList;

/**
 * The list of covered artists with their number of songs. A chosen artist goes to the listener:
 * the parent fragment or the activity, whichever listens. The argument "want-vocals" is handed
 * on with the choice.
 */
public class SongtreeCoverListFragment extends Fragment {
    public interface OnCoverListFragmentInteractionListener {
        void onCoverListFragmentInteraction(CoverArtistItemsList.CoverArtistItem item, boolean wantVocals);
    }

    private OnCoverListFragmentInteractionListener listener = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment is checked first, so a listening parent wins even when the activity
        // listens too; when neither listens, listener stays null.
        if (getParentFragment() instanceof OnCoverListFragmentInteractionListener)
            listener = (OnCoverListFragmentInteractionListener) getParentFragment();
        else if (activity instanceof OnCoverListFragmentInteractionListener)
            listener = (OnCoverListFragmentInteractionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.songtree_coverlist, container, false);
        // Missing arguments read as false, so vocals are not wanted unless the caller says so.
        boolean wantVocals = getArguments() != null && getArguments().getBoolean("want-vocals");
        RecyclerView list = view.findViewById(R.id.cover_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new MyCoverRecyclerViewAdapter(CoverArtistItemsList.ITEMS, listener, wantVocals));
        CoverArtistItemsList.GetList(list, false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the host once detached.
        listener = null;
    }
}
