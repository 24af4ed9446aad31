// Stand-in for ML Kit face detection (com.google.mlkit:face-detection), which no registry here
// serves. It finds no real faces: it takes the frame's luminance (the Y plane of the NV21 bytes),
// takes the mean of the frame's border as the background, and reports one face whose box bounds
// every pixel that differs from that background by more than a threshold. The box is turned into
// upright image coordinates; the head angles come from the box centre's offset from the frame
// centre (at the frame's edge: 45 degrees).
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {

    private static final int LUMINANCE_THRESHOLD = 40;
    private static final float MAX_ANGLE = 45f;

    private final FaceDetectorOptions options;
    private boolean closed = false;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("This detector is already closed"));
        }
        try {
            return Tasks.forResult(detect(image));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public void close() {
        closed = true;
    }

    private List<Face> detect(InputImage image) {
        byte[] nv21 = image.getByteArray();
        int width = image.getWidth();
        int height = image.getHeight();
        if (nv21 == null || nv21.length < width * height) {
            throw new IllegalArgumentException("The frame holds fewer bytes than its size needs");
        }

        long borderSum = 0;
        int borderCount = 0;
        for (int x = 0; x < width; x++) {
            borderSum += (nv21[x] & 0xFF) + (nv21[(height - 1) * width + x] & 0xFF);
            borderCount += 2;
        }
        for (int y = 1; y < height - 1; y++) {
            borderSum += (nv21[y * width] & 0xFF) + (nv21[y * width + width - 1] & 0xFF);
            borderCount += 2;
        }
        int background = (int) (borderSum / borderCount);

        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                if (Math.abs((nv21[row + x] & 0xFF) - background) > LUMINANCE_THRESHOLD) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }

        List<Face> faces = new ArrayList<>();
        if (right < 0) {
            return faces;
        }
        Rect box = toUpright(new Rect(left, top, right + 1, bottom + 1), width, height, image.getRotationDegrees());
        boolean sideways = image.getRotationDegrees() % 180 != 0;
        int uprightWidth = sideways ? height : width;
        int uprightHeight = sideways ? width : height;
        if (box.width() < options.getMinFaceSize() * uprightWidth) {
            return faces;
        }
        float angleY = (uprightWidth / 2f - box.exactCenterX()) / (uprightWidth / 2f) * MAX_ANGLE;
        float angleX = (uprightHeight / 2f - box.exactCenterY()) / (uprightHeight / 2f) * MAX_ANGLE;
        faces.add(new Face(box, angleX, angleY));
        return faces;
    }

    /** Turns a box of the raw frame clockwise by the given degrees. */
    private static Rect toUpright(Rect r, int width, int height, int rotationDegrees) {
        switch ((rotationDegrees % 360 + 360) % 360) {
            case 90:
                return new Rect(height - r.bottom, r.left, height - r.top, r.right);
            case 180:
                return new Rect(width - r.right, height - r.bottom, width - r.left, height - r.top);
            case 270:
                return new Rect(r.top, width - r.right, r.bottom, width - r.left);
            default:
                return r;
        }
    }
}
