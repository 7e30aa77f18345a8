/*
 * Drives TunerPagerActivity under Robolectric: the radial menu switching panels, options kept
 * across recreation, base-frequency calibration, the pro panel's timer, and the modes gated on the
 * ads-removal purchase. Start builds the activity and fires the tuner surface's creation
 * callbacks. Click performs a click, advances the main looper one second and runs pending fragment
 * transactions, so Panel and the view lookups see the new state at once. PlayStore's owned set is
 * static, so each test's purchase state is set before Start and cleared afterwards.
 */
package com.taltabex.tuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.PlayStore;
import com.taltabex.common.ntrackInfoFragment;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.diapason.DiapasonFragment;
import com.taltabex.studio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TunerPagerActivityTest {
    ActivityController<TunerPagerActivity> controller;
    /**
     * Reassigned after controller.recreate, which builds a new activity instance.
     */
    TunerPagerActivity activity;

    /**
     * Runs before each test, so every activity built sees the tuner package name.
     */
    @Before
    public void TunerBuild() {
        // the tuner builds are the same code under the package name com.taltabex.tuner
        ReflectionHelpers.setStaticField(DiapasonApp.class, "thePackageName", "com.taltabex.tuner");
    }

    /**
     * PlayStore keeps owned items in a static set, so a purchase marked in one test would
     * otherwise leak into the next.
     */
    @After
    public void EmptyStore() {
        PlayStore.SetOwned("removeads", false);
    }

    void Start() {
        controller = Robolectric.buildActivity(TunerPagerActivity.class).setup();
        activity = controller.get();
        // the system creates the tuner's surface once it is laid out
        SurfaceView(R.id.tunerSurfaceView);
        ShadowLooper.idleMainLooper();
    }

    void SurfaceView(int id) {
        android.view.SurfaceView view = activity.findViewById(id);
        // The proxy answers only getSurfaceFrame, with a 1280×700 frame; every other method
        // returns null, and one returning a primitive would throw a NullPointerException on
        // unboxing, so the callbacks may ask for the frame only.
        SurfaceHolder holder = (SurfaceHolder) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (p, m, a) -> m.getName().equals("getSurfaceFrame") ? new android.graphics.Rect(0, 0, 1280, 700) : null);
        // Robolectric's fake holder lists the callbacks the view registered; each is told the
        // surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(holder);
    }

    View Find(int id) {
        return activity.findViewById(id);
    }

    void Click(int id) {
        Find(id).performClick();
        // One second of looper time lets delayed posts such as menu animations finish before the
        // next step.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        activity.getFragmentManager().executePendingTransactions();
    }

    // opens the radial menu from its top button, then picks a mode
    void Menu(int id) {
        // The top button is the one for the current mode; tapping it opens the menu.
        Click(SelectedMode());
        Click(id);
    }

    int SelectedMode() {
        ViewGroup menu = (ViewGroup) Find(R.id.button_menu_layout);
        // The selected mode's button is taken to be the menu layout's last child.
        return menu.getChildAt(menu.getChildCount() - 1).getId();
    }

    Fragment Panel() {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void radialMenuSwitchesNeedleForkAndSpectrum() {
        Start();
        Menu(R.id.btn_menu_needle);
        assertEquals(R.id.btn_menu_needle, SelectedMode());
        // Without the purchase, the ads container stays visible.
        assertEquals(View.VISIBLE, Find(R.id.ads_container).getVisibility());

        // a tap beside the buttons of the open menu only closes it
        Click(SelectedMode());
        // A click on the layout itself, not a button, closes the menu: the background fill hides
        // and the mode is unchanged.
        Find(R.id.button_menu_layout).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, Find(R.id.backgroud_fill).getVisibility());
        assertEquals(R.id.btn_menu_needle, SelectedMode());

        Menu(R.id.btn_menu_fork);
        assertTrue(Panel() instanceof DiapasonFragment);
        // The fork opens at its default of 440.0 Hz, and Play turns its label to Stop.
        assertEquals("A4 = 440.0 Hz", ((TextView) Find(R.id.diapason_frequency)).getText().toString());
        Click(R.id.diapason_play);
        assertEquals("Stop", ((TextView) Find(R.id.diapason_play)).getText().toString());

        Menu(R.id.btn_menu_spectrum);
        assertTrue(Panel() instanceof TunerFragment);
    }

    @Test
    public void optionsAreSavedAndReadBack() {
        Start();
        Click(R.id.button_show_settings);
        assertEquals(View.VISIBLE, Find(R.id.options_panel).getVisibility());
        ((Spinner) Find(R.id.spin_mistuning_unit)).setSelection(0);
        ((CheckBox) Find(R.id.check_rounded_corners)).setChecked(true);
        ((Spinner) Find(R.id.spin_display_type)).setSelection(1);
        Click(R.id.button_options_done);
        Click(R.id.button_show_settings);
        // the preset row follows the detection technique (0: shown), whatever the display type
        assertEquals(View.VISIBLE, Find(R.id.tuner_preset_line).getVisibility());
        Click(R.id.button_options_done);

        // Destroys the activity and builds a new one, so the saved options are read back from
        // storage, not from the old views.
        controller.recreate();
        activity = controller.get();
        assertEquals(0, ((Spinner) Find(R.id.spin_mistuning_unit)).getSelectedItemPosition());
        assertTrue(((CheckBox) Find(R.id.check_rounded_corners)).isChecked());
    }

    @Test
    public void calibratesToAPickedFrequencyAndResets() {
        Start();
        DiapasonApp app = (DiapasonApp) activity.getApplication();
        Click(R.id.button_show_settings);
        // The button's label shows the current base frequency; with the default, it offers
        // calibration.
        assertEquals("Calibrate (440.0 Hz)", ((TextView) Find(R.id.button_calibrate_base_freq)).getText().toString());
        Click(R.id.button_calibrate_base_freq);
        // Calibrate right away keeps the value the pickers show
        Click(R.id.buttonCalibrate);
        assertEquals(440.0f, app.GetBaseFreq(), 0.0f);
        Click(R.id.button_show_settings);
        Click(R.id.button_calibrate_base_freq);
        // Child 4 is the units picker: moving it from 0 to 2 turns 440 into 442.
        NumberPicker units = (NumberPicker) ((ViewGroup) Find(R.id.pickersLayout)).getChildAt(4);
        units.setValue(2);
        // NumberPicker.setValue does not notify the listener, so the change is delivered by hand.
        shadowOf(units).getOnValueChangeListener().onValueChange(units, 0, 2);
        Click(R.id.buttonCalibrate);
        assertEquals(442.0f, app.GetBaseFreq(), 0.0f);

        Click(R.id.button_show_settings);
        // Once the base differs from 440, the same button resets it instead of opening the
        // pickers.
        assertEquals("Reset base frequency (442.0 Hz)", ((TextView) Find(R.id.button_calibrate_base_freq)).getText().toString());
        Click(R.id.button_calibrate_base_freq);
        assertEquals(440.0f, app.GetBaseFreq(), 0.0f);
        assertEquals("Base frequency back to default", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getProPanelRebuiltStopsItsFormerTimer() {
        Start();
        Menu(R.id.btn_menu_sonogram);
        GetTunerProFragment pro = (GetTunerProFragment) Panel();
        java.util.Timer first = pro.timer;
        // the view is destroyed and rebuilt while the fragment stays attached
        activity.getFragmentManager().beginTransaction().detach(pro).commitNow();
        activity.getFragmentManager().beginTransaction().attach(pro).commitNow();
        assertSame(pro, Panel());
        try {
            // Timer.schedule throws IllegalStateException on a cancelled timer, so reaching the
            // catch is the pass.
            first.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the former timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void proModesAndOptionsRefuseAndThePurchaseEndsUnpaid() {
        PlayStore.SetPrice("removeads", "2,99 €");
        Start();
        Click(R.id.button_show_settings);
        ((Spinner) Find(R.id.spin_temperament)).setSelection(3);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((Spinner) Find(R.id.spin_temperament)).getSelectedItemPosition());
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        Click(R.id.button_options_done);

        Menu(R.id.btn_menu_sonogram);
        assertTrue(Panel() instanceof GetTunerProFragment);
        assertEquals("Get Pro (2,99 €) ", ((TextView) Find(R.id.get_pro_button)).getText().toString());
        // PlayStore.Purchase answers user-cancelled for an item not owned, so the flow ends unpaid
        // and a failure dialog follows.
        Click(R.id.get_pro_button);
        assertFalse(DiapasonApp.IsAdsRemovalPurchased());
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(failed).getMessage().toString().startsWith("The purchase could not be completed."));
    }

    @Test
    public void paidStoreOpensSonogramAndThe3DTuner() {
        // Marked owned before Start, so the activity sees the purchase from its creation and hides
        // the ads container.
        PlayStore.SetOwned("removeads", true);
        Start();
        assertTrue(DiapasonApp.IsAdsRemovalPurchased());
        Menu(R.id.btn_menu_sonogram);
        assertEquals(R.id.btn_menu_sonogram, SelectedMode());
        assertEquals(View.GONE, Find(R.id.ads_container).getVisibility());

        android.content.pm.ConfigurationInfo gles2 = new android.content.pm.ConfigurationInfo();
        // OpenGL ES 2.0, with the major version in the upper 16 bits; the 3D mode is checked
        // against the device's reported version.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        Menu(R.id.btn_menu_3d);
        assertTrue(Panel() instanceof Tuner3DFragment);
    }

    @Test
    public void infoPanelOpensAndCloses() {
        Start();
        Click(R.id.button_show_pro_info);
        assertTrue(Panel() instanceof ntrackInfoFragment);
        // Closing the info panel brings back the tuner panel.
        Click(R.id.button_info_close);
        assertTrue(Panel() instanceof TunerFragment);
    }
}
