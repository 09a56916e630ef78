/*
 * Tests how the kernel renders text for the engine and how it shares text. `render` calls
 * `createTextBitmapShadowStroke` and reads back the last `nativeInitBitmapDC` line from the engine
 * log. That line gives the width, the height, the count of non-zero bytes and the total byte
 * count. The share test installs a package, then checks that `Share` addresses it directly when it
 * is installed and falls back to a chooser when the package is missing or empty.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Text rendering for the engine, and sharing. */
public class TextShareTest extends GameTest {
    /**
     * Groups: width, height, non-zero bytes, total bytes.
     */
    static final Pattern BITMAP = Pattern.compile("nativeInitBitmapDC (\\d+) x (\\d+), (\\d+) of (\\d+) bytes not zero");

    /** Renders through the kernel as the engine calls it; returns width, height and bytes not zero. */
    int[] render(String text, boolean wrap, boolean effects, int width, int height) {
        // Only the text, the wrap flag, the effects flag and the box size change between calls.
        // The effects flag also switches one argument from 0 to 2.
        main.createTextBitmapShadowStroke("sans-serif".getBytes(), text, 20, wrap, 2, 2, effects,
                0xff000000, 0x80000000, effects ? 2 : 0, 1.5f, width, height);
        List<String> log = engine();
        // The newest engine line is the bitmap from this call.
        Matcher m = BITMAP.matcher(log.get(log.size() - 1));
        assertTrue(m.matches());
        // Four bytes per pixel, so a 100 by 60 bitmap must hold 24000 bytes.
        assertEquals(Integer.parseInt(m.group(1)) * Integer.parseInt(m.group(2)) * 4, Integer.parseInt(m.group(4)));
        return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};
    }

    @Test
    public void textReachesTheEngineAsABitmapOfItsSize() {
        // A size of 0 by 0 lets the text choose the bitmap size.
        int[] line = render("Score 120", false, false, 0, 0);
        assertTrue(line[0] > 40 && line[1] > 15 && line[2] > 0);

        // wrapped at the given width: same width, more lines; '\n' breaks a line too
        int[] wrapped = render("A long sentence that cannot fit in one short line", true, false, 100, 0);
        assertEquals(100, wrapped[0]);
        assertTrue(wrapped[1] >= 3 * line[1] && wrapped[2] > 0);
        // Two lines must be twice one line's height, within 2 pixels.
        assertEquals(2 * line[1], render("Score\n120", false, false, 0, 0)[1], 2);

        // a fixed size is kept; shadow and outline add pixels
        int[] fixed = render("Score 120", false, false, 200, 40);
        assertEquals(200, fixed[0]);
        assertEquals(40, fixed[1]);
        // The same box with shadow and stroke on must have more non-zero bytes.
        assertTrue(render("Score 120", false, true, 200, 40)[2] > fixed[2]);
    }

    @Test
    public void shareGoesToTheAppWhenInstalledElseToTheChooser() {
        install("com.example.chat");
        assertTrue(main.HasApp("com.example.chat"));

        main.Share("My score", "https://game.example/s", "com.example.chat");
        idle();
        Intent direct = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, direct.getAction());
        assertEquals("com.example.chat", direct.getPackage());
        // The shared text is the title and the URL joined by one space.
        assertEquals("My score https://game.example/s", direct.getStringExtra(Intent.EXTRA_TEXT));

        // Both a package that is not installed and an empty name lead to a chooser around a send
        // intent with no package.
        for (String pack : new String[] {"com.example.missing", ""}) {
            main.Share("My score", "https://game.example/s", pack);
            idle();
            Intent chooser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertNull(shared.getPackage());
            assertEquals("My score https://game.example/s", shared.getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}
