/*
 * Turns raw pointer samples into press, drag and release events for the entities of a World.
 * onInput merges, splits or appends samples into a five-slot ring of reusable TouchPoint objects,
 * counted by queued. onTick takes at most one point per call and maps it to clamped world
 * coordinates plus the World offset. It then derives event type 1, 2 or 4 from that point's state
 * and the pressed flag. dispatchGroups hit-tests the world's entities and hands each hit to
 * dispatchKey, after which dispatchKeyGroups sweeps World.lists groups to release held items. A
 * blocking top screen suspends input until the queue drains.
 */
package app;

import app.core.Board;
import app.core.Clock;
import app.core.Container;
import app.core.Entity;
import app.core.Globals;
import app.core.IntList;
import app.core.MathUtil;
import app.core.Rect;

import java.util.Vector;

final class GestureDispatcher {
	/**
	 * Supplies the world, the blocking test, the pointer count, the probe and the half extents
	 * used for hit testing.
	 */
	private TouchView view;
	/**
	 * Point last taken from the ring by updateTarget; onTick derives the event type from its
	 * state.
	 */
	private TouchPoint active;
	private boolean ready;
	private int writeIndex;
	private int readIndex;
	/**
	 * Points written by push but not yet read by poll.
	 */
	private int queued;
	/**
	 * Raised for each press point pushed and lowered when a release point is polled.
	 */
	private int queuedTaps;
	/**
	 * Time of the previous onInput call, used for the quick re-press check.
	 */
	private long lastEventTime;
	/**
	 * Clamped world coordinates of the active point; targetX and targetY add the World offsets to
	 * them.
	 */
	private int originX;
	private int originY;
	private int targetX;
	private int targetY;
	/**
	 * Id of the entity last made pending, compared with pending.id before pending gets further
	 * events.
	 */
	int lastKey;
	/**
	 * True from the tick that reports a press until the tick that reports its release.
	 */
	private boolean pressed;
	/**
	 * Position of the most recent press sample.
	 */
	private TouchPoint last;
	/**
	 * Newest written slot, which enqueue rewrites in place while it is still queued.
	 */
	private TouchPoint current;
	private int[] ids;
	private long[] timers;
	private Rect region;
	/**
	 * Records which overlap tests have run for region; checkedMask holds their results, bit 1 for
	 * the box test and bit 4 for the probe test.
	 */
	private int checkedFlags;
	private int checkedMask;
	private TouchPoint[] ring;
	/**
	 * Entity claimed through event bit 8 on a press; it gets event 8 on drags and event 16 on
	 * release.
	 */
	private Entity pending;
	private int lastX;
	private int lastY;
	/**
	 * Set while a blocking screen is on top; onInput drops all input while it holds.
	 */
	private boolean suspended;
	/**
	 * Level 0 gives factor 2880, which is the only value that enables the level-gated press and
	 * release actions.
	 */
	private final int level;

	/**
	 * Both indices start at -1, so the first push and the first poll use slot 0. With the empty
	 * timer and id arrays set here, clearTimers and advanceTimers loop zero times.
	 */
	public GestureDispatcher(TouchView activeView, int level) {
		this.ring = new TouchPoint[5];
		this.last = new TouchPoint();
		this.timers = new long[0];
		this.ids = new int[0];
		this.view = activeView;
		this.checkedFlags = 0;
		this.checkedMask = 0;
		this.pressed = false;
		this.ready = false;
		this.writeIndex = -1;
		this.readIndex = -1;
		this.queued = 0;
		this.queuedTaps = 0;
		this.lastEventTime = 0;
		this.level = level;
		for (int i = 0; i < this.ring.length; i++) {
			this.ring[i] = new TouchPoint();
		}
	}

	/**
	 * Each axis difference passes through MathUtil.scaleDistance before squaring, so callers
	 * compare against squared thresholds in those scaled units: 25 in onInput is a scaled distance
	 * of 5, and 6400 is 80. Squaring avoids a square root.
	 */
	private static int distanceSq(int x, int y, TouchPoint point) {
		int dx = MathUtil.scaleDistance(Math.abs(point.x - x));
		int dy = MathUtil.scaleDistance(Math.abs(point.y - y));
		return dx * dx + dy * dy;
	}

	// Low 16 bits: event types the entity handles; high 16 bits: which of them use the point test.
	private static int eventMaskOf(Entity entity) {
		// codes[0] - 30 indexes the event mask table. Codes outside 30 to 30 + eventMasks.length - 1
		// give 0, and such an entity handles no events.
		int code = entity.codes[0] - 30;
		return code < TouchView.eventMasks.length && code >= 0 ? TouchView.eventMasks[code] : 0;
	}

