/*
 * Renders each ticket of an array as a list row showing both club crests, the competition icon, a
 * cached background, kick-off time and either a price or a watch state. getView inflates a row
 * once, keeps its child views in a TicketHolder, and refills them from data[position] on every
 * call. The row button opens BuyTicketActivity for unsold tickets. For sold ones it shows a
 * blocking progress dialog and runs ChekStreamAsyncTask, whose reply either stores stream details
 * in GlobalVariables and starts PlayerActivity or shows the server message in a dialog.
 */
package telekom.kliksportnew;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class TicketAdapter extends ArrayAdapter<Ticket> {
	/**
	 * Kept separately from the ArrayAdapter copy because inflation, dialogs and activity launches
	 * all use it, and getView casts it to Activity.
	 */
	Context context; 
	int layoutResourceId;    
	/**
	 * Indexed directly by getView, so positions must stay within this array.
	 */
	Ticket data[] = null;
	
	public TicketAdapter(Context context, int layoutResourceId, Ticket[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		TicketHolder holder = null;
		
		// A null convertView means the list has no recycled row to reuse, so a new one is inflated
		// and its views are looked up once; otherwise the holder stored in the row tag is reused.
		if(row == null)
		{
			// Throws ClassCastException unless the adapter was built with an Activity as its
			// context.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			
			holder = new TicketHolder();
			holder.imgHomeIcon = (ImageView)row.findViewById(R.id.imgHomeIcon);
			holder.txtHomeClub = (TextView)row.findViewById(R.id.txtHomeClub);
			holder.imgGuestIcon = (ImageView)row.findViewById(R.id.imgGuestIcon);
			holder.txtGuestClub = (TextView)row.findViewById(R.id.txtGuestClub);
			holder.txtMatchTime = (TextView)row.findViewById(R.id.txtMatchTime);
			holder.btnBuyOrWatch = (Button)row.findViewById(R.id.btnBuyOrWatch);
			holder.txtPrice = (TextView)row.findViewById(R.id.txtPrice);
			holder.imgBackground = (ImageView)row.findViewById(R.id.imgBackground);
			holder.imgCompetitionIcon = (ImageView)row.findViewById(R.id.imgCompetitionIcon);
			
			row.setTag(holder);
		}
		else
		{
			holder = (TicketHolder)row.getTag();
		}	
		
		final Ticket tck = data[position];
        // Crest images arrive as Base64 text and are decoded to raw bytes, then to Bitmaps below.
        byte[] homeImageData = Base64.decode(tck.HomeClubImage.getBytes(), Base64.DEFAULT);
        byte[] guestImageData = Base64.decode(tck.GuestClubImage.getBytes(), Base64.DEFAULT);
        // Stays empty when no competition id matches, so decodeByteArray returns null and the icon
        // is cleared; if several match, the last one wins.
        byte[] compImageData = new byte[0];
        for(Competition c : AllMatches.competitons)
        {
            if(tck.CompetitonId == c.Id)
            {
            compImageData = Base64.decode(c.CompetitionImage.getBytes(), Base64.DEFAULT);
            }
        }
        Bitmap bmHome = BitmapFactory.decodeByteArray(homeImageData, 0, homeImageData.length);
        Bitmap bmGuest = BitmapFactory.decodeByteArray(guestImageData, 0, guestImageData.length);
        Bitmap bmCompetiton = BitmapFactory.decodeByteArray(compImageData, 0, compImageData.length);

        homeImageData = null;
        guestImageData = null;
        compImageData = null;

		holder.imgHomeIcon.setImageBitmap(bmHome);
		holder.imgGuestIcon.setImageBitmap(bmGuest);
		holder.imgCompetitionIcon.setImageBitmap(bmCompetiton);
		// Title is split on ':' into home and guest names, e.g. "A : B" gives "A" and "B"; index 1
		// throws when the title has no colon.
		holder.txtHomeClub.setText(tck.Title.split(":")[0].trim());
		holder.txtGuestClub.setText(tck.Title.split(":")[1].trim());
		holder.txtMatchTime.setText(DateTimeFormater.ToShortTimeString(tck.TimeOfGame) + "h");
        //BITMAP CACHE
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // Backgrounds are cached per competition and orientation: the key is the id plus "H"
            // in landscape (scaled to screen height) or "W" otherwise (scaled to screen width),
            // e.g. id 7 in portrait uses "7W".
            if(BitmapCache.getBitmapFromMemCache(String.valueOf(tck.CompetitonId)+"H") == null)
            {
                Bitmap newBitmap = AllMatches.GetBackgroundBitmap(tck.CompetitonId, GlobalVariables.screenHeightPixel, context);
                BitmapCache.addBitmapToMemoryCache(String.valueOf(tck.CompetitonId)+"H", newBitmap);
            }
            holder.imgBackground.setImageBitmap(BitmapCache.getBitmapFromMemCache(String.valueOf(tck.CompetitonId)+"H"));
        }
        else
        {
            if(BitmapCache.getBitmapFromMemCache(String.valueOf(tck.CompetitonId)+"W") == null)
            {
                Bitmap newBitmap = AllMatches.GetBackgroundBitmap(tck.CompetitonId, GlobalVariables.screenWidthPixel, context);
                BitmapCache.addBitmapToMemoryCache(String.valueOf(tck.CompetitonId)+"W", newBitmap);
            }
            holder.imgBackground.setImageBitmap(BitmapCache.getBitmapFromMemCache(String.valueOf(tck.CompetitonId)+"W"));
        }
        // FIT_XY stretches the cached bitmap to fill the row whatever its aspect ratio.
        holder.imgBackground.setScaleType(ImageView.ScaleType.FIT_XY);

		if(tck.Sold)
		{
			holder.btnBuyOrWatch.setBackgroundResource(R.drawable.gledaj_new);
			// The match id in the tag is what the click handler reads back; the cast to Long there
			// requires a boxed Long here.
			holder.btnBuyOrWatch.setTag(tck.Id);
			holder.txtPrice.setText("");
		}
		else
		{
			holder.btnBuyOrWatch.setBackgroundResource(R.drawable.kupi);
			// Only a trailing ".0" is stripped, so 1200.0 becomes "1200 din." while 1199.5 stays
			// "1199.5 din.".
			holder.txtPrice.setText(String.valueOf(tck.PriceWithTax).replaceAll("\\.0$", "") + " din.");
			holder.btnBuyOrWatch.setTag(tck.Id);
		}
		
		row.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
		    {
		    }
		});
		
		holder.btnBuyOrWatch.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	Button s = (Button)view;
		    	Long id = (Long)s.getTag();
		    	
		    	// The ticket is looked up again by id rather than captured, so the branch follows
		    	// the current Sold state in AllMatches.
		    	Ticket t = AllMatches.getTicketByMatchId(id);
				if(!t.Sold) 
				{ 
					ShowBuyForm(id); 
				}
				else
				{
					// Shown non-cancelable before the request starts and dismissed only in
					// onPostExecute, which blocks further input until the reply arrives.
					progressDialog = ProgressDialog.show(context, "", "Provera u toku...", true);
					progressDialog.setCancelable(false);
					
					//get ticket id for watch stream
					String[] params = new String[1];
					// The stream check needs the ticket id, not the match id held in the button
					// tag.
					params[0] = String.valueOf(t.TicketId);
					new ChekStreamAsyncTask().execute(params);
				}
		    }
		});
		
		return row;
	}
	
	/**
	 * Static, so it holds the dialog of the most recent check across all adapter instances.
	 */
	private static ProgressDialog progressDialog;
	private class ChekStreamAsyncTask extends AsyncTask<String, Void, Reply> {
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
	 
	    @Override
	    protected void onProgressUpdate(Void... values) {
	        super.onProgressUpdate(values);
	    }
	 
	    @Override
	    protected void onPostExecute(Reply reply) {
	        super.onPostExecute(reply);
	        progressDialog.dismiss();
	        // On success the stream address and duration are written to GlobalVariables before
	        // PlayerActivity starts; on failure the server message is shown instead.
	        if(reply.Result)
	        {
	        	GlobalVariables.StreamURL = reply.AdditionalInfo;
	        	GlobalVariables.durationMinutes = reply.AdditionalValue;
	        	StartPlayer();
	        }
	        else
	        {
	        	ShowDialog(reply.Message);
	        }
	    }
	    
	    @Override
	    protected Reply doInBackground(String... params) {
			// Runs off the UI thread; the ticket id from params[0] is placed in the query string
			// and the request goes through the configured proxy.
			RestClient rst = new RestClient(GlobalVariables.mainUrl + "/api/watch/StartTransmition?ticketId=" + params[0] + "&username=dumy&accessCode=ACCESS_CODE_PLACEHOLDER", GlobalVariables.proxyIP, GlobalVariables.proxyPort);
			return rst.TryGetReply(true);
	    }
	}
	
	private void StartPlayer()
	{
		Intent i = new Intent();
		i.setClass(context, PlayerActivity.class);
		context.startActivity(i);
	}
	
	private void ShowBuyForm(long id)
	{
		// Marks the main screen as the previous activity before the buy form opens.
		GlobalVariables.History = GlobalVariables.Activities.Main;
		Intent i = new Intent();
		i.setClass(context, BuyTicketActivity.class);
		// The match id is passed as a string under "EXTRA_TEXT".
		i.putExtra("EXTRA_TEXT", String.valueOf(id));
		context.startActivity(i);
	}
	
	private void ShowDialog(String message)
	{
		// A title-less dialog whose OK button only dismisses it.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_notification);
 
		TextView text = (TextView) dialog.findViewById(R.id.dlgText);
		text.setText(message);
 
		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
 
		dialog.show();
	}
	
	/**
	 * Holds the row's child views so recycled rows skip findViewById; one instance is stored in
	 * each row's tag.
	 */
	static class TicketHolder
    {
        ImageView imgBackground;
        ImageView imgHomeIcon;
        TextView txtHomeClub;
        ImageView imgGuestIcon;
        TextView txtGuestClub;
        TextView txtMatchTime;
        Button btnBuyOrWatch;
        TextView txtPrice;
        ImageView imgCompetitionIcon;
    }
}
