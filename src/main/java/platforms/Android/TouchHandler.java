/*
 * Base for touch handlers that pass MotionEvents on to the game of the GameView they hold.
 */
package platforms.Android;

import android.view.MotionEvent;

abstract class TouchHandler 
{
	protected GameView view;
	
	TouchHandler(GameView view) 
    {
        this.view = view;
    }

	public abstract void handleTouch(MotionEvent event);
}
