/*
 * Builds each screen or menu Scene on first request and keeps it in one of 16 slots indexed by
 * module id, handing the same object back until releaseModule discards it. Every Scene is given
 * the GameCanvas passed to the registry.
 */
package unnamed;

public final class ModuleRegistry {

    private GameCanvas canvas;
    /**
     * Indexed by module id; null means not built yet or released.
     */
    private Scene[] modules;

    public ModuleRegistry(GameCanvas canvas) {
        this.canvas = canvas;
        this.modules = new Scene[16];
    }

    /**
     * Ids with no case in createModule (1, 9 and 11) leave the slot empty, so the result for them
     * is null.
     */
    public final Scene getModule(byte moduleId) {
        if (modules[moduleId] == null) {
            createModule(moduleId);
        }
        return modules[moduleId];
    }

    private void createModule(byte moduleId) {
        switch (moduleId) {
            case 0: {
                modules[moduleId] = new LogoScreen(this.canvas);
                return;
            }
            case 5: {
                modules[moduleId] = new LogoScene(this.canvas);
                return;
            }
            case 2: {
                modules[moduleId] = new CarouselMenu(this.canvas);
                return;
            }
            case 6: {
                modules[moduleId] = new OptionsMenu(this.canvas);
                return;
            }
            case 3: {
                modules[moduleId] = new HelpScreen(this.canvas);
                return;
            }
            case 4: {
                modules[moduleId] = new CreditsScreen(this.canvas);
                return;
            }
            case 7: {
                modules[moduleId] = new QuitScreen(this.canvas);
                return;
            }
            case 13: {
                modules[moduleId] = new SaveMenu(this.canvas);
                return;
            }
            case 8: {
                modules[moduleId] = new GameScreen(this.canvas);
                return;
            }
            case 12: {
                modules[moduleId] = new GameMenuCanvas(this.canvas);
                return;
            }
            case 14: {
                modules[moduleId] = new DifficultyScreen(this.canvas);
                return;
            }
            case 10: {
                modules[moduleId] = new CoverScene(this.canvas);
                return;
            }
            case 15: {
                modules[moduleId] = new StoryScreen(this.canvas);
                return;
            }
            case 11: {
            }
        }
    }

    public final void releaseModule(byte moduleId) {
        // Out-of-range or empty ids are ignored; otherwise the scene's remove() runs before the
        // slot is cleared and System.gc() is requested, and a later getModule builds a fresh
        // instance.
        if (moduleId >= 0 && moduleId < modules.length && modules[moduleId] != null) {
            modules[moduleId].remove();
            modules[moduleId] = null;
            System.gc();
        }
    }
}
