/*
 * Fetches JSON from one server URL with an HTTP GET and maps it into the app's data objects. Every
 * public method goes through GetHttpResult, which returns the body as one string, or null on a
 * request error or an HTML page. The callers parse that string with org.json and turn any failure
 * into an error flag, a fallback message or an empty list. GetHttpResult clears connUrl after its
 * request, so each instance serves a single call, and StartActivity builds a new client for each
 * request.
 */
package telekom.kliksportnew;

import android.annotation.SuppressLint;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class RestClient {
    private String connUrl;
	
	
	/**
	 * The proxy is used only when a proxy host is set and the caller asks for it; the one-argument
	 * constructor leaves this null, so that client always connects directly.
	 */
	private String proxyIP;
	private int ProxyPort;
	
    
    public RestClient(String Url){
        connUrl = Url;        
    }
    
    
    
    public RestClient(String Url,String proxy,int proxyPort){
        connUrl = Url;        
        proxyIP=proxy;
        ProxyPort=proxyPort;
    }
   
    
    public ApplicationInformation TryGetAppInformation(boolean useProxy){
    	return GetAppInfo(useProxy);    	 
    }
    
    /**
     * Needs VersionCode, accessToken and MsisdnRecieved in one JSON object. A null body, malformed
     * JSON or any missing key sets ErrorOccured, and fields read before the failing key keep their
     * values.
     */
    private ApplicationInformation GetAppInfo(boolean useProxy){
    	String response = GetHttpResult(useProxy);
    	ApplicationInformation ai = new ApplicationInformation();    	
    	if (response!=null){
     		try{
	    		JSONObject jObject = new JSONObject(response);
	    		ai.VersionCode = jObject.getInt("VersionCode");
	    		ai.AccessCode = jObject.getString("accessToken");    		
	    		ai.MsisdnRecieved = jObject.getBoolean("MsisdnRecieved");
	    		ai.ErrorOccured =false;
     		}catch(Exception e){
     			ai.ErrorOccured =true;
     		}
    	}    	
    	else{    		
    		ai.ErrorOccured = true;
    	}
    	return ai;
    }
  
    /**
     * Follows the same pattern as GetAppInfo, but the failure flag is IsCorrect. On success it
     * takes the server's own IsCorrect value, so a response that parses can still be marked
     * incorrect.
     */
    public UserInfo TryGetUser(boolean useProxy){    
    	UserInfo ui = new UserInfo();
    	String response = GetHttpResult(useProxy);
    	if (response!=null){
    		try {		
				JSONObject jObject = new JSONObject(response);
  
	    		ui.IsLight = jObject.getBoolean("IsLight");
	    		ui.Token = jObject.getString("Token");
	    		ui.Username = jObject.getString("Username");
	    		ui.AdditionalInfo = jObject.getString("AdditionalInfo");
	    		ui.IsCorrect = jObject.getBoolean("IsCorrect");
			} catch (Exception e) {
		    		ui.IsCorrect =  false;
			}	    		
    	}
    	else{
    		ui.IsCorrect =  false;
    	}
    	
    	return ui;    	 
    }
    
    public List<Competition> TryGetCompetitions(boolean useProxy) {    	
    	return GetCompetitionList(useProxy);
    }
    
    public List<Match> TryGetMatches(int competitionId, boolean useProxy) {    	
    	return GetMatchesList(competitionId,useProxy);
    }
    
    public List<Ticket> TryGetTickets(boolean useProxy) {    	
    	return GetTicketList(useProxy);
    }
    
    /**
     * Tells two failures apart by message. A null body (request error or HTML page) gets the
     * else-branch text. A body that fails to parse, including the empty string a 403 produces,
     * gets the catch-branch text.
     */
    public Reply TryGetReply(boolean useProxy){    
    	Reply res = new Reply();
    	String response = GetHttpResult(useProxy);
    	if (response!=null){
    		try {		
				JSONObject jObject = new JSONObject(response);			
	    		res.TicketId = jObject.getLong("TicketId");
	    		res.ResponseCode = jObject.getInt("ResponseCode");
	    		res.Message = jObject.getString("Message");
	    		res.Result = jObject.getBoolean("Result");
	    		res.AdditionalInfo = jObject.getString("AdditionalInfo");
	    		res.AdditionalValue = jObject.getInt("AdditionalValue");
			} catch (Exception e) {
				res.Result = false;
				res.Message ="Greška pri dobavljanju podataka";
			}	    		
		}
		else{
	    		res.Result = false;
	    		res.Message ="Greška u mrežnoj komunikaciji";			
		}    	
		return res;    	 
	}

	/**
	 * Expects a bare JSON array of objects with Title and TableContent. Returns an empty list
	 * rather than null when the body is null or not an array. If an element fails partway through,
	 * the items already added are still returned.
	 */
	public List<Result> TryGetResult(boolean useProxy) {
	    	
	    	List<Result> results = new ArrayList<Result>();
	    	String response = GetHttpResult(useProxy);    	  	
    		try{
    	    	if (response!=null){
    	    		
    				
    				JSONArray jArray = new JSONArray(response);
    				for(int i=0; i<jArray.length();i++){
    					JSONObject p = jArray.getJSONObject(i);
    					Result  result = new Result();
    					result.title =  p.getString("Title");
    					result.content =  p.getString("TableContent");
    							
    					
    					results.add(result);
    				}
    	    		return results;	
    	    	}
    		}catch(Exception e){
    			
    		}
    		
    		return results;			
    	    	
	}
	
	/**
	 * Sends the request for its effect only; any body is discarded.
	 */
	public void SendComment(boolean useProxy) {
  	  GetHttpResult(useProxy);
	}

	/**
	 * Maps a bare array to Competition objects, with Title going into Name. The same empty-list
	 * and partial-list rules apply as in TryGetResult.
	 */
	private List<Competition> GetCompetitionList(boolean useProxy) {
    	
    	List<Competition> competitions = new ArrayList<Competition>();
    	String response = GetHttpResult(useProxy);    	  	
		try{
	    	if (response!=null){
	    		
				
				JSONArray jArray = new JSONArray(response);
				for(int i=0; i<jArray.length();i++){
					JSONObject p = jArray.getJSONObject(i);
					Competition  competition = new Competition();
					competition.Id =  p.getInt("Id");
					competition.Name =  p.getString("Title");
					competition.SportName =  p.getString("SportName");
					competition.CompetitionImage=p.getString("CompetitionImage");
							
					
					competitions.add(competition);
				}
	    		return competitions;	
	    	}
		}catch(Exception e){
			
		}
		
		return competitions;			
    	
	}

	
	
	/**
	 * Same contract as GetCompetitionList, but expects an object holding a "Matches" array rather
	 * than a bare array.
	 */
	@SuppressLint("SimpleDateFormat")
	private List<Match> GetMatchesList(int competitionId, boolean useProxy) {    	
		
    	List<Match> matches = new ArrayList<Match>();
    	String response = GetHttpResult(useProxy);    	  	
		try{
	    	if (response!=null){
	    		
				JSONObject jObject = new JSONObject(response);			
				JSONArray jArray = jObject.getJSONArray("Matches");
				 
				// The pattern has no time zone, so times are read in the device's default zone.
				// DateFormat.parse ignores trailing text, so a value with fractional seconds
				// parses with them dropped.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				
				for(int i=0; i<jArray.length();i++){
					JSONObject p = jArray.getJSONObject(i);
					Match  match = new Match();
					match.Id =  p.getInt("Id");
					match.Title =  p.getString("Title");
					match.PriceWithTax = p.getDouble("PriceWithTax");
					
					// A TimeOfGame that does not start with the pattern throws ParseException,
					// which ends the loop with the matches parsed so far.
					match.TimeOfGame =  format.parse(p.getString("TimeOfGame")); 					
					match.CompetitonId = p.getInt("CompetitonId");
					match.Sold =  p.getBoolean("Sold");
					match.AdditionalInfo =  p.getString("AdditionalInfo");
					
					match.HomeClubImage =  p.getString("HomeClubImage");
					match.GuestClubImage =  p.getString("GuestClubImage");
					
					match.IsRecommended =  p.getBoolean("IsRecommended");
					
					matches.add(match);
				}
	    		return matches;	
	    	}
		}catch(Exception e){
			
		}		
		return matches;		
    	
	}
	
	/**
	 * Works like GetMatchesList but reads the Tickets array, filling TicketId and some inherited
	 * Match fields. Sold, the images and the other Match fields keep their defaults.
	 */
	@SuppressLint("SimpleDateFormat")
	private List<Ticket> GetTicketList(boolean useProxy) {
    	
    	List<Ticket> tickets = new ArrayList<Ticket>();
    	String response = GetHttpResult(useProxy);    	  	
		try{
	    	if (response!=null){     		
				
				JSONObject jObject = new JSONObject(response);			
				JSONArray jArray = jObject.getJSONArray("Tickets");
				
				
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				
				for(int i=0; i<jArray.length();i++){
					JSONObject p = jArray.getJSONObject(i);
					Ticket  ticket = new Ticket();
					ticket.Id =  p.getInt("Id");
					ticket.TicketId =  p.getLong("TicketId");
					ticket.Title =  p.getString("Title");
					ticket.PriceWithTax =  p.getDouble("PriceWithTax");
					ticket.TimeOfGame =  format.parse(p.getString("TimeOfGame")); 
					ticket.CompetitonId = p.getInt("CompetitonId");
					
					tickets.add(ticket);
				}
	    		return tickets;	
	    	}
		}catch(Exception e){
			
		}
		
		return tickets;			
    	
	}
	

    
    
    /**
     * Builds a fresh DefaultHttpClient for each call, with a 25 s connect timeout and a 27 s read
     * timeout, and shuts it down afterward. Returns the body, an empty string for status 403, or
     * null when execute or reading throws or the body contains <html>.
     */
    private String GetHttpResult(boolean useProxy){
    	     
    	String res="";
    	boolean result = true;
    	HttpClient httpclient = new DefaultHttpClient();
    	
    	HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 25000);
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), 27000);
		if (useProxy && proxyIP != null){
			httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyIP, ProxyPort));
		}
    	HttpGet httpget = new HttpGet(connUrl);    	
    	httpget.setHeader("Content-Type", "application/json");
    	httpget.setHeader("Accept","text/html, application/xhtml+xml");
    	
    	
    	try {
    	  HttpResponse response = httpclient.execute(httpget);
    	  // Only status 403 skips reading the body; any other status has its body returned for the
    	  // caller to parse.
    	  if (response.getStatusLine().getStatusCode()==403){
    		  result=false;
    	  }
    	  if(result){
	    	  HttpEntity ht =    response.getEntity();          
	          BufferedHttpEntity buf =    new BufferedHttpEntity(ht);
	          InputStream is =    buf.getContent();
	           
				  // readLine drops line breaks, so the lines are joined directly, which JSON does
				  // not mind. InputStreamReader decodes with the platform default charset.
				  BufferedReader r =    new BufferedReader(new InputStreamReader(is));
				  String line;
				  while    ((line =    r.readLine()) !=    null) {
				      res +=line;
				  }
    	  }
    	} catch (Exception e) {
    	      // A failed request gives null, which callers treat as a network failure.
    	      res = null;
    	  }
    	httpclient.getConnectionManager().shutdown();
    	
    	
    	// An HTML page received in place of JSON is treated the same as a failed request.
    	if (res != null && res.contains("<html>")){
    		res=null;
    	}
    	
    	// Clearing the URL here makes the instance single-use: a later call on it has no URL to
    	// request.
    	connUrl = "";
	      
		return res;    
    }    
}
