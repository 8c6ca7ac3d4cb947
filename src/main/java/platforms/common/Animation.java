/*
 * Immutable holder built by MapData.getAnimation and cached there per sprite set and animation;
 * the layers array is stored as given, not copied.
 */
package platforms.common;

/**
 * One animation of a sprite set: frameCount frames shown frameDelay ms each, drawn as a stack of
 * layers.
 */
public final class Animation
{
	public final int id;
	public final int frameCount;
	public final short frameDelay;
	public final AnimationLayer[] layers;

	public Animation( int id, int frameCount, short frameDelay, AnimationLayer[] layers )
	{
		this.id = id;
		this.frameCount = frameCount;
		this.frameDelay = frameDelay;
		this.layers = layers;
	}
}
