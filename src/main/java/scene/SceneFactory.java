package scene;

import android.content.Context;


import animation.AnimatedModel;
import primitives.Cuboid;

import java.util.ArrayList;
import java.util.HashMap;

public class SceneFactory {

	/**
	 * Both stay null until createSoil or createSkydome has run.
	 */
	public static min3d.core.Object3d soil;
	
	public static min3d.core.Object3d skydome;
	
	// objects already fetched from the container, by name
	private static HashMap<String, min3d.core.Object3d> objectCache = null;
	
	// used for locking
	private static Object lock = new Object();
	
	/**
	 * Clear resource cache.
	 */
	public static void clearCache() {
		// Uses the same lock as loadCachedObject; after clearing, the next load fetches again from
		// whichever container is passed.
		synchronized (lock) {
			if (objectCache != null) {
				objectCache.clear();
			}
		}
	}
	
	/**
	 * Create a loading screen.
	 * 
	 * @param scene
	 * @param context
	 * @return
	 */
	public static LoadingScreen createLoadingScreen(
			final min3d.core.Scene scene, final Context context) {
		final LoadingScreen loadingScreen = new LoadingScreen(context);
		// The group is only attached here; the returned screen must still be ticked to animate.
		scene.addChild(loadingScreen.getGroup());
		return loadingScreen;
	}
	
	/**
	 * Create {@code count} scorpions.
	 * 
	 * @param container
	 * @param toClone - The scorpion model used by the first scorpion; the others use clones of it.
	 * @param count
	 * @return
	 */
	public static ArrayList<Scorpion> createScorpions(
			final min3d.core.Object3dContainer container,
			final AnimatedModel toClone,
			final int count) {
		
		final ArrayList<Scorpion> scorpions = new ArrayList<Scorpion>();
		
		// create the touch box of the scorpion (one per scorpion)
		final min3d.core.Object3d touchBox = new Cuboid(0.4f, 0.6f, 0.2f);
		touchBox.setVisible(false);
		
		// do first iteration explicitly because we use the model
		// itself there
		toClone.setName("scorpion");
		toClone.scale().z = 0.02f;
		toClone.scale().y = 0.02f;
		toClone.scale().x = 0.02f;
		
		// add the box and the model to the scene
		container.addChild(touchBox);
		container.addChild(toClone);
		
		// The first scorpion takes toClone itself, so a count of 0 or 1 still returns exactly one
		// scorpion.
		scorpions.add(new Scorpion(toClone, touchBox));
		
		// now use the first model as basis
		for (int i = 1; i < count; i++) {			
			// a touch box per scorpion
			final min3d.core.Object3d touchBoxClone =
				new Cuboid(0.4f, 0.6f, 0.2f);
			// Each scorpion gets its own box, because hitTest and isClosest work on the element's
			// own model and position.
			touchBoxClone.setVisible(false);
			
			// clone and add the scorpion model to the scene
			final AnimatedModel clone = toClone.duplicate();
			// set a name for the clone
			clone.setName(toClone.getName() + "_clone_" + i);
			
			// add the box and the model to the scene
			container.addChild(touchBoxClone);
			container.addChild(clone);
			
			final Scorpion scorpion = new Scorpion(clone, touchBoxClone);
			scorpions.add(scorpion);
		}
		
		return scorpions;
	}
	
	/**
	 * Get the skydome from the container and enable it.
	 * 
	 * @param container
	 */
	public static void createSkydome(final min3d.core.Object3dContainer container) {
		
		skydome =
			loadCachedObject(container, "skydome");
		skydome.setVisible(true);
	}
	
	/**
	 * Get the soil from the container, raise it and enable it.
	 * 
	 * @param container
	 */
	public static void createSoil(final min3d.core.Object3dContainer container) {
		
		soil = loadCachedObject(container, "soil");
		soil.position().z += 0.1f;
		soil.setVisible(true);
	}
	
	// ********************************************* general functions *********************************************

	/**
	 * Return the object with the given name from the container, fetching it
	 * only once and caching it afterwards.
	 * 
	 * @param container - The container holding the object
	 * @param objectName - The name of the object
	 * @return the cached object
	 */
	public static min3d.core.Object3d loadCachedObject(final min3d.core.Object3dContainer container,
			final String objectName) {
		
		// initialize the object cache
		if (objectCache == null) {
			// The second check inside the lock keeps a single map when two threads both pass the
			// first check.
			synchronized (lock) {
				// check a second time because synchronization might have halted
				// execution
				if (objectCache == null) {
					objectCache = new HashMap<String, min3d.core.Object3d>();
				}
			}
		}
		
		min3d.core.Object3d cachedObject = null;
		// Lookup and fetch share one lock, so concurrent calls for one name fetch it from the
		// container once. A null result is stored too, but get() returns null again, so that name
		// is fetched anew on the next call.
		synchronized (lock) {
			cachedObject = objectCache.get(objectName);

			// not cached yet, get it from the container
			if (cachedObject == null) {
				cachedObject = container.getChildByName(objectName);
				objectCache.put(objectName, cachedObject);
			}
		}
		
		return cachedObject;
	}
}
