/*
 * Reads the whole WAV stream into memory when built and opens a Clip only on prefetch, moving
 * through the UNREALIZED, REALIZED, PREFETCHED, STARTED and CLOSED states as its methods are
 * called.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/**
 * Stand-in for the phone's WAV player (see Manager): plays the sound through a javax.sound Clip
 * and is its own VolumeControl, whose level sets the clip's gain.
 */
final class WavPlayer implements Player, VolumeControl, LineListener {

    private byte[] data;
    private String contentType;
    private Clip clip;
    private int state = UNREALIZED;
    private int loopCount = 1;
    private int level = 100;
    private boolean muted;

    WavPlayer(InputStream stream, String type) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        data = out.toByteArray();
        contentType = type;
    }

    public void realize() {
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            try {
                clip = AudioSystem.getClip();
                clip.addLineListener(this);
                clip.open(AudioSystem.getAudioInputStream(new ByteArrayInputStream(data)));
            } catch (Exception ex) {
                throw new MediaException(ex.toString());
            }
            applyVolume();
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        prefetch();
        if (state == PREFETCHED) {
            if (clip.getFramePosition() >= clip.getFrameLength()) {
                clip.setFramePosition(0); // a sound played to its end starts again from the top
            }
            state = STARTED;
            clip.loop(loopCount < 0 ? Clip.LOOP_CONTINUOUSLY : loopCount - 1);
        }
    }

    public void stop() {
        if (state == STARTED) {
            state = PREFETCHED;
            clip.stop();
        }
    }

    // the end of the sound takes the player back to PREFETCHED, as stop() does
    public void update(LineEvent event) {
        if (event.getType() == LineEvent.Type.STOP && state == STARTED && !clip.isRunning()) {
            state = PREFETCHED;
        }
    }

    public void deallocate() {
        stop();
        if (clip != null) {
            clip.close();
            clip = null;
            state = REALIZED;
        }
    }

    public void close() {
        deallocate();
        state = CLOSED;
    }

    public int getState() {
        return state;
    }

    /**
     * Unlike MMAPI, which throws on a count of 0 or on a started or closed player, this stub
     * stores any count unchecked.
     */
    public void setLoopCount(int count) {
        loopCount = count;
    }

    /**
     * MMAPI throws IllegalStateException on an unrealized player, but this stub returns 0 until
     * prefetch has opened the clip.
     */
    public long setMediaTime(long now) {
        if (clip == null) {
            return 0;
        }
        clip.setMicrosecondPosition(now);
        return clip.getMicrosecondPosition();
    }

    public long getMediaTime() {
        return clip == null ? TIME_UNKNOWN : clip.getMicrosecondPosition();
    }

    public long getDuration() {
        return clip == null ? TIME_UNKNOWN : clip.getMicrosecondLength();
    }

    public String getContentType() {
        return contentType;
    }

    // the game listens to no player
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control getControl(String type) {
        return type.equals("VolumeControl") || type.equals("javax.microedition.media.control.VolumeControl") ? this : null;
    }

    public Control[] getControls() {
        return new Control[]{this};
    }

    public int setLevel(int newLevel) {
        level = Math.max(0, Math.min(100, newLevel));
        applyVolume();
        return level;
    }

    public int getLevel() {
        return level;
    }

    public void setMute(boolean mute) {
        muted = mute;
        applyVolume();
    }

    public boolean isMuted() {
        return muted;
    }

    // level 100 plays the sound as it is; each halving of the level takes off about 6 dB
    private void applyVolume() {
        if (clip != null && clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
            FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
            float decibels = muted || level == 0 ? gain.getMinimum() : (float) (20 * Math.log10(level / 100.0));
            gain.setValue(Math.max(gain.getMinimum(), decibels));
        }
    }
}
