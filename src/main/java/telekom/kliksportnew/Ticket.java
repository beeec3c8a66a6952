package telekom.kliksportnew;

/**
 * A Match plus the server's TicketId; GetTicketList fills only some Match fields.
 */
public class Ticket extends Match {
	   public long TicketId;
}
