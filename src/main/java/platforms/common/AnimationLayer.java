/*
 * Plain holder whose arrays are kept by reference. It has no equals or hashCode of its own, so it
 * acts as a map key by identity in MapData's mask cache. MapData.getAnimation builds layers with
 * the sequence {0} and one rect covering the set's size; a sequence {0, 1, 2} with three rects
 * shows rects 0, 1 and 2 in turn.
 */
package platforms.common;

/**
 * One layer of an animation: an image drawn width x height pixels at (offsetX, offsetY) in the
 * sprite. frameSequence gives, per frame, the index into sourceRects; a one-entry sequence holds for
 * every frame. A source rect is {x, y, w, h} in 1/512 of the image's size.
 */
public final class AnimationLayer
{
	public final int imageId;
	public final int offsetX;
	public final int offsetY;
	public final int width;
	public final int height;
	public final int[] frameSequence;
	public final short[][] sourceRects;

	public AnimationLayer( int imageId, int offsetX, int offsetY, int width, int height, int[] frameSequence, short[][] sourceRects )
	{
		this.imageId = imageId;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = width;
		this.height = height;
		this.frameSequence = frameSequence;
		this.sourceRects = sourceRects;
	}
}
