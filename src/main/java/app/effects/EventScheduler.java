/*
 * Runs timed per-entity effects. schedule keeps a stack of Effect records ordered so the one due
 * soonest is on top. update, called with the time that has passed, first drops cancelled records,
 * then pops and dispatches every record due within that time, then subtracts the elapsed time from
 * all that remain. Each record is tied to an entity id and generation, and a popped record whose
 * entity is gone or has a new generation is discarded without running. A handler is chosen by the
 * record's kind; each one makes its entity the current id in Globals while it works and then puts
 * the previous one back, and several queue a further event for the same entity through
 * Board.queueEvent so they repeat. One instance is shared through init and getInstance.
 */
package app.effects;

import app.CalendarEvents;
import app.GameScreen;
import app.SceneLoader;
import app.World;
import app.core.Board;
import app.core.Clock;
import app.core.Entity;
import app.core.Globals;
import app.core.IntList;
import app.core.MathUtil;
import app.core.TickListener;

import java.util.Enumeration;
import java.util.Stack;

public final class EventScheduler implements TickListener {
   /**
    * Created by the first init call; getInstance returns null before that.
    */
   private static EventScheduler instance;
   private GameScreen screen;
   private World world;
   /**
    * Effect records sorted by time in descending order from index 0, so the last element, the
    * stack top, is due soonest; times are relative to the current tick and shrink on each update.
    */
   private Stack timers;

   private EventScheduler(World world, GameScreen screen) {
      this.timers = new Stack();
      this.world = world;
      this.screen = screen;
   }

   public static EventScheduler getInstance() {
      return instance;
   }

   /**
    * Only the first call builds the instance; later calls ignore their arguments and return the
    * one already made.
    */
   public static EventScheduler init(World world, GameScreen screen) {
      if(instance == null) {
         instance = new EventScheduler(world, screen);
      }

      return instance;
   }

