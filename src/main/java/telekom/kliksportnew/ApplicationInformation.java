/*
 * Plain holder for the access code, version code and two status flags.
 */
package telekom.kliksportnew;

public class ApplicationInformation {
	
		public boolean MsisdnRecieved;
		public String AccessCode;
		public int VersionCode;
		public boolean ErrorOccured;

}
