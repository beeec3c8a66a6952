/*
 * Checks AllMatches' category filters and date order on five hand-built matches, with no backend.
 * The @Before method fills the static match and ticket lists and the current selection, and each
 * test then reads the arrays that GetArrayByCategory returns. Rows are compared by match id and
 * tickets by TicketId, which is -1 for a match not bought.
 */
package telekom.kliksportnew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** The rules by which AllMatches picks and orders the rows that the screens show. */
@RunWith(RobolectricTestRunner.class)
public class AllMatchesTest {

    static final long DAY = 24 * 60 * 60 * 1000L;
    /** Today at noon. */
    static final long NOON = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

    static Match match(long id, int competition, int days, boolean recommended, boolean sold) {
        Match m = new Match();
        m.Id = id;
        m.CompetitonId = competition;
        // Adding the id in minutes orders same-day matches by id: matches 2, 4 and 5 all fall a
        // day from now, at 12:02, 12:04 and 12:05.
        m.TimeOfGame = new Date(NOON + days * DAY + id * 60000);
        m.IsRecommended = recommended;
        m.Sold = sold;
        // A bought match carries its ticket number here; match 2 gets "Ticket:1002", which the
        // tests expect back as TicketId 1002.
        m.AdditionalInfo = sold ? "Ticket:" + (1000 + id) : "";
        return m;
    }

    static long[] ids(Ticket[] tickets) {
        return Arrays.stream(tickets).mapToLong(t -> t.Id).toArray();
    }

    static String day(int days) {
        return DateTimeFormater.ToShortDateString(new Date(NOON + days * DAY));
    }

    @Before
    public void matches() {
        // Listed out of date order; 2 and 4 are bought, 1 and 2 recommended.
        AllMatches.availableMatches = new ArrayList<>(Arrays.asList(
                match(1, 5, 3, true, false), match(2, 5, 1, true, true),
                match(3, 6, 2, false, false), match(4, 6, 1, false, true), match(5, 5, 1, false, false)));
        // myTickets holds exactly the sold matches, 2 and 4, as GlobalVariables.MatchToTicket
        // turns them into tickets.
        AllMatches.myTickets = new ArrayList<>();
        for (Match m : AllMatches.availableMatches) {
            if (m.Sold) {
                AllMatches.myTickets.add(GlobalVariables.MatchToTicket(m));
            }
        }
        // The selection is a competition view of competition 5; the date test switches it to
        // tickets.
        GlobalVariables.CategorySelection = "Liga";
        GlobalVariables.competitionId = 5;
    }

    @Test
    public void categoriesPickTheirRows() {
        Ticket[] recommended = AllMatches.GetArrayByCategory("Preporučujemo");
        assertArrayEquals(new long[] {1, 2}, ids(recommended));
        assertEquals(1002, recommended[1].TicketId);
        // This category gives the matches not bought, in list order: 1, 3 and 5.
        assertArrayEquals(new long[] {1, 3, 5}, ids(AllMatches.GetArrayByCategory("Cene ulaznice")));
        assertArrayEquals(new long[] {2, 4}, ids(AllMatches.GetArrayByCategory("Moje karte")));
        // A date gives that day's matches of competition 5 only, so match 4, also a day from now
        // but in competition 6, is left out.
        assertArrayEquals(new long[] {2, 5}, ids(AllMatches.GetArrayByCategory(day(1))));
    }

    @Test
    public void byDateAllMatchesAreOrderedAndBoughtOnesAreTheTickets() {
        Ticket[] byDate = AllMatches.GetArrayByCategory("Datum");

        // Date order follows match(): the three next-day matches by minute (2, 4, 5), then match 3
        // at two days, then match 1 at three.
        assertArrayEquals(new long[] {2, 4, 5, 3, 1}, ids(byDate));
        assertEquals(1002, byDate[0].TicketId);
        assertEquals(-1, byDate[2].TicketId);
    }

    @Test
    public void aDateIsFilteredByTheCompetitionOrForMyTicketsByPurchase() {
        Ticket[] ofCompetition = AllMatches.GetArrayByCategory(day(1));
        assertEquals(1002, ofCompetition[0].TicketId);
        assertEquals(-1, ofCompetition[1].TicketId);

        GlobalVariables.CategorySelection = "Moje karte";
        // With tickets selected, the date ignores competitionId and keeps every bought match of
        // that day from both competitions; day 3 holds only match 1, which was not bought, so the
        // array is empty.
        assertArrayEquals(new long[] {2, 4}, ids(AllMatches.GetArrayByCategory(day(1))));
        assertEquals(0, AllMatches.GetArrayByCategory(day(3)).length);
    }

    @Test
    public void competitionIdIsTheLastNameThatContainsTheText() {
        Competition a = new Competition();
        a.Id = 1;
        a.Name = "Liga šampiona";
        Competition b = new Competition();
        b.Id = 2;
        b.Name = "Liga Evrope";
        AllMatches.competitons = Arrays.asList(a, b);

        // Both names contain "Liga", and the expected id is that of b, the later one in the list.
        assertEquals(2, AllMatches.GetCompetitionIdByName("Liga"));
        assertEquals(1, AllMatches.GetCompetitionIdByName("šampiona"));
        assertEquals(-1, AllMatches.GetCompetitionIdByName("Tenis"));
    }
}
