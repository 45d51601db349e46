/*
 * Titles the fast scroller's section bubble over the channel list with the number of the Canal at
 * the scroll position, so a drag shows channel numbers rather than names.
 */
package com.calbetix.hdduos3.classes;

import android.content.Context;
import android.util.AttributeSet;

import com.calbetix.hdduos3.entities.Canal;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

/**
 * The fast scroller's indicator for the channel list: each section is a Canal, titled with its
 * number.
 */
public class CanalSectionTitleIndicator extends SectionTitleIndicator<Canal> {

    public CanalSectionTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSection(Canal canal) {
        setTitleText(String.valueOf(canal.numero));
    }
}
