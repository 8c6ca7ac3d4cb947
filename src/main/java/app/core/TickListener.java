/*
 * Declares the one method that GameScreen calls each frame with the milliseconds elapsed.
 */
package app.core;

/**
 * A part of the game that GameScreen updates once per frame with the elapsed milliseconds.
 */
public interface TickListener {
    void update(long delta);
}
