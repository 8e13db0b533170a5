/*
 * Gives a seam an integer cost from its sewing and cutting. calculateCost resamples a copy of the
 * seam's stroke at spacing 20, stores the result as the seam's stitch points, and returns their
 * count.
 */
package pattern;

import java.util.ArrayList;
import java.util.List;

import teddy.Vertex2D;

public class Cost {

	static final int lmax=10;
	static final int lmin=2;

	static final int weight_stitch=5;
	static final int weight_knot=15;

	static final double weight_cut_stoit=3.2;
	static final double weight_cut_curve=0.11;

	static int calculateCost(Seam seam)
	{ 
		List _stroke = seam.getStroke();
		List stroke = new ArrayList();
		for (int i = 0; i <  _stroke.size(); i++) {
			Vertex2D v =  ((Vertex2D)_stroke.get(i)).copy();
			v.index = i;
			stroke.add(v);
		}
		List stitchPoints;
		stitchPoints = teddy.StrokeAnalyzer.getResampledVertices(stroke, 20.0);
		seam.setStitchPoints(stitchPoints);
    	return stitchPoints.size();
	}

	static int sewingCost(Seam seam)
	{
		// Integer division: 7 stitches gives 5·7/2 = 17, plus 15, so 32.
		return ((weight_stitch*calculateCost(seam)) / 2 + weight_knot);
	}
	static int cuttingPatternCost(Seam seam)
	{
		// Truncates: a length of 100 gives 11 + 3.2 = 14.2, so 14.
		return (int)(weight_cut_curve*seam.get_length() + weight_cut_stoit);
	}

	static int cost(Seam seam)
	{
		return ( 3*cuttingPatternCost(seam) + sewingCost(seam));
	}

}
