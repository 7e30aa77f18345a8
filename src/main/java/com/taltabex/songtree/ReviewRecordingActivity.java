/*
 * A take-review screen built on the recorder activity. It hides the recording controls and keeps
 * only a spinner that picks among the user track's takes held by SongtreeUtils. On back, it makes
 * sure an empty take exists and ends up selected before the inherited back handling runs. It also
 * reports an App Indexing view action between onStart and onStop over a GoogleApiClient.
 */
package com.taltabex.songtree;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class ReviewRecordingActivity extends SimpleRecorderActivity
{
    // Client for the App Indexing API
    private GoogleApiClient client;

    @Override
    protected void AfterCreate()
    {
        // Each id looked up here has to exist in the layout, since setVisibility is called on the
        // result without a null check.
        ImageView bigMic = (ImageView) findViewById(R.id.imageViewBigMic);
        bigMic.setVisibility(View.GONE);
        // Removing close button
        TextView buttonClose = (TextView) findViewById(R.id.button_close);
        buttonClose.setVisibility(View.GONE);
        //Removing recording button
        findViewById(R.id.button_simple_rec).setVisibility(View.GONE);
        // Removing vu meter
        findViewById(R.id.container_vumeter).setVisibility(View.GONE);
        // Removing countin button
        findViewById(R.id.countin_button).setVisibility(View.GONE);
        Spinner spinnerTakes = (Spinner) findViewById(R.id.takes_spinner);
        spinnerTakes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parentView,
                                       View selectedItemView,
                                       int position,
                                       long id)
            {
                // Spinner positions map one-to-one onto take indices, because UpdateTakes builds
                // one entry per take in index order.
                SongtreeUtils.SelectUserTrackTake(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView)
            {
            }
        });

        UpdateTakes();
    }

    @Override
    protected boolean isSimpleRecorder() {
        return false;
    }

    @Override
    public void onBackPressed()
    {
        SongtreeUtils.CheckRestoreNonEmtpyTake();

        boolean emptyTake = false;
        // The loop stops at the first empty take and leaves it selected. With takes 0 and 1
        // recorded and take 2 empty, it ends at i = 2 with take 2 selected.
        for(int i=0; i < SongtreeUtils.GetNumUserTrackTakes() && !emptyTake; i++)
        {
            // Takes are indexed from 0, as the spinner positions are.
            SongtreeUtils.SelectUserTrackTake(i);
            emptyTake = SongtreeUtils.IsSelectedTakeEmpty();
        }

        // If no take is empty, the last take checked stays selected until a new empty take is
        // added and selected in its place.
        if(!emptyTake)
            SongtreeUtils.AddAndSelectEmptyTake();

        // Set before super.onBackPressed() so the inherited back handling already sees it as true.
        comingFromReviewRec = true;

        super.onBackPressed();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Rebuilds the spinner each time the activity returns to the foreground, so it reflects
        // the current take count and selection.
        UpdateTakes();
    }

    void UpdateTakes()
    {
        View spinnerTakes = findViewById(R.id.takes_spinner);

        // With only one take there is nothing to choose, so the spinner is hidden. The adapter is
        // still rebuilt below.
        spinnerTakes.setVisibility(SongtreeUtils.GetNumUserTrackTakes() > 1
                ? View.VISIBLE : View.GONE);

        {
            Spinner spinner = (Spinner) findViewById(R.id.takes_spinner);

            List<String> spinnerArray =  new ArrayList<String>();

            for(int i=0; i < SongtreeUtils.GetNumUserTrackTakes(); i++)
                spinnerArray.add("Select take: "+Integer.toString(1+i));

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    this, android.R.layout.simple_spinner_item,spinnerArray);

            spinner.setAdapter(spinnerArrayAdapter);

            spinner.setSelection(SongtreeUtils.GetSelectedUserTrackTake());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The client is built here because onStart connects it and onStart follows onCreate.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        client.connect();
        // Start is issued after connect, and onStop ends the action before disconnecting, so each
        // start is paired with an end on the same client.
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop()
    {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    public Action getIndexApiAction()
    {
        // Built afresh on each call with identical fields, so the start and end calls describe the
        // same action.
        Thing object = new Thing.Builder()
                .setName("ReviewRecording Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }
}
