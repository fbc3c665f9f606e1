/*
 * Builds the open side wall of a cylinder around the z axis as a min3d container, with no end
 * caps. Each segment becomes two triangles over six unshared white vertices that all carry the
 * same normal.
 */
package app.renderer;

import min3d.core.Object3dContainer;
import values.Color;
import values.TexCoord;
import values.Vector3;

public class CylinderMesh extends Object3dContainer
{
    private float radius;
    private float height;
    private int segments;
    private double DEG_TO_RAD = 0.017453292519943295;

    public CylinderMesh(float radius, float height, int segments)
    {
      // The two sizes match the six vertices and two faces that each segment adds.
      super(segments * 6, segments * 2);
      this.segments = segments;
      this.height = height;
      this.radius = radius;

      this.buildMesh();
    }

    private void buildMesh()
    {
      // Angle per segment in radians. With 4 segments it is 90 degrees, so segment 0 runs from (0,
      // r) to (r, 0), since x uses sine and y uses cosine.
      double degCount = 360.0 / segments;
      float rads = (float) (degCount * DEG_TO_RAD);

      Color color = new Color(255, 255, 255, 255);

      for (int a = 0; a < segments; a++)
      {
        float startRads = a * rads;
        float endRads = (a + 1) * rads;

        float startX = (float) Math.sin(startRads) * radius;
        float startY = (float) Math.cos(startRads) * radius;
        float endX = (float) Math.sin(endRads) * radius;
        float endY = (float) Math.cos(endRads) * radius;
        // The normal points out from the axis at the segment's mid-angle; normalize undoes the
        // scaling by radius.
        float normalRads = (startRads + endRads) / 2.0F;
        float normalX = (float) Math.sin(normalRads) * radius;
        float normalY = (float) Math.cos(normalRads) * radius;

        Vector3 normal = new Vector3(normalX, normalY, 0.0F);
        normal.normalize();

        // u runs from a/segments to (a+1)/segments around the wall; v is 1 at the top rim (z =
        // height/2) and 0 at the bottom.
        TexCoord auv = new TexCoord((float) a / (float) segments, 1.0F);
        vertices().addVertex(new Vector3(startX, startY, height / 2.0F), auv, normal, color);

        TexCoord buv = new TexCoord((float) (a + 1) / (float) segments, 1.0F);
        vertices().addVertex(new Vector3(endX, endY, height / 2.0F), buv, normal, color);

        TexCoord cuv = new TexCoord((float) a / (float) segments, 0F);
        vertices().addVertex(new Vector3(startX, startY, height / (-2.0F)), cuv, normal, color);

        TexCoord duv = new TexCoord((float) (a + 1) / (float) segments, 1.0F);
        vertices().addVertex(new Vector3(endX, endY, height / 2.0F), duv, normal, color);

        TexCoord euv = new TexCoord((float) (a + 1) / (float) segments, 0.0F);
        vertices().addVertex(new Vector3(endX, endY, height / (-2.0F)), euv, normal, color);

        TexCoord fuv = new TexCoord((float) a / (float) segments, 0.0F);
        vertices().addVertex(new Vector3(startX, startY, height / (-2.0F)), fuv, normal, color);

        // The first triangle is start-top, end-top, start-bottom and the second is end-top,
        // end-bottom, start-bottom, indexed from this segment's first vertex at a*6.
        this.faces.addFace(a * 6 ,    (a * 6) + 1,    (a * 6) + 2);
        this.faces.addFace((a * 6) + 3,    (a * 6) + 4,    (a * 6) + 5);
      }
    }
}
