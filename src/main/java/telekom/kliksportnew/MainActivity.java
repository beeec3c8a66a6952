/*
 * Builds a screen of date tabs over a swipeable pager, with one page per distinct short date among
 * the matches of a chosen competition or, for the "Moje karte" selection, among sold tickets.
 * onCreate reads the selection from the "EXTRA_TEXT" extra and stores it in GlobalVariables. It
 * counts dates in one pass over AllMatches.GetMatchesByDate() to size tabtitles, fills the array
 * in a second pass, then adds one tab per title and wires the drawer menu and the ViewPager.
 * SectionsPagerAdapter turns each title into a TicketsFragment argument, and the tab and page
 * listeners keep the selected tab and page at the same index.
 */
package telekom.kliksportnew;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class MainActivity  extends FragmentActivity  implements TabHost.OnTabChangeListener,ViewPager.OnPageChangeListener {
	  /**
	   * Each initialiseTabHost call reassigns this from the same android.R.id.tabhost view.
	   */
	  private TabHost mTabHost;
	  private ViewPager mViewPager;
	/**
	 * Short date strings, one per tab and pager page, in the order they are met while walking
	 * GetMatchesByDate(). The field stays null when the activity starts without extras, which
	 * gives the adapter zero pages.
	 */
	String[] tabtitles;
	int[] matchespercompetiton;
	SectionsPagerAdapter mSectionsPagerAdapter;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Trimmed "EXTRA_TEXT" value; the adapter falls back to it as page argument and title when
	 * tabtitles is null.
	 */
	String competition;
	/**
	 * Suppresses lint API-level warnings for calls that sit behind the SDK_INT checks below.
	 */
	@SuppressLint("NewApi")
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_main);
	    ActionBar bar = getActionBar();
	    bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
	    // ActionBar.setIcon exists only from API level 14, so older devices keep the default icon.
	    if(Build.VERSION.SDK_INT > 13){
	    	bar.setIcon(R.drawable.ic_launcher_inv);	
	    }
	    
	    try{
	    //Read passed sport data
	    Bundle extras = getIntent().getExtras();
		// With no extras, only the bar title is restored from GlobalVariables.CategorySelection,
		// and tabtitles stays null.
		if (extras != null) {
				tabtitles=null;
				int cnt=0;
				competition= extras.getString("EXTRA_TEXT");
				// The value is compared with "Moje karte" and used to look up a competition id, so
				// surrounding spaces would break both.
				competition=competition.trim();
				GlobalVariables.CategorySelection=competition;
				getActionBar().setTitle(competition);
				// Any value other than "Moje karte" is treated as a competition name.
				if(!competition.equals("Moje karte")){
					GlobalVariables.competitionId=AllMatches.GetCompetitionIdByName(competition);
					String previousDate="";
					// First pass: cnt grows each time a matching ticket's date differs from the
					// previous matching ticket's date. For example, dates A, A, B, A give cnt 3
					// and, in the second pass, titles A, B, A.
					if(AllMatches.availableMatches!=null){
						for(Ticket t:AllMatches.GetMatchesByDate()){
							if(t.CompetitonId==GlobalVariables.competitionId){
								String date=DateTimeFormater.ToShortDateString(t.TimeOfGame).trim();
								if(!date.equals(previousDate)){
									previousDate=date;
									cnt++;
								}
							}
						  }
					}
					else{
						// With no match list loaded, the suggestion screen is started.
						GlobalVariables.History=GlobalVariables.Activities.WatchSuggest;
						Intent i = new Intent();
						i.setClass(MainActivity.this, WatchSuggestActivity.class);
						startActivity(i);
					}
					// The second pass must use the same filter and comparison as the first so that
					// exactly cnt slots are written; any difference would leave null titles or
					// index past the array.
					tabtitles=new String[cnt];
					cnt=0;
					previousDate="";
					for(Ticket t:AllMatches.GetMatchesByDate()){
						if(t.CompetitonId==GlobalVariables.competitionId){
							String date=DateTimeFormater.ToShortDateString(t.TimeOfGame).trim();
							if(!date.equals(previousDate)){
								 previousDate=date;
								 tabtitles[cnt]=date;
								 cnt++;
							}
						}
					  }		
					// Tab i and pager page i both come from tabtitles[i], which is what lets the
					// listeners sync them by index.
					for (String tab_name : tabtitles) {
						  initialiseTabHost(tab_name);
					}
					 // No dates found: the dialog's close paths all call GoBack, and the empty tab
					 // strip is hidden.
					 if(tabtitles.length==0){
						 ShowDialog("Nema utakmica u ponudi");
						 TabWidget tw = (TabWidget)findViewById(android.R.id.tabs);
						 tw.setVisibility(View.GONE);
					 }
				}
				else{
					String previousDate="";
					for(Ticket t:AllMatches.GetMatchesByDate()){
						// This branch keeps only tickets with Sold set and does not check the
						// competition id.
						if(t.Sold){
							String date=DateTimeFormater.ToShortDateString(t.TimeOfGame).trim();
							if(!date.equals(previousDate)){
								previousDate=date;
								cnt++;
							}
						}
					  }
					tabtitles=new String[cnt];
					cnt=0;
					previousDate="";
					for (Ticket t:AllMatches.GetMatchesByDate()) {
						if(t.Sold){
							String date=DateTimeFormater.ToShortDateString(t.TimeOfGame).trim();
							if(!date.equals(previousDate)){
								 previousDate=date;
								 tabtitles[cnt]=date;
								 cnt++;
							}
						}
					}
					
					for(String tab_name : tabtitles){
						 initialiseTabHost(tab_name);
					}
					 if(tabtitles.length==0){
						 ShowDialog("Nema kupljenih karata");
						 TabWidget tw = (TabWidget)findViewById(android.R.id.tabs);
						 tw.setVisibility(View.GONE);
					 }
				}
		}
		else if(GlobalVariables.CategorySelection!=null){
	    	bar.setTitle(GlobalVariables.CategorySelection);
	    }
		
	   // ####DRAWER MENU######
			String[] menuList = GlobalVariables.MainList();
	        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	        mDrawerList = (ListView) findViewById(R.id.left_drawer_main);
	        mDrawerList.setAdapter(new ArrayAdapter<String>(this,
	                R.layout.drawer_list_item, menuList));
	        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					String s=GlobalVariables.mainMenuList[position];
					s=s.trim();
					// The checks run in order, and each matches on a substring. Any item not
					// containing the three keywords is taken as a competition name and opens a new
					// instance of this activity for it.
					if(s.contains("Statistike")){
						ShowResultsAct();
					}else if(s.contains("Moje karte")){ //Moje karte
						// ShowMainAct also passes s as the extra, and the new instance's onCreate
						// writes it to CategorySelection again.
						GlobalVariables.CategorySelection=s;
						ShowMainAct(s);
					}else if(s.contains("Izlaz")){
						ShowDesktop();
					}	
					else{
						ShowMainAct(s);//zajednicko
					}
				}});
	        
	        // The home button opens and closes the drawer through onOptionsItemSelected's
	        // android.R.id.home case.
	        getActionBar().setDisplayHomeAsUpEnabled(true);
	        if(Build.VERSION.SDK_INT>13){
	        	getActionBar().setHomeButtonEnabled(true);
	        }
	        // ActionBarDrawerToggle ties together the the proper interactions
	        // between the sliding drawer and the action bar app icon
	        mDrawerToggle = new ActionBarDrawerToggle(
	                this,                  /* host Activity */
	                mDrawerLayout,         /* DrawerLayout object */
	                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
	                R.string.drawer_text,  /* "open drawer" description for accessibility */
	                R.string.drawer_text  /* "close drawer" description for accessibility */
	                ) {
	            // Rebuilding the options menu on each drawer open or close makes
	            // onCreateOptionsMenu run again.
	            public void onDrawerClosed(View view) {
	                invalidateOptionsMenu(); 
	            }

	            public void onDrawerOpened(View drawerView) {
	                invalidateOptionsMenu(); 
	            }
	        };
	        // Registering the toggle as drawer listener keeps the home icon in step with the
	        // drawer's open state.
	        mDrawerLayout.setDrawerListener(mDrawerToggle);
	        
	    // #### FRAGMENTS #############
	    // Create the adapter that will return a fragment for each tab.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setBackgroundDrawable(getResources().getDrawable(R.drawable.pozadina_kevlar));
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Page scrolling drives tab selection through onPageScrolled.
		mViewPager.setOnPageChangeListener(this);
		}
	    catch(Exception ex){
	    	// Any failure while building the screen sends the user to the suggestion screen
	    	// instead, and closes this half-built one.
	    	Log.i("Greška",String.valueOf(ex.getMessage()));
	    	GlobalVariables.History=GlobalVariables.Activities.WatchSuggest;
			Intent i = new Intent();
			i.setClass(MainActivity.this, WatchSuggestActivity.class);
			startActivity(i);
			finish();
	    }
	    
	     
	  }
	
	/**
	 * Each tab gets its own MyTabFactory bound to the activity before it is added to the host.
	 */
	private static void AddTab(MainActivity activity, TabHost tabHost,  TabHost.TabSpec tabSpec) {
	    tabSpec.setContent(new MyTabFactory(activity));
	    tabHost.addTab(tabSpec);
	  }
	/**
	 * Keeps the selected tab in view by scrolling a fixed 100 pixels per position. Positions 0 to
	 * 2 scroll to the start; position 4 scrolls to x = 400.
	 */
	private void SetScroll(int pos){
		HorizontalScrollView hsv= (HorizontalScrollView) findViewById(R.id.hsvTabs);
		 if(pos>2){
		    	hsv.scrollTo(pos*100, 0);
		    }
		    else{
		    	hsv.scrollTo(0, 0);
		    }
	}
	  /**
	   * Called once per title. setup() is repeated before each addTab, and each call restyles
	   * every tab added so far, so n titles run the styling loop 1 + 2 + … + n times.
	   */
	  private void initialiseTabHost(String title) { 
	     mTabHost = (TabHost) findViewById(android.R.id.tabhost);
	    mTabHost.setup();
	    AddTab(this, this.mTabHost, this.mTabHost.newTabSpec(title).setIndicator(title));
	    // Each tab indicator gets the shared background, a margined title, a text size of 17 and
	    // black text.
	    for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++) { 
	        TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //for Tab Title
	        View v= mTabHost.getTabWidget().getChildAt(i);
	        v.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_tab_indicator));
	        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        lp.setMargins(20, 17, 20, 10);
	        tv.setLayoutParams(lp);
	        tv.setTextSize(17);
	        tv.setTextColor(Color.BLACK);
	        
	        
	    }
	    
	    // Re-registering the same listener on each call is harmless, because it replaces the
	    // previous one.
	    mTabHost.setOnTabChangedListener(this);
	  }

	  /**
	   * Selects the pager page with the current tab's index. mViewPager is assigned only after the
	   * tabs are built in onCreate, and any exception here is swallowed.
	   */
	  @Override
	  public void onTabChanged(String tag) {
		try{
			 int pos=this.mTabHost.getCurrentTab();
		    this.mViewPager.setCurrentItem(pos);
		} catch (Exception e) {
	      
	    }
	   
	  }
	  


