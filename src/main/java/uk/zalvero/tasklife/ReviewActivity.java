/*
 * Asks the user to review the app, showing text from a bundled HTML asset and offering three
 * choices. Choosing later returns RESULT_CANCELED and leaves the offer_review preference
 * untouched, so the caller can ask again. Choosing never or review both store offer_review as
 * false and return RESULT_OK.
 */
package uk.zalvero.tasklife;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

public class ReviewActivity extends AppCompatActivity implements View.OnClickListener {
	
	protected Button again;
	protected Button never;
	protected Button review;
	protected WebView reviewWV;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefEd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_layout);
		
		review = (Button)findViewById(R.id.review_write);
		again = (Button)findViewById(R.id.review_show_again);
		never = (Button)findViewById(R.id.review_never_show_again);
		reviewWV = (WebView)findViewById(R.id.review_web_view);

		review.setOnClickListener(this);
		again.setOnClickListener(this);
		never.setOnClickListener(this);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefEd = prefs.edit();
		
		reviewWV.loadUrl("file:///android_asset/review.html");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		if (v == again) {
			// return resultCode 0 (canceled)
			// to indicate to calling activity
			// to prompt again at a later date
			setResult(RESULT_CANCELED);
			finish();
		} else if (v == never) {
			prefEd.putBoolean("offer_review", false).commit();
			setResult(RESULT_OK);
			finish();
		} else if (v == review) {
			review();
		}
	}
	
	/**
	 * Opens the store page through a market: URI with ACTION_VIEW, then finishes at once without
	 * waiting. Prompting is switched off as soon as the store is opened, whether or not a review
	 * is written.
	 */
	private void review() {
		// for opening market activity and review:
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=uk.zalvero.tasklife"));
		startActivityForResult(goToMarket, 0);	// the result is not checked
		Toast.makeText(getApplicationContext(), "Thanks again.",Toast.LENGTH_SHORT).show();

		// disable prompting:
		prefEd.putBoolean("offer_review", false).commit();
		
		// set result return ok, and bounce back
		// to main activity overview:
		setResult(RESULT_OK);
		finish();
	}

}
