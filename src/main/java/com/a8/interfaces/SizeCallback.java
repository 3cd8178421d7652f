/*
 * Layout callbacks: one fires on global layout, the other passes an index, a width, a height and
 * an int array.
 */
package com.a8.interfaces;

public interface SizeCallback {
    public void onGlobalLayout();

    public void getViewSize(int index, int width, int height, int[] dims);
}
