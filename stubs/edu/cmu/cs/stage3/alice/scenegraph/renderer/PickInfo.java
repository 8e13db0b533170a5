// Stand-in for the outside scene-graph library's PickInfo, written for this project from its
// callers: the visuals a pick ray met, nearest first; for visual i, the index of the triangle hit
// and the hit point in the visual's coordinates. Nothing hit gives empty arrays.
package edu.cmu.cs.stage3.alice.scenegraph.renderer;

import edu.cmu.cs.stage3.alice.scenegraph.Visual;
import edu.cmu.cs.stage3.math.Vector3;

public class PickInfo {
	private final Visual[] visuals;
	private final int[] subElements;
	private final Vector3[] localPositions;

	public PickInfo(Visual[] visuals, int[] subElements, Vector3[] localPositions) {
		this.visuals = visuals;
		this.subElements = subElements;
		this.localPositions = localPositions;
	}

	public Visual[] getVisuals() {
		return visuals;
	}

	public int[] getSubElements() {
		return subElements;
	}

	public Vector3 getLocalPosition(int i) {
		return localPositions[i];
	}
}
