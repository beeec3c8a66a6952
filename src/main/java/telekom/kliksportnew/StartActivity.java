/*
 * Launch screen that resets shared static state, checks the connection and starts background loads
 * before handing off to the main page. onCreate stops early when there is no connection or WiFi is
 * active. Otherwise AuthenticationAsyncTask checks the app version and stores the access token.
 * CompetitionsAsyncTask reloads the competition list when it is missing, empty or more than five
 * minutes old, then opens WatchSuggestActivity; a usable cached list opens that page at once. Both
 * tasks read and write static fields on GlobalVariables and AllMatches, which other screens share.
 */
package telekom.kliksportnew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StartActivity extends Activity {

	/**
	 * Set when the launch intent asks to exit; it stops the main page from opening here and after
	 * loading.
	 */
	private boolean exiting;
	/**
	 * Set when the connection check fails, so onCreate returns before starting any background
	 * task.
	 */
	private boolean close;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);
        
        this.exiting=false;
        this.close=false;

        // Static fields outlive this activity within the process, so each launch clears these
        // flags first.
        AllMatches.errorOccured=false;
        AllMatches.ticketBought=false;
        AllMatches.SelectedCompetitonId=0;
        GlobalVariables.HasMachesPageLoaded=false;
        GlobalVariables.IsDiagnoseOccured=false;
        
        BitmapCache.InitializeCache();
        
        SetScreen();                
        
        try{
	        Bundle extras = getIntent().getExtras();
	        // A missing extras bundle counts as an empty string, so a plain launch never takes the
	        // exit path.
	        String selectedFromList=  extras !=null ? extras.getString("EXTRA_TEXT", "") : "";
	        // An EXTRA_TEXT of Izlaz sends the user to the home screen. onCreate keeps running,
	        // but exiting stops it from opening the main page.
	        if(selectedFromList.trim().equals("Izlaz"))
	        {
	        	this.exiting=true;
	        	ShowDesktop();
	        }

        //Scans active network parameters - wifi is not supported -> close
		 ConnectivityManager cm = (ConnectivityManager) getSystemService( Context.CONNECTIVITY_SERVICE );
		 NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		 // With no connection getActiveNetworkInfo returns null, which closes the app as WiFi does.
		 if ( activeNetwork == null || activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ){
			    // Clearing lastGet and the cached lists forces a full reload on the next launch.
			    GlobalVariables.lastGet=null;
        		AllMatches.competitons=null;
        		AllMatches.availableMatches=null;
				
        		this.close=true;
           		Close();
				// The toast uses the application context because this activity has just been asked
				// to finish.
				Toast.makeText(getApplicationContext(), "Klik SPORT aplikaciju možete da koristite samo u okviru mt:s mreže. U podešavanjima odaberite APN gprswap. Isključite WiFi. Za više informacija u vezi sa podešavanjem pozovite korisnički servis na 064/789."  , Toast.LENGTH_LONG).show();        
		 }
		 
		if (GlobalVariables.lastGet!=null){
			Calendar cal = Calendar.getInstance();
			long curr = cal.getTimeInMillis();
			// This is the age of the last fetch in milliseconds, and 300000 ms is five minutes. A
			// fetch 360000 ms old drops both lists, so the check below reloads them.
			long timediff = curr- GlobalVariables.lastGet.getTimeInMillis();  
			if (timediff>300000){
        		AllMatches.competitons=null;
        		AllMatches.availableMatches=null;		
			}
		}

		
		// Returning here stops a closed activity from starting the authentication request or the
		// competition load.
		if(this.close){
			return;
		}
		new AuthenticationAsyncTask().execute();
        }catch(Exception e){
        	return;
        }
        
        try{
            // A null or an empty list starts a fresh load, and the task opens the main page when
            // it finishes. A cached, non-empty list opens the page right away.
            if(AllMatches.competitons==null){
            	new CompetitionsAsyncTask().execute();
            }else if (AllMatches.competitons.size()==0){
            	new CompetitionsAsyncTask().execute();          	
            }else 
            	if(!this.exiting){
            		OpenMainPage();            		
            	}
        }
        catch(Exception e){
        	// The inner try stops a failing toast from crashing onCreate.
        	try {
				Toast.makeText(getApplicationContext(), "Result:Error+"+e.getMessage(), Toast.LENGTH_LONG).show();
			} catch (Exception e1) {
			}        	
        }
        
                
    }
	
	/**
	 * Returning to this activity after it was stopped finishes it, so the launch screen is not
	 * shown again.
	 */
	@Override
	protected void onRestart() {
	    super.onRestart();
	    this.finish();
	}
	


	
    
	/**
	 * Opens the launcher's home screen in a new task, moving the app to the background without
	 * finishing this activity.
	 */
	private void ShowDesktop() {
	final Intent startMain = new Intent(Intent.ACTION_MAIN);
	startMain.addCategory(Intent.CATEGORY_HOME);
	startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	startActivity(startMain);
}
	
	
	/**
	 * screenWidth and screenHeight are whole inches from integer division, e.g. 720 px / 320 dpi =
	 * 2 (2.25 truncated). On any exception they fall back to 3 by 4, and the pixel sizes keep
	 * their earlier values.
	 */
	private void SetScreen(){
		try{
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			GlobalVariables.screenWidth = metrics.widthPixels / metrics.densityDpi;
			GlobalVariables.screenHeight = metrics.heightPixels / metrics.densityDpi;
			
			
			GlobalVariables.screenWidthPixel=metrics.widthPixels;
			GlobalVariables.screenHeightPixel=metrics.heightPixels;
			
		}catch(Exception e){
			GlobalVariables.screenWidth=3;
			GlobalVariables.screenHeight=4;	
		
		}
		
	}
	

	private void OpenMainPage(){
    	// Sets History to Start before the page opens.
    	GlobalVariables.History=GlobalVariables.Activities.Start;
    	Intent i = new Intent(getApplicationContext(),WatchSuggestActivity.class);    	
		i.putExtra("EXTRA_TEXT", "Preporučujemo");
		startActivity(i);
	}
	
	private void Close(){
    	this.finish();		
	}
	
    
    /**
     * Checks the app with the server off the UI thread, then reacts on it: a failed check closes
     * this activity, while an outdated version only shows a warning.
     */
    private class AuthenticationAsyncTask extends AsyncTask<Void, Void, ApplicationInformation> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();            
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(ApplicationInformation appInfo) {
            super.onPostExecute(appInfo);            
            String msg = "";
             
            try{
        		// A failed check shows the same connection toast as onCreate and closes. A passed
        		// check with an old version shows the update toast and lets loading go on.
        		if (!appInfo.ErrorOccured){
                	
                	if (GlobalVariables.IsLatestVersion){     
                		msg += GlobalVariables.Username;   
                	} 
                	else{
                		Toast.makeText(getApplicationContext(), "Nemate poslednju verziju aplikacije, Skinite novu verziju i instalirajte je."  , Toast.LENGTH_LONG).show();
                	}
        		}       	
        		else{
					Toast.makeText(getApplicationContext(), "Klik SPORT aplikaciju možete da koristite samo u okviru mt:s mreže. U podešavanjima odaberite APN gprswap. Isključite WiFi. Za više informacija u vezi sa podešavanjem pozovite korisnički servis na 064/789."  , Toast.LENGTH_LONG).show();                	
                	Close();
        		}                	
        	}
        	catch(Exception e){
               	Close();
        	}
            
        }

        @Override
        protected ApplicationInformation doInBackground(Void... params) {
            // Always asks for the proxy from GlobalVariables, which RestClient applies only when
            // proxyIP is non-null.
            RestClient rst = new RestClient( GlobalVariables.mainUrl+"/api/auth/ChekApp?versionCode=1&operatingSystem=Android",GlobalVariables.proxyIP,GlobalVariables.proxyPort);
	        ApplicationInformation appInfo = rst.TryGetAppInformation(true);
	        
	        
	        if (!appInfo.ErrorOccured){
	        	// The token is stored before the version check, so it is kept even when the
	        	// version is outdated.
	        	GlobalVariables.accessToken = appInfo.AccessCode;
	        	
	        	// Unless the server also sends -1, a failed package lookup counts as an outdated
	        	// version.
	        	int versionCode = -1;
	        	try {
	        		versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
	        	} catch (PackageManager.NameNotFoundException e) {
	        		e.printStackTrace();
	        	}

	        	if ( appInfo.VersionCode==versionCode){
	        		GlobalVariables.IsLatestVersion=true;	        		
	        		
	        		// Username gets a fixed value only when MsisdnRecieved is true and the
	        		// versions match; otherwise it keeps its earlier value.
	        		if (appInfo.MsisdnRecieved &&!appInfo.ErrorOccured){
	        			GlobalVariables.Username="dummy";
	        		}
	        	}
	        	else{
	        		GlobalVariables.IsLatestVersion=false;
	        	}	        		
	        }	        

	        return appInfo;
        	
        	
        }
            	
    }    

    
    /**
     * Loads competitions off the UI thread and publishes them, with their sport names, to
     * AllMatches for other screens.
     */
    private class CompetitionsAsyncTask extends AsyncTask<Void, Void, List<Competition>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<Competition> competitions) {
            super.onPostExecute(competitions); 
        	// Runs on the UI thread after loading ends, whether or not it succeeded; an exit
        	// start opens no page, as with lists that are still fresh, nor does a failed app check
        	// that has closed this activity.
        	if(!exiting && !isFinishing()){
        		OpenMainPage();
        	}

        }

        @Override
        protected List<Competition> doInBackground(Void... params) {
            RestClient rst = new RestClient( GlobalVariables.mainUrl+"/api/sport/GetCompetitons?accessKey=YOUR_ACCESS_KEY"	,GlobalVariables.proxyIP,GlobalVariables.proxyPort);
            List<Competition> competitions = rst.TryGetCompetitions(true);
            
	        //------------SET COMPETITIONS    
            if (competitions!=null){
            	AllMatches.competitons=competitions;
            	
            	// Collects each sport name once, in first-seen order: competitions with sports A,
            	// B, A give [A, B].
            	AllMatches.Sports=new ArrayList<String>();
            	for(Competition c:competitions){
            		if (!AllMatches.Sports.contains(c.SportName)){
            			AllMatches.Sports.add(c.SportName);
            		}
            	}
            	
            	AllMatches.errorOccured=false;
            }
            else{
            	AllMatches.errorOccured=true;
            }
	        
	        return competitions;
        }
            	
    }

}
