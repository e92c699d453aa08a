/*
 * Runs the app's start once under Robolectric with native graphics and records what it shows. It
 * starts a StandInServer on the port given by the standin.port system property, or a free one when
 * that is unset, and builds MainActivity. It then builds the activity MainActivity asked for,
 * waits until that window is laid out, draws it into a bitmap and writes a PNG and a text dump of
 * the visible view tree.
 */
package com.faac.jms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririno.janus.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.PrintWriter;

import standin.server.StandInServer;

/**
 * The app's host for the README's start command: starts the stand-in server, launches MainActivity
 * under Robolectric, follows it to the screen it opens and leaves target/app-start.png and
 * target/app-start.txt (the screen's views and texts).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(Integer.getInteger("standin.port", 0));
        System.out.println("stand-in server at " + server.baseUrl());
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric only records started activities, so the test builds the first one it
        // recorded itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // The decor view's width stays zero until the first layout pass, and drawing needs a real
        // size.
        StandIn.waitFor("the screen", () -> screen.getWindow().getDecorView().getWidth() > 0);
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Both files go under target, which must already exist; try-with-resources closes both.
        try (FileOutputStream png = new FileOutputStream("target/app-start.png");
             PrintWriter text = new PrintWriter("target/app-start.txt")) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            text.println(screen.getClass().getName());
            dump(root, "", text);
        }
        server.stop();
    }

    /**
     * Skips invisible and gone views with their whole subtrees; each line holds the simple class
     * name, the id's entry name and any quoted text, indented two spaces per depth.
     */
    private static void dump(View view, String indent, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        String id = "";
        try {
            // getResourceEntryName throws NotFoundException, a RuntimeException, for an id with no
            // resource entry, and id then stays empty.
            id = " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            // a view without an id, or with one made in code
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
    }
}