   // each handler runs with the timer's entity as the current id and restores the previous one afterwards
   private final void runDayEvents(int id) {
      int savedId = Globals.currentId;
      Globals.currentId = id;
      CalendarEvents.advanceDay(id);
      CalendarEvents.awardKeepGoingBadge(Globals.currentId);
      // Creates scene object 37 in view and makes it current, with the outer entity as previous,
      // so the parts below can be placed against it.
      int sceneId = SceneLoader.createObject(37, Clock.viewX(), Clock.viewY(), Integer.MAX_VALUE, false, 8, true);
      int outerId = Globals.currentId;
      int outerPrevious = Globals.previousId;
      Globals.previousId = Globals.currentId;
      Globals.currentId = sceneId;
      SceneLoader.applyObjectEffects(sceneId);
      Globals.currentEntity = this.world.getEntity(Globals.currentId);
      // 2880/5760 halves a span, so x is 345600 minus half the object's width. For example, width
      // 1000 gives 345100. Multiplying in long before dividing keeps precision.
      Board.placeAt(Globals.currentEntity, (int)(345600L - 2880L * Clock.width(this.world, Globals.currentId) / 5760L), (int)(576000L - 2880L * Clock.height(this.world, Globals.currentId) / 5760L - 129600L));
      // Each of the three parts below is created, made current with the scene object as previous
      // and as target, and given a sprite. It is then placed against the scene object, and the ids
      // are restored so the next part again sees the scene object as current.
      int partId = this.world.addEntity(Entity.createRegular(Globals.templates[53], 57, 8, 43, 23, Clock.viewX(), Clock.viewY(), Integer.MAX_VALUE, Globals.extras[1], false));
      int partSavedId = Globals.currentId;
      int partSavedPrevious = Globals.previousId;
      int partSavedTarget = Globals.targetId;
      Globals.previousId = Globals.currentId;
      Globals.currentId = partId;
      Globals.targetId = partId;
      this.world.getEntity(Globals.targetId).attach(Globals.spriteIds[19]);
      Globals.currentEntity = this.world.getEntity(Globals.currentId);
      // x is the scene object's left edge plus half the part's width; y puts the part's top two
      // part-heights above the scene object's bottom, e.g. top 200000, height 50000 and part
      // height 10000 give 230000.
      Board.placeAt(Globals.currentEntity, (int)(Clock.left(this.world, Globals.previousId) + 2880L * Clock.width(this.world, Globals.currentId) / 5760L), (int)(Clock.top(this.world, Globals.previousId) + Clock.height(this.world, Globals.previousId) - Clock.height(this.world, Globals.currentId) * 5760L / 2880L));
      Globals.currentId = partSavedId;
      Globals.previousId = partSavedPrevious;
      Globals.targetId = partSavedTarget;
      partId = this.world.addEntity(Entity.createRegular(Globals.templates[54], 70, 8, 43, 23, Clock.viewX(), Clock.viewY(), Integer.MAX_VALUE, Globals.extras[1], false));
      partSavedId = Globals.currentId;
      partSavedPrevious = Globals.previousId;
      partSavedTarget = Globals.targetId;
      Globals.previousId = Globals.currentId;
      Globals.currentId = partId;
      Globals.targetId = partId;
      this.world.getEntity(Globals.targetId).attach(Globals.spriteIds[20]);
      Globals.currentEntity = this.world.getEntity(Globals.currentId);
      // Centres the part horizontally on the scene object: left 100000, width 60000 and part width
      // 20000 give 100000 + 30000 - 10000 = 120000.
      Board.placeAt(Globals.currentEntity, (int)(Clock.left(this.world, Globals.previousId) + 2880L * Clock.width(this.world, Globals.previousId) / 5760L - 2880L * Clock.width(this.world, Globals.currentId) / 5760L), (int)(Clock.top(this.world, Globals.previousId) + Clock.height(this.world, Globals.previousId) - Clock.height(this.world, Globals.currentId) * 5760L / 2880L));
      Globals.currentId = partSavedId;
      Globals.previousId = partSavedPrevious;
      Globals.targetId = partSavedTarget;
      partId = this.world.addEntity(Entity.createRegular(Globals.templates[55], 78, 8, 43, 23, Clock.viewX(), Clock.viewY(), Integer.MAX_VALUE, Globals.extras[1], false));
      partSavedId = Globals.currentId;
      partSavedPrevious = Globals.previousId;
      partSavedTarget = Globals.targetId;
      Globals.previousId = Globals.currentId;
      Globals.currentId = partId;
      Globals.targetId = partId;
      this.world.getEntity(Globals.targetId).attach(Globals.spriteIds[21]);
      Globals.currentEntity = this.world.getEntity(Globals.currentId);
      // Puts the part's left edge one and a half part-widths in from the scene object's right
      // edge, so with a right edge at 160000 and part width 20000, x is 130000.
      Board.placeAt(Globals.currentEntity, (int)(Clock.left(this.world, Globals.previousId) + Clock.width(this.world, Globals.previousId) - Clock.width(this.world, Globals.currentId) * 4320L / 2880L), (int)(Clock.top(this.world, Globals.previousId) + Clock.height(this.world, Globals.previousId) - Clock.height(this.world, Globals.currentId) * 5760L / 2880L));
      Globals.currentId = partSavedId;
      Globals.previousId = partSavedPrevious;
      Globals.targetId = partSavedTarget;
      // Unwinds the nesting in reverse: first the ids saved before the scene object became
      // current, then the id saved on entry.
      Globals.currentId = outerId;
      Globals.previousId = outerPrevious;
      Globals.currentId = savedId;
   }

   /**
    * Makes the entity current only for the duration of CalendarEvents.triggerEvent.
    */
   private static void runKind1(int id) {
      int savedId = Globals.currentId;
      Globals.currentId = id;
      CalendarEvents.triggerEvent(id);
      Globals.currentId = savedId;
   }

   /**
    * Kinds 2, 3 and 6 have identical bodies: each resets the entity's times entry to 2880, the
    * entry that runKind11, runKind13 and runKind15 later read.
    */
   private static void runKind2(int id) {
      int savedId = Globals.currentId;
      Globals.currentId = id;
      Globals.times.put(Globals.currentId, new Integer(2880));
      Globals.currentId = savedId;
   }

   /**
    * Kind 4 and kind 5 (restoreLevel) both set the counters entry to 2880, the value runKind15
    * halves into entity value 1.
    */
   private static void runKind4(int id) {
      int savedId = Globals.currentId;
      Globals.currentId = id;
      Globals.counters.put(Globals.currentId, new Integer(2880));
      Globals.currentId = savedId;
   }

