/*
 * Fills the screen black and animates rising star images over it, adding stars at the bottom and
 * dropping them once they leave the top. Stars are int arrays kept in a Vector that paint() both
 * draws and moves, so drawing is also the update step. Only starType 1 loads images.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StarField {

    public GameScreen stage;
    public byte starType;
    public Vector stars;
    public Image[] starImages;

    public StarField(GameScreen stage, byte starType) {
        this.stage = stage;
        this.starType = starType;
        loadImages();
    }

    private void loadImages() {
        stars = new Vector();
        try {
            switch (starType) {
                case 1:
                    starImages = new Image[4];
                    for (int i = 0; i < 4; i++) {
                        starImages[i] = Image.createImage(new StringBuffer("/star").append(i + 1).append(".png").toString());
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Each star is {image index, x, y}
    private int[] getStar(int i) {
        return (int[]) stars.elementAt(i);
    }

    public final void paint(Graphics paint) {
        paint.setClip(0, 0, 240, 320);
        paint.setColor(0);
        paint.fillRect(0, 0, 240, 320);

        if (stars.size() <= 0) {
            // An empty field gets one star at the bottom edge and draws nothing this frame.
            stars.addElement(new int[]{Direction.randomRange(0, 4), Direction.randomRange(0, 240), 320});
        } else {
            for (int i = 0; i < stars.size(); i++) {
                paint.drawImage(starImages[getStar(i)[0]], getStar(i)[1], getStar(i)[2], 0);
                // Stars rise at a speed that depends on their image
                switch (getStar(i)[0]) {
                    case 1:
                    case 2:
                        // Images 1 and 2 rise 4 and 6 px; through the shift below, images 0 and 3
                        // rise 4 and 16 px.
                        getStar(i)[2] -= (getStar(i)[0] + 1) * 2;
                        break;
                    default:
                        getStar(i)[2] -= (getStar(i)[0] + 1) << 2;
                        break;
                }
                // Stars are kept while the world is transitioning.
                if (!stage.world.transitioning && getStar(i)[2] < -starImages[getStar(i)[0]].getHeight()) {
                    // Stepping i back keeps the element that slid into this slot from being
                    // skipped.
                    stars.removeElementAt(i--);
                }
            }
            // When the newest star's middle rises above y 300, seven more stars start at the
            // bottom.
            if ((getStar(stars.size() - 1)[2] + (starImages[getStar(stars.size() - 1)[0]].getHeight() >> 1)) < 300) {
                for (int i = 0; i < 7; i++) {
                    stars.addElement(new int[]{Direction.randomRange(0, 4), Direction.randomRange(0, 240), 320});
                }
            }
        }
    }
}
