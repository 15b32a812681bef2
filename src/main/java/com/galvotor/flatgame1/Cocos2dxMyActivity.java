/*
 * Acts as the Android activity base for a Cocos2d-x game, connecting game calls to Play Games
 * leaderboards, AdMob interstitial ads, app-specific share intents, dialogs and the
 * "Cocos2dxPrefsFile" preferences. onCreate stores the instance in the static my and the
 * application context in sContext, and builds the interstitial and the GameHelper. The static
 * methods depend on those fields, so they work only after onCreate has run. UI work is posted
 * through runOnUiThread. Activity results, including share and leaderboard request codes, are
 * forwarded to GameHelper.
 */
package com.galvotor.flatgame1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Declared abstract. GameHelper reports sign-in outcomes to this class through the
 * GameHelperListener callbacks.
 */
public abstract class Cocos2dxMyActivity extends Cocos2dxActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, GameHelper.GameHelperListener {
	/**
	 * These share constants double as request codes for startActivityForResult, so their results
	 * reach onActivityResult as 0, 1 or 2.
	 */
	public static final int SHARE_TYPE_TWITTER = 0;
	public static final int SHARE_TYPE_FACEBOOK = 1;
	public static final int SHARE_TYPE_LINE = 2;
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_ALL = 11;

	static final int RC_REQUEST = 10000;
	/**
	 * Request code passed when opening the all-leaderboards screen.
	 */
	static final int REQUEST_LEADERBOARD = 5000;
	static final int MC = LinearLayout.LayoutParams.MATCH_PARENT;
    static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

	// 実際のゲームオブジェクト
	static Cocos2dxMyActivity my;
	/**
	 * One shared instance, created in onCreate, is reused by every load and show call.
	 */
	static InterstitialAd interstitial = null;
	/**
	 * Stays null until onCreate runs; most callers check for null and then do nothing.
	 */
	protected static GameHelper mGameHelper;

	// ラッパーが保持しているアプリケーションのコンテキスト
	static Context sContext;

	// Social系
	boolean isGetTg = false;
	/**
	 * Written by tweet and read nowhere else in this class.
	 */
	String imagePath = null;

	// AdMobレイアウト
	public static LinearLayout linearLayout;
	public static LinearLayout linearLayout2;

