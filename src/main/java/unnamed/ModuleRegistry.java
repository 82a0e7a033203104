package unnamed;

/**
 * Lazy cache of scenes keyed by module id 0..15. Each scene is built on first request and kept
 * until releaseModule.
 */
public final class ModuleRegistry {

    private GameCanvas data;
    private Scene[] modules;

    public ModuleRegistry(GameCanvas data) {
        this.data = data;
        this.modules = new Scene[16];
    }

    /**
     * Ids 1, 9 and 11 build nothing, so this returns null for them. An id outside 0..15 throws
     * ArrayIndexOutOfBoundsException.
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
                modules[moduleId] = new LogoScreen(this.data);
                return;
            }
            case 5: {
                modules[moduleId] = new LogoScene(this.data);
                return;
            }
            case 2: {
                modules[moduleId] = new CarouselMenu(this.data);
                return;
            }
            case 6: {
                modules[moduleId] = new OptionsMenu(this.data);
                return;
            }
            case 3: {
                modules[moduleId] = new HelpScreen(this.data);
                return;
            }
            case 4: {
                modules[moduleId] = new CreditsScreen(this.data);
                return;
            }
            case 7: {
                modules[moduleId] = new QuitScreen(this.data);
                return;
            }
            case 13: {
                modules[moduleId] = new SaveMenu(this.data);
                return;
            }
            case 8: {
                modules[moduleId] = new GameScreen(this.data);
                return;
            }
            case 12: {
                modules[moduleId] = new GameMenuCanvas(this.data);
                return;
            }
            case 14: {
                modules[moduleId] = new DifficultyScreen(this.data);
                return;
            }
            case 10: {
                modules[moduleId] = new CoverScene(this.data);
                return;
            }
            case 15: {
                modules[moduleId] = new StoryScreen(this.data);
                return;
            }
            case 11: {
            }
        }
    }

    /**
     * Out-of-range or empty ids are ignored. remove() runs before the slot is cleared, so the next
     * getModule builds a fresh scene.
     */
    public final void releaseModule(byte moduleId) {
        if (moduleId >= 0 && moduleId < modules.length && modules[moduleId] != null) {
            modules[moduleId].remove();
            modules[moduleId] = null;
            System.gc();
        }
    }
}
