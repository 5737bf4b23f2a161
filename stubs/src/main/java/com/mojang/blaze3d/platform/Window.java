// Stand-in for Mojang's Window (host, not available here): there is no window; GLFW is never initialised here, so it
// answers a query on this handle as for a window with no key held.
package com.mojang.blaze3d.platform;

public class Window {
    public long getWindow() { return 1; }
}
