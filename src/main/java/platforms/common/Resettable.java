/*
 * Declares one hook with no argument and no result; each implementer chooses what its new state
 * holds.
 */
package platforms.common;

/**
 * An object kept for reuse. reset returns it to the state a new one has.
 */
public interface Resettable
{
	void reset();
}