@Override
public void onPageScrollStateChanged(int state) {
	
}
/**
 * This runs on every scroll step, not only when a page settles. It reads the pager's current item
 * rather than the position argument, then selects the matching tab and scrolls the strip to it.
 */
@Override
public void onPageScrolled(int position, float positionOffset,
		int positionOffsetPixels) {
	try{
		 int pos=this.mViewPager.getCurrentItem();
		mTabHost.setCurrentTab(pos);
		this.SetScroll(pos);
	} catch (Exception e) {
    
  }
}
@Override
public void onPageSelected(int position) {
	
}

/**
 * Marks the suggestion screen as history and hands navigation to GlobalVariables.GoBack with Main
 * as the source screen.
 */
private void GoBack() {
	GlobalVariables.History=GlobalVariables.Activities.WatchSuggest;
	GlobalVariables.GoBack(MainActivity.this,GlobalVariables.Activities.Main);
}
/**
 * Touching the dialog, cancelling it or pressing OK all lead to GoBack. The touch and OK paths
 * dismiss it themselves, while cancel has already dismissed it.
 */
private void ShowDialog(String message){
	Dialog dialog = new Dialog(MainActivity.this) {
		public boolean onTouchEvent(MotionEvent event) {
			GoBack();
			dismiss();
			return true;
		}
	};
	dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			GoBack();
		}
	});

	/** 'Window.FEATURE_NO_TITLE' - hides the title */
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.dialog_notification);
	TextView text = (TextView) dialog.findViewById(R.id.dlgText);
	text.setText(message);
		
	Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
	dialogButton.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		GoBack();
		dialog.dismiss();
	}
	});
	dialog.show();
}

