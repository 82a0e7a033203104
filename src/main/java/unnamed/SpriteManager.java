/*
 * Caches character sprites and map sprites by numeric id. Each is loaded on first request from a
 * .sprite data file and a .png image named by the id's entry in spriteNames or mapNames. Loaded
 * entries are marked keepLoaded and stay cached until released one at a time or by releaseAll,
 * which also clears Sprite's shared data. It also plays a short tone through the media Manager
 * when music is on.
 */
package unnamed;

import javax.microedition.media.Manager;

public final class SpriteManager {
    /**
     * Index is the sprite id; the character cache has one slot per entry.
     */
    public static final String[] spriteNames = new String[]{"hero0", "hero1", "shijiu", "goutouren", "magic", "effect", "conser", "armer", "langAttack1", "zhitianshi", "she", "shizijun", "gouxiong", "damodaoshi", "niutouren", "rongyanguai", "momo", "down", "switchMap", "screenGoods", "laoli", "xiaoru", "xiaotian", "long", "yanshijuren", "yingshennvyao", "shici", "shenjian", "", ""};
    public static final String[] mapNames = new String[]{"skyCity", "city", "jiaotang", "armShop", "goodsShop", "screenBuild"};
    private Sprite[] spriteCache;
    private Sprite[] mapCache;

    public SpriteManager() {
        // Sized 30 to match spriteNames; map slots follow the length of mapNames.
        this.spriteCache = new Sprite[30];
        this.mapCache = new Sprite[mapNames.length];
    }

    public final Sprite getSprite(byte spriteId) {
        if (this.spriteCache[spriteId] == null) {
            this.loadSprite(spriteId);
        }
        if (this.spriteCache[spriteId] == null) {
            // If the load left the slot empty, the call retries by recursing.
            return this.getSprite(spriteId);
        }
        return this.spriteCache[spriteId];
    }

    public final void loadSprite(byte spriteId) {
        // Id 0 gives "/hero0.sprite" and "/hero0.png".
        String spritePackage = new StringBuffer().append("/").append(spriteNames[spriteId]).append(".sprite").toString();
        String spriteImage = new StringBuffer().append("/").append(spriteNames[spriteId]).append(".png").toString();
        this.spriteCache[spriteId] = new Sprite(spritePackage, spriteImage);
        this.spriteCache[spriteId].keepLoaded = true;
    }

    /**
     * A short tone, high for id 0 and low for any other, while music is on.
     */
    public final void playSound(byte soundId) {
        if (LogoScene.musicEnabled) {
            try {
                // playTone takes a MIDI note, a duration in ms and a volume from 0 to 100, here
                // note 84 or 60 for 200 ms at volume 80. Failures are only logged.
                Manager.playTone(soundId == 0 ? 84 : 60, 200, 80);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void releaseSprite(byte spriteId) {
        if (this.spriteCache[spriteId] != null) {
            // Release first, then null the slot so that the next getSprite reloads it.
            this.spriteCache[spriteId].release();
            this.spriteCache[spriteId] = null;
        }
    }

    public final Sprite getMapSprite(byte mapId) {
        if (this.mapCache[mapId] == null) {
            this.loadMapSprite(mapId);
        }
        if (this.mapCache[mapId] == null) {
            return this.getMapSprite(mapId);
        }
        return this.mapCache[mapId];
    }

    private void loadMapSprite(byte mapId) {
        String spritePackage = new StringBuffer().append("/").append(mapNames[mapId]).append(".sprite").toString();
        String spriteImage = new StringBuffer().append("/").append(mapNames[mapId]).append(".png").toString();
        this.mapCache[mapId] = new Sprite(spritePackage, spriteImage);
        this.mapCache[mapId].keepLoaded = true;
    }

    private void releaseAllSprites() {
        int i = 0;
        // Walks all 30 character slots.
        while (i < 30) {
            if (this.spriteCache[i] != null) {
                this.spriteCache[i].release();
                this.spriteCache[i] = null;
            }
            ++i;
        }
    }

    private void releaseAllMapSprites() {
        if (this.mapCache != null) {
            int i = 0;
            while (i < this.mapCache.length) {
                if (this.mapCache[i] != null) {
                    this.mapCache[i].release();
                    this.mapCache[i] = null;
                }
                ++i;
            }
        }
    }

    public final void releaseAll() {
        this.releaseAllSprites();
        this.releaseAllMapSprites();
        // Shared Sprite state is cleared only after both caches have been emptied.
        Sprite.clearShared();
    }
}
