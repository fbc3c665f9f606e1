package scene;

import values.Vector3;

import java.util.ArrayList;

import animation.AnimatedModel;
import app.renderer.WallpaperRenderer;
import app.steering.Obstacle;
import picking.Ray;

public class Scorpion extends SteeringActor {
	
	// the possible animations to be played when the scorpion is idle
	private static final String[] animationNames =
		new String[] {
			"strafe-left",
			"strafe-right",
			"attack-1",
			"attack-2",
			"idle-2",
			"gethit-1",
			"gethit-2",
			"jump"
		};
	
	// the last played death animation
	private String deathAnimation = "death-1";
	
	/**
	 * Every play method and walk() call resetStates() first, so at most one of these flags is
	 * true. update() tests them in the order walking, attacking, dying, reviving, animating.
	 */
	private boolean walking, attacking, dying,
		reviving, animating;
	// when a scorpion is dying
	private int deathTimer;
	// animated model of the scorpion
	private AnimatedModel sprite;
	
	public Scorpion(
			final AnimatedModel sprite,
			final min3d.core.Object3d model) {
		super(model);
		
		// 25 fps is the frame rate
		sprite.setFps(25);
		sprite.play("idle-1", true);
		
		this.steering.setThreshold(0.7f);
		
		this.setRadius(0.3f);
		this.setDrag(0.2f);
		
		// initialize the direction with random values
		this.getVelocity().set(random.nextFloat() - 0.5f,
				random.nextFloat() - 0.5f, 0);
		this.getVelocity().normalize();
		
		this.sprite = sprite;
		
		// Must follow the sprite assignment above, because getPosition() reads from the sprite.
		this.randomizePosition();
		
		// allow the scorpion to walk
		this.walk();
	}
	
	/**
	 * Reset all animation states. This needs to be called by all methods that
	 * activate e.g. walking or similar.
	 */
	private void resetStates() {
		this.walking = false;
		this.attacking = false;
		this.dying = false;
		this.reviving = false;
		this.animating = false;
		this.setActive(false);
	}
	
	/**
	 * Play a random idle animation from a pool of possible animations. The
	 * jump animation is played at a higher frame rate.
	 * 
	 * You cannot interrupt a death animation by calling this method.
	 */
	public void playRandomIdle() {
		// Dying or an already running timed animation blocks this; walking, attacking and reviving
		// can be interrupted.
		if (!this.dying && !this.animating
				&& Scorpion.animationNames.length > 0) {
			final String animation =
				Scorpion.animationNames[
				        random.nextInt(Scorpion.animationNames.length)];
			final int frameRate = animation.equals("jump") ? 30 : 25;
			this.playTimedAnimation(animation, frameRate);
		}
	}
	
	/**
	 * Play a revive animation and set all necessary flags.
	 * 
	 * @param reviveName
	 */
	protected void playRevive(final String reviveName) {
		this.resetStates();
		this.reviving = true;
		this.sprite.setFps(25);
		// directly play the animation
		this.sprite.play(reviveName, false);
	}
	
	/**
	 * Revive from death, matching the last death animation.
	 */
	public void reviveFromDeath() {
		String reviveName = "revive-death-1";
		// Any name other than the three death animations falls back to "revive-death-1".
		switch (this.deathAnimation) {
		case "death-1":
			reviveName = "revive-death-1";
			break;
		case "death-2":
			reviveName = "revive-death-2";
			break;
		case "death-3":
			reviveName = "revive-death-3";
			break;
		default:
			break;
		}
		
		this.playRevive(reviveName);
	}
	
	/**
	 * Set flags and play a non-looping animation.
	 * 
	 * @param name
	 *            The name of the animation
	 * @param frameRate
	 *            The frame rate in which the animation should be performed
	 */
	protected void playTimedAnimation(final String name, final int frameRate) {
		this.resetStates();
		this.animating = true;
		this.sprite.setFps(frameRate);
		this.sprite.play(name, false);
	}
	
	protected void updateAttacking(final long ms) {
		// let the attack continue and walk again
		// when the attack is over
		if (!this.sprite.isPlaying()) {
			this.walk();
		}
	}
	
