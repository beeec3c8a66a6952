/*
 * Plain data holder for one match, with public fields for ids, club images, game time, prices and
 * sale state, and no behaviour.
 */
package telekom.kliksportnew;

import java.util.Date;

public class Match {
	public long Id;
	public int CompetitonId;
	public String HomeClubImage;
	public String GuestClubImage;
	public boolean IsRecommended;
	public String AdditionalInfo;
	public Date TimeOfGame;
	public double PriceWithTax;
	public double PriceTaxOnly;
	public boolean Sold;
	public String Title;
		
}
