/*
 * Stand-in for sun.audio.AudioPlayer, which left the JDK after version 8 (kpir.xml.Sounds uses it).
 * Only the members Sounds calls: start plays an AudioStream in the background through
 * javax.sound.sampled; like the old player it stays silent where the machine has no sound device.
 */
package sun.audio;

import java.io.InputStream;

import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

public class AudioPlayer {

	public static final AudioPlayer player = new AudioPlayer();

	private AudioPlayer() {
	}

	public void start(InputStream in) {
		final AudioStream as = (AudioStream) in;
		Thread t = new Thread(() -> {
			try {
				Clip clip = javax.sound.sampled.AudioSystem.getClip();
				clip.addLineListener(e -> {
					if (e.getType() == LineEvent.Type.STOP) clip.close();
				});
				clip.open(as.audio);
				clip.start();
			} catch (Exception e) {
				// no sound device or line: nothing is played
			}
		}, "AudioPlayer");
		t.setDaemon(true);
		t.start();
	}
}
