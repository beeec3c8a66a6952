/*
 * Plain holder of user login fields, with no behavior.
 */
package telekom.kliksportnew;

public class UserInfo  {

	public String Username;
	public boolean IsLight;
	public boolean IsCorrect;
	public String Token;
	public String AdditionalInfo;
}
