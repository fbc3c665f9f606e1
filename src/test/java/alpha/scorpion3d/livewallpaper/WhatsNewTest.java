/*
 * Checks the what's-new screen's rows and links. rows() flattens its content LinearLayout into one
 * string, so a single assertion covers order, text and red marking. One test reaches the screen
 * from the launcher's first-run dialog with a settings server running. The other opens it directly
 * with hand-made intents to cover the bundled list, a Spanish locale and an explicit version
 * range.
 */
package alpha.scorpion3d.livewallpaper;

import static alpha.scorpion3d.livewallpaper.AppTestSupport.findByText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

/** The what's-new screen: its version list, update button and link. */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetRemote();
    }

    /** The screen's rows: titles in full (red ones marked *), other rows by their first word. */
    private static String rows(Activity screen) {
        LinearLayout content = screen.findViewById(R.id.whatsNewContent);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < content.getChildCount(); i++) {
            TextView row = (TextView) content.getChildAt(i);
            String text = row.getText().toString();
            // Red rows get "*". Titles starting with "V" are kept whole, other rows are cut to
            // their first word, and each ends with '|'; a red "V1.10: Faster loading" becomes
            // "*V1.10: Faster loading|". Every child must be a TextView or the cast throws.
            rows.append(row.getCurrentTextColor() == Color.RED ? "*" : "").append(text.startsWith("V") ? text : text.split(" ")[0]).append('|');
        }
        return rows.toString();
    }

    private static WhatsNewActivity open(Intent intent) {
        return Robolectric.buildActivity(WhatsNewActivity.class, intent).setup().get();
    }

    private static String clickUrl(Activity screen, String button) {
        findByText(screen, button).performClick();
        // The data string of the intent the click started is the URL the button opens.
        return shadowOf(screen).getNextStartedActivity().getDataString();
    }

    @Test
    public void listFromLauncherWithServerUp() throws Exception {
        Process server = AppTestSupport.startSettingsServer();
        try {
            AppTestSupport.resetRemote();
            MainActivity main = VersionTest.launch();
            // The dialog's positive button starts the what's-new intent that the next lines build
            // into a screen.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppTestSupport.idle();
            WhatsNewActivity screen = open(shadowOf(main).getNextStartedActivity());
            // With the server up the list starts at a red V1.10, one above the installed 1.9,
            // followed by an Update row; the "This" row follows V1.9.
            assertEquals("*V1.10: Faster loading|Update|The|V1.9: Shake and touch|This|Shake|V1.8: Gyroscope camera|On|"
                    + "V1.7: Smoother walking|The|More|", rows(screen));
            // Child 2 is the first body row under V1.10, checked in full because rows() keeps only
            // its first word.
            assertEquals("The desert and the scorpions load faster, so the loading screen goes by sooner.",
                    ((TextView) ((LinearLayout) screen.findViewById(R.id.whatsNewContent)).getChildAt(2)).getText().toString());
            assertEquals(screen.getString(R.string.rate_url_free), clickUrl(screen, "Update"));
            // The web link follows the server's alternative URL, while Update opens the bundled
            // rate URL.
            assertEquals("https://example.com/whats-new-alt", clickUrl(screen, "More news on the web"));
        } finally {
            AppTestSupport.stop(server);
        }
    }

    @Test
    public void rangeAndColourEdges() throws Exception {
        VersionTest.launch();
        // The default locale is set only while the screen is built and restored in finally, so
        // Spanish does not carry into later tests even if opening throws.
        Locale locale = Locale.getDefault();
        WhatsNewActivity screen;
        try {
            Locale.setDefault(Locale.forLanguageTag("es"));
            screen = open(new Intent(AppTestSupport.app(), WhatsNewActivity.class));
        } finally {
            Locale.setDefault(locale);
        }
        // Without extras the bundled list runs from V1.9 down to V1.0, red through V1.1 and plain
        // at V1.0. Only V1.9 has Spanish text here; the other rows stay in English.
        StringBuilder rows = new StringBuilder("*V1.9: Agitar y tocar|Update|Agita|*V1.8: Gyroscope camera|On|*V1.7: Smoother walking|The|");
        for (int v = 6; v > 0; v--) rows.append("*V1.").append(v).append(": Bug fixed.|Small|");
        assertEquals(rows + "V1.0: Bug fixed.|This|Small|More|", rows(screen));
        // With no server running, the link is the bundled whats_is_new_url.
        assertEquals(screen.getString(R.string.whats_is_new_url), clickUrl(screen, "More news on the web"));

        // With current 7 and last 9 the list ends at V1.5 and no row is red; the "This" row now
        // follows V1.7.
        screen = open(new Intent(AppTestSupport.app(), WhatsNewActivity.class).putExtra("extraCurrentVersionInt", 7).putExtra("extraLastVersionInt", 9));
        assertEquals("V1.9: Shake and touch|Update|Shake|V1.8: Gyroscope camera|On|V1.7: Smoother walking|This|The|"
                + "V1.6: Bug fixed.|Small|V1.5: Bug fixed.|Small|More|", rows(screen));
    }
}
