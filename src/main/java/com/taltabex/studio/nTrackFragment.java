/*
 * Builds each panel's view through the subclass's CreateView and tells every registered
 * FragmentViewListener when that view is created and destroyed.
 */
package com.taltabex.studio;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

// Base of the panels: builds the view through CreateView and tells the listeners when it is created and destroyed.
public abstract class nTrackFragment extends Fragment {
    private final List<FragmentViewListener> listeners = new ArrayList<FragmentViewListener>();

    public abstract View CreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void DummyTest() {
    }

    public void AddListener(FragmentViewListener listener) {
        // A listener added twice is still told only once per event.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = CreateView(inflater, container, savedInstanceState);
        // Iterating a copy lets a listener add listeners during the callback without a
        // ConcurrentModificationException.
        for (FragmentViewListener listener : new ArrayList<FragmentViewListener>(listeners))
            listener.OnFragmentViewCreated(this, view, container);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The framework's view teardown runs before the listeners are told.
        super.onDestroyView();
        for (FragmentViewListener listener : new ArrayList<FragmentViewListener>(listeners))
            listener.OnFragmentViewDestroyed(this);
    }
}
