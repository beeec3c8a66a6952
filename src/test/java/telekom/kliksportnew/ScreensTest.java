/*
 * Tests the screens' edge cases against the local backend from AppHarness: empty lists, data not
 * yet loaded, failed fetches, unknown tickets, playback errors and the timer. Several tests launch
 * a screen directly, without startApp, so that they can see what it does without loaded data.
 */
package telekom.kliksportnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The notices, retries and limits of the screens that the jobs pass through. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppHarness {

    @Test
    public void withNothingToShowTheMatchesScreenGivesANoticeAndGoesBack() throws Exception {
        startApp();
        // The backend data has no matches for this competition, so the screen shows a notice, and
        // its OK returns to the competitions.
        launch(MainActivity.class, category(MainActivity.class, "Rukometna liga"));
        assertEquals("Nema utakmica u ponudi", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(WatchSuggestActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Nothing was bought in this run, and the two screens that list tickets each show their
        // own notice.
        launch(MainActivity.class, category(MainActivity.class, "Moje karte"));
        assertEquals("Nema kupljenih karata", dialogText());
        launch(RecommActivity.class, category(RecommActivity.class, "Moje karte"));
        assertEquals("Nemate kupljene karte", dialogText());
    }

    @Test
    public void aCompetitionOpenedBeforeTheMatchesLoadGoesBackToTheCompetitions() throws Exception {
        startApp();
        AllMatches.availableMatches = null;
        // Only create runs, so the test sees the state that onCreate leaves when the match list is
        // null.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                category(MainActivity.class, "Liga šampiona")).create().get();

        assertEquals(WatchSuggestActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Closed in onCreate: Android then skips the rest of its start, which would fail half built.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFailedResultFetchIsTriedAgainOnTheNextVisit() {
        int port = GlobalVariables.proxyPort;
        // Requests go through the proxy setting, so pointing it at port 1, where the backend is
        // not, makes the fetch fail.
        GlobalVariables.proxyPort = 1;
        launch(ResultsActivity.class, new Intent());
        assertTrue(AllMatches.errorOccured);

        GlobalVariables.proxyPort = port;
        // The failed fetch left no tables, so the next visit fetches again and gets both.
        ResultsActivity again = launch(ResultsActivity.class, new Intent());
        assertEquals(2, AllMatches.tables.size());
        assertTrue(shown(again).contains("ABA liga"));
    }

    @Test
    public void watchingATicketTheServerDoesNotKnowShowsItsMessage() throws Exception {
        payingBackend();
        boughtBefore(301);
        startApp();
        // The backend never issued this ticket number, so asking for the stream gets its refusal
        // message and no player starts.
        AllMatches.myTickets.get(0).TicketId = 999;
        MainActivity main = launch(MainActivity.class, category(MainActivity.class, "ABA liga"));
        row(page(main, 0), 0).findViewById(R.id.btnBuyOrWatch).performClick();
        settle();

        assertEquals("Karta nije pronađena. Kupite kartu da biste gledali utakmicu.", dialogText());
        assertNull(nextStarted());
    }

    @Test
    public void playbackErrorsReopenThePlayerUpToTheLimitAndTheTimerClosesIt() {
        // The stream is set directly rather than fetched, and the two-minute grant is for the
        // timer check below.
        GlobalVariables.StreamURL = "rtsp://127.0.0.1:8554/live/301";
        GlobalVariables.durationMinutes = 2;
        PlayerActivity player = launch(PlayerActivity.class, new Intent());
        MediaPlayer.OnErrorListener onError = shadowOf((VideoView) player.findViewById(R.id.videoTV)).getOnErrorListener();
        // Each of the first three errors starts a new player; the fourth starts none and shows a
        // toast instead.
        for (int attempt = 1; attempt <= 3; attempt++) {
            onError.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            assertEquals(PlayerActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        onError.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertNull(nextStarted());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Došlo je do greške"));

        // A fresh player starts a 120-second timer: at 119 seconds it is still open, and one
        // second later it finishes.
        player = launch(PlayerActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertFalse(player.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.isFinishing());
    }

    @Test
    public void theFullPlayerResumedWithNoStreamOpensMyTickets() {
        // The harness leaves StreamURL null, so the full player goes straight to the tickets
        // screen.
        launch(PlayerFullActivity.class, new Intent());

        assertEquals("Moje karte", nextStarted().getStringExtra("EXTRA_TEXT"));
    }
}
