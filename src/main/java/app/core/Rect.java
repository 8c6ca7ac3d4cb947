/*
 * Holds an axis-aligned box in units, with left/top as the level position. x() and y() give the
 * screen position by subtracting World's camera offset at the moment of the call. intersects tests
 * overlap with or without counting shared edges.
 */
package app.core;

import app.World;

/**
 * An entity's box in units (2880 per pixel). left/top is the position in the level; x()/y() is
 * the position on screen, which is the level position less the camera offset.
 */
public final class Rect {
    public int left;
    public int top;
    public int width;
    public int height;

    public Rect(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public final int left() { return left; }
    public final int top() { return top; }
    public final int width() { return width; }
    public final int height() { return height; }
    /**
     * Worked out on each call, so it follows camera moves without updating the rect.
     */
    public final int x() { return left - World.offsetX; }
    public final int y() { return top - World.offsetY; }

    public final void setPosition(int left, int top) {
        this.left = left;
        this.top = top;
    }

    /**
     * Box overlap. With touching set, shared edges count as overlap; otherwise the boxes must
     * share some area.
     */
    public final boolean intersects(Rect other, boolean touching) {
        if (touching) {
            // With touching, a box at left 0 of width 2880 and one at left 2880 meet: 0 <= 5760
            // and 2880 <= 2880. Without touching, 2880 < 2880 fails and they don't.
            return left <= other.left + other.width && other.left <= left + width
                    && top <= other.top + other.height && other.top <= top + height;
        }
        return left < other.left + other.width && other.left < left + width
                && top < other.top + other.height && other.top < top + height;
    }
}
