/*
 * Touch handler for API levels below 7: it maps the single touch point through MathUtil.mapTouch
 * and reports down, move and up to the game as pointer 0, ignoring other actions.
 */
package platforms.Android;

import android.view.MotionEvent;

import app.core.MathUtil;

final class SingleTouchHandler extends TouchHandler {

	
	
	
	SingleTouchHandler(GameView view) 
	{
		super(view);
	}
	
	@Override
	public final void handleTouch(MotionEvent event)
	{
		MathUtil.mapTouch((int)event.getX(), (int)event.getY());
		
		switch(event.getAction()) {
		
			case MotionEvent.ACTION_DOWN: 
				
				view.game.touchDown(MathUtil.touchPoint[0], MathUtil.touchPoint[1], 0); 
				break;
			
			case MotionEvent.ACTION_MOVE :  
				view.game.touchMove(MathUtil.touchPoint[0], MathUtil.touchPoint[1], 0); 
				break;
			
			case MotionEvent.ACTION_UP: 
				view.game.touchUp(MathUtil.touchPoint[0], MathUtil.touchPoint[1], 0); 
				break;
		}
	}
}