	protected void updateDying(final long ms) {
		
		if (!this.sprite.isPlaying()) {
			// check if we can revive now
			if (this.deathTimer <= 0) {
				this.reviveFromDeath();
			} else {
				// The countdown only starts once the death animation has stopped playing. With 50
				// ms updates, the 7000 ms wait takes about 140 updates.
				this.deathTimer = (int) (this.deathTimer - ms);
			}
		}
	}
	
	protected void updateReviving(final long ms) {
		// if reviving has finished, start walking
		if (!this.sprite.isPlaying()) {
			this.walk();
		}
	}
	
	protected void updateTimedAnimation(final long ms) {
		// as soon as the animation has terminated
		// walk again
		if (!this.sprite.isPlaying()) {
			this.walk();
		}
	}
	
	protected void updateWalking(final long ms) {
		// increase frames per second when walking faster
		this.sprite.setFps(
				25 * Math.max(this.getVelocity().length(), 0.4f) / 0.4f);
	}
	
	/**
	 * Set the scorpion to walk state, play a walking animation.
	 */
	protected void walk() {
		this.resetStates();
		this.walking = true;
		this.setActive(true);
		this.sprite.play("walk", true);
		// nextFloat() is in [0, 1), so speed lies in [0.4, about 0.9).
		this.setSpeed(random.nextFloat() * 0.49999997f + 0.4f);
		this.setTurnRate(0.01f);
	}
	
	@Override
	public Vector3 getPosition() {
		return this.sprite.position();
	}
	
	@Override
	public Vector3 getRotation() {
		return this.sprite.rotation();
	}
	
	@Override
	public void update(final long currentGameTime,
			final ArrayList<Obstacle> obstacles) {
		// Runs movement first. The lastUpdate check below only matters for calls that bypass
		// tick(), and delta then matches the one used by super.update().
		super.update(currentGameTime, obstacles);
		// set the inital lastUpdate time if not set yet
		if (this.lastUpdate == 0) {
			this.lastUpdate = currentGameTime;
		}
		
		// act on the flags set by reactToTouch or after a finished action

		// delta = the time in ms since the last update
		long delta = Math.abs(currentGameTime - this.lastUpdate);
		// advance depending on the current state
		if (this.walking) {
			this.updateWalking(delta);
		} else if (this.attacking) {
			this.updateAttacking(delta);
		} else if (this.dying) {
			this.updateDying(delta);
		} else if (this.reviving) {
			this.updateReviving(delta);
		} else if (this.animating) {
			this.updateTimedAnimation(delta);
		}
		
		// let the sprite compute it's own stuff relative to the elapsed time
		// since the last update
		this.sprite.update(delta);
	}
	
	// **************************** touch handling stuff ****************************
	
