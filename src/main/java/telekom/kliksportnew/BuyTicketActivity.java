/*
 * Screen for buying a ticket to one match, whose id comes in the "EXTRA_TEXT" extra. It fills the
 * explanation texts from that match and lets the user pick mobile or voucher payment, with exactly
 * one checkbox and button active. Mobile purchase runs BuyTicketAsyncTask, which calls the REST
 * BuyTicket endpoint behind a non-cancelable progress dialog. On success the match is marked sold
 * in AllMatches, added to myTickets, and MainActivity opens on "Moje karte". On failure the layout
 * is swapped for an error view. A side drawer gives the same navigation as the other screens.
 */
package telekom.kliksportnew;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class BuyTicketActivity extends Activity {

	private ProgressDialog progressDialog;
	/**
	 * Kept as a string and parsed with Long.valueOf, so it must be numeric. "-1" matches no match.
	 */
	private String matchId;
	
	private String errMessage = null;

	private CheckBox chbPhone;
	private CheckBox chbVoucher;
	
	private Button btnBuyVoucher;
	private Button btnBuyMobile;
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy);

		ActionBar bar = getActionBar();
		Drawable dr1 = getResources().getDrawable(R.drawable.action_bar);
		bar.setBackgroundDrawable(dr1);
		bar.setIcon(R.drawable.ic_launcher_inv);
		bar.setTitle("Kupovina");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.matchId = extras.getString("EXTRA_TEXT");
		} else {
			this.matchId = "-1";
		}
		
		bar.setIcon(R.drawable.ic_launcher_inv);
		Drawable dr = getResources().getDrawable(R.drawable.action_bar);
		bar.setBackgroundDrawable(dr);

		String[] menuList = GlobalVariables.MainList();

				mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
				mDrawerList = (ListView) findViewById(R.id.left_drawer_buy);

				mDrawerList.setAdapter(new ArrayAdapter(this,
						R.layout.drawer_list_item, menuList));

				mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View v,
							int position, long id) {
						// Items are read from GlobalVariables.mainMenuList by position, so it must
						// line up with the MainList() array the adapter shows.
						String s = GlobalVariables.mainMenuList[position];
						s = s.trim();

						// For the four category entries, CategorySelection is set before
						// MainActivity starts, so the date filter in AllMatches sees the right
						// mode.
						if (s.contains("Datum") | s.contains("Cene ulaznice")
								| s.contains("Moje karte")
								| s.contains("Preporučujemo")) {

							GlobalVariables.CategorySelection = s;
							ShowMainAct(s);
						} else if (s.contains("Statistike")) {
							ShowResultsAct();
						} else if (s.contains("Izlaz")) {
							ShowDesktop();
						} else {
							ShowMainAct(s);
						}
					}
				});

				mDrawerToggle = new ActionBarDrawerToggle(this,
				mDrawerLayout,
				R.drawable.ic_drawer,
				R.string.drawer_text,
				R.string.drawer_text
				) {

					public void onDrawerClosed(View view) {
						getActionBar().setTitle("Kupovina");
						invalidateOptionsMenu();
					}

					public void onDrawerOpened(View drawerView) {
						getActionBar().setTitle("Kupovina");
						invalidateOptionsMenu();
					}
				};

				mDrawerLayout.setDrawerListener(mDrawerToggle);

		String title = "qe";
		String time = "";
		String price = "";
		// If no match has this id, title, time and price keep their start values in the texts. If
		// several match, the last one wins.
		for (Match t : AllMatches.availableMatches) {
			if (t.Id == Long.valueOf(this.matchId).longValue()) {
				title = t.Title;
				time = DateTimeFormater.ToLocalDateString(t.TimeOfGame);
				price = String.valueOf(t.PriceWithTax);
			}
		}
		TextView t = (TextView) findViewById(R.id.txtExplanation1);
		String expl1 = t.getText().toString();
		// The layout text holds *title*, *time* and *price* markers that are replaced with this
		// match's values.
		expl1 = expl1.replace("*title*", title);
		expl1 = expl1.replace("*time*", time);

		t.setText(expl1);

		TextView t1 = (TextView) findViewById(R.id.txtExplanation2);
		String expl2 = t1.getText().toString();
		expl2 = expl2.replace("*title*", title);
		// Drops a trailing ".0" from the price text, so 250.0 shows as 250.
		expl2 = expl2.replace("*price*", price.replaceAll("\\.0$", ""));

		t1.setText(expl2);

		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		// setHomeButtonEnabled needs API level 14, hence the check for SDK levels above 13.
		if (Build.VERSION.SDK_INT > 13) {
			this.getActionBar().setHomeButtonEnabled(true);
		}

		this.chbPhone = (CheckBox) findViewById(R.id.chbBuyMobile);
		this.btnBuyMobile = (Button) findViewById(R.id.btnBuyMobile);
		chbPhone.setButtonDrawable(R.drawable.chbox);

		this.chbVoucher = (CheckBox) findViewById(R.id.chbBuyVoucher);
		this.btnBuyVoucher = (Button) findViewById(R.id.btnBuyVoucher);
		chbVoucher.setButtonDrawable(R.drawable.chbox);

		// Runs before the checkbox listeners are attached, so this first setup fires none of them.
		SetMobilePayment();

		chbPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// CompoundButton only notifies on a real state change. Unchecking the phone box
				// runs SetVoucherPayment, whose setChecked(true) on the voucher box runs
				// SetVoucherPayment once more, which changes nothing, so the chain stops.
				if (isChecked) {
					SetMobilePayment();
				} else {
					SetVoucherPayment();
				}
			}
		});

		chbVoucher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					SetVoucherPayment();
				} else {
					SetMobilePayment();
				}
			}
		});

		this.btnBuyMobile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String[] myTaskParams = { matchId };

				// The dialog cannot be cancelled; the task's onPostExecute is what dismisses it.
				BuyTicketActivity.this.progressDialog = ProgressDialog.show(
						BuyTicketActivity.this, "", "Kupovina u toku...", true);
				BuyTicketActivity.this.progressDialog.setCancelable(false);
				new BuyTicketAsyncTask().execute(myTaskParams);
			}
		});

		this.btnBuyVoucher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {


			}
		});
	}

		@Override
		protected void onPostCreate(Bundle savedInstanceState) {
			super.onPostCreate(savedInstanceState);
			// Syncs the drawer indicator with the drawer's state once the activity is restored.
			mDrawerToggle.syncState();
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			mDrawerToggle.onConfigurationChanged(newConfig);
		}

		

		/**
		 * Every time the user comes back to this screen it opens RecommActivity on "Moje karte"
		 * instead of showing the buy form again.
		 */
		@Override
		protected void onRestart() {
			super.onRestart();
			
			ShowRecommAct("Moje karte");

		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.menu_main, menu);
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			// With home-as-up enabled, the app icon opens or closes the drawer here.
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

		@Override
		public void onBackPressed() {
			// GoBack runs after the default back handling with this screen's identifier, Buy.
			super.onBackPressed();
			GlobalVariables.GoBack(this, GlobalVariables.Activities.Buy);
		}

		private void ShowHiddeDrawer() {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
		}

		private void ShowDesktop() {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
		}

		private void ShowResultsAct() {

			Intent i = new Intent();
			i.setClass(this, ResultsActivity.class);
			startActivity(i);
		}

		private void ShowMainAct(String sport) {
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			i.putExtra("EXTRA_TEXT", sport);
			startActivity(i);
		}

	private void SetMobilePayment() {
		this.chbPhone.setChecked(true);
		this.btnBuyMobile.setBackgroundResource(R.drawable.potvrdi);
		this.btnBuyMobile.setEnabled(true);

		this.chbVoucher.setChecked(false);
		this.btnBuyVoucher.setBackgroundResource(R.drawable.potvrdi_siva);
		this.btnBuyVoucher.setEnabled(false);
	}

	private void SetVoucherPayment() {
		this.chbPhone.setChecked(false);
		this.btnBuyMobile.setBackgroundResource(R.drawable.potvrdi_siva);
		this.btnBuyMobile.setEnabled(false);

		this.chbVoucher.setChecked(true);
		this.btnBuyVoucher.setBackgroundResource(R.drawable.potvrdi);
		this.btnBuyVoucher.setEnabled(true);
	}

	/**
	 * Replaces the whole layout, so the buy form's views and drawer are no longer shown; the OK
	 * button leads to "Moje karte".
	 */
	private void ShowUnsuccesfullView() {
		setContentView(R.layout.buy_unsuccess);
		TextView t = (TextView) findViewById(R.id.txtResultNotOKMessage);
		t.setText(errMessage);

		Button btnOk = (Button) findViewById(R.id.btnNotOK);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GlobalVariables.History = GlobalVariables.Activities.WatchSuggest;
				
				ShowMainAct("Moje karte");
			}
		});
	}
	
	private void ShowRecommAct(String category)
	{
		Intent i = new Intent();
	    i.setClass(this, RecommActivity.class);
	    i.putExtra("EXTRA_TEXT", category);
	    startActivity(i);
	}

	/**
	 * Runs the purchase off the UI thread and applies the result to the shared lists on the UI
	 * thread.
	 */
	private class BuyTicketAsyncTask extends AsyncTask<String, Void, Reply> {

		/**
		 * Set in doInBackground from the request's match id, then used in onPostExecute to find
		 * the bought match.
		 */
		private long gameId;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Reply result) {
			super.onPostExecute(result);
			BuyTicketActivity.this.progressDialog.dismiss();
			
			// The Reply's Result flag decides success; on failure its Message is shown in the
			// error view.
			if (result.Result) {
				int cnt = 0;
				try {
					// Mark the bought match as sold and add it to the user's tickets
					for (Match m : AllMatches.availableMatches) {
						if (this.gameId == m.Id) {
							
							// The flags change the list's own Match in place. set does not
							// change the list size, so the loop keeps iterating.
							m.Sold = true;
							m.AdditionalInfo = "Ticket:"
									+ String.valueOf(result.TicketId);
							AllMatches.availableMatches.set(cnt, m);
							
							// Built after the flags are set, so the ticket is made from the
							// updated match.
							Ticket t = GlobalVariables.MatchToTicket(m);
							AllMatches.myTickets.add(t);
							GlobalVariables.boughtTicket = t;
						}
						cnt++;
					}
					
					// Runs only if the loop finished; an exception skips it and shows a toast,
					// leaving the user on this screen.
					ShowMainAct("Moje karte");

				} catch (Exception e) {
					Toast t = Toast
							.makeText(BuyTicketActivity.this
									.getApplicationContext(), "Greška:"
									+ e.getMessage(), Toast.LENGTH_LONG);
					t.show();
				}
			}
			else {
				
				BuyTicketActivity.this.errMessage = result.Message;
				ShowUnsuccesfullView();
			}
		}

		@Override
		protected Reply doInBackground(String... params) {

			this.gameId = Long.valueOf(params[0]);
			// The match id, username and access token go in the query string; requests go through
			// the configured proxy IP and port.
			RestClient rc = new RestClient(GlobalVariables.mainUrl
					+ "/api/sport/BuyTicket?matchId=" + params[0]
					+ "&username=" + GlobalVariables.Username
					+ "&accessToken=ACCESS_TOKEN_PLACEHOLDER", GlobalVariables.proxyIP,
					GlobalVariables.proxyPort);
			return rc.TryGetReply(true);
		}
	}

}