    protected int mRequestedClients = CLIENT_GAMES; // games only by default
    protected boolean mDebugLog = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The static helpers read resources, preferences and the package manager through this
		// context.
		sContext = getApplicationContext();
		// Static entry points call runOnUiThread and startActivity on this instance, so a native
		// call made before onCreate would fail on null.
		my = this;
		interstitial = new InterstitialAd(sContext);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		mGameHelper = new GameHelper(this, CLIENT_GAMES);
		// Registers this activity as listener, so onSignInSucceeded and onSignInFailed are called
		// here.
		mGameHelper.setup(this);
	}

	/**
	 * Reads best_score, which is 0 if never saved, and submits it to the leaderboard whose id is
	 * R.string.lb_id. Does nothing unless signed in.
	 */
	public static void updateBestScore() {
		if (mGameHelper != null && mGameHelper.isSignedIn()) {
			my.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SharedPreferences pre = sContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
					int score = pre.getInt("best_score", 0);
					Games.Leaderboards.submitScore(mGameHelper.getApiClient(), sContext.getString(R.string.lb_id), score);
				}
			});
		}
	}

	/**
	 * When signed in, submits the score and opens the leaderboards at once. Otherwise it starts
	 * sign-in, and onSignInSucceeded opens them once the connection is made.
	 */
	public static void startGameService() {
		if (mGameHelper != null) {
			if (mGameHelper.isSignedIn()) {
				updateBestScore();
				my.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGameHelper.getApiClient()),
						REQUEST_LEADERBOARD);
			} else {
				mGameHelper.onStart(my);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (mGameHelper != null) {
			// Lets GameHelper release its connection when the activity is no longer visible.
			mGameHelper.onStop();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (mGameHelper != null) {
			// Passes the failure to GameHelper, which decides whether and how to resolve it.
			mGameHelper.onConnectionFailed(connectionResult);
		}
	}

    /**
     * Shows nothing when GameHelper has not been created.
     */
    protected void showAlert(String message) {
        if (mGameHelper != null) {
            mGameHelper.makeSimpleDialog(message).show();
        }
    }

    protected void showAlert(String title, String message) {
        if (mGameHelper != null) {
            mGameHelper.makeSimpleDialog(title, message).show();
        }
    }

	@Override
	public void onSignInFailed() {
	}

	@Override
	public void onSignInSucceeded() {
		// Every successful sign-in opens the leaderboard screen, not only sign-ins started by
		// startGameService.
		my.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGameHelper.getApiClient()),
				REQUEST_LEADERBOARD);
	}

	/******************** AdMobインタースティシャル広告の表示・非表示を設定 ********************/

	/**
	 * インタースティシャル広告の生成
	 */
	public static void callAdmobInterstitial() {
		// Installs a fresh listener and requests a new ad on each call. The listener is the only
		// place the ready flag is set.
		my.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						if (interstitial.isLoaded()) {

							SharedPreferences pref = sContext.getSharedPreferences("Cocos2dxPrefsFile",
									Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();

							// Stored in preferences, so showAdmobInterstitial can read it. commit
							// writes it before returning.
							editor.putBoolean("is_show_interstisial_pre_key", true);
							editor.commit();

							Log.d(LOG_TAG, "interstitial is loaded.");
						} else {
							Log.d(LOG_TAG, "interstitial isn't loaded.");
						}
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						Log.d(LOG_TAG, getErrorReason(errorCode));
					}

					@Override
					public void onAdClosed() {
						Log.d(LOG_TAG, "広告が閉じられました。");
						// Requests the next ad as soon as one closes. This posts a new Runnable
						// rather than recursing on the stack.
						callAdmobInterstitial();
					}
				});

				AdRequest interRequest = new AdRequest.Builder().build();
				interstitial.loadAd(interRequest);
			}
		});
	}

	/**
	 * インタースティシャル広告の表示
	 */
	public static void showAdmobInterstitial() {
		SharedPreferences pref = sContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		// The flag defaults to false, so nothing is shown until at least one ad has loaded,
		// possibly in an earlier launch.
		if (pref.getBoolean("is_show_interstisial_pre_key", false)) {
			my.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (interstitial != null) {
						interstitial.show();
					}
				}
			});
		}
	}

	private static final String LOG_TAG = "interstitial";

	/**
	 * Maps the four known AdMob codes to text. Any other code yields an empty string, which is
	 * logged as is.
	 */
	static String getErrorReason(int errorCode) {
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Arguments are red, green, blue, alpha, depth and stencil bits: an RGB565 surface with no
		// alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	/**
	 * <p>
	 * [メソッド名] tweet
	 * </p>
	 * <p>
	 * [機能] Tweetをする
	 * </p>
	 * <p>
	 * [入力] msg ツイートメッセージ, imagePath 添付する画像のパス, isGetTg
	 * </p>
	 * <p>
	 * [処理概要] ツイートする
	 * </p>
	 */
	public static void tweet(String msg, String imagePath, boolean isGetTg) {
		Intent intent;
		Uri uriSharePhoto = null;

		// Stored on the instance before the install check, so they change even when nothing is
		// sent.
		my.isGetTg = isGetTg;
		my.imagePath = imagePath;

		// If the package named by R.string.app_url_twitter is missing, isInstalledApp shows a
		// dialog that offers the market page, and nothing is shared.
		if (isInstalledApp(sContext.getString(R.string.app_url_twitter))) {

			// ツイッターアプリをパッケージを指定して起動
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, msg);

			// SDCardからイメージを取得してURIを取得
			uriSharePhoto = saveShareImage(imagePath);

			// URIを設定
			if (uriSharePhoto != null) {
				// Attached only when the image copy succeeded. Otherwise only the text is sent.
				intent.putExtra(Intent.EXTRA_STREAM, uriSharePhoto);
			}

			// パッケージを指定
			intent.setPackage(sContext.getString(R.string.app_url_twitter));

			// Uses SHARE_TYPE_TWITTER (0) as the request code.
			my.startActivityForResult(intent, SHARE_TYPE_TWITTER);

			// 一時保存ファイルを削除
			if (uriSharePhoto != null) {
				File file = new File(sContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/flatgamame1/"
						+ uriSharePhoto);
				file.delete();
			}
		}
	}

	/**
	 * <p>
	 * [メソッド名] facebook
	 * </p>
	 * <p>
	 * [機能] FaceBookにPostをする
	 * </p>
	 * <p>
	 * [入力] msg 文字列
	 * </p>
	 * <p>
	 * [処理概要] FaceBookにPostをする
	 * </p>
	 */
	public static void facebook(String msg, String imagePath, boolean isGetTg) {
		Intent intent;

		my.isGetTg = isGetTg;

		// Sends only msg as plain text to the Facebook package.
		if (isInstalledApp(sContext.getString(R.string.app_url_facebook))) {

			// FaceBookアプリをパッケージを指定して起動
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, msg);
			// パッケージを指定
			intent.setPackage(sContext.getString(R.string.app_url_facebook));

			my.startActivityForResult(intent, SHARE_TYPE_FACEBOOK);
		}
	}

	/**
	 * <p>
	 * [メソッド名] line
	 * </p>
	 * <p>
	 * [機能] LINEで送る
	 * </p>
	 * <p>
	 * [入力] msg 文字列
	 * </p>
	 * <p>
	 * [処理概要] LINEで送る
	 * </p>
	 */
	public static void line(String msg) {
		Intent intent;

		// Has no isGetTg or image parameters and touches no instance fields.
		if (isInstalledApp(sContext.getString(R.string.app_url_line))) {

			// LINEアプリをパッケージを指定して起動
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, msg);
			// パッケージを指定
			intent.setPackage(sContext.getString(R.string.app_url_line));

			my.startActivityForResult(intent, SHARE_TYPE_LINE);
		}
	}

	/**
	 * <p>
	 * [メソッド名] showDialog
	 * </p>
	 * <p>
	 * [機能] 文字列を表示するダイアログを表示する
	 * </p>
	 * <p>
	 * [入力] text 文字列
	 * </p>
	 * <p>
	 * [処理概要] 文字列を表示するダイアログを表示する
	 * </p>
	 */
	public static void showDialog(final String text) {
		// The dialog must be built on the UI thread, because callers may come from the game
		// thread. The OK button only dismisses it.
		my.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new AlertDialog.Builder(getContext())
						.setMessage(text)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
			}
		});
	}

	/**
	 * <p>
	 * [メソッド名] showAppDialog
	 * </p>
	 * <p>
	 * [機能] 文字列を表示するダイアログを表示する
	 * </p>
	 * <p>
	 * [入力] text 文字列, appUrl アプリのパッケージ名
	 * </p>
	 * <p>
	 * [処理概要] 文字列を表示するダイアログを表示し、OKでマーケットのアプリページを開く
	 * </p>
	 */
	public static void showAppDialog(final String text, final String appUrl) {
		my.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new AlertDialog.Builder(getContext())
						.setMessage(text)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// OK leads to the store page for the package that was passed in.
								openMarket(appUrl);
							}
						}).show();
			}
		});
	}

	/**
	 * マーケットのアプリページを開く
	 */
	static void openMarket(String appUrl) {
		// The market: scheme opens the store's details page for the given package id.
		Uri uri = Uri.parse("market://details?id=" + appUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		my.startActivity(intent);
	}

	/**
	 * アプリがインストールされているかの確認
	 */
	private static Boolean isInstalledApp(String appUrl) {

		PackageManager packageManager = sContext.getPackageManager();

		// アプリのインストール検索
		try {
			// The result is ignored. Only whether NameNotFoundException is thrown matters.
			packageManager.getApplicationInfo(appUrl, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			// 未インストールエラー文
			showAppDialog(sContext.getString(R.string.share_app_not_installed), appUrl);
			// Reaching this line means the user has already been shown the not-installed dialog.
			return false;
		}

		return true;
	}

	/**
	 * ファイルをバイトデータとして読み込み
	 */
	private static byte[] readFileToByte(String filePath) throws Exception {
		// Reads one byte at a time. read returns -1 at end of file, which ends the loop, so each
		// write copies exactly the one byte just read.
		byte[] buffer = new byte[1];
		FileInputStream fis = new FileInputStream(filePath);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		while (fis.read(buffer) > 0) {
			baos.write(buffer);
		}

		baos.close();
		fis.close();
		return baos.toByteArray();
	}

	/**
	 * スクリーンショットを保存
	 */
	private static Uri saveShareImage(String imagePath) {
		// 画像データ
		byte[] imageData = null;

		// 画像の読み込み
		try {
			// Any read failure makes this method return null, and tweet then shares text only.
			imageData = readFileToByte(imagePath);
		} catch (Exception e) {
			Log.e("Debug", e.getMessage());
			return null;
		}

		// ファイル保存
		File savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The fixed name means each share overwrites the previous screenshot.
		File saveFile = new File(savePath, "screenshot.jpeg");

		if (!savePath.exists()) {
			// mkdir creates only the last directory, not missing parents.
			savePath.mkdir();
		}

		// try-with-resources closes the stream on both success and failure.
		try (FileOutputStream fos = new FileOutputStream(saveFile)) {
			// 保存
			fos.write(imageData);
		} catch (Exception e) {
			Log.e("Debug", e.getMessage());
			return null;
		}

		// URI取得
		return Uri.fromFile(saveFile);
	}

	/**
	 * Counts are stored as strings, and a missing key starts at "0". For example, stored "3" plus
	 * 2 saves "5". A stored non-numeric string makes parseInt throw NumberFormatException. A sum
	 * past Integer.MAX_VALUE wraps to a negative number.
	 */
	public void setSharedPreferencesPlusCount(String key, int plusCount) {
		// 共有領域へのアクセス
		SharedPreferences pref = this.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);

		// 引数のkeyを元に格納されている値を読み込み
		String loadedPlayCount = pref.getString(key, "0");

		// 読み込んだカウントにplusCountを加算して保存
		int playCount = Integer.parseInt(loadedPlayCount);
		playCount = playCount + plusCount;

		// 保存するときはエディタを取得して保存
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, String.valueOf(playCount));
		editor.commit();
	}

	public void setSharedPreferencesIsBool(String key, boolean isFlg) {
		// 共有領域へのアクセス
		SharedPreferences pref = this.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);

		// 保存するときはエディタを取得して保存
		SharedPreferences.Editor editor = pref.edit();
		// Writes to the same preferences file that updateBestScore and the interstitial flag use.
		editor.putBoolean(key, isFlg);
		editor.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		if (mGameHelper != null) {
			// GameHelper needs these results to finish sign-in resolutions. Other request codes
			// are passed to it as well.
			mGameHelper.onActivityResult(requestCode, responseCode, intent);
		}
	}
}
