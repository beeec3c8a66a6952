/*
 * Holds a reply's result flag, codes, message texts and a ticket id.
 */
package telekom.kliksportnew;

public class Reply {
	public boolean Result;
	public int ResponseCode;
	public int AdditionalValue;
	public String Message;
	public String AdditionalInfo;
	public long TicketId;
}