   private static void runKind3(int id) {
      int savedId = Globals.currentId;
      Globals.currentId = id;
      Globals.times.put(Globals.currentId, new Integer(2880));
      Globals.currentId = savedId;
   }

   private static void runKind6(int id) {
      int savedId = Globals.currentId;
      Globals.currentId = id;
      Globals.times.put(Globals.currentId, new Integer(2880));
      Globals.currentId = savedId;
   }

   private final void runKind7(int id) {
      int savedId = Globals.currentId;
      Globals.currentId = id;
      Globals.currentEntity = this.world.getEntity(Globals.currentId);
      // Id and generation are captured before triggerEvent, so the queued event is tied to this entity
      // generation.
      int entityId = Globals.currentId;
      int generation = Globals.currentEntity.generation;
      // Clock.select runs before Clock.offset is read, so the value added to 2880000 is taken
      // after the preset switch.
      Clock.select(Globals.presets[3]);
      Board.queueEvent(7, entityId, generation, MathUtil.toInt(2880000L + Clock.offset()), true);
      // Runs after the re-queue, so the next kind 7 event is already pending when event 10 is
      // triggered on the entity.
      Board.triggerEvent(this.world, Globals.currentEntity, 10, false);
      Globals.currentId = savedId;
   }

   private static void restoreLevel(int id) {
      int savedId = Globals.currentId;
      Globals.currentId = id;
      Globals.counters.put(Globals.currentId, new Integer(2880));
      Globals.currentId = savedId;
   }

   private static void runKind8(int id) {
      int savedId = Globals.currentId;
      Globals.currentId = id;
      CalendarEvents.completeEvent(id);
      Globals.currentId = savedId;
   }

   /**
    * Stops vertical motion, then queues kind 10 for the same entity and generation with 200. When
    * that runs, runKind10 sets the y velocity to -720000 and the y acceleration to 2304000, so
    * motion resumes only after the pause.
    */
   private final void runKind9(int id) {
      int savedId = Globals.currentId;
      Globals.currentId = id;
      Globals.currentEntity = this.world.getEntity(Globals.currentId);
      Board.setVelocityY(Globals.currentEntity, 0);
      Board.setAccelerationY(Globals.currentEntity, 0);
      Board.queueEvent(10, Globals.currentId, Globals.currentEntity.generation, 200, false);
      Globals.currentId = savedId;
   }

   private final void runKind10(int id) {
      int savedId = Globals.currentId;
      Globals.currentId = id;
      Globals.currentEntity = this.world.getEntity(Globals.currentId);
      Board.setVelocityY(Globals.currentEntity, -720000);
      Board.setAccelerationY(Globals.currentEntity, 2304000);
      Globals.currentId = savedId;
   }

   /**
    * Repeats through kind 11 with 100 for as long as the phase entry equals 2880; once the phase
    * changes, the run ends without queuing and the chain stops.
    */
   private final void runKind11(int id) {
      int savedId = Globals.currentId;
      Globals.currentId = id;
      if(((Integer)Globals.phase.get(Globals.currentId)).intValue() == 2880L) {
         // The counter is adjusted by 14400 only when times is exactly 14400 or 504000, and by
         // 28800 otherwise. The unchecked casts throw if a map has no entry for the id.
         if(((Integer)Globals.times.get(Globals.currentId)).intValue() != 14400L && ((Integer)Globals.times.get(Globals.currentId)).intValue() != 504000L) {
            CalendarEvents.adjustCounter(Globals.currentId, ((Integer)Globals.slot.get(Globals.currentId)).intValue(), 28800L);
         } else {
            CalendarEvents.adjustCounter(Globals.currentId, ((Integer)Globals.slot.get(Globals.currentId)).intValue(), 14400L);
         }

         Globals.currentEntity = this.world.getEntity(Globals.currentId);
         Board.queueEvent(11, Globals.currentId, Globals.currentEntity.generation, 100, false);
      }

      Globals.currentId = savedId;
   }

   /**
    * Uses the entity only as the current id; each run sets the state one above GameScreen's
    * current state as pending, with false as the flag.
    */
   private static void runKind12(int id) {
      int savedId = Globals.currentId;
      Globals.currentId = id;
      GameScreen.instance.setPending(GameScreen.instance.currentState + 1, false);
      Globals.currentId = savedId;
   }

