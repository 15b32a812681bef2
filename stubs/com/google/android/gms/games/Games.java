// Stand-in for Google Play Games' Games.Leaderboards (play-services-games): no Play Games service is
// reached; what would be sent is logged under the tag "Games".
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
	public static final class Leaderboards {
		public static final String ACTION_SHOW_ALL = "com.google.android.gms.games.stub.SHOW_ALL_LEADERBOARDS";

		public static void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
			Log.i("Games", "submitScore " + leaderboardId + " " + score);
		}

		public static Intent getAllLeaderboardsIntent(GoogleApiClient apiClient) {
			return new Intent(ACTION_SHOW_ALL);
		}
	}
}
