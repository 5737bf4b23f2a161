// Stand-in for PlayerAnimator's Pair (mod, not available here): only what this project calls.
package dev.kosmx.playerAnim.core.util;

public class Pair<L, R> {
    private final L left;
    private final R right;

    public Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public L getLeft() { return left; }
}
