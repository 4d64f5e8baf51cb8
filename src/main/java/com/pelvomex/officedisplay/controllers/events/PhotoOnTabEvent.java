/*
 * Carries one Direction value, Left, Center or Right, fixed at construction; getSelectPage returns
 * that direction, or null if null was passed.
 */
package com.pelvomex.officedisplay.controllers.events;

public class PhotoOnTabEvent {
    public enum Direction {
        Left,
        Center,
        Right
    }

    Direction direction;
    public PhotoOnTabEvent(Direction direction) {
        this.direction = direction;
    }

    public Direction getSelectPage() {
        return direction;
    }
}