   private final void runKind13(int id) {
      int savedId = Globals.currentId;
      Globals.currentId = id;
      // Adds 14400 each run and re-queues kind 13, which runs this method again, while times is
      // at most 288000. Starting from 0, that is 21 runs before the chain stops at 302400.
      Globals.times.put(Globals.currentId, new Integer(((Integer)Globals.times.get(Globals.currentId)).intValue() + 14400));
      // Receives the value after the increment, so the first call from times 0 sees 14400.
      CalendarEvents.updateTimeline(Globals.currentId, ((Integer)Globals.times.get(Globals.currentId)).intValue());
      if(((Integer)Globals.times.get(Globals.currentId)).intValue() <= 288000L) {
         Globals.currentEntity = this.world.getEntity(Globals.currentId);
         Board.queueEvent(13, Globals.currentId, Globals.currentEntity.generation, 300, false);
      }

      Globals.currentId = savedId;
   }

   private static void runKind14(int id) {
      int savedId = Globals.currentId;
      Globals.currentId = id;
      // Walks two World lists in turn, refreshing every entry of list 119 and then resetting every
      // entry of list 116, skipping entries equal to -1. Each walk raises that list's depth count
      // for its duration and lowers it afterwards, clamping at zero. Globals.targetId is set to
      // each entry before its call and keeps the last one afterwards.
      IntList list = World.lists[119];
      World.depths[119]++;

      for(int i = 0; i < list.size; ++i) {
         if(list.values[i] != -1) {
            int target = list.values[i];
            Globals.targetId = target;
            CalendarEvents.refreshEntity(target);
         }
      }

      World.depths[119]--;
      if(World.depths[119] < 0) {
         World.depths[119] = 0;
      }

      list = World.lists[116];
      World.depths[116]++;

      for(int i = 0; i < list.size; ++i) {
         if(list.values[i] != -1) {
            int target = list.values[i];
            Globals.targetId = target;
            CalendarEvents.resetEntity(target);
         }
      }

      World.depths[116]--;
      if(World.depths[116] < 0) {
         World.depths[116] = 0;
      }

      Globals.currentId = savedId;
   }

