/*
 * Tests the geo map, a parking's floor plan and the video wall under Robolectric, with native
 * graphics and the LivePage and ScreenSurface shadows. Each test starts its own server and menu
 * and compares the screens with the server's data. Floor-plan checks read pixels of the displayed
 * bitmap through marked(), which maps plan percentages onto the image turned a quarter turn.
 * Device taps are synthesized by tap(). The rotation and background tests drive the activity
 * through its Robolectric controller, read by reflection from the activity's shadow.
 */
package com.bririno.janus.monitoring;

import static com.bririno.janus.monitoring.ParkingsTest.openMenu;
import static com.faac.jms.StandIn.openTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririno.janus.ActivityVideoFullscreen;
import com.bririno.janus.ApplicationContext;
import com.bririno.janus.Utils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.mjpeg.MjpegView;
import com.bririno.janus.monitoring.videostream.VideoStreaming;
import com.bririno.janus.monitoring.nodedetails.ParkingNodeDetails;
import com.faac.jms.R;
import com.faac.jms.StandIn;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** The geo map with a parking's floor plan, and the video wall with full-screen video. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LivePage.class, ScreenSurface.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeoVideoTest {

    // Assigned inside each test rather than in a @Before method, so stop() must allow for it still
    // being null.
    private StandInServer server;
    private MenuActivity menu;

    @After
    public void stop() {
        // The web view's live page is closed before the server stops. Both steps are skipped when
        // a test failed before creating them.
        if (menu != null && menu.getWebView() != null)
            LivePage.close(menu.getWebView());
        if (server != null)
            server.stop();
    }

    // Pixels must equal this exactly to count as marked, so any other shade, such as from scaling,
    // counts as unmarked.
    private static final int RED = 0xffd32f2f;

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart in event time, with no meta state, which
        // the image handles as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Whether the plan shows red exactly the parking's devices with a high-priority alarm. On a
     * phone the plan is shown rotated a quarter turn: its (x, y) is found at (y, width - x).
     */
    private static boolean marked(ImageView image, StandInServer server, long parking) {
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Swapped because of the quarter turn: the plan's width is the shown bitmap's height.
        int width = shown.getHeight(), height = shown.getWidth();
        for (JsonObject m : server.data().where("deviceMappings", m -> m.get("virtualParkingId").getAsLong() == parking)) {
            long device = m.get("deviceId").getAsLong();
            // A device counts as alarmed if any message is a high-priority alarm for it. The
            // isJsonNull check comes before getAsLong, which would throw on a JSON null.
            boolean alarmed = !server.data().where("messages", a -> a.get("alarmType").getAsString().equals("alarm")
                    && a.get("priority").getAsString().equals("high") && !a.get("deviceId").isJsonNull()
                    && a.get("deviceId").getAsLong() == device).isEmpty();
            // With a plan 400 wide and 300 high, xPosition 25 and yPosition 50 give x = 100 and y
            // = 150, read at pixel (150, 299).
            int x = (int) (m.get("xPosition").getAsDouble() * width / 100), y = (int) (m.get("yPosition").getAsDouble() * height / 100);
            // Fails on the first device whose colour disagrees, whether an alarmed device is not
            // red or a quiet one is.
            if (alarmed != (shown.getPixel(y, width - 1 - x) == RED))
                return false;
        }
        return true;
    }

    @Test
    public void geoMapOpensTheFloorPlanWithDevicesPlacedAndAlarmsMarked() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        menu = openMenu(server);
        GeoFragment geo = openTile(menu, "dashboard.geo", GeoFragment.class);

        // a marker for each node of the server's tree with coordinates
        GoogleMap map = ((SupportMapFragment) geo.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        // Only tree nodes with a latitude are expected. Comparing the lists also checks that the
        // markers come in tree order.
        List<String> expected = new ArrayList<>(), titles = new ArrayList<>();
        for (JsonElement n : server.data().list("virtualParkings").get(0).getAsJsonObject().getAsJsonArray("nodes"))
            if (n.getAsJsonObject().has("latitude"))
                expected.add(n.getAsJsonObject().get("name").getAsString());
        for (Marker m : map.getMarkers())
            titles.add(m.getTitle());
        assertEquals(expected, titles);

        // tapping a parking's info window opens its management system's floor plan: the devices
        // are placed where the server maps them, those with a high-priority alarm in red once the
        // alarms are in; Station Park's (system 2), then Central Garage's
        View plan = geo.getView().findViewById(R.id.parkingMapImageContainer);
        ImageView image = geo.getView().findViewById(R.id.parkingMapImage);
        for (long parking : new long[]{20, 10}) {
            // Goes back to the map before each parking, so the second pass starts from the map and
            // not from the first plan.
            geo.onBackButton();
            // Info window texts are found by walking the map fragment's views and clicking each
            // TextView that starts with the node's name.
            for (View v : ParkingsTest.views(geo.getChildFragmentManager().findFragmentById(R.id.map).getView(), new ArrayList<>()))
                if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(ParkingsTest.serverNode(server, parking).get("name").getAsString()))
                    v.performClick();
            StandIn.waitFor("the floor plan", () -> plan.getVisibility() == View.VISIBLE);
            // Awaited rather than asserted, since the red marks appear only once the alarms have
            // arrived.
            StandIn.waitFor("the devices marked", () -> marked(image, server, parking));
        }
        Bitmap marked = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int width = marked.getHeight(), height = marked.getWidth();

        // tapping a placed device opens its details
        JsonObject payStation = server.data().find("deviceMappings", "deviceId", 103);
        // The pay station's spot in bitmap pixels under the same quarter-turn mapping as marked(),
        // moved 5 pixels along each axis.
        float[] point = {(float) (payStation.get("yPosition").getAsDouble() * height / 100) + 5,
                width - (float) (payStation.get("xPosition").getAsDouble() * width / 100) - 5};
        // Turns bitmap pixels into view coordinates through the image's scaling, so the tap lands
        // on the device where it is drawn.
        image.getImageMatrix().mapPoints(point);
        tap(image, point[0], point[1]);
        StandIn.waitFor("the device details", () -> Utils.getCurrentFragment(menu) instanceof ParkingNodeDetails);
        String name = null;
        // The expected name comes from node 10's device list. If device 103 were absent, name
        // would stay null.
        for (JsonElement d : ParkingsTest.serverNode(server, 10).getAsJsonArray("devices"))
            if (d.getAsJsonObject().get("id").getAsLong() == 103)
                name = d.getAsJsonObject().get("name").getAsString();
        assertEquals(name, ((ParkingNodeDetails) Utils.getCurrentFragment(menu)).getNode().name);
    }

    @Test
    public void theFloorPlanStaysOnScreenThroughARotation() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        menu = openMenu(server);
        GeoFragment geo = openTile(menu, "dashboard.geo", GeoFragment.class);
        for (View v : ParkingsTest.views(geo.getChildFragmentManager().findFragmentById(R.id.map).getView(), new ArrayList<>()))
            if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("Station Park"))
                v.performClick();
        StandIn.waitFor("the floor plan", () -> geo.getView().findViewById(R.id.parkingMapImageContainer).getVisibility() == View.VISIBLE);

        // Robolectric's controller for this activity, read from its shadow, so the configuration
        // change below recreates it.
        ActivityController<?> lifecycle = ReflectionHelpers.getField(shadowOf(menu), "controller");
        Configuration turned = new Configuration(menu.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        lifecycle.configurationChange(turned);
        // The change builds a new activity, so menu and the current fragment are looked up again
        // before checking the plan.
        menu = (MenuActivity) lifecycle.get();
        View shown = Utils.getCurrentFragment(menu).getView();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.parkingMapImageContainer).getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) shown.findViewById(R.id.parkingMapImage)).getDrawable()).getBitmap());
    }

    @Test
    public void videoWallShowsTheSnapshotsAndFullScreenPlaysTheStream() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        menu = openMenu(server);
        VideoStreaming wall = openTile(menu, "dashboard.video_stream", VideoStreaming.class);

        // the tiles show the cameras' snapshots, as the server serves them
        Bitmap served = BitmapFactory.decodeStream(new URL(server.baseUrl() + "/media/camera/3.jpg").openStream());
        View ramp = ParkingsTest.listed(wall.getView(), "Video 3");
        // The snapshot image lives under the same parent as the tile's label, which is found by
        // its text.
        ImageView snapshot = ((View) ramp.getParent()).findViewById(R.id.video_image_background);
        StandIn.waitFor("the snapshot", () -> snapshot.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) snapshot.getDrawable()).getBitmap() != null);
        Bitmap shown = ((BitmapDrawable) snapshot.getDrawable()).getBitmap();
        // Sizes are compared as width-by-height strings, so a failure shows both sizes at once.
        assertEquals(served.getWidth() + "x" + served.getHeight(), shown.getWidth() + "x" + shown.getHeight());

        // a tap opens the full-screen video on the camera's MJPEG stream, which plays frame by frame
        ((View) ramp.getParent()).performClick();
        // The tap starts an activity instead of showing it, so the intent is read from the shadow
        // and the activity is built from it by hand.
        Intent fullScreen = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityVideoFullscreen.class.getName(), fullScreen.getComponent().getClassName());
        assertTrue(fullScreen.getStringExtra("com.bririno.janus.videostream.video_url").endsWith("/media/camera/3.mjpg"));
        ActivityVideoFullscreen video = Robolectric.buildActivity(ActivityVideoFullscreen.class, fullScreen).setup().get();
        MjpegView stream = video.findViewById(R.id.video);
        // At least three frames posted shows the stream keeps playing, not just one image.
        StandIn.waitFor("frames on screen", () -> ScreenSurface.posted(stream) >= 3);
        Bitmap frame = ScreenSurface.shown(stream);
        // Samples one pixel, centred across and a quarter down, and requires it not to be black.
        assertTrue(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 4) != Color.BLACK);
        video.onBackPressed();

        // back from the background, the wall fetches the snapshots again
        ApplicationContext app = (ApplicationContext) menu.getApplication();
        ActivityController<?> lifecycle = ReflectionHelpers.getField(shadowOf(menu), "controller");
        lifecycle.pause();
        // Clears camera 3's cached bitmap while paused, so a non-null bitmap after resume can only
        // come from a new fetch.
        app.setVideoBitmap(3L, null);
        lifecycle.resume();
        StandIn.waitFor("the snapshot fetched again", () -> app.getVideoBitmap(3L) != null);
    }
}
