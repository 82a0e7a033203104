/*
 * Item with an optional second slot whose stats are the sums of two per-type lookups. Attack,
 * defense, speed, element and dodge come from switch statements, while hp, mp and crit read the
 * static tables for low types and a switch for a few higher ones. Every total method adds the
 * value for type and for slotTwo, where -1 marks an empty slot and yields 0. The constructor also
 * derives a tier band from the type.
 */
package unnamed;

public final class ItemStats extends Item {
    // items
    public static final short attackBonus[] = new short[40];

    static {
        // Read by hpOf, not attackOf, for types below 40; types without an entry stay 0.
        attackBonus[0x06] = 30;
        attackBonus[0x07] = 60;
        attackBonus[0x08] = 80;
        attackBonus[0x09] = 150;

        attackBonus[0x0C] = 15;
        attackBonus[0x0D] = 20;
        attackBonus[0x0E] = 40;
        attackBonus[0x0F] = 50;

        attackBonus[0x13] = 30;
        attackBonus[0x14] = 50;
        attackBonus[0x15] = 60;

        attackBonus[0x19] = 40;
        attackBonus[0x1A] = 50;
        attackBonus[0x1B] = 80;

        attackBonus[0x1C] = 10;
        attackBonus[0x1D] = 30;
        attackBonus[0x1E] = 20;

        attackBonus[0x20] = 20;
        attackBonus[0x21] = 35;

        attackBonus[0x22] = 10;
        attackBonus[0x23] = 20;

        attackBonus[0x25] = 40;
        attackBonus[0x26] = 10;
        attackBonus[0x27] = 45;
    }

    // items
    public static final short defenseBonus[] = new short[40];

    static {
        // Read by mpOf for types below 40; unset entries stay 0, so type 0x1D gives 0 mp although
        // it has 30 in attackBonus.
        defenseBonus[0x06] = 30;
        defenseBonus[0x07] = 30;
        defenseBonus[0x08] = 30;
        defenseBonus[0x09] = 100;

        defenseBonus[0x0C] = 15;
        defenseBonus[0x0D] = 20;
        defenseBonus[0x0E] = 40;
        defenseBonus[0x0F] = 50;

        defenseBonus[0x13] = 30;
        defenseBonus[0x14] = 50;
        defenseBonus[0x15] = 60;

        defenseBonus[0x19] = 20;
        defenseBonus[0x1A] = 40;
        defenseBonus[0x1B] = 80;

        defenseBonus[0x1C] = 10;
        defenseBonus[0x1E] = 10;
        defenseBonus[0x1F] = 40;

        defenseBonus[0x20] = 20;
        defenseBonus[0x21] = 35;
        defenseBonus[0x22] = 20;

        defenseBonus[0x26] = 10;
        defenseBonus[0x27] = 45;
    }

    // items
    public static final short speedBonus[] = new short[0x01 + 40];

    static {
        // One entry longer than the other tables so that type 0x28 (40) fits. critOf reads it for
        // types up to 40.
        speedBonus[0x03] = 20;
        speedBonus[0x04] = 40;
        speedBonus[0x05] = 50;

        speedBonus[0x08] = 30;

        speedBonus[0x10] = 50;

        speedBonus[0x13] = 10;

        speedBonus[0x16] = 60;

        speedBonus[0x19] = 20;

        speedBonus[0x1B] = 10;
        speedBonus[0x1C] = 80;

        speedBonus[0x1E] = 10;
        speedBonus[0x1F] = 10;

        speedBonus[0x20] = 20;
        speedBonus[0x21] = 30;
        speedBonus[0x22] = 35;

        speedBonus[0x24] = 10;
        speedBonus[0x25] = 20;
        speedBonus[0x27] = 20;
        speedBonus[0x28] = 45;
    }

    /**
     * Every lookup returns 0 for -1, either through an explicit check or because no case matches.
     */
    public byte slotTwo = -1; // second item
    /**
     * Set only by computeTier; types 40 and above keep the default 0.
     */
    public byte tier; // items tier (0-5)

    public ItemStats(final GameScreen game, final int type) {
        super(game, type);
        computeTier();
    }

    private void computeTier() {
        // Bands of six after the first: 0-9 is tier 0, 10-15 tier 1, 16-21 tier 2, up to 34-39
        // tier 5; for example type 20 gives tier 2. Negative types also land in tier 0.
        if (type < 10) {
            tier = 0;
        } else if (type <= 15) {
            tier = 1;
        } else if (type <= 21) {
            tier = 2;
        } else if (type <= 27) {
            tier = 3;
        } else if (type <= 33) {
            tier = 4;
        } else if (type <= 39) {
            tier = 5;
        }
    }

    public static int attackOf(final byte type) {
        // Types without a case, including -1, return 0.
        switch (type) {
            case 0x00:
                return 100;
            case 0x01:
                return 150;
            case 0x02:
                return 220;
            case 0x03:
                return 260;
            case 0x04:
                return 340;
            case 0x05:
                return 690;

            case 0x06:
                return 50;
            case 0x07:
                return 180;
            case 0x08:
                return 220;
            case 0x09:
                return 380;

            case 0x43:
                return 200;
        }

        return 0;
    }

    public final int totalAttack() {
        // Example: type 2 with slotTwo 7 gives 220 + 180 = 400; with slotTwo -1 it stays 220.
        return attackOf(type) + attackOf(slotTwo);
    }

