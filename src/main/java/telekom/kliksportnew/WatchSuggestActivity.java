/*
 * Start screen that lists every competition in AllMatches.competitons, with a side drawer of menu
 * entries and an options menu for tickets, exit and sharing. When no matches are loaded yet,
 * onCreate starts MatchesAsyncTask, which fills AllMatches.availableMatches and
 * AllMatches.myTickets in the background and records the fetch time and error state. Navigation
 * away first records WatchSuggest in GlobalVariables.History so later screens know where the user
 * came from. On arrival from the Start activity, a one-time notice dialog is shown.
 */
package telekom.kliksportnew;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WatchSuggestActivity extends Activity {
	
	private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_suggestion);
        
        ActionBar bar = getActionBar();
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_new));
        // The action bar icon is set only above API 13.
        if(Build.VERSION.SDK_INT > 13)
        bar.setIcon(R.drawable.kliksport_70px);
        setTitleColor(getResources().getColor(android.R.color.white));
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setTitle("Klik SPORT");
        
        String[] menuList = GlobalVariables.MainList();
        try
        {
	        // Copies the shared competition list into an array for the adapter; any exception
	        // here, such as a null list, finishes the activity.
	        Competition[] data = new Competition[AllMatches.competitons.size()];
	        AllMatches.competitons.toArray(data);
	        
	        CompetitionAdapter adapter = new CompetitionAdapter(this, R.layout.competition_list_item, data);
	        ListView lstCompetitions = (ListView)findViewById(R.id.lstCompetitions);
	        lstCompetitions.setAdapter(adapter);
        }
        catch(Exception ex){ finish();  }
                
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.pozadina_kevlar));
        mDrawerLayout.refreshDrawableState();
        
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // Drawer labels come from MainList(), while clicks index mainMenuList, so both must list
        // the same entries in the same order.
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, menuList));
        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				String s = GlobalVariables.mainMenuList[position];
				s = s.trim();
				// The statistics entry opens ResultsActivity; every other entry opens MainActivity
				// with the trimmed entry text as the category extra.
				if(s.contains("Statistike"))
				{
					ShowResultsAct();
				}
				else if(s.contains("Moje karte"))
				{
					ShowMainAct(s);
				}
				else
					ShowMainAct(s);
			}
		});
        getActionBar().setDisplayHomeAsUpEnabled(true);
        if(Build.VERSION.SDK_INT > 13)
        getActionBar().setHomeButtonEnabled(true);
        // Opening or closing the drawer invalidates the options menu so onCreateOptionsMenu runs
        // again.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,R.drawable.ic_drawer, R.string.drawer_text, R.string.drawer_text) {
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        
        // Matches are fetched only while availableMatches is null; a failed fetch leaves it as an
        // empty list, so it is not retried from here.
        if(AllMatches.availableMatches == null)
		{
			new MatchesAsyncTask().execute();
		}
        
        // The notice appears only when the previous activity was Start.
        if(GlobalVariables.History == GlobalVariables.Activities.Start)
        	this.ShowDialog("Prenos podataka ostvaren korišćenjem aplikacije Klik SPORT se ne naplaćuje.");
    }
	
	private void ShowDialog(String message)
	{
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_notification_start);
 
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
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    // Runs after the default back handling so the whole app is closed, not just this screen.
	    GlobalVariables.CloseApp(this);
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's restored open or closed state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // Home toggles the drawer; the tickets action sets History and the category before
       // redirecting to Main; all items, handled or not, return true.
       switch (item.getItemId()) {
           case android.R.id.home:
           ShowHiddeDrawer();
           break;
           case R.id.action_tickets:
        	   GlobalVariables.History = GlobalVariables.Activities.WatchSuggest;
	           GlobalVariables.CategorySelection = "Moje karte";
	           GlobalVariables.RedirectToActivity(this, GlobalVariables.Activities.Main);
               break;
		   case R.id.action_exit:
	           GlobalVariables.ShowExitDialog("Izađi iz aplikacije", this);
	           break;
		       default:
	       break;
       }
       return true;
    }
    
    private void ShowMainAct(String competition)
    {
    	GlobalVariables.History = GlobalVariables.Activities.WatchSuggest;
		Intent i = new Intent();
		i.setClass(this, MainActivity.class);
		i.putExtra("EXTRA_TEXT", competition);
		startActivity(i);
    }
    
    private void ShowResultsAct()
    {
    	GlobalVariables.History = GlobalVariables.Activities.WatchSuggest;
		Intent i = new Intent();
		i.setClass(this, ResultsActivity.class);
		startActivity(i);
    }
    
    private void ShowHiddeDrawer()
    {
    	 if (mDrawerLayout.isDrawerOpen(mDrawerList)) {      		  
    		mDrawerLayout.closeDrawer(mDrawerList);
    	 } else {
    		mDrawerLayout.openDrawer(mDrawerList);
    	  }
    }
    private ShareActionProvider mShareActionProvider;
    
    @SuppressLint("NewApi")
	@Override
    public boolean onCreateOptionsMenu (Menu menu) {
	    getMenuInflater().inflate(R.menu.menu_main, menu);
	    MenuItem shareItem = menu.findItem(R.id.action_share);
	    mShareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
	    // The share action sends a plain-text store link built by getDefaultIntent.
	    mShareActionProvider.setShareIntent(getDefaultIntent());

	    return true;
    }
    
    private Intent getDefaultIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=telekom.kliksportnew");
        return intent;
    }
    
    /**
     * onPreExecute, onProgressUpdate and onPostExecute only call super, so all the work happens in
     * doInBackground through the shared AllMatches state.
     */
    private class MatchesAsyncTask extends AsyncTask<Void, Void, List<Match>> {
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
	 
	    @Override
	    protected void onProgressUpdate(Void... values) {
	        super.onProgressUpdate(values);
	    }
	 
	    @Override
	    protected void onPostExecute(List<Match> matches) {
	        super.onPostExecute(matches);
	    }
	    
	    @Override
	    protected List<Match> doInBackground(Void... params) {
	    	// Both lists are reset to empty before the request, so other readers see empty lists
	    	// while the fetch runs and after it fails.
	    	AllMatches.availableMatches = new ArrayList<Match>();
		    AllMatches.myTickets = new ArrayList<Ticket>();
			RestClient rst = new RestClient(GlobalVariables.mainUrl + "/api/sport/GetMatches?competitionType=1&accessToken=ACCESS_TOKEN_PLACEHOLDER&username=" + GlobalVariables.Username, GlobalVariables.proxyIP, GlobalVariables.proxyPort);
			List<Match> matches = rst.TryGetMatches(AllMatches.SelectedCompetitonId, true);
			if(matches != null)
			{
				AllMatches.availableMatches = matches;
				// Every match marked Sold is converted to a Ticket and collected in myTickets.
				for(Match m : AllMatches.availableMatches)
	  			{
	  				if(m.Sold)
	  				{
	  					Ticket t = GlobalVariables.MatchToTicket(m);
	  					AllMatches.myTickets.add(t);
	  				}
	  			}
				// A successful fetch records its time and clears the error flag; a null result
				// sets the flag and is returned unchanged.
				GlobalVariables.lastGet = Calendar.getInstance();
				AllMatches.errorOccured = false;
				return matches;
			}
	        
	            else
			{
	            	AllMatches.errorOccured = true;
				return matches;
			}
	    }
	}
}
