/*
 * Plays fixed WAV files, with paths relative to the working directory, through the sun.audio
 * player: one sound when a document is added and one for errors. Any failure, such as a missing
 * file, is rethrown as an unchecked RuntimeException.
 */
package kpir.xml;

import java.io.FileInputStream;
import java.io.InputStream;

import sun.audio.AudioPlayer;
import sun.audio.AudioStream;

public class Sounds {
	
	private static final String ERROR = "sounds/error.wav";
	private static final String DOC_ADDED = "sounds/docAdded.wav";
	
	public static void docAdded() {
		play(DOC_ADDED);
	}

	public static void error() {
		play(ERROR);
	}

	private static void play(String filename) {
		try {  
			InputStream in = new FileInputStream(filename);
			AudioStream as = new AudioStream(in);
			AudioPlayer.player.start(as);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
