package com.dalnovik.hsf;

import android.graphics.Point;
import android.view.Display;

import java.lang.reflect.Method;

// For getting the size of the display
public class CompatibilityFunctions {

    /**
     * Fills pt with the display size. getSize is found by reflection so this still runs where it
     * is absent. Any failure falls back to width/height.
     */
    static public void overrideGetSize(Display dis, Point pt){
        try {
            // use reflection to get a reference to Display.getSize, which older APIs lack
            Class disKlass = Display.class;
            Method m = disKlass.getMethod("getSize", Point.class);
            m.invoke(dis, pt);
        } catch (Exception e) {
            // fall back to the older width/height accessors
            pt.x = dis.getWidth();
            pt.y = dis.getHeight();
        }
    }
}