/**
 * Inner class, so it reads the activity's current tabtitles and competition rather than copies of
 * them.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

	public SectionsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter caches the fragments it creates, so getItem runs only the first
		// time a position is needed.
		Fragment fragment = new TicketsFragment();
		Bundle args = new Bundle();
		if(tabtitles!=null){
			args.putString("EXTRA_TEXT", tabtitles[position]);
		}
		else{
			args.putString("EXTRA_TEXT", competition);
		}
		
		
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		// The page count comes from the same array as the tabs, so both have equal lengths.
		return tabtitles==null?0:tabtitles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabtitles==null?competition:tabtitles[position];
	}
}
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
/**
 * Returning to this screen always shows it with the drawer closed.
 */
@Override
protected void onRestart() {
	super.onRestart();
	if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
		mDrawerLayout.closeDrawer(mDrawerList);
		
	}
}
@Override
public void onBackPressed() {
	// super finishes this activity first. The same navigation as GoBack then starts from Main.
	super.onBackPressed();
	GlobalVariables.History=GlobalVariables.Activities.WatchSuggest;
	GlobalVariables.GoBack(MainActivity.this,GlobalVariables.Activities.Main);
}
@Override
public void onResume() {
	super.onResume();
	// Clearing the stream makes PlayerFullActivity.onResume route back to the main screen instead
	// of replaying.
	GlobalVariables.StreamURL=null;
}
/**
 * Opens a new instance of this activity for the given selection. The current instance is not
 * finished.
 */