	/**
	 * Runs after dispatchGroups on each tick with an event, and walks whole World.lists groups
	 * rather than only the touched entity. factor is 2880 only at level 0 (level 1 gives 5760), so
	 * each level-gated step runs only there. Each walk raises World.depths for its list during the
	 * loop and lowers it afterward, clamping at 0; entries of -1 and items in World.excluded are
	 * skipped.
	 */
	private void dispatchKeyGroups(int eventType) {
		int factor = (this.level + 1) * 2880;
		if (eventType == 4) {
			// On release each usable item of list 25 becomes Globals.currentItem and, at level 0,
			// schedules MathUtil.toInt(5760L) through WorldContext.current.
			IntList actions = World.lists[25];
			World.depths[25] += 1;
			for (int i = 0; i < actions.size; ++i) {
				if (actions.values[i] == -1 || World.excluded.contains(actions.values[i]))
					continue;
				Globals.currentItem = actions.values[i];
				if (factor == 2880)
					WorldContext.current.schedule(MathUtil.toInt(5760L), false);
			}
			World.depths[25] -= 1;			if (World.depths[25] < 0) {
				World.depths[25] = 0;
			}
		}
		if (eventType == 1) {
			// The same walk over list 6, but on press.
			IntList actions = World.lists[6];
			World.depths[6] += 1;
			for (int i = 0; i < actions.size; ++i) {
				if (actions.values[i] == -1 || World.excluded.contains(actions.values[i]))
					continue;
				Globals.currentItem = actions.values[i];
				if (factor == 2880)
					WorldContext.current.schedule(MathUtil.toInt(5760L), false);
			}
			World.depths[6] -= 1;			if (World.depths[6] < 0) {
				World.depths[6] = 0;
			}
		}
		if (eventType == 4) {
			// On release each listed code-48 item still holding its 2880 mark is released here,
			// even when the touch ended elsewhere. Items already released by dispatchKey during
			// dispatchGroups carry mark 0 by now and are skipped, so one release is not reported
			// twice.
			IntList actions = World.lists[48];
			World.depths[48] += 1;
			for (int i = 0; i < actions.size; ++i) {
				if (actions.values[i] == -1 || World.excluded.contains(actions.values[i]))
					continue;
				Globals.currentItem = actions.values[i];
				if (!(factor == 2880))
					continue;
				// Code-48 items keep their held mark in Globals.counters, and they are released only
				// while clockOffsets[8] is also 2880.
				if (!(((Integer) Globals.counters.get(Globals.currentItem)).intValue() == 2880L && Globals.clockOffsets[8] == 2880))
					continue;
				Globals.counters.put(Globals.currentItem, new Integer(0));
				Globals.entity = view.world.getEntity(Globals.currentItem);
				Board.sendEvent(view.world, Globals.entity, 8);
				// Each released item runs the same follow-up walks as a code-48 release in
				// dispatchKey, list 79 then list 8; these walks skip -1 entries but do not consult
				// World.excluded.
				IntList firstFollowUps = World.lists[79];
				World.depths[79] += 1;
				for (int j = 0; j < firstFollowUps.size; ++j) {
					if (firstFollowUps.values[j] == -1)
						continue;
					Globals.selected = firstFollowUps.values[j];
					CalendarEvents.onCode48ReleaseGroup79(Globals.selected);
				}
				World.depths[79] -= 1;				if (World.depths[79] < 0) {
					World.depths[79] = 0;
				}
				IntList secondFollowUps = World.lists[8];
				World.depths[8] += 1;
				for (int j = 0; j < secondFollowUps.size; ++j) {
					if (secondFollowUps.values[j] == -1)
						continue;
					Globals.selected = secondFollowUps.values[j];
					CalendarEvents.onCode48ReleaseGroup8(Globals.selected);
				}
				World.depths[8] -= 1;				if (World.depths[8] < 0) {
					World.depths[8] = 0;
				}
			}
			World.depths[48] -= 1;			if (World.depths[48] < 0) {
				World.depths[48] = 0;
			}
		}
		if (eventType == 4) {
			// Lists 49, 57, 30, 64, 70, 77, 78 and 31 follow one pattern: an item whose
			// Globals.times entry is 2880 is reset to 0 and sent event 8, with none of the
			// CalendarEvents hooks that dispatchKey runs for most of those codes.
			IntList actions = World.lists[49];
			World.depths[49] += 1;
			for (int i = 0; i < actions.size; ++i) {
				if (actions.values[i] == -1 || World.excluded.contains(actions.values[i]))
					continue;
				Globals.currentItem = actions.values[i];
				if (!(factor == 2880))
					continue;
				if (!(((Integer) Globals.times.get(Globals.currentItem)).intValue() == 2880L))
					continue;
				Globals.times.put(Globals.currentItem, new Integer(0));
				Globals.entity = view.world.getEntity(Globals.currentItem);
				Board.sendEvent(view.world, Globals.entity, 8);
			}
			World.depths[49] -= 1;			if (World.depths[49] < 0) {
				World.depths[49] = 0;
			}
		}
		if (eventType == 4) {
			IntList actions = World.lists[57];
			World.depths[57] += 1;
			for (int i = 0; i < actions.size; ++i) {
				if (actions.values[i] == -1 || World.excluded.contains(actions.values[i]))
					continue;
				Globals.currentItem = actions.values[i];
				if (!(factor == 2880))
					continue;
				if (!(((Integer) Globals.times.get(Globals.currentItem)).intValue() == 2880L))
					continue;
				Globals.times.put(Globals.currentItem, new Integer(0));
				Globals.entity = view.world.getEntity(Globals.currentItem);
				Board.sendEvent(view.world, Globals.entity, 8);
			}
			World.depths[57] -= 1;			if (World.depths[57] < 0) {
				World.depths[57] = 0;
			}
		}
		if (eventType == 4) {
			IntList actions = World.lists[30];
			World.depths[30] += 1;
			for (int i = 0; i < actions.size; ++i) {
				if (actions.values[i] == -1 || World.excluded.contains(actions.values[i]))
					continue;
				Globals.currentItem = actions.values[i];
				if (!(factor == 2880))
					continue;
				if (!(((Integer) Globals.times.get(Globals.currentItem)).intValue() == 2880L))
					continue;
				Globals.times.put(Globals.currentItem, new Integer(0));
				Globals.entity = view.world.getEntity(Globals.currentItem);
				Board.sendEvent(view.world, Globals.entity, 8);
			}
			World.depths[30] -= 1;			if (World.depths[30] < 0) {
				World.depths[30] = 0;
			}
		}
		if (eventType == 4) {
			// Code-63 groups keep their held mark in Globals.flags. Here each member of the
			// container is sent event 30, whereas a release over the entity in dispatchKey calls
			// CalendarEvents.onCode63MemberRelease instead.
			IntList actions = World.lists[63];
			World.depths[63] += 1;
			for (int i = 0; i < actions.size; ++i) {
				if (actions.values[i] == -1 || World.excluded.contains(actions.values[i]))
					continue;
				Globals.currentItem = actions.values[i];
				if (!(factor == 2880))
					continue;
				if (!(((Integer) Globals.flags.get(Globals.currentItem)).intValue() == 2880L))
					continue;
				// The group is only released when its parent entry is also at 2880.
				if (!((((Container) Globals.counters.get(Globals.currentItem)).parentId() == -1 ? 0L
						: ((Integer) Globals.counters.get(((Container) Globals.counters.get(Globals.currentItem)).parentId()))
								.intValue()) == 2880L))
					continue;
				Globals.flags.put(Globals.currentItem, new Integer(0));
				// Globals.selected is overwritten for each member, so the outer value is saved and
				// put back after the walk.
				int savedSelected = Globals.selected;
				// Globals.counters holds a Container for the group item but an Integer for its
				// parent, and the casts depend on that split.
				Container container = (Container) Globals.counters.get(Globals.currentItem);
				// The container stays locked during the walk, and unused slots are skipped.
				container.lock();
				for (int index = 0; index < container.size(); index++) {
					if (!container.isUsed(index))
						continue;
					Globals.selected = container.idAt(index);
					Globals.entity = view.world.getEntity(Globals.selected);
					Board.sendEvent(view.world, Globals.entity, 30);
				}
				container.unlock();
				Globals.selected = savedSelected;
			}
			World.depths[63] -= 1;			if (World.depths[63] < 0) {
				World.depths[63] = 0;
			}
		}
		if (eventType == 4) {
			IntList actions = World.lists[64];
			World.depths[64] += 1;
			for (int i = 0; i < actions.size; ++i) {
				if (actions.values[i] == -1 || World.excluded.contains(actions.values[i]))
					continue;
				Globals.currentItem = actions.values[i];
				if (!(factor == 2880))
					continue;
				if (!(((Integer) Globals.times.get(Globals.currentItem)).intValue() == 2880L))
					continue;
				Globals.times.put(Globals.currentItem, new Integer(0));
				Globals.entity = view.world.getEntity(Globals.currentItem);
				Board.sendEvent(view.world, Globals.entity, 8);
			}
			World.depths[64] -= 1;			if (World.depths[64] < 0) {
				World.depths[64] = 0;
			}
		}
		if (eventType == 4) {
			IntList actions = World.lists[70];
			World.depths[70] += 1;
			for (int i = 0; i < actions.size; ++i) {
				if (actions.values[i] == -1 || World.excluded.contains(actions.values[i]))
					continue;
				Globals.currentItem = actions.values[i];
				if (!(factor == 2880))
					continue;
				if (!(((Integer) Globals.times.get(Globals.currentItem)).intValue() == 2880L))
					continue;
				Globals.times.put(Globals.currentItem, new Integer(0));
				Globals.entity = view.world.getEntity(Globals.currentItem);
				Board.sendEvent(view.world, Globals.entity, 8);
			}
			World.depths[70] -= 1;			if (World.depths[70] < 0) {
				World.depths[70] = 0;
			}
		}
		if (eventType == 4) {
			IntList actions = World.lists[77];
			World.depths[77] += 1;
			for (int i = 0; i < actions.size; ++i) {
				if (actions.values[i] == -1 || World.excluded.contains(actions.values[i]))
					continue;
				Globals.currentItem = actions.values[i];
				if (!(factor == 2880))
					continue;
				if (!(((Integer) Globals.times.get(Globals.currentItem)).intValue() == 2880L))
					continue;
				Globals.times.put(Globals.currentItem, new Integer(0));
				Globals.entity = view.world.getEntity(Globals.currentItem);
				Board.sendEvent(view.world, Globals.entity, 8);
			}
			World.depths[77] -= 1;			if (World.depths[77] < 0) {
				World.depths[77] = 0;
			}
		}
		if (eventType == 4) {
			IntList actions = World.lists[78];
			World.depths[78] += 1;
			for (int i = 0; i < actions.size; ++i) {
				if (actions.values[i] == -1 || World.excluded.contains(actions.values[i]))
					continue;
				Globals.currentItem = actions.values[i];
				if (!(factor == 2880))
					continue;
				if (!(((Integer) Globals.times.get(Globals.currentItem)).intValue() == 2880L))
					continue;
				Globals.times.put(Globals.currentItem, new Integer(0));
				Globals.entity = view.world.getEntity(Globals.currentItem);
				Board.sendEvent(view.world, Globals.entity, 8);
			}
			World.depths[78] -= 1;			if (World.depths[78] < 0) {
				World.depths[78] = 0;
			}
		}
		if (eventType == 4) {
			IntList actions = World.lists[31];
			World.depths[31] += 1;
			for (int i = 0; i < actions.size; ++i) {
				if (actions.values[i] == -1 || World.excluded.contains(actions.values[i]))
					continue;
				Globals.currentItem = actions.values[i];
				if (!(factor == 2880))
					continue;
				if (!(((Integer) Globals.times.get(Globals.currentItem)).intValue() == 2880L))
					continue;
				Globals.times.put(Globals.currentItem, new Integer(0));
				Globals.entity = view.world.getEntity(Globals.currentItem);
				Board.sendEvent(view.world, Globals.entity, 8);
			}
			World.depths[31] -= 1;			if (World.depths[31] < 0) {
				World.depths[31] = 0;
			}
		}
		// The four QueueActions sweeps run on every release at any level, and they receive factor
		// instead of being gated on it here.
		if (eventType == 4)
			QueueActions.sweepCode82(factor);
		if (eventType == 4)
			QueueActions.sweepCode84(factor);
		if (eventType == 4)
			QueueActions.sweepCode97(factor);
		if (eventType == 4)
			QueueActions.sweepCode98(factor);
	}

