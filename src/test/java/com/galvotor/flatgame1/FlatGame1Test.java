/*
 * Robolectric tests that set up a fresh FlatGame1 before each case and drive it mostly through
 * static methods of Cocos2dxMyActivity. Each test checks the visible effects: activities started
 * for a result, values under the "Cocos2dxPrefsFile" preferences, the latest alert dialog, and log
 * lines written by the stubbed Play services under the tags "Games", "interstitial",
 * "InterstitialAd" and "GameHelper". The static fields interstitial and mGameHelper are read and
 * replaced directly. The interstitial test swaps in a new ad, and the leaderboard tests depend on
 * the stub GameHelper signing in at once when started.
 */
package com.galvotor.flatgame1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FlatGame1Test {
	private ActivityController<FlatGame1> controller;
	private FlatGame1 game;
	private ShadowActivity shadow;
	private SharedPreferences prefs;

	@Before
	public void launch() {
		// setup() runs create, start, resume and visible, so the GL view, the ad and the sign-in
		// helper already exist when a test begins.
		controller = Robolectric.buildActivity(FlatGame1.class).setup();
		game = controller.get();
		shadow = shadowOf(game);
		// The same preferences file the activity writes, so tests can seed and read its values
		// directly.
		prefs = game.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
	}

	private String lbId() {
		return game.getString(R.string.lb_id);
	}

	/**
	 * Asserts that the newest dialog is open with the given message and presses its positive
	 * button. It then idles the main looper, so any work the click queues has run before the
	 * caller checks for started activities.
	 */
	private AlertDialog clickOkOfLatestDialog(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/**
	 * Registers a package with the shadow package manager; without it the share methods take the
	 * not-installed path and show a dialog.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(game.getPackageManager()).installPackage(info);
	}

	/**
	 * Pops the next activity started for a result and checks that it is a plain-text ACTION_SEND
	 * aimed at one package. The request codes the tests expect are 0 for Twitter, 1 for Facebook
	 * and 2 for LINE.
	 */
	private Intent nextShare(int requestCode, String packageName, String msg) {
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		assertEquals(Intent.ACTION_SEND, started.intent.getAction());
		assertEquals("text/plain", started.intent.getType());
		assertEquals(packageName, started.intent.getPackage());
		assertEquals(msg, started.intent.getStringExtra(Intent.EXTRA_TEXT));
		return started.intent;
	}

	private void assertLeaderboardsOpened() {
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(Games.Leaderboards.ACTION_SHOW_ALL, started.intent.getAction());
		// 5000 is the request code that onActivityResult also forwards to GameHelper in the last
		// test.
		assertEquals(5000, started.requestCode);
	}

	@Test
	public void startShowsTheGlViewAndSetsUpAdsAndSignIn() {
		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertNotNull(Cocos2dxMyActivity.interstitial);
		// Starting the activity alone is expected not to sign in, even though the stub's onStart
		// would.
		assertFalse(Cocos2dxMyActivity.mGameHelper.isSignedIn());
	}

	@Test
	public void leaderboardSignsInFirstThenSubmitsBestScoreAndOpens() {
		Cocos2dxMyActivity.startGameService();
		assertTrue(Cocos2dxMyActivity.mGameHelper.isSignedIn());
		assertLeaderboardsOpened();
		// The first call signs in and opens the board without submitting anything; the second,
		// with best_score set to 1234, submits exactly that.
		assertTrue(ShadowLog.getLogsForTag("Games").isEmpty());

		prefs.edit().putInt("best_score", 1234).commit();
		Cocos2dxMyActivity.startGameService();
		assertEquals("submitScore " + lbId() + " 1234", ShadowLog.getLogsForTag("Games").get(0).msg);
		assertLeaderboardsOpened();
	}

	@Test
	public void bestScoreIsSubmittedOnlyWhenSignedInAndIsZeroWhenAbsent() {
		Cocos2dxMyActivity.updateBestScore();
		assertTrue(ShadowLog.getLogsForTag("Games").isEmpty());
		// Calling the stub's onStart directly signs in without a leaderboard intent; with no
		// stored best_score the submitted score is 0.
		Cocos2dxMyActivity.mGameHelper.onStart(game);
		Cocos2dxMyActivity.updateBestScore();
		assertEquals("submitScore " + lbId() + " 0", ShadowLog.getLogsForTag("Games").get(0).msg);
	}

	@Test
	public void interstitialLoadStoresTheFlagAndAFailedLoadLogsItsReason() {
		Cocos2dxMyActivity.callAdmobInterstitial();
		assertTrue(prefs.getBoolean("is_show_interstisial_pre_key", false));

		// A new ad has no ad unit id, so the stub's loadAd fails with ERROR_CODE_INVALID_REQUEST.
		// The reason text is expected as the second entry under that tag.
		Cocos2dxMyActivity.interstitial = new InterstitialAd(game);
		Cocos2dxMyActivity.callAdmobInterstitial();
		assertEquals("Invalid request", ShadowLog.getLogsForTag("interstitial").get(1).msg);
	}

	@Test
	public void interstitialShowsOnlyAfterALoadAndAClosedAdLoadsTheNext() {
		// The stub's show() returns silently when nothing is loaded, so no log line appears.
		Cocos2dxMyActivity.showAdmobInterstitial();
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());

		Cocos2dxMyActivity.callAdmobInterstitial();
		Cocos2dxMyActivity.showAdmobInterstitial();
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
		// show() closes the ad through onAdClosed; isLoaded being true afterwards means closing
		// started a new load.
		assertTrue(Cocos2dxMyActivity.interstitial.isLoaded());
	}

	@Test
	public void errorReasonNamesEachCodeAndNothingForAnUnknownOne() {
		assertEquals("Internal error", Cocos2dxMyActivity.getErrorReason(AdRequest.ERROR_CODE_INTERNAL_ERROR));
		assertEquals("Invalid request", Cocos2dxMyActivity.getErrorReason(AdRequest.ERROR_CODE_INVALID_REQUEST));
		assertEquals("Network Error", Cocos2dxMyActivity.getErrorReason(AdRequest.ERROR_CODE_NETWORK_ERROR));
		assertEquals("No fill", Cocos2dxMyActivity.getErrorReason(AdRequest.ERROR_CODE_NO_FILL));
		// An unknown code, here 99, yields an empty string rather than null or an exception.
		assertEquals("", Cocos2dxMyActivity.getErrorReason(99));
	}

	@Test
	public void tweetSendsTextWithACopyOfTheImageOrWithoutAMissingOne() throws Exception {
		install("com.twitter.android");
		File image = File.createTempFile("shot", ".jpeg");
		Files.write(image.toPath(), new byte[] { 1, 2, 3 });

		Cocos2dxMyActivity.tweet("hi", image.getPath(), true);
		Uri stream = nextShare(0, "com.twitter.android", "hi").getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(stream.getPath().endsWith("/Pictures/screenshot.jpeg"));
		// The image bytes are copied to Pictures/screenshot.jpeg and that copy, not the temp file,
		// is attached.
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(stream.getPath()).toPath()));

		Cocos2dxMyActivity.tweet("hi", "/no/such.jpeg", true);
		// A path with no file still sends the text, just without EXTRA_STREAM.
		assertFalse(nextShare(0, "com.twitter.android", "hi").hasExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void facebookSendsText() {
		install("com.facebook.katana");
		Cocos2dxMyActivity.facebook("hi", null, false);
		nextShare(1, "com.facebook.katana", "hi");
	}

	@Test
	public void lineSendsText() {
		install("jp.naver.line.android");
		Cocos2dxMyActivity.line("hi");
		nextShare(2, "jp.naver.line.android", "hi");
	}

	@Test
	public void shareWithoutTheAppOffersItsStorePage() {
		Cocos2dxMyActivity.line("hi");
		// With LINE absent nothing is started for a result; pressing OK then opens the market page
		// for its package.
		assertNull(shadow.getNextStartedActivityForResult());
		clickOkOfLatestDialog(game.getString(R.string.share_app_not_installed));
		assertEquals("market://details?id=jp.naver.line.android", shadow.getNextStartedActivity().getDataString());
	}

	@Test
	public void showDialogShowsTheTextWithOk() {
		Cocos2dxMyActivity.showDialog("hello");
		assertFalse(clickOkOfLatestDialog("hello").isShowing());
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void appDialogOkOpensTheMarketPage() {
		Cocos2dxMyActivity.showAppDialog("get it", "com.example.app");
		clickOkOfLatestDialog("get it");
		Intent market = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.app", market.getDataString());
	}

	@Test
	public void countUpAddsToTheStoredStringCount() {
		// A missing key counts from 0, so adding 3 stores "3"; "41" plus 1 becomes "42". Counts
		// are kept as strings.
		game.setSharedPreferencesPlusCount("absent", 3);
		assertEquals("3", prefs.getString("absent", null));
		prefs.edit().putString("plays", "41").commit();
		game.setSharedPreferencesPlusCount("plays", 1);
		assertEquals("42", prefs.getString("plays", null));
	}

	@Test
	public void flagIsStored() {
		game.setSharedPreferencesIsBool("sound", true);
		assertTrue(prefs.getBoolean("sound", false));
	}

	@Test
	public void alertsShowTheHelpersDialog() {
		game.showAlert("just text");
		assertEquals("just text", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		game.showAlert("Title", "text");
		assertEquals("Title", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void resultsStopAndFailuresReachGameHelper() {
		// The result is passed through unchanged, and the stub only logs the request and response
		// codes.
		game.onActivityResult(5000, 0, null);
		assertEquals("onActivityResult 5000 0", ShadowLog.getLogsForTag("GameHelper").get(0).msg);

		Cocos2dxMyActivity.startGameService();
		game.onConnectionFailed(new ConnectionResult());
		assertFalse(Cocos2dxMyActivity.mGameHelper.isSignedIn());

		Cocos2dxMyActivity.startGameService();
		// Pausing and stopping reaches the stub's onStop, which signs out.
		controller.pause().stop();
		assertFalse(Cocos2dxMyActivity.mGameHelper.isSignedIn());
	}
}
