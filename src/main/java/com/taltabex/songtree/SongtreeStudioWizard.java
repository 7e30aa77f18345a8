package com.taltabex.songtree;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The first Songtree page: upload the song, cover a song, or explore the community. The host
 * activity hears the choice; inside the community screen the wizard opens the upload, the
 * covers or the songs itself.
 */
public class SongtreeStudioWizard extends Fragment implements View.OnClickListener {

	public enum WizardResult {
		WIZARD_RESULT_UPLOAD,
		WIZARD_RESULT_COVER,
		WIZARD_RESULT_COMMUNITY
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(WizardResult result);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.songtree_studio_wizard, container, false);
		v.findViewById(R.id.wizard_upload).setOnClickListener(this);
		v.findViewById(R.id.wizard_cover).setOnClickListener(this);
		v.findViewById(R.id.wizard_community).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v)
	{
		WizardResult result = v.getId() == R.id.wizard_upload ? WizardResult.WIZARD_RESULT_UPLOAD
				: v.getId() == R.id.wizard_cover ? WizardResult.WIZARD_RESULT_COVER : WizardResult.WIZARD_RESULT_COMMUNITY;
		if (getActivity() instanceof OnFragmentInteractionListener) {
			((OnFragmentInteractionListener) getActivity()).onFragmentInteraction(result);
			return;
		}
		if (result == WizardResult.WIZARD_RESULT_UPLOAD) {
			SongtreeUploadDialog.CreateAndShow(getActivity());
			return;
		}
		// Inside the community screen: the wizard gives way to the covers or to the songs.
		if (!(getParentFragment() instanceof CommunityActivity))
			return;
		CommunityContentFragment content = ((CommunityActivity) getParentFragment()).GetContentFragment();
		if (result == WizardResult.WIZARD_RESULT_COVER) {
			content.ShowCoversList(false);
		} else {
			content.CloseWizardFragment();
			content.LoadSongsPage();
		}
	}
}
