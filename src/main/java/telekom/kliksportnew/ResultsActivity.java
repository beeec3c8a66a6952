/*
 * Shows result tables in a WebView on a screen that also has a navigation drawer and an action-bar
 * menu. onCreate sets up the action bar and drawer. It then either renders the tables already held
 * in the static AllMatches.tables, or shows a blocking progress dialog and starts ResultAsyncTask
 * to fetch a list of Result through RestClient. On success the task stores the list in
 * AllMatches.tables, clears AllMatches.errorOccured and calls RefreshWebView, which fills the html
 * template and loads it. On failure it only sets the error flag, so the next visit fetches again.
 */
package telekom.kliksportnew;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.regex.Matcher;

public class ResultsActivity extends Activity {
	
	/**
	 * Starts with an empty document and is filled later only by RefreshWebView, either straight
	 * from onCreate or after the background fetch completes.
	 */
	private WebView webv;
	/**
	 * Static so that onCreate, which creates it, and the inner task's onPostExecute, which
	 * dismisses it, share one dialog. It is assigned only when a fetch starts.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Data URI placed directly into the CSS background-image of html. The html field initializer
	 * reads this value, so this declaration must stay above html or the class will not compile.
	 */
	private String image = "data:image/jpeg;base64,/9j/4QAYRXhpZgAASUkqAAgAAAAAAAAAAAAAAP/sABFEdWNreQABAAQAAAAAAAD/4QMpaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wLwA8P3hwYWNrZXQgYmVnaW49Iu+7vyIgaWQ9Ilc1TTBNcENlaGlIenJlU3pOVGN6a2M5ZCI/PiA8eDp4bXBtZXRhIHhtbG5zOng9ImFkb2JlOm5zOm1ldGEvIiB4OnhtcHRrPSJBZG9iZSBYTVAgQ29yZSA1LjAtYzA2MCA2MS4xMzQ3NzcsIDIwMTAvMDIvMTItMTc6MzI6MDAgICAgICAgICI+IDxyZGY6UkRGIHhtbG5zOnJkZj0iaHR0cDovL3d3dy53My5vcmcvMTk5OS8wMi8yMi1yZGYtc3ludGF4LW5zIyI+IDxyZGY6RGVzY3JpcHRpb24gcmRmOmFib3V0PSIiIHhtbG5zOnhtcD0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wLyIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bXA6Q3JlYXRvclRvb2w9IkFkb2JlIFBob3Rvc2hvcCBDUzUgV2luZG93cyIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDoyRTUyOUUyQTZENzExMUUzQkNEMDhGQjIzRTU1OERFMyIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDoyRTUyOUUyQjZENzExMUUzQkNEMDhGQjIzRTU1OERFMyI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOjJFNTI5RTI4NkQ3MTExRTNCQ0QwOEZCMjNFNTU4REUzIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjJFNTI5RTI5NkQ3MTExRTNCQ0QwOEZCMjNFNTU4REUzIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+/+4AIUFkb2JlAGTAAAAAAQMAEAMCAwYAAA4SAAAySwAAQYT/2wCEABsaGikdKUEmJkFCLy8vQkc/Pj4/R0dHR0dHR0dHR0dHR0dHR0dHR0dHR0dHR0dHR0dHR0dHR0dHR0dHR0dHR0cBHSkpNCY0PygoP0c/NT9HR0dHR0dHR0dHR0dHR0dHR0dHR0dHR0dHR0dHR0dHR0dHR0dHR0dHR0dHR//CABEIAyAB4AMBIgACEQEDEQH/xACAAAEBAQEBAAAAAAAAAAAAAAAAAQIDBgEBAAAAAAAAAAAAAAAAAAAAABAAAgICAgIDAQEBAAAAAAAAAAERAiESIgMxQRAyEyMzoBEAAgICAgMBAQEAAwEAAAAAABEBIRASQYExUWECMEAgcHFQEgEAAAAAAAAAAAAAAAAAAACg/9oADAMBAAIRAxEAAADzgAAAABQCgUChQWUKFCVRKCiUEoAzVJKEozQkogM0JKIsIDJCgJQQpQmiVCqLJommS20SbM6ZLaLmbM7czTQZnQxtzK3BmbM6cytwYmzNvMrUGZozbgNQkUwQUEUWAtEmzOmStUZnQx0mC3VLjPUx0nM06C8p2OfWci3oLyz2OfWcTToLxnY5dZyK6QvKdTntyLOgnN0Oe3MNwYaOdgAsUmpCqLJom8wq0uZsm5kXQ1ibM9c4K2Nc50MdsYK2Ncp0MdscytjXKdDHScw2LybMdM4DcLzaMbmA0GGjkAAUWBQsUWUFLFJvIVSxSbyCjWVJvIKNYUm8wKLlSayIouKJUIsLkJUIsLmw5gAUBQBQqaJYLUKaJc0tuSpsiC25KmyMi3XM1GzLNFuDWWzKQrWCxoygluRGjKAuTnLSWBbCxoM0aZNZuyXFG7g1l0JcB0vM3h1IwJ1vI6c71I5iddcTpyvYy5iddcTfO9TLmJ01yNc9dDMyM9NcjXPWzMgzu8zBQlJpCxoXIbZNZbFxSdGDeL0JcCdWDfLXUjAz2vI6ctdSTAz2vI6cddSOYz2vI3y10JMDPXXI1y3skyMdbzNct6JJDO9czmUAUBRYJoLFKgaQ1lorIbkNZtKyJ0kNYugyJ0mTWNUszTO2TWLoSDO2TWLRIJpkuNUiDOrk5gAWUAoFlFQtlCaBDQFzoENAJoi5NAJQQoCUS5KsCUi5LKIlIuSywRTjUKoRRWS2i5mzO5ktouZsmpg1aLnPQz0zg00LjPUzuczTQuM9TG5zNNwuM9DO5zK2GM9DOnMrcGJ0MacytBho46kKouWjO5krQuZsz0zkrVLidDHSYF2LznUx0nMroLynUx1zzK6C8p1OfWciugvKdTn1nIXpC8p1OfScw6QvOdDn0nMrcLzbONgKLJompCqLlompBaNYaJvOStDWJsz0zkqjfObM9M5Fo3zmzPTGStQ1zaM9M5DQ1zmibzkNQ1zaM7zkNQuGjlYFlAFlAKBZQCpRYFlLAazQCywazQCwFgAsBYICwAIC5olgSwsDmUIFsLGiXNFQsaCBpk1GgyLpk1lsjIumTWWyMhq4NSbIyGrg1lsjIW4NZbJIFuDWWiMhbkzm0IGmTWboMhq5NYuyXFJu4NYvQjFJ0vM3zvQjFJ0vM3zvUywJ1vI3zvUkwJ01yN870IwJ0vM1z1skyJvXM1z1syyJu8yZtCBpC5ugzSbZNZaKyJtk3hsMidGDeLorAnRg3zuwyJ0YNYuxMjPS4Nc9aDAnRg1i6DMJu4NYuhMibZMFCUmoLFFgWCyioFC5oqBqC5tCBqQ1mioJqC5oqCaguaLEFQuaKglQuaLAlQxYFAlFQoCaJUKCyaBClEmgQoLJolZKoM6Bk0BJolZKoSaIQsoSaIQKElMVkqi5mzOmSqLmbJqZKtGZszuYNNBmbM7mC3QZz0M7nM00LjPQzuYK0LjPQzuczTQYnQzqYK0GZszqYK0GZs51kqi5aM7mSqLlozuZKtLibM7mRdC4mzO5grQ1zbM7mCtC4mzO5grQuJszuYF0LzbMbmCtC4mzG5kNC4mznYCi5UWAouVFgKLlRZCqLlRakFDWZompkqi5UmpAouVJqQLDWFJqQKLlSWQKLlTAAKQoAKQoAKQqUJQsFlCCkKlCULAUgBCpQgpCpSALAlCCywzGggVCxolyGkLGiIGmTWWyIGmTWWgyGrg1lsjIauDWbojIauDWWyMhq4NZaEgW5Lm6IyGmSS0IJq5Lm6DNJq5Lm6DIm7g1m6Igm2TWLsjIm7g1i7IyJu4NYuyMibuDWLsjIm7g1i7IyJu4NYuyMibuDWLsjIm7g1i7JIJq5Lm6IyJu4JLQgVCxSs0mkLm0IGkLm0IJuQsaDIaZNZaDNJpC5tDNJpk1loMhpk1i6EgmkLm0IJbkgAFgsoAAAqBZQABYLAqBZRKAJQSgCUEoAlgsCoAAAJYIQoLJolQKCUWQqhJolZLQslFkKoSaJWSqEmiVkqhJolZKoSaJWSqEmiVkqhJolZKoSaJWSgslJWSqEmjGpA0EmiVkqi5miakDQZaJqZKouZompkrQZmzOmQ0LhozuZDQuGjOmCtBmbM6YK1C5miamRaGWjGpCgsmiakCi5UmpBQsmiamSqLlSakCjWFJvMFouGiamRaLhozuZDULlSakCi5UmpkqhloyACwFgAsUlQoLAWACwFgKEUlQULlRZBQuVJUChFJUCwsBYALAiUAAFIBULFCCkKlACwFIBULFCBULFCBULFCAsBSALAAgpBFCBbksaJc0mkLFCBbksaIgW5LGgyGmTWWgyGmTWWgyGmTWWgyGmTWWhIFuSxoiBbkRoiBbC5tCCaQubQgmrkuboiBpk1loM0mkLm0IJpC5tCCaQubQgmmTWWgyGmS5uiIJq5EUJSUEoAmoLFCBULFCBULKAJQSiwJqC5osCagSgCUEoIFQsUIFQgKAlAAAAAAAKCWUEKAlBCgJQQoCUEKAlBCgJQQoCUEKAllEsAAJUChFJUFAlFkKCyaJWSqEmiVkqhJolZKoSaJWSqEmiVkqhJolZKoSaJWSqEmiVkqhJolZKoSaM1AoRSVAouWjOpA0GWiVkqhJolZKoSaJWSqLmaJqZKouZompkqi5miamSqLmaJWSqEmiVkWhlozUChFJUCi5UWQoLJRYALFJUChFJUChFJUChFJUChFJUChFJUChFJYALJSWACwFCUAAAAAAAFgAsBYALAWACwFgAsBYAAAAAIUgFQsUIFQsUIKQqUAAFIAsBSALAUgCwFIAsBSAAAIKQS0IFQsUIFQsUIFuSxoiBbksaIgW5LGiIGmSy0SBpksaEgW5LGiIFuSxoiBbksUIFQsUIFQsUIFQsUJSaZLLQgmkLm0IJpC5tCCaQubQgmkLm0QJbksoIFQAAWCxQgVCxQgUEoAlBKAJQSgCUEoAlBKAJQSgCUEoAlQAAAALAUlQKCUEKAlBCgJQQoCUEKAlBCgJQQoCUEKBFIQoLJRZCqEUlQKEUlQKEUlQKEUlQKEUlQKEUlQKEUlQKEUlQKEUlQKEUlkKCyaJUChFJUChFJUChFJqQKEUmpAouVJqQKLlSakChFJqQKEUlQKEUgALAWACwFgKEUlQKEUlQKEUlQKEUlQKEUlQKEUlQKEUlQKEUgAAAAAAAAAALAWUgLLBZSAssKlECywWUgLLBZSAssFgAAAAAAALAUgCwFCBULFCBULFCBULFCBULFCBULFCBULFEAsP//aAAgBAgABBQD/AJ3P/9oACAEDAAEFAP8Anc//2gAIAQEAAQUAifiIIn4iCJ+IgifiIEp+I1EtiSNRV2JHXQVdyR1VBVVyR0XWKi7Ccui6xUXYTl0XWKi7TbLouoVF2m2XRdQqLtNsui6xUXYTl0XWKi7CR0XWKq7CR1VBV3JHXQVdyR11I2JGtTwQeTwQeTwQeTwQeTwan2Pqan2PqaH3PoaH3P8AM/M/0P8AM/M/0P8AM/I/1P8AI/I/1P8AI/I/1P8AI/I/1P8AI/I/0P8AM/M/0P8AM/M+59DQ+59DQ+x9TU+xE/EQRPxEET8RBE/CUDU/CTqNOxOEnUdXYnFauo6u5OK1dC1XcnFaujtV9jnFaPrdqPsc4pR9bvR9jnFKW63ej7HOKUt1u9H2OcVo+t3o+xzitH1u1X2OcVo6O1XdzitXQtV3JwquharuThVdRp2PSTqLBA8iwQPIsEDyLBGXkrghzbJXBDm3JU4rVzfkqcVq5u9lSaLV7Xbuutui1tt2N3XW3Ra227G7rrbotLbdjd11t0Wltuxu6626LS23Y3ddbdFrbbsbuutui1tt2N3VJotXtd7Kk1Wrm/JV4rVzbkq8VDm2RnpDPSGekMnFfNsk4ph3y5xTDvlzx68Pslvbj1Np9rbe3HqbT7W29uHS2n3Nt7cOltW7m7Pbh0t1t3N2e3Dpbrbubs9uHS2rdzbe3DqbT7m29uHU2n2tt7cettPsbb249cp9mXPGmHfLnFcNHtiPbEe7Mqyc2eKPE5u8UeJzd4o8Tm7xR4nld4o8TyunV4615dj1c3a6u15djx1vE8rvFHieXY8dbxty7bdTlx662Kl+x6ubtZV/tkbuvbi6V+1f7cx/b9z/bz5cXdNHdqvtO7dx2trtj11vF3+19s3ybH/brs+12uP0/dZfbjbfu7jZut33f7Y5l3q6jmLL/ktyVbbr2/V1f/8AXLLbyVMdnjm11WP7Mfbzdx1rbcf1dZb9rtKxu6mp7lxtnvebtsd32ddL2vT/AKq9XHmxjY+k9u7+/wAjr/Ze9zeFx/2vXtzP2u9N9YuqUUVVHlfW/V+qKKj8ePFmfqJ1kO/T9dsYvGuUcnbr+ofvT+x/1W39L2NW7u67u/2N/fyv19/S9HpLu+rZ9f0vbP8AH2z0+Wvqy2OV/SevjP7Xo+v2Nf6z18TfqzJ2vS/Zdvhr3o9Lqfs9L2ev+n7PX6XH/XY13fz6XtxN16ejq/s+1ryv9j/ntvb+/X9m9d9fdi6l/QtxXvrfYvl7vrzW12O71n7mX+pBe31f1d+T/2R0vuV9nf8A2vf+rtW+t2v/AH/rXf1v7Ot3P9xWv8yH9zvb+zV/Je5cfsf78XHtfsrnvvd39zb4Y+u/xv8A9v8ASvdefX1eK+t92X+Tfa8WvlPv19fXxQ8n7X+Y7HX9i6x6ruul+f1PzT+M9g4d7fQ7e7+31n77u/3d3T+p39v+x/ua8/8AWXf6sL/mPfo7/Ub2h/dPnk9/ovV6XTKv4W9v/oLvXmfV1l/13eU+rJ6v/wCh/X9j1H/J8nD/AI3ui+xH/ZP+ne6p+h7KK/4ftaV0nfPV+j9r1nbc/wBs7Nf6L2f23p9v0+N9v/nf7f8AjL5/47+vTpx9fR/qve/HY+7/AOjfr/afbfZer2f9s/xvX2+tt3P9P+X+y/3X/c/H/Zf+0Y/P+mt/VPt/X2+u/wDn/wDv+7+v/F/6F/t/+9/7n/4/1/8A7f8A3n/V/wCn/wB3+z/9T/0/+X/4T/9/9/8A0eN/f/8Agf6n/Zt3+f8A+j/eH3v93/8AZ/6v3/8AS/8Av/8An/8Ade//AIr/AKzf/wB7/wD+T/zv/v8A0P8A/wCQ/wB3/wBT/wDs/wDmf+D/APjP/jz/AP8A4/wDd/X/AM//AKv/AMj/AN0P/SP9X/8AcAP/AJz3/wDnf/6/f+V/+f8A/Ov9r/8Aj/v/AFP/AOvfVf8A2P8A4f8A/Zn9W/8AzP8A+L/wf/rf/a/+r/8A/T/8L/4n8A//APyf/iv+P/8A/wD5n/z/APlf/H/+B/8A/wAL/wCV/wDx/wD5f/yv/j/+R/8Aw/8A8p/5/wD/AJf/AMr/AOP/APkf/wAP/wDKf+f/AP8Akf8A8v8A+V/8f/8A5H/8P/5T/wA//wD/AFh//9oACAECAgY/AO5//9oACAEDAgY/AO5//9oACAEBAQY/AP8A+Eln/9k=";
	private String html = "<html><head><meta http-equiv='Content-Type' content='text/html;charset=utf-8' /><style type='text/css'>body{background-image:url('"
			+ image
			+ "');background-repeat:repeat;color:#fff;} table{border-width:1px;border-color:#edebec;border-style:dotted;font-size:12px;width:100%;} td{text-aligment:left;border-left:1px dotted #edebec;} th{text-aligment:left;background-color:#555;color:#fff;} a.link{color:#ffffff}</style></head><body><br/><div style='position:absolute;top:0px;left:0px;z-index:1;'>@content</div></body></html>";
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Builds the whole screen, then decides whether a network fetch is needed. The drawer toggle
	 * is created here but synced later in onPostCreate.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		webv = (WebView) findViewById(R.id.webResult);

