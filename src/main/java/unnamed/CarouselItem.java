/*
 * Attaches an animated item to a Combatant owner and lets the numeric kind choose its lifetime,
 * position, frame set and behaviour. Construction stores owner and kind, then sets the lifetime,
 * places the item relative to the owner and selects the frame set. render re-places kinds 3 to 5
 * on the owner each frame. Kind 7 also draws a companion item and, in update, damages the owner
 * when tryTrigger finds the owner free and in range. onIdle and release end the item: release
 * clears active, drops the item from the owner's status effect list and forgets the owner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CarouselItem extends AnimatedSprite {
   /**
    * Lifetime in milliseconds, counted from stateTime; 0 means isExpired never reports true.
    */
   public long duration;
   public Combatant owner;
   /**
    * Companion item, created only for kind 7 as kind 38 on frame 1; it shares this item's owner
    * and is drawn and released through this item.
    */
   private CarouselItem nextItem;
   public byte kind;

   public CarouselItem(GameScreen screen, Combatant owner, byte frame, byte kind) {
      super(screen);
      this.owner = owner;
      this.kind = kind;
      this.setFrame(frame);
      this.initByKind();
   }

   private void setFrame(byte frame) {
      this.animId = frame;
   }

   private void initByKind() {
      // Only kinds 3 and 100 get a 10000 ms lifetime, so only they can expire by time. Kind 100 is
      // not placed on the owner.
      switch(this.kind) {
      case 3:
         duration = 10000L;
         this.placeByKind();
         break;
      case 4:
      case 5:
      case 6:
      case 38:
      case 39:
      case 40:
         duration = 0L;
         this.placeByKind();
         break;
      case 7:
         duration = 0L;
         this.placeByKind();
         this.nextItem = new CarouselItem(this.game, this.owner, (byte)1, (byte)38);
         break;
      case 100:
         duration = 10000L;
         break;
      default:
         duration = 0L;
      }

      this.stateTime = System.currentTimeMillis();
      this.applyState(this.game);
   }

   public static boolean isSpecial(int kind) {
      switch(kind) {
      case 7:
         return true;
      default:
         return false;
      }
   }

   private void placeByKind() {
      // Kinds not listed here, such as 0 to 2 and 100, keep whatever position they already have.
      // Example: an owner at (100, 200) puts kind 39 at (132, 131) and kind 40 at (132, 161).
      switch(this.kind) {
      case 3:
         this.setX(this.owner.getX());
         this.setY((short)(this.owner.getY() - 28));
         break;
      case 4:
      case 5:
      case 6:
      case 7:
      case 38:
         this.setX(this.owner.getX());
         this.setY(this.owner.getY());
         break;
      case 39:
         this.setX(this.owner.getX() + 32);
         this.setY(this.owner.getY() - 69);
         break;
      case 40:
         this.setX(this.owner.getX() + 32);
         this.setY(this.owner.getY() - 39);
      }

   }

   public final boolean isExpired() {
      // The comparison is strict: with duration 10000 and stateTime 5000, the item is expired at
      // time 15001 but not at 15000.
      return duration == 0L?false:System.currentTimeMillis() - this.stateTime > duration;
   }

   public final void render(GameScreen screen, Graphics graphics) {
      switch(this.kind) {
      case 0:
      case 1:
      case 2:
      case 6:
      case 38:
      case 39:
      case 40:
         super.render(screen, graphics);
         break;
      case 3:
      case 4:
      case 5:
         // Kinds 3 to 5 are re-placed every frame so they follow the owner's current position.
         this.placeByKind();
         super.render(screen, graphics);
         break;
      case 7:
         super.render(screen, graphics);
         // The companion is put on this item's frame index so both animations stay in step.
         this.nextItem.setFrame((int) this.frameIndex);
         this.nextItem.render(screen, graphics);
      }

   }

   public final void paintRow(Graphics graphics, int x, int y, byte frameSet, int frame) {
      this.setFrameSet(frameSet);
      this.setFrame(frame);

      for(int column = 0; column < 4; ++column) {
         // Draws four copies 60 pixels apart, starting 30 pixels right of x and 160 below y; for x
         // = 0 they land at 30, 90, 150 and 210.
         this.currentAnimation().draw(graphics, 30 + x + 60 * column, y + 160);
      }

   }

   public final void update(GameScreen screen) {
      // Neither kind 7 case ends with break. On frame 4 the shake and flash run and the trigger
      // check still follows, and kind 7 then continues into super.update, so the trigger is tested
      // on every update.
      switch(this.kind) {
      case 7:
         switch(this.currentAnimation().frame) {
         case 4:
            screen.setShakeTimer(2);
            screen.world.startFlash(true, 1);
         default:
            if (this.tryTrigger()) {
               this.applyStageEffects();
            }
         }
      default:
         super.update(screen);
      }
   }

   /**
    * Used by applyStageEffects as the HP amount removed from the owner.
    */
   private short getSpeed() {
      switch(this.kind) {
      case 7:
         return 1050;
      default:
         return 1;
      }
   }

   /**
    * Used by applyStageEffects as the owner's stun timer value.
    */
   private byte getStepSize() {
      switch(this.kind) {
      case 7:
         return 3;
      default:
         return 1;
      }
   }

   private void applyStageEffects() {
      // Only kind 7 reaches this method, so the owner loses 1050 HP and gets a stun timer of 3.
      this.owner.changeHp(-this.getSpeed());
      this.owner.setStunTimer(this.getStepSize());
      this.owner.setPhase(this.game, (byte)0, false);
      this.owner.setMode(this.game, (byte)3, true);
      this.owner.addStatusEffect(4);
      this.owner.addStatusEffect(5);
   }

   private boolean tryTrigger() {
      if (this.owner != null && this.owner.isFree()) {
         return this.owner.isInRange(Combatant.BODY_BOX, this, MOVE_BOX);
      } else {
         return false;
      }
   }

   /**
    * Kind 6 also removes the owner, and kind 7 also releases its companion. Every path ends in
    * release.
    */
   public final void onIdle(GameScreen screen) {
      switch(this.kind) {
      case 6:
         this.owner.remove();
         break;
      case 7:
         if (this.nextItem != null) {
            this.nextItem.release();
         }
         break;
      default:
         this.release();
         // Returning here keeps the default path from reaching the release below, so each path
         // releases once.
         return;
      }

      this.release();
   }

   public final void applyState(GameScreen screen) {
      switch(this.kind) {
      case 100:
         break;
      default:
         // The kind doubles as the frame set index; kind 100 keeps its current frame set.
         this.setFrameSet(this.kind);
      }

   }

   /**
    * Reads owner before clearing it, so callers must not null owner first. After release,
    * tryTrigger always returns false.
    */
   public final void release() {
      this.active = false;
      if (this.owner.getStatusEffects().contains(this)) {
         this.owner.getStatusEffects().removeElement(this);
      }

      this.owner = null;
   }
}