    public static int defenseOf(final byte type) {
        switch (type) {
            case 0x01:
                return 20;
            case 0x02:
                return 40;
            case 0x03:
                return 20;
            case 0x04:
                return 20;
            case 0x05:
                return 100;

            case 0x0B:
                return 10;
            case 0x0D:
                return 50;
            case 0x11:
                return 10;
            case 0x12:
                return 10;
            case 0x15:
                return 60;
            case 0x17:
                return 15;
            case 0x1A:
                return 20;
            case 0x1B:
                return 80;
            case 0x1C:
                return 40;
            case 0x1E:
                return 10;
            case 0x20:
                return 30;
            case 0x21:
                return 35;
            case 0x24:
                return 30;
            case 0x26:
                return 40;
            case 0x27:
                return 45;

            case 0x37:
                return 20;
            case 0x38:
                return 50;
            case 0x39:
                return 100;
        }

        return 0;
    }

    public final int totalDefense() {
        return defenseOf(type) + defenseOf(slotTwo);
    }

    public static int speedOf(final byte type) {
        switch (type) {
            case 0x02:
                return 10;
            case 0x03:
                return 20;
            case 0x04:
                return 20;
            case 0x05:
                return 50;

            case 0x0B:
                return 10;
            case 0x0C:
                return 15;
            case 0x0D:
                return 20;
            case 0x0E:
                return 40;
            case 0x0F:
                return 50;
            case 0x11:
                return 10;
            case 0x12:
                return 20;
            case 0x13:
                return 30;
            case 0x14:
                return 20;
            case 0x15:
                return 60;
            case 0x17:
                return 15;
            case 0x18:
                return 20;
            case 0x19:
                return 20;
            case 0x1A:
                return 30;
            case 0x1B:
                return 80;
            case 0x1E:
                return 10;
            case 0x20:
                return 20;
            case 0x21:
                return 35;
            case 0x24:
                return 20;
            case 0x25:
                return 40;
            case 0x26:
                return 40;
            case 0x27:
                return 40;

            case 0x3D:
                return 20;
            case 0x3E:
                return 50;
            case 0x3F:
                return 100;
        }

        return 0;
    }

    public final int totalSpeed() {
        return speedOf(type) + speedOf(slotTwo);
    }

    /**
     * Types 5 and 9 share the value 8.
     */
    private static byte elementOf(final byte type) {
        switch (type) {
            case 0x04:
                return 3;
            case 0x09:
            case 0x05:
                return 8;
            case 0x44:
                return 10;
        }

        return 0;
    }

    public final byte totalElement() {
        // The sum is cast to byte; types 5 and 9 together give 16.
        return (byte)(elementOf(type) + elementOf(slotTwo));
    }

    public static int hpOf(final byte type) {
        // -1 is checked first because as an array index below it would throw.
        if (type == -1) {
            return 0;
        }

        // Types 0 to 39 read attackBonus; 0x3a to 0x3c come from the switch, 0x3c giving 50, and
        // any other type of 40 or more gives 0.
        if (type < 40) {
            return attackBonus[type];
        }

        switch (type) {
            case 0x3a:
                return 10;
            case 0x3b:
                return 20;
            case 0x3c:
                return 50;
        }

        return 0;
    }

    public final int totalHp() {
        return hpOf(type) + hpOf(slotTwo);
    }

    public static int mpOf(final byte type) {
        if (type == -1) {
            return 0;
        }

        // Same shape over defenseBonus, with the same 10, 20 and 50 for 0x3a to 0x3c.
        if (type < 40) {
            return defenseBonus[type];
        }

        switch (type) {
            case 0x3a:
                return 10;
            case 0x3b:
                return 20;
            case 0x3c:
                return 50;
        }

        return 0;
    }

    public final int totalMp() {
        return mpOf(type) + mpOf(slotTwo);
    }

    /**
     * Same layout, reading speedBonus up to 40 and the switch for 0x40-0x42.
     */
    public static int critOf(final byte type) {
        if (type == -1) {
            return 0;
        }

        // Uses <= so type 40 reads the extra entry and returns 45.
        if (type <= 40) {
            return speedBonus[type];
        }

        switch (type) {
            case 0x40:
                return 20;
            case 0x41:
                return 50;
            case 0x42:
                return 100;
        }

        return 0;
    }

    public final int totalCrit() {
        return critOf(type) + critOf(slotTwo);
    }

    public static int dodgeOf(final byte type) {
        // Cases are ordered by value rather than by type; for example 0x0F gives 80, and 0x15 or
        // 0x1B give 100.
        switch (type) {
            case 0x0A:
                return 10;
            case 0x0B:
                return 20;
            case 0x10:
                return 20;
            case 0x11:
                return 20;
            case 0x16:
                return 20;
            case 0x17:
                return 20;
            case 0x0C:
                return 30;
            case 0x19:
                return 30;
            case 0x0D:
                return 40;
            case 0x12:
                return 40;
            case 0x18:
                return 40;
            case 0x0E:
                return 50;
            case 0x13:
                return 50;
            case 0x0F:
                return 80;
            case 0x14:
                return 60;
            case 0x1A:
                return 60;
            case 0x15:
                return 100;
            case 0x1B:
                return 100;
        }

        return 0;
    }

    public final int totalDodge() {
        return dodgeOf(type) + dodgeOf(slotTwo);
    }
}
