package telekom.kliksportnew;

/**
 * Plain data holder. Name is matched by substring when looking up ids.
 */
public class Competition {
	
	public int Id;
	public String Name;
	public String SportName;
	public String CompetitionImage;
	
}
