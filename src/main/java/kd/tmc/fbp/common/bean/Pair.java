/*
 * An immutable pair of two values.
 */
package kd.tmc.fbp.common.bean;

import lombok.Getter;

@Getter
public class Pair<L, R> {

    private final L left;

    private final R right;

    private Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    /**
     * The constructor is private, so this is the only way to build a pair. Neither value is
     * checked, so either may be null.
     */
    public static <L, R> Pair<L, R> of(L left, R right) {
        return new Pair<>(left, right);
    }
}
