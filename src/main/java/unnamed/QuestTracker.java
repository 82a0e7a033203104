/*
 * Tracks story progress as one integer state and runs a dialog box sized for a 240 by 320 area.
 * setTask receives the object being spoken to, turns it to face the hero when its layer is 21, and
 * picks dialogLines from Messages by that layer and the state; start opens given lines directly.
 * onKey pages the text two rows at a time and, after the last line, calls advance, which moves the
 * state according to which layer was spoken to and then closes the box. onReward and onEvent move
 * the state from enemy and boss kills, and speaking to layer 20 outside state 6 opens a paid
 * healing yes/no prompt instead. paint draws the frame, icon, name and either the text or the
 * prompt.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class QuestTracker
{
    private byte charsPerLine; // Characters per line of the dialog box
    private byte linesPerBox; // Lines shown per page
    private byte charsPerPage; // Characters shown per page

    public GameScreen game;

    public AuraEffect currentTask; // Reference to current task object
    public String[] dialogLines; // If not NULL then is in dialog state
    public short state; // Plot state
    public byte lineIndex; // Index of dialog line
    public byte blinkFrame; // Used for animation of down arrow
    public byte scrollOffset; // First line of the current dialog line shown
    public byte counter; // General task 1 counter
    public byte secondaryCounter; // General task 2 counter
    public boolean active; // Tracker is in dialog state
    private boolean speakerMode; // For all messages that begin with '@'

    /**
     * True while the healing prompt is shown; onKey and paint then take the prompt branch.
     */
    private boolean awaitingChoice;
    /**
     * Current prompt choice; drawFrame also hides the blinking arrow while it is true.
     */
    private boolean yesSelected; 

    public QuestTracker(GameScreen game)
    {
        this.game = game;
        // Rows are 220 pixels wide at Config.charLarge pixels per character; a charLarge of 11,
        // for example, would give 20 characters per row and 40 per page.
        this.charsPerLine = (byte)(220 / Config.charLarge);
        this.linesPerBox  = 2;
        this.charsPerPage = (byte)(charsPerLine * linesPerBox);
        
        // -4 is the starting state; -4 to -2 count up towards -1 before chapter one begins at
        // state 0.
        state = -4;
    }

    /**
     * Each open or close resets the prompt flags, so a prompt never carries over into the next
     * dialog.
     */
    public final void setActive(boolean isActive)
    {
        active = isActive;
        awaitingChoice = false;
        yesSelected = false;

        // Also puts game.hero into mode 0 at once, both when opening and when closing a dialog.
        game.hero.setMode(
            game,
            (byte)0,
            true
        );
    }

    /**
     * Reads the first character of the current line, so a present line must be non-empty; the flag
     * decides whether drawName and getIconId show the task's name and icon or the hero's.
     */
    private void updateSpeakerFlag()
    {
        if(dialogLines == null || dialogLines[lineIndex] == null)
        {
            speakerMode = false;
            return;
        }

        String firstChar = new StringBuffer()
            .append(dialogLines[lineIndex].charAt(0))
            .toString();

        speakerMode = firstChar.equals("@");
    }

    public final void setTask(AuraEffect npc)
    {
        currentTask = npc; // Save reference
        
        // Turn the NPC to face the hero
        if(currentTask.layer == 21)
        {
            // Mode is set without applying so that setPhase with asap true applies mode and facing
            // together.
            currentTask.setMode(
                game,
                (byte)0,
                false
            );

            currentTask.setPhase(
                game,
                Direction.opposite(game.hero.phase),
                true
            );
        }

        // Layers without a case, and layer 9 in other states, leave dialogLines as it was.
        switch (currentTask.layer) 
        {
            case -1:
            {
                dialogLines = Messages.introLines;
                break;
            }
            case 7:
            {
                // With no shop text for this state the box closes and the menu panel for this
                // layer opens instead; the quest case below does the same.
                if(!selectShopText())
                {
                    setActive(false);
                    Hero.openMenuPanel(
                        game,
                        currentTask.layer
                    );
                }
                break;
            }
            case 6:
            {
                if(!selectQuestText())
                {
                    setActive(false);
                    Hero.openMenuPanel(
                        game,
                        currentTask.layer
                    );
                }
                break;
            }
            case 9:
            {
                if(isState(-2))
                {
                    dialogLines = Messages.controllerOpeningLines;
                }
                else
                if(isState(32))
                {
                    dialogLines = Messages.controllerChapterFiveLines;
                }
                else
                if(isState(33))
                {
                    dialogLines = Messages.controllerBossDefeatedLines;
                }
                break;
            }
            case 16:
            {
                selectStateText();
                break;
            }
            case 20:
            {
                selectAltText();
                break;
            }
            case 22:
            {
                selectPanelText();
                break;
            }
            case 21:
            {
                selectBannerText();
                break;
            }
        }

        // Paging restarts at the top of the first line whatever was shown before.
        scrollOffset = 0;
        lineIndex = 0;

        updateSpeakerFlag();
    }

    /**
     * Only one branch runs per kill, checked in order; drops that need Direction.randomPercent()
     * at most 40 just fail on a higher roll.
     */
    public final void onReward(Enemy eventObj)
    {
        if (state == 3 && (eventObj.animId == 12) && Direction.randomPercent() <= 40)
        {
            state=4;
            game.world.showMessage("得到项链");
        }
        else
        {
            // Example: the ninth kill of animId 12 shows 9/10; the tenth moves to state 9, shows
            // 10/10 and clears counter for later tasks.
            if (state == 8 && eventObj.animId == 12) 
            {
                counter++;
                if (counter == 10)
                {
                    state=9;
                    game.world.showMessage("任务完成: "+counter+"/10");
                    counter = 0;
                }
                else 
                if (counter < 10)
                {
                    game.world.showMessage("任务完成: "+counter+"/10");
                }
            }
            else
            if (state == 11 && Direction.randomPercent() <= 40)
            {
                counter++;
                if (counter <= 5)
                {
                    game.world.showMessage("获得黑曜石 x "+counter);
                }
            }
            else
            if (state == 17 && eventObj.animId == 15 && Direction.randomPercent() <= 40)
            {
                counter++;
                if (counter == 5)
                {
                    state=18;
                    game.world.showMessage("获得熔岩之心 x "+counter);
                    counter = 0;
                }
                else if (counter < 5)
                {
                    game.world.showMessage("获得熔岩之心 x "+counter);
                }
            }
            else
            if (state == 23 && eventObj.animId == 12)
            {
                counter++;
                if (counter < 20)
                {
                    game.world.showMessage("杀死熊怪 x "+counter);
                }
                else
                if (counter == 20 && secondaryCounter >= 20)
                {
                    game.world.showMessage("岩石巨人已出现");
                }
            }
            else
            if (state == 23 && eventObj.animId == 3)
            {
                secondaryCounter++;
                if (secondaryCounter < 20)
                {
                    game.world.showMessage("杀死狗头人 x "+secondaryCounter);
                }
                else
                if (secondaryCounter == 20 && counter >= 20)
                {
                    game.world.showMessage("岩石巨人已出现");
                }
            }
            else
            if (state == 26 && eventObj.animId == 13 && Direction.randomPercent() <= 40)
            {
                counter++;
                if (counter == 5)
                {
                    state=27;
                    game.world.showMessage(" 获得宝石袋 x "+counter);
                    counter = 0;
                } 
                else if (counter < 5)
                {
                    game.world.showMessage(" 获得宝石袋 x "+counter);
                }
            }
        }
    }

    public final boolean isState(int value)
    {
        return state == value;
    }

    /**
     * Moves the state only when the boss's animId matches the one expected in the current state;
     * other pairs do nothing.
     */
    public final void onEvent(Boss eventObj)
    {
        if (isState(13) && eventObj.animId == 10)
        {
            state = 14;
        }
        else
        if (isState(20) && eventObj.animId == 23)
        {
            state = 21;
        }
        else
        if (isState(23) && eventObj.animId == 24)
        {
            // Leaving state 23 clears both kill counts so later tasks start from 0.
            state = 24;
            counter = 0;
            secondaryCounter = 0;
        }
        else
        if (isState(29) && eventObj.animId == 25)
        {
            state = 30;
        }
        else
        if (isState(32) && eventObj.animId == 9)
        {
            // The state is set before setTask, so setTask's state-33 text choice applies to the
            // new object placed at -100, -100.
            state = 33;
            game.quest.setActive(true);
            setTask(
                new AuraEffect(
                    game,
                    -100, -100, // X, Y
                    (byte)-1,
                    9,
                    false
                )
            );
        }
    }

    /**
     * Runs when the last line is confirmed. In most cases a step needs both the state and the
     * layer of the object spoken to; a mismatch keeps the state, but the box still closes below.
     */
    private void advance()
    {
        if (currentTask != null && isTaskType((byte)20) && !isState(6) )
        {
            awaitingChoice = true;
            yesSelected = true;
            return;
        }
        
        switch (state)
        {
            // The opening states count up on each confirmed dialog, whatever was spoken to.
            case -4:
            case -3:
            case -2:
            {
                state++;
                break;
            }
            case -1:
            {
                if (isTaskType((byte)16))
                {
                    state=0;
                    game.world.showMessage(" 第一章 碧湖小径 ");
                    game.world.setChapter(1);
                }
                break;
            }
            case 0:
            {
                if (isTaskType((byte)22))
                {
                    state=1;
                    game.world.showMessage("接到任务");
                }
                break;
            }
            case 1:
            {
                if (isTaskType((byte)21))
                {
                    state=2;
                    game.world.showMessage("接到任务");
                }
                break;
            }
            case 2:
            {
                if (isTaskType((byte)22))
                {
                    state=3;
                    game.world.showMessage("接到项链任务");
                    game.world.addSprite(new Pickup(game, 236, 618, (byte)18, 7));
                }
                break;
            }
            case 4:
            {
                if (isTaskType((byte)22))
                {
                    state=5;
                    game.hero.tryPickUp(67);
                }
                break;
            }
            case 5:
            {
                if (isTaskType((byte)16))
                {
                    state=6;
                }
                break;
            }
            case 6:
            {
                if (isTaskType((byte)20))
                {
                    state=7;
                }
                break;
            }
            case 7:
            {
                if (isTaskType((byte)16))
                {
                    state=8;
                    game.hero.tryPickUp(1);
                }
                break;
            }
            case 9:
            {
                if (isTaskType((byte)16))
                {
                    state=10;
                    game.world.showMessage("打怪任务完成");
                }
                break;
            }
            case 10:
            {
                if (isTaskType((byte)7))
                {
                    state=11;
                    game.world.showMessage("接到黑曜石任务");
                }
                break;
            }
            case 11:
            {
                // Needs five drops counted by onReward in state 11; the count is cleared once the
                // state moves to 12.
                if (counter >= 5)
                {
                    if (isTaskType((byte)7))
                    {
                        state=12;
                        game.hero.tryPickUp(2);
                        counter = 0;
                    }
                }
                break;
            }
            case 12:
            {
                if (isTaskType((byte)16))
                {
                    state=13;
                    game.world.showMessage("接到蛇怪任务");
                }
                break;
            }
            case 14:
            {
                if (isTaskType((byte)16))
                {
                    state=15;
                    game.world.showMessage(" 第二章 熔岩之地 ");
                    game.world.setChapter(2);
                    game.hero.addElement((byte)0);
                }
                break;
            }
            case 15:
            {
                if (isTaskType((byte)16))
                {
                    state=16;
                }
                break;
            }
            case 16:
            {
                if (isTaskType((byte)6))
                {
                    state=17;
                    game.world.showMessage("接到火焰之心任务");
                }
                break;
            }
            case 18:
            {
                if (isTaskType((byte)6))
                {
                    state=19;
                    game.world.showMessage("火焰之心任务完成");
                    for (int i = 49; i <= 54; i++)
                    {
                        game.hero.canCarry(i);
                    }
                }
                break;
            }
            case 19:
            {
                if (isTaskType((byte)16))
                {
                    state=20;
                    game.world.showMessage("接到火龙任务");
                }
                break;
            }
            case 21:
            {
                if (isTaskType((byte)16))
                {
                    state=22;
                    game.hero.addElement((byte)1);
                    game.world.showMessage(" 第三章 古代山洞 ");
                    game.world.setChapter(3);
                }
                break;
            }
            case 22:
            {
                if (isTaskType((byte)16))
                {
                    state=23;
                    game.world.showMessage("接到岩石巨人任务");
                }
                break;
            }
            case 24:
            {
                if (isTaskType((byte)16))
                {
                    state=25;
                    game.hero.addElement((byte)2);
                    game.world.showMessage(" 第四章 遗迹之森 ");
                    game.world.setChapter(4);
                }
                break;
            }
            case 25:
            {
                if (isTaskType((byte)6))
                {
                    state=26;
                    game.world.showMessage("接到宝石袋任务");
                }
                break;
            }
            case 27:
            {
                if (isTaskType((byte)6))
                {
                    state=28;
                    game.world.showMessage("宝石袋任务完成");
                    game.hero.canCarry(56);
                    game.hero.canCarry(59);
                    game.hero.canCarry(62);
                    game.hero.canCarry(65);
                }
                break;
            }
            case 28:
            {
                if (isTaskType((byte)16)) {
                    state=29;
                    game.world.showMessage("接到鹰身女妖任务");
                }
                break;
            }
            case 30:
            {
                if (isTaskType((byte)16))
                {
                    // State 30 moves straight to 32.
                    state=32;
                    game.hero.addElement((byte)3);
                    game.world.showMessage(" 第五章 神都贝亚拉比 ");
                    game.world.setChapter(5);
                }
                break;
            }
            case 33:
            {
                // The finale keeps the box open: start shows Messages.finaleLines and the return
                // skips the closing steps, so the next advance runs in state 34.
                state++;
                currentTask.setLayer(-2);
                start(Messages.finaleLines); // Finale
                return;
            }
            case 34:
            {
                state++;
                break;
            }
        }

        // Closing steps: clear the dialog, let a layer 21 task act again, and call updateState on
        // each effect in the world with the new state in place.
        dialogLines = null;
        active = false;

        if (currentTask != null && currentTask.layer == 21)
        {
            currentTask.enabled = true;
        }

        for (int i = 0; i < game.world.getEffects().size(); i++)
        {
            game.world.getEffect(i).updateState(game);
        }

        currentTask = null;

        // currentTask is already null here, so getIconId returns 29 and that image is the one
        // unloaded.
        byte iconId = getIconId();
        if (iconId != -1)
        {
            ImageManager.unloadImage(iconId);
        }
        
        System.gc();
    }

    /**
     * Text for layer 16; the opening states -4 to -2 jump straight to -1 here, and states without
     * a case get stateDialogs[1].
     */
    private void selectStateText()
    {
        switch (state) {
            case -4:
            case -3:
            case -2:
            {
                state = -1;
                dialogLines = Messages.stateDialogs[0];
                break;
            }
            case -1:
            {
                dialogLines = Messages.stateDialogs[0];
                break;
            }
            case 5:
            {
                dialogLines = Messages.stateDialogs[2];
                break;
            }
            case 6:
            {
                dialogLines = Messages.stateDialogs[3];
                break;
            }
            case 7:
            {
                dialogLines = Messages.stateDialogs[4];
                break;
            }
            case 9:
            {
                dialogLines = Messages.stateDialogs[5];
                break;
            }
            case 10:
            {
                dialogLines = Messages.stateDialogs[6];
                break;
            }
            case 12:
            {
                dialogLines = Messages.stateDialogs[7];
                break;
            }
            case 13:
            {
                dialogLines = Messages.stateDialogs[8];
                break;
            }
            case 14:
            {
                dialogLines = Messages.stateDialogs[9];
                break;
            }
            case 15:
            {
                dialogLines = Messages.stateDialogs[10];
                break;
            }
            case 19:
            {
                dialogLines = Messages.stateDialogs[11];
                break;
            }
            case 20:
            {
                dialogLines = Messages.stateDialogs[12];
                break;
            }
            case 21:
            {
                dialogLines = Messages.stateDialogs[13];
                break;
            }
            case 22:
            {
                dialogLines = Messages.stateDialogs[14];
                break;
            }
            case 23:
            {
                dialogLines = Messages.stateDialogs[15];
                break;
            }
            case 24:
            {
                dialogLines = Messages.stateDialogs[16];
                break;
            }
            case 25:
            {
                dialogLines = Messages.stateDialogs[17];
                break;
            }
            case 28:
            {
                dialogLines = Messages.stateDialogs[18];
                break;
            }
            case 29:
            {
                dialogLines = Messages.stateDialogs[19];
                break;
            }
            case 30:
            {
                dialogLines = Messages.stateDialogs[20];
                break;
            }
            case 31:
            case 32:
            {
                dialogLines = Messages.stateDialogs[21];
                break;
            }
            default:
            {
                dialogLines = Messages.stateDialogs[1];
                break;
            }
        }
    }

    /**
     * Layer 20 has its own text in state 6 and a shared one in every other state.
     */
    private void selectAltText()
    {
        switch(state)
        {
            default:
            {
                dialogLines = Messages.altDialogs[0];
                break;
            }
            case 6:
            {
                dialogLines = Messages.altDialogs[1];
                break;
            }
        }
    }

    /**
     * Layer 22 has texts for states 0 to 4 and panelDialogs[0] for every other state.
     */
    private void selectPanelText()
    {
        switch (state) {
            default:
            {
                dialogLines = Messages.panelDialogs[0];
                break;
            }
            case 0:
            {
                dialogLines = Messages.panelDialogs[1];
                break;
            }
            case 1:
            {
                dialogLines = Messages.panelDialogs[2];
                break;
            }
            case 2:
            {
                dialogLines = Messages.panelDialogs[3];
                break;
            }
            case 3:
            {
                dialogLines = Messages.panelDialogs[4];
                break;
            }
            case 4:
            {
                dialogLines = Messages.panelDialogs[5];
                break;
            }
        }
    }

    /**
     * Layer 21: states 2 to 4 share bannerDialogs[2], and states other than 1 to 4 use
     * bannerDialogs[0].
     */
    private void selectBannerText()
    {
        switch (state) {
            default:
            case 0:
            {
                dialogLines = Messages.bannerDialogs[0];
                break;
            }
            case 1:
            {
                dialogLines = Messages.bannerDialogs[1];
                break;
            }
            case 2:
            case 3:
            case 4:
            {
                dialogLines = Messages.bannerDialogs[2];
                break;
            }
        }
    }

    /**
     * State 10 always has shop text, state 11 only once counter has reached 5; a false return
     * makes setTask open the menu panel.
     */
    private boolean selectShopText()
    {
        switch (state)
        {
            case 10:
            {
                dialogLines = Messages.shopDialogs[0];
                return true;
            }
            case 11:
            {
                if (counter >= 5)
                {
                    dialogLines = Messages.shopDialogs[1];
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Quest text exists only in states 16, 18, 25 and 27; any other state returns false.
     */
    private boolean selectQuestText()
    {
        switch (state)
        {
            case 16:
            {
                dialogLines = Messages.questDialogs[0];
                return true;
            }
            case 18:
            {
                dialogLines = Messages.questDialogs[1];
                return true;
            }
            case 25:
            {
                dialogLines = Messages.questDialogs[2];
                return true;
            }
            case 27:
            {
                dialogLines = Messages.questDialogs[3];
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the cost from the gold, then raises hp and mp by their shortfall from
     * maxHp and maxMp.
     */
    private void heal(Hero hero)
    {
        hero.addGold(-healCost(hero));
        hero.changeHp(hero.maxHp - hero.hp);
        hero.changeMp(hero.maxMp - hero.mp);
        game.world.showMessage("生命魔法值已满");
    }

    /**
     * Integer division steps the price every ten levels: levels 0 to 9 cost 500, 10 to 19 cost
     * 1000, level 25 costs 1500.
     */
    private static short healCost(Hero hero)
    {
        return (short)(((hero.level + 10) / 10) * 500);
    }

    /**
     * 53, 52 and 54 are the MIDP codes for keys 5, 4 and 6; the first group confirms, while 52 or
     * -3 picks yes and 54 or -4 picks no.
     */
    public final void onKey(int code)
    {
        switch (code)
        {
            case -7:
            case -6:
            case -5:
            case 53:
            {
                if (awaitingChoice)
                {
                    // -7 is ignored while the prompt is open, so only the other confirm keys
                    // answer it.
                    if (code == -7)
                    {
                        return;
                    }

                    // Yes heals only with enough gold and only when hp or mp is below its maximum;
                    // no just closes.
                    if(yesSelected)
                    {
                        if(game.hero.gold >= healCost(game.hero))
                        {
                            if (game.hero.hp == game.hero.maxHp && game.hero.mp == game.hero.maxMp) 
                            {
                                game.world.showMessage("生命魔法值已满");
                            }
                            else
                            {
                                heal(game.hero);
                            }
                        }
                        else
                        {
                            game.world.showMessage("金钱不够");
                        }
                    }

                    // Clearing currentTask first makes advance skip the prompt and every
                    // transition that needs a task, then run its closing steps.
                    dialogLines = null;
                    currentTask = null;
                    advance();

                    return;
                }

                // Example with 20 characters per row and a 70-character line: at scroll 0, 70 left
                // does not fit in 40, so the view moves down two rows; at scroll 2, 30 left fits,
                // so the next confirm moves to the next line.
                if (hasMoreChars())
                {
                    scrollOffset = 0;
                    lineIndex++;
                    // Running past the last line hands over to advance and returns before the
                    // speaker flag reads a line out of range.
                    if (lineIndex >= dialogLines.length)
                    {
                        advance();
                        return;
                    }
                }
                else
                {
                    scrollOffset += 2;
                }

                updateSpeakerFlag();
                return;
            }
            case -4:
            case 54:
            {
                yesSelected = false;
                break;
            }
            case -3:
            case 52:
            {
                yesSelected = true;
                return;
            }
        }
    }

    /**
     * Opens the box from the first row of the given lines without changing currentTask.
     */
    public final void start(String[] dialog)
    {
        setActive(true);
        dialogLines = dialog;
        scrollOffset = 0;
        lineIndex = 0;

        updateSpeakerFlag();
    }

    private boolean isTaskType(byte taskType)
    {
        return currentTask != null && currentTask.layer == taskType;
    }

    /**
     * True when the text from the current scroll row to the end fits in one page; the length
     * counts the whole stored line, including the two characters paint skips.
     */
    private boolean hasMoreChars()
    {
        return dialogLines != null && dialogLines[lineIndex].length() - scrollOffset * charsPerLine < charsPerPage;
    }
  
    /**
     * The prompt draws the cost line and both choices in one colour, then redraws the selected
     * choice in a second colour over it; anchor 17 is HCENTER | TOP. Dialog lines are drawn from
     * their third character.
     */
    public final void paint(Graphics g)
    {
        g.setFont(Config.font);

        if (awaitingChoice)
        {
            drawFrame(g);

            g.setColor(15641292);
            g.setClip(0, 0, 240, 320);

            final byte offsetY = 30;

            g.drawString("是", 60, 260+30, 17);
            g.drawString("否", 180, 260+30, 17);
            g.drawString(
                new StringBuffer()
                    .append("花费")
                    .append(healCost(game.hero))
                    .append("金币")
                    .toString(),
                120,
                260,
                17
            );

            g.setColor(9109504);

            if(yesSelected)
            {
                g.drawString("是", 60, 260+offsetY, 17);
            }
            else
            {
                g.drawString("否", 180, 260+offsetY, 17);
            }
        }
        else
        {
            if( dialogLines != null )
            {
                drawFrame(g);
                drawText(
                    g, dialogLines[lineIndex].substring(2, dialogLines[lineIndex].length()),
                    10, 260
                );
            }
        }
    }

    /**
     * Lays the string on a fixed grid of Config.charLarge-wide cells, charsPerLine per row, from
     * the first row of the scroll position; with 20 per row and scroll 2, character 45 lands in
     * column 5 of the first visible row. The two-row clip hides anything further down.
     */
    private void drawText(Graphics g, String s, int x, int y)
    {
        g.setColor(15641292);
        g.setClip(10, 260, 220, linesPerBox * Config.lineHeight);

        for (int cursor = scrollOffset * charsPerLine; cursor < s.length(); cursor++)
        {
            if (cursor >= 0)
            {
                g.drawString(
                    new StringBuffer()
                        .append(s.charAt(cursor))
                        .toString(),
                        x + cursor % charsPerLine * Config.charLarge,
                        y + (cursor / charsPerLine - scrollOffset) * Config.lineHeight,
                        0
                );
            }
        }
    }

    /**
     * Draws image 5 whole, bottom-left anchored at 0, 286, and three 120 by 34 regions of it with
     * the MIDP transforms mirror-rotate-180, mirror and rotate-180, bottom-anchored at 0, 320, at
     * 120, 286 and at 120, 320. Image 19 and the arrow image 20 are anchored bottom-right.
     */
    private void drawFrame(Graphics g)
    {
        g.drawImage(
            ImageManager
                .getInstance()
                .getImage((byte)5),
            0, 286, 36
        );

        g.drawRegion(
            ImageManager
                .getInstance().getImage((byte)5),
            0, 0, 120, 34, 1,
            0, 320, 36
        );
        
        g.drawRegion(
            ImageManager
                .getInstance()
                .getImage((byte)5),
            0, 0, 120, 34, 2,
            120, 286, 36
        );
        
        g.drawRegion(
            ImageManager
                .getInstance().getImage((byte)5),
            0, 0, 120, 34, 3,
            120, 320, 36
        );

        g.drawImage(
            ImageManager
                .getInstance().getImage((byte)19),
            240, 252, 40
        );

        if (!yesSelected)
        {
            g.drawImage(
                ImageManager
                    .getInstance().getImage((byte)20),
                230, 310 + blinkFrame,  40
            );
        }

        // Steps 1, 2, 3, 4, 0 on each paint, moving the arrow down by that many pixels.
        blinkFrame = (++blinkFrame > 4 ? 0 : blinkFrame);

        drawIcon(g);
        drawName(g);
    }

    private void drawIcon(Graphics g)
    {	
        // No icon is drawn when getIconId gives -1.
        byte iconId = getIconId();
        if (iconId != -1)
        {
            g.drawImage(
                ImageManager
                    .getInstance()
                    .getImage(iconId),
                0, 252, 36
            );
        }
    }

    private void drawName(Graphics g)
    {
        g.setColor(16777215);
        g.setFont(Config.font);
        
        // Outside speaker lines, and when there is no task, the name shown is game.hero.label.
        if (currentTask != null)
        {
            String str = speakerMode ? currentTask.getDisplayName() : game.hero.label;
            // Anchor 33 is BOTTOM | HCENTER, so the name is centred on x 204 with its bottom at y
            // 252.
            g.drawString(str, 204, 252, 33);
        }
        else
        {
            g.drawString(game.hero.label, 204, 252, 33);
        }
    }

    /**
     * Speaker lines map the task's layer to an icon image: 6 to 22, 7 to 21, 9 to 30, 16 to 28,
     * and any other layer to -1 for none. Lines without the speaker mark, and a missing task, use
     * image 29.
     */
    private byte getIconId()
    {
        if (currentTask != null && speakerMode)
        {
            int i = -1;

            switch (currentTask.layer)
            {
                case 6:
                {
                    i = 22;
                    break;
                }
                case 7:
                {
                    i = 21;
                    break;
                }
                case 9:
                {
                    i = 30;
                    break;
                }
                case 16:
                {
                    i = 28;
                    break;
                }
            }

            return (byte)i;
        }

        return (byte)29;
    }      
}
