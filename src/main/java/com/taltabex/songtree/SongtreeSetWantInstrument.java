/*
 * Fetches the instrument list through apiListener, shows it as a multiple-choice ListView with the
 * song's current instruments ticked, and on Done sends the ticked names to the server's wanted
 * call. The caller sets songid, the current instruments and the listener before showing it. The
 * listener hears onInstrumentsSet after a saved change and onFragmentInteraction on every
 * dismissal.
 */
package com.taltabex.songtree;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Lets the owner of a song tick the instruments the song still needs; other users look for
 * songs by them to overdub.
 */
public class SongtreeSetWantInstrument extends DialogFragment {

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction();

		void onInstrumentsSet();
	}

	int songid;
	ArrayList<String> wantedNow = new ArrayList<>();
	OnFragmentInteractionListener listener = null;
	ListView list;

	void SetCurrentInstruments(ArrayList<String> instruments)
	{
		wantedNow = instruments;
	}

	void DoSetOnDismissListener(OnFragmentInteractionListener listener)
	{
		this.listener = listener;
	}

	private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {
		@Override
		void OnInstrumentsListReceived(ArrayList<SongtreeApi.InstrumentInfo> instruments, boolean fromFile, boolean loops)
		{
			// Skipped when no list came back or the view was never created.
			if (instruments == null || list == null)
				return;
			ArrayList<String> names = new ArrayList<>();
			for (SongtreeApi.InstrumentInfo i : instruments)
				names.add(i.name);
			list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
			// A row is ticked when its name is in wantedNow, e.g. wantedNow [Bass] ticks only the
			// Bass row.
			for (int i = 0; i < names.size(); i++)
				list.setItemChecked(i, wantedNow.contains(names.get(i)));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.songtree_set_want_instrument, container, false);
		list = (ListView) v.findViewById(R.id.want_inst_list);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		v.findViewById(R.id.want_inst_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				Save();
			}
		});
		SongtreeApi.GetInstrumentList(apiListener, true, false);
		return v;
	}

	void Save()
	{
		StringBuilder wanted = new StringBuilder();
		// Ticked names are joined with "|", e.g. Bass and Drums ticked give "Bass|Drums"; nothing
		// ticked sends an empty string.
		for (int i = 0; i < list.getCount(); i++)
			if (list.isItemChecked(i))
				wanted.append(wanted.length() == 0 ? "" : "|").append(list.getItemAtPosition(i));
		SongtreeApi.Call(apiListener, new SongtreeApi.Reply() {
			@Override
			public void Deliver(SongtreeApi.RequestListener l, Object result)
			{
				// A null result counts as failure, and the dialog stays open so the user can
				// retry.
				if (result == null) {
					Toast.makeText(getActivity(), "Can't save the instruments, please retry", Toast.LENGTH_SHORT).show();
					return;
				}
				if (listener != null)
					listener.onInstrumentsSet();
				// Dismissing also runs onDismiss, so after a save the listener hears
				// onInstrumentsSet and then onFragmentInteraction.
				dismissAllowingStateLoss();
			}
		}, "wanted", "id", songid, "instruments", wanted, "token", SongtreeApi.GetUserToken());
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		apiListener.CancelAllRequests();
		super.onDismiss(dialog);
		if (listener != null)
			listener.onFragmentInteraction();
	}
}
