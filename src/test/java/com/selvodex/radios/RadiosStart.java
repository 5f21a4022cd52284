/*
 * Launches the app with tagged streams through Host, waits until the current track's artist is on
 * screen, then prints the text views, the seek bar's maximum, which buttons are enabled and the
 * player state. It ends by drawing the decor view into a PNG.
 */
package com.selvodex.radios;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: Robolectric stands in for the device (see Host) and runs the app as Android does,
 * then prints what the player screen shows and draws it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadiosStart {
    @Test
    public void start() throws Exception {
        Host.streams(true);
        MainActivity activity = Host.launch();
        TextView artist = activity.findViewById(R.id.artistText);
        String tag = Host.tag("Artist", activity.audioService.getCurrentTrack());
        // The artist text changes only once the background metadata fetch has finished, so the
        // printout waits for it.
        Host.await(() -> artist.getText().toString().equals(tag));
        for (int view : new int[] { R.id.artistText, R.id.albumText, R.id.trackText, R.id.trackTime }) {
            System.out.println(activity.getResources().getResourceEntryName(view) + ": "
                + ((TextView) activity.findViewById(view)).getText());
        }
        System.out.println("seekBar max: " + ((SeekBar) activity.findViewById(R.id.seekBar)).getMax());
        for (int view : new int[] { R.id.prevButton, R.id.playButton, R.id.nextButton }) {
            System.out.println(activity.getResources().getResourceEntryName(view) + " enabled: "
                + activity.findViewById(view).isEnabled());
        }
        System.out.println("state: " + activity.playerState.getClass().getSimpleName());
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; native graphics mode makes the draw
        // produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }
}
