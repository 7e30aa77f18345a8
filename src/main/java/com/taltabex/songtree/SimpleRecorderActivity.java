package com.taltabex.songtree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.taltabex.studio.Transport;

/**
 * The simple one-track recorder of Songtree: record, count-in, play back. Stopping a recording
 * opens the review of the takes; coming back from it rewinds, ready for the next take.
 */
public class SimpleRecorderActivity extends Activity implements View.OnClickListener
{
    /** Set by the review screen as it closes. */
    protected static boolean comingFromReviewRec = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_recorder);
        findViewById(R.id.button_close).setOnClickListener(this);
        findViewById(R.id.button_simple_rec).setOnClickListener(this);
        findViewById(R.id.button_play).setOnClickListener(this);
        findViewById(R.id.countin_button).setOnClickListener(this);
        findViewById(R.id.takes_spinner).setVisibility(View.GONE);
        Transport.StartAudioEngine();
        UpdateButtons();
        AfterCreate();
    }

    /** Called once the layout is set, for the screens built on this one. */
    protected void AfterCreate()
    {
    }

    protected boolean isSimpleRecorder()
    {
        return true;
    }

    void UpdateButtons()
    {
        ((Button) findViewById(R.id.button_simple_rec)).setText(Transport.IsRecording() ? "Stop" : "Record");
        ((Button) findViewById(R.id.button_play)).setText(Transport.IsPlaying() && !Transport.IsRecording() ? "Stop" : "Play");
        ((Button) findViewById(R.id.countin_button)).setText(Transport.GetCountin() ? "Count-in: on" : "Count-in: off");
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.button_close:
                onBackPressed();
                return;
            case R.id.countin_button:
                Transport.SetCountin(!Transport.GetCountin());
                break;
            case R.id.button_play:
                Transport.TogglePlay();
                break;
            case R.id.button_simple_rec:
                if (!Transport.IsRecording()) {
                    Transport.StartRecord();
                    break;
                }
                Transport.StopPlayback();
                if (isSimpleRecorder())
                    startActivity(new Intent(this, ReviewRecordingActivity.class));
                break;
        }
        UpdateButtons();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (comingFromReviewRec) {
            comingFromReviewRec = false;
            Transport.Rewind();
        }
        UpdateButtons();
    }

    @Override
    public void onBackPressed()
    {
        if (Transport.IsPlaying())
            Transport.StopPlayback();
        super.onBackPressed();
    }
}
