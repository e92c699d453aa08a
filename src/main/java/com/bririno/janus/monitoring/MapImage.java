/*
 * Builds a floor-plan bitmap with a device icon drawn at each mapped position, shows it zoomable
 * in an ImageView, and turns taps back into the device node under the finger. createOverlay (from
 * the constructor) or createOverlayWithAlarm (from drawDevicePriority) paints the markers and
 * records one Tail hit box per device in the shared list, in unrotated plan pixels. The fields
 * width and height keep that plan size so PhotoTapListener can turn tap fractions into the same
 * pixel frame, undoing the -90 degree rotation when rotate is set. It then notifies the tap
 * listener for every Tail containing the point.
 */
package com.bririno.janus.monitoring;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.bririno.janus.Utils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.DeviceMapping;
import com.bririno.janus.model.MessagePriority;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.services.alarm.response.AlarmGeoLocationMessage;
import com.faac.jms.R;
import com.imagezoom.ImageAttacher;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Owns the drawn overlay's hit boxes, so taps can only be resolved against the markers of the
 * bitmap this instance last built.
 */
class MapImage {

    private static final String TAG = "Touch";

    /**
     * Written into ImageAttacher's static fields, so these limits are shared by every attacher in
     * the process, not just this one.
     */
    private static final float MIN_ZOOM = 1f, MAX_ZOOM = 3f;

    /**
     * Hit boxes in plan pixel coordinates, added in drawing order; createOverlayWithAlarm clears
     * it before redrawing so boxes match the new markers.
     */
    private final ArrayList<Tail> list = new ArrayList<>();
    private DeviceTapListener tapListener;


    /**
     * Size of the unrotated plan bitmap; stays zero until an overlay is built, which would map
     * every tap to the origin.
     */
    private int width;
    private int height;

    private final FragmentActivity activity;
    /**
     * When true the finished overlay is turned -90 degrees, and tap coordinates must be rotated
     * back before hit testing.
     */
    private final boolean rotate;


    @SuppressWarnings("deprecation")
    public MapImage(ImageView imageView, Bitmap resImage, boolean rotate, List<DeviceMapping> devices, Resources res, FragmentActivity context) {
        // Assigned before createOverlay runs, because that method casts activity to MenuActivity
        // and reads its resources and package name.
        this.activity = context;
        this.rotate = rotate;
        // If resImage is null, createOverlay returns null and the view is cleared rather than
        // showing a plan.
        imageView.setImageBitmap(createOverlay(resImage, devices, res));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        usingSimpleImage(imageView);
    }

