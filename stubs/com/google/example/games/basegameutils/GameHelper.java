// Stand-in for the Play Games sign-in helper GameHelper: no sign-in service is reached. onStart signs in
// at once; onStop signs out; a failed connection leaves it signed out.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final Activity activity;
	private final GoogleApiClient apiClient = new GoogleApiClient();
	private GameHelperListener listener;
	private boolean signedIn;

	public GameHelper(Activity activity, int clientsToUse) {
		this.activity = activity;
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	public void onStart(Activity act) {
		signedIn = true;
		listener.onSignInSucceeded();
	}

	public void onStop() {
		signedIn = false;
	}

	public void onConnectionFailed(ConnectionResult result) {
		signedIn = false;
		listener.onSignInFailed();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// No sign-in is ever pending, so no result has anything to resolve.
		Log.d("GameHelper", "onActivityResult " + requestCode + " " + responseCode);
	}

	public Dialog makeSimpleDialog(String text) {
		return makeSimpleDialog(null, text);
	}

	public Dialog makeSimpleDialog(String title, String text) {
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(text)
				.setNeutralButton(android.R.string.ok, null).create();
	}
}
