/*
 * Run on the UI thread by SolonGame.exit: it drops the service connection, stops MapData, then
 * kills this process.
 */
package platforms.Android;

import platforms.common.MapData;

final class ExitTask implements java.lang.Runnable
{
	private SolonGame game;
	
	ExitTask(SolonGame game) 
	{
		this.game = game;
	}
	
	@Override
	public final void run()
    {
        game.disconnectService();
        MapData.stop();
		android.os.Process.killProcess(android.os.Process.myPid());
    }
}