    public void setDeviceTapListener(DeviceTapListener tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * Creates a fresh ImageAttacher on every call, so each redraw re-registers the tap and matrix
     * listeners.
     */
    private void usingSimpleImage(ImageView imageView) {
        ImageAttacher ia = new ImageAttacher(imageView);
        ImageAttacher.MAX_ZOOM = MAX_ZOOM;
        ImageAttacher.MIN_ZOOM = MIN_ZOOM;
        ia.setOnMatrixChangeListener(new MatrixChangeListener());
        ia.setOnPhotoTapListener(new PhotoTapListener());
    }

    private Bitmap createOverlay(Bitmap resImage, List<DeviceMapping> devices, Resources res) {

        // The activity must be a MenuActivity or this cast throws ClassCastException.
        ArrayList<ParkingTreeNode> allNodes = ((MenuActivity) activity).getAllNodes();

        if (resImage != null) {
            width = resImage.getWidth();
            height = resImage.getHeight();

            Bitmap overlay = Bitmap.createBitmap(resImage.getWidth(),
                    resImage.getHeight(), resImage.getConfig());

            Canvas canvas = new Canvas(overlay);

            canvas.drawBitmap(resImage, new Matrix(), null);

            for (int i = 0; i < devices.size(); i++) {
                DeviceMapping device = devices.get(i);

                ParkingTreeNode node = ParkingTreeNode.findNodeById(allNodes, device.virtualParkingId, device.deviceId, null);
                String deviceString = node.getDrawableResource();
                int resID = Utils.getResourceId(deviceString, "drawable", activity.getPackageName(), activity);
                // A value of -1 from getResourceId means no drawable matched the node's name, so
                // the generic device icon is used instead.
                if (resID == -1) {
                    resID = R.drawable.device_generic;
                }
                Bitmap marker = BitmapFactory.decodeResource(res, resID);

                Matrix matrix = new Matrix();
                // Device positions are percentages of the plan, e.g. xPosition 25 on an
                // 800-pixel-wide plan gives 200 pixels.
                double xPosition = (device.xPosition / 100.0) * width;
                double yPosition = (device.yPosition / 100.0) * height;

                matrix.postTranslate((float) xPosition, (float) yPosition);

                // preScale applies before the earlier translation, so the marker is scaled about
                // its own top-left corner and then placed with that corner at the computed
                // position; the Tail below uses the same origin and scaled size so its box covers
                // the drawn icon.
                matrix.preScale(getScaledValue(), getScaledValue());

                list.add(new Tail(xPosition, yPosition,
                        node,
                        getScaledValue() *marker.getWidth(),
                        getScaledValue() * marker.getHeight()));

                canvas.drawBitmap(marker, matrix, null);
            }

            // The Tail boxes stay in the unrotated frame; PhotoTapListener converts taps back into
            // that frame.
            if (rotate) {

                Matrix m = new Matrix();
                m.postRotate(-90);

                return Bitmap.createBitmap(overlay, 0, 0, overlay.getWidth(), overlay.getHeight(), m, true);

            } else {
                return overlay;
            }

        }

        // With no image nothing is drawn and width, height and list keep their previous values.
        return null;
    }

    /**
     * Replaces the shown bitmap with a redrawn plan that marks alarmed devices, and attaches a new
     * zoom handler to the view.
     */
    public void drawDevicePriority(ArrayList<AlarmGeoLocationMessage> alarmsList, ImageView imageView,
                                   Bitmap plan, List<DeviceMapping> mappings,
                                   Resources resources, Context context) {
        imageView.setImageBitmap(createOverlayWithAlarm(alarmsList, plan, mappings, resources, context));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        usingSimpleImage(imageView);
    }

    private Bitmap createOverlayWithAlarm(ArrayList<AlarmGeoLocationMessage> alarmsList,
                                          Bitmap image,
                                          List<DeviceMapping> mappings,
                                          Resources res,
                                          Context context) {

        ArrayList<ParkingTreeNode> allNodes = ((MenuActivity) activity).getAllNodes();
        if (image != null) {
            list.clear();
            width = image.getWidth();
            height = image.getHeight();

            Bitmap overlay = Bitmap.createBitmap(image.getWidth(),
                    image.getHeight(), image.getConfig());

            Canvas canvas = new Canvas(overlay);

            canvas.drawBitmap(image, new Matrix(), null);

            for (int i = 0; i < mappings.size(); i++) {
                DeviceMapping device = mappings.get(i);

                ParkingTreeNode node = ParkingTreeNode.findNodeById(allNodes, device.virtualParkingId, device.deviceId, null);
                String deviceString = node.getDrawableResource();
                int resID = Utils.getResourceId(deviceString, "drawable", activity.getPackageName(), activity);
                if (resID == -1) {
                    resID = R.drawable.device_generic;
                }
                Bitmap toBlend = BitmapFactory.decodeResource(res, resID);
                Bitmap marker = toBlend.copy(Bitmap.Config.ARGB_8888, true);

                Paint paint = new Paint();
                // The first HIGH-priority alarm whose device id matches sets a red SRC_IN filter,
                // which recolours the icon's opaque pixels red; break keeps later matches from
                // re-setting it.
                for (AlarmGeoLocationMessage alarm : alarmsList) {
                    if (alarm.getDeviceId() == device.deviceId &&
                            alarm.getPriority() == MessagePriority.HIGH) {
                        PorterDuffColorFilter filter =
                                new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.red), PorterDuff.Mode.SRC_IN);
                        paint.setColorFilter(filter);
                        break;
                    }
                }
                Matrix matrix = new Matrix();
                double xPosition = (device.xPosition / 100.0) * width;
                double yPosition = (device.yPosition / 100.0) * height;

                // The marker is shifted up and left by 100 pixels on tablets and 250 otherwise,
                // e.g. a device at x 200 on a phone is drawn from x -50; the Tail uses the same
                // shifted origin so taps still line up.
                if (Utils.isTablet()) {
                    matrix.postTranslate((float) xPosition - 100, (float) yPosition - 100);
                } else {
                    matrix.postTranslate((float) xPosition - 250, (float) yPosition - 250);
                }

                matrix.preScale(getScaledValue(), getScaledValue());

                if (Utils.isTablet()) {
                    list.add(new Tail(xPosition - 100, yPosition - 100,
                            node,
                            getScaledValue() * marker.getWidth(),
                            getScaledValue() * marker.getHeight()));

                } else {
                    list.add(new Tail(xPosition - 250, yPosition - 250,
                            node,
                            getScaledValue() * marker.getWidth(),
                            getScaledValue() * marker.getHeight()));
                }
                // First pass draws the icon, red-tinted only when an alarm matched, otherwise with
                // no filter.
                canvas.drawBitmap(marker, matrix, paint);

                paint.setColorFilter(null);
                // SRC_OUT weights the grey by the inverse of each icon pixel's alpha, so the
                // second pass fills the marker's transparent areas with grey and leaves opaque
                // icon pixels from the first pass untouched.
                PorterDuffColorFilter filter =
                        new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.grey_geolocalization), PorterDuff.Mode.SRC_OUT);
                paint.setColorFilter(filter);

