/*
 * Holds like and block states together with one-shot click flags. updateLike or updateBlock
 * changes a state and raises its flag. The matching showLikeEvent or showBlockEvent returns that
 * flag and clears it.
 */
package com.miralio.project.girlchat.bean;

public class Relation {

    private Boolean like;
    private Boolean block;
    private Boolean isBlockClick = false;
    private Boolean isLikeClick = false;

    private Relation() {}

    public Relation(Boolean like, Boolean block) {
        this.like = like;
        this.block = block;
    }

    public Boolean isBlock() {
        return block;
    }

    public Boolean isLike() {
        return like;
    }

    /**
     * Example: after updateBlock(true), the first call returns true and the second returns false
     * until the next update.
     */
    public Boolean showBlockEvent() {
        Boolean event = isBlockClick;
        isBlockClick = false;
        return event;
    }

    public Boolean showLikeEvent() {
        Boolean event = isLikeClick;
        isLikeClick = false;
        return event;
    }

    public void updateBlock(Boolean block) {
        this.block = block;
        isBlockClick = true;
    }

    public void updateLike(Boolean like) {
        this.like = like;
        isLikeClick = true;
    }
}
