/*
 * Local implementation of interface h that SolonGame binds when no service connection is pending.
 * Only the float setter and getter keep data, in a HashMap keyed by name; the other methods return
 * fixed values or do nothing.
 */
package platforms.Android;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

final class InMemoryStore implements mominis.gameconsole.services.h
{
    private SolonGame game;
    private Map floats;
    private Map strings;
    
    InMemoryStore(SolonGame game) 
    {
        this.game = game;
        floats = new HashMap();
        strings = new HashMap();
    }

    @Override
    public boolean b(String str) 
    {
        return true;
    }
    @Override
    public boolean c(String str) 
    {
        return false;
    }    
    @Override
    public String a(Intent intent) 
    {
        return null;
    }
    @Override
    public void a(String str) 
    {
    }
    @Override
    public void a() 
    {
    }
    @Override
    public void d(String str) 
    {
    }
    @Override
    public void a(String str, float val) 
    {
        floats.put(str, new Float(val));
    }
    @Override
    public float e(String str) throws mominis.gameconsole.services.k 
    {
        // An unknown key throws k with the key in its message instead of returning a default.
        if (floats.containsKey(str)) 
        {
            return ((Float) floats.get(str)).floatValue();
        }
        throw new mominis.gameconsole.services.k("The given key was not found: " + str);
    }
}
