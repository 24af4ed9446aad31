/*
 * Three lower-case constants naming display modes; the enum carries no data or behavior.
 */
package ir.raldero.mobile.android.common;

public enum ViewMode {
    compact, full, video
}
