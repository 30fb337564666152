package com.obrovel.painting.paopao;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * Repeats an asset track by chaining prepared MediaPlayers instead of looping.
 */
public class SoundPlayer {

	private String fileName;
	private Context context;
	private MediaPlayer bgPlayer;
	private MediaPlayer nextPlayer;

	public SoundPlayer(Context context, String fileName) {
		this.context = context;
		this.fileName = fileName;
	}

	// Chains a freshly prepared player behind the current one so the track repeats.
	private void queueNext() {
		try {
			nextPlayer = new MediaPlayer();
			AssetFileDescriptor fileDescriptor = context.getAssets().openFd(
					fileName);
			nextPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(),
					fileDescriptor.getLength());
			fileDescriptor.close();
			nextPlayer.prepare();
			bgPlayer.setNextMediaPlayer(nextPlayer);
			bgPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					// Each repeat releases the finished player and reopens the asset for a new
					// next player.
					mediaPlayer.release();
					bgPlayer = nextPlayer;
					queueNext();
					
				}
			});
			// Playback starts here, so a new player in play() only sounds if queueNext succeeds.
			bgPlayer.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Both players are stopped and released. Any exception from these calls goes to the caller.
	 */
	public void release() {
		if (bgPlayer != null) {
			bgPlayer.stop();
			bgPlayer.release();
		}
		if (nextPlayer != null) {
			nextPlayer.stop();
			nextPlayer.release();
		}
	}

	public void play() {

		// The first call prepares and starts playback. Later calls resume the paused player. Any
		// failure is silently left without sound until the next call tries again.
		if (bgPlayer == null) {
			try {
				bgPlayer = new MediaPlayer();
				AssetFileDescriptor fileDescriptor = context.getAssets()
						.openFd(fileName);
				bgPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
				fileDescriptor.close();

				bgPlayer.setVolume(0.5f, 0.5f);

				bgPlayer.setLooping(false);
				bgPlayer.prepare();
				queueNext();
			} catch (Exception e) {
				// The next play starts over instead of starting an unprepared player.
				bgPlayer.release();
				bgPlayer = null;
			}

		} else {
			bgPlayer.start();
		}
	}

	public void pause() {
		if (bgPlayer != null) {
			bgPlayer.pause();
		}
	}
}
