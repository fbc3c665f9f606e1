package scene;

import android.opengl.Matrix;

import values.Vector3;

import java.nio.ShortBuffer;
import java.util.ArrayList;

import logging.DebugLog;
import picking.Ray;
import picking.Triangle;

public abstract class TouchableElement extends TimedUpdater {

	// the model of the element
	protected min3d.core.Object3d model;

	public TouchableElement(final min3d.core.Object3d model) {
		super();
		
		this.model = model;
	}
	
	/**
	 * Returns whether the given TouchableElement is closer to the given
	 * touchPoint than all others.
	 * 
	 * @param me - The TouchableElement for which it should be detected if it is the closest
	 * @param touchPoint - The touched point in 3d
	 * @param touchableElements - A list of TouchableElements that might be touched in the distance
	 */
	public static boolean isClosest(
			final TouchableElement me,
			final Vector3 touchPoint,
			final ArrayList<TouchableElement> touchableElements) {
		
		// our distance to the touch point
		final float myDistance =
				Vector3.difference(me.getPosition(), touchPoint).length();
		// check that no other element is nearer
		for (final TouchableElement other : touchableElements) {
			// Ties are not rejected because the comparison is strict, so equally distant elements
			// all count as closest. An empty list also returns true.
			if (!other.equals(me)) {
				final float otherDistance =
					Vector3.difference(other.getPosition(), touchPoint)
					.length();
				if (otherDistance < myDistance) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Called to make the element reactive and handle possible touches.
	 * 
	 * @param touchableElements
	 */
	public abstract void reactToTouch(
			final ArrayList<TouchableElement> touchableElements);
	
	/**
	 * Return whether the given ray hits a face of this element's model,
	 * after transforming its vertices with the given mvpMatrix.
	 * 
	 * @param ray - The ray to perform the test on
	 * @param mvpMatrix - The complete modelViewProjectionMatrix
	 * @return whether the given ray hits a face of the model
	 */
	public boolean hitTest(
			final Ray ray,
			final float[] mvpMatrix) {
		// vertex indices of one face
		final short[] face = new short[3];
		// reuse arrays to prevent continuously recreating lots of smaller
		// objects
		float[] vertex = new float[4];
		// Allocated once per call and reused for every vertex of every face.
		float[] result = new float[4];
		// transformed vertices of the current face
		final float[][] faceFloatArray = new float[][] {
				new float[3], new float[3], new float[3] };
		
		// iterate over all faces
		ShortBuffer faceDraw = this.model.faces().buffer()
		.duplicate();
		// duplicate() gives an independent position over the same indices, and clear() rewinds it
		// to 0. Each call therefore starts at the first face without moving the model's own
		// buffer.
		faceDraw.clear();
		for (int i = 0; i < this.model.faces().size(); i++) {
			// get the three vertices from one face
			faceDraw.get(face);
			
			for (int j = 0; j < 3; j++) {
				// xyzw: position plus the scaled vertex
				vertex[0] = this.model.position().x
						+ this.model.points().getX(face[j])
							* this.model.scale().x;
				vertex[1] = this.model.position().y
						+ this.model.points().getY(face[j])
							* this.model.scale().y;
				vertex[2] = this.model.position().z
						+ this.model.points().getZ(face[j])
							* this.model.scale().z;
				vertex[3] = 1.0f;
				
				// multiply the matrix to transform the vectors into
				// the coordinate systems
				Matrix.multiplyMV(
					result,
					0,
					mvpMatrix,
					0,
					vertex,
					0);
				// perspective division
				faceFloatArray[j][0] = result[0] / result[3];
				// If result[3] is 0, these coordinates become infinite or NaN.
				faceFloatArray[j][1] = result[1] / result[3];
				faceFloatArray[j][2] = result[2] / result[3];
				
			}
			
			// the face to test the intersection with
			final Triangle currentFace =
				new Triangle(
						faceFloatArray[0],
						faceFloatArray[1],
						faceFloatArray[2]);
			
			// test on collision with three vertices
			final int result2 =
				Triangle.intersect(ray, currentFace, new float[3]);
			// Only results 1 and 2 count as a hit; the first such face ends the search.
			if (result2 == 1 || result2 == 2) {
				DebugLog.debug("TouchableElement",
						"touched!!!!!: intersects with fase: " + i);
				return true;
			}
		}
		
		DebugLog.debug("TouchableElement", "no touched");
		return false;
	}
}
