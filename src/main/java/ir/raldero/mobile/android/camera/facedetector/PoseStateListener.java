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

        /** The direction's Persian word, as the pose prompt shows it. */
        public String getPersianName() {
            switch (this) {
                case LEFT: return "چپ";
                case RIGHT: return "راست";
                case UP: return "بالا";
                case DOWN: return "پایین";
                default: return name();
            }
        }
    }

    void onPoseStateChanged(PoseState poseState);

    void onError(Throwable error);
}
