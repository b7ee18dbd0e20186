/*
 * Stand-in for Vitamio's player, which no registry serves: Android's own player does the work
 * behind the stand-in VideoView; this class carries the listener types.
 */
package io.vov.vitamio;

public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}
}
