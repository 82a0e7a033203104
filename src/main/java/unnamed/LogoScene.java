/*
 * Runs the start-up splash in three states: a logo, then the logo with side icons while waiting
 * for input, then a title built from image pieces that step through layout phases 0 to 12 before
 * the scene hands over to screen 10. Each update loads the side icons and the 11 logo images once,
 * recomputes slot positions for the current phase and advances the state machine. render draws
 * nothing until the side icons exist. State 1 waits for setLayer with -6 or -7, which turns music
 * on or off and starts the title. Static player fields let one MIDI player serve every instance,
 * and public helpers map a state number to one of four music tracks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class LogoScene extends Scene {

    /**
     * Image slots 0 to 10. Slot 0 is drawn as the background, 1 as the logo and 2 as the title
     * frame. Slots 3 to 10 are title pieces; slot 3 is also the centered overlay in drawLogo.
     */
    public int logoCount = 11;
    public Image logoImages[] = new Image[logoCount];
    /**
     * Prefix handed to GraphicsUtil.loadImageSet to name the logo image resources.
     */
    public String logoIdFormat = "logo/Logo_";

    private void loadLogoImages() {
        // The first slot doubles as the loaded flag, so update can call this every frame and only
        // the first call reads resources.
        if (logoImages[0] == null) {
            GraphicsUtil.loadImageSet(logoImages, logoCount, logoIdFormat);
        }
    }
    /**
     * 0 shows the logo for a count, 1 adds side icons and waits for setLayer, 2 runs the title
     * animation.
     */
    public byte state = 0;
    /**
     * Counts updates in state 0; it passes 30 on the 31st update, long before the byte could
     * overflow.
     */
    public byte stateTimer = 0;
    public byte phase = 0;
    /**
     * frameCounter must exceed frameDelay, so with delay 3 each phase lasts four updates and
     * reaching phase 12 takes 48 updates; at phase 12 the same counter then runs to 51 before the
     * handover.
     */
    public byte frameCounter = 0;
    public byte frameDelay = 3;
    public int logoX, logoY;

    private void drawLogo(Graphics g) {
        // A zero coordinate means layoutLogo has not placed the image yet. Every draw helper here
        // uses the same zero test to skip unplaced images.
        if (logoX == 0 || logoY == 0) {
            return;
        }
        g.setClip(0, 0, 240, 320);
        GraphicsUtil.drawImageSlot(g, logoImages, 1, logoX, logoY);
        // Anchor 3 is HCENTER|VCENTER, centering slot 3 on the 240x320 screen.
        g.drawImage(logoImages[3], 240 / 2, 320 / 2, 3);
    }

    private void drawSideIcons(Graphics g) {
        g.setClip(0, 0, 240, 320);
        // Anchors: 17 is TOP|HCENTER, 40 BOTTOM|RIGHT and 36 BOTTOM|LEFT, so icon 1 appears in
        // both bottom corners.
        g.drawImage(sideIcons[0], 120, 276, 17);
        g.drawImage(sideIcons[1], 238, 318, 40);
        g.drawImage(sideIcons[1], 2, 318, 36);
        // 两角各裁出一块小图
        g.setClip(7, 302, 11, 11);
        // The image's left edge matches the 11x11 clip, so its columns 0 to 10 show.
        g.drawImage(sideIcons[0], 7, 302, 20);
        g.setClip(222, 302, 11, 11);
        // The image starts at 211 but the clip starts at 222, so columns 11 to 21 show, a
        // different piece from the left corner.
        g.drawImage(sideIcons[0], 211, 302, 20);
        // Resets the clip so later drawing is not confined to the corner.
        g.setClip(0, 0, 240, 320);
    }

    public int subtitleW;
    public int subtitleH;
    public int titleY, titleW, titleH, titleX;

    private void drawTitle(Graphics g) {
        if (titleX == 0 || titleY == 0) {
            return;
        }
        // Clipping to the title bounds keeps drawImageSlot from painting past this slot.
        g.setClip(titleX, titleY, titleW, titleH);
        GraphicsUtil.drawImageSlot(g, logoImages, 2, titleX, titleY);
    }
    public int subtitleBaseX;
    public int subtitleBaseY;
    public int subtitleGap;
    public int subtitleCenteredY;
    /**
     * Per-slot positions and sizes; slot 1 takes its size from subtitleW and subtitleH. Each phase
     * assigns only some slots, so a slot keeps whatever position an earlier phase gave it.
     */
    public int subtitleSlotX1, subtitleSlotY1;
    public int subtitleSlotX2, subtitleSlotY2, subtitleSlotW2, subtitleSlotH2;
    public int subtitleSlotX3, subtitleSlotY3, subtitleSlotW3, subtitleSlotH3;
    public int subtitleSlotX4, subtitleSlotY4, subtitleSlotW4, subtitleSlotH4;
    public int subtitleSlotX5, subtitleSlotY5, subtitleSlotW5, subtitleSlotH5;
    public int subtitleSlotX6, subtitleSlotY6, subtitleSlotW6, subtitleSlotH6;
    public int subtitleSlotX7, subtitleSlotY7, subtitleSlotW7, subtitleSlotH7;
    public int subtitleSlotX8, subtitleSlotY8, subtitleSlotW8, subtitleSlotH8;

    private void layoutLogo() {
        logoW = GraphicsUtil.getImageWidth(logoImages, 1);
        int logoH = GraphicsUtil.getImageHeight(logoImages, 1);
        // Centers the logo; a 100 px wide image gets x 70.
        logoX = (240 - logoW) / 2;
        logoY = (320 - logoH) / 2;

        titleW = GraphicsUtil.getImageWidth(logoImages, 2);
        titleH = GraphicsUtil.getImageHeight(logoImages, 2);
        titleX = (240 - titleW) / 2;
        titleY = (320 - titleH) / 2 - 5;

        subtitleW = GraphicsUtil.getImageWidth(logoImages, 3);
        subtitleH = GraphicsUtil.getImageHeight(logoImages, 3);
        subtitleSlotW2 = GraphicsUtil.getImageWidth(logoImages, 4);
        subtitleSlotH2 = GraphicsUtil.getImageHeight(logoImages, 4);
        subtitleSlotW3 = GraphicsUtil.getImageWidth(logoImages, 5);
        subtitleSlotH3 = GraphicsUtil.getImageHeight(logoImages, 5);
        subtitleSlotW4 = GraphicsUtil.getImageWidth(logoImages, 6);
        subtitleSlotH4 = GraphicsUtil.getImageHeight(logoImages, 6);
        // Slot 5 reads image 8 and slot 6 reads image 7, matching the images drawSubtitle5 and
        // drawSubtitle7 paint.
        subtitleSlotW5 = GraphicsUtil.getImageWidth(logoImages, 8);
        subtitleSlotH5 = GraphicsUtil.getImageHeight(logoImages, 8);
        subtitleSlotW6 = GraphicsUtil.getImageWidth(logoImages, 7);
        subtitleSlotH6 = GraphicsUtil.getImageHeight(logoImages, 7);
        subtitleSlotW7 = GraphicsUtil.getImageWidth(logoImages, 9);
        subtitleSlotH7 = GraphicsUtil.getImageHeight(logoImages, 9);
        subtitleSlotW8 = GraphicsUtil.getImageWidth(logoImages, 10);
        subtitleSlotH8 = GraphicsUtil.getImageHeight(logoImages, 10);

        // subtitleBaseY holds an x position (the second column) and subtitleGap the third. For
        // example, titleX 60 and subtitleW 30 give columns at 72, 105 and 140.
        subtitleBaseX = titleX + 12;
        subtitleBaseY = subtitleBaseX + subtitleW + 3;
        subtitleGap = subtitleBaseX + subtitleW * 2 + 8;
        // Centers a slot 3 image inside the title vertically: titleH 40 and subtitleH 20 put it 10
        // px below titleY.
        subtitleCenteredY = titleY + (titleH - subtitleH) / 2;
        // Each phase positions the pieces it is about to show, and the 7, 9 and 10 px steps shift
        // pieces up or down between consecutive phases. Phase 2 assigns nothing and shows only the
        // title.
        switch (phase) {
            case 0:
                subtitleSlotX1 = subtitleBaseX;
                subtitleSlotY1 = subtitleCenteredY;
                subtitleSlotX2 = subtitleBaseY;
                subtitleSlotY2 = subtitleCenteredY + 7;
                subtitleSlotX3 = subtitleGap;
                subtitleSlotY3 = subtitleCenteredY + 7;
                break;
            case 1:
                subtitleSlotX1 = subtitleBaseX;
                subtitleSlotY1 = subtitleCenteredY + 9;
                subtitleSlotX2 = subtitleBaseY;
                subtitleSlotY2 = subtitleCenteredY + 7 + 9;
                subtitleSlotX3 = subtitleGap;
                subtitleSlotY3 = subtitleCenteredY + 7 + 9;
                break;
            case 3:
                subtitleSlotX4 = subtitleBaseY;
                // Centers slot 4 on the slot 1 line: if slot 4 is 30 px tall and slot 1 is 20 px,
                // slot 4 sits 5 px above subtitleCenteredY.
                subtitleSlotY4 = subtitleCenteredY - (subtitleSlotH4 - subtitleH) / 2;
                break;
            case 4:
                subtitleSlotX4 = subtitleBaseY;
                subtitleSlotY4 = subtitleCenteredY - (subtitleSlotH4 - subtitleH) / 2 - 10;
                subtitleSlotX5 = subtitleBaseX - 2;
                subtitleSlotY5 = subtitleCenteredY - 8;
                subtitleSlotX6 = subtitleGap - 2;
                subtitleSlotY6 = subtitleCenteredY - 8;
                break;
            case 5:
                subtitleSlotX4 = subtitleBaseY;
                subtitleSlotY4 = subtitleCenteredY - (subtitleSlotH4 - subtitleH) / 2 + 10;
                subtitleSlotX5 = subtitleGap - 2;
                subtitleSlotY5 = subtitleCenteredY - 8;
                subtitleSlotX6 = subtitleBaseX - 2;
                subtitleSlotY6 = subtitleCenteredY - 8;
                break;
            case 6:
                subtitleSlotX4 = subtitleBaseY;
                subtitleSlotY4 = subtitleCenteredY - (subtitleSlotH4 - subtitleH) / 2 - 10;
                subtitleSlotX5 = subtitleBaseX - 2;
                subtitleSlotY5 = subtitleCenteredY - 8;
                subtitleSlotX6 = subtitleGap - 2;
                subtitleSlotY6 = subtitleCenteredY - 8;
                break;
            case 7:
                subtitleSlotX1 = subtitleBaseY;
                subtitleSlotY1 = subtitleCenteredY - 10;
                subtitleSlotX4 = subtitleGap;
                subtitleSlotY4 = subtitleCenteredY - (subtitleSlotH4 - subtitleH) / 2 - 10;
                break;
            case 8:
                subtitleSlotX1 = subtitleBaseY;
                subtitleSlotY1 = subtitleCenteredY + 10;
                subtitleSlotX4 = subtitleGap;
                subtitleSlotY4 = subtitleCenteredY - (subtitleSlotH4 - subtitleH) / 2;
                break;
            case 9:
                subtitleSlotX1 = subtitleBaseY;
                subtitleSlotY1 = subtitleCenteredY;
                subtitleSlotX4 = subtitleBaseX;
                subtitleSlotY4 = subtitleCenteredY - (subtitleSlotH4 - subtitleH) / 2 + 10;
                break;
            case 10:
                subtitleSlotX1 = subtitleBaseY;
                subtitleSlotY1 = subtitleCenteredY;
                subtitleSlotX7 = subtitleBaseX;
                subtitleSlotY7 = subtitleCenteredY - 10;
                break;
            case 11:
                subtitleSlotX1 = subtitleBaseY;
                subtitleSlotY1 = subtitleCenteredY;
                subtitleSlotX7 = subtitleBaseX;
                subtitleSlotY7 = subtitleCenteredY + 10;
                subtitleSlotX4 = subtitleGap;
                subtitleSlotY4 = subtitleCenteredY - (subtitleSlotH4 - subtitleH) / 2 + 10;
                break;
            case 12:
                subtitleSlotX1 = subtitleBaseY;
                subtitleSlotY1 = subtitleCenteredY;
                subtitleSlotX7 = subtitleBaseX;
                subtitleSlotY7 = subtitleCenteredY;
                subtitleSlotX8 = subtitleGap;
                subtitleSlotY8 = subtitleCenteredY;
                break;
        }
    }

    private void drawSubtitle1(Graphics g) {
        if (subtitleSlotX1 == 0 || subtitleSlotY1 == 0) {
            return;
        }
        g.setClip(subtitleSlotX1, subtitleSlotY1, subtitleW, subtitleH);
        GraphicsUtil.drawImageSlot(g, logoImages, 3, subtitleSlotX1, subtitleSlotY1);
    }

    private void drawSubtitle2(Graphics g) {
        if (subtitleSlotX2 == 0 || subtitleSlotY2 == 0) {
            return;
        }
        g.setClip(subtitleSlotX2, subtitleSlotY2, subtitleSlotW2, subtitleSlotH2);
        GraphicsUtil.drawImageSlot(g, logoImages, 4, subtitleSlotX2, subtitleSlotY2);
    }

    private void drawSubtitle3(Graphics g) {
        if (subtitleSlotX3 == 0 || subtitleSlotY3 == 0) {
            return;
        }
        g.setClip(subtitleSlotX3, subtitleSlotY3, subtitleSlotW3, subtitleSlotH3);
        GraphicsUtil.drawImageSlot(g, logoImages, 5, subtitleSlotX3, subtitleSlotY3);
    }

    private void drawSubtitle4(Graphics g) {
        if (subtitleSlotX4 == 0 || subtitleSlotY4 == 0) {
            return;
        }
        g.setClip(subtitleSlotX4, subtitleSlotY4, subtitleSlotW4, subtitleSlotH4);
        GraphicsUtil.drawImageSlot(g, logoImages, 6, subtitleSlotX4, subtitleSlotY4);
    }

    private void drawSubtitle5(Graphics g) {
        if (subtitleSlotX5 == 0 || subtitleSlotY5 == 0) {
            return;
        }
        g.setClip(subtitleSlotX5, subtitleSlotY5, subtitleSlotW5, subtitleSlotH5);
        GraphicsUtil.drawImageSlot(g, logoImages, 8, subtitleSlotX5, subtitleSlotY5);
    }

    /**
     * Method names do not follow slot numbers: drawSubtitle7 serves slot 6 (image 7),
     * drawSubtitle8 slot 7 (image 9) and drawSubtitle6 slot 8 (image 10).
     */
    private void drawSubtitle7(Graphics g) {
        if (subtitleSlotX6 == 0 || subtitleSlotY6 == 0) {
            return;
        }
        g.setClip(subtitleSlotX6, subtitleSlotY6, subtitleSlotW6, subtitleSlotH6);
        GraphicsUtil.drawImageSlot(g, logoImages, 7, subtitleSlotX6, subtitleSlotY6);
    }

    private void drawSubtitle8(Graphics g) {
        if (subtitleSlotX7 == 0 || subtitleSlotY7 == 0) {
            return;
        }
        g.setClip(subtitleSlotX7, subtitleSlotY7, subtitleSlotW7, subtitleSlotH7);
        GraphicsUtil.drawImageSlot(g, logoImages, 9, subtitleSlotX7, subtitleSlotY7);
    }

    private void drawSubtitle6(Graphics g) {
        if (subtitleSlotX8 == 0 || subtitleSlotY8 == 0) {
            return;
        }
        g.setClip(subtitleSlotX8, subtitleSlotY8, subtitleSlotW8, subtitleSlotH8);
        GraphicsUtil.drawImageSlot(g, logoImages, 10, subtitleSlotX8, subtitleSlotY8);
    }

    private void drawBackground(Graphics g) {
        g.setClip(0, 0, 240, 320);
        // Drawn first each frame so every other image lands on top of it.
        GraphicsUtil.drawImageSlot(g, logoImages, 0, 0, 0);
    }

    private void drawScene(Graphics g) {
        drawBackground(g);
        // State 0 shows only the logo and state 1 adds the side icons. State 2 replaces both with
        // the title and the pieces listed for the current phase.
        switch (state) {
            case 0:
                drawLogo(g);
                break;
            case 1:
                drawLogo(g);
                drawSideIcons(g);
                break;
            case 2:
                drawTitle(g);
                switch (phase) {
                    case 0:
                        drawSubtitle1(g);
                        drawSubtitle2(g);
                        drawSubtitle3(g);
                        break;
                    case 1:
                        drawSubtitle1(g);
                        drawSubtitle2(g);
                        drawSubtitle3(g);
                        break;
                    case 2:
                        break;
                    case 3:
                        drawSubtitle4(g);
                        drawSubtitle4(g);
                        drawSubtitle5(g);
                        drawSubtitle7(g);
                        break;
                    case 4:
                        drawSubtitle4(g);
                        drawSubtitle5(g);
                        drawSubtitle7(g);
                        break;
                    case 5:
                        drawSubtitle4(g);
                        drawSubtitle5(g);
                        drawSubtitle7(g);
                        break;
                    case 6:
                        drawSubtitle4(g);
                        drawSubtitle5(g);
                        drawSubtitle7(g);
                        break;
                    case 7:
                        drawSubtitle4(g);
                        drawSubtitle1(g);
                        break;
                    case 8:
                        drawSubtitle4(g);
                        drawSubtitle1(g);
                        break;
                    case 9:
                        drawSubtitle4(g);
                        drawSubtitle1(g);
                        break;
                    case 10:
                        drawSubtitle1(g);
                        drawSubtitle8(g);
                        break;
                    case 11:
                        drawSubtitle4(g);
                        drawSubtitle1(g);
                        drawSubtitle8(g);
                        break;
                    case 12:
                        drawSubtitle1(g);
                        drawSubtitle8(g);
                        drawSubtitle6(g);
                        break;
                }
                break;

        }
    }

    private void updateState() {
        if (state == 0) {
            stateTimer++;
            if (stateTimer > 30) {
                state = 1;
            }
        } else if (state == 2) {
            // Phases stop at 12, and the clamp below keeps phase there.
            if (phase < 12) {
                frameCounter++;
                if (frameCounter > frameDelay) {
                    frameCounter = 0;
                    phase++;
                    if (phase > 12) {
                        phase = 12;
                    }
                }
            } else {
                frameCounter++;
                // After 51 updates at phase 12, plays track 0 if music is on, switches to screen
                // 10, frees both image sets and resets Config.brightness and navState.
                if (frameCounter > 50) {
                    if (musicEnabled) {
                        playTrack(0);
                    }
                    manager.showScreen((byte) 10);
                    GraphicsUtil.releaseImageSet(sideIcons, 2);
                    GraphicsUtil.releaseImageSet(logoImages, logoCount);
                    Config.brightness = 255;
                    Config.navState = 0;
                }
            }
        }
    }

    public LogoScene(GameCanvas parent) {
        super(parent);
    }

    public final void setX(int x) {
    }

    public int logoW;

    public Image[] sideIcons;
    /**
     * Static, so the one player is shared by all instances and outlives this scene.
     */
    public static Player musicPlayer = null;

    public static boolean musicPlaying = false; // 标记音乐是否正在播放
    public static boolean musicEnabled = false; // 音乐启用开关

    private void loadSideIcons() {
        if (sideIcons == null) {
            sideIcons = new Image[2];
            // Side icons use soundPrefix as their resource prefix. The non-null array marks them
            // as loaded, which also gates render.
            GraphicsUtil.loadImageSet(sideIcons, 2, soundPrefix);
        }
    }

    public String soundPrefix = "z_TT_Sound_";
    public byte musicState = 0;
    /**
     * Track numbers for the state mapping (A 1, B 2, C 3, D 4); each becomes the n in
     * /z_TT_Music_n.mid.
     */
    public byte trackCastA = 1;
    public byte trackCastB = 2;
    public byte trackCastC = 3;
    public byte trackCastD = 4;

    private void startMusic(String resource) {
        try {
            // Does nothing while a player exists, so a new file only loads after stopMusic has
            // cleared musicPlayer.
            if (musicPlayer != null) {
                return;
            }

            musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(resource),
                    "audio/midi");
            musicPlayer.realize();
            // A loop count of -1 repeats the MIDI without end.
            musicPlayer.setLoopCount(-1); // 无限循环
            musicPlayer.prefetch();

        } catch (Exception e) {
            System.out.println("load music error!");
        }
    }

    /**
     * Stops, frees and closes the player, then clears the player and the playing flag so
     * startMusic and playMusic can run again. With no player it does nothing.
     */
    public static void stopMusic() {
        try {
            if (musicPlayer == null) {
                return;
            }
            musicPlayer.stop();
            musicPlayer.deallocate();
            musicPlayer.close();
            musicPlaying = false;
            musicPlayer = null;
            System.gc();
        } catch (Exception e) {
            System.out.println("close music error!");
        }
    }

    /**
     * Starts the current player only when music is enabled and nothing is marked as playing.
     */
    private static void playMusic() {
        if (!musicEnabled) {
            return;
        }
        try {
            if (musicPlaying) {
                return;
            }
            musicPlaying = true;
            musicPlayer.start();
        } catch (Exception e) {
            System.out.println("play error" + e);
        }
    }
    /**
     * One-element array holding the last track stored by selectStateMusic; 0 until then.
     */
    public byte[] currentTrack = new byte[1];

    public final void playTrack(int track) {
        // Track 0 always restarts. Any other track restarts only when it differs from
        // currentTrack[0], so a second selectStateMusic(1) leaves track 1 running.
        if (track == 0 || currentTrack[0] != track) {
            if (musicPlaying) {
                stopMusic();
            }
            // Track 3, for example, loads /z_TT_Music_3.mid.
            startMusic("/" + "z_TT_Music_" + track + ".mid");
            playMusic();
        }
    }

    /**
     * Starts the track for state s only when nothing is playing, and does not record it in
     * currentTrack; states outside the listed ones start nothing.
     */
    public final void playStateMusic(byte s) {
        if (musicPlaying) {
            return;
        }
        // State 0 uses track B. States 1 and 2 use A; 5, 8, 11, 13 and 15 use C; 9, 10, 12, 14,
        // 16, 17 and 18 use D. State 9, for example, loads /z_TT_Music_4.mid.
        switch (s) {
            case 0:
                startMusic("/" + "z_TT_Music_" + trackCastB + ".mid");
                playMusic();
                return;
            case 1:
            case 2:
                startMusic("/" + "z_TT_Music_" + trackCastA + ".mid");
                playMusic();
                return;
            case 5:
            case 8:
            case 11:
            case 13:
            case 15:
                startMusic("/" + "z_TT_Music_" + trackCastC + ".mid");
                playMusic();
                return;
            case 9:
            case 10:
            case 12:
            case 14:
            case 16:
            case 17:
            case 18:
                startMusic("/" + "z_TT_Music_" + trackCastD + ".mid");
                playMusic();
                return;
        }
    }

    private void setCurrentTrack(byte track) {
        currentTrack[0] = track;
    }

    /**
     * Same state-to-track table as playStateMusic, but it goes through playTrack, which stops a
     * playing track first. It then stores the track so repeating the same state does not restart
     * it.
     */
    public final void selectStateMusic(byte s) {
        switch (s) {
            case 0:
                playTrack(trackCastB);
                setCurrentTrack(trackCastB);
                return;
            case 1:
            case 2:
                playTrack(trackCastA);
                setCurrentTrack(trackCastA);
                return;
            case 5:
            case 8:
            case 11:
            case 13:
            case 15:
                playTrack(trackCastC);
                setCurrentTrack(trackCastC);
                return;
            case 9:
            case 10:
            case 12:
            case 14:
            case 16:
            case 17:
            case 18:
                playTrack(trackCastD);
                setCurrentTrack(trackCastD);
                return;
        }
    }

    /**
     * Loading and layout run on every update. The loaders return early after the first call, while
     * layoutLogo must rerun because slot positions depend on the current phase.
     */
    @Override
    public final void update() {
        loadSideIcons();
        loadLogoImages();
        layoutLogo();
        updateState();
    }

    /**
     * Nothing is drawn until the first update has loaded the side icons.
     */
    @Override
    public final void render(Graphics g) {
        if (sideIcons != null) {
            drawScene(g);
        }
    }

    /**
     * Input only matters in state 1. -6 turns music on and plays /z_TT_Music_10.mid once; -7 turns
     * music off and stops any player. Both move on to the title animation.
     */
    @Override
    public final void setLayer(int value) {
        if (state == 1) {
            if (value == -6) {
                musicEnabled = true;

                try {
                    if (musicPlayer == null) {
                        // Built here instead of through startMusic so that it plays once rather
                        // than looping; skipped when a player already exists.
                        musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/z_TT_Music_10.mid"),
                                "audio/midi");
                        musicPlayer.realize();
                        musicPlayer.setLoopCount(1); // 单次播放
                        musicPlayer.prefetch();
                    }
                    musicPlaying = true;
                    musicPlayer.start();
                } catch (Exception e) {
                    System.out.println("load music error!");
                }

                musicState = 1;
                state = 2;
            } else if (value == -7) {
                musicEnabled = false;
                stopMusic();
                musicState = 0;
                state = 2;
            }
        }
    }

    @Override
    public final void remove() {
    }
}
