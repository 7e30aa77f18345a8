/*
 * Checks that starting the application under Robolectric loads the library without error, sets up
 * the common preferences and reports IsSongtree as true.
 */
package com.taltabex.diapason;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.taltabex.common.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiapasonAppTest {
    @Test
    public void applicationStartsWithTheEngine() {
        assertFalse(DiapasonApp.libraryLoadingError);
        assertNotNull(PrefManager.GetCommonPreferences());
        assertTrue(DiapasonApp.IsSongtree());
    }
}
