/* Stand-in for the PlayHaven SDK's PlayHavenException (not the real SDK). */
package com.playhaven.android;

public class PlayHavenException extends Exception {
    public PlayHavenException(String message) { super(message); }
}
