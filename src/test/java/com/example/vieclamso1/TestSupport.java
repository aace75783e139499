package com.example.vieclamso1;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the stub server around each test, waits for the app's requests to it, and reads a list's
 * rows through its adapter.
 */
abstract class TestSupport {

    /**
     * Left non-final so a test can stop the server early and null it, which stopServer then skips.
     */
    StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Idles the paused main looper, where Retrofit delivers its callbacks, until the condition
     * holds, for at most ten seconds.
     */
    static void waitUntil(BooleanSupplier condition) {
        // Ten seconds in nanoseconds; the long literal is needed because the value exceeds int.
        long deadline = System.nanoTime() + 10_000_000_000L;
        // Idled once before the first check so callbacks that are already posted count.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out waiting for the server's answer");
            }
            try {
                // Gives the HTTP threads time to answer before the looper is idled again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Binds row i of the list through its adapter and returns the row's view. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // The view type of position i is used so rows of different types get the right layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }
}
