/*
 * Binds an array of Competition objects to list rows. Each row shows a Base64-decoded icon, the
 * trimmed name and a background bitmap taken from BitmapCache. Tapping the row or its arrow button
 * opens MainActivity with the competition's name in EXTRA_TEXT. The context must be an Activity,
 * because inflation casts it.
 */
package telekom.kliksportnew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

public class CompetitionAdapter extends ArrayAdapter<Competition> {
	Context context;
	int layoutResourceId;
	/**
	 * Indexed directly by position in getView; it is the same array handed to the superclass
	 * constructor.
	 */
	Competition data[] = null;

	public CompetitionAdapter(Context context, int layoutResourceId,
			Competition[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override  
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		CompetitionHolder holder = null;

		// A null convertView means no recycled row is available, so the layout is inflated and its
		// child views are looked up once into a holder. A recycled row brings that holder back
		// through its tag.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context)
					.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new CompetitionHolder();
			holder.imgCompetitionIcon = (ImageView) row
					.findViewById(R.id.imgCompetitionIcon);
			holder.txtCompetition = (TextView) row
					.findViewById(R.id.txtCompetition);
			holder.btnArrowIcon = (Button) row.findViewById(R.id.btnArrowIcon);
			holder.imgBackground = (ImageView) row
					.findViewById(R.id.imgBackground);

			row.setTag(holder);
		} else {
			holder = (CompetitionHolder) row.getTag();
		}

		Competition competition = data[position];

		// The icon is decoded from Base64 on every bind, recycled row or not. If the bytes are not
		// a decodable image, decodeByteArray returns null and the icon is left empty.
		byte[] competitionImageData = Base64.decode(competition.CompetitionImage
				.getBytes(), Base64.DEFAULT);
		Bitmap bmImage = BitmapFactory.decodeByteArray(competitionImageData, 0,
				competitionImageData.length);
		competitionImageData = null;

		holder.imgCompetitionIcon.setImageBitmap(bmImage);

		holder.txtCompetition.setText(competition.Name.trim());
		// The arrow keeps the untrimmed name in its tag, while a row click reads the trimmed text,
		// so the two paths can pass slightly different strings.
		holder.btnArrowIcon.setTag(competition.Name);

		// ------ BACKGROUND IMAGE ------
		// cached per competition and orientation: "H" for landscape, "W" for portrait

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// The cache key is the Id plus an orientation letter, so Id 7 in landscape gives "7H".
			// On a miss the bitmap is built at screenHeightPixel and stored, so later binds reuse
			// it.
			if (BitmapCache.getBitmapFromMemCache(String.valueOf(competition.Id)
					+ "H") == null) {
				Bitmap newBitmap = AllMatches.GetBackgroundBitmap(competition.Id,
						GlobalVariables.screenHeightPixel, context);
				BitmapCache.addBitmapToMemoryCache(String.valueOf(competition.Id)+ "H", newBitmap);
			}
			holder.imgBackground
					.setImageBitmap(BitmapCache.getBitmapFromMemCache(String
							.valueOf(competition.Id) + "H"));
		} else {
			if (BitmapCache.getBitmapFromMemCache(String.valueOf(competition.Id)
					+ "W") == null) {
				Bitmap newBitmap = AllMatches.GetBackgroundBitmap(competition.Id,
						GlobalVariables.screenWidthPixel, context);
				BitmapCache.addBitmapToMemoryCache(String.valueOf(competition.Id)+ "W", newBitmap);
			}
			holder.imgBackground
					.setImageBitmap(BitmapCache.getBitmapFromMemCache(String
							.valueOf(competition.Id) + "W"));
		}
		holder.imgBackground.setScaleType(ScaleType.FIT_XY);

		// add click listener for whole competition row

		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView t = (TextView) v.findViewById(R.id.txtCompetition);

				ShowMainAct(String.valueOf(t.getText()));
			}
		});

		// add click listener for arrow button
		holder.btnArrowIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Button s = (Button) view;

				ShowMainAct(String.valueOf(s.getTag()));

			}
		});

		return row;
	}

	/**
	 * GoBack and RedirectToActivity use the same EXTRA_TEXT key when they open MainActivity.
	 */
	private void ShowMainAct(String s) {
		Intent i = new Intent();
		i.setClass(context, MainActivity.class);
		i.putExtra("EXTRA_TEXT", s);
		context.startActivity(i);
	}

	static class CompetitionHolder {
		ImageView imgCompetitionIcon;
		TextView txtCompetition;
		Button btnArrowIcon;
		ImageView imgBackground;
	}
}
