/*
 * Turns numeric type codes and packed scene records into world entities, then sets up and starts
 * one scene at a time. A scene builder first sets up the board. It then decodes one Globals.scenes
 * record through decodeSpriteIds, which hands each record to createSimpleObject,
 * createObjectWithFlags or createObject. Those add entities through the static store field set by
 * the constructor and return their ids. The builder attaches sprite sets by record position, runs
 * applyObjectEffects on chosen positions, and calls WorldContext.current.start() last.
 * initObjectState and clearObjectState add and remove per-object entries in the Globals maps,
 * which the effects later read and cast by kind. A SceneLoader must be constructed before any
 * create method runs, since all three use store.
 */
package app;

import app.core.Board;
import app.core.Clock;
import app.core.Container;
import app.core.Entity;
import app.core.Globals;
import app.core.IntList;
import app.core.MathUtil;

/**
 * Builds scenes and objects from numbered type codes and scene records, keeping shared
 * progress in Globals. Most methods change Globals.currentId and Globals.lastId while they work.
 */
public final class SceneLoader {
	/**
	 * Static, yet assigned by the constructor, so each new SceneLoader replaces it for every
	 * caller.
	 */
	private static WorldContext engine;
	/**
	 * Every create method adds entities here and, for spawned objects, reads them back from here
	 * to attach sprite sets. The builders and applyObjectEffects look the returned ids up in
	 * WorldContext.current.world instead.
	 */
	private static World store;
	/**
	 * Points at the most recently constructed loader.
	 */
	private static SceneLoader instance=null;

	/**
	 * The constructor writes the shared statics rather than per-instance state. Constructing a
	 * second loader therefore sends all later static create calls, including those reached through
	 * the first loader's scenes, to the new store.
	 */
	public SceneLoader(WorldContext engine, World store) {
		this.engine=engine;
		this.store=store;
		instance=this;
	}