   private final void runKind15(int id) {
      int savedId = Globals.currentId;
      Globals.currentId = id;
      // With times starting at 2880, as kinds 2, 3 and 6 leave it, 14 runs step it to 43200, each
      // queuing the next kind 15 before its increment; the run that then finds 43200 queues
      // nothing, and the chain ends.
      if(((Integer)Globals.times.get(Globals.currentId)).intValue() < 43200L) {
         Globals.currentEntity = this.world.getEntity(Globals.currentId);
         Board.queueEvent(15, Globals.currentId, Globals.currentEntity.generation, MathUtil.toInt(124800L), false);
         Globals.times.put(Globals.currentId, new Integer(((Integer)Globals.times.get(Globals.currentId)).intValue() + 2880));
         // stepTimeline gets the value after the 2880 step.
         CalendarEvents.stepTimeline(Globals.currentId, ((Integer)Globals.times.get(Globals.currentId)).intValue());
         // Half the entity width minus half its counters entry.
         this.world.getEntity(Globals.currentId).setValue(1, (int)(2880L * Clock.width(this.world, Globals.currentId) / 5760L - 2880L * ((Integer)Globals.counters.get(Globals.currentId)).intValue() / 5760L), false);
         // With width 60000 and a counters entry of 20000, value 1 above is 30000 - 10000 = 20000;
         // value 2 is zeroed and value 3 takes the full counters entry.
         this.world.getEntity(Globals.currentId).setValue(2, 0, false);
         this.world.getEntity(Globals.currentId).setValue(3, ((Integer)Globals.counters.get(Globals.currentId)).intValue(), false);
         // Reached once, on the run that steps times from 37440 to 40320.
         if(((Integer)Globals.times.get(Globals.currentId)).intValue() == 40320L) {
            IntList list = World.lists[114];
            World.depths[114]++;

            for(int i = 0; i < list.size; ++i) {
               if(list.values[i] != -1) {
                  int target = list.values[i];
                  Globals.targetId = target;
                  // Each target receives the counter of the entity running this timer, because
                  // currentId is still that entity during the loop.
                  CalendarEvents.applyCounter(target, ((Integer)Globals.counter.get(Globals.currentId)).intValue());
               }
            }

            World.depths[114]--;
            if(World.depths[114] < 0) {
               World.depths[114] = 0;
            }

            // Two parts are spawned next to the entity. Each is made current with the entity as
            // previous, positioned against it, and given a copy of the entity's counter entry
            // before the ids are restored.
            int partId = this.world.addEntity(Entity.createRegular(Globals.templates[1], 118, 51, 72, 72, Clock.viewX(), Clock.viewY(), Integer.MAX_VALUE, null, false));
            int partSavedId = Globals.currentId;
            int partSavedPrevious = Globals.previousId;
            int partSavedTarget = Globals.targetId;
            Globals.previousId = Globals.currentId;
            Globals.currentId = partId;
            Globals.targetId = partId;
            SceneLoader.applyObjectEffects(partId);
            Globals.currentEntity = this.world.getEntity(Globals.currentId);
            // The first part sits 37440 left of the entity's left edge, centred vertically on it
            // and raised by 11520; e.g. top 100000, height 40000 and part height 20000 give y =
            // 100000 + 20000 - 10000 - 11520 = 98480.
            Board.placeAt(Globals.currentEntity, (int)(Clock.left(this.world, Globals.previousId) - 37440L), (int)(Clock.top(this.world, Globals.previousId) + 2880L * Clock.height(this.world, Globals.previousId) / 5760L - 2880L * Clock.height(this.world, Globals.currentId) / 5760L - 11520L));
            Board.applyOffset(this.world, Globals.currentEntity, 11520, true);
            // Reads previousId, the spawning entity, so the part starts with the same counter.
            Globals.counter.put(Globals.currentId, new Integer(((Integer)Globals.counter.get(Globals.previousId)).intValue()));
            Globals.currentId = partSavedId;
            Globals.previousId = partSavedPrevious;
            Globals.targetId = partSavedTarget;
            partId = this.world.addEntity(Entity.createRegular(Globals.templates[2], 116, 51, 138, 32, Clock.viewX(), Clock.viewY(), Integer.MAX_VALUE, null, false));
            partSavedId = Globals.currentId;
            partSavedPrevious = Globals.previousId;
            partSavedTarget = Globals.targetId;
            Globals.previousId = Globals.currentId;
            Globals.currentId = partId;
            Globals.targetId = partId;
            SceneLoader.applyObjectEffects(partId);
            Globals.currentEntity = this.world.getEntity(Globals.currentId);
            // The second part's right edge sits 28800 inside the entity's right edge, and the part
            // is centred vertically.
            Board.placeAt(Globals.currentEntity, (int)((long)Clock.left(this.world, Globals.previousId) + Clock.width(this.world, Globals.previousId) - Clock.width(this.world, Globals.currentId) - 28800L), (int)(Clock.top(this.world, Globals.previousId) + 2880L * Clock.height(this.world, Globals.previousId) / 5760L - 2880L * Clock.height(this.world, Globals.currentId) / 5760L));
            Board.applyOffset(this.world, Globals.currentEntity, 20160, true);
            Globals.counter.put(Globals.currentId, new Integer(((Integer)Globals.counter.get(Globals.previousId)).intValue()));
            Globals.currentId = partSavedId;
            Globals.previousId = partSavedPrevious;
            Globals.targetId = partSavedTarget;
         }
      }

      Globals.currentId = savedId;
   }

   /**
    * Removes every timer for the entity, whatever its kind or generation; stepping i back after a
    * removal re-checks the element that shifted into slot i.
    */
   public final void removeEventsFor(int entityId) {
      for(int i = 0; i < this.timers.size(); ++i) {
         if(((Effect)this.timers.elementAt(i)).entityId == entityId) {
            this.timers.removeElementAt(i);
            --i;
         }
      }

   }

