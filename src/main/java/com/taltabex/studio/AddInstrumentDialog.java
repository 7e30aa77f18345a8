/*
 * Shows a list of cached soundfonts with a final entry for picking a custom one, and adds the
 * chosen instrument to the song. The constructor builds and shows the dialog at once. Tapping a
 * cached entry passes its stored string to Song.AddInstrument. Tapping the last entry opens a
 * soundfont file browser, and its confirm callback adds and caches the picked file. The choices
 * list feeds both the labels and the click handler, so each label's position matches its list
 * index.
 */
package com.taltabex.studio;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;

import com.taltabex.common.FileUtils;
import com.taltabex.common.FilebrowserFragment;
import com.taltabex.common.nTrackBaseActivity;

import java.io.File;
import java.util.ArrayList;

public class AddInstrumentDialog implements DialogInterface.OnClickListener, FilebrowserFragment.FilebrowserListener{
    private nTrackBaseActivity activity;
    private AlertDialog dialog = null;
    private AddInstrumentDialog(nTrackBaseActivity activity)
    {
        this.activity = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Select instrument");

        // The appended entry is always last, and onClick relies on that to tell it apart from the
        // cached soundfonts.
        choices = Sampler.GetCachedSoundfonts();
        choices.add("Add custom soundfont...");
        int cnt =choices.size();
        String[] labels = new String[cnt];
        // The first and last labels are shown as stored; only the middle entries lose their
        // extension. With no cached soundfonts the list has a single entry, so both writes go to
        // index 0 and the loop does not run.
        labels[0]=choices.get(0);
        labels[labels.length-1]=choices.get(choices.size()-1);
        for(int i=1;i<labels.length-1;i++)
        {
            labels[i]= FileUtils.GetFileNameWithoutExtension(choices.get(i));
        }

        builder.setItems(labels, this);

        dialog = builder.create();
        dialog.show();
    }
    /**
     * Field initializers run before the constructor body, so the constructor's list replaces this
     * null.
     */
    private ArrayList<String> choices = null;

    public static AddInstrumentDialog CreateAndShow(nTrackBaseActivity activity) {
        return new AddInstrumentDialog(activity);
    }
    private void OpenFilebrowser()
    {
        FragmentManager fm= activity.getFragmentManager();

        // Reuses a browser already registered under this tag, and sets its listener and filter
        // again each time so the callbacks reach this dialog.
        FilebrowserFragment browser = (FilebrowserFragment) fm.findFragmentByTag("the_soundfontbrowser");
        if(browser==null)
            browser=new FilebrowserFragment();

        browser.SetFilebrowserListener(this);
        browser.SetExtensionsFilter(FilebrowserFragment.FILETYPE_SOUNDFONT);
        FragmentTransaction ft =fm.beginTransaction();
        browser.show(ft, "the_soundfontbrowser");
    }
    @Override
    public void OnFilebrowserCancel(FilebrowserFragment filebrowser) {
        filebrowser.dismiss();
    }

    @Override
    public void OnFilebrowserConfirm(FilebrowserFragment filebrowser, File file) {
        String fn = file.getAbsolutePath();

        Song.AddInstrument(fn);
        // The absolute path is cached after the instrument has been added.
        Sampler.CacheSoundfont(fn);

        filebrowser.dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which==choices.size()-1)
        {
            // A custom soundfont needs HasLevelOne to return true; otherwise the tap ends here.
            if(activity.HasLevelOne(true,"Custom soundfonts are disabled.")==false)return;
            OpenFilebrowser();
            return;
        }
        Song.AddInstrument(choices.get(which));
    }
}
