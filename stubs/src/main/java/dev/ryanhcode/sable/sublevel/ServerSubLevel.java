// Stand-in for Sable's ServerSubLevel (other mod, not available here): only what this project names.
package dev.ryanhcode.sable.sublevel;

public class ServerSubLevel {
}
