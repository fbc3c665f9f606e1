package scene;

import values.Vector3;

import app.steering.Obstacle;

import java.util.ArrayList;
import java.util.Random;

/**
 * tick() calls update() only after more than interval ms have passed; with 50 that means at least
 * 51 ms.
 */
public abstract class TimedUpdater {

	// random gen shared by all instances
	public static Random random = new Random();
	
	// time of the last update
	public long lastUpdate;
	// tell if object is being updated
	// and thus shouldn't be updated
	public boolean updating = false;

	// how often to update this object
	public long interval = 50L;
	
	/**
	 * Tells the object the current game time. If time is over <lastUpdate> +
	 * interval, it automatically updates itself.
	 * 
	 * @param currentGameTime
	 * @param obstacles - Array of obstacles
	 */
	public void tick(final long currentGameTime,
			final ArrayList<Obstacle> obstacles) {		
		// if it's not being updating and it's time to update
		if (!updating && currentGameTime > lastUpdate + interval) {
			// Set before update() and cleared after it, so a tick that arrives while update() runs
			// is ignored. If update() throws, the flag stays set and later ticks never update
			// again. A gap above 2000 ms is cut so update() sees a delta of exactly interval, e.g.
			// 50 ms after a 5 s pause.
			updating = true;
			// if the last update is outdated
			if (currentGameTime - lastUpdate > 2000) {
				// reset lastUpdated to prevent a huge calculation
				// set the update time to the allowed delay before
				// the next update
				lastUpdate = currentGameTime - interval;
			}
			// update was started
			update(currentGameTime, obstacles);
			// update ended
			lastUpdate = currentGameTime;
			// lastUpdate moves only after update() returns, so update() can still compute its
			// delta from the previous value.
			updating = false;
		}
	}

	// ********* abstract methods ***********
	
	/**
	 * Updates the implementing object.
	 * 
	 * @param currentGameTime
	 * @param obstacles
	 */
	public abstract void update(final long currentGameTime,
			final ArrayList<Obstacle> obstacles);
	
	// position and rotation of the updated object
	public abstract Vector3 getPosition();
	
	public abstract Vector3 getRotation();

}
