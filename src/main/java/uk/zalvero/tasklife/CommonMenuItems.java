/*
 * Shared options-menu helper for activities. addDefaultItems puts the share entry into a menu, and
 * defaultCases routes a selected item ID to the help, contact or share action. Each of these
 * actions starts an activity through the activity passed to the constructor.
 */
package uk.zalvero.tasklife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

public class CommonMenuItems {
    private static final int ACTIVITY_CREATE = 2;

    public static final int CONTACT_ID      = 11;
    public static final int HELP_ID         = 12;
    public static final int RECOMMEND_ID    = 13;

    private Activity activity;
    
    private Context context;

    public CommonMenuItems(Activity activity, Context context) {
	this.activity = activity;
	this.context = context;
    }
    
    public void addDefaultItems(Menu menu) {
	// Only the recommend entry is added here; the contact and help IDs are handled by defaultCases
	// but are not added by this method.
	MenuItem recommend = menu.add(Menu.NONE, RECOMMEND_ID, 5, R.string.menu_recommend);
	recommend.setIcon(android.R.drawable.ic_menu_share);
    }

    public boolean defaultCases(int itemID) {
	boolean handled = true;
	switch (itemID){
	case CONTACT_ID:
	    contact();
	    break;
	case HELP_ID:
	    help();
	    break;
	case RECOMMEND_ID:
	    recommend();
	    break;
	default:
	    // Returning false tells the caller that the ID is none of the three shared items, so the
	    // caller can handle it itself.
	    handled = false;
	    break;
	}
	return handled;
    }

    public void help() {
	Intent i = new Intent(context, Help.class);
	activity.startActivityForResult(i,ACTIVITY_CREATE);
    }
    
    public void contact() {
	Intent sendIntent = new Intent(Intent.ACTION_SEND);
	sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Task:Life Feedback")
	    .putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@app.example"});
	// The message/rfc822 type steers the chooser toward apps that handle email.
	sendIntent.setType("message/rfc822");
	activity.startActivity(Intent.createChooser(sendIntent, "Contact Developer..."));
    }

    public void recommend() {
	Intent sendIntent = new Intent(Intent.ACTION_SEND);
	String message = 
	    "I think you'll like the Android application Task:Life \n"
	    + " You can get it from Google Play, see\n\nhttps://market.android.com/details?id=uk.zalvero.tasklife\n\nfor details.";
	sendIntent.putExtra(Intent.EXTRA_TEXT, message);
	sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Android Application: Task:Life");
	sendIntent.setType("text/plain");
	activity.startActivity(Intent.createChooser(sendIntent, "Share..."));

    }



}
