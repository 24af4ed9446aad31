/*
 * Single-method interface for anything that can hand out an Android Context.
 */
package app.ui.base.provider;

import android.content.Context;

public interface HasContext {

    Context asContext();
}
