/*
 * Holds two game-wide static settings that other classes read and may overwrite at any time.
 */
package app;

/**
 * Settings shared by the game. dpi is the screen's, set by SolonGame; startOffset is the amount in
 * units (2880 per pixel) that a summary adds before the scaled counts (SceneLoader types 29 and
 * 37); nothing in the game sets another, so it starts at 0.
 */
public class Defaults
{
	public static int dpi = 160;
	public static int startOffset = 0;
}
