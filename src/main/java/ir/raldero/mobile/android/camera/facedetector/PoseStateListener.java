package ir.raldero.mobile.android.camera.facedetector;

import java.util.Random;

/**
 * Receives the direction the detected head is turned to.
 */
public interface PoseStateListener {

    enum PoseState {
        UNKNOWN, STRAIGHT, LEFT, RIGHT, UP, DOWN;

        private static final PoseState[] DIRECTIONS = {LEFT, RIGHT, UP, DOWN};
        private static final Random random = new Random();

        /** One of the four head directions. */
        public static PoseState getRandomState() {
            return DIRECTIONS[random.nextInt(DIRECTIONS.length)];
        }

        public String getPersianName() {
            return name();
        }
    }

    void onPoseStateChanged(PoseState poseState);

    void onError(Throwable error);
}
