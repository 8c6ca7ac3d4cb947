package app;

/**
 * The game's own reactions, called by the scene builders, the touch, tick and timer rules.
 */
public final class CalendarEvents {
    // Called from SceneLoader.java.
    public static void addAfternoonBlocks(int id) {
    }

    // Called from SceneLoader.java.
    public static void addEveningBlocks(int id) {
    }

    // Called from SceneLoader.java.
    public static void addMorningBlocks(int id) {
    }

    // Called from SceneLoader.java.
    public static void addNightBlocks(int id) {
    }

    // Called from EventScheduler.java.
    public static void adjustCounter(int id, int a, long b) {
    }

    // Called from SceneLoader.java.
    public static void adjustTransit(int id) {
    }

    // Called from QueueActions.java.
    public static void advanceClock(int id) {
    }

    // Called from EventScheduler.java.
    public static void advanceClock2(int id) {
    }

    // Called from QueueActions.java.
    public static void advanceFrame2(int id) {
    }

    // Called from QueueActions.java.
    public static void advanceFrameWithTick(int id) {
    }

    // Called from EventScheduler.java.
    public static void applyCounter(int id, int a) {
    }

    // Called from SessionTicker.java.
    public static void applyDailyBonus(int id) {
    }

    // Called from ProximityTracker.java.
    public static void applyTransit(int id) {
    }

    // Called from SceneLoader.java.
    public static void attachPanel(int id) {
    }

    // Called from EventScheduler.java.
    public static void awardKeepGoingBadge(int id) {
    }

    // Called from ProximityTracker.java.
    public static void awardOuchBadge(int id) {
    }

    // Called from SceneLoader.java.
    public static void clampProgress(int id) {
    }

    // Called from SceneLoader.java.
    public static void clampTick(int id) {
    }

    // Called from EventScheduler.java.
    public static void completeEvent(int id) {
    }

    // Called from SceneLoader.java.
    public static void computeOffsets(int id) {
    }

    // Called from SceneLoader.java.
    public static void drawFooter(int id) {
    }

    // Called from SceneLoader.java.
    public static void drawGrid(int id) {
    }

    // Called from SceneLoader.java.
    public static void drawLabels(int id) {
    }

    // Called from ProximityTracker.java.
    public static void drawRows(int id, int a, int b) {
    }

    // Called from SceneLoader.java.
    public static void drawSummary(int id) {
    }

    // Called from GestureDispatcher.java.
    public static void onCode30Release(int id) {
    }

    // Called from GestureDispatcher.java.
    public static void onCode48Press(int id) {
    }

    // Called from GestureDispatcher.java.
    public static void onCode48ReleaseGroup79(int id) {
    }

    // Called from GestureDispatcher.java.
    public static void onCode48ReleaseGroup8(int id) {
    }

    // Called from GestureDispatcher.java.
    public static void onCode49Press(int id) {
    }

    // Called from GestureDispatcher.java.
    public static void onCode57Release(int id) {
    }

    // Called from GestureDispatcher.java.
    public static void onCode63MemberPress(int id) {
    }

    // Called from GestureDispatcher.java.
    public static void onCode63MemberRelease(int id) {
    }

    // Called from GestureDispatcher.java.
    public static void onCode64Release(int id) {
    }

    // Called from GestureDispatcher.java.
    public static void onCode70Release(int id) {
    }

    // Called from GestureDispatcher.java.
    public static void onCode77ReleaseGroup52(int id) {
    }

    // Called from GestureDispatcher.java.
    public static void onCode77ReleaseGroup8(int id) {
    }

    // Called from GestureDispatcher.java.
    public static void onCode78Release(int id) {
    }

    // Called from SceneLoader.java.
    public static void placeBushes(int id) {
    }

    // Called from SceneLoader.java.
    public static void placeCoins(int id) {
    }

    // Called from SceneLoader.java.
    public static void placeFences(int id) {
    }

    // Called from SceneLoader.java.
    public static void placePlatforms(int id) {
    }

    // Called from SceneLoader.java.
    public static void placeRocks(int id) {
    }

    // Called from SceneLoader.java.
    public static void placeTrack(int id) {
    }

    // Called from SceneLoader.java.
    public static void processActiveItems(int id) {
    }

    // Called from EventScheduler.java.
    public static void refreshEntity(int id) {
    }

    // Called from ProximityTracker.java.
    public static void refreshFlags(int id) {
    }

    // Called from ProximityTracker.java.
    public static void resetApproacher(int id) {
    }

    // Called from SceneLoader.java.
    public static void resetDefaults(int id) {
    }

    // Called from EventScheduler.java.
    public static void resetEntity(int id) {
    }

    // Called from ProximityTracker.java.
    public static void resetLinked(int id) {
    }

    // Called from FrameFlagCache.java.
    public static void resetRegion(int id) {
    }

    // Called from ProximityTracker.java.
    public static void resetTarget(int id) {
    }

    // Called from SceneLoader.java.
    public static void resetTracking(int id) {
    }

    // Called from QueueActions.java.
    public static void runDayTick(int id) {
    }

    // Called from QueueActions.java.
    public static void runHoleTick(int id) {
    }

    // Called from SceneLoader.java.
    public static void scheduleRound(int id) {
    }

    // Called from SceneLoader.java.
    public static void setDisplayTimes(int id) {
    }

    // Called from SceneLoader.java.
    public static void setEpoch(int id) {
    }

    // Called from SceneLoader.java.
    public static void shiftPhase(int id) {
    }

    // Called from EventScheduler.java.
    public static void stepTimeline(int id, int a) {
    }

    // Called from ProximityTracker.java.
    public static void triggerDayEvents(int id) {
    }

    // Called from EventScheduler.java.
    public static void triggerEvent(int id) {
    }

    // Called from QueueActions.java.
    public static void updateLayers(int id) {
    }

    // Called from ProximityTracker.java.
    public static void updateMoon(int id) {
    }

    // Called from ProximityTracker.java.
    public static void updateNodes(int id) {
    }

    // Called from ProximityTracker.java, SessionTicker.java.
    public static void updateRegion(int id) {
    }

    // Called from SceneLoader.java.
    public static void updateStage(int id) {
    }

    // Called from ProximityTracker.java.
    public static void updateSun(int id) {
    }

    // Called from EventScheduler.java.
    public static void updateTimeline(int id, int a) {
    }

    // Called from ProximityTracker.java.
    public static void updateWithinRange(int id, int a, int b) {
    }
}
