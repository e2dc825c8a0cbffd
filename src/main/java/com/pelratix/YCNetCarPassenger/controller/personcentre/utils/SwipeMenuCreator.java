package com.pelratix.YCNetCarPassenger.controller.personcentre.utils;

/**
 * Description Swipe menu creator.
 *
 */
public interface SwipeMenuCreator {

    /**
     * Single callback method; receives the SwipeMenu being created.
     */
    void create(SwipeMenu menu);

}