		// Shows a blank page right away, so the view has content before the tables arrive.
		webv.loadData("<html></html>","text/html;chartset=UTF-8", null);
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
		bar.setIcon(R.drawable.ic_launcher_inv);
		getActionBar().setTitle("Statistike");
		
		// The adapter shows GlobalVariables.MainList(), but the click handler reads
		// GlobalVariables.mainMenuList at the clicked position, so both lists must have the same
		// order and length.
		String[] menuList = GlobalVariables.MainList();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setAdapter(new ArrayAdapter<String>(this,
                R.layout.drawer_list_item, menuList));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				String s= GlobalVariables.mainMenuList[position];
				s=s.trim();
				
				// Uses the non-short-circuit operator, so all four contains checks always run.
				// These four labels are stored in CategorySelection before MainActivity opens,
				// while labels that reach the final else open MainActivity without changing it.
				// The order of branches matters: a label matching one of these is never tested for
				// "Statistike" or "Izlaz".
				if(s.contains("Datum") | s.contains("Cene ulaznice") | s.contains("Moje karte") | s.contains("Preporučujemo")){
					GlobalVariables.CategorySelection = s;
					ShowMainAct(s);
				}else if(s.contains("Statistike")){ 
					// Starts a new instance of this same activity on top of the current one rather
					// than reusing it.
					ShowResultsAct();
				}else if(s.contains("Izlaz")){ 
					ShowDesktop();
				}else{
					ShowMainAct(s); 
				}
			}
		});
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // setHomeButtonEnabled exists only from API 14, hence the version check.
        if(android.os.Build.VERSION.SDK_INT > 13) {
        	getActionBar().setHomeButtonEnabled(true);
        }
        
        // Ties the drawer to the action-bar home icon. Both callbacks invalidate the options menu
        // so it is rebuilt each time the drawer opens or closes.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_text,  /* "open drawer" description for accessibility */
                R.string.drawer_text  /* "close drawer" description for accessibility */
                ) {
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        if(android.os.Build.VERSION.SDK_INT > 13) {
        	getActionBar().setHomeButtonEnabled(true);
        }
        // Registering the toggle as the drawer listener is what makes its open and close callbacks
        // and icon state follow the drawer.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        
        // Makes sure the screen opens with the content visible rather than the drawer.
        if(mDrawerLayout.isDrawerOpen(mDrawerList)){
        	mDrawerLayout.closeDrawer(mDrawerList);
        }
        
        // AllMatches.tables is static, so it acts as a cache across instances. On a first visit,
        // or after a failed fetch left it null, the dialog appears and the task runs; otherwise
        // the cached tables render immediately with no network call.
        if(AllMatches.tables == null){
        	progressDialog = ProgressDialog.show(ResultsActivity.this, "", "Učitavanje u toku...", true);
    		progressDialog.setCancelable(false);
        	new ResultAsyncTask().execute();
        }else{
        	RefreshWebView();
        }
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		if(GlobalVariables.History==GlobalVariables.Activities.WatchSuggest){
			GlobalVariables.History = GlobalVariables.Activities.Start;
		}else{
			GlobalVariables.History = GlobalVariables.Activities.WatchSuggest;
		}
		GlobalVariables.GoBack(this, GlobalVariables.Activities.Recomm);
	}
	
	/**
	 * Opens MainActivity and passes the chosen drawer label as the EXTRA_TEXT extra.
	 */
	private void ShowMainAct(String sport){
		Intent i = new Intent();
		i.setClass(ResultsActivity.this, MainActivity.class);
		i.putExtra("EXTRA_TEXT", sport); 
		ResultsActivity.this.startActivity(i);
	}
	
	private void ShowResultsAct(){
		Intent i = new Intent();
		i.setClass(ResultsActivity.this, ResultsActivity.class);
		ResultsActivity.this.startActivity(i);
	}
	
	/**
	 * Called from the action-bar home icon and flips the drawer between open and closed.
	 */
	private void ShowHiddeDrawer() {
		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		}
		else {
			mDrawerLayout.openDrawer(mDrawerList);
		}
	}
	
	/**
	 * Sends the user to the launcher home screen. This activity is not finished, so it stays in
	 * its task.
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
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
	
    @Override
    protected void onRestart()
    {
        super.onRestart();
        // When the user returns to this screen, the content is shown instead of a drawer left open
        // from before.
        if(mDrawerLayout.isDrawerOpen(mDrawerList)){
        	mDrawerLayout.closeDrawer(mDrawerList);
        }
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every path returns true, including ids not listed here, so the menu event is always
        // reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
            	ShowHiddeDrawer();
                return true;
            case R.id.action_tickets:
            	// History and CategorySelection are set before the redirect so that MainActivity
            	// opens on the "Moje karte" category.
            	GlobalVariables.History =  GlobalVariables.Activities.WatchSuggest;
            	GlobalVariables.CategorySelection = "Moje karte";
            	GlobalVariables.RedirectToActivity(this, GlobalVariables.Activities.Main);
            	return true;
            case R.id.action_exit:
            	GlobalVariables.ShowExitDialog("Izađi iz aplikacije", this);
            	return true;
        }
        return true;
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	@SuppressLint("NewApi")
	private void RefreshWebView(){
		// Builds the page body by appending, for each Result, its title as a bold white label
		// followed by its content and two line breaks. For example, results titled A and B give
		// the label A, A's content, the label B, then B's content. When the list is null nothing
		// is loaded and the blank page stays.
		String content="";
		if(AllMatches.tables != null){
			for(Result r:AllMatches.tables){
				content+="<label style='color:#ffffff;font-weight:bold;'>"+r.title+"</label><br/>"+r.content+"<br/><br/>";
			}
			String data  = html.replaceFirst("@content", Matcher.quoteReplacement(content));
			String encodedHtml = "";
			// android.util.Base64 is available only above API 7. On those versions the page's
			// UTF-16 bytes are Base64-encoded and loaded with the "base64" encoding. If getBytes
			// throws, encodedHtml stays empty and a blank page is loaded.
			if(android.os.Build.VERSION.SDK_INT > 7) {
				try {
					encodedHtml = Base64.encodeToString(data.getBytes("UTF-16"), Base64.DEFAULT);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				webv.loadData(encodedHtml, "text/html;chartset=UTF-8", "base64");
			}else{
				webv.loadData(data, "text/html;chartset=UTF-8", "base64");
			}  
		}
	}
	
	 /**
	  * Takes no input and publishes no progress. It yields the fetched list, or null on failure.
	  */
	 private class ResultAsyncTask extends AsyncTask<Void, Void, List<Result>> {
	        
			@Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	        }
	        
	        @Override
	        protected void onProgressUpdate(Void... values) {
	            super.onProgressUpdate(values);
	        }

	        @Override
	        protected void onPostExecute(List<Result> results) {
	            super.onPostExecute(results);
	            
	            // Dismissed before the result is checked, so the dialog closes on both success and
	            // failure.
	            progressDialog.dismiss();
	            
	            // RestClient answers a failed fetch with an empty list, and doInBackground turns
	            // every exception into null. Only on success is the static cache filled and the
	            // page redrawn.
	            if(results != null && !results.isEmpty()){
	            	AllMatches.tables = results;
	            	AllMatches.errorOccured = false;
	            	RefreshWebView();
		        }else{
		        	AllMatches.errorOccured = true;
		        }
	        }

			@Override
			protected List<Result> doInBackground(Void... params) {
				// Runs off the main thread. The request URL is GlobalVariables.mainUrl plus the
				// GetTables path. Any exception from RestClient is caught and reported as null
				// rather than passed upward.
				List<Result> results=null;
				try {
					results = new RestClient(GlobalVariables.mainUrl+"/api/result/GetTables",GlobalVariables.proxyIP,GlobalVariables.proxyPort).TryGetResult(true);
				} catch (Exception e) {
					results = null;
				}
				return results;
			}
	    }
}
