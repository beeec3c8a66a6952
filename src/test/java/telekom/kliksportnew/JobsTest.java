/*
 * Runs each of the app's main tasks end to end against the local backend that AppHarness starts
 * for every test: the start, the competition list, matches by date, buying, watching, result
 * tables and navigation. Most tests begin with startApp so the app loads its data as a real start
 * would. They then launch the screen under test with a category extra and read what it shows or
 * which activity it starts next. nextStarted consumes started intents one at a time, so
 * consecutive calls check them in the order the app started them.
 */
package telekom.kliksportnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ActivityChooserModel;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One test for each of the app's jobs (shared/JOBS.md), through the app's own code. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends AppHarness {

    static String day(int fromToday) {
        // Writes the date as a two-digit day, a two-digit month and a four-digit year, each
        // followed by a dot, which is the form the tab titles are expected to use.
        return LocalDate.now().plusDays(fromToday).format(DateTimeFormatter.ofPattern("dd.MM.yyyy."));
    }

    /**
     * The tab titles, one per pager page. Robolectric's TabHost keeps its tabs as specs only, so
     * each tab is selected in turn and read by its tag.
     */
    static List<String> tabTitles(MainActivity main) {
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount(); i++) {
            // Selecting tabs here leaves the last one current, so a test that reads the titles and
            // then checks the selected tab must set the tab itself.
            tabs.setCurrentTab(i);
            titles.add(tabs.getCurrentTabTag());
        }
        return titles;
    }

    @Test
    public void startUpChecksTheAppAndOpensTheCompetitionsWithTheNotice() throws Exception {
        // StartActivity from the launcher, then the screen it opened, launched as the system
        // would.
        Activity next = startApp();

        assertTrue(next instanceof WatchSuggestActivity);
        assertEquals("Preporučujemo", next.getIntent().getStringExtra("EXTRA_TEXT"));
        // The start-up check is expected to leave a token, the current-version flag, the sports
        // from the backend data and the notice dialog.
        assertNotNull(GlobalVariables.accessToken);
        assertTrue(GlobalVariables.IsLatestVersion);
        assertEquals(Arrays.asList("Fudbal", "Košarka", "Rukomet"), AllMatches.Sports);
        assertEquals("Prenos podataka ostvaren korišćenjem aplikacije Klik SPORT se ne naplaćuje.", dialogText());
    }

    @Test
    public void competitionsListOpensMatchesSharesAndBackClosesTheApp() throws Exception {
        WatchSuggestActivity a = (WatchSuggestActivity) startApp();
        ListView list = a.findViewById(R.id.lstCompetitions);

        assertEquals(Arrays.asList("Liga šampiona"), texts(list.getChildAt(0)));
        // The list has four competitions and six matches are loaded; tapping a row and tapping its
        // arrow button both start the matches screen with the competition's name.
        assertEquals(4, list.getCount());
        assertEquals(6, AllMatches.availableMatches.size());
        list.getChildAt(0).performClick();
        assertEquals("Liga šampiona", nextStarted().getStringExtra("EXTRA_TEXT"));
        list.getChildAt(2).findViewById(R.id.btnArrowIcon).performClick();
        assertEquals("ABA liga", nextStarted().getStringExtra("EXTRA_TEXT"));

        // Building the menu sets up the share provider, whose intent is then read back from the
        // chooser model under the default history file name.
        a.onCreateOptionsMenu(new MenuBuilder(a));
        Intent share = ActivityChooserModel.get(a, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
        assertEquals("https://play.google.com/store/apps/details?id=telekom.kliksportnew",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Back does not just finish; it starts StartActivity with the exit category.
        a.onBackPressed();
        Intent close = nextStarted();
        assertEquals(StartActivity.class.getName(), close.getComponent().getClassName());
        assertEquals("Izlaz", close.getStringExtra("EXTRA_TEXT"));
    }

    @Test
    public void matchesOfACompetitionHaveATabAndAPageForEachDate() throws Exception {
        startApp();
        // The second match gets a fractional price, so the row checks below see both forms: row 0
        // is expected to show "250 din." and row 1 "250.05 din.".
        AllMatches.availableMatches.get(1).PriceWithTax = 250.05;
        MainActivity main = launch(MainActivity.class, category(MainActivity.class, "Liga šampiona"));
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        ViewPager pager = main.findViewById(R.id.pager);

        assertEquals("Liga šampiona", main.getActionBar().getTitle());
        // There is one tab per match date of the competition, tomorrow and the day after, and each
        // has its own pager page.
        assertEquals(Arrays.asList(day(1), day(2)), tabTitles(main));
        ListAdapter rows = page(main, 0);
        assertEquals(2, rows.getCount());
        assertEquals(Arrays.asList("Zvezda", "Real", "20:45h", "250 din."), texts(row(rows, 0)));
        assertEquals("250.05 din.", texts(row(rows, 1)).get(3));

        // Tab and pager are kept in step in both directions; slide lets the pager's scroll and the
        // tab change finish.
        tabs.setCurrentTab(1);
        slide(main);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        slide(main);
        assertEquals(0, tabs.getCurrentTab());
    }

    @Test
    public void myTicketsShowTheBoughtMatchesByDate() throws Exception {
        // Purchases go through only with the paying backend, and they are made before the start so
        // that loading at start-up sees them.
        payingBackend();
        boughtBefore(103);
        boughtBefore(302);
        startApp();

        MainActivity main = launch(MainActivity.class, category(MainActivity.class, "Moje karte"));
        // Tickets on days two and four give two tabs; a ticket row shows the teams and the
        // kick-off time, with no price.
        assertEquals(Arrays.asList(day(2), day(4)), tabTitles(main));
        assertEquals(Arrays.asList("Bajern", "Juventus", "20:45h"), texts(row(page(main, 0), 0)));

        // With the match list cleared, the ticket list is still expected to show both tickets.
        AllMatches.availableMatches = null;
        RecommActivity recomm = launch(RecommActivity.class, category(RecommActivity.class, "Moje karte"));
        ListFragment f = (ListFragment) recomm.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(2, f.getListView().getAdapter().getCount());
        assertEquals("Moje karte", recomm.getActionBar().getTitle());
        // Started again with no category, it keeps the one chosen before.
        assertEquals("Moje karte", launch(RecommActivity.class, new Intent()).getActionBar().getTitle());
    }

    @Test
    public void buyingATicketMarksTheMatchSoldAndOpensMyTickets() throws Exception {
        payingBackend();
        startApp();
        MainActivity main = launch(MainActivity.class, category(MainActivity.class, "Liga šampiona"));
        // The buy button starts BuyTicketActivity with the match id as its text.
        row(page(main, 0), 0).findViewById(R.id.btnBuyOrWatch).performClick();
        Intent buy = nextStarted();
        assertEquals("101", buy.getStringExtra("EXTRA_TEXT"));
        BuyTicketActivity a = launch(BuyTicketActivity.class, buy);

        assertEquals("Kupujete kartu za utakmicu Zvezda : Real koja počinje " + day(1) + " 20:45.",
                ((TextView) a.findViewById(R.id.txtExplanation1)).getText().toString());
        assertEquals("Cena karte za utakmicu Zvezda : Real je 250 din. sa PDV-om.",
                ((TextView) a.findViewById(R.id.txtExplanation2)).getText().toString());
        CheckBox mobile = a.findViewById(R.id.chbBuyMobile);
        Button confirmMobile = a.findViewById(R.id.btnBuyMobile);
        Button confirmVoucher = a.findViewById(R.id.btnBuyVoucher);
        ((CheckBox) a.findViewById(R.id.chbBuyVoucher)).performClick();
        assertFalse(mobile.isChecked());
        assertFalse(confirmMobile.isEnabled());
        assertTrue(confirmVoucher.isEnabled());
        mobile.performClick();
        assertTrue(confirmMobile.isEnabled());
        assertFalse(confirmVoucher.isEnabled());

        confirmMobile.performClick();
        // settle delivers the purchase result. It marks the match sold, puts it first in myTickets
        // with a ticket number matching AdditionalInfo, and opens the tickets screen.
        settle();
        Match bought = AllMatches.availableMatches.get(0);
        assertTrue(bought.Sold);
        assertEquals(101, AllMatches.myTickets.get(0).Id);
        assertEquals(bought.AdditionalInfo, "Ticket:" + AllMatches.myTickets.get(0).TicketId);
        assertEquals("Moje karte", nextStarted().getStringExtra("EXTRA_TEXT"));
    }

    @Test
    public void aRefusedPurchaseShowsTheServersMessage() throws Exception {
        // The default backend refuses the charge, so the server's message is shown and neither the
        // match (fourth in the list, id 201) nor myTickets change.
        startApp();
        BuyTicketActivity a = launch(BuyTicketActivity.class, category(BuyTicketActivity.class, "201"));
        a.findViewById(R.id.btnBuyMobile).performClick();
        settle();

        assertEquals("Naplata nije uspela. Proverite stanje računa i pokušajte ponovo.",
                ((TextView) a.findViewById(R.id.txtResultNotOKMessage)).getText().toString());
        assertFalse(AllMatches.availableMatches.get(3).Sold);
        assertTrue(AllMatches.myTickets.isEmpty());
        a.findViewById(R.id.btnNotOK).performClick();
        assertEquals("Moje karte", nextStarted().getStringExtra("EXTRA_TEXT"));
    }

    @Test
    public void watchingTheBoughtMatchPlaysItsStreamForTheGrantedMinutes() throws Exception {
        payingBackend();
        boughtBefore(301);
        startApp();
        MainActivity main = launch(MainActivity.class, category(MainActivity.class, "ABA liga"));
        row(page(main, 0), 0).findViewById(R.id.btnBuyOrWatch).performClick();
        // Watching asks the backend for the stream; settle delivers the answer before the player
        // is followed.
        settle();

        PlayerActivity player = (PlayerActivity) follow();
        VideoView video = player.findViewById(R.id.videoTV);
        // The stream address ends in the match id, and the backend grants 40 minutes.
        assertEquals("rtsp://127.0.0.1:8554/live/301", shadowOf(video).getVideoURIString());
        assertEquals(40, GlobalVariables.durationMinutes);

        player.findViewById(R.id.imbZoomToFull).performClick();
        PlayerFullActivity full = (PlayerFullActivity) follow();
        View toolbar = full.findViewById(R.id.videoToolbar);
        assertEquals(View.GONE, toolbar.getVisibility());
        // A touch at (1, 1) brings back the full player's hidden toolbar.
        full.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        full.findViewById(R.id.imbZoomOut).performClick();
        assertEquals(PlayerActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Forty minutes of looper time run out the player's timer: the player finishes and opens
        // the tickets screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(40));
        assertTrue(player.isFinishing());
        Intent myTickets = nextStarted();
        assertEquals(MainActivity.class.getName(), myTickets.getComponent().getClassName());
        assertEquals("Moje karte", myTickets.getStringExtra("EXTRA_TEXT"));

        // Back from the full player opens my tickets at once, and its timer does nothing later.
        GlobalVariables.durationMinutes = 40;
        // Built directly rather than through launch, so nothing on the looper runs before back is
        // pressed.
        ActivityController<PlayerFullActivity> left = Robolectric.buildActivity(PlayerFullActivity.class).setup();
        left.get().onBackPressed();
        assertEquals("Moje karte", nextStarted().getStringExtra("EXTRA_TEXT"));
        // Destroying it and running forty more minutes must start nothing, so leaving the full
        // player stops its timer.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(40));
        assertNull(nextStarted());
    }

    @Test
    public void resultTablesAreFetchedOnceAndShownInTheWebView() throws Exception {
        // ResultsActivity works without startApp because it fetches the tables itself; shown
        // decodes the page given to the WebView from Base64 UTF-16.
        ResultsActivity a = launch(ResultsActivity.class, new Intent());
        String page = shown(a);
        assertTrue(page.contains("Liga šampiona - grupa A</label><br/><table>"));
        assertTrue(page.contains("<td>Partizan</td><td>12</td><td>22</td>"));
        assertEquals("Statistike", a.getActionBar().getTitle());

        // With the backend stopped the page stays the same, so the tables come from
        // AllMatches.tables and are fetched only once.
        backend.stop();
        assertEquals(page, shown(launch(ResultsActivity.class, new Intent())));
        // The page is rebuilt from the cached tables on each launch, and a title containing "$" is
        // expected to appear unchanged.
        AllMatches.tables.get(1).title = "ABA liga (u $)";
        assertTrue(shown(launch(ResultsActivity.class, new Intent())).contains("ABA liga (u $)</label>"));
    }

    /** Runs a slide (the drawer's, the pager's): it moves as its frames are drawn. */
    static void slide(Activity a) {
        View decor = a.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty frames 50 ms apart cover one second of animation.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    @Test
    public void drawerMenuAndBackNavigateBetweenScreens() throws Exception {
        WatchSuggestActivity a = (WatchSuggestActivity) startApp();
        ListView drawer = a.findViewById(R.id.left_drawer);
        // The menu entries carry two leading spaces; positions 4 and 5 open the tickets and the
        // statistics screen.
        List<String> items = Arrays.asList(GlobalVariables.mainMenuList);
        assertEquals(Arrays.asList("  Liga šampiona", "  Liga Evrope", "  ABA liga", "  Rukometna liga",
                "  Moje karte", "  Statistike"), items);
        drawer.performItemClick(null, 5, 5);
        assertEquals(ResultsActivity.class.getName(), nextStarted().getComponent().getClassName());
        drawer.performItemClick(null, 4, 4);
        assertEquals("Moje karte", nextStarted().getStringExtra("EXTRA_TEXT"));

        DrawerLayout layout = a.findViewById(R.id.drawer_layout);
        // The home button toggles the drawer; each toggle needs slide to finish the animation
        // before isDrawerOpen reports the new state.
        shadowOf(a).clickMenuItem(android.R.id.home);
        slide(a);
        assertTrue(layout.isDrawerOpen(drawer));
        shadowOf(a).clickMenuItem(android.R.id.home);
        slide(a);
        assertFalse(layout.isDrawerOpen(drawer));

        shadowOf(a).clickMenuItem(R.id.action_tickets);
        assertEquals("Moje karte", nextStarted().getStringExtra("EXTRA_TEXT"));
        // Exit asks first; only the dialog's OK starts StartActivity with the exit category.
        shadowOf(a).clickMenuItem(R.id.action_exit);
        assertEquals("Izađi iz aplikacije", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        assertEquals("Izlaz", nextStarted().getStringExtra("EXTRA_TEXT"));

        MainActivity main = launch(MainActivity.class, category(MainActivity.class, "ABA liga"));
        // Back from a matches screen starts the competitions screen and nothing else.
        main.onBackPressed();
        assertEquals(WatchSuggestActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }
}
