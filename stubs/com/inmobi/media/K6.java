/* Stand-in for the InMobi SDK internals (not served here) that the app's task runnables call: a plain stand-in written from those calls. */
package com.inmobi.media;

/** MRAID display controller: a(controller, command, forced) runs a close command. */
public class K6 {
    public M6 lastCommand;
    public boolean lastForced;

    public static void a(K6 controller, M6 command, boolean forced) {
        controller.lastCommand = command;
        controller.lastForced = forced;
    }
}
