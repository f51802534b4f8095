/*
 * Stand-in for me.samthompson.bubbleactions.Callback of the BubbleActions library (me.samthompson:bubble-actions,
 * served by no registry): what a bubble action does when chosen.
 */
package me.samthompson.bubbleactions;

public interface Callback {
    void doAction();
}
