package com.taltabex.tuner;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.taltabex.common.NativeView;
import com.taltabex.studio.R;

/**
 * The 3D spectrum: the engine draws the spectrum history as a surface on a native view.
 */
public class Tuner3DFragment extends Fragment {

    public static class Spectrum3DView extends NativeView {
        public Spectrum3DView(Context context) {
            super(context);
        }

        public Spectrum3DView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected native long OnSurfaceCreated(Surface surface, int w, int h, int format);

        @Override
        protected native long OnSurfaceChanged(Surface surface, int w, int h, int format, long window);

        @Override
        protected native void OnSurfaceDestroyed(long window);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tuner3d, container, false);
        // in the tuner the panel carries the view-mode menu; inside the studio's equalizer it does not
        View menu = view.findViewById(R.id.button_menu_layout);
        if (getActivity() instanceof TunerPagerActivity)
            ((TunerPagerActivity) getActivity()).SetupRadialButton(menu, R.id.btn_menu_3d);
        else
            menu.setVisibility(View.GONE);
        return view;
    }
}
