/*
 * Abstract drawing target with public view size and scroll fields and drawing primitives; Renderer
 * is the subclass GameView returns from getRenderer.
 */
package platforms.Android;

abstract public class DrawContext
{
	public int width;
	public int height;
	/**
	 * Written by GameView.syncScroll from GameScreen's scroll each time that method is called.
	 */
	public int scrollX;
	public int scrollY;
	public abstract int getWidth();
	public abstract int getTop();
	public abstract int getRight();
	public abstract int getBottom();
	public abstract int getLeft();
	public abstract void setLeft(int left);
	public abstract void drawLine(int minX, int minY, int maxX, int maxY);
	public abstract void clipRect(int x, int y, int w, int h);
	public abstract void fillRect(int x, int y, int w, int h);
	public abstract void drawRegion(int x, int y, int w, int h);
	public abstract void drawScaled(int x, int y, int w, int h, int p, int q);
	public abstract void drawSprite(int i, int j, int k, int l);
	public abstract void drawTransformed(int xfactor, int yfactor, int x, int y, int w, int h);
	public abstract void drawRotated(int centerX, int centerY, int trans, int rot, int x, int y);
	public abstract void drawTile(int xfactor, int yfactor, int x, int y);
	public abstract void drawFrame(int i, int j, int k);
}
