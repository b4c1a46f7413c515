package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

/**
 * Stand-in for the phone's media Manager, put ahead of MicroEmulator's own on the run and test
 * classpaths. A phone takes content types without regard to case; MIDI goes on to MicroEmulator's
 * MIDI player, and WAV to WavPlayer, which plays it through javax.sound with a working volume.
 */
public final class Manager {

    private Manager() {
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        Player player;
        // A null type throws NullPointerException here, where JSR-135 guesses the type.
        if (type.equalsIgnoreCase("audio/midi")) {
            MidiAudioPlayer midi = new MidiAudioPlayer();
            midi.open(stream, type);
            player = midi;
        } else if (type.equalsIgnoreCase("audio/x-wav")) {
            player = new WavPlayer(stream, type);
        } else {
            throw new MediaException("unsupported content type: " + type);
        }
        // the emulator closes the players of a MIDlet that ends
        MIDletBridge.addMediaPlayer(player);
        return player;
    }
}