	/**
	 * Creates one regular object of the given type at (x,y,z) and returns its id, or -1. Types
	 * that carry extras also get their sprite set attached, but only when spawned is true.
	 * Globals.lastId is cleared to -1 during the switch so the -2 branch returns -1, and it is
	 * then put back to its value from before the call.
	 */
	public static int createObject(int type,int x,int y,int z,boolean persist,int animation,boolean spawned) {
		// The caller's lastId is held here so the switch can use Globals.lastId as its result slot
		// without losing it.
		int tmp=Globals.lastId;
		Globals.lastId=-1;
		// Each known type pairs the code with one fixed template slot and two fixed numbers, and
		// passes its own code again as the second argument of Entity.createRegular. Positions and
		// persist come straight from the caller, and animation is passed unchanged.
		switch (type) {
			case -2: {
				break;
			}
			case 4: {
				// Template slots do not follow the type codes: type 4 uses slot 73, while type 120
				// uses slot 0. Adding a type therefore means picking its slot here by hand.
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[73],4,animation,132,145,x,y,z,null,persist));
				break;
			}
			case 9: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[78],9,animation,40,38,x,y,z,null,persist));
				break;
			}
			case 10: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[79],10,animation,4,53,x,y,z,null,persist));
				break;
			}
			case 12: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[80],12,animation,20,21,x,y,z,null,persist));
				break;
			}
			case 13: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[81],13,animation,10,10,x,y,z,null,persist));
				break;
			}
			case 15: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[83],15,animation,20,21,x,y,z,null,persist));
				break;
			}
			case 17: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[85],17,animation,45,28,x,y,z,null,persist));
				break;
			}
			case 18: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[87],18,animation,18,30,x,y,z,null,persist));
				break;
			}
			case 19: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[28],19,animation,21,21,x,y,z,null,persist));
				break;
			}
			case 21: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[30],21,animation,21,21,x,y,z,null,persist));
				break;
			}
			case 23: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[88],23,animation,16,16,x,y,z,Globals.extras[4],persist));
				// Only the cases that pass an extras entry attach a sprite set, and only when
				// spawned is true. With spawned false the object still gets its extras but no set,
				// and a scene builder may attach one later by record position.
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[32]);
				break;
			}
			case 24: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[89],24,animation,21,21,x,y,z,Globals.extras[4],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[33]);
				break;
			}
			case 26: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[91],26,animation,240,238,x,y,z,null,persist));
				break;
			}
			case 28: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[93],28,animation,80,102,x,y,z,null,persist));
				break;
			}
			case 30: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[22],30,animation,91,52,x,y,z,Globals.extras[2],persist));
				// The house scene attaches this same set, spriteIds[10], to its record 2 by
				// position.
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[10]);
				break;
			}
			case 31: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[95],31,animation,91,52,x,y,z,Globals.extras[2],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[36]);
				break;
			}
			case 37: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[52],37,animation,198,216,x,y,z,Globals.extras[10],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[18]);
				break;
			}
			case 38: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[24],38,animation,240,238,x,y,z,null,persist));
				break;
			}
			case 39: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[46],39,animation,240,175,x,y,z,null,persist));
				break;
			}
			case 41: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[44],41,animation,30,62,x,y,z,null,persist));
				break;
			}
			case 42: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[43],42,animation,240,192,x,y,z,null,persist));
				break;
			}
			case 43: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[42],43,animation,240,320,x,y,z,null,persist));
				break;
			}
			case 44: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[41],44,animation,240,320,x,y,z,null,persist));
				break;
			}
			case 45: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[50],45,animation,30,80,x,y,z,null,persist));
				break;
			}
			case 46: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[51],46,animation,40,11,x,y,z,null,persist));
				break;
			}
			case 47: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[47],47,animation,44,44,x,y,z,null,persist));
				break;
			}
			case 48: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[67],48,animation,34,34,x,y,z,null,persist));
				break;
			}
			case 49: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[65],49,animation,50,32,x,y,z,null,persist));
				break;
			}
			case 50: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[66],50,animation,50,32,x,y,z,null,persist));
				break;
			}
			case 51: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[63],51,animation,240,14,x,y,z,null,persist));
				break;
			}
			case 53: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[31],53,animation,18,28,x,y,z,null,persist));
				break;
			}
			case 56: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[25],56,animation,135,174,x,y,z,null,persist));
				break;
			}
			case 57: {
				// Types 57, 70, 78, 82 and 83 share extras[1] and the numbers 43 and 23. They
				// differ only in template slot and in sprite sets 19 to 23, with 82 taking 23 and
				// 83 taking 22.
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[53],57,animation,43,23,x,y,z,Globals.extras[1],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[19]);
				break;
			}
			case 58: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[19],58,animation,30,62,x,y,z,null,persist));
				break;
			}
			case 59: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[18],59,animation,240,96,x,y,z,null,persist));
				break;
			}
			case 62: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[16],62,animation,44,44,x,y,z,Globals.extras[2],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[7]);
				break;
			}
			case 64: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[23],64,animation,91,52,x,y,z,Globals.extras[2],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[11]);
				break;
			}
			case 65: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[48],65,animation,10,10,x,y,z,null,persist));
				break;
			}
			case 66: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[49],66,animation,10,10,x,y,z,null,persist));
				break;
			}
			case 67: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[37],67,animation,30,400,x,y,z,null,persist));
				break;
			}
			case 68: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[38],68,animation,145,44,x,y,z,null,persist));
				break;
			}
			case 69: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[39],69,animation,154,60,x,y,z,null,persist));
				break;
			}
			case 70: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[54],70,animation,43,23,x,y,z,Globals.extras[1],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[20]);
				break;
			}
			case 71: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[36],71,animation,18,400,x,y,z,null,persist));
				break;
			}
			case 74: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[58],74,animation,21,21,x,y,z,null,persist));
				break;
			}
			case 75: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[35],75,animation,204,18,x,y,z,null,persist));
				break;
			}
			case 77: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[68],77,animation,34,34,x,y,z,null,persist));
				break;
			}
			case 78: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[55],78,animation,43,23,x,y,z,Globals.extras[1],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[21]);
				break;
			}
			case 79: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[32],79,animation,46,47,x,y,z,null,persist));
				break;
			}
			case 80: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[40],80,animation,154,60,x,y,z,null,persist));
				break;
			}
			case 82: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[57],82,animation,43,23,x,y,z,Globals.extras[1],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[23]);
				break;
			}
			case 83: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[56],83,animation,43,23,x,y,z,Globals.extras[1],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[22]);
				break;
			}
			case 84: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[15],84,animation,34,34,x,y,z,null,persist));
				break;
			}
			case 85: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[8],85,animation,40,38,x,y,z,null,persist));
				break;
			}
			case 86: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[96],86,animation,14,14,x,y,z,null,persist));
				break;
			}
			case 87: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[97],87,animation,23,23,x,y,z,null,persist));
				break;
			}
			case 88: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[98],88,animation,34,34,x,y,z,null,persist));
				break;
			}
			case 89: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[99],89,animation,19,19,x,y,z,null,persist));
				break;
			}
			case 90: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[100],90,animation,31,31,x,y,z,null,persist));
				break;
			}
			case 91: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[101],91,animation,47,47,x,y,z,null,persist));
				break;
			}
			case 92: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[102],92,animation,28,28,x,y,z,null,persist));
				break;
			}
			case 93: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[103],93,animation,47,47,x,y,z,null,persist));
				break;
			}
			case 94: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[104],94,animation,71,71,x,y,z,null,persist));
				break;
			}
			case 95: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[70],95,animation,3,3,x,y,z,null,persist));
				break;
			}
			case 96: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[69],96,animation,198,216,x,y,z,null,persist));
				break;
			}
			case 97: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[9],97,animation,69,25,x,y,z,Globals.extras[2],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[2]);
				break;
			}
			case 98: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[10],98,animation,69,25,x,y,z,Globals.extras[2],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[3]);
				break;
			}
			case 100: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[11],100,animation,22,21,x,y,z,null,persist));
				break;
			}
			case 108: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[5],108,animation,21,12,x,y,z,null,persist));
				break;
			}
			case 109: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[6],109,animation,21,12,x,y,z,null,persist));
				break;
			}
			case 110: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[7],110,animation,207,12,x,y,z,null,persist));
				break;
			}
			case 111: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[105],111,animation,206,60,x,y,z,null,persist));
				break;
			}
			case 114: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[20],114,animation,25,25,x,y,z,null,persist));
				break;
			}
			case 116: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[2],116,animation,138,32,x,y,z,null,persist));
				break;
			}
			case 118: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[1],118,animation,72,72,x,y,z,null,persist));
				break;
			}
			case 119: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[107],119,animation,27,27,x,y,z,null,persist));
				break;
			}
			case 120: {
				Globals.lastId=store.addEntity(Entity.createRegular(Globals.templates[0],120,animation,196,46,x,y,z,null,persist));
				break;
			}
			// An unknown code returns -1 straight from here, so no entity is added to store.
			default: {
				return -1;
			}
		}
		// ret captures the new id before Globals.lastId is put back, so the caller's earlier value
		// survives the call.
		int ret=Globals.lastId;
		Globals.lastId=tmp;
		return ret;
	}

	/**
	 * Same contract as createObject, but it builds boxes with no animation argument. Every box type
	 * passes extras and attaches its sprite set when spawned is true.
	 */
	public static int createObjectWithFlags(int type,int x,int y,int z,boolean persist,boolean spawned) {
		int tmp=Globals.lastId;
		Globals.lastId=-1;
		// Entity.createBox gets no type code, unlike createRegular, so a box's type shows only
		// through the template slot chosen here. Each case passes a template, two fixed numbers,
		// the position, an extras entry and persist.
		switch (type) {
			case -2: {
				break;
			}
			case 3: {
				// Type 3's set, spriteIds[29], is the one buildVillageScene attaches to its record
				// 1 by position.
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[72],232,33,x,y,z,Globals.extras[1],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[29]);
				break;
			}
			case 11: {
				// spriteIds[14] is the set most scene builders attach by record range, for example
				// to records 3 to 14 of the town scene.
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[29],17,17,x,y,z,Globals.extras[6],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[14]);
				break;
			}
			case 14: {
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[82],14,6,x,y,z,Globals.extras[4],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[30]);
				break;
			}
			case 16: {
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[84],17,10,x,y,z,Globals.extras[4],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[31]);
				break;
			}
			case 20: {
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[27],17,17,x,y,z,Globals.extras[4],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[13]);
				break;
			}
			case 22: {
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[26],17,17,x,y,z,Globals.extras[4],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[12]);
				break;
			}
			case 27: {
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[92],230,220,x,y,z,Globals.extras[1],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[34]);
				break;
			}
			case 29: {
				// extras[32] here and extras[36] for type 34 are used by no other creation case in
				// either method.
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[94],230,162,x,y,z,Globals.extras[32],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[35]);
				break;
			}
			case 34: {
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[106],27,26,x,y,z,Globals.extras[36],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[37]);
				break;
			}
			case 40: {
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[45],240,75,x,y,z,Globals.extras[4],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[17]);
				break;
			}
			case 52: {
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[64],240,14,x,y,z,Globals.extras[0],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[28]);
				break;
			}
			case 54: {
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[61],125,30,x,y,z,Globals.extras[1],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[26]);
				break;
			}
			case 55: {
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[62],125,30,x,y,z,Globals.extras[1],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[27]);
				break;
			}
			case 60: {
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[60],200,50,x,y,z,Globals.extras[5],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[25]);
				break;
			}
			case 61: {
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[17],230,100,x,y,z,Globals.extras[1],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[8]);
				break;
			}
			case 63: {
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[14],19,19,x,y,z,Globals.extras[4],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[6]);
				break;
			}
			case 72: {
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[33],240,80,x,y,z,Globals.extras[2],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[15]);
				break;
			}
			case 73: {
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[34],250,50,x,y,z,Globals.extras[1],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[16]);
				break;
			}
			case 76: {
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[21],200,50,x,y,z,Globals.extras[5],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[9]);
				break;
			}
			case 81: {
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[59],210,80,x,y,z,Globals.extras[1],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[24]);
				break;
			}
			case 99: {
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[12],198,50,x,y,z,Globals.extras[1],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[4]);
				break;
			}
			case 101: {
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[13],198,38,x,y,z,Globals.extras[1],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[5]);
				break;
			}
			case 115: {
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[4],195,45,x,y,z,Globals.extras[1],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[1]);
				break;
			}
			case 117: {
				Globals.lastId=store.addEntity(Entity.createBox(Globals.templates[3],195,49,x,y,z,Globals.extras[0],persist));
				if(spawned) store.getEntity(Globals.lastId).attach(Globals.spriteIds[0]);
				break;
			}
			default: {
				return -1;
			}
		}
		int ret=Globals.lastId;
		Globals.lastId=tmp;
		return ret;
	}

	/**
	 * Every scene builder follows the same order: size and background, prepare, bind the world,
	 * decode the object records, attach sprite sets, apply effects, then start. All sprite sets are
	 * attached in one pass before any effect runs in a second pass. The switch positions n are
	 * record positions in the scene record, so reordering records changes which object gets
	 * which sprite set or effect.
	 */
	public static final void buildHouseScene() {
		World world=WorldContext.current.world;
		Board.setSize(240,400);
		Board.setBackground(0xFFFFFFFF);
		Board.prepare(world);
		Board.bindWorld(world);
		int size,list[];
		// Scene record 19 is used here. The builders use records 19 down to 0, one each, in order
		// from the house scene to the village scene.
		list=decodeSpriteIds(Globals.scenes[19]);
		size=list.length;
		// Globals.currentId and Globals.lastId are set to each object before it is touched,
		// because the sprite sets and effects read them.
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			switch (n) {
				case 1: {
					// spriteIds[35] is the set createObjectWithFlags gives spawned type 29 boxes.
					// Positions 2 and 3 below get the sets that spawned regular types 30 and 31
					// receive.
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[35]);
					break;
				}
				case 2: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[10]);
					break;
				}
				case 3: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[36]);
					break;
				}
			}
		}
		// Positions 0 to 3 get effects, position 0 included even though it got no set above. Any
		// later record is created and left without effects, and a record that decodes to fewer
		// objects just ends the loop sooner.
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			switch (n) {
				case 0:
				case 1:
				case 2:
				case 3: {
					applyObjectEffects(Globals.lastId);
					break;
				}
			}
		}
		// start() is the last step in every builder, after both passes and any channel 3 signal.
		WorldContext.current.start();
	}

	/**
	 * Runs the placement effects of one object's components, from the last entry of its entity's
	 * component list to the first. Globals.currentId, Globals.lastId and Globals.spawnList are
	 * saved here and restored at the end, so callers see them unchanged. Globals.currentEntity is
	 * not restored, so callers that need this object's entity afterwards must read it again from
	 * the world.
	 */
	public static final void applyObjectEffects(int nextId) {
		World world=WorldContext.current.world;
		int id=Globals.currentId;
		int last=Globals.lastId;
		IntList nextList=Globals.spawnList;
		short type;
		// Globals.currentId stays nextId for the rest of the loop, because the only nested call,
		// in case 1, restores it before returning.
		Globals.currentId=nextId;
		// template is the placed object's own entity, and its codes array lists the component
		// types to run. nextId must therefore name an entity already in the world.
		Entity template=world.getEntity(nextId);
		// size starts at the last index. For codes of length 3 the loop visits indices 2, 1 and 0
		// in that order, and an empty codes array skips the loop entirely.
		int size=template.codes.length;
		size--;
		// msgFlags makes the dirty mark happen once per call, not once per component.
		boolean msgFlags=false;
		while (size>=0) {
			// type is a short used directly as an index into World.regionFlags, so every component
			// code must fall within that array.
			type=template.codes[size];
			// only component types flagged with 4 react when the object is placed
			if ((World.regionFlags[type] & 4)!=0) {
				// Set before the switch so each case can use this object's entity. The nested
				// call in case 1 overwrites it.
				Globals.currentEntity=template;
				switch (type) {
					case 1: {
						// Builds a second object and runs its effects through a nested call before
						// the panel is attached. The arguments match createObject type 111, but
						// with a fixed animation of 51, persist false and no extras. The nested
						// call restores Globals.currentId to this object's id, so attachPanel
						// below gets the outer id. It does not restore Globals.currentEntity, so
						// nothing later in this case may rely on it.
						applyObjectEffects(world.addEntity(Entity.createRegular(Globals.templates[105],111,51,206,60,Clock.viewX(),Clock.viewY(),Integer.MAX_VALUE,null,false)));
						CalendarEvents.attachPanel(Globals.currentId);
						break;
					}
					case 4: {
						Board.queueEvent(12,Globals.currentId,Globals.currentEntity.generation,1660,true);
						break;
					}
					case 5: {
						CalendarEvents.setEpoch(	Globals.currentId);
						CalendarEvents.adjustTransit( Globals.currentId);
						CalendarEvents.setDisplayTimes(	Globals.currentId );
						break;
					}
					case 6: {
						CalendarEvents.placeCoins(	Globals.currentId );
						CalendarEvents.placeBushes(	Globals.currentId );
						CalendarEvents.placeRocks(	Globals.currentId );
						CalendarEvents.placeFences(	Globals.currentId );
						CalendarEvents.placePlatforms(	Globals.currentId );
						break;
					}
					case 7: {
						CalendarEvents.addMorningBlocks(	Globals.currentId );
						CalendarEvents.addAfternoonBlocks(	Globals.currentId );
						CalendarEvents.addEveningBlocks(	Globals.currentId );
						CalendarEvents.addNightBlocks(	Globals.currentId );
						break;
					}
					case 8: {
						CalendarEvents.resetDefaults(	Globals.currentId );
						CalendarEvents.updateStage(	Globals.currentId );
						CalendarEvents.drawFooter(	Globals.currentId );
						CalendarEvents.drawSummary(	Globals.currentId );
						CalendarEvents.drawLabels(	Globals.currentId );
						CalendarEvents.drawGrid(	Globals.currentId );
						break;
					}
					case 9: {
						// Case 9 applies the offset first and then deactivates the entity;
						// placeTrack runs last, after both changes.
						Board.applyOffset(world,Globals.currentEntity,-2880,false);
						Board.setActive(Globals.currentEntity,false);
						CalendarEvents.placeTrack(Globals.currentId);
						break;
					}
					case 11: {
						Board.applyOffset(world,Globals.currentEntity,57600,false);
						// Only case 11 sets property 1. Cases 14, 16, 20, 22, 23, 24 and 63 set
						// property 0, each passing extras[35] for both arguments.
						world.getEntity(Globals.currentId).setProperty(1,Globals.extras[35], Globals.extras[35]);
						break;
					}
					case 12: {
						Board.applyOffset(world,Globals.currentEntity,5760,false);
						break;
					}
					case 13: {
						Board.applyOffset(world,Globals.currentEntity,28800,false);
						// The palette is board-wide, so whichever of cases 13 and 49 runs last
						// decides it. Components run from the end of codes backwards, and the
						// builders run objects in record order.
						Board.setPalette(2);
						// clockOffsets[2] is shared by all objects and is set to 2880 whenever a
						// case 13 component is placed.
						Globals.clockOffsets[2]=2880;
						Board.setActive(Globals.currentEntity,false);
						// Walks World.lists[9], skipping -1 slots, and makes this object the owner
						// of each listed id's counters Container. initObjectState stores a
						// Container in counters only for types 9, 63 and 118, and the builders'
						// seeding stores an Integer. A listed id holding an Integer there makes
						// the cast throw ClassCastException.
						IntList list=World.lists[9];
						// World.depths[9] is raised for the walk and lowered after it, and the
						// clamp keeps it from ending below zero.
						World.depths[9]++;
						for (int n=0;n<list.size;n++) {
							if (list.values[n]!=-1) {
								// Globals.lastId is overwritten with each listed id and is only
								// restored when applyObjectEffects returns.
								Globals.lastId=list.values[n];
								Container aux=(Container)Globals.counters.get(Globals.lastId);
								// shared containers are copied before they are changed
								if (aux.lockCount>0) {
									Globals.counters.put(Globals.lastId,aux.clone());
									// The clone is read back from the map so that setOwner changes
									// the copy, and the locked original stays as it was.
									aux=(Container)Globals.counters.get(Globals.lastId);
								}
								aux.setOwner(Globals.currentId);
							}
						}
						World.depths[9]--;
						if (World.depths[9]<0) World.depths[9]=0;
						break;
					}
					case 14: {
						Board.applyOffset(world,Globals.currentEntity,2880,false);
						// Cases 14 and 16 run the same two calls; a change made to one is not made
						// to the other.
						world.getEntity(Globals.currentId).setProperty(0,Globals.extras[35], Globals.extras[35]);
						break;
					}
					case 16: {
						Board.applyOffset(world,Globals.currentEntity,2880,false);
						world.getEntity(Globals.currentId).setProperty(0,Globals.extras[35], Globals.extras[35]);
						break;
					}
					case 18: {
						Board.applyOffset(world,Globals.currentEntity,0,false);
						CalendarEvents.shiftPhase( Globals.currentId );
						break;
					}
					case 19: {
						// Cases 19 and 20 share the -5760 offset, and case 20 also sets property 0
						// afterwards.
						Board.applyOffset(world,Globals.currentEntity,-5760,false);
						break;
					}
					case 20: {
						Board.applyOffset(world,Globals.currentEntity,-5760,false);
						world.getEntity(Globals.currentId).setProperty(0, Globals.extras[35], Globals.extras[35]);
						break;
					}
					case 21: {
						Board.applyOffset(world,Globals.currentEntity,5760,false);
						CalendarEvents.computeOffsets(	Globals.currentId );
						break;
					}
					case 22: {
						// Case 22 activates the entity before the offset. Case 9 does the reverse
						// order: it offsets and then deactivates.
						Board.setActive(Globals.currentEntity,true);
						Board.applyOffset(world,Globals.currentEntity,2880,false);
						world.getEntity(Globals.currentId).setProperty(0, Globals.extras[35], Globals.extras[35]);
						break;
					}
					case 23: {
						world.getEntity(Globals.currentId).setProperty(0, Globals.extras[35], Globals.extras[35]);
						// Cases 23 and 24 set property 0 and send event 7 in the same order; case
						// 24 then also queues a timed event 7.
						Board.sendEvent(world,Globals.currentEntity,7);
						break;
					}
					case 24: {
						world.getEntity(Globals.currentId).setProperty(0, Globals.extras[35], Globals.extras[35]);
						Board.sendEvent(world,Globals.currentEntity,7);
						int ownerId=Globals.currentId;
						int generation=Globals.currentEntity.generation;
						// The owner id and generation are captured before the random draw. The
						// timer's time is then read after the draw: Clock.offset() plus 2880000.
						Clock.select(8640000L);
						Board.queueEvent(7,ownerId,generation,MathUtil.toInt(Clock.offset()+2880000L),true);
						break;
					}
					case 25: {
						CalendarEvents.clampProgress(	Globals.currentId );
						break;
					}
					case 27: {
						// Case 27 posts a fixed board event and uses no per-object value, so each
						// such component posts the same event.
						Board.postEvent(1,27,0,false);
						break;
					}
					case 29: {
						// Text slot 4 shows Defaults.startOffset and slot 3 shows clockOffsets[4],
						// both through MathUtil.toInt and Integer.toString. clampTick runs only
						// after both texts are set.
						world.getEntity(Globals.currentId).setText(4,Integer.toString(MathUtil.toInt(Defaults.startOffset)));
						world.getEntity(Globals.currentId).setText(3,Integer.toString(MathUtil.toInt(Globals.clockOffsets[4])));
						CalendarEvents.clampTick(	Globals.currentId );
						break;
					}
					case 34: {
						CalendarEvents.resetTracking(	Globals.currentId );
						break;
					}
					case 37: {
						// Multiplying before dividing, in long, makes slot 1 clockOffsets[4] times
						// 1000 and slot 3 clockOffsets[0] times 100, so the division loses
						// nothing. For clockOffsets[4]=3 and clockOffsets[0]=7, slot 1 is 3000,
						// slot 3 is 700 and slot 5 is startOffset plus 3700.
						world.getEntity(Globals.currentId).setText(1,Integer.toString(MathUtil.toInt((long)Globals.clockOffsets[4]*2880000l/2880l)));
						world.getEntity(Globals.currentId).setText(3,Integer.toString(MathUtil.toInt((long)Globals.clockOffsets[0]*288000l/2880l)));
						world.getEntity(Globals.currentId).setText(5,Integer.toString(MathUtil.toInt((long)Defaults.startOffset+((long)Globals.clockOffsets[4]*2880000l/2880l)+((long)Globals.clockOffsets[0]*288000l/2880l))));
						break;
					}
					case 49: {
						Board.setPalette(0);
						break;
					}
					case 60: {
						world.getEntity(Globals.currentId).setText(1,Integer.toString(MathUtil.toInt(Globals.clockOffsets[4])));
						world.getEntity(Globals.currentId).setText(3,Integer.toString(MathUtil.toInt(Globals.clockOffsets[4])));
						// The 1065600 passed here is also the divisor of the timer value below, so
						// the two must change together to keep the same relation.
						Board.setVelocityY(Globals.currentEntity,1065600);
						// Clock.top cancels out when both calls return the same value.
						// 2880*576000 = 1658880000, divided by 1065600 truncates to 1556, then
						// *2880000/2880 gives 1556000 before toInt. The long arithmetic keeps
						// 1658880000 from overflowing an int.
						Board.queueEvent(9,Globals.currentId,Globals.currentEntity.generation,MathUtil.toInt(2880l*(Clock.top(world,Globals.currentId)+(576000-Clock.top(world,Globals.currentId)))/1065600l*2880000l/2880l),false);
						break;
					}
					case 63: {
						world.getEntity(Globals.currentId).setProperty(0,Globals.extras[35], Globals.extras[35]);
						break;
					}
					case 65: {
						// Cases 65 and 66 share 8640. They differ in their extras entry (7 or 8),
						// the offset-like third number (-5760 or -2880) and the last argument (1
						// or 3).
						Board.addCycle(Globals.currentEntity,Globals.extras[7],8640,-5760,1);
						break;
					}
					case 66: {
						Board.addCycle(Globals.currentEntity,Globals.extras[8],8640,-2880,3);
						break;
					}
					case 74: {
						Board.sendEvent(world,Globals.currentEntity,33);
						break;
					}
					case 84: {
						// Case 84 sets layer 2, the same call several builders make by record
						// position after an object's effects.
						Board.setLayer(Globals.currentEntity,2);
						break;
					}
					case 111: {
						// The x is 345600 minus half the width, with the division truncating. For
						// example, a width of 5760 gives 345600 - 2880 = 342720. The y is fixed at
						// 302400.
						Board.placeAt(Globals.currentEntity,(int)(345600l - (2880l*Clock.width(world,Globals.currentId)/5760l)),302400);
						break;
					}
					case 114: {
						// There are three separate walks over World.lists[114]. Every listed
						// layers Container is released before any gets its new owner, and all
						// owners are set before processActiveItems runs for any id. Merging the
						// walks would change that order.
						IntList list=World.lists[114];
						World.depths[114]++;
						for (int n=0;n<list.size;n++) {
							if (list.values[n]!=-1) {
								Globals.lastId=list.values[n];
								// Only ids whose layers entry is a Container may be listed here.
								// initObjectState stores one for types 13 and 114, but an Integer
								// for types 7, 18 and 79.
								Container aux=(Container)Globals.layers.get(Globals.lastId);
								if (aux.lockCount>0) {
									Globals.layers.put(Globals.lastId,aux.clone());
									aux=(Container)Globals.layers.get(Globals.lastId);
								}
								aux.release();
							}
						}
						World.depths[114]--;
						if (World.depths[114]<0) World.depths[114]=0;
						list=World.lists[114];
						World.depths[114]++;
						for (int n=0;n<list.size;n++) {
							if (list.values[n]!=-1) {
								Globals.lastId=list.values[n];
								Container aux=(Container)Globals.layers.get(Globals.lastId);
								if (aux.lockCount>0) {
									Globals.layers.put(Globals.lastId,aux.clone());
									aux=(Container)Globals.layers.get(Globals.lastId);
								}
								aux.setOwner(Globals.currentId);
							}
						}
						World.depths[114]--;
						if (World.depths[114]<0) World.depths[114]=0;
						list=World.lists[114];
						World.depths[114]++;
						for (int n=0;n<list.size;n++) {
							if (list.values[n]!=-1) {
								Globals.lastId=list.values[n];
								// This walk passes each listed id itself, not Globals.currentId,
								// to processActiveItems.
								CalendarEvents.processActiveItems(	Globals.lastId );
							}
						}
						World.depths[114]--;
						if (World.depths[114]<0) World.depths[114]=0;
						// ticks grows by 2880 for this object, and tracks then takes the same
						// value. Starting from the 0 that initObjectState gives type 114, the
						// first placement makes both 2880.
						Globals.ticks.put(Globals.currentId,new Integer(((Integer)Globals.ticks.get(Globals.currentId)).intValue()+2880));
						Globals.tracks.put(Globals.currentId,new Integer(((Integer)Globals.ticks.get(Globals.currentId)).intValue()));
						// The entity is read again after applyOffset and again after
						// scheduleRound, so each following step works on whatever entity the
						// world holds for this id at that moment.
						Globals.currentEntity=world.getEntity(Globals.currentId);
						Board.applyOffset(world,Globals.currentEntity,8640,true);
						CalendarEvents.scheduleRound(	Globals.currentId );
						Globals.currentEntity=world.getEntity(Globals.currentId);
						Board.setActive(Globals.currentEntity,false);
						// The test reads ticks after scheduleRound, so it sees any change that
						// call made. With ticks at 2880, spawnTimes becomes 0. At any other value,
						// for example 5760 after a second placement added 2880 again, it becomes
						// 2880.
						if (((Integer)Globals.ticks.get(Globals.currentId)).intValue()==2880) {
							Globals.spawnTimes.put(Globals.currentId,new Integer(0));
						} else {
							Globals.spawnTimes.put(Globals.currentId,new Integer(2880));
						}
						break;
					}
					case 116: {
						// Cases 116, 118, 119 and 120 differ only in the offset: 8640, 11520,
						// 17280 and 2880, that is 3, 4, 6 and 1 times 2880. Like case 114 they
						// pass true, where cases 9 to 22 pass false, and each then triggers event
						// 51.
						Board.applyOffset(world,Globals.currentEntity,8640,true);
						Board.triggerEvent(world,Globals.currentEntity,51,true);
						break;
					}
					case 117: {
						// Value 1 is half the width minus half the counter, each half truncated on
						// its own. For example, width 11520 and counter 5760 give
						// 5760 - 2880 = 2880. The counters entry must be an Integer here; type 117
						// starts it at 0 in initObjectState.
						world.getEntity(Globals.currentId).setValue(1,(int)((2880l*Clock.width(world,Globals.currentId)/5760l)-(2880l*((Integer)Globals.counters.get(Globals.currentId)).intValue()/5760l)),false);
						// Value 2 is reset to 0, and value 3 holds the whole counter, the same
						// counter whose half was taken off value 1.
						world.getEntity(Globals.currentId).setValue(2,0,false);
						world.getEntity(Globals.currentId).setValue(3,((Integer)Globals.counters.get(Globals.currentId)).intValue(),false);
						break;
					}
					case 118: {
						Board.applyOffset(world,Globals.currentEntity,11520,true);
						Board.triggerEvent(world,Globals.currentEntity,51,true);
						break;
					}
					case 119: {
						Board.applyOffset(world,Globals.currentEntity,17280,true);
						Board.triggerEvent(world,Globals.currentEntity,51,true);
						break;
					}
					case 120: {
						Board.applyOffset(world,Globals.currentEntity,2880,true);
						Board.triggerEvent(world,Globals.currentEntity,51,true);
						break;
					}
				}
			}
			// The dirty mark is made after the last component's case has run, whether or not that
			// component had flag 4. It is never made when codes is empty.
			if (!msgFlags) {
				FrameFlagCache.getInstance().markDirty(nextId);
				msgFlags=true;
			}
			size--;
		}
		Globals.currentId=id;
		Globals.lastId=last;
		Globals.spawnList=nextList;
	}

	/**
	 * Sets the starting per-object values for one component type, and restores Globals.currentId
	 * afterwards. Each type fills a fixed set of maps with an Integer or a Container.
	 * clearObjectState clears exactly the same maps for each type, so the two switches must be
	 * kept in step. Effects that cast these entries depend on the kinds stored here.
	 */
	public static final void initObjectState(short type, int id) {
		// n here holds the caller's currentId, not a loop index.
		int n=Globals.currentId;
		Globals.currentId=id;
		// Types with no case, such as 2 or 4, add nothing. Calling again for the same id replaces
		// the entries with new values, so an earlier Container is no longer reachable through
		// these maps.
		switch (type) {
			case 1: {
				Globals.times.put(id,new Integer(0));
				break;
			}
			case 6: {
				Globals.times.put(id,new Integer(0));
				break;
			}
			case 7: {
				Globals.times.put(id,new Integer(0));
				Globals.counters.put(id,new Integer(0));
				Globals.flags.put(id,new Integer(0));
				Globals.states.put(id,new Integer(0));
				Globals.layers.put(id,new Integer(0));
				Globals.ticks.put(id,new Integer(0));
				break;
			}
			case 8: {
				Globals.times.put(id,new Integer(0));
				Globals.counters.put(id,new Integer(0));
				break;
			}
			case 9: {
				// WorldContext.current must be set here, because each Container is built for its
				// world.
				Globals.counters.put(id,new Container(WorldContext.current.world));
				Globals.flags.put(id,new Integer(0));
				Globals.states.put(id,new Integer(0));
				break;
			}
			case 13: {
				Globals.times.put(id,new Integer(0));
				Globals.flags.put(id,new Container(WorldContext.current.world));
				Globals.layers.put(id,new Container(WorldContext.current.world));
				Globals.ticks.put(id,new Integer(0));
				break;
			}
			case 18: {
				// Type 18 starts times at 2880, where most types start it at 0.
				Globals.times.put(id,new Integer(2880));
				Globals.counters.put(id,new Integer(0));
				Globals.states.put(id,new Container(WorldContext.current.world));
				Globals.layers.put(id,new Integer(0));
				break;
			}
			case 19: {
				// Types 19 and 20 store a Container under times, where every other type stores an
				// Integer. Code reading times for these ids therefore gets a Container.
				Globals.times.put(id,new Container(WorldContext.current.world));
				Globals.counters.put(id,new Integer(2880));
				break;
			}
			case 20: {
				Globals.times.put(id,new Container(WorldContext.current.world));
				Globals.counters.put(id,new Integer(2880));
				break;
			}
			case 21: {
				Globals.times.put(id,new Integer(2880));
				Globals.flags.put(id,new Container(WorldContext.current.world));
				break;
			}
			case 22: {
				Globals.times.put(id,new Integer(2880));
				break;
			}
			case 30: {
				Globals.times.put(id,new Integer(0));
				break;
			}
			case 31: {
				Globals.times.put(id,new Integer(0));
				break;
			}
			case 34: {
				Globals.times.put(id,new Integer(0));
				Globals.counters.put(id,new Integer(0));
				break;
			}
			case 48: {
				Globals.times.put(id,new Integer(0));
				Globals.counters.put(id,new Integer(0));
				break;
			}
			case 49: {
				Globals.times.put(id,new Integer(0));
				break;
			}
			case 52: {
				Globals.times.put(id,new Integer(0));
				Globals.counters.put(id,new Integer(2880));
				Globals.flags.put(id,new Integer(0));
				break;
			}
			case 53: {
				Globals.times.put(id,new Integer(0));
				break;
			}
			case 57: {
				Globals.times.put(id,new Integer(0));
				break;
			}
			case 62: {
				Globals.times.put(id,new Integer(0));
				Globals.counters.put(id,new Integer(0));
				break;
			}
			case 63: {
				Globals.counters.put(id,new Container(WorldContext.current.world));
				Globals.flags.put(id,new Integer(0));
				break;
			}
			case 64: {
				Globals.times.put(id,new Integer(0));
				break;
			}
			case 70: {
				Globals.times.put(id,new Integer(0));
				break;
			}
			case 77: {
				Globals.times.put(id,new Integer(0));
				break;
			}
			case 78: {
				Globals.times.put(id,new Integer(0));
				break;
			}
			case 79: {
				// Type 79 starts times at 273600 and flags at 288000, which are 95 and 100 times
				// 2880.
				Globals.times.put(id,new Integer(273600));
				Globals.counters.put(id,new Integer(0));
				Globals.flags.put(id,new Integer(288000));
				Globals.states.put(id,new Integer(0));
				Globals.layers.put(id,new Integer(0));
				break;
			}
			case 82: {
				Globals.times.put(id,new Integer(0));
				break;
			}
			case 83: {
				Globals.times.put(id,new Integer(0));
				break;
			}
			case 84: {
				Globals.times.put(id,new Integer(0));
				break;
			}
			case 96: {
				Globals.times.put(id,new Integer(0));
				break;
			}
			case 97: {
				Globals.times.put(id,new Integer(0));
				break;
			}
			case 98: {
				Globals.times.put(id,new Integer(0));
				break;
			}
			case 103: {
				Globals.times.put(id,new Integer(0));
				break;
			}
			case 110: {
				Globals.times.put(id,new Integer(0));
				Globals.counters.put(id,new Integer(0));
				break;
			}
			case 113: {
				// Type 113 is the only type here that fills tracks.
				Globals.tracks.put(id,new Integer(0));
				break;
			}
			case 114: {
				// Type 114 fills eleven maps, the most of any type. It starts times, flags,
				// spawnTimes and cooldowns at -2880, and ticks at 0, which the case 114 effect
				// raises by 2880 per placement.
				Globals.times.put(id,new Integer(-2880));
				Globals.counters.put(id,new Integer(2880));
				Globals.flags.put(id,new Integer(-2880));
				Globals.layers.put(id,new Container(WorldContext.current.world));
				Globals.ticks.put(id,new Integer(0));
				Globals.spawnTimes.put(id,new Integer(-2880));
				Globals.durations.put(id,new Container(WorldContext.current.world));
				Globals.spans.put(id,new Integer(0));
				Globals.baselines.put(id,new Integer(0));
				Globals.buffers.put(id,new Container(WorldContext.current.world));
				Globals.cooldowns.put(id,new Integer(-2880));
				break;
			}
			case 117: {
				Globals.times.put(id,new Integer(0));
				// Builders that seed counters with 2880 replace this 0 before effects run, and the
				// case 117 effect then reads 2880 instead.
				Globals.counters.put(id,new Integer(0));
				break;
			}
			case 118: {
				// A Container in counters, as type 118 stores it, is the kind the case 13 effect
				// casts when it walks World.lists[9].
				Globals.counters.put(id,new Container(WorldContext.current.world));
				break;
			}
		}
		Globals.currentId=n;
	}

	// Each record starts with its kind: 0 = simple object (3 shorts), 2 = object with size (7 shorts), 3 = object with size and animation (8 shorts); coordinates are scaled by 2880.
	private static int[] decodeSpriteIds(short[] map) {
		final int limit=map.length;
		final int[] ids;
		// A map shorter than 3 shorts gives an empty array, and the builder's loops then do
		// nothing.
		if (limit<3) {
			ids=new int[0];
		} else {
			// map[0] is the record count and sizes the result, so it must match the records that
			// follow. More records overrun the array and throw ArrayIndexOutOfBoundsException,
			// while fewer leave trailing slots at 0.
			ids=new int[map[0]];
			// offset counts filled slots, and n is the index of the next record's kind, starting
			// just after the count.
			int offset=0,n=1;
			while (n<limit) {
				switch (map[n]) {
					case 0: {
						// Kind 0 reads only the type at n+1, and n+=3 skips the record's third
						// short.
						ids[offset]=createSimpleObject(map[n+1]);
						offset++;
						n+=3;
						break;
					}
					case 2: {
						// Coordinate shorts are multiplied as ints, so even 32767 gives 94368960
						// without overflow. persist and spawned are true only for the value 1, so
						// a 2 reads as false.
						ids[offset]=createObjectWithFlags(map[n+1],(map[n+2]*2880),(map[n+3]*2880),(map[n+4]*2880),(map[n+5]==1),(map[n+6]==1));
						offset++;
						n+=7;
						break;
					}
					// For the shorts 1,3,4,10,20,0,1,5,1 the count is 1, and the record creates
					// type 4 at x 28800, y 57600, z 0, persisted, with animation 5 and spawned. n
					// then moves from 1 to 9, the map length, and the loop ends.
					case 3: {
						// Unlike the coordinates, the animation short is passed as-is, without
						// scaling.
						ids[offset]=createObject(map[n+1],(map[n+2]*2880),(map[n+3]*2880),(map[n+4]*2880),(map[n+5]==1),map[n+6],(map[n+7]==1));
						offset++;
						n+=8;
						break;
					}
					default: {
						// Any other kind, 1 included, stops decoding with this exception. A record
						// cut short by the end of the map fails earlier with an index error.
						throw new RuntimeException("Error: Invalid sprite collection definition");
					}
				}
			}
		}
		return ids;
	}

	/**
	 * Creates one object straight from a template, with no position, persist or animation
	 * arguments. It returns the new id, or -1 for -2 and unknown types, and holds Globals.lastId
	 * the same way createObject does.
	 */
	private static int createSimpleObject(int type) {
		int tmp=Globals.lastId;
		Globals.lastId=-1;
		switch (type) {
			case -2: {
				break;
			}
			case 1: {
				Globals.lastId=store.addEntity(Entity.createFromTemplate(Globals.templates[71]));
				break;
			}
			case 5: {
				Globals.lastId=store.addEntity(Entity.createFromTemplate(Globals.templates[74]));
				break;
			}
			case 6: {
				Globals.lastId=store.addEntity(Entity.createFromTemplate(Globals.templates[75]));
				break;
			}
			case 7: {
				Globals.lastId=store.addEntity(Entity.createFromTemplate(Globals.templates[76]));
				break;
			}
			case 8: {
				Globals.lastId=store.addEntity(Entity.createFromTemplate(Globals.templates[77]));
				break;
			}
			case 25: {
				Globals.lastId=store.addEntity(Entity.createFromTemplate(Globals.templates[90]));
				break;
			}
			default: {
				return -1;
			}
		}
		int ret=Globals.lastId;
		Globals.lastId=tmp;
		return ret;
	}

	/**
	 * Builds the farm scene from record 18. Only record 2 gets a sprite set, spriteIds[34], the
	 * one spawned type 27 boxes get, and records 0 to 3 get effects.
	 */
	public static final void buildFarmScene() {
		World world=WorldContext.current.world;
		Board.setSize(240,400);
		Board.setBackground(0xFFFFFFFF);
		Board.prepare(world);
		Board.bindWorld(world);
		int size,list[];
		list=decodeSpriteIds(Globals.scenes[18]);
		size=list.length;
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			switch (n) {
				case 2: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[34]);
					break;
				}
			}
		}
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			switch (n) {
				case 0:
				case 1:
				case 2:
				case 3: {
					applyObjectEffects(Globals.lastId);
					break;
				}
			}
		}
		WorldContext.current.start();
	}

	/**
	 * Undoes initObjectState for one type by removing the same map entries for id; unlike
	 * initObjectState, it leaves Globals.currentId alone. Only the map entries go: a removed
	 * Container is not released or changed here, and types with no case remove nothing.
	 */
	public static final void clearObjectState( short type, int id) {
		switch (type) {
			case 1: {
				Globals.times.remove(id);
				break;
			}
			case 6: {
				Globals.times.remove(id);
				break;
			}
			case 7: {
				Globals.times.remove(id);
				Globals.counters.remove(id);
				Globals.flags.remove(id);
				Globals.states.remove(id);
				Globals.layers.remove(id);
				Globals.ticks.remove(id);
				break;
			}
			case 8: {
				Globals.times.remove(id);
				Globals.counters.remove(id);
				break;
			}
			case 9: {
				Globals.counters.remove(id);
				Globals.flags.remove(id);
				Globals.states.remove(id);
				break;
			}
			case 13: {
				Globals.times.remove(id);
				Globals.flags.remove(id);
				Globals.layers.remove(id);
				Globals.ticks.remove(id);
				break;
			}
			case 18: {
				Globals.times.remove(id);
				Globals.counters.remove(id);
				Globals.states.remove(id);
				Globals.layers.remove(id);
				break;
			}
			case 19: {
				Globals.times.remove(id);
				Globals.counters.remove(id);
				break;
			}
			case 20: {
				Globals.times.remove(id);
				Globals.counters.remove(id);
				break;
			}
			case 21: {
				Globals.times.remove(id);
				Globals.flags.remove(id);
				break;
			}
			case 22: {
				Globals.times.remove(id);
				break;
			}
			case 30: {
				Globals.times.remove(id);
				break;
			}
			case 31: {
				Globals.times.remove(id);
				break;
			}
			case 34: {
				Globals.times.remove(id);
				Globals.counters.remove(id);
				break;
			}
			case 48: {
				Globals.times.remove(id);
				Globals.counters.remove(id);
				break;
			}
			case 49: {
				Globals.times.remove(id);
				break;
			}
			case 52: {
				Globals.times.remove(id);
				Globals.counters.remove(id);
				Globals.flags.remove(id);
				break;
			}
			case 53: {
				Globals.times.remove(id);
				break;
			}
			case 57: {
				Globals.times.remove(id);
				break;
			}
			case 62: {
				Globals.times.remove(id);
				Globals.counters.remove(id);
				break;
			}
			case 63: {
				Globals.counters.remove(id);
				Globals.flags.remove(id);
				break;
			}
			case 64: {
				Globals.times.remove(id);
				break;
			}
			case 70: {
				Globals.times.remove(id);
				break;
			}
			case 77: {
				Globals.times.remove(id);
				break;
			}
			case 78: {
				Globals.times.remove(id);
				break;
			}
			case 79: {
				Globals.times.remove(id);
				Globals.counters.remove(id);
				Globals.flags.remove(id);
				Globals.states.remove(id);
				Globals.layers.remove(id);
				break;
			}
			case 82: {
				Globals.times.remove(id);
				break;
			}
			case 83: {
				Globals.times.remove(id);
				break;
			}
			case 84: {
				Globals.times.remove(id);
				break;
			}
			case 96: {
				Globals.times.remove(id);
				break;
			}
			case 97: {
				Globals.times.remove(id);
				break;
			}
			case 98: {
				Globals.times.remove(id);
				break;
			}
			case 103: {
				Globals.times.remove(id);
				break;
			}
			case 110: {
				Globals.times.remove(id);
				Globals.counters.remove(id);
				break;
			}
			case 113: {
				Globals.tracks.remove(id);
				break;
			}
			case 114: {
				Globals.times.remove(id);
				Globals.counters.remove(id);
				Globals.flags.remove(id);
				Globals.layers.remove(id);
				Globals.ticks.remove(id);
				Globals.spawnTimes.remove(id);
				Globals.durations.remove(id);
				Globals.spans.remove(id);
				Globals.baselines.remove(id);
				Globals.buffers.remove(id);
				Globals.cooldowns.remove(id);
				break;
			}
			case 117: {
				Globals.times.remove(id);
				Globals.counters.remove(id);
				break;
			}
			case 118: {
				Globals.counters.remove(id);
				break;
			}
		}
	}

	/**
	 * Builds the town scene from record 17. Sprite set 14 goes to records 3 to 14, 23, 25 to 32,
	 * 39 and 40, and set 30 to record 22. Effects run once for each of records 0 to 43.
	 */
	public static final void buildTownScene() {
		World world=WorldContext.current.world;
		Board.setSize(240,400);
		Board.setBackground(0xFFFFFFFF);
		Board.prepare(world);
		Board.bindWorld(world);
		int size,list[];
		list=decodeSpriteIds(Globals.scenes[17]);
		size=list.length;
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			if (n>=3 && n<=14) {
				world.getEntity(Globals.lastId).attach(Globals.spriteIds[14]);
			}
			if (n>=25 && n<=32) {
				world.getEntity(Globals.lastId).attach(Globals.spriteIds[14]);
			}
			switch (n) {
				case 22: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[30]);
					break;
				}
				case 23:
				case 39:
				case 40: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[14]);
					break;
				}
			}
		}
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			// The two ranges and case 21 do not overlap, so no record gets effects twice. Record
			// 21 is split out only to set layer 2 after its effects.
			if (n>=0 && n<=20) {
				applyObjectEffects(Globals.lastId);
			}
			if (n>=22 && n<=43) {
				applyObjectEffects(Globals.lastId);
			}
			switch (n) {
				case 21: {
					applyObjectEffects(Globals.lastId);
					// The entity is read again after applyObjectEffects because that call leaves
					// Globals.currentEntity pointing at whatever it last handled.
					Globals.currentEntity=world.getEntity(Globals.currentId);
					Board.setLayer(Globals.currentEntity,2);
					break;
				}
			}
		}
		// The same signal, Integer.MAX_VALUE on channel 3, is posted after all effects and
		// before start in every scene that has one. The house, farm, shrine, tower, gate,
		// plains and village scenes add none.
		Board.postEvent(3,Integer.MAX_VALUE,1,true);
		WorldContext.current.start();
	}

	/**
	 * Builds the forest scene from record 16. Records 3, 4 and 11 to 16 get set 14, records 17 to
	 * 27 set 33, records 28 to 47 set 32, and record 10 set 30. Sets 33 and 32 are the ones
	 * spawned regular types 24 and 23 get, and records 0 to 50 all get effects.
	 */
	public static final void buildForestScene() {
		World world=WorldContext.current.world;
		Board.setSize(240,400);
		Board.setBackground(0xFFFFFFFF);
		Board.prepare(world);
		Board.bindWorld(world);
		int size,list[];
		list=decodeSpriteIds(Globals.scenes[16]);
		size=list.length;
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			if (n>=11 && n<=16) {
				world.getEntity(Globals.lastId).attach(Globals.spriteIds[14]);
			}
			if (n>=17 && n<=27) {
				world.getEntity(Globals.lastId).attach(Globals.spriteIds[33]);
			}
			if (n>=28 && n<=47) {
				world.getEntity(Globals.lastId).attach(Globals.spriteIds[32]);
			}
			switch (n) {
				case 3:
				case 4: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[14]);
					break;
				}
				case 10: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[30]);
					break;
				}
			}
		}
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			if (n>=0 && n<=50) {
				applyObjectEffects(Globals.lastId);
			}
		}
		Board.postEvent(3,Integer.MAX_VALUE,1,true);
		WorldContext.current.start();
	}

	/**
	 * Builds the lake scene from record 15, with positional sets 14, 32, 33 and 30 and effects on
	 * records 0 to 26. Records 0 to 2, 9 to 14, 25 and 26 get no set.
	 */
	public static final void buildLakeScene() {
		World world=WorldContext.current.world;
		Board.setSize(240,400);
		Board.setBackground(0xFFFFFFFF);
		Board.prepare(world);
		Board.bindWorld(world);
		int size,list[];
		list=decodeSpriteIds(Globals.scenes[15]);
		size=list.length;
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			switch (n) {
				case 3:
				case 4:
				case 7:
				case 8:
				case 21:
				case 22:
				case 23:
				case 24: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[14]);
					break;
				}
				case 5:
				case 19:
				case 20: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[32]);
					break;
				}
				case 6:
				case 16:
				case 17:
				case 18: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[33]);
					break;
				}
				case 15: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[30]);
					break;
				}
			}
		}
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			if (n>=0 && n<=26) {
				applyObjectEffects(Globals.lastId);
			}
		}
		Board.postEvent(3,Integer.MAX_VALUE,1,true);
		WorldContext.current.start();
	}

	/**
	 * Builds the ruins scene from record 14. Records 2 and 24 are seeded and layered during the
	 * sprite pass instead of receiving a set, and effects run for records 0 to 50.
	 */
	public static final void buildRuinsScene() {
		World world=WorldContext.current.world;
		Board.setSize(240,400);
		Board.setBackground(0xFFFFFFFF);
		Board.prepare(world);
		Board.bindWorld(world);
		int size,list[];
		list=decodeSpriteIds(Globals.scenes[14]);
		size=list.length;
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			if (n>=43 && n<=48) {
				world.getEntity(Globals.lastId).attach(Globals.spriteIds[14]);
			}
			if (n>=33 && n<=39) {
				// Set 12 is the one spawned type 22 boxes get, and set 13, used for records 40 to
				// 42, is the one type 20 boxes get.
				world.getEntity(Globals.lastId).attach(Globals.spriteIds[12]);
			}
			switch (n) {
				case 2:
				case 24: {
					// The counter is seeded with 2880 in the sprite pass, so the effects pass
					// sees it. This overwrites any value initObjectState stored for this id.
					Globals.counters.put(Globals.currentId,new Integer(2880));
					Globals.currentEntity=world.getEntity(Globals.currentId);
					Board.setLayer(Globals.currentEntity,2);
					break;
				}
				case 4:
				case 5: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[14]);
					break;
				}
				case 21: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[30]);
					break;
				}
				case 40:
				case 41:
				case 42: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[13]);
					break;
				}
			}
		}
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			if (n>=0 && n<=50) {
				applyObjectEffects(Globals.lastId);
			}
		}
		Board.postEvent(3,Integer.MAX_VALUE,1,true);
		WorldContext.current.start();
	}

	/**
	 * Builds the cave scene from record 13. Set 14 goes on records 3 to 10, set 13 on records 30
	 * to 40 and set 30 on record 22, with effects on records 0 to 41.
	 */
	public static final void buildCaveScene() {
		World world=WorldContext.current.world;
		Board.setSize(240,400);
		Board.setBackground(0xFFFFFFFF);
		Board.prepare(world);
		Board.bindWorld(world);
		int size,list[];
		list=decodeSpriteIds(Globals.scenes[13]);
		size=list.length;
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			if (n>=3 && n<=10) {
				world.getEntity(Globals.lastId).attach(Globals.spriteIds[14]);
			}
			if (n>=30 && n<=40) {
				world.getEntity(Globals.lastId).attach(Globals.spriteIds[13]);
			}
			switch (n) {
				case 22: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[30]);
					break;
				}
			}
		}
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			if (n>=0 && n<=41) {
				applyObjectEffects(Globals.lastId);
			}
		}
		Board.postEvent(3,Integer.MAX_VALUE,1,true);
		WorldContext.current.start();
	}

	/**
	 * Builds the hill scene from record 12. Records 64 and 65 get set 31, the one spawned type 16
	 * boxes get, and effects cover records 0 to 65; a shorter record just ends the loop early.
	 */
	public static final void buildHillScene() {
		World world=WorldContext.current.world;
		Board.setSize(240,400);
		Board.setBackground(0xFFFFFFFF);
		Board.prepare(world);
		Board.bindWorld(world);
		int size,list[];
		list=decodeSpriteIds(Globals.scenes[12]);
		size=list.length;
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			switch (n) {
				case 2:
				case 3:
				case 4:
				case 5:
				case 12:
				case 13: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[14]);
					break;
				}
				case 10: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[30]);
					break;
				}
				case 64:
				case 65: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[31]);
					break;
				}
			}
		}
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			if (n>=0 && n<=65) {
				applyObjectEffects(Globals.lastId);
			}
		}
		Board.postEvent(3,Integer.MAX_VALUE,1,true);
		WorldContext.current.start();
	}

	/**
	 * Builds the castle scene from record 11. Record 55 is seeded and put on layer 2 before
	 * effects, while record 56 gets layer 2 only after its effects. Records 0 to 70 each get
	 * effects once.
	 */
	public static final void buildCastleScene() {
		World world=WorldContext.current.world;
		Board.setSize(240,400);
		Board.setBackground(0xFFFFFFFF);
		Board.prepare(world);
		Board.bindWorld(world);
		int size,list[];
		list=decodeSpriteIds(Globals.scenes[11]);
		size=list.length;
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			if (n>=2 && n<=11) {
				world.getEntity(Globals.lastId).attach(Globals.spriteIds[14]);
			}
			if (n>=13 && n<=36) {
				world.getEntity(Globals.lastId).attach(Globals.spriteIds[14]);
			}
			switch (n) {
				case 41:
				case 42:
				case 43: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[14]);
					break;
				}
				case 44: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[30]);
					break;
				}
				case 55: {
					// With the counter at 2880, a case 117 component on this object sets value 1
					// to half its width minus 1440. A width of 5760 gives 2880 - 1440 = 1440.
					Globals.counters.put(Globals.currentId,new Integer(2880));
					Globals.currentEntity=world.getEntity(Globals.currentId);
					Board.setLayer(Globals.currentEntity,2);
					break;
				}
				case 68:
				case 69: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[31]);
					break;
				}
			}
		}
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			if (n>=0 && n<=55) {
				applyObjectEffects(Globals.lastId);
			}
			if (n>=57 && n<=70) {
				applyObjectEffects(Globals.lastId);
			}
			switch (n) {
				case 56: {
					applyObjectEffects(Globals.lastId);
					Globals.currentEntity=world.getEntity(Globals.currentId);
					Board.setLayer(Globals.currentEntity,2);
					break;
				}
			}
		}
		Board.postEvent(3,Integer.MAX_VALUE,1,true);
		WorldContext.current.start();
	}

	/**
	 * Builds the market scene from record 10. Records 34 and 36 get layer 2 after their effects,
	 * and 35 gets only effects. Together with the two ranges, every record from 0 to 46 gets
	 * effects exactly once.
	 */
	public static final void buildMarketScene() {
		World world=WorldContext.current.world;
		Board.setSize(240,400);
		Board.setBackground(0xFFFFFFFF);
		Board.prepare(world);
		Board.bindWorld(world);
		int size,list[];
		list=decodeSpriteIds(Globals.scenes[10]);
		size=list.length;
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			if (n>=3 && n<=15) {
				world.getEntity(Globals.lastId).attach(Globals.spriteIds[14]);
			}
			switch (n) {
				case 24: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[30]);
					break;
				}
				case 26:
				case 39:
				case 40:
				case 41:
				case 42: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[14]);
					break;
				}
				case 44:
				case 45: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[31]);
					break;
				}
			}
		}
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			if (n>=0 && n<=33) {
				applyObjectEffects(Globals.lastId);
			}
			if (n>=37 && n<=46) {
				applyObjectEffects(Globals.lastId);
			}
			switch (n) {
				case 34:
				case 36: {
					applyObjectEffects(Globals.lastId);
					Globals.currentEntity=world.getEntity(Globals.currentId);
					Board.setLayer(Globals.currentEntity,2);
					break;
				}
				case 35: {
					applyObjectEffects(Globals.lastId);
					break;
				}
			}
		}
		Board.postEvent(3,Integer.MAX_VALUE,1,true);
		WorldContext.current.start();
	}

	/**
	 * Builds the harbor scene from record 9. The range 5 to 23 and the cases 0 to 4 are disjoint,
	 * so each of records 0 to 23 runs effects once, and record 4 then goes to layer 2.
	 */
	public static final void buildHarborScene() {
		World world=WorldContext.current.world;
		Board.setSize(240,400);
		Board.setBackground(0xFFFFFFFF);
		Board.prepare(world);
		Board.bindWorld(world);
		int size,list[];
		list=decodeSpriteIds(Globals.scenes[9]);
		size=list.length;
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			switch (n) {
				case 3:
				case 13:
				case 15:
				case 16: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[14]);
					break;
				}
				case 17:
				case 18:
				case 19:
				case 21: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[12]);
					break;
				}
				case 20: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[30]);
					break;
				}
			}
		}
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			if (n>=5 && n<=23) {
				applyObjectEffects(Globals.lastId);
			}
			switch (n) {
				case 0:
				case 1:
				case 2:
				case 3: {
					applyObjectEffects(Globals.lastId);
					break;
				}
				case 4: {
					applyObjectEffects(Globals.lastId);
					Globals.currentEntity=world.getEntity(Globals.currentId);
					Board.setLayer(Globals.currentEntity,2);
					break;
				}
			}
		}
		Board.postEvent(3,Integer.MAX_VALUE,1,true);
		WorldContext.current.start();
	}

	/**
	 * Builds the temple scene from record 8. Record 6 is seeded and layered in the sprite pass,
	 * records 18 and 19 get set 13, records 21 and 22 get set 31, and records 0 to 23 get effects.
	 */
	public static final void buildTempleScene() {
		World world=WorldContext.current.world;
		Board.setSize(240,400);
		Board.setBackground(0xFFFFFFFF);
		Board.prepare(world);
		Board.bindWorld(world);
		int size,list[];
		list=decodeSpriteIds(Globals.scenes[8]);
		size=list.length;
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			switch (n) {
				case 3:
				case 5:
				case 16:
				case 17: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[14]);
					break;
				}
				case 4: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[30]);
					break;
				}
				case 6: {
					// Same seeding as in the other scenes, but this one reads the entity through
					// Globals.lastId, which equals currentId at this point.
					Globals.counters.put(Globals.currentId,new Integer(2880));
					Globals.currentEntity=world.getEntity(Globals.lastId);
					Board.setLayer(Globals.currentEntity,2);
					break;
				}
				case 18:
				case 19: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[13]);
					break;
				}
				case 21:
				case 22: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[31]);
					break;
				}
			}
		}
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			if (n>=0 && n<=23) {
				applyObjectEffects(Globals.lastId);
			}
		}
		Board.postEvent(3,Integer.MAX_VALUE,1,true);
		WorldContext.current.start();
	}

	/**
	 * Builds the desert scene from record 7. Records 0 to 20 each get effects once, and record 9
	 * is put on layer 2 after its effects.
	 */
	public static final void buildDesertScene() {
		World world=WorldContext.current.world;
		Board.setSize(240,400);
		Board.setBackground(0xFFFFFFFF);
		Board.prepare(world);
		Board.bindWorld(world);
		int size,list[];
		list=decodeSpriteIds(Globals.scenes[7]);
		size=list.length;
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			switch (n) {
				case 3:
				case 4: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[31]);
					break;
				}
				case 5:
				case 6:
				case 7:
				case 8: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[14]);
					break;
				}
				case 14: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[30]);
					break;
				}
			}
		}
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			if (n>=0 && n<=8) {
				applyObjectEffects(Globals.lastId);
			}
			if (n>=10 && n<=20) {
				applyObjectEffects(Globals.lastId);
			}
			switch (n) {
				case 9: {
					applyObjectEffects(Globals.lastId);
					Globals.currentEntity=world.getEntity(Globals.currentId);
					Board.setLayer(Globals.currentEntity,2);
					break;
				}
			}
		}
		Board.postEvent(3,Integer.MAX_VALUE,1,true);
		WorldContext.current.start();
	}

	/**
	 * Builds the mine scene from record 6. Records 0 to 29 each get effects once; record 24 then
	 * goes to layer 2, and records 27 and 28 carry set 31 from the first pass.
	 */
	public static final void buildMineScene() {
		World world=WorldContext.current.world;
		Board.setSize(240,400);
		Board.setBackground(0xFFFFFFFF);
		Board.prepare(world);
		Board.bindWorld(world);
		int size,list[];
		list=decodeSpriteIds(Globals.scenes[6]);
		size=list.length;
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			switch (n) {
				case 3:
				case 4:
				case 8:
				case 9: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[14]);
					break;
				}
				case 6: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[30]);
					break;
				}
				case 27:
				case 28: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[31]);
					break;
				}
			}
		}
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			if (n>=0 && n<=23) {
				applyObjectEffects(Globals.lastId);
			}
			switch (n) {
				case 24: {
					applyObjectEffects(Globals.lastId);
					Globals.currentEntity=world.getEntity(Globals.currentId);
					Board.setLayer(Globals.currentEntity,2);
					break;
				}
				case 25:
				case 26:
				case 27:
				case 28:
				case 29: {
					applyObjectEffects(Globals.lastId);
					break;
				}
			}
		}
		Board.postEvent(3,Integer.MAX_VALUE,1,true);
		WorldContext.current.start();
	}

	/**
	 * Builds the bridge scene from record 5, with effects run once for each of records 0 to 21.
	 */
	public static final void buildBridgeScene() {
		World world=WorldContext.current.world;
		Board.setSize(240,400);
		Board.setBackground(0xFFFFFFFF);
		Board.prepare(world);
		Board.bindWorld(world);
		int size,list[];
		list=decodeSpriteIds(Globals.scenes[5]);
		size=list.length;
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			switch (n) {
				case 3:
				case 4:
				case 5:
				case 6: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[14]);
					break;
				}
				case 7: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[14]);
					// Here layer 2 is set during the sprite pass, before effects, while object 8
					// gets its layer only after its effects.
					Globals.currentEntity=world.getEntity(Globals.lastId);
					Board.setLayer(Globals.currentEntity,2);
					break;
				}
				case 17: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[30]);
					break;
				}
				case 20: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[31]);
					break;
				}
			}
		}
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			if (n>=0 && n<=7) {
				applyObjectEffects(Globals.lastId);
			}
			if (n>=9 && n<=21) {
				applyObjectEffects(Globals.lastId);
			}
			switch (n) {
				case 8: {
					applyObjectEffects(Globals.lastId);
					Globals.currentEntity=world.getEntity(Globals.currentId);
					Board.setLayer(Globals.currentEntity,2);
					break;
				}
			}
		}
		Board.postEvent(3,Integer.MAX_VALUE,1,true);
		WorldContext.current.start();
	}

	/**
	 * Builds the shrine scene from record 4. After the first loop, Globals.currentId and lastId
	 * hold the last decoded id until the second loop resets them.
	 */
	public static final void buildShrineScene() {
		World world=WorldContext.current.world;
		Board.setSize(240,400);
		Board.setBackground(0xFFFFFFFF);
		Board.prepare(world);
		Board.bindWorld(world);
		int size,list[];
		list=decodeSpriteIds(Globals.scenes[4]);
		size=list.length;
		// This loop only walks the ids; no sprite set is attached in this scene. Only object 0 gets
		// effects below.
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
		}
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			switch (n) {
				case 0: {
					applyObjectEffects(Globals.lastId);
					break;
				}
			}
		}
		WorldContext.current.start();
	}

	/**
	 * Builds the tower scene from record 3, in the same shape as the shrine and gate scenes: a
	 * first pass that attaches nothing, then effects on record 0 only. An empty record leaves both
	 * loops idle, and the scene starts with nothing placed.
	 */
	public static final void buildTowerScene() {
		World world=WorldContext.current.world;
		Board.setSize(240,400);
		Board.setBackground(0xFFFFFFFF);
		Board.prepare(world);
		Board.bindWorld(world);
		int size,list[];
		list=decodeSpriteIds(Globals.scenes[3]);
		size=list.length;
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
		}
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			switch (n) {
				case 0: {
					applyObjectEffects(Globals.lastId);
					break;
				}
			}
		}
		WorldContext.current.start();
	}

	/**
	 * Builds the gate scene from record 2; only record 0 gets effects.
	 */
	public static final void buildGateScene() {
		World world=WorldContext.current.world;
		Board.setSize(240,400);
		Board.setBackground(0xFFFFFFFF);
		Board.prepare(world);
		Board.bindWorld(world);
		int size,list[];
		list=decodeSpriteIds(Globals.scenes[2]);
		size=list.length;
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
		}
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			switch (n) {
				case 0: {
					applyObjectEffects(Globals.lastId);
					break;
				}
			}
		}
		WorldContext.current.start();
	}

	/**
	 * Builds the plains scene from record 1 on a 500 by 500 board, the only square size used, and
	 * records 0 to 6 get effects.
	 */
	public static final void buildPlainsScene() {
		World world=WorldContext.current.world;
		Board.setSize(500,500);
		Board.setBackground(0xFFFFFFFF);
		Board.prepare(world);
		Board.bindWorld(world);
		int size,list[];
		list=decodeSpriteIds(Globals.scenes[1]);
		size=list.length;
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
		}
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			if (n>=0 && n<=5) {
				applyObjectEffects(Globals.lastId);
			}
			switch (n) {
				case 6: {
					applyObjectEffects(Globals.lastId);
					Globals.currentEntity=world.getEntity(Globals.currentId);
					// Record 6 is read again after its effects, then gets event 3 and its x set.
					// Its y is left as placed, unlike component 111, which also sets y to 302400.
					// A width of 11520 gives 345600 - 5760 = 339840.
					Board.triggerEvent(world,Globals.currentEntity,3,true);
					// Uses the same x formula as component 111: 345600 minus half the width,
					// truncated.
					Board.setX(Globals.currentEntity,(int)(345600l - (2880l*Clock.width(world,Globals.currentId)/5760l)));
					break;
				}
			}
		}
		WorldContext.current.start();
	}

	/**
	 * Builds the village scene from record 0, the only scene on a 240 by 320 board and with a
	 * different background value. Record 1 gets set 29, the one spawned type 3 boxes get, and
	 * record 0 gets effects only.
	 */
	public static final void buildVillageScene() {
		World world=WorldContext.current.world;
		Board.setSize(240,320);
		Board.setBackground(0xFF000000);
		Board.prepare(world);
		Board.bindWorld(world);
		int size,list[];
		list=decodeSpriteIds(Globals.scenes[0]);
		size=list.length;
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			switch (n) {
				case 1: {
					world.getEntity(Globals.lastId).attach(Globals.spriteIds[29]);
					break;
				}
			}
		}
		for (int n=0;n<size;n++) {
			Globals.currentId=Globals.lastId=list[n];
			switch (n) {
				case 0: {
					applyObjectEffects(Globals.lastId);
					break;
				}
				case 1: {
					applyObjectEffects(Globals.lastId);
					Globals.currentEntity=world.getEntity(Globals.currentId);
					// Deactivating after the effects means any activation made by the object's own
					// components, such as case 22's, does not last for this record.
					Board.setActive(Globals.currentEntity,false);
					break;
				}
			}
		}
		WorldContext.current.start();
	}

}