private void ShowMainAct(String sport){
	GlobalVariables.History=GlobalVariables.Activities.WatchSuggest;
	Intent i = new Intent();
	i.setClass(MainActivity.this, MainActivity.class);
	i.putExtra("EXTRA_TEXT",sport);
	startActivity(i);
}
private void ShowResultsAct(){
	GlobalVariables.History=GlobalVariables.Activities.Main;
	Intent i = new Intent();
	i.setClass(MainActivity.this, ResultsActivity.class);
	startActivity(i);
}
/**
 * Launches the home screen in a new task, so the app goes to the background without finishing.
 */
private void ShowDesktop() {
	Intent startMain = new Intent(Intent.ACTION_MAIN);
	startMain.addCategory(Intent.CATEGORY_HOME);
	startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	startActivity(startMain);
	
}
private void ShowHiddeDrawer(){
	if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
		mDrawerLayout.closeDrawer(mDrawerList);
		
	} else {
		mDrawerLayout.openDrawer(mDrawerList);
	}
}


//*************MENU**********************
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    // android.R.id.home is the app icon enabled in onCreate.
    switch (item.getItemId()) {
        case android.R.id.home:
            ShowHiddeDrawer();
            break;
        case R.id.action_tickets:
        	GlobalVariables.History=GlobalVariables.Activities.WatchSuggest;
			// The selection is stored globally rather than passed as an extra before redirecting
			// to Main.
			GlobalVariables.CategorySelection="Moje karte";
        	GlobalVariables.RedirectToActivity(MainActivity.this,GlobalVariables.Activities.Main);
            break;
        case R.id.action_exit:
        	GlobalVariables.ShowExitDialog("Izađi iz aplikacije",MainActivity.this);
            break;
        default:
            break;
    }

    // Returning true for every item, unknown ones included, reports each selection as handled.
    return true;
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    // Runs again after each drawer open or close because of invalidateOptionsMenu.
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
}
}
