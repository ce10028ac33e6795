package com.ixviVan;

/**
 * One rectangle for lxDrawView, in fractions of the view size.
 */
public class lxRect {
    public float x, y, w, h;
}
