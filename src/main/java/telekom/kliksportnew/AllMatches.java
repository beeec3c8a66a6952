/*
 * Static, app-wide store of competitions, matches and the user's tickets, plus helpers that turn
 * those lists into Ticket arrays for a menu category and crop a per-competition background bitmap.
 * GetArrayByCategory picks a builder from the category text. Each builder reads availableMatches
 * and myTickets, which must be filled before any call. Unsold matches become fresh Tickets with
 * TicketId -1; sold ones are looked up in myTickets by match Id. The date-filtered builder also
 * reads GlobalVariables.CategorySelection and competitionId.
 */
package telekom.kliksportnew;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.List;

public class AllMatches {
	
	public static boolean errorOccured;
	public static List<Competition> competitons;
	public static List<Match> availableMatches;
	public static List<Ticket> myTickets;
	public static List<String> Sports;
	
	public static List<Result> tables;
	public static int SelectedCompetitonId;
	
	public static boolean ticketBought;
	
	/**
	 * Competition ids 1 to 6 each have their own drawable; any other id gets the default one. The
	 * result is a strip of the given width cut from the middle of that image.
	 */
	public static Bitmap GetBackgroundBitmap(int CompetitionId, int width, Context context)
	{
		Bitmap newBitmap;
		switch (CompetitionId) {
		case 1:
			newBitmap = ResizeBitmap(R.drawable.ls_background, width, context);
			
			break;
		case 2:
			newBitmap = ResizeBitmap(R.drawable.le_background, width, context);
			
			break;
		case 3:
			newBitmap = ResizeBitmap(R.drawable.ab_background, width, context);
			
			break;
		case 4:
			newBitmap = ResizeBitmap(R.drawable.jl_background, width, context);
			
			break;
		case 5:
			newBitmap = ResizeBitmap(R.drawable.ca_background, width, context);
			
			break;
		case 6:
			newBitmap = ResizeBitmap(R.drawable.ks_background, width, context);
			
			break;

		default:
			newBitmap = ResizeBitmap(R.drawable.xx_background, width, context);
			break;
		}
		
		return newBitmap;
	}
	
	// Crops a horizontally centred strip of the given width from the resource
	private static Bitmap ResizeBitmap(int resId, int widthPixel, Context context)
	{
		Bitmap stBmp = BitmapFactory.decodeResource(context.getResources(), resId);
		
		 int w = stBmp.getWidth() / 2;
		 
		 // The strip starts at half the source width minus half the wanted width: a 1000 px wide
		 // image and width 480 give x = 500 - 240 = 260, so columns 260 to 739 are kept.
		 Bitmap newBitmap = Bitmap.createBitmap(stBmp, w - widthPixel / 2, 0, widthPixel, stBmp.getHeight(),null, false);
		 
		 // The source bitmap is recycled and must not be used afterwards.
		 stBmp.recycle();
		 return newBitmap;
	}
	
	
	public static Ticket[] GetArrayByCategory(String category)
	{
		Ticket[] data;
		
		// Only "Moje karte" must match exactly; the other keys only need to appear in the text.
		// Any text that fits none of them is taken as a short date string.
		if(category.contains("Preporučujemo"))
		{
			data = GetRecommendations();
			
		}
		else if(category.contains("Cene ulaznice"))
		{
			data = GetByPrice();
		}
		else if(category.equals("Moje karte"))
		{
			Log.i("Izabrane moje karte", category);
			data =  GetTickets();
		}
		else if(category.contains("Datum"))
		{
			data = GetMatchesByDate();
		}
		else
			data = GetTicketForSelectedDate(category);
		
		return data;
	}
	
	
	private static Ticket[] GetTicketForSelectedDate(String shortDate)
	{
		
		Log.i("datum" , shortDate);
		
		int cnt = 0;
		
		// First pass only counts matches, so the array can be sized exactly; the second pass fills
		// it under the same conditions. With a single `&` both sides run, so the date is always
		// formatted.
		for (Match m : AllMatches.availableMatches) {
			
			if(!GlobalVariables.CategorySelection.equals("Moje karte"))
			{
				if(m.CompetitonId == GlobalVariables.competitionId
						& DateTimeFormater.ToShortDateString(m.TimeOfGame).equals(shortDate))
					cnt++;
			}
			else
			{
				if(m.Sold & DateTimeFormater.ToShortDateString(m.TimeOfGame).equals(shortDate))
					cnt++;
			}	
		}
		
		Ticket[] data = new Ticket[cnt];
		cnt = 0;
		
		if(!GlobalVariables.CategorySelection.equals("Moje karte"))
		{
			for (Match m : AllMatches.availableMatches) 
			{
				if(m.CompetitonId == GlobalVariables.competitionId
						& DateTimeFormater.ToShortDateString(m.TimeOfGame).equals(shortDate))
				{
					Ticket t;
					
					if(!m.Sold)
						t = ConvertMatchToTicket(m, -1);
			
					else
						t = getTicketByMatchId(m.Id);					
					
					data[cnt] = t;
					cnt++;
				}
					
			}
		}
		else
		{
			for (Ticket t: AllMatches.myTickets)
			{
				if(DateTimeFormater.ToShortDateString(t.TimeOfGame).equals(shortDate))
				{
					data[cnt] = t;
					cnt++;
				}
			}
		}
		
		return data;
	}
	
	
	/**
	 * The last competition whose name contains the text wins; -1 means none matched.
	 */
	public static int GetCompetitionIdByName(String competition)
	{
		int catId = -1;
		
		for (Competition c : AllMatches.competitons)
		{
			if(c.Name.contains(competition))
			{
				catId = c.Id;
			}
		}
		
		return catId;
	}
	
