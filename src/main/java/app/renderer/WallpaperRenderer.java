/*
 * Drives the wallpaper's 3D scene. initScene compiles the shaders, shows a loading screen and
 * starts a background thread that parses the models, retrying with a doubled bitmap sample size
 * after each OutOfMemoryError. When parsing succeeds, that thread builds the scorpions, skydome
 * and soil, then raises needsSceneReload. updateScene, run each frame, consumes that flag to bind
 * textures and assign shaders, and then ticks the scorpions. Horizontal drags set the camera's yaw
 * angle and tilt sensors set its pitch, while taps are ray-tested against the scorpions. Static
 * state such as sceneParsed, scene, the loaders and sampleSize is shared between the parsing
 * thread and the render thread and guarded by sceneLock.
 */
package app.renderer;

import alpha.scorpion3d.livewallpaper.MyApplication;
import alpha.scorpion3d.livewallpaper.MyWallpaper;
import alpha.scorpion3d.livewallpaper.R;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import animation.AnimatedModel;
import glbase.BaseRenderer;
import logging.AppLog;
import motion.OrientationReading;
import parser.ModelParser;
import parser.ParserFactory;
import picking.Ray;
import scene.LoadingScreen;
import scene.SceneFactory;
import scene.Scorpion;
import scene.TimedUpdater;
import scene.TouchableElement;
import sensors.AccelerometerOrientationSensor;
import sensors.DefaultOrientationSensor;
import sensors.GravityOrientationSensor;
import sensors.GyroscopeOrientationSensor;
import sensors.OrientationSensor;
import sensors.RotationVectorOrientationSensor;
import app.steering.Obstacle;
import values.Light;
import values.LightType;
import values.Vector3;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Inherits stage, renderer, isPreview and onTouchEvent from BaseRenderer. The surface, visibility
 * and preference callbacks it implements are routed to the methods below.
 */
