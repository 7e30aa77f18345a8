package com.taltabex.tuner;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taltabex.diapason.DiapasonApp;
import com.taltabex.studio.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link GetTunerProFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GetTunerProFragment extends Fragment
{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    public GetTunerProFragment() {
        // Required empty public constructor
    }
     /**
      * Created in onCreateView, which cancels the one before, and cancelled in onDetach.
      */
     Timer timer;
    int currentBullet = -1;
    int altImage = -1;
    /**
     * Runs on the main thread on every timer tick. It highlights one of four bullets and
     * cross-fades to the matching slide. The counters advance even when the view is gone.
     */
    void ToggleBullet()
    {
        // Both start at -1, so the first tick lands on 0 and then cycles 0,1,2,3.
        currentBullet=(currentBullet+1)%4;
        altImage=(altImage+1)%4;
        View v = getView();
        if( v == null ) return;
        View v1 = v.findViewById(R.id.bullet_info_1);
        if( v1 != null ) v1.setSelected(currentBullet == 0);
        View v2 = v.findViewById(R.id.bullet_info_2);
        if( v2 != null ) v2.setSelected(currentBullet == 1);
        View v3 = v.findViewById(R.id.bullet_info_3);
        if( v3 != null ) v3.setSelected(currentBullet == 2);
        View v4 = v.findViewById(R.id.bullet_info_4);
        if( v4 != null ) v4.setSelected(currentBullet == 3);
        // cross-fade from the previous slide to the current one
        View imageOut = null;
        View imageIn = null;
        // Case n fades out the previous slide and fades in slide n+1. Case 0 wraps around from
        // slide 4.
        switch(altImage) {
            case 0: imageOut=v.findViewById(R.id.image_slide4); imageIn=v.findViewById(R.id.image_slide1); break;
            case 1: imageOut=v.findViewById(R.id.image_slide1); imageIn=v.findViewById(R.id.image_slide2); break;
            case 2: imageOut=v.findViewById(R.id.image_slide2); imageIn=v.findViewById(R.id.image_slide3); break;
            case 3: imageOut=v.findViewById(R.id.image_slide3); imageIn=v.findViewById(R.id.image_slide4); break;
        }
        if( imageOut != null && imageIn != null ) {
            imageOut.animate().setDuration(300).alpha(0.0f).start();
            imageIn.animate().setDuration(300).alpha(1.0f).start();
        }
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GetTunerProFragment.
     */
    public static GetTunerProFragment newInstance(String param1, String param2) {
        GetTunerProFragment fragment = new GetTunerProFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.getpro_panel, container, false);
        Button btn = (Button)layout.findViewById(R.id.get_pro_button);
        // The label is the pro text with the price appended.
        btn.setText(getString(R.string.get_pro) + DiapasonApp.GetPriceInBraces());
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TunerProManager)getActivity()).StartPurchaseForAdsRemoval();
            }
        };
        btn.setOnClickListener(listener);
        // The timer's first tick has no delay and also selects bullet 0.
        layout.findViewById(R.id.bullet_info_1).setSelected(true);
        // a view rebuilt while attached stops the timer of the view before
        if( timer != null ) timer.cancel();
        timer = new Timer();
        // TimerTask runs on the Timer's own thread. Views may only be touched on the main thread,
        // so each tick is posted to the main looper. The first tick fires at once, then every 3000
        // ms.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToggleBullet();
                    }
                });
            }
        }, 0, 3000);
        return layout;
    }

    /**
     * Forwards only while a listener is set. onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Cancel stops further ticks, and purge drops the cancelled task from the queue.
        timer.cancel();
        timer.purge();
    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