	public static int MatchesPerCompetition(int compId)
	{
		int result = 0;
		for (Match m : AllMatches.availableMatches) 
		{
			if(m.CompetitonId == compId)
			{
				result++;
			}
		}
		
		return result;
	}
	
	private static Ticket[] GetTickets()
	{
		int cnt  = AllMatches.myTickets.size();
		
		Ticket[] data = new Ticket[cnt];
		cnt = 0;
		for (Ticket m : AllMatches.myTickets)
		{
			data[cnt] = m;
			cnt++;
		}
		
		return data;
		
	}
	
	public static Ticket[] GetMatchesByDate()
	{
		// The array has one slot per available match, sold or not. A sold match is shown as the
		// user's own ticket for it.
		int cnt = AllMatches.availableMatches.size();
		Ticket[] data = new Ticket[cnt];
		cnt = 0;

		for (Match m : AllMatches.availableMatches) 
		{
			if(!m.Sold)
			{
				Ticket t = ConvertMatchToTicket(m, -1);

				data[cnt] = t;
			}
			else
			{
				data[cnt] = getTicketByMatchId(m.Id);
			}
			cnt++;
		}
		
		// Sort by time of game, earliest first
		for(int j =0; j<data.length; j++)
		{
			for(int i = j; i < data.length; i++ )
			{
				Ticket t1 = data[i];
				Ticket t2 = data[j];
				if(t1.TimeOfGame.compareTo(t2.TimeOfGame)<0){
					data[i] = t2;
					data[j] = t1;
				}
			}
		}
		
		return data;
	}
	
	/**
	 * Returns the unsold matches as new Tickets in list order; the code does no sorting by price.
	 */
	private static Ticket[] GetByPrice()
	{
		
		int cnt = 0;
		for (Match m : AllMatches.availableMatches) 
		{
			if(!m.Sold)
			{
				cnt++;
			}
		}		
		
		Ticket[] data = new Ticket[cnt];
		cnt = 0;
		for (Match m : AllMatches.availableMatches) 
		{
			if(!m.Sold)
			{
				Ticket t = ConvertMatchToTicket(m, -1);
				data[cnt] = t;
				cnt++;
			}			
		}
		
		return data;
	}
	
	/**
	 * The result holds recommended unsold matches first, then recommended tickets from myTickets.
	 */
	private static Ticket[] GetRecommendations()
	{
		
		int cnt = 0;

		for (Match m : AllMatches.availableMatches) 
		{				
			if(m.IsRecommended)
			{
				cnt++;
			}
		}
		
		Ticket[] data = new Ticket[cnt];
		cnt = 0;
		
		for (Match m : AllMatches.availableMatches) 
		{
			if(!m.Sold & m.IsRecommended)
			{
				Ticket t = ConvertMatchToTicket(m, -1);
				data[cnt] = t;
				cnt++;
			}
		}
		
		for (Ticket m : AllMatches.myTickets)
		{
			
			if(m.IsRecommended)
			{
				data[cnt] = m;
				cnt++;
			}
		}
		
		return data;
	}
	
	
	/**
	 * If no ticket has this Id, an empty new Ticket comes back rather than null. With duplicates,
	 * the last one wins.
	 */
	public static Ticket getTicketByMatchId(long matchId)
	{
		Ticket t = new Ticket();
		
		for(Ticket tck : AllMatches.myTickets)
		{
			if(tck.Id == matchId)
			{
				t = tck;
			}
		}
		
		return t;
	}
	
	/**
	 * Copies the display fields from the match; AdditionalInfo is not copied.
	 */
	private static Ticket ConvertMatchToTicket(Match m, long ticketId)
	{
		Ticket t = new Ticket();
		
		t.TicketId = ticketId;
		
		t.Id = m.Id;
		
		t.TimeOfGame = m.TimeOfGame;
		
		t.Title = m.Title;
		
		t.PriceTaxOnly = m.PriceTaxOnly;
		
		t.PriceWithTax = m.PriceWithTax;
		
		t.CompetitonId = m.CompetitonId;
		
		t.IsRecommended = m.IsRecommended;
		
		t.HomeClubImage = m.HomeClubImage; 
		
		t.GuestClubImage = m.GuestClubImage;

		t.Sold = m.Sold;
		
		return t;
	}
	
	
	
}
