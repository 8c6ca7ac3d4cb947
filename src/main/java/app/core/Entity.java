package app.core;

/**
 * EventScheduler's name for EntityFactory.
 */
public final class Entity extends EntityFactory {
    private Entity() {
        super(null, 0, null, 0, null, false);
    }
}
