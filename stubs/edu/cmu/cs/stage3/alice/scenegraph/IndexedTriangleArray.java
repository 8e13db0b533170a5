// Stand-in for the outside scene-graph library's IndexedTriangleArray, written for this project
// from its callers: indices 3i, 3i+1, 3i+2 name the vertices of triangle i. The loaders read
// big-endian binary files: vertices.bin is a count, then per vertex the doubles x y z i j k u v;
// indices.bin is a count, then the ints.
package edu.cmu.cs.stage3.alice.scenegraph;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class IndexedTriangleArray extends Geometry {
	private int[] indices;

	public void setIndices(int[] indices) {
		this.indices = indices;
	}

	public int[] getIndices() {
		return indices;
	}

	public static Vertex3d[] loadVertices(InputStream is) throws IOException {
		DataInputStream in = new DataInputStream(is);
		Vertex3d[] vertices = new Vertex3d[in.readInt()];
		for (int i = 0; i < vertices.length; i++) {
			Vertex3d v = vertices[i] = new Vertex3d(19);
			v.position.set(in.readDouble(), in.readDouble(), in.readDouble());
			v.normal.set(in.readDouble(), in.readDouble(), in.readDouble());
			v.textureCoordinate0.set((float) in.readDouble(), (float) in.readDouble());
		}
		return vertices;
	}

	public static int[] loadIndices(InputStream is) throws IOException {
		DataInputStream in = new DataInputStream(is);
		int[] indices = new int[in.readInt()];
		for (int i = 0; i < indices.length; i++)
			indices[i] = in.readInt();
		return indices;
	}
}
