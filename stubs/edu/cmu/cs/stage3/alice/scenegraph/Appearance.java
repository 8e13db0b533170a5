// Stand-in for the outside scene-graph library's Appearance, written for this project from its
// callers: keeps what it is given. The stand-in renderer uses the diffuse colour, opacity and
// filling style.
package edu.cmu.cs.stage3.alice.scenegraph;

public class Appearance {
	private Color ambientColor, emissiveColor, diffuseColor = Color.WHITE;
	private TextureMap diffuseColorMap;
	private FillingStyle fillingStyle = FillingStyle.SOLID;
	private ShadingStyle shadingStyle = ShadingStyle.SMOOTH;
	private double opacity = 1.0;

	public void setAmbientColor(Color color) {
		ambientColor = color;
	}

	public void setEmissiveColor(Color color) {
		emissiveColor = color;
	}

	public void setDiffuseColor(Color color) {
		diffuseColor = color;
	}

	public Color getDiffuseColor() {
		return diffuseColor;
	}

	public void setDiffuseColorMap(TextureMap map) {
		diffuseColorMap = map;
	}

	public void setFillingStyle(FillingStyle style) {
		fillingStyle = style;
	}

	public FillingStyle getFillingStyle() {
		return fillingStyle;
	}

	public void setShadingStyle(ShadingStyle style) {
		shadingStyle = style;
	}

	public ShadingStyle getShadingStyle() {
		return shadingStyle;
	}

	public void setOpacity(double opacity) {
		this.opacity = opacity;
	}

	public double getOpacity() {
		return opacity;
	}
}