	/**
	 * While points still wait to be polled, the newest slot is rewritten in place rather than
	 * taking a new one, so samples between ticks collapse into one point, and its state changes
	 * only when overwriteState is set. When queued is 0, current is the slot poll last returned,
	 * normally the active point that onTick reads, so a fresh slot is pushed instead of altering
	 * it.
	 */
	private void enqueue(int x, int y, int state, boolean overwriteState) {
		if (this.queued > 0) {
			current.x = x;
			current.y = y;
			if (overwriteState)
				current.state = state;
			// A point still in press state also moves last, the press position used by the quick
			// re-press test in onInput.
			if (current.state == 1) {
				last.x = current.x;
				last.y = current.y;
			}
		} else {
			push(x, y, state);
		}
	}

	/**
	 * A new rectangle invalidates both cached overlap results, so checkOverlap recomputes them.
	 */
	private void setRegion(Rect region) {
		this.region = region;
		this.checkedMask = 0;
		this.checkedFlags = 0;
	}

	/**
	 * Sets Globals.currentItem to the entity's world id and runs the matching case for each of its
	 * codes, from the last code to the first. The cases act only for event types 1 and 4. At level
	 * 0 a press usually stores a held mark of 2880 and sends event 29, and a release that finds
	 * the mark resets it to 0, sends event 8 and calls a CalendarEvents hook.
	 */
	private void dispatchKey(Entity entity, int eventType) {
		int factor = (this.level + 1) * 2880;
		Globals.currentItem = view.world.idOf(entity);
		// QueueActions reads the item as Globals.currentId.
		Globals.currentId = Globals.currentItem;
		for (int i = entity.codes.length - 1; i >= 0; i--) {
			switch (entity.codes[i]) {
				case 30:
					if ((eventType == 1) && (factor == 2880)) {
						Clock.left(view.world, Globals.currentItem);
						Clock.top(view.world, Globals.currentItem);
						Globals.times.put(Globals.currentItem, new Integer(2880));
						Globals.entity = view.world.getEntity(Globals.currentItem);
						Board.sendEvent(view.world, Globals.entity, 29);
					}
					if ((eventType == 4) && (factor == 2880)) {
						Clock.left(view.world, Globals.currentItem);
						Clock.top(view.world, Globals.currentItem);
						// A release needs an Integer entry for the item in Globals.times, because
						// a missing one throws NullPointerException at intValue().
						if (((Integer) Globals.times.get(Globals.currentItem)).intValue() == 2880L) {
							Globals.times.put(Globals.currentItem, new Integer(0));
							Globals.entity = view.world.getEntity(Globals.currentItem);
							Board.sendEvent(view.world, Globals.entity, 8);
							CalendarEvents.onCode30Release(Globals.currentItem);
						}
					}
					break;
				case 33:
					// Code 33 keeps no mark; a press at level 0 only posts a board event, and only
					// while Globals.clockOffsets[10] is 2880.
					if ((eventType == 1) && (factor == 2880)) {
						Clock.left(view.world, Globals.currentItem);
						Clock.top(view.world, Globals.currentItem);
						if (Globals.clockOffsets[10] == 2880L) {
							Board.postEvent(0, 33, 0, false);
						}
					}
					break;
				case 77:
					// Press and release of code 77 are both gated on Globals.clockOffsets[10]
					// being 2880. A mark set while it was 2880 stays held here if it changes
					// before the release, and only the list-77 sweep, which does not check it,
					// will clear it.
					if ((eventType == 1) && (factor == 2880)) {
						Clock.left(view.world, Globals.currentItem);
						Clock.top(view.world, Globals.currentItem);
						if (Globals.clockOffsets[10] == 2880L) {
							Globals.times.put(Globals.currentItem, new Integer(2880));
							Globals.entity = view.world.getEntity(Globals.currentItem);
							Board.sendEvent(view.world, Globals.entity, 29);
						}
					}
					if ((eventType == 4) && (factor == 2880)) {
						Clock.left(view.world, Globals.currentItem);
						Clock.top(view.world, Globals.currentItem);
						if (((Integer) Globals.times.get(Globals.currentItem)).intValue() == 2880L) {
							if (Globals.clockOffsets[10] == 2880L) {
								Globals.times.put(Globals.currentItem, new Integer(0));
								Globals.entity = view.world.getEntity(Globals.currentItem);
								Board.sendEvent(view.world, Globals.entity, 8);
								// The follow-ups run list 8 then list 52, each with its own depth
								// bump and -1 skip.
								IntList firstFollowUps = World.lists[8];
								World.depths[8] += 1;
								for (int j = 0; j < firstFollowUps.size; ++j) {
									if (firstFollowUps.values[j] == -1)
										continue;
									Globals.selected = firstFollowUps.values[j];
									CalendarEvents.onCode77ReleaseGroup8(Globals.selected);
								}
								World.depths[8] -= 1;								if (World.depths[8] < 0) {
									World.depths[8] = 0;
								}
								IntList secondFollowUps = World.lists[52];
								World.depths[52] += 1;
								for (int j = 0; j < secondFollowUps.size; ++j) {
									if (secondFollowUps.values[j] == -1)
										continue;
									Globals.selected = secondFollowUps.values[j];
									CalendarEvents.onCode77ReleaseGroup52(Globals.selected);
								}
								World.depths[52] -= 1;								if (World.depths[52] < 0) {
									World.depths[52] = 0;
								}
							}
						}
					}
					break;
				case 63:
					if ((eventType == 1) && (factor == 2880)) {
						Clock.left(view.world, Globals.currentItem);
						Clock.top(view.world, Globals.currentItem);
						int savedSelected = Globals.selected;
						// Code-63 members are notified on press, and the group is marked held in
						// Globals.flags after the walk.
						Container container = (Container) Globals.counters.get(Globals.currentItem);
						container.lock();
						for (int index = 0; index < container.size(); index++) {
							if (!container.isUsed(index))
								continue;
							Globals.selected = container.idAt(index);
							CalendarEvents.onCode63MemberPress(Globals.selected);
						}
						container.unlock();
						Globals.selected = savedSelected;
						Globals.flags.put(Globals.currentItem, new Integer(2880));
					}
					if ((eventType == 4) && (factor == 2880)) {
						Clock.left(view.world, Globals.currentItem);
						Clock.top(view.world, Globals.currentItem);
						// Released only when the parent entry is also at 2880.
						if (((Integer) Globals.flags.get(Globals.currentItem)).intValue() == 2880L
								&& (((Container) Globals.counters.get(Globals.currentItem)).parentId() == -1 ? 0L
										: ((Integer) Globals.counters.get(((Container) Globals.counters.get(Globals.currentItem))
												.parentId())).intValue()) == 2880L) {
							Globals.flags.put(Globals.currentItem, new Integer(0));
							int savedSelected = Globals.selected;
							Container container = (Container) Globals.counters.get(Globals.currentItem);
							container.lock();
							for (int index = 0; index < container.size(); index++) {
								if (!container.isUsed(index))
									continue;
								Globals.selected = container.idAt(index);
								CalendarEvents.onCode63MemberRelease(Globals.selected);
							}
							container.unlock();
							Globals.selected = savedSelected;
						}
					}
					break;
				case 31:
					// Code 31 handles its release through QueueActions.onCode31Release, called at
					// every level with factor.
					if ((eventType == 1) && (factor == 2880)) {
						Clock.left(view.world, Globals.currentItem);
						Clock.top(view.world, Globals.currentItem);
						Globals.times.put(Globals.currentItem, new Integer(2880));
						Globals.entity = view.world.getEntity(Globals.currentItem);
						Board.sendEvent(view.world, Globals.entity, 29);
					}
					if (eventType == 4)
						QueueActions.onCode31Release(factor);
					break;
				case 48:
					// Code 48 keeps its mark in Globals.counters, and both press and release
					// require Globals.clockOffsets[8] to be 2880.
					if ((eventType == 1) && (factor == 2880)) {
						Clock.left(view.world, Globals.currentItem);
						Clock.top(view.world, Globals.currentItem);
						if (Globals.clockOffsets[8] == 2880) {
							Globals.counters.put(Globals.currentItem, new Integer(2880));
							Globals.entity = view.world.getEntity(Globals.currentItem);
							Board.sendEvent(view.world, Globals.entity, 29);
							CalendarEvents.onCode48Press(Globals.currentItem);
						}
					}
					if ((eventType == 4) && (factor == 2880)) {
						Clock.left(view.world, Globals.currentItem);
						Clock.top(view.world, Globals.currentItem);
						if (((Integer) Globals.counters.get(Globals.currentItem)).intValue() == 2880L) {
							if (Globals.clockOffsets[8] == 2880) {
								Globals.counters.put(Globals.currentItem, new Integer(0));
								Globals.entity = view.world.getEntity(Globals.currentItem);
								Board.sendEvent(view.world, Globals.entity, 8);
								IntList firstFollowUps = World.lists[79];
								World.depths[79] += 1;
								for (int j = 0; j < firstFollowUps.size; ++j) {
									if (firstFollowUps.values[j] == -1)
										continue;
									Globals.selected = firstFollowUps.values[j];
									CalendarEvents.onCode48ReleaseGroup79(Globals.selected);
								}
								World.depths[79] -= 1;								if (World.depths[79] < 0) {
									World.depths[79] = 0;
								}
								IntList secondFollowUps = World.lists[8];
								World.depths[8] += 1;
								for (int j = 0; j < secondFollowUps.size; ++j) {
									if (secondFollowUps.values[j] == -1)
										continue;
									Globals.selected = secondFollowUps.values[j];
									CalendarEvents.onCode48ReleaseGroup8(Globals.selected);
								}
								World.depths[8] -= 1;								if (World.depths[8] < 0) {
									World.depths[8] = 0;
								}
							}
						}
					}
					break;
				case 49:
					// Only the press is gated on Globals.clockOffsets[9]; a release resets any
					// 2880 mark without checking it.
					if ((eventType == 1) && (factor == 2880)) {
						Clock.left(view.world, Globals.currentItem);
						Clock.top(view.world, Globals.currentItem);
						if (Globals.clockOffsets[9] == 2880) {
							Globals.times.put(Globals.currentItem, new Integer(2880));
							Globals.entity = view.world.getEntity(Globals.currentItem);
							Board.sendEvent(view.world, Globals.entity, 29);
							CalendarEvents.onCode49Press(Globals.currentItem);
						}
					}
					if ((eventType == 4) && (factor == 2880)) {
						Clock.left(view.world, Globals.currentItem);
						Clock.top(view.world, Globals.currentItem);
						if (((Integer) Globals.times.get(Globals.currentItem)).intValue() == 2880L) {
							Globals.times.put(Globals.currentItem, new Integer(0));
							Globals.entity = view.world.getEntity(Globals.currentItem);
							Board.sendEvent(view.world, Globals.entity, 8);
						}
					}
					break;
				case 57:
					// Codes 57, 70 and 78 also post a board event carrying their own code on
					// press.
					if ((eventType == 1) && (factor == 2880)) {
						Clock.left(view.world, Globals.currentItem);
						Clock.top(view.world, Globals.currentItem);
						Globals.times.put(Globals.currentItem, new Integer(2880));
						Globals.entity = view.world.getEntity(Globals.currentItem);
						Board.sendEvent(view.world, Globals.entity, 29);
						Board.postEvent(0, 57, 0, false);
					}
					if ((eventType == 4) && (factor == 2880)) {
						Clock.left(view.world, Globals.currentItem);
						Clock.top(view.world, Globals.currentItem);
						if (((Integer) Globals.times.get(Globals.currentItem)).intValue() == 2880L) {
							Globals.times.put(Globals.currentItem, new Integer(0));
							Globals.entity = view.world.getEntity(Globals.currentItem);
							Board.sendEvent(view.world, Globals.entity, 8);
							CalendarEvents.onCode57Release(Globals.currentItem);
						}
					}
					break;
				case 70:
					if ((eventType == 1) && (factor == 2880)) {
						Clock.left(view.world, Globals.currentItem);
						Clock.top(view.world, Globals.currentItem);
						Globals.times.put(Globals.currentItem, new Integer(2880));
						Globals.entity = view.world.getEntity(Globals.currentItem);
						Board.sendEvent(view.world, Globals.entity, 29);
						Board.postEvent(0, 70, 0, false);
					}
					if ((eventType == 4) && (factor == 2880)) {
						Clock.left(view.world, Globals.currentItem);
						Clock.top(view.world, Globals.currentItem);
						if (((Integer) Globals.times.get(Globals.currentItem)).intValue() == 2880L) {
							Globals.times.put(Globals.currentItem, new Integer(0));
							Globals.entity = view.world.getEntity(Globals.currentItem);
							Board.sendEvent(view.world, Globals.entity, 8);
							CalendarEvents.onCode70Release(Globals.currentItem);
						}
					}
					break;
				case 78:
					if ((eventType == 1) && (factor == 2880)) {
						Clock.left(view.world, Globals.currentItem);
						Clock.top(view.world, Globals.currentItem);
						Globals.times.put(Globals.currentItem, new Integer(2880));
						Globals.entity = view.world.getEntity(Globals.currentItem);
						Board.sendEvent(view.world, Globals.entity, 29);
						Board.postEvent(0, 78, 0, false);
					}
					if ((eventType == 4) && (factor == 2880)) {
						Clock.left(view.world, Globals.currentItem);
						Clock.top(view.world, Globals.currentItem);
						if (((Integer) Globals.times.get(Globals.currentItem)).intValue() == 2880L) {
							Globals.times.put(Globals.currentItem, new Integer(0));
							Globals.entity = view.world.getEntity(Globals.currentItem);
							Board.sendEvent(view.world, Globals.entity, 8);
							CalendarEvents.onCode78Release(Globals.currentItem);
						}
					}
					break;
				case 64:
					if ((eventType == 1) && (factor == 2880)) {
						Clock.left(view.world, Globals.currentItem);
						Clock.top(view.world, Globals.currentItem);
						Globals.times.put(Globals.currentItem, new Integer(2880));
						Globals.entity = view.world.getEntity(Globals.currentItem);
						Board.sendEvent(view.world, Globals.entity, 29);
					}
					if ((eventType == 4) && (factor == 2880)) {
						Clock.left(view.world, Globals.currentItem);
						Clock.top(view.world, Globals.currentItem);
						if (((Integer) Globals.times.get(Globals.currentItem)).intValue() == 2880L) {
							Globals.times.put(Globals.currentItem, new Integer(0));
							Globals.entity = view.world.getEntity(Globals.currentItem);
							Board.sendEvent(view.world, Globals.entity, 8);
							CalendarEvents.onCode64Release(Globals.currentItem);
						}
					}
					break;
				// Codes 82, 83, 84, 98 and 97 go to QueueActions for both press and release at
				// every level, with factor passed along.
				case 82:
					if (eventType == 1)
						QueueActions.onCode82Press(factor);
					if (eventType == 4)
						QueueActions.onCode82Release(factor);
					break;
				case 83:
					if (eventType == 1)
						QueueActions.onCode83Press(factor);
					if (eventType == 4)
						QueueActions.onCode83Release(factor);
					break;
				case 84:
					if (eventType == 1)
						QueueActions.onCode84Press(factor);
					if (eventType == 4)
						QueueActions.onCode84Release(factor);
					break;
				case 98:
					if (eventType == 1)
						QueueActions.onCode98Press(factor);
					if (eventType == 4)
						QueueActions.onCode98Release(factor);
					break;
				case 97:
					if (eventType == 1)
						QueueActions.onCode97Press(factor);
					if (eventType == 4)
						QueueActions.onCode97Release(factor);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * ids is written only at even positions, so it needs at least 2 * timers.length - 1 entries.
	 */
	private void clearTimers() {
		int i = 0;
		while (i < timers.length) {
			timers[i] = 0;
			ids[i * 2] = -1;
			i++;
		}
	}

	/**
	 * mask holds the event bits still wanted: 9 (bits 1 and 8) for a press, 4 for a release and 0
	 * for a drag, which skips the loop and only re-sends to the pending entity. The entity vector
	 * is walked from its end, and each bit is cleared once an entity claims it. Only the first
	 * matching entity gets each bit, and the walk stops once mask is 0.
	 */
	private void dispatchGroups(int eventType) {
		Vector entities = view.world.entities;
		int entitySize = entities.size();
		int mask = 0;
		if (eventType == 1)
			mask = 9;
		else if (eventType == 2) {
			// A drag sends event 8 to the pending entity while lastKey still names it and it is
			// alive; otherwise pending is forgotten.
			if (pending != null) {
				if ((lastKey == pending.id) && (pending.dead == false)) {
					dispatchKey(pending, 8);
				} else {
					pending = null;
				}
			}
		} else if (eventType == 4) {
			// The pending entity is finished with event 16 before the release hit test runs.
			releasePending();
			mask = 4;
		}
		int idx = entitySize - 1;
		while (idx >= 0 && mask != 0) {
			Entity entity = (Entity) entities.elementAt(idx);
			Rect entityRect = entity.bounds;
			idx--;
			if (entityRect == null || entity.dead) {
				continue;
			}
			int packed = eventMaskOf(entity);
			// Example: a packed value of 0x00040005 gives pointTestBits 4. A press (mask 9) keeps
			// only bit 1 and uses the box test, while a release (mask 4) keeps bit 4 and uses the
			// probe test.
			int pointTestBits = packed >> 16;
			int eventBits = (packed & 0xFFFF) & mask;
			if (eventBits == 0) {
				continue;
			}
			// Cached overlap results belong to one rectangle, so each candidate entity starts with
			// a fresh cache.
			setRegion(entityRect);
			if (eventType == 1) {
				if ((eventBits & 1) != 0 && checkOverlap((pointTestBits & 1) != 0)) {
					dispatchKey(entity, 1);
					mask &= ~1;
				}
				// Bit 8 makes the entity pending for later drag and release events, unless the
				// view reports it blocked.
				if ((eventBits & 8) != 0 && checkOverlap((pointTestBits & 8) != 0)
						&& !view.isBlocked(entity)) {
					setPending(entity);
					mask &= ~8;
				}
			} else if (eventType == 2) {
			} else if (eventType == 4 && (eventBits & 4) != 0
					&& checkOverlap((pointTestBits & 4) != 0)) {
				dispatchKey(entity, 4);
				mask &= ~4;
			}
		}
		// Clearing the region leaves no rectangle or cached result behind for the next call.
		setRegion(null);
	}

	// Writes the next slot of the ring buffer of touch points.
	private void push(int x, int y, int state) {
		lastX = x;
		lastY = y;
		// Example: writeIndex starts at -1, so the first push uses slot 0, and after slot 4 it
		// wraps back to 0, reusing the TouchPoint object in that slot.
		writeIndex = (writeIndex + 1) % ring.length;
		current = ring[writeIndex];
		current.set(x, y, state);
		if (state == 1) {
			last.x = x;
			last.y = y;
		}
		queued++;
		if (state == 1)
			queuedTaps++;
	}

	/**
	 * onTick calls this only while the active point is in move state, adding the tick duration to
	 * every timer.
	 */
	private void advanceTimers(long dt) {
		for (int idx = 0; idx < timers.length; idx++)
			timers[idx] = timers[idx] + dt;
	}

	/**
	 * Passing null clears pending but leaves lastKey unchanged; dispatchGroups and releasePending
	 * compare lastKey with pending.id before acting.
	 */
	private void setPending(Entity entity) {
		pending = entity;
		if (null != entity) {
			lastKey = entity.id;
		}
	}

	private void updateTarget() {
		// At most one queued point is consumed per tick, so a burst of samples is replayed over
		// several ticks. When nothing is queued, active keeps the previous point.
		TouchPoint point = poll();
		if (point != null) {
			// World coordinates are clamped to 0..691200 and 0..1152000. With nothing queued the
			// origin stays the same, but the target is still rebuilt from the current World
			// offsets.
			originX = Math.min(691200, Math.max(MathUtil.toWorldX(point.x), 0));
			originY = Math.min(1152000, Math.max(MathUtil.toWorldY(point.y), 0));
			active = point;
		}
		targetX = originX + World.offsetX;
		targetY = originY + World.offsetY;
	}

	// Bit 1 caches the box test, bit 4 the probe test for the current region.
	private boolean checkOverlap(boolean pointTest) {
		boolean overlap = false;
		if (!pointTest) {
			if ((checkedFlags & 1) != 0) {
				overlap = ((checkedMask & 1) != 0);
			} else {
				int left = region.left();
				int right = left + region.width();
				int top = region.top();
				int bottom = top + region.height();

				// The touch box is centred on the origin plus the World offset, with half extents
				// halfWidth and halfHeight, and touching edges count as overlap. Example: origin
				// 100, offset 0 and halfWidth 10 give 90..110, which meets a region spanning
				// 110..115.
				int touchLeft = originX + World.offsetX - view.halfWidth;
				int touchTop = originY + World.offsetY - view.halfHeight;
				int touchRight = touchLeft + (view.halfWidth << 1);
				int touchBottom = touchTop + (view.halfHeight << 1);

				overlap = touchRight >= left && touchLeft <= right && touchTop <= bottom && touchBottom >= top;
				checkedFlags |= 1;
				if (overlap) {
					checkedMask |= 1;
				}
			}
		} else if ((checkedFlags & 4) != 0) {
			overlap = ((checkedMask & 4) != 0);
		} else {
			checkedFlags |= 4;
			// The probe test moves view.probe to the same centred box around targetX and targetY
			// from updateTarget and lets the region perform the intersection.
			view.probe.setPosition(targetX - view.halfWidth, targetY - view.halfHeight);
			overlap = region.intersects(view.probe, true);
			if (overlap) {
				checkedMask |= 4;
			}
		}
		return overlap;
	}

	private void releasePending() {
		// Event 16 is sent at most once. After it, pending is cleared and lastKey becomes -1, so a
		// second call finds nothing to release.
		if ((null != pending) && (pending.id == lastKey) && !pending.dead) {
			dispatchKey(pending, 16);
			pending = null;
			lastKey = -1;
		}
	}

	/**
	 * Synchronized with reset. It returns null when nothing is queued, otherwise the next slot in
	 * write order. The returned object is a ring slot that later pushes overwrite.
	 */
	private synchronized TouchPoint poll() {
		if (queued == 0)
			return null;

		readIndex = (readIndex + 1) % ring.length;
		TouchPoint point = ring[readIndex];
		queued -= 1;
		if (point.state == 4)
			queuedTaps -= 1;
		return point;
	}

	/**
	 * Empties the ring by moving both indices back to -1 and zeroing the counts, then drops
	 * current, active and pending and clears the overlap cache. Slot contents stay until later
	 * pushes overwrite them.
	 */
	public final synchronized void reset() {
		pressed = false;
		current = null;
		active = null;
		writeIndex = -1;
		readIndex = -1;
		queuedTaps = 0;
		queued = 0;
		setPending(null);
		setRegion(null);
	}

	/**
	 * Input kinds are 1 for a press, 2 for a move and 4 for a release, and other kinds are
	 * ignored. delta is the time since the previous call of any kind.
	 */
	public final void onInput(int x, int y, int kind) {
		long now = System.currentTimeMillis();
		long delta = now - lastEventTime;
		lastEventTime = now;

			// New input is dropped while more than one press is counted and the newest point is a
			// release. current is read only then, after earlier pushes have set it.
			if ((queuedTaps > 1) && (current.state == 4)) {
				return;
			}

			if (suspended) {
				return;
			}

		if (kind == 1) {
			// The first press after construction or reset starts the ring.
			if (current == null) {
				push(x, y, kind);
				return;
			}

			int activeState = current.state;
			if (activeState == 4) {
				// A press less than 8 ms after the previous event and within scaled distance 5 of
				// the last press, with one pointer and points still queued, turns the queued
				// release into a move to the new position. A brief lift is absorbed instead of
				// producing a release followed by a press.
				if ((view.pointers.length == 1) && (queued > 0) && (delta < 8) && (distanceSq(x, y, last) < 25)) {
					current.state = 2;
					current.x = x;
					current.y = y;
				} else {
					push(x, y, kind);
				}
			} else if (activeState == 1) {
				// A press while the newest point is still a press refreshes that point's position
				// if it is queued (its state stays 1), or pushes a move once it has been read.
				enqueue(x, y, 2, false);
			}
			return;
		}

		// Moves and releases with no earlier press are ignored.
		if (current == null) {
			return;
		}

		int activeState = current.state;
		if (kind == 2) {
			if (activeState <= 2) {
				int slotLeft = 4 - queued;
				// A jump of more than scaled distance 80 with one pointer and at most two points
				// queued is split. The newest point becomes a release at its old position, and a
				// new press starts at the new one, using up to two slots. Example: queued 2 gives
				// slotLeft 2, which is enough.
				if ((view.pointers.length == 1) && (slotLeft >= 2)
						&& (distanceSq(x, y, current) > 6400)) {
					enqueue(current.x, current.y, 4, true);
					push(x, y, 1);
				} else if (current.state == 2) {
					enqueue(x, y, kind, false);
				} else {
					push(x, y, 2);
				}
			} else if (activeState == 4) {
				if (current.state == 2) {
					enqueue(x, y, kind, false);
				} else {
					push(x, y, 2);
				}
			}
			return;
		}

		// Only kind 4 gets past this check, and it always takes a new slot, so a release reported
		// here is never merged into an earlier point.
		if ((kind != 4) || (activeState > 4)) {
			return;
		}
		push(x, y, 4);
	}

	/**
	 * Advances the gesture by one step. It handles a blocking screen, polls one point, derives the
	 * event type and dispatches it to the hit-tested entities and then to the group sweeps.
	 */
	public final void onTick(long dt) {

		if ((view.screens.topScreen() != null) && view.screens.topScreen().isBlocking()) {
			// On the first blocked tick, an ongoing gesture is ended with a synthetic release at
			// its last position. suspended is set only afterwards, because onInput drops input
			// once it holds.
			if (!suspended) {
				if (active != null) {
					onInput(active.x, active.y, 4);
				}
			}
			suspended = true;
			return;
		}

		// Input resumes only after the screen stops blocking and the queue has drained.
		if (suspended && queued == 0) {
			suspended = false;
		}

		updateTarget();

		int eventType = 0;
		// active persists between ticks, so a held move point raises event 2 on every tick, while
		// a press or release already handled raises nothing. Example: a press polled on tick 1
		// gives event 1; with no new input, tick 2 sees the same press with pressed true and gives
		// 0.
		if (active != null) {
			if (active.state == 1) {
				if (!pressed) {
					pressed = true;
					eventType = 1;
					// Timers restart at each new press.
					clearTimers();
				}
			} else if (active.state == 2) {
				advanceTimers(dt);
				if (pressed) {
					eventType = 2;
				}
			}

			if (active.state == 4) {
				if (pressed) {
					eventType = 4;
				}
				pressed = false;
			}

			if (eventType != 0) {
				// Entity hits run before the group sweeps, so items released by dispatchKey
				// already carry mark 0 when the sweeps look at them.
				dispatchGroups(eventType);
				dispatchKeyGroups(eventType);
				lastX = originX;
				lastY = originY;
			}
		}
	}


}
