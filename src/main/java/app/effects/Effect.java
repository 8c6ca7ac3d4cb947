/*
 * Holds one pending EventScheduler timer. Only the due time can change after construction, so a
 * timer can be moved later or earlier while its kind and target object stay fixed.
 */
package app.effects;

/**
 * A timer for EventScheduler: effect kind 0-15 for an entity of a given generation, due in time
 * milliseconds.
 */
public final class Effect {
    public final int kind;
    public final int entityId;
    /**
     * Taken from the object when the timer is made, so it can be checked against the object's
     * current generation.
     */
    public final int generation;
    public long time;
    public final boolean flagged;

    public Effect(int kind, int entityId, int generation, long time, boolean flagged) {
        this.kind = kind;
        this.entityId = entityId;
        this.generation = generation;
        this.time = time;
        this.flagged = flagged;
    }
}
