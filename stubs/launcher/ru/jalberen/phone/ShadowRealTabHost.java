package ru.jalberen.phone;

// Part of the phone stand-in (Phone.java): Android's own tabs.

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's ShadowTabHost keeps the tabs in a list of its own: it puts each indicator into the host beside the
 * contents, never hides a content and looks the tab widget up in the activity, not in a dialog. This shadow implements
 * nothing, so Android's own TabHost and TabSpec run.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {
    }
}
