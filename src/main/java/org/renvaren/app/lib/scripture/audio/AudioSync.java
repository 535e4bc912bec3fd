package org.renvaren.app.lib.scripture.audio;

// Synchronisation of the audio with the text of the current chapter
public class AudioSync {
}