   @Override
   public final void update(long elapsed) {
      // Each pending cancellation removes at most one timer, the first one that matches kind,
      // entity and generation; a cancellation with no match is ignored.
      Enumeration pending = GameScreen.instance.pendingEffects.elements();

      while(pending.hasMoreElements()) {
         Effect cancelled = (Effect)pending.nextElement();

         for(int i = 0; i < this.timers.size(); ++i) {
            Effect timer = (Effect)this.timers.elementAt(i);
            if(timer.entityId == cancelled.entityId && timer.kind == cancelled.kind && timer.generation == cancelled.generation) {
               this.timers.removeElementAt(i);
               break;
            }
         }
      }

      // A record is due when its remaining time is at most elapsed: a timer at 300 fires on an
      // update of 300, but on an update of 100 it stays and drops to 200.
      while(this.nextTime() <= elapsed) {
         Effect due = (Effect)this.timers.pop();
         Entity entity = this.world.getEntity(due.entityId);
         // A stale record, whose entity is missing or has another generation, is dropped. Only
         // records that pass this check reach the switch, so an unknown kind throws only for a
         // live entity.
         if(entity != null && entity.generation == due.generation) {
            switch(due.kind) {
            case 0:
               this.runDayEvents(due.entityId);
               break;
            case 1:
               runKind1(due.entityId);
               break;
            case 2:
               runKind2(due.entityId);
               break;
            case 3:
               runKind3(due.entityId);
               break;
            case 4:
               runKind4(due.entityId);
               break;
            case 5:
               restoreLevel(due.entityId);
               break;
            case 6:
               runKind6(due.entityId);
               break;
            case 7:
               this.runKind7(due.entityId);
               break;
            case 8:
               runKind8(due.entityId);
               break;
            case 9:
               this.runKind9(due.entityId);
               break;
            case 10:
               this.runKind10(due.entityId);
               break;
            case 11:
               this.runKind11(due.entityId);
               break;
            case 12:
               runKind12(due.entityId);
               break;
            case 13:
               this.runKind13(due.entityId);
               break;
            case 14:
               runKind14(due.entityId);
               break;
            case 15:
               this.runKind15(due.entityId);
               break;
            default:
               throw new RuntimeException("Invalid timer exception - no such timer" + due.kind);
            }
         }
      }

      // Runs after firing, so only timers still waiting are shifted, and their times stay relative
      // to the next call.
      for(int i = 0; i < this.timers.size(); ++i) {
         ((Effect)this.timers.elementAt(i)).time -= elapsed;
      }

   }

   /**
    * Replaces any record with the same kind, entity and generation, then inserts the new one
    * before the first record whose time is not greater, keeping descending order. Ties go below
    * older records, so equal times fire in the order scheduled: with times [10, 5], a new 5 goes
    * to index 1, giving [10, 5new, 5old], and 5old is popped first.
    */
   public final void schedule(Effect effect) {
      int size = this.timers.size();

      int i;
      for(i = 0; i < size; ++i) {
         Effect existing = (Effect)this.timers.elementAt(i);
         if(existing.kind == effect.kind && existing.entityId == effect.entityId && existing.generation == effect.generation) {
            this.timers.removeElementAt(i);
            --size;
         }
      }

      // the stack is kept sorted so that the earliest timer is on top
      i = 0;

      while(true) {
         if(i < size) {
            Effect other = (Effect)this.timers.elementAt(i);
            if(effect.time < other.time) {
               ++i;
               continue;
            }

            this.timers.insertElementAt(effect, i);
            return;
         }

         // Reached when the new time is smaller than every stored time, or when the stack is
         // empty, so the new record becomes the top.
         this.timers.push(effect);
         break;
      }

   }

   public final void clear() {
      this.timers.removeAllElements();
   }

   /**
    * Scans from the top, the soonest timer, downward, so it returns the time of the earliest
    * flagged timer, or Long.MAX_VALUE when none is flagged.
    */
   public final long peekFlaggedTime() {
      if(this.timers.size() == 0) {
         return Long.MAX_VALUE;
      } else {
         for(int i = this.timers.size() - 1; i >= 0; --i) {
            Effect timer = (Effect)this.timers.elementAt(i);
            if(timer.flagged) {
               return timer.time;
            }
         }

         return Long.MAX_VALUE;
      }
   }

   /**
    * Long.MAX_VALUE when empty, which ends the firing loop in update.
    */
   public final long nextTime() {
      return this.timers.size() == 0?Long.MAX_VALUE:((Effect)this.timers.peek()).time;
   }
}
