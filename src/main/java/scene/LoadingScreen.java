package scene;

import alpha.scorpion3d.livewallpaper.R;

import android.content.Context;
import android.graphics.Bitmap;

import values.ColorRgba;
import values.TextureRef;
import values.Vector3;

import java.util.ArrayList;

import app.renderer.CylinderMesh;
import app.steering.Obstacle;
import primitives.SphereMesh;
import resources.BitmapLoader;
import resources.SharedResources;

public class LoadingScreen extends TimedUpdater {

	// transformation angles of the animation
	private float spinAngle = 0f, tiltAngle = 0f;
	// angular speed
	private float spinSpeed = 0.4f, tiltSpeed = -0.03f;
	
	// rotating ring
	private min3d.core.Object3dContainer ring;
	// the loading screen group
	private min3d.core.Object3dContainer group;
	
	/**
	 * Create the loading screen containing a textured ring and two dots left
	 * and right.
	 * 
	 * @param context
	 */
	public LoadingScreen(final Context context) {
		
		// create left dot
		final min3d.core.Object3d dotLeft = new SphereMesh(0.03f, 15, 15,
				new ColorRgba(200, 200, 200, 255));
		dotLeft.position().set(-0.1f, 0, 0);
		dotLeft.M(true);
		dotLeft.b0(true);
		dotLeft.h(true);
		
		// create right dot
		final min3d.core.Object3d dotRight = new SphereMesh(0.03f, 15, 15,
				new ColorRgba(200, 200, 200, 255));
		dotRight.position().set(0.1f, 0, 0);
		dotRight.M(true);
		dotRight.b0(true);
		dotRight.h(true);
		
		// create the ring
		this.ring = new CylinderMesh(0.2f, (float) Math.PI / 10f, 15);
		this.ring.position().y = -0.2f;
		this.ring.setDefaultColor(new ColorRgba(255, 255, 255, 255));
		this.ring.k(false);
		// rotate the ring about 90°
		for (int i = 0; i < this.ring.points().size(); i++) {
			// get vertex position and normal
			final Vector3 vertex = this.ring.points().get(i);
			final Vector3 normal = this.ring.normals().get(i);
			vertex.rotateX((float) (Math.PI / 2d));
			normal.rotateX((float) (Math.PI / 2d));
			this.ring.points().set(i, vertex);
			this.ring.normals().set(i, normal);
		}
		
		// create and set the loading image as texture
		final Bitmap b = BitmapLoader.load(context, R.drawable.loading);
		SharedResources.textureManager().addTexture(b, "loading", true);
		// The texture was registered under "loading" before this, and the recycled bitmap must not
		// be used afterwards.
		b.recycle();
		
		// The name must match the one passed to addTexture above.
		final TextureRef tex = new TextureRef("loading");
		this.ring.textures().add(tex);
		this.ring.X(true);
		this.ring.h(false);
		this.ring.b0(false);
		this.ring.M(false);
		
		// create the group containing all these objects
		this.group = new min3d.core.Object3dContainer();
		this.group.setName("preloadAnimation");
		// attach the objects to the group
		this.group.addChild(dotLeft);
		this.group.addChild(dotRight);
		this.group.addChild(this.ring);
		this.group.position().y = 0.5f;
	}
	
	@Override
	public void update(
			final long currentGameTime,
			final ArrayList<Obstacle> obstacles) {
		
		// make it turn with the same speed regardless of the update rate
		this.spinAngle = (this.spinAngle
				+ (currentGameTime - this.lastUpdate) * this.spinSpeed) % 360f;
		// Angles grow with elapsed ms, e.g. 50 ms adds 20 to spin and -1.5 to tilt. Java's % keeps
		// the sign, so tilt stays in (-360, 0].
		this.tiltAngle = (this.tiltAngle
				+ (currentGameTime - this.lastUpdate) * this.tiltSpeed) % 360f;
		this.group.rotation().y = this.spinAngle;
		this.ring.rotation().y = -this.spinAngle + this.tiltAngle;
		
		this.getGroup().refresh();
	}
	
	public min3d.core.Object3dContainer getGroup() {
		return this.group;
	}

	@Override
	public Vector3 getPosition() {
		return this.group.position();
	}

	@Override
	public Vector3 getRotation() {
		return this.group.rotation();
	}
}
