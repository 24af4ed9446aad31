// Stand-in for ML Kit face detection (com.google.mlkit:face-detection), which no registry here
// serves: one detected face, its box in upright image coordinates and its head angles.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public class Face {

    private final Rect boundingBox;
    private final float headEulerAngleX;
    private final float headEulerAngleY;

    Face(Rect boundingBox, float headEulerAngleX, float headEulerAngleY) {
        this.boundingBox = boundingBox;
        this.headEulerAngleX = headEulerAngleX;
        this.headEulerAngleY = headEulerAngleY;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    /** Pitch in degrees: positive when the head is raised. */
    public float getHeadEulerAngleX() {
        return headEulerAngleX;
    }

    /** Yaw in degrees: positive when the head is turned toward the image's left side. */
    public float getHeadEulerAngleY() {
        return headEulerAngleY;
    }
}
