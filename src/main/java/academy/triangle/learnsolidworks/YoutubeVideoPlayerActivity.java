/*
 * Plays the YouTube video whose id arrives in the launching intent's "youtube_id" extra, resuming
 * where it last stopped. onCreate reads the id, starts player initialization and loads the default
 * shared preferences. The success callback looks up the saved millisecond position under that id
 * and loads the video there. On back press the current position is written back under the same key
 * before the activity finishes.
 */
package academy.triangle.learnsolidworks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.OnInitializedListener;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerView;

public class YoutubeVideoPlayerActivity extends YouTubeBaseActivity implements OnInitializedListener {

	/**
	 * Request code for the recovery dialog, so onActivityResult can recognise its return and retry
	 * initialization.
	 */
	private static final int RECOVERY_REQUEST = 1;
	private YouTubePlayerView youTubeView;
	/**
	 * Stays null until initialization succeeds, which lets onBackPressed skip saving when no
	 * player exists.
	 */
	private YouTubePlayer currentPlayer;
	SharedPreferences preferences;
	String youtube_id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube_view);
		youtube_id = getIntent().getExtras().getString("youtube_id");

		youTubeView = findViewById(R.id.youtube_view);
		youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
	}

	@Override
	public void onInitializationSuccess(Provider provider, YouTubePlayer player,
			boolean wasRestored) {
		// The video id is the key, so each video keeps its own resume point; a video never saved
		// starts at 0 ms.
		int lastPosition = preferences.getInt(youtube_id, 0);
		player.loadVideo(youtube_id,lastPosition);
		currentPlayer = player;
	}

	@Override
	public void onInitializationFailure(Provider provider,
			YouTubeInitializationResult errorReason) {
		// Recoverable errors get the library's dialog; any other error becomes a long toast with
		// the reason.
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
		} else {
			String errorMessage = String.format(
					getString(R.string.player_error), errorReason.toString());
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == RECOVERY_REQUEST) {
			// Retry initialization if user performed a recovery action
			getYouTubePlayerProvider().initialize("YOUR_YOUTUBE_API_KEY", this);
		}
	}

	protected Provider getYouTubePlayerProvider() {
		return youTubeView;
	}
	
	@Override
    public void onBackPressed() {
		// The player is only set once initialization has succeeded
		if (currentPlayer != null) {
			int time = currentPlayer.getCurrentTimeMillis();
			Toast.makeText(getApplicationContext(), time+"", Toast.LENGTH_LONG).show();
			Editor editor = preferences.edit();
			// Saved in milliseconds, the same unit loadVideo takes; commit writes synchronously,
			// before finish runs.
			editor.putInt(youtube_id, currentPlayer.getCurrentTimeMillis());
			editor.commit();
		}
        finish();
    }
}
