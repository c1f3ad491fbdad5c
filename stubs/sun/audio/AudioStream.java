/*
 * Stand-in for sun.audio.AudioStream, which left the JDK after version 8 (kpir.xml.Sounds uses it).
 * Only the members Sounds calls; the sound is read through javax.sound.sampled.
 */
package sun.audio;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioStream extends FilterInputStream {

	final AudioInputStream audio;

	/** Reads the header at once: a stream that is not a known sound file is refused here. */
	public AudioStream(InputStream in) throws IOException {
		super(in);
		try {
			audio = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
		} catch (UnsupportedAudioFileException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