                canvas.drawBitmap(marker, matrix, paint);
            }

            if (rotate) {

                Matrix m = new Matrix();
                m.postRotate(-90);

                return Bitmap.createBitmap(overlay, 0, 0, overlay.getWidth(), overlay.getHeight(), m, true);

            } else {
                return overlay;
            }

        }
        return null;
    }

    /**
     * Turns the marker dimension into a scale factor by dividing its pixel value by 100, e.g. a
     * 60-pixel dimension gives 0.6, drawing a 200-pixel icon at 120 pixels; it is read from
     * resources on every call.
     */
    private float getScaledValue() {
        if (Utils.isTablet()) {
            return activity.getResources().getDimension(R.dimen.device_map_size_tablet) / 100;
        } else {
            return (activity.getResources().getDimension(R.dimen.device_map_size) / 100);
        }
    }

    /**
     * Receives tap positions as fractions of the displayed image and converts them to plan pixels
     * before hit testing.
     */
    private class PhotoTapListener implements ImageAttacher.OnPhotoTapListener {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            Timber.i("onPhotoTap : " + x + "x" + y);

            if (!rotate) {
                System.out.println("!rotate");
                checkIfTailWasHit(x * MapImage.this.width, y * MapImage.this.height);
            } else {
                System.out.println("rotate");
                // The rotated bitmap's horizontal axis is the plan's vertical one and its vertical
                // axis runs against the plan's horizontal one; e.g. with a 1000x500 plan, a tap at
                // 0.2, 0.3 maps to plan point 700, 100.
                checkIfTailWasHit(MapImage.this.width - (y * MapImage.this.width), x * MapImage.this.height);
            }
        }

        /**
         * Does nothing when no listener is set; overlapping markers each fire the listener for the
         * same tap.
         */
        private void checkIfTailWasHit(float x, float y) {
            if (tapListener != null) {
                for (Tail tail : list) {
                    if (tail.contain(x, y)) {
                        Timber.i("HIT");
                        tapListener.onTapListener(tail.node);
                    } else {
                        Timber.i("NO HIT");
                    }
                }
            }
        }
    }


    /**
     * Matrix changes from zooming and panning are ignored, since tap positions already arrive as
     * image fractions.
     */
    private class MatrixChangeListener implements ImageAttacher.OnMatrixChangedListener {

        @Override
        public void onMatrixChanged(RectF rect) {
        }

    }

    /**
     * Axis-aligned hit rectangle for one drawn marker: top-left corner in plan pixels plus the
     * marker's scaled width and height.
     */
    class Tail {
        private final double deviceXorigin;
        private final double deviceYorigin;
        private final ParkingTreeNode node;
        private final float width;
        private final float height;


        Tail(double deviceXorigin, double deviceYorigin,
                    ParkingTreeNode node, float width, float height) {
            this.width = width;
            this.deviceXorigin = deviceXorigin;
            this.deviceYorigin = deviceYorigin;
            this.height = height;
            this.node = node;

        }

        /**
         * Uses strict comparisons, so a tap exactly on an edge misses; e.g. origin 200, 100 and
         * size 120x90 accepts taps with x between 200 and 320 and y between 100 and 190, edges
         * excluded.
         */
        boolean contain(float xTouched, float yTouched) {


            Timber.i(("tap " + xTouched + "\t" + yTouched));

            Timber.i("");


            if (deviceXorigin < xTouched && (deviceXorigin + width) > xTouched
                    &&
                    deviceYorigin < yTouched && (deviceYorigin + height) > yTouched) {

                return true;

            } else {
                return false;
            }
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }
    }
}
