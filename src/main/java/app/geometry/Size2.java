/*
 * Mutable pair of float width and height, 1 by 1 when built without arguments.
 */
package app.geometry;

public class Size2 {

	public Size2() {
		this(1f,1f);
	}
	
	public Size2(
			final float width,
			final float height
			) {
		this.width = width;
		this.height = height;
	}
	
	public float width;
	public float height;
	
	public boolean matches(
			final float width,
			final float height
			) {
		// Uses exact equality, so values that differ by float rounding do not match.
		return (this.width == width && this.height == height);
	}
	
	public float getWidth() {
		return this.width;
	}
	
	public float getHeight() {
		return this.height;
	}
	
    public void setSize(
    		float width,
    		float height
    		) {
    	this.width = width;
    	this.height = height;
    }
	
	@Override
	public String toString() {
		// The default size prints as "1.0x1.0".
		return getWidth() + "x" + getHeight();
	}
	
}
