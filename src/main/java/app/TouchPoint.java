/*
 * Holds one reusable touch sample, and set overwrites all three fields at once.
 */
package app;

/**
 * One touch sample in game pixels, with its state: 1 press, 2 move, 4 release.
 */
final class TouchPoint {
    int x;
    int y;
    int state;

    final void set(int x, int y, int state) {
        this.x = x;
        this.y = y;
        this.state = state;
    }
}