	@Override
	public void reactToTouch(final ArrayList<TouchableElement> touchedObjects) {
		// check if we really are the closest object to the touch point, so
		// that we actually can react to touch
		if (!this.dying && TouchableElement.isClosest(this,
				WallpaperRenderer.getCameraOffset(),
				touchedObjects)) {
			
			// check for the configured touch mode
			int touchMode =
				WallpaperRenderer.touchMode;
			// Mode 3 picks mode 1 or 2 with equal chance; any value other than 1 or 2 ignores the
			// touch.
			if (touchMode == 3) {
				// 3 is the hybrid mode, use both other modes in a pseudo-random
				// manner
				touchMode = random.nextBoolean() ? 1 : 2;
			}
			
			switch (touchMode) {
			case 1:
				String animName = "death-1";
				// play one of the three death animations randomly
				final float chance = random.nextFloat();
				// Three equal bands; nextFloat() is below 1, so the last branch is always taken
				// when reached.
				if (chance < 1f / 3f) {
					animName = "death-1";
				} else if (chance < 2f / 3f) {
					animName = "death-2";
				} else if (chance <= 1f) {
					animName = "death-3";
				}
				this.playDeath(animName);
				
				break;
			case 2:
				// An attack already running is not restarted by further touches.
				if (!this.attacking) {
					// play one of the two attack animations randomly
					this.playAttack(random.nextBoolean() ? "attack-1"
							: "attack-2");
				}
				
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean hitTest(
		final Ray ray,
		final float[] mvpMatrix) {
		// no touch when being dead
		if (this.dying) {
			// Dying scorpions cannot be hit, so touches cannot restart a death.
			return false;
		}
		
		return super.hitTest(ray, mvpMatrix);
	}
	
	// **************************** end touch handling stuff ****************************

	@Override
	protected void sampleNodes(int rate) {
		// get the current steering node
		Vector3 vector = this.steering.current();
		// no current node: start from the position
		if (vector == null) {
			// Cloned because vector is overwritten with every new node below; without the clone
			// the scorpion itself would move.
			vector = this.getPosition().clone();
		}

		// store previous node in a temporary variable
		Vector3 previousNode = null;
		// The current node must be read before this reset; with a rate of 0 the steering is left
		// with no nodes.
		this.steering.reset(); // reset sampling
		for (int i = 0; i < rate; i++) {
			// create a new node
			final Vector3 newNode = new Vector3();
			if (previousNode == null) {
				// randomize position of the first node
				newNode.set((random.nextFloat() - 0.5f) * 4, random
						.nextFloat() * 4, 0);
				previousNode = new Vector3();
			} else {
				// whether the angle between the nodes is below PI/2
				boolean isSimilar = true;
				// repeat sampling until the angle between both nodes
				// is at least PI/2, or 15 tries
				int tryOut;
				// A node is accepted only if it lies at least 90 degrees from the direction back
				// to the previous node. If either offset has length 0, acos yields NaN, the
				// comparison is false, and the node is accepted.
				for (tryOut = 0; isSimilar && tryOut < 15; tryOut++) {
					// randomize position of the node
					newNode.set((random.nextFloat() - 0.5f) * 4f, random
							.nextFloat() * 4f, 0);
					// both nodes relative to the current node
					final Vector3 previousNodeClone = previousNode.clone();
					previousNodeClone.subtract(vector);
					final Vector3 newNodeClone = newNode.clone();
					newNodeClone.subtract(vector);
					
					// calculate the angle between both
					final double angle =
						Math
							.acos(Vector3.dot(previousNodeClone, newNodeClone)
								/ (previousNodeClone.length() * newNodeClone
									.length()));
					isSimilar = angle < Math.PI / 2f;
				}

				// no suitable node was found,
				// use the current direction for the node then
				if (tryOut == 15) {
					// Fallback: the velocity direction, or a random first-quadrant one if x and y
					// are both 0. It is turned by a random angle in [-45, 45) degrees, scaled by
					// [0.09, 1.0) and placed relative to the current node.
					newNode.copyFrom(this.getVelocity());
					// try another direction
					if (newNode.x == 0 && newNode.y == 0) {
						newNode.set(
							random.nextFloat() * 0.90999997f
								+ 0.09f,
							random.nextFloat() * 0.90999997f
								+ 0.09f,
							0);
					}
					newNode.rotateZ(
						random.nextFloat() * (float) Math.PI / 2f
							- (float) Math.PI / 4f);
					// random step length
					newNode.multiply(random.nextFloat() * 0.90999997f
						+ 0.09f);
					// relative to the current node
					newNode.add(vector);
				}
			}

			// add the generated node
			this.steering.addPoint(newNode);
			// The current node becomes the previous one before vector advances to the new node. On
			// the first pass this fills the empty vector created above.
			previousNode.copyFrom(vector);
			vector.copyFrom(newNode);
		}
	}
	
	public void randomizePosition() {
		// initialize the position with random values
		this.getPosition().set((random.nextFloat() - 0.5f) * 4,
				(random.nextFloat() - 0.1f) * 4, 0);
		// update the model with these values
		super.model.position().copyFrom(this.getPosition());
	}
	
	/**
	 * Method for attacking (can also be done when walking).
	 * 
	 * @param name
	 */
	protected void playAttack(final String name) {
		this.resetStates();
		
		this.attacking = true;
		this.sprite.setFps(25);
		
		this.sprite.play(name, false);
	}
	
	/**
	 * Play a death animation and flag this scorpion to be dying.
	 */
	protected void playDeath(final String animationName) {
		this.resetStates();
		
		this.dying = true;
		// remember the death animation
		this.deathAnimation = animationName;
		
		this.sprite.setFps(25);
		
		this.sprite.play(animationName, false);
		// after the animation, wait 7 seconds before reviving
		this.deathTimer = 7000;
	}
	
	public boolean isDying() {
		return this.dying;
	}

	public boolean isHidden() {
		return !this.sprite.isVisible();
	}

	public void show() {
		this.sprite.setVisible(true);
	}
}
