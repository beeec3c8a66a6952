/*
 * Shows the user's purchased tickets in a TicketsFragment, under an action bar with a navigation
 * drawer. onCreate works out the category from the launch intent or the shared
 * GlobalVariables.CategorySelection, then sets up the drawer and its toggle. If matches were never
 * loaded, it starts MatchesAsyncTask, which fills the static AllMatches lists in the background.
 * Otherwise it uses the cached lists at once. Either way it shows the fragment, or a dialog when
 * the ticket list is empty. Drawer items and action bar items leave through intents or
 * GlobalVariables helpers, and several of these paths write GlobalVariables.History first.
 */
package telekom.kliksportnew;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import telekom.kliksportnew.GlobalVariables.Activities;

public class RecommActivity extends FragmentActivity {			
    /**
     * The drawer, its list and the toggle are all assigned in onCreate. onPostCreate,
     * onConfigurationChanged and the menu handlers use them afterwards.
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * The current menu category. It is shown as the action bar title and passed as EXTRA_TEXT to
     * each new TicketsFragment. A matching drawer click overwrites it.
     */
    private String category;	
	    	
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);     	       
        this.setContentView(R.layout.recommendation);
        try{                    	        
        	ActionBar bar = getActionBar();
        	
        	// The intent extra takes priority and is also saved to
        	// GlobalVariables.CategorySelection, so a later launch without extras reuses it. With
        	// no extras and no saved selection, category stays null.
        	Bundle extras = getIntent().getExtras();
        	if(extras != null){
        		// If extras exist but hold no "EXTRA_TEXT" string, getString returns null and trim
        		// throws. The catch at the end then shows a toast and finishes the activity.
        		category = extras.getString("EXTRA_TEXT");
        		category = category.trim();            		
        		GlobalVariables.CategorySelection = category;
        	}
        	else{
	        	if(GlobalVariables.CategorySelection != null)
	        		category = GlobalVariables.CategorySelection;
        	}
        	
        	bar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.action_bar_new));        
            bar.setIcon(R.drawable.kliksport_70px);
            this.setTitleColor(Color.WHITE);
                                    
            getActionBar().setDisplayShowTitleEnabled(true);
            getActionBar().setTitle(category);
            
            // The adapter shows MainList(), but the click handler reads
            // GlobalVariables.mainMenuList by position. Both must hold the same items in the same
            // order.
            String[] menuList = GlobalVariables.MainList();
            
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.pozadina_kevlar));
            mDrawerLayout.refreshDrawableState();
            mDrawerList = (ListView) findViewById(R.id.left_drawer);
            
         // set up the drawer's list view with items and click listener
            mDrawerList.setAdapter(new ArrayAdapter<String>(this,
            		R.layout.drawer_list_item, menuList));
            mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener(){

     			@Override
     			public void onItemClick(AdapterView<?> arg0, View v,
     					int position, long id) {
     				String s = GlobalVariables.mainMenuList[position];
     				s = s.trim();
     				
     				// The plain | operator evaluates every contains call. Any one match keeps the
     				// user on this screen, retitles it and swaps in a TicketsFragment for the
     				// chosen item.
     				if(s.contains("Datum") | s.contains("Cene ulaznice") |s.contains("Moje karte")| s.contains("Preporučujemo")){
     					category = s;
     					getActionBar().setTitle(category);
     					if(mDrawerLayout.isDrawerOpen(mDrawerList))
     						mDrawerLayout.closeDrawer(mDrawerList);
     					// With no tickets, a dialog appears instead, and its OK button leaves
     					// through GoBack.
     					if(AllMatches.myTickets.size() > 0)
     						ReplaceFragment();
     					else
     						ShowDialog("Nemate kupljene karte");
     				}
     				else if(s.contains("Statistike"))
     					ShowResultsAct();
     				else if(s.contains("Izlaz"))
     					ShowDesktop();
     				else{
     					// Any other item opens MainActivity, passing the trimmed item text as
     					// EXTRA_TEXT.
     					ShowMainAct(s);
     				}
     				
     			}
            	
            });
         
            // enable ActionBar app icon to behave as action to toggle nav drawer
            getActionBar().setDisplayHomeAsUpEnabled(true);
            // SDK_INT > 13 means API level 14 or higher.
            if(android.os.Build.VERSION.SDK_INT > 13){
            	getActionBar().setHomeButtonEnabled(true);
            }

            // ActionBarDrawerToggle ties together the the proper interactions
            // between the sliding drawer and the action bar app icon
            mDrawerToggle = new ActionBarDrawerToggle(
                    this,                  /* host Activity */
                    mDrawerLayout,         /* DrawerLayout object */
                    R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                    R.string.drawer_text ,  /* "open drawer" description for accessibility */
                    R.string.drawer_text  /* "close drawer" description for accessibility */
                    ) {
                public void onDrawerClosed(View view) {
                    invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                }

                public void onDrawerOpened(View drawerView) {
                    invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                }
            };
            mDrawerLayout.setDrawerListener(mDrawerToggle);

            
            // A null list means matches were never fetched. They are then loaded off the UI
            // thread, and the task's onPostExecute makes the fragment-or-dialog choice.
            if(AllMatches.availableMatches == null)
            	new MatchesAsyncTask().execute();
            else{
    			if(AllMatches.myTickets.size() > 0)
    				ReplaceFragment();
    			else
    				ShowDialog("Nemate kupljene karte");
            }                                    
        }
        catch(Exception ex){
        	// Any setup failure shows a toast and closes the half-built activity.
        	Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        	// finish is called after the toast is queued, so the message still appears as the
        	// activity closes.
        	finish();
        }
    }
	  	
	/**
	 * Starts MainActivity without finishing this activity.
	 */
	private void ShowMainAct(String s) {
		Intent i = new Intent();
		i.setClass(this, MainActivity.class);
		i.putExtra("EXTRA_TEXT", s);
		startActivity(i);
		
	}
	
	/**
	 * Records Recomm in GlobalVariables.History before opening ResultsActivity.
	 */
	private void ShowResultsAct(){
		GlobalVariables.History = Activities.Recomm;
		Intent i = new Intent();
		i.setClass(this, ResultsActivity.class);
		startActivity(i);
	}
	
	/**
	 * Brings up the home screen through a HOME-category intent. This activity is not finished.
	 */
	private void ShowDesktop(){
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);		
	}

	@Override
	    protected void onPostCreate(Bundle savedInstanceState) {
	        super.onPostCreate(savedInstanceState);
	        // Sync the toggle state after onRestoreInstanceState has occurred.
	        mDrawerToggle.syncState();
	    }
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
		    super.onConfigurationChanged(newConfig);
		    // Pass any configuration change to the drawer toggls
	        mDrawerToggle.onConfigurationChanged(newConfig);
		}
		    
		
		 @Override
	    public void onResume(){
	    	super.onResume();	   
	        // Clears the shared StreamURL each time this screen returns to the foreground.
	        GlobalVariables.StreamURL = null;
	        
		 }
		 
		
		/**
		 * Adds the fragment rather than replacing it, and records no back stack entry. It is
		 * called only from onPostExecute after a fetch. Any exception is reported as a toast.
		 */
		private void PresentFragment() {
			try {
									 
				 FragmentManager fragmentManager = getSupportFragmentManager();
				 FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				 Bundle data = new Bundle();
				 data.putString("EXTRA_TEXT", category);
				 TicketsFragment newFragment = new TicketsFragment();
				 newFragment.setArguments(data);
				 fragmentTransaction.add(R.id.content_frame,newFragment);
				 fragmentTransaction.commit();
				        	
			} catch (Exception e) {
				Toast.makeText(this,"Error:" +  e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		 
		/**
		 * Used for cached data and drawer clicks. replace drops the fragment currently in
		 * content_frame, and addToBackStack(null) records the swap so Back can undo it.
		 */
		private void ReplaceFragment(){
			Bundle data = new Bundle();
			data.putString("EXTRA_TEXT", category);
			 TicketsFragment newFragment = new TicketsFragment();
			 newFragment.setArguments(data);
					 
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					 
			// Replace whatever is in the fragment_container view with this fragment,
			// and add the transaction to the back stack
			transaction.replace(R.id.content_frame, newFragment);
			transaction.addToBackStack(null);
					 
			// Commit the transaction
			transaction.commit();
		}
			

        @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch(item.getItemId())
	        {
	        	case android.R.id.home:
	        	{
	        		// The app icon opens the drawer when it is closed and closes it when it is
	        		// open.
	        		ShowHiddeDrawer();
	        		break;
	        	}
	        	case R.id.action_tickets:
	        	{
	        		// Sets History to WatchSuggest, then hands Recomm to RedirectToActivity as the
	        		// target.
	        		GlobalVariables.History = Activities.WatchSuggest;
		    		GlobalVariables.RedirectToActivity(this, Activities.Recomm);
	        		break;
	        	}
	        	case R.id.action_exit:
	        	{
	        		GlobalVariables.ShowExitDialog("Izađi iz aplikacije", this);
	        		break;
	        	}
	        }       
	           
	        // Returns true for every item id, including unmatched ones, so the superclass never
	        // handles a menu item.
	        return true;
	    }
        
        private void ShowHiddeDrawer(){
        	if(mDrawerLayout.isDrawerOpen(mDrawerList)){
    			mDrawerLayout.closeDrawer(mDrawerList);
    		}        		
    		else{
    			mDrawerLayout.openDrawer(mDrawerList);
    		}
        }

	    @Override
	    public boolean onCreateOptionsMenu(Menu menu){	        
	        getMenuInflater().inflate(R.menu.menu_main, menu);	        
	        return true;
	    }   	
	    
	    @Override
	    public void onBackPressed(){
	    	// super runs first and either pops a back-stack fragment or finishes the activity.
	    	// GlobalVariables.GoBack then runs as well, on every press.
	    	super.onBackPressed();	    	
    		GlobalVariables.GoBack(this, Activities.Recomm); 
	    }
	    
	    private void GoBack(){
    		GlobalVariables.GoBack(this, Activities.Recomm);	    	
	    }
	    
	    /**
	     * Builds a title-less dialog from dialog_notification. Its OK button dismisses the dialog
	     * and then calls GoBack.
	     */
	    private void ShowDialog(String message){
			final Dialog dialog = new Dialog(this);
	 		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	 		dialog.setContentView(R.layout.dialog_notification);
	 		
	 		TextView text = (TextView) dialog.findViewById(R.id.dlgText);
	        text.setText(message);
	        
	        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
	        // if button is clicked, close the custom dialog and go back
	        dialogButton.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                dialog.dismiss();
	                GoBack();
	                
	            }
	        });
	        
			dialog.show();
		}
	    
	    /**
	     * Fetches matches for AllMatches.SelectedCompetitonId and rebuilds the shared ticket list.
	     * onPreExecute and onProgressUpdate only call super.
	     */
	    private class MatchesAsyncTask extends AsyncTask<Void, Void, List<Match>>{		        		        
	    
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
				
				// Runs on the UI thread. The check reads AllMatches.myTickets rather than the
				// returned list, so after a failed fetch it sees whatever tickets were there
				// before.
				if(AllMatches.myTickets.size() > 0)
    				PresentFragment();
    			else
    				ShowDialog("Nemate kupljene karte");
			}

			@Override
			protected List<Match> doInBackground(Void... params) {				
				
				// The request URL is built from mainUrl, with the signed-in Username appended as a
				// query parameter. The proxy IP and port come from GlobalVariables.
				RestClient rst = new RestClient(GlobalVariables.mainUrl+"/api/sport/GetMatches?competitionType=1&accessToken=YOUR_ACCESS_TOKEN&username="+GlobalVariables.Username, GlobalVariables.proxyIP, GlobalVariables.proxyPort);
				
	    		List<Match> matches = rst.TryGetMatches(AllMatches.SelectedCompetitonId, true);
	    		if(matches != null){	    			
	    			AllMatches.availableMatches = matches;
	    			// Tickets are rebuilt from scratch on each successful fetch, one per Sold
	    			// match. For example, 5 matches with 2 sold give 2 tickets.
	    			// The new list is filled first, so the UI thread never reads it half built.
	    			List<Ticket> tickets = new ArrayList<Ticket>();
	    			for(Match m : AllMatches.availableMatches){
		    			if(m.Sold){
		    				Ticket t = GlobalVariables.MatchToTicket(m);
		    				tickets.add(t);
		    			}
		    		}
	    			AllMatches.myTickets = tickets;
	    			
					// lastGet is stamped, and errorOccured cleared, only when the fetch returns a
					// list.
					GlobalVariables.lastGet = Calendar.getInstance();
					
					AllMatches.errorOccured = false;
	    		}
				else{
					// A null result leaves availableMatches and myTickets unchanged and sets only
					// the error flag.
					AllMatches.errorOccured = true;
				}
	    		
				return matches;
			}	    	    	
	    }
}