public class WallpaperRenderer extends BaseRenderer implements min3d.core.Renderer.OnSurfaceChangedListener,
        min3d.core.Renderer.OnVisibilityChangedListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The animation read by md2Loader on the parsing thread, which is handed to
     * SceneFactory.createScorpions together with scene.
     */
    public static AnimatedModel sceneData;

    /**
     * Bitmap downsampling factor passed to the loaders. The constructor raises it from the memory
     * class, and each OutOfMemoryError doubles it. Both retry loops stop once it exceeds 16, so
     * the values tried are 1, 2, 4, 8 and 16.
     */
    public static int sampleSize = 1;

    /**
     * Becomes true only at the end of a successful parse. It is checked both outside and inside
     * sceneLock so that at most one thread parses, and once it is true initScene only rebinds
     * textures.
     */
    public static boolean sceneParsed = false;

    /**
     * The same scorpions appear in updatables (ticked each frame), scorpions (shake idles),
     * touchables (tap hit tests) and, wrapped as Obstacle, renderables (passed to every tick).
     */
    private ArrayList<TimedUpdater> updatables;
    private ArrayList<Scorpion> scorpions;
    private ArrayList<TouchableElement> touchables;

    private ArrayList<Obstacle> renderables;

    /**
     * The first scorpion created. The GIZMO and TOP cameras follow it, and setCameraMode
     * dereferences it for those modes, so they need a parsed scene.
     */
    private Scorpion focusedCharacter;

    /**
     * sceneLock is held for the whole parse and around objLoader.bindTextures. glLock wraps the
     * shader reassignment in initGlObjects. prefLock keeps the parsing thread's initial
     * applyPreferences call from interleaving with preference callbacks.
     */
    public static final Object sceneLock = new Object();
    public static final Object glLock = new Object();
    private static Object prefLock = new Object();

    public static ModelParser objLoader;
    public static ModelParser md2Loader;
    public static ModelParser max3dsLoader;
    /**
     * Root container produced by max3dsLoader. It is rotated -90 degrees about X, and the
     * scorpions, skydome and soil are created inside it.
     */
    public static min3d.core.Object3dContainer scene;
    private LoadingScreen loadingScene;
    private boolean sceneLoaded = false;
    /**
     * Set by the parsing thread, or by initScene when the scene already exists, and cleared by
     * updateScene after it binds the model textures and reassigns shaders on the render thread.
     */
    public static boolean needsSceneReload = false;

    /**
     * Starts at 140 * 0.3 + 20 = 62 and is used only to derive the initial scrollOffset. The first
     * updateScene replaces it with the mapped drag angle.
     */
    private float cameraAngle = 140.0F * 0.3F + 20.0F;
    private Vector3 cameraPosition;
    private Vector3 cameraUp;
    private Vector3 cameraTarget;
    private boolean drawIntro = false;

    /**
     * Drag state: the live scroll value is scrollOffset + touchOffset - touchStartX, and it is
     * clamped to [0, scrollRange].
     */
    private float touchStartX = 0;
    private float touchOffset = 0;
    private int scrollRange;
    /**
     * Committed scroll position in [0, scrollRange], updated when a finger lifts.
     */
    private int scrollOffset;

    /**
     * These values are the integers stored by the list_camera preference. The initial -1 matches
     * no mode, so updateCamera then only copies the current vectors.
     */
    private static final int CAMERA_CHASE = 0, CAMERA_CIRCLE = 1, CAMERA_GIZMO = 2, CAMERA_REALCAM = 3, CAMERA_TOP = 4;
    public static int cameraMode = -1;

    /**
     * Other sensor types are Sensor.TYPE_* values. 4 equals Sensor.TYPE_GYROSCOPE, so
     * setSensorType maps SENSOR_GAME_ROTATION to the gyroscope sensor.
     */
    private static final int SENSOR_DEFAULT = 0, SENSOR_GAME_ROTATION = 4;
    public static int sensorType = SENSOR_DEFAULT;

    private static final int INTERACT_OR_NOTHING = 1;
    public static int touchMode = -1;


    /**
     * rotation[0] and rotation[1] are the smoothed tilt in radians that the CHASE, CIRCLE and
     * GIZMO cameras read. lastRotation holds the values at the last camera update.
     */
    private float[] rotation;
    private float[] lastRotation;
    private int lastRotationIndex;
    /**
     * axisX and axisY select which component of the sensor reading drives each tilt axis, and
     * signX and signY flip them. updateRotation sets all four from the display rotation.
     */
    private int axisX;
    private int axisY;
    private int signX;
    private int signY;

    private Context context;
    private int screenHeight;
    private int screenWidth;
    public static boolean shakeEnabled;
    public static boolean vibrateOnShake;

    private KeyguardManager keyguardManager;
    private SensorManager sensorManager;
    private SensorSupport sensorSupport;
    private OrientationSensor orientationSensor;
    private OrientationEventListener orientationListener;
    private ShakeDetector shakeDetector;
    private static boolean surfaceVisible;
    /**
     * isSurfaceActive is true while either surface is visible.
     */
    private static boolean previewSurfaceVisible; // two surfaces may exist at once, so each visibility is tracked separately
    /**
     * GL shader handles created by compileShader in initScene. Each initScene call replaces them.
     */
    private int sceneVertexShader;
    private int sceneFragmentShader;
    private int textureVertexShader;
    private int textureFragmentShader;
    private int skydomeVertexShader;
    private int loadingVertexShader;
    private int soilVertexShader;

    /**
     * {x, y, width, height}. The width and height are the ray size for tap picking and are updated
     * by onSurfaceChanged.
     */
    private static int[] viewport;
    /**
     * Directional light positions. updateLighting reads only the first three components.
     */
    private static float[] lightDirection = new float[]{3f, 3f, 3f, 1f};
    private static float[] circleLightDirection = new float[]{0f, 0f, 3f, 1f};
    private int memoryClass;
    private int coreCount;
    /**
     * Starts at -30 min + 1 min = -1,740,000 ms. reportActive fires once uptime exceeds
     * lastAnalyticsTime + 29 min, which is 0 here, so the first report is sent on the first loaded
     * frame.
     */
    private long lastAnalyticsTime = -30 * 60 * 1000 + 60 * 1000;

    private FirebaseAnalytics analytics;

    // Default preference values
    public static int defaultCameraMode = CAMERA_CHASE;
    /**
     * The constructor overwrites this depending on whether a gyroscope is present.
     */
    public static int sensorMode = SENSOR_GAME_ROTATION;
    public static boolean shakeDefault = false;
    public static boolean vibrateDefault = true;
    public static int touchDefault = INTERACT_OR_NOTHING;

    /**
     * Constructor to set the handed over context.
     */
    public WallpaperRenderer(MyWallpaper wallpaperService) {
        super(wallpaperService);
        context = wallpaperService;
        rotation = new float[3];
        lastRotation = new float[3];
        lastRotationIndex = 0;
        axisX = 0;
        axisY = 1;
        signX = 1;
        signY = 1;

        // Screen size is read once here. Later surface sizes reach only viewport, through
        // onSurfaceChanged.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        screenHeight = outMetrics.heightPixels;
        screenWidth = outMetrics.widthPixels;
        viewport = new int[]{0, 0, screenWidth, screenHeight};

        // Math.max with 0 turns any negative metric into 0 before the larger side is taken.
        int maxDimension = Math.max(Math.max(screenWidth, 0), Math.max(screenHeight, 0));

        cameraPosition = new Vector3();
        cameraUp = new Vector3();
        cameraTarget = new Vector3();

        // The scroll range is twice the longest side. For a 1080x1920 screen: scrollRange = 3840
        // and scrollOffset = (int) (62 * 3840 / 140) = 1700, which updateScene maps to 1700 / 3840
        // * 140 - 160 ≈ -98 degrees.
        this.scrollRange = maxDimension * 2;
        this.scrollOffset = (int) (cameraAngle * this.scrollRange / 140);

        this.scorpions = new ArrayList<Scorpion>();
        this.renderables = new ArrayList<Obstacle>();
        this.updatables = new ArrayList<TimedUpdater>();
        this.touchables = new ArrayList<TouchableElement>();

        // Forwards the min3d surface and visibility events to this instance's own handlers.
        renderer.setOnSurfaceChangedListener(new min3d.core.Renderer.OnSurfaceChangedListener() {
            @Override
            public void onSurfaceChanged(int width, int height) {
                WallpaperRenderer.this.onSurfaceChanged(width, height);
            }
        });
        renderer.setOnVisibilityChangedListener(new min3d.core.Renderer.OnVisibilityChangedListener() {
            @Override
            public void onVisibilityChanged(boolean created) {
                WallpaperRenderer.this.onVisibilityChanged(created);
            }
        });
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        // The listener only prompts updateRotation to re-read the display rotation. The angle it
        // receives is ignored.
        orientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_GAME) {
            @Override
            public void onOrientationChanged(int iCurrentOrientation) {
                updateRotation(iCurrentOrientation);
            }
        };

        // Starts with the default sensor, which matches sensorType's initial SENSOR_DEFAULT.
        // applyPreferences may replace it later.
        orientationSensor = new DefaultOrientationSensor(sensorManager);
        sensorSupport = new SensorSupport(sensorManager);
        if (sensorSupport.isGyroscopeAvailable()) {
            sensorMode = SENSOR_GAME_ROTATION;
        } else {
            sensorMode = SENSOR_DEFAULT;
            orientationListener.disable();
        }

        // shakeDetector exists only when an accelerometer is present. Each register and unregister
        // call checks that availability first.
        if (sensorSupport.isAccelerometerAvailable()) {
            this.shakeDetector = new ShakeDetector();
            this.shakeDetector.setListener(new ShakeDetector.OnShakeListener() {
                @Override
                public void onShake() {
                    // Shakes act only while a surface is visible. Vibration is also skipped while
                    // the keyguard restricts input.
                    if (shakeEnabled && WallpaperRenderer.isSurfaceActive()) {
                        boolean locked = keyguardManager.inKeyguardRestrictedInputMode();
                        if (vibrateOnShake && !locked) {
                            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(50);
                        }
                        // In GIZMO mode the camera sits at the focused scorpion, so that scorpion
                        // is left out. Every other scorpion plays a random idle.
                        for (Scorpion scorpion : scorpions) {
                            if (!scorpion.equals(focusedCharacter) || cameraMode != CAMERA_GIZMO) {
                                scorpion.playRandomIdle();
                            }
                        }
                    }
                }
            });
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Per-app heap limit in megabytes, from ActivityManager.getMemoryClass.
        this.memoryClass = activityManager.getMemoryClass();
        coreCount = AndroidUtils.getCpuCount();

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // A memory class of 16 or less forces a sample size of at least 4, and up to 32 forces at
        // least 2. For example, 24 gives 2. Math.max keeps a larger value left in the static field
        // by an earlier OutOfMemoryError retry.
        if (memoryClass <= 16) {
            sampleSize = Math.max(sampleSize, 4);
        } else if (memoryClass <= 32) {
            sampleSize = Math.max(sampleSize, 2);
        }

        // onSharedPreferenceChanged ignores changes until sceneLoaded is true. The parsing
        // thread's init call reads every key.
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

        analytics = FirebaseAnalytics.getInstance(context);

        MyApplication.logEvent("onMyRendererCreated");
    }

    /**
     * Calls reset on the object and then, depth first, on every descendant.
     */
    private void resetTree(min3d.core.Object3d object3d) {
        object3d.reset();
        if (object3d instanceof min3d.core.Object3dContainer) {
            min3d.core.Object3dContainer group = (min3d.core.Object3dContainer) object3d;
            for (int i = 0; i < group.children().size(); i++) {
                resetTree(group.children().get(i));
            }
        }
    }

    /**
     * Resets every object under the stage, which initGlObjects does before reassigning shaders.
     */
    private void resetAll() {
        for (int i = 0; i < stage.children().size(); i++) {
            resetTree(stage.children().get(i));
        }
    }

    public static Vector3 getCameraOffset() {
        // Returns null while the scene, its getScene() object or that object's camera() is missing.
        // Otherwise the result is camera().position minus scene.rotation().
        if (scene == null) return null;
        min3d.core.Scene cameraObject = scene.getScene();
        if (cameraObject == null || cameraObject.camera() == null) return null;
        Vector3 offset = cameraObject.camera().position.clone();
        offset.addX(-scene.rotation().x);
        offset.addY(-scene.rotation().y);
        offset.addZ(-scene.rotation().z);
        return offset;
    }

    /**
     * Objects for which keepsShaders() is true keep their shaders, but their children are still
     * visited. Objects with textures().size() > 0 get the loading vertex shader with the texture
     * fragment shader; all others get the scene pair.
     */
    private void applyLoadingShaders(min3d.core.Object3d object3d) {
        int vs;
        int fs;
        if (!object3d.keepsShaders()) {
            vs = sceneVertexShader;
            fs = this.sceneFragmentShader;
            if (object3d.textures() != null && object3d.textures().size() > 0) {
                vs = this.loadingVertexShader;
                fs = this.textureFragmentShader;
            }
            object3d.setShaders(vs, fs);
        }
        // The recursion continues into containers even when the container itself keeps its
        // shaders.
        if (object3d instanceof min3d.core.Object3dContainer) {
            min3d.core.Object3dContainer group = (min3d.core.Object3dContainer) object3d;
            for (int i = 0; i < group.children().size(); i++) {
                applyLoadingShaders(group.children().get(i));
            }
        }
    }

    /**
     * Same walk as applyLoadingShaders, except that textured objects get the texture vertex shader.
     */
    private void applySceneShaders(min3d.core.Object3d object3d) {
        int vs;
        int fs;
        if (!object3d.keepsShaders()) {
            vs = sceneVertexShader;
            fs = this.sceneFragmentShader;
            if (object3d.textures() != null && object3d.textures().size() > 0) {
                vs = this.textureVertexShader;
                fs = this.textureFragmentShader;
            }
            object3d.setShaders(vs, fs);
        }
        if (object3d instanceof min3d.core.Object3dContainer) {
            min3d.core.Object3dContainer group = (min3d.core.Object3dContainer) object3d;
            for (int i = 0; i < group.children().size(); i++) {
                applySceneShaders(group.children().get(i));
            }
        }
    }

    /**
     * Needs SceneFactory.soil and SceneFactory.skydome, which only a finished parse creates. The
     * walk that follows replaces their shaders unless their keepsShaders() is true.
     */
    private void initGlObjects() {
        synchronized (glLock) {
            resetAll();
            SceneFactory.soil.setShaders(this.soilVertexShader, this.textureFragmentShader);
            SceneFactory.skydome.setShaders(this.skydomeVertexShader, this.sceneFragmentShader);

            for (int i = 0; i < stage.children().size(); i++) {
                applySceneShaders(stage.children().get(i));
            }
            MyApplication.logEvent("init scene gl objects");
        }
    }

    public static boolean isSurfaceActive() {
        return surfaceVisible || previewSurfaceVisible;
    }

    /**
     * Must run on the thread that owns the GL context. A failed compile is logged and the shader
     * deleted. Any zero handle, including one from glCreateShader, ends in a RuntimeException.
     */
    private int compileShader(int type, int resId) {
        String code = readRawResource(resId);
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        int[] isCompiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, isCompiled, 0);
        if (isCompiled[0] == 0) {
            Log.e(logTag, "Error compiling shader: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        if (shader == 0) {
            throw new RuntimeException("Error creating shader.");
        } else {
            return shader;
        }
    }

    // InitScene Process
    private void startSceneParsing() {
        // start view scene in a background thread
        new Thread(
                new Runnable() {
                    public void run() {
                        if (!sceneParsed) {
                            synchronized (sceneLock) {
                                if (!sceneParsed) {
                                    AppLog.d(logTag, "Start scenario parsed on thread");
                                    boolean available = false;
                                    boolean onlyObj = false;
                                    // On out-of-memory, reset and retry with a doubled sample size
                                    while (!available && sampleSize <= 16) {
                                        try {
                                            // onlyObj turns true once both models are parsed. A
                                            // later failure then keeps the parsed data and only
                                            // reloads the textures at the new sample size.
                                            if (!onlyObj) {
                                                max3dsLoader.parse(sampleSize);
                                                md2Loader.parse(sampleSize);
                                                scene = max3dsLoader.getParsedObject();
                                                sceneData = md2Loader.getParsedAnimation();
                                                onlyObj = true;
                                            } else {
                                                max3dsLoader.reloadTextures(sampleSize);
                                                md2Loader.reloadTextures(sampleSize);
                                            }
                                            // onTouchEvent reads the same scene.rotation().x to rotate
                                            // the picking matrix about X, so picking follows
                                            // whatever value is set here.
                                            scene.rotation().x = -90;
                                            scene.setVisible(false);
                                            // The scorpions, and the obstacles wrapping them, are
                                            // built inside scene from sceneData.
                                            scorpions.addAll(SceneFactory.createScorpions(scene, sceneData, 10));
                                            for (Scorpion scorpion : scorpions) {
                                                renderables.add(new Obstacle(scorpion));
                                            }
                                            // get(0) assumes createScorpions returned at least one
                                            // scorpion.
                                            focusedCharacter = scorpions.get(0);
                                            updatables.addAll(scorpions);
                                            touchables.addAll(scorpions);
                                            SceneFactory.createSkydome(scene);
                                            stage.background().setColor(SceneFactory.skydome.getDefaultColor());
                                            SceneFactory.createSoil(scene);
                                            drawIntro = false;
                                            // Removing the loading group here and setting
                                            // drawIntro to false stops updateScene from animating
                                            // the loading screen.
                                            stage.removeChild(loadingScene.getGroup());
                                            synchronized (prefLock) {
                                                // With init true every preference group is read, and
                                                // an empty key is never compared.
                                                applyPreferences("", true);
                                            }
                                            updateCamera(cameraAngle);
                                            updateLighting();
                                            scene.setVisible(true);
                                            stage.addChild(scene);

                                            // sceneParsed is set before needsSceneReload so that
                                            // initScene, if it runs again, sees a finished parse.
                                            // Texture binding and shader setup are left to
                                            // updateScene on the render thread.
                                            sceneParsed = true;
                                            needsSceneReload = true;
                                            available = true;
                                        } catch (OutOfMemoryError error) {
                                            AppLog.d(logTag, "OutOfMemoryError: error en el parseo, reseteo todo y aumento sampleSize a " + (sampleSize * 2));
                                            // If the failure came before the models were parsed,
                                            // all three loaders are reset. Afterwards the parsed
                                            // scene is kept and stage.removeChild(scene) is called with it
                                            // instead. The lists and the factory cache are cleared
                                            // in both cases, so the retry does not add the
                                            // scorpions twice.
                                            if (!onlyObj) {
                                                objLoader.reset();
                                                max3dsLoader.reset();
                                                md2Loader.reset();
                                            } else {
                                                stage.removeChild(scene);
                                            }
                                            // The lists and the factory cache are emptied in every
                                            // case, so a retry starts from empty lists.
                                            stage.removeAllChildren();
                                            scorpions.clear();
                                            renderables.clear();
                                            updatables.clear();
                                            touchables.clear();
                                            SceneFactory.clearCache();
                                            // The first failure at full size also switches
                                            // md2Loader to the mdpi animation resource.
                                            if (sampleSize == 1) {
                                                AppLog.d(logTag, "cambio md2 a mdpi");
                                                md2Loader = ParserFactory.createParser(ParserFactory.Type.MD2, context.getResources(),
                                                        "alpha.scorpion3d.livewallpaper:raw/scorpid_anim_modificado_mdpi", false);
                                            }
                                            sampleSize *= 2;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
        ).start();
    }

    /**
     * Called with init true from the parsing thread to read everything, or with a changed key to
     * update one group. Integer.valueOf throws NumberFormatException if a list preference holds
     * non-numeric text.
     */
    private void applyPreferences(String key, boolean init) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (init || key.equals("checkbox_enable_shake") || key.equals("checkbox_vibrate_on_shake")) {
            // Turning shake on registers the detector at SENSOR_DELAY_UI, and turning it off
            // unregisters it.
            if (preferences.getBoolean("checkbox_enable_shake", shakeDefault)) {
                shakeEnabled = true;
                if (sensorSupport.isAccelerometerAvailable() && sensorManager != null) {
                    sensorManager.registerListener(shakeDetector, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
                }
            } else {
                shakeEnabled = false;
                if (sensorSupport.isAccelerometerAvailable() && sensorManager != null) {
                    sensorManager.unregisterListener(shakeDetector);
                }
            }
            // Vibration needs shake to be enabled as well as its own checkbox.
            if (shakeEnabled && preferences.getBoolean("checkbox_vibrate_on_shake", vibrateDefault)) {
                vibrateOnShake = true;
            } else {
                vibrateOnShake = false;
            }
        }

        if (init || key.equals("list_camera")) {
            int newCameraMode = Integer.valueOf(preferences.getString("list_camera", String.valueOf(defaultCameraMode)));
            // Camera mode, camera pose and lighting are recomputed only when the stored mode
            // differs from the current one.
            if (newCameraMode != cameraMode) {
                setCameraMode(newCameraMode);
                updateCamera(cameraAngle);
                updateLighting();
            }
        }

        if (init || key.equals("list_sensor_type")) {
            int newSensorType = Integer.valueOf(preferences.getString("list_sensor_type", String.valueOf(sensorMode)));
            if (newSensorType != sensorType) {
                setSensorType(newSensorType);
            }
        }

        if (init || key.equals("list_on_touch_scorpion")) {
            touchMode = Integer.valueOf(preferences.getString("list_on_touch_scorpion", String.valueOf(touchDefault)));
        }
    }

    /**
     * Returns the resource text with a newline after each line, or null if reading throws an
     * IOException.
     */
    private String readRawResource(int rawResId) {
        InputStream inputStream = this.context.getResources().openRawResource(rawResId);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            reader.close();
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setSensorType(int type) {
        if (sensorManager != null) {
            // A non-default type the device lacks is ignored, and sensorType stays unchanged.
            // Unknown types fall to the default branch and are stored as SENSOR_DEFAULT. When
            // sensorManager is null only sensorType is set.
            if (type != SENSOR_DEFAULT & !this.sensorSupport.hasSensor(type)) {
                return;
            }
            // The old sensor is stopped before it is replaced.
            this.orientationSensor.stop();
            switch (type) {
                case SENSOR_DEFAULT:
                default:
                    type = SENSOR_DEFAULT;
                    this.orientationSensor = new DefaultOrientationSensor(this.sensorManager);
                    break;
                case Sensor.TYPE_ACCELEROMETER:
                    this.orientationSensor = new AccelerometerOrientationSensor(this.sensorManager);
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    this.orientationSensor = new GyroscopeOrientationSensor(this.sensorManager);
                    break;
                case Sensor.TYPE_GRAVITY:
                    this.orientationSensor = new GravityOrientationSensor(this.sensorManager);
                    break;
                case Sensor.TYPE_ROTATION_VECTOR:
                    this.orientationSensor = new RotationVectorOrientationSensor(this.sensorManager);
                    break;
            }
            this.orientationSensor.start();
            // With the default sensor, updateSensorRotation stops changing rotation, so zeroing it
            // returns the camera to an untilted pose.
            if (type == SENSOR_DEFAULT) {
                this.orientationListener.disable();
                this.rotation[1] = 0;
                this.rotation[0] = 0;
            } else {
                this.orientationListener.enable();
                if (cameraMode != CAMERA_CIRCLE && cameraMode != CAMERA_GIZMO) {
                    // The π/4 preset (0.785) is clamped on the next frame: 0.785 * 0.99 ≈ 0.777,
                    // which becomes 0.611 (35°) for rotation[0] and 0.524 (30°) for rotation[1],
                    // adjusted by one small reading step.
                    this.rotation[0] = (float) (Math.PI / 4);
                    this.rotation[1] = (float) (Math.PI / 4);
                }
            }
        }
        sensorType = type;
    }

    /**
     * Acts only when the display rotation differs from lastRotationIndex. Its initial 0 equals
     * ROTATION_0, which matches the constructor's axis defaults.
     */
    public void updateRotation(int orientation) {
        if (this.lastRotationIndex != ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            this.lastRotationIndex = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            // Rotations 90 and 270 swap which reading component drives each axis. Rotations 90 and 180
            // negate the first axis, and rotations 180 and 270 negate the second.
            switch (this.lastRotationIndex) {
                case Surface.ROTATION_0:
                    this.axisX = 0;
                    this.axisY = 1;
                    this.signX = 1;
                    this.signY = 1;
                    return;
                case Surface.ROTATION_90:
                    this.axisX = 1;
                    this.axisY = 0;
                    this.signX = -1;
                    this.signY = 1;
                    return;
                case Surface.ROTATION_180:
                    this.axisX = 0;
                    this.axisY = 1;
                    this.signX = -1;
                    this.signY = -1;
                    return;
                case Surface.ROTATION_270:
                    this.axisX = 1;
                    this.axisY = 0;
                    this.signX = 1;
                    this.signY = -1;
                    return;
                default:
                    this.axisX = 0;
                    this.axisY = 1;
                    this.signX = 1;
                    this.signY = 1;
                    return;
            }
        }
    }

    /**
     * CAMERA_CIRCLE is lit from circleLightDirection and every other mode from lightDirection. Only
     * the first three components are used.
     */
    public void updateLighting() {
        // Removing all lights first leaves exactly one directional light.
        stage.lights().removeAll();
        Light light = new Light();
        if (cameraMode == CAMERA_CIRCLE) {
            light.position.set(circleLightDirection[0], circleLightDirection[1], circleLightDirection[2]);
        } else {
            light.position.set(lightDirection[0], lightDirection[1], lightDirection[2]);
        }
        light.setType(LightType.DIRECTIONAL);
        stage.lights().add(light);
    }

    /**
     * Copies position, target and up into stage.camera(). updateCamera always
     * ends with this call.
     */
    public void syncCameraToNodes() {
        stage.camera().position.x = cameraPosition.x;
        stage.camera().position.y = cameraPosition.y;
        stage.camera().position.z = cameraPosition.z;
        stage.camera().target.x = cameraTarget.x;
        stage.camera().target.y = cameraTarget.y;
        stage.camera().target.z = cameraTarget.z;
        stage.camera().upAxis.x = cameraUp.x;
        stage.camera().upAxis.y = cameraUp.y;
        stage.camera().upAxis.z = cameraUp.z;
    }

    /**
     * Each mode fills cameraPosition, cameraTarget and cameraUp, and syncCameraToNodes then copies
     * them to the stage camera. angle is the yaw in degrees from updateScene, in [-160, -20].
     */
    public void updateCamera(float angle) {
        switch (cameraMode) {
            case CAMERA_CIRCLE:
                float sideOffset = (float) Math.sin(-this.rotation[0]);
                float depthOffset = (float) Math.sin(this.rotation[1]);
                this.cameraUp.set(1.0f, 0.0f, 0.0f);
                // Maps the angle to a height-5 camera moving along Z. Angle -160 gives ((0) / -140
                // - 0.7) * 2 = -1.4, angle -90 gives (0.5 - 0.7) * 2 = -0.4, and angle -20 gives
                // 0.6. The target is shifted by the tilt times 3.
                float cameraZ = ((-160.0f - angle) / -140.0f - 0.7f) * 2.0f;
                this.cameraPosition.set(0.0f, 5.0f, cameraZ);
                this.cameraTarget.set(sideOffset * 3.0f, 0.0f, cameraZ + depthOffset * 3.0f);
                break;
            case CAMERA_GIZMO:
                // Places the model's y at world -z and its z as height, matching the scene's -90°
                // X rotation. The eye is at the scorpion, 0.2 up, looking one unit along its
                // heading (rotation.z - 90°) turned by rotation[1].
                Vector3 point = this.focusedCharacter.getPosition();
                float xTarget = point.x + (float) Math.cos(Math.toRadians(this.focusedCharacter.getRotation().z - 90.0f) - this.rotation[1]);
                float zTarget = point.y + (float) Math.sin(Math.toRadians(this.focusedCharacter.getRotation().z - 90.0f) - this.rotation[1]);
                // The look-at height never drops below 0.2. Tilting with rotation[0] raises or
                // lowers it by sin(-rotation[0]).
                float yLookAt = Math.max(0.2f, point.z + 0.2f + (float) Math.sin(-this.rotation[0]));
                Vector3 pTarget = new Vector3(xTarget, yLookAt, -zTarget);
                this.cameraUp.set(0.0f, 1.0f, 0.0f);
                this.cameraPosition.set(point.x, 0.2f, -point.y);
                this.cameraTarget.setFrom(pTarget);
                break;
            case CAMERA_REALCAM:
                float[] matrix2 = new float[16];
                float[] result2 = new float[4];
                float[] translation2 = new float[]{0.0f, 2.5f, 0.0f, 1.0f};
                // Same construction as CAMERA_CHASE, but with fixed tilts of 1° about X and -75°
                // about Z instead of sensor values.
                Matrix.setRotateM(matrix2, 0, 1.0f, 1, 0.0f, 0.0f);
                Matrix.multiplyMV(result2, 0, matrix2, 0, translation2, 0);
                Matrix.setRotateM(matrix2, 0, -75.0f, 0.0f, 0.0f, 1.0f);
                Matrix.multiplyMV(result2, 0, matrix2, 0, result2, 0);
                float[] target2 = new float[]{-result2[0], 0.0f, -result2[2], 1.0f};
                Matrix.setRotateM(matrix2, 0, angle, 0.0f, 1.0f, 0.0f);
                Matrix.multiplyMV(result2, 0, matrix2, 0, result2, 0);
                Matrix.multiplyMV(target2, 0, matrix2, 0, target2, 0);
                this.cameraUp.set(0.0f, 1.0f, 0.0f);
                this.cameraPosition.set(result2[0], result2[1], result2[2]);
                // The target is the point opposite the camera on the ground (y 0), scaled by
                // stage.camera().frustum.getShortSide(), which setCameraMode sets per mode.
                this.cameraTarget.set(target2[0] * stage.camera().frustum.getShortSide(), target2[1] * stage.camera().frustum.getShortSide(), target2[2] * stage.camera().frustum.getShortSide());
                break;
            case CAMERA_TOP:
                // The camera is fixed at (0, 2, 0) and looks down at the focused scorpion's ground
                // position.
                Vector3 point2 = this.focusedCharacter.getPosition();
                this.cameraUp.set(0.0f, 1.0f, 0.0f);
                this.cameraPosition.set(0.0f, 2.0f, 0.0f);
                this.cameraTarget.set(point2.x, 0.0f, -point2.y);
                break;
            case CAMERA_CHASE:
                float[] translation3 = new float[]{0.0f, 2.5f, 0.0f, 1.0f};
                float[] result3 = new float[4];
                float[] matrix3 = new float[16];
                // With zero tilt, ry = -70. Rotating (0, 2.5, 0) by -70° about Z gives about
                // (2.35, 0.86, 0), and the target becomes (-2.35, 0, 0) * 0.6 = (-1.41, 0, 0). The
                // last rotation then turns both points by angle about Y.
                float rx = (float) Math.toDegrees(this.rotation[1]);
                float ry = (float) Math.toDegrees(this.rotation[0]) - 70.0f;
                Matrix.setRotateM(matrix3, 0, rx, 1, 0.0f, 0.0f);
                Matrix.multiplyMV(result3, 0, matrix3, 0, translation3, 0);
                Matrix.setRotateM(matrix3, 0, ry, 0.0f, 0.0f, 1.0f);
                Matrix.multiplyMV(result3, 0, matrix3, 0, result3, 0);
                float[] target3 = new float[4];
                target3[0] = -result3[0];
                target3[1] = 0.0f;
                target3[2] = -result3[2];
                target3[3] = 1.0f;
                Matrix.setRotateM(matrix3, 0, angle, 0.0f, 1.0f, 0.0f);
                Matrix.multiplyMV(result3, 0, matrix3, 0, result3, 0);
                Matrix.multiplyMV(target3, 0, matrix3, 0, target3, 0);
                this.cameraUp.set(0.0f, 1.0f, 0.0f);
                this.cameraPosition.set(result3[0], result3[1], result3[2]);
                this.cameraTarget.set(target3[0] * stage.camera().frustum.getShortSide(), target3[1] * stage.camera().frustum.getShortSide(), target3[2] * stage.camera().frustum.getShortSide());
                break;
        }
        syncCameraToNodes();
    }

    /**
     * Calls refresh on each direct stage child after the shaders have been reassigned.
     */
    public void updateSceneNodes() {
        for (int i = 0; i < stage.children().size(); i++) {
            stage.children().get(i).refresh();
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        viewport[2] = width;
        viewport[3] = height;

        if (SceneFactory.skydome != null) {
            stage.background().setColor(SceneFactory.skydome.getDefaultColor());
        }

        updateCamera(cameraAngle);
    }

    @Override
    public void updateScene() {
        long time = SystemClock.uptimeMillis();
        // The drag value, clamped to [0, scrollRange], maps linearly to [-160, -20] degrees. With
        // scrollRange 3840, a value of 1920 gives 0.5 * 140 - 160 = -90.
        float newCameraAngle = scrollOffset + touchOffset - touchStartX;
        if (newCameraAngle < 0) {
            newCameraAngle = 0.0f;
        } else if (newCameraAngle > scrollRange) {
            newCameraAngle = scrollRange;
        }
        newCameraAngle = (newCameraAngle / scrollRange * 140) + (-160);

        // Changes under 0.2° are ignored, and cameraAngle keeps its old value.
        if (Math.abs(newCameraAngle - cameraAngle) >= 0.2f) {
            updateCamera(newCameraAngle);
            cameraAngle = newCameraAngle;
        }

        updateSensorRotation();

        // Textures are bound here on the render thread before reloadScene reassigns shaders.
        // sceneLoaded is set only after that, so ticking begins once the GL objects are ready.
        if (needsSceneReload) {
            max3dsLoader.bindTextures();
            md2Loader.bindTextures();
            reloadScene();
            scene.setVisible(true);
            sceneLoaded = true;
            needsSceneReload = false;
        }

        if (sceneLoaded) {
            for (TimedUpdater updatable : updatables) {
                updatable.tick(time, renderables);
            }
            // reportActive also recomputes the camera for the modes that follow a moving scorpion.
            reportActive(time);
        } else if (drawIntro) {
            loadingScene.update(time, renderables);
        }

        MyApplication.logEvent("onReadyToDraw");
    }

    @Override
    public void initScene() {
        int status = 0;
        sceneVertexShader = compileShader(GLES20.GL_VERTEX_SHADER, R.raw.scene_vertex);
        sceneFragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, R.raw.scene_fragment);
        textureVertexShader = compileShader(GLES20.GL_VERTEX_SHADER, R.raw.scene_texture_vertex);
        textureFragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, R.raw.scene_texture_fragment);
        skydomeVertexShader = compileShader(GLES20.GL_VERTEX_SHADER, R.raw.skydome_day_vertex);
        loadingVertexShader = compileShader(GLES20.GL_VERTEX_SHADER, R.raw.loading_vertex);
        soilVertexShader = compileShader(GLES20.GL_VERTEX_SHADER, R.raw.soil_vertex);

        needsSceneReload = false;
        if (!sceneParsed) {
            synchronized (sceneLock) {
                if (!sceneParsed) {
                    // An earlier loading group is removed before a new one is created, so the
                    // stage holds at most one.
                    if (this.loadingScene != null) {
                        stage.removeChild(this.loadingScene.getGroup());
                    }
                    loadingScene = SceneFactory.createLoadingScreen(stage, context);
                    applyLoadingShaders(this.loadingScene.getGroup());

                    // The loading screen is shown through the REALCAM frustum and pose.
                    // applyPreferences later replaces the mode.
                    setCameraMode(CAMERA_REALCAM);
                    this.drawIntro = true;

                    objLoader = ParserFactory.createParser(ParserFactory.Type.OBJ, context.getResources(), "alpha.scorpion3d.livewallpaper:raw/", false);
                    max3dsLoader = ParserFactory.createParser(ParserFactory.Type.MAX_3DS, context.getResources(), "alpha.scorpion3d.livewallpaper:raw/world", false);
                    // If a previous retry already raised sampleSize above 1, the mdpi animation is
                    // used from the start.
                    if (sampleSize == 1) {
                        md2Loader = ParserFactory.createParser(ParserFactory.Type.MD2, context.getResources(), "alpha.scorpion3d.livewallpaper:raw/scorpid_anim_modificado", false);
                    } else {
                        md2Loader = ParserFactory.createParser(ParserFactory.Type.MD2, context.getResources(), "alpha.scorpion3d.livewallpaper:raw/scorpid_anim_modificado_mdpi", false);
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inScaled false disables BitmapFactory's density scaling, so only
                    // inSampleSize reduces the preload bitmaps.
                    options.inScaled = false;
                    AppLog.d(logTag, "Start initScene"
                            + ", getMemoryClass: " + this.memoryClass
                            + ", initSampleSize: " + sampleSize
                            + ", coresQty: " + coreCount
                    );
                    // On out-of-memory, reset and retry with a doubled sample size
                    while (status == 0 && sampleSize <= 16) {
                        try {
                            options.inSampleSize = sampleSize;
                            objLoader.preloadMaterial("preloading.mtl", options);
                            status = 1;
                        } catch (OutOfMemoryError error) {
                            AppLog.d(logTag, "OutOfMemoryError: reseteo todo y aumento sampleSize a " + (sampleSize * 2));
                            objLoader.reset();
                            max3dsLoader.reset();
                            md2Loader.reset();
                            if (sampleSize == 1) {
                                AppLog.d(logTag, "cambio md2 a mdpi");
                                md2Loader = ParserFactory.createParser(ParserFactory.Type.MD2, context.getResources(), "alpha.scorpion3d.livewallpaper:raw/scorpid_anim_modificado_mdpi", false);
                            }
                            sampleSize *= 2;
                        }
                    }
                    startSceneParsing();
                }
                // Re-entering sceneLock while it is still held, so objLoader's preloaded textures
                // are bound before the parsing thread can take the lock.
                synchronized (sceneLock) {
                    objLoader.bindTextures();
                }
            }
        } else {
            synchronized (sceneLock) {
                objLoader.bindTextures();
            }
            // The parsed scene is reused, and updateScene binds its textures and shaders in the
            // new context.
            needsSceneReload = true;
        }
        updateLighting();
    }

    @Override
    public void onVisibilityChanged(boolean created) {
        if (this.isPreview()) {
            previewSurfaceVisible = created;
        } else {
            surfaceVisible = created;
        }
        if (!isSurfaceActive()) {
            if (sensorManager != null) {
                this.orientationSensor.stop();
                this.orientationListener.disable();
                this.sensorManager.unregisterListener(this.shakeDetector);
            }
        } else if (sensorManager != null) {
            // On becoming visible, the orientation sensor restarts. The display-rotation listener
            // runs only for non-default sensors, and the shake detector is registered again only
            // when shake is enabled.
            this.orientationSensor.start();
            if (sensorType == SENSOR_DEFAULT) {
                this.orientationListener.disable();
            } else {
                this.orientationListener.enable();
            }
            if (shakeEnabled && this.sensorSupport.isAccelerometerAvailable()) {
                this.sensorManager.registerListener(this.shakeDetector, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (stage.camera() != null && isSurfaceActive()) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                this.touchStartX = event.getX();
                // If the drag value leaves [0, scrollRange], touchOffset shifts so the value sits
                // at that bound, and reversing the drag responds at once. For example,
                // scrollOffset 100, down at 500, move to 700: -100 is clamped by setting
                // touchOffset to 600, and moving back to 650 then gives 50.
                if (this.scrollOffset + this.touchOffset - this.touchStartX < 0.0f) {
                    this.touchOffset = this.touchStartX - this.scrollOffset;
                } else if (this.scrollOffset + this.touchOffset - this.touchStartX > this.scrollRange) {
                    this.touchOffset = this.touchStartX + this.scrollRange;
                    this.touchOffset -= this.scrollOffset;
                }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // On a new press, touchOffset equals touchStartX, so the drag delta starts at
                // zero.
                this.touchStartX = event.getX();
                this.touchOffset = this.touchStartX;
            } else {
                if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_POINTER_UP ||
                        event.getAction() == MotionEvent.ACTION_POINTER_2_UP ||
                        event.getAction() == MotionEvent.ACTION_POINTER_3_UP) {
                    // On lift, the drag is committed into scrollOffset and clamped to [0,
                    // scrollRange].
                    this.scrollOffset = (int) (this.scrollOffset + (this.touchOffset - this.touchStartX));
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    } else if (this.scrollOffset > this.scrollRange) {
                        this.scrollOffset = this.scrollRange;
                    }
                    // A lift within 10 px of the last recorded position counts as a tap. Tapping
                    // is ignored until the scene has loaded.
                    if (Math.abs(this.touchStartX - this.touchOffset) < 10.0f && sceneLoaded) {
                        float[] modelViewProjectionMatrix = new float[renderer.matrices().viewProjection.length];
                        // Matrix.rotateM writes into the new array and leaves
                        // renderer.matrices().viewProjection unchanged.
                        Matrix.rotateM(modelViewProjectionMatrix, 0, renderer.matrices().viewProjection, 0, scene.rotation().x, 1.0f, 0.0f, 0.0f);
                        ArrayList<TouchableElement> touched = new ArrayList<TouchableElement>();
                        for (int i = 0; i < event.getPointerCount(); i++) {
                            // One ray is cast per pointer. Each touchable is collected at most
                            // once, and the focused scorpion is skipped in GIZMO mode, where the
                            // camera is inside it.
                            Ray ray = new Ray(renderer.matrices(), viewport[2], viewport[3], event.getX(i), event.getY(i));
                            for (TouchableElement touchable : touchables) {
                                if ((!touchable.equals(focusedCharacter) || cameraMode != CAMERA_GIZMO) && !touched.contains(touchable) && touchable.hitTest(ray, modelViewProjectionMatrix)) {
                                    touched.add(touchable);
                                }
                            }
                        }
                        // Every touched element receives the full list of touched elements.
                        for (TouchableElement touchable : touched) {
                            touchable.reactToTouch(touched);
                        }
                    }
                }
                // Any action other than down or move, including cancel, ends here and discards the
                // drag state. A cancel does not commit the drag.
                this.touchOffset = 0.0f;
                this.touchStartX = 0.0f;
            }
        }
        super.onTouchEvent(event);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes made before the scene loads are ignored here, and the parsing thread's initial
        // applyPreferences call picks them up.
        synchronized (prefLock) {
            if (sceneLoaded) {
                applyPreferences(key, false);
            }
        }
    }

    /**
     * Sets the frustum short side and near plane per mode, and the far plane to 300 for every
     * mode. An unknown mode is still stored, and updateCamera then leaves the pose unchanged.
     * CHASE and REALCAM also scale their target by the short side.
     */
    public void setCameraMode(int mode) {
        switch (mode) {
            case CAMERA_CIRCLE:
                stage.camera().frustum.setShortSide(0.95f);
                stage.camera().frustum.setNear(1.0f);
                break;
            case CAMERA_GIZMO:
                stage.camera().frustum.setShortSide(0.3f);
                stage.camera().frustum.setNear(0.1f);
                // GIZMO and TOP make the focused scorpion visible again if it was hidden.
                if (focusedCharacter.isHidden()) {
                    focusedCharacter.show();
                }
                break;
            case CAMERA_REALCAM:
                stage.camera().frustum.setShortSide(0.6f);
                stage.camera().frustum.setNear(1.0f);
                break;
            case CAMERA_TOP:
                stage.camera().frustum.setShortSide(0.5f);
                stage.camera().frustum.setNear(1.0f);
                if (focusedCharacter.isHidden()) {
                    focusedCharacter.show();
                }
                break;
            case CAMERA_CHASE:
                stage.camera().frustum.setShortSide(0.6f);
                stage.camera().frustum.setNear(1.0f);
                break;
        }
        stage.camera().frustum.setFar(300.0f);
        cameraMode = mode;
    }

    /**
     * Resets the GL objects and assigns their shaders first, then refreshes the stage children.
     */
    private void reloadScene() {
        initGlObjects();
        updateSceneNodes();
    }

    /**
     * Applies smoothing with weights 0.99 and 0.01: from 0 with a reading of 1.0, the tilt becomes
     * 0.01 rad after one frame. For the default sensor, rotation is left unchanged.
     */
    private void updateSensorRotation() {
        if (orientationSensor != null) {
            OrientationReading rotVector = orientationSensor.getReading();
            float[] irrVector = new float[]{rotVector.getX(), rotVector.getY()};
            if (sensorType != SENSOR_DEFAULT) {
                // Smooth the reading and clamp the tilt to [-10°, 35°] and [-30°, 30°]
                this.rotation[0] = Math.min(0.6108653F, Math.max(-0.17453294F, rotation[0] * 0.99f + signX * irrVector[axisX] * 0.00999999F));
                this.rotation[1] = Math.min(0.5235988F, Math.max(-0.5235988F, rotation[1] * 0.99f + signY * irrVector[axisY] * 0.00999999F));
            }
            // The camera is recomputed only when either tilt moved more than 0.1° (0.0017 rad)
            // since the last update. The 0.01 rad step above passes this test.
            if (Math.abs(rotation[0] - lastRotation[0]) > 0.0017453294F || Math.abs(rotation[1] - lastRotation[1]) > 0.0017453294F) {
                updateCamera(cameraAngle);
                syncCameraToNodes();
                lastRotation[0] = rotation[0];
                lastRotation[1] = rotation[1];
            }
        }
    }

    /**
     * Logs a theServiceIsActive analytics event at most once every 29 minutes of uptime.
     */
    private void reportActive(long time) {
        if (time > (lastAnalyticsTime + 29 * 60 * 1000)) {
            Bundle params = new Bundle();
            params.putString("tag", logTag);
            analytics.logEvent("theServiceIsActive", params);
            lastAnalyticsTime = time;
        }

        // GIZMO and TOP follow the focused scorpion, so their pose is recomputed every loaded
        // frame.
        switch (cameraMode) {
            case CAMERA_GIZMO:
            case CAMERA_TOP:
                updateCamera(cameraAngle);
                syncCameraToNodes();
                break;
        }
    }

    public static String logTag = "MyRenderer";
}
