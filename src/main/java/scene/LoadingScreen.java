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
	private min3d.core.b_2 ring;
	// the loading screen group
	private min3d.core.b_2 group;
	
	/**
	 * Create the loading screen containing a textured ring and two dots left
	 * and right.
	 * 
	 * @param context
	 */
	public LoadingScreen(final Context context) {
		
		// create left dot
		final min3d.core.a_2 dotLeft = new SphereMesh(0.03f, 15, 15,
				new ColorRgba(200, 200, 200, 255));
		dotLeft.R().set(-0.1f, 0, 0);
		dotLeft.M(true);
		dotLeft.b0(true);
		dotLeft.h(true);
		
		// create right dot
		final min3d.core.a_2 dotRight = new SphereMesh(0.03f, 15, 15,
				new ColorRgba(200, 200, 200, 255));
		dotRight.R().set(0.1f, 0, 0);
		dotRight.M(true);
		dotRight.b0(true);
		dotRight.h(true);
		
		// create the ring
		this.ring = new CylinderMesh(0.2f, (float) Math.PI / 10f, 15);
		this.ring.R().y = -0.2f;
		this.ring.j(new ColorRgba(255, 255, 255, 255));
		this.ring.k(false);
		// rotate the ring about 90°
		for (int i = 0; i < this.ring.Q().m(); i++) {
			// get vertex position and normal
			final Vector3 vertex = this.ring.Q().f(i);
			final Vector3 normal = this.ring.L().f(i);
			vertex.rotateX((float) (Math.PI / 2d));
			normal.rotateX((float) (Math.PI / 2d));
			this.ring.Q().l(i, vertex);
			this.ring.L().l(i, normal);
		}
		
		// create and set the loading image as texture
		final Bitmap b = BitmapLoader.load(context, R.drawable.loading);
		SharedResources.textureManager().addTexture(b, "loading", true);
		// The texture was registered under "loading" before this, and the recycled bitmap must not
		// be used afterwards.
		b.recycle();
		
		// The name must match the one passed to addTexture above.
		final TextureRef tex = new TextureRef("loading");
		this.ring.W().a(tex);
		this.ring.X(true);
		this.ring.h(false);
		this.ring.b0(false);
		this.ring.M(false);
		
		// create the group containing all these objects
		this.group = new min3d.core.b_2();
		this.group.K("preloadAnimation");
		// attach the objects to the group
		this.group.e0(dotLeft);
		this.group.e0(dotRight);
		this.group.e0(this.ring);
		this.group.R().y = 0.5f;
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
		this.group.S().y = this.spinAngle;
		this.ring.S().y = -this.spinAngle + this.tiltAngle;
		
		this.getGroup().Z();
	}
	
	public min3d.core.b_2 getGroup() {
		return this.group;
	}

	@Override
	public Vector3 getPosition() {
		return this.group.R();
	}

	@Override
	public Vector3 getRotation() {
		return this.group.S();
	}
}
