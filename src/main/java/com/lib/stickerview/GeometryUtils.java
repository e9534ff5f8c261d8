/*
 * Static geometry helpers that change the given rect or point in place.
 */
package com.lib.stickerview;

import android.graphics.Point;
import android.graphics.RectF;

public class GeometryUtils {
    /**
     * Scales the rect about its centre.
     */
    public static void scaleRect(RectF rect, float scale) {
        float halfWidth = rect.width() * scale / 2, halfHeight = rect.height() * scale / 2;
        float cx = rect.centerX(), cy = rect.centerY();
        // A 100 by 50 rect at the origin scaled by 2 keeps its centre (50, 25) and becomes (-50,
        // -25, 150, 75).
        rect.set(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
    }

    /**
     * Turns the point about (cx, cy) by degrees, clockwise on screen as canvas.rotate does.
     */
    public static void rotatePoint(Point point, float cx, float cy, float degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians), sin = Math.sin(radians);
        float dx = point.x - cx, dy = point.y - cy;
        // With y pointing down, (10, 0) about the origin by 90 degrees gives (0, 10), from cos 0
        // and sin 1; results round to whole pixels.
        point.set((int) Math.round(cx + dx * cos - dy * sin), (int) Math.round(cy + dx * sin + dy * cos));
    }

    /**
     * Moves the rect so that its centre turns about (cx, cy) by degrees; its size stays.
     */
    public static void rotateRect(RectF rect, float cx, float cy, float degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians), sin = Math.sin(radians);
        float dx = rect.centerX() - cx, dy = rect.centerY() - cy;
        // The centre is turned as a point and the rect shifted by the difference, so the rect
        // itself is not rotated.
        rect.offset((float) (cx + dx * cos - dy * sin) - rect.centerX(), (float) (cy + dx * sin + dy * cos) - rect.centerY());
    }
}
