package scene;

import values.Vector3;

import app.steering.Obstacle;
import app.steering.SteeringController;

import java.util.ArrayList;

/**
 * A touchable element which is capable of steering along sampled nodes,
 * based on SteeringController.
 */
public abstract class SteeringActor extends TouchableElement {

	// various parameters
	private float speed;
	private float turnRate;

	// the square values are pre-calculated for
	// better performance. This way, this
	// calculation is only done when speed or
	// turnRate are explicitly changed
	private float speedSquared;
	private float turnRateSquared;
	// drag factor of the object
	private float drag;
	private float radius;
	// whether the object is currently active,
	// that is moving
	private boolean active;

	// the velocity vector of the object
	private Vector3 velocity;

	// a reference to the steering component of
	// the object
	protected SteeringController steering;

	/**
	 * Creates a new actor for the given model.
	 */
	public SteeringActor(min3d.core.Object3d model) {
		super(model);
		this.velocity = new Vector3();
		this.steering = new SteeringController();
	}
	
	@Override
	public void update(
			final long currentGameTime,
			final ArrayList<Obstacle> obstacles) {
		// A lastUpdate of 0 can only remain when update() is called without tick(); this makes the
		// first delta 0 instead of the whole game time.
		if (lastUpdate == 0) {
			lastUpdate = currentGameTime;
		}
		// delta = the time in ms since the last update
		long delta = Math.abs(currentGameTime - lastUpdate);
		// the object only moves, if it was activated
		if (isActive()) {
			// follow the sampled nodes, sample new ones
			// if the steering runs out of nodes
			try {
				// A second failure after resampling is not caught and propagates out of update().
				steering.step(this, obstacles);
			} catch (IndexOutOfBoundsException e) {
				sampleNodes(5);
				steering.step(this, obstacles);
			}
			
			// calculate the objects position with respect
			// to current time
			Vector3 scalarFrameVel = this.getVelocity().clone();
			// this ensures that the translation per second
			// is constant
			scalarFrameVel.multiply(delta / 1000f);
			this.getPosition().add(scalarFrameVel);
			// fixed heading offset of -90 degrees around z
			Vector3 initialOffset = new Vector3(0, 0 , -90);
			// update rotation based on direction
			Vector3 offsetFinal = this.getVelocity().clone();
			this.getRotation().z = (float) Math.toDegrees(Math.atan2(offsetFinal.y,
					offsetFinal.x));
			// Subtracting z -90 adds 90 degrees, so velocity (0, 1) gives atan2 90 and a final z
			// of 180. x and y are reduced by 0 and stay unchanged.
			this.getRotation().subtract(initialOffset);
		}
		// update position and rotation to the underlying
		// objects model
		super.model.position().copyFrom(this.getPosition());
		super.model.rotation().copyFrom(this.getRotation());
		super.model.update(delta);
	}

	/**
	 * Sample new sampling nodes for navigation.
	 * 
	 * @param rate
	 *            the number of nodes to sample
	 */
	protected abstract void sampleNodes(final int rate);

	// ******************* getters and setters ***********************

	public float getDrag() {
		return this.drag;
	}

	public float getSpeed() {
		return this.speed;
	}

	public float getSpeedSquared() {
		return this.speedSquared;
	}

	public float getTurnRate() {
		return this.turnRate;
	}

	public float getTurnRateSquared() {
		return this.turnRateSquared;
	}

	public float getRadius() {
		return this.radius;
	}

	public Vector3 getVelocity() {
		return this.velocity;
	}

	public boolean isActive() {
		return this.active;
	}

	public void setActive(final boolean active) {
		this.active = active;
	}

	public void setDrag(final float drag) {
		this.drag = drag;
	}

	public void setSpeed(final float speed) {
		this.speed = speed;
		// The squared copies are only refreshed here and in setTurnRate, so the fields must not be
		// assigned anywhere else.
		this.speedSquared = speed * speed;
	}

	public void setTurnRate(final float turnRate) {
		this.turnRate = turnRate;
		this.turnRateSquared = turnRate * turnRate;
	}

	public void setRadius(final float radius) {
		this.radius = radius;
	}

}
