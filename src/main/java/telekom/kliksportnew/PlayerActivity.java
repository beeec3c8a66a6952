/*
 * Plays the stream at GlobalVariables.StreamURL in an embedded VideoView under a time budget.
 * PlayVideo posts closePlayer to finish the activity after GlobalVariables.durationMinutes minutes
 * and records the start time. The zoom button subtracts the elapsed whole minutes from that budget
 * before opening PlayerFullActivity. Playback errors increment GlobalVariables.NumberOfAttempts
 * and relaunch this activity while the count is below 4.
 */
package telekom.kliksportnew;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.Calendar;

public class PlayerActivity extends Activity {

	VideoView videoView;
	String videoPath;
	/**
	 * The loading dialog, dismissed when the stream is prepared or the player is destroyed.
	 */
	private ProgressDialog progressDialog;

	
	/**
	 * Main-thread handler that carries the closePlayer timeout.
	 */
	private Handler myHandler = new Handler();
	/**
	 * Set when playback starts in PlayVideo, and read by ShowFullPlayer to measure time spent.
	 */
	private Calendar start;
	private Runnable closePlayer = new Runnable() {

		@Override
		public void run() {
			PlayerActivity.this.finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player);

		videoView = (VideoView) findViewById(R.id.videoTV);
		ImageButton imgZoom = (ImageButton) findViewById(R.id.imbZoomToFull);
		imgZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowFullPlayer();
            }
        });
		if(GlobalVariables.StreamURL != null)
			videoPath = GlobalVariables.StreamURL;

		// Indeterminate and cancelable, so the user can dismiss it while the stream loads.
		progressDialog = ProgressDialog.show(PlayerActivity.this, "","Učitava se video...", true);
		progressDialog.setCancelable(true);
		PlayVideo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		progressDialog.dismiss();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cleared so a PlayerFullActivity still in the back stack returns to the main screen on
		// resume.
		GlobalVariables.StreamURL= null;
		PlayerActivity.this.finish();
	}

	/**
	 * For example, errors 1 to 3 raise the counter to 1, 2 and 3 and relaunch. The fourth error
	 * makes it 4 and shows the toast instead, leaving this instance open.
	 */
	private void StartPlayerAgain(){
		if (GlobalVariables.NumberOfAttempts < 4) 
		{
			Intent i = new Intent();
			i.setClass(PlayerActivity.this, PlayerActivity.class);
			startActivity(i);
			// The failed player gives way to the new one.
			finish();
		}
		else Toast.makeText(getApplicationContext(),"Došlo je do greške prilikom pokretanja video sadržaja, molimo vas ugasite aplikaciju i pokušajte ponovo", Toast.LENGTH_LONG).show();
	}
	
	private void ShowFullPlayer(){
		try {
			
		// The full-screen player starts with a fresh attempt count.
		GlobalVariables.NumberOfAttempts = 0;
		
		
		Calendar end = Calendar.getInstance();
		long diff = end.getTimeInMillis() - start.getTimeInMillis();

		// The cast applies to diff before the division, and division truncates. For example, diff
		// 150000 ms gives 2, so 30 seconds are not subtracted.
		GlobalVariables.durationMinutes -= (int) diff / 60000;

		Log.i("Preostalo (minuta):",String.valueOf(GlobalVariables.durationMinutes));
		
		Intent i = new Intent(getApplicationContext(),PlayerFullActivity.class);
		startActivity(i);
		} catch (Exception e) {
		
		}
	}
	
	private void PlayVideo() {
		try {
			
			Log.i("Preostalo (minuta):",String.valueOf(GlobalVariables.durationMinutes));

			// For example, durationMinutes 5 gives a 300000 ms delay, while 0 runs closePlayer as
			// soon as the queue allows.
			myHandler.postDelayed(closePlayer, 60000 * GlobalVariables.durationMinutes);
			start = Calendar.getInstance();
			
			getWindow().setFormat(PixelFormat.TRANSLUCENT);
			final MediaController mediaController = new MediaController(this);
			mediaController.setAnchorView(null);

			Uri video = Uri.parse(videoPath);
			videoView.setVideoURI(video);
			videoView.requestFocus();

			videoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// The loading dialog stays until the first successful prepare.
							progressDialog.dismiss();
							videoView.start();

						}
					});

			videoView
			.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					GlobalVariables.NumberOfAttempts++;
					StartPlayerAgain();
					// Returning true marks the error as handled, so VideoView shows no error
					// dialog of its own.
					return true;
				}
			});
		} catch (Exception e) {
			// Setup failures close the player after dismissing the loading dialog.
			progressDialog.dismiss();
			System.out.println("Greška, pokušajte ponovo:" + e.toString());
			PlayerActivity.this.finish();
		}
	}

}
