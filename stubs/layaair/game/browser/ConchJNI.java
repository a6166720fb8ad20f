// Stand-in for the LayaAir engine's JS bridge (layaair.game.browser.ConchJNI): instead of running the script
// in the game, records what the game would get (Trace "RunJS").
package layaair.game.browser;

import standin.Trace;

/** Script calls from Java into the game. */
public class ConchJNI {

    public static void RunJS(String js) {
        // Only records the script; the real RunJS runs it in the game, so no game code reacts to
        // it.
        Trace.add("RunJS", js);
    }
}
