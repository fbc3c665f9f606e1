/*
 * Drives the live wallpaper engine by hand under Robolectric. Checks the loading screen, walking
 * scorpions, drags and taps, shakes, camera modes and gyroscope tilt. setUp resets wallpaper
 * state, seeds TimedUpdater.random with 7 so scorpion behaviour repeats each run, and creates the
 * service. Each test then calls start or startLoaded, which register fake sensors and then walk a
 * new engine through its lifecycle. Time moves only through run(), which idles the main looper for
 * simulated milliseconds. Preferences are changed mid-test through set() to switch behaviour on
 * the running engine. Internal state is read by reflection through AppTestSupport.field.
 */
package app.renderer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import alpha.scorpion3d.livewallpaper.AppTestSupport;
import alpha.scorpion3d.livewallpaper.MyWallpaper;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import app.steering.SteeringController;
import min3d.core.Object3d;
import min3d.core.Scene;
import scene.Scorpion;
import scene.TimedUpdater;
import scene.TouchableElement;
import values.Vector3;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private MyWallpaper service;
    private MyWallpaper.WallpaperEngine engine;
    private WallpaperRenderer renderer;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetWallpaper();
        TimedUpdater.random = new Random(7);
        service = Robolectric.setupService(MyWallpaper.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(service);
    }

    private void start(int... sensorTypes) {
        // Sensors are added before the engine is created and made visible, so they exist when the
        // engine starts.
        for (int type : sensorTypes) shadowOf(sensors()).addSensor(ShadowSensor.newInstance(type));
        engine = (MyWallpaper.WallpaperEngine) service.onCreateEngine();
        // sharedEngine is read once onCreateEngine has run and kept as the renderer this test
        // inspects.
        renderer = MyWallpaper.sharedEngine;
        engine.onCreate(null);
        engine.onSurfaceCreated(null);
        engine.onSurfaceChanged(null, 0, 1080, 1920);
        engine.onVisibilityChanged(true);
    }

    private void startLoaded(int... sensorTypes) throws Exception {
        start(sensorTypes);
        AppTestSupport.waitForScene();
    }

    private SensorManager sensors() {
        return (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
    }

    private void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Scene.Camera camera() throws Exception {
        return AppTestSupport.<Scene>field(renderer, "stage").camera();
    }

    private List<Scorpion> scorpions() throws Exception {
        return AppTestSupport.field(renderer, "scorpions");
    }

    private void set(String key, Object value) {
        SharedPreferences.Editor e = prefs.edit();
        // Anything not Boolean is cast to String; commit writes at once, so the engine can see the
        // value on the next run().
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value); else e.putString(key, (String) value);
        e.commit();
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        engine.onTouchEvent(event);
        event.recycle();
    }

    private void tap(float[] p) {
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
    }

    /** The scorpion's point on the 1080x1920 surface, through the matrix the renderer picks with. */
    private float[] screenPoint(Scorpion s) {
        float[] m = new float[16], p = new float[4];
        // Applies the world scene's x rotation to the renderer's view-projection matrix, giving
        // the matrix the renderer picks with.
        Matrix.rotateM(m, 0, renderer.renderer.matrices().viewProjection, 0, WallpaperRenderer.scene.rotation().x, 1, 0, 0);
        Vector3 v = s.getPosition();
        Matrix.multiplyMV(p, 0, m, 0, new float[]{v.x, v.y, v.z, 1}, 0);
        // Divides by w and maps normalized coordinates to pixels, flipping y: (0, 0) lands at
        // (540, 960) and (1, 1) at (1080, 0). w is returned third; it is positive only for points
        // in front of the camera.
        return new float[]{(p[0] / p[3] + 1) * 540, (1 - p[1] / p[3]) * 960, p[3]};
    }

    private Vector3 copy(Vector3 v) {
        return new Vector3(v.x, v.y, v.z);
    }

    private float[] pos(Scene.Camera c) {
        return new float[]{c.position.x, c.position.y, c.position.z, c.target.x, c.target.y, c.target.z};
    }

    @Test
    public void settingWallpaperShowsLoadingScreenThenTenWalkingScorpions() throws Exception {
        Scene stage;
        Object3d loading;
        // Holding sceneLock keeps the parsing thread from finishing, so the loading object stays
        // first on stage and can be seen spinning.
        synchronized (WallpaperRenderer.sceneLock) { // holds the parsing thread back
            start();
            stage = AppTestSupport.field(renderer, "stage");
            loading = stage.children().get(0);
            assertEquals("preloadAnimation", loading.getName());
            float spin = loading.rotation().y;
            run(100);
            // Over 100 ms its y rotation must change by more than 0.1.
            assertNotEquals(spin, loading.rotation().y, 0.1f);
        }
        // Once the lock is released the load completes: the loading object leaves the stage and
        // the world scene joins it.
        AppTestSupport.waitForScene();
        assertFalse(stage.children().contains(loading));
        assertTrue(stage.children().contains(WallpaperRenderer.scene));
        List<Scorpion> all = scorpions();
        assertEquals(10, all.size());
        int[] nodes = new int[10];
        Object[] node = new Object[10];
        // 200 steps of 100 ms cover 20 simulated seconds, and every scorpion must be active and
        // moved in x or y at each step. Node changes are counted, and node[i] starts null, so a
        // count of 2 means at least one real change of steering node.
        for (int t = 0; t < 200; t++) {
            Vector3[] before = new Vector3[10];
            for (int i = 0; i < 10; i++) before[i] = copy(all.get(i).getPosition());
            run(100);
            for (int i = 0; i < 10; i++) {
                Scorpion s = all.get(i);
                assertTrue(s.isActive());
                assertNotEquals(before[i].x + "," + before[i].y, s.getPosition().x + "," + s.getPosition().y);
                Object current = AppTestSupport.<SteeringController>field(s, "steering").current();
                if (current != node[i]) nodes[i]++;
                node[i] = current;
            }
        }
        for (int n : nodes) assertTrue("a scorpion reached none of its nodes", n >= 2);
    }

    private void drag(float from, float to) {
        // y stays at 1500 and only x moves. Each run(100) lets the renderer apply the move, then
        // the release.
        touch(MotionEvent.ACTION_DOWN, from, 1500);
        touch(MotionEvent.ACTION_MOVE, to, 1500);
        run(100);
        touch(MotionEvent.ACTION_UP, to, 1500);
        run(100);
    }

    @Test
    public void dragTurnsCameraAndTapDoesNot() throws Exception {
        startLoaded();
        Scene.Camera c = camera();
        float[] still = pos(c);
        drag(500, 600);
        float[] turned = pos(c);
        assertFalse(Arrays.equals(still, turned));
        // A tap near the top moves nothing, so the camera must match exactly. Dragging back then
        // restores the start within 1e-6.
        tap(new float[]{540, 100});
        run(100);
        assertArrayEquals(turned, pos(c), 0);
        drag(600, 500);
        assertArrayEquals(still, pos(c), 1e-6f);
    }

    /** The on-screen scorpion the renderer's picking rule lets react (closest to the camera offset). */
    private Scorpion target() throws Exception {
        ArrayList<TouchableElement> onScreen = new ArrayList<>();
        for (Scorpion s : scorpions()) {
            float[] p = screenPoint(s);
            // A scorpion counts as on screen if it is in front of the camera (w > 0) and at least
            // 100 px from every edge.
            if (p[2] > 0 && p[0] > 100 && p[0] < 980 && p[1] > 100 && p[1] < 1820) onScreen.add(s);
        }
        for (TouchableElement s : onScreen) {
            // TouchableElement.isClosest against the camera offset picks the one scorpion the
            // renderer lets react.
            if (TouchableElement.isClosest(s, WallpaperRenderer.getCameraOffset(), onScreen)) return (Scorpion) s;
        }
        throw new AssertionError("no scorpion on screen");
    }

    private void assertOthersWalk(Scorpion except) throws Exception {
        for (Scorpion s : scorpions()) if (s != except) assertTrue(s.isActive());
    }

    @Test
    public void tapKillsOrMakesAttackTheTouchedScorpion() throws Exception {
        startLoaded();
        // A tap at bottom centre touches no scorpion with this seed, so all keep walking.
        tap(new float[]{540, 1800});
        assertOthersWalk(null);
        Scorpion s = target();
        tap(screenPoint(s));
        assertTrue(s.isDying());
        assertOthersWalk(s);
        Vector3 at = copy(s.getPosition());
        // A second tap during the death changes nothing: at 7000 ms it is still dying in place,
        // and by 7600 ms it walks again.
        run(3500);
        tap(screenPoint(s));
        run(3500);
        assertTrue(s.isDying());
        assertEquals(at.x, s.getPosition().x, 0);
        run(600);
        assertFalse(s.isDying());
        assertTrue(s.isActive());
        set("list_on_touch_scorpion", "2");
        // With list_on_touch_scorpion set to "2", a tap makes the scorpion attack instead; it
        // walks again within 300 ms while the others never stop.
        s = target();
        tap(screenPoint(s));
        assertTrue(AppTestSupport.<Boolean>field(s, "attacking"));
        assertOthersWalk(s);
        run(300);
        assertTrue(s.isActive());
    }

    private void send(int type, long time, float... values) {
        Sensor sensor = sensors().getDefaultSensor(type);
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setTimestamp(time).build(), sensor);
    }

    /** Shakes the phone and tells whether every scorpion turned to an idle animation. */
    private boolean shake() throws Exception {
        // The vibrator is reset so vibrated() reports only this shake. The four alternating ±20
        // readings match the pattern that ShakeDetectorTest shows firing once.
        ShadowVibrator.reset();
        run(500);
        for (int i = 0; i < 4; i++) send(Sensor.TYPE_ACCELEROMETER, 0, i % 2 == 0 ? 20 : -20, 0, 0);
        boolean idle = true;
        // True only if every scorpion's animating flag is set.
        for (Scorpion s : scorpions()) idle &= AppTestSupport.<Boolean>field(s, "animating");
        return idle;
    }

    private long vibrated() {
        return shadowOf((Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void shakePlaysIdleAnimationsAndVibratesUnlessLockedOrOff() throws Exception {
        set("checkbox_enable_shake", true);
        // Shake is enabled before the engine starts, and a shake vibrates for 50 ms. Restricted
        // input mode, or the vibrate option off, silences it while the animations still play; with
        // shake disabled nothing reacts.
        startLoaded(Sensor.TYPE_ACCELEROMETER);
        assertTrue(shake());
        assertEquals(50, vibrated());
        shadowOf((KeyguardManager) service.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        assertTrue(shake());
        assertEquals(0, vibrated());
        shadowOf((KeyguardManager) service.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(false);
        set("checkbox_vibrate_on_shake", false);
        assertTrue(shake());
        assertEquals(0, vibrated());
        set("checkbox_vibrate_on_shake", true);
        set("checkbox_enable_shake", false);
        assertFalse(shake());
        assertOthersWalk(null);
        assertEquals(0, vibrated());
    }

    @Test
    public void eachCameraModeChosenInSettingsPlacesTheCamera() throws Exception {
        startLoaded();
        Scene.Camera c = camera();
        Vector3 p = scorpions().get(0).getPosition();
        // chaseY = 2.5·cos 70° ≈ 0.855 and realY = 2.5·cos 1°·cos 75° ≈ 0.647, the heights
        // expected for modes 0 and 3.
        double chaseY = 2.5 * Math.cos(Math.toRadians(70)), realY = 2.5 * Math.cos(Math.toRadians(1)) * Math.cos(Math.toRadians(75));
        assertEquals(chaseY, c.position.y, 1e-4);
        set("list_camera", "1");
        // Mode 1 puts the up axis along x with the camera at x 0, y 5.
        run(100);
        assertArrayEquals(new float[]{1, 0, 0, 0, 5}, new float[]{c.upAxis.x, c.upAxis.y, c.upAxis.z, c.position.x, c.position.y}, 1e-6f);
        set("list_camera", "4");
        // Mode 4 places the camera at (0, 2, 0) aimed at scorpion 0, whose y appears as -z. Mode 2
        // then puts the camera at that scorpion's spot, at height 0.2.
        run(100);
        assertArrayEquals(new float[]{0, 2, 0, p.x, 0, -p.y}, pos(c), 1e-6f);
        set("list_camera", "2");
        run(100);
        assertArrayEquals(new float[]{p.x, 0.2f, -p.y}, new float[]{c.position.x, c.position.y, c.position.z}, 1e-6f);
        set("list_camera", "3");
        run(100);
        assertEquals(realY, c.position.y, 1e-4);
        set("list_camera", "0");
        run(100);
        // Back in mode 0 the camera returns to chase height, 2.5 from the origin.
        assertEquals(chaseY, c.position.y, 1e-4);
        assertEquals(2.5, c.position.length(), 1e-4);
    }

    @Test
    public void gyroscopeTiltTurnsCameraAndHiddenWallpaperStopsSensors() throws Exception {
        set("list_camera", "1");
        set("list_sensor_type", "0");
        set("checkbox_enable_shake", true);
        // Camera mode 1 is set with list_sensor_type "0", under which a tilt leaves the camera
        // exactly still. Switching to "4" lets the next tilt pull the target's x down by more than
        // 0.05.
        startLoaded(Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER);
        Scene.Camera c = camera();
        float[] still = pos(c);
        tilt();
        assertArrayEquals(still, pos(c), 0);
        set("list_sensor_type", "4");
        run(300);
        assertArrayEquals(still, pos(c), 0);
        tilt();
        assertTrue(c.target.x < still[3] - 0.05f);
        // Hiding the wallpaper unregisters every sensor listener, and showing it registers them
        // again.
        engine.onVisibilityChanged(false);
        assertTrue(shadowOf(sensors()).getListeners().isEmpty());
        engine.onVisibilityChanged(true);
        assertFalse(shadowOf(sensors()).getListeners().isEmpty());
    }

    private void tilt() {
        // Timestamps are nanoseconds, so the two readings are 0.5 s apart. The first is zero and
        // the second turns at 1 rad/s about x and y.
        send(Sensor.TYPE_GYROSCOPE, 1_000_000_000L, 0, 0, 0);
        send(Sensor.TYPE_GYROSCOPE, 1_500_000_000L, 1, 1, 0);
        run(300);
    }
}
