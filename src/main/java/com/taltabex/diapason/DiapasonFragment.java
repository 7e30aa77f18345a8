/*
 * Shows the base frequency, read from the common preferences with the app's value as fallback, and
 * one button that toggles a looping tone. StartTone and StopTone swap the button label, and a null
 * tone is the stopped state that onClick tests.
 */
package com.taltabex.diapason;

import android.app.Fragment;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.taltabex.common.PrefManager;
import com.taltabex.studio.R;
import com.taltabex.tuner.TunerPagerActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The tuning fork: plays a sine tone at the saved base frequency until stopped.
 */
public class DiapasonFragment extends Fragment implements View.OnClickListener {
    static final int SAMPLE_RATE = 44100;

    private AudioTrack tone = null;
    private float frequency;
    private Button playButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.diapason, container, false);
        DiapasonApp app = (DiapasonApp) getActivity().getApplication();
        // Read only when the view is created, so a changed frequency applies the next time.
        frequency = PrefManager.GetCommonPreferences().getFloat("baseFrequency", app.GetBaseFreq());
        ((TextView) view.findViewById(R.id.diapason_frequency)).setText("A4 = " + frequency + " Hz");
        playButton = (Button) view.findViewById(R.id.diapason_play);
        playButton.setOnClickListener(this);
        if (getActivity() instanceof TunerPagerActivity)
            ((TunerPagerActivity) getActivity()).SetupRadialButton(view.findViewById(R.id.button_menu_layout), R.id.btn_menu_fork);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (tone == null)
            StartTone();
        else
            StopTone();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The tone never outlives the visible fragment.
        StopTone();
    }

    /**
     * One second of sine holding a whole number of cycles, looped: 440 Hz is 440 cycles in 44100
     * samples; a fractional frequency rounds the loop length, off by less than 0.01 Hz.
     */
    static short[] ForkTone(float freq, int sampleRate) {
        // At 440.5 Hz: cycles is 441, frames is round(441 * 44100 / 440.5) = 44150, and the played
        // frequency is 441 * 44100 / 44150 ≈ 440.5006 Hz; max keeps at least one cycle below 0.5
        // Hz.
        int cycles = Math.max(1, Math.round(freq));
        int frames = Math.round(cycles * sampleRate / freq);
        short[] samples = new short[frames];
        for (int i = 0; i < frames; i++)
            samples[i] = (short) (Math.sin(2 * Math.PI * cycles * i / frames) * 0.5 * Short.MAX_VALUE);
        return samples;
    }

    void StartTone() {
        short[] samples = ForkTone(frequency, SAMPLE_RATE);
        // Static mode: the whole buffer, two bytes per mono 16-bit sample, is written once before
        // play.
        tone = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, samples.length * 2, AudioTrack.MODE_STATIC);
        // The samples are laid into bytes in the platform's byte order for the byte-array write.
        ByteBuffer pcm = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.nativeOrder());
        pcm.asShortBuffer().put(samples);
        tone.write(pcm.array(), 0, pcm.capacity());
        // The loop end is in frames, equal to samples for mono; a count of -1 repeats until stop.
        tone.setLoopPoints(0, samples.length, -1);
        tone.play();
        playButton.setText(R.string.tuner_stop);
    }

    void StopTone() {
        // Makes onPause and repeated stops do nothing when no tone plays.
        if (tone == null)
            return;
        tone.stop();
        tone.release();
        tone = null;
        playButton.setText(R.string.tuner_play);
    }
}
