/*
 * Callback telling a client that an announcer's sequence ended or could not start.
 */
package syvavo.ironman3wp;

public interface PlaybackListener {
    public void onSpeechFinished(JarvisAnnouncer announcer);
}
