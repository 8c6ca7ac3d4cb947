/*
 * Multi-touch handler used from API level 7: it maps each pointer's screen position through
 * MathUtil.mapTouch and reports down, move and up to the game with that pointer's id.
 */
package platforms.Android;

import android.view.MotionEvent;

import app.core.MathUtil;

final class MultiTouchHandler extends TouchHandler {
	
	
	
	MultiTouchHandler(GameView view) 
	{
		super(view);
	}
	
	@Override
	public final void handleTouch(MotionEvent event) 
	{
		final int pointerCount = event.getPointerCount();
		// Holds the pointer index from the action's upper bits, not an action code; a second
		// finger going down gives index 1.
		final int action = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK)>> MotionEvent.ACTION_POINTER_ID_SHIFT;
        final int pointerId = event.getPointerId(action);
        
		switch(event.getAction() & MotionEvent.ACTION_MASK) 
		{	
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				
				    // mapTouch writes MathUtil.touchPoint, which is read straight after, so the
				    // two calls must stay together.
				    MathUtil.mapTouch((int)event.getX(action), (int)event.getY(action));
		               view.game.touchDown(MathUtil.touchPoint[0], MathUtil.touchPoint[1], pointerId);
				break;
			
			case MotionEvent.ACTION_MOVE:
				
				// Move events carry every pointer, so each one is reported with its own id.
				for(int idx = 0; idx < pointerCount; idx++) 
				{
					
					    MathUtil.mapTouch((int)event.getX(idx), (int)event.getY(idx));
		                 view.game.touchMove(MathUtil.touchPoint[0], MathUtil.touchPoint[1], event.getPointerId(idx));
				}
				break;
			
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				
				    MathUtil.mapTouch((int)event.getX(action),(int)event.getY(action));
		                view.game.touchUp(MathUtil.touchPoint[0], MathUtil.touchPoint[1], pointerId);
				break;
		
		}
	}
}
