/*
 * Holds constant arrays of attribute resource ids, one array per named view element; the code here
 * only declares them.
 */
package app.resources;

/** Attribute resource id arrays. */
public final class ResourceIds {
  public static final int[] captureButtonAttrs = {
    2130903125,
    2130903165
  };
  public static final int[] overlayFrameAttrs = {
    2130903372,
    2130903373,
    2130903374,
    2130903375,
    2130903376,
    2130903377,
    2130903378,
    2130903578,
    2130903830
  };
  public static final int[] inputFieldAttrs = {
    2130903808
  };
}
