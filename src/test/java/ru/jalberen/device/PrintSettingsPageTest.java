/*
 * Opens Settings from the main screen and collects its page titles, first with no printer bonded
 * and then after pairPrinter. The print page must appear only the second time.
 */
package ru.jalberen.device;

import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.jalberen.ECG.R;
import ru.jalberen.main.EasyECGActivity;
import ru.jalberen.settings.ui.FragmentSettingsActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.jalberen.print.PrintTestSupport.context;

/** The Settings screen's thermal print page, shown once a printer has been connected. */
@RunWith(RobolectricTestRunner.class)
public class PrintSettingsPageTest {

    @Test
    public void settingsShowThePrintPageOnceAPrinterWasConnected() {
        assertFalse(settingsPages().contains(context.getString(R.string.pref_print)));
        ThermoPrintBluetoothTest.pairPrinter();
        assertTrue(settingsPages().contains(context.getString(R.string.pref_print)));
    }

    /** The titles of the Settings screen's pages, opened from the main screen. */
    private static List<String> settingsPages() {
        // Each call builds a new main activity and a new settings activity, so the second list
        // reflects the printer paired in between.
        EasyECGActivity main = Robolectric.buildActivity(EasyECGActivity.class).setup().get();
        main.findViewById(R.id.buttonSettings).performClick();
        FragmentSettingsActivity settings = Robolectric.buildActivity(FragmentSettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        List<String> titles = new ArrayList<>();
        // Every item is a PreferenceActivity.Header, and its title is resolved through the
        // resources because it can be given as a string resource id.
        for (int i = 0; i < settings.getListAdapter().getCount(); i++)
            titles.add(String.valueOf(((PreferenceActivity.Header) settings.getListAdapter().getItem(i)).getTitle(context.getResources())));
        return titles;
    }
}
