package com.jaldavex.hidok;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each Snackbar shown during a test until the test ends. SnackbarManager holds the bar that
 * waits for the one on screen to slide out by a weak reference only, so a garbage collection in
 * that slide-out drops the waiting message; the test JVM collects far more often than a phone.
 */
@Implements(BaseTransientBottomBar.class)
public class ShadowKeptSnackbar {

    static final List<Object> KEPT = new ArrayList<>();

    @RealObject
    private BaseTransientBottomBar<?> real;

    @Implementation
    public void show() {
        KEPT.add(real);
        reflector(BarReflector.class, real).show();
    }

    @ForType(BaseTransientBottomBar.class)
    interface BarReflector {
        @Direct
        void show();
    }
}
