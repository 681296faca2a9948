/*
 * Chooses which edge of a Bubble carries the arrow; BubbleLayout sets LEFT, with the arrow placed
 * along the edge by its position dimension.
 */
package cn.seldenia.legend.htool.views.bubble;

/**
 * Side of the bubble the arrow sits on. Bubble places the variants of one side alike; the arrow's
 * place along the edge comes from its arrow position.
 */
public enum ArrowDirection {
    LEFT,
    LEFT_CENTER,
    TOP,
    TOP_CENTER,
    TOP_RIGHT,
    RIGHT,
    RIGHT_CENTER,
    BOTTOM,
    BOTTOM_CENTER,
    BOTTOM_RIGHT
}
