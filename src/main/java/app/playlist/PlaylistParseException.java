/*
 * Signals input that lacks the #EXTM3U header, with a fixed message.
 */
package app.playlist;

import a2.v_2;

public final class PlaylistParseException extends v_2 {
    public PlaylistParseException() {
        super("Input does not start with the #EXTM3U header.");
    }
}
