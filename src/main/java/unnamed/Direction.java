/*
 * Static direction and random helpers that share one time-seeded Random: opposite pairs 0 with 1
 * and 2 with 3, randomRange maps a random int into a half-open range, and rectsOverlap tests two
 * boxes given as corner plus size.
 */
package unnamed;

import java.util.Random;

public final class Direction {
    public static Random rng = new Random(System.currentTimeMillis());

    public static byte opposite(final byte byteOf) {
        switch (byteOf) {
            case 0:
                return 1;
            case 1:
                return 0;

            case 2:
                return 3;
            case 3:
                return 2;
        }

        throw new Error("Unknow direction.");
    }

    public static byte randomPercent() {
        // The end is exclusive, so passing 101 yields 0 through 100 inclusive.
        return (byte)randomRange(0, 100 + 1);
    }

    public static int randomRange(final int startInc, final int endExc) {
        return Math.abs(rng.nextInt()) % (endExc - startInc) + startInc;
    }

    public static boolean rectsOverlap(final int srcMinX, final int srcMinY,
        final int srcWidth, final int srcHeight, final int dstMinX,
        final int dstMinY, final int dstWidth, final int dstHeight) {
        // Edges compare with >= and <=, so boxes that only touch along a side count as
        // overlapping.
        if (srcMinY + srcHeight >= dstMinY && srcMinY <= dstMinY +
            dstHeight &&
            srcMinX + srcWidth >= dstMinX && srcMinX <= dstMinX + dstWidth)
            return true;
        return false;
    }
}
