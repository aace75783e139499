/*
 * The stub server is started before MainActivity is built and stopped in a finally block, so it
 * shuts down even when waiting, printing or saving throws. setup() runs the activity to the
 * resumed state, and waitUntil holds the run until every list has rows. Each list's titles are
 * then printed, and the decor view is drawn into a bitmap.
 */
package com.example.vieclamso1;

import static com.example.vieclamso1.TestSupport.waitUntil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * README's start command: runs the app's launcher, MainActivity, in Robolectric against the stub
 * server, prints what the home screen lists and saves the window as target/home-screen.png.
 * Surefire's default run leaves it out (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The three home-screen lists; printing starts only once each has at least one row.
            int[] lists = {R.id.rvJobList, R.id.rvBestJobsList, R.id.rvCompanyList};
            waitUntil(() -> {
                for (int id : lists) {
                    if (((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount() == 0) return false;
                }
                return true;
            });
            print(activity.findViewById(R.id.rvJobList), "Việc làm", R.id.tvJobTitle);
            print(activity.findViewById(R.id.rvBestJobsList), "Việc làm tốt nhất", R.id.tvJobTitle);
            print(activity.findViewById(R.id.rvCompanyList), "Công ty", R.id.tvCompanyName);

            View window = activity.getWindow().getDecorView();
            // Sized from the laid-out decor view; NATIVE graphics mode makes the draw produce real
            // pixels.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/home-screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Prints a heading and then, for each adapter position, the text of the titleId view in the
     * row that TestSupport.row returns.
     */
    private static void print(RecyclerView list, String heading, int titleId) {
        System.out.println(heading + ":");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            System.out.println("  " + ((TextView) TestSupport.row(list, i).findViewById(titleId)).getText());
        }
    }
}
