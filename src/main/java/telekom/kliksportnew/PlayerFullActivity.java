/*
 * Full-screen counterpart of PlayerActivity that plays GlobalVariables.StreamURL in videoTVFull,
 * with a toolbar that appears on touch and a zoom-out button back to PlayerActivity. The
 * closePlayer timer, set from durationMinutes, calls ShowMain, which zeroes the remaining minutes
 * and opens the "Moje karte" view. onDestroy cancels that timer. onResume also calls ShowMain
 * whenever StreamURL is null, and MainActivity.onResume and PlayerActivity's back press both set
 * it to null.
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
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

public class PlayerFullActivity  extends Activity  {
	VideoView videoView;
	String videoPath;
	/**
	 * The loading dialog, dismissed when the stream is prepared or the player is destroyed.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Starts hidden. It is shown by touches reaching the activity and hidden by drag events
	 * delivered to it.
	 */
	private LinearLayout toolbar;
	private Handler myHandler= new Handler();
	private Runnable closePlayer=new Runnable()
	{
		 @Override
         public void run(){
			 ShowMain();
         }
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zoom_player);
		
		// A failure to wire the zoom button is only logged, and setup continues.
		try{
		   ImageButton imgZoom = (ImageButton) findViewById(R.id.imbZoomOut);
           imgZoom.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   ShowPlayer();
               }
           });
		}catch(Exception ex){
			Log.i("error:",String.valueOf(ex.getMessage()));
		}
		
		toolbar= (LinearLayout) findViewById(R.id.videoToolbar);
		toolbar.setVisibility(View.GONE);
		toolbar.setOnDragListener(new View.OnDragListener() {
			
			@Override
			public boolean onDrag(View v, DragEvent event) {
				toolbar.setVisibility(View.GONE);
				return true;
			}
		});
		videoView = (VideoView) findViewById(R.id.videoTVFull);
		if(GlobalVariables.StreamURL != null)
			videoPath = GlobalVariables.StreamURL;

		progressDialog = ProgressDialog.show(PlayerFullActivity.this, "","Učitava se video...", true);
		progressDialog.setCancelable(true);
		PlayVideo();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		progressDialog.dismiss();
		// A player left early must not run its timer later, when another screen is shown.
		myHandler.removeCallbacks(closePlayer);
	}
	/**
	 * This also runs right after onCreate, so a start without a stream goes straight to the main
	 * screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(GlobalVariables.StreamURL == null)
			this.ShowMain();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super finishes this activity, and the main screen then opens on "Moje karte".
		PlayerFullActivity.this.ShowMain();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch only reveals the toolbar and never hides it. The event still goes to the default
		// handler.
		if(toolbar.getVisibility()==View.GONE){
			this.toolbar.setVisibility(View.VISIBLE);
		}
		return super.onTouchEvent(event);
	}
private void ShowPlayer(){
	// The embedded player starts with a fresh attempt count.
	GlobalVariables.NumberOfAttempts = 0;
	Intent i = new Intent(getApplicationContext(),PlayerActivity.class);
	startActivity(i);
}
/**
 * Zeroing the budget means any later PlayerActivity posts its close timer with a zero delay.
 */
private void ShowMain(){
		GlobalVariables.durationMinutes=0;
		Intent i = new Intent();
		i.setClass(PlayerFullActivity.this, MainActivity.class);
		i.putExtra("EXTRA_TEXT","Moje karte");
		startActivity(i);
}
/**
 * Errors here relaunch the embedded PlayerActivity, not this one, and this activity is left
 * running.
 */
private void StartPlayerAgain(){
	if (GlobalVariables.NumberOfAttempts < 4) 
	{
		Intent i = new Intent();
		i.setClass(PlayerFullActivity.this, PlayerActivity.class);
		startActivity(i);
	}
	else Toast.makeText(getApplicationContext(),"Došlo je do greške prilikom pokretanja vido sadržaja, molimo vas ugasite aplikaciju i pokušajte ponovo", Toast.LENGTH_LONG).show();
}
private void PlayVideo() {
	try {
		Log.i("Preostalo- full (minuta):",String.valueOf(GlobalVariables.durationMinutes));
		// Unlike PlayerActivity, no start time is recorded, so time spent here is never subtracted
		// from durationMinutes.
		myHandler.postDelayed(closePlayer, 60000 * GlobalVariables.durationMinutes);
		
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
				// Returning true suppresses VideoView's own error dialog.
				return true;
			}
		});
	} catch (Exception e) {
		// Setup failures dismiss the loading dialog and close the player.
		progressDialog.dismiss();
		System.out.println("Greška, pokušajte ponovo:" + e.toString());
		PlayerFullActivity.this.finish();
	}
}
}
