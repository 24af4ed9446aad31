package ir.raldero.mobile.android.model.entity;

import lombok.Builder;
import lombok.Data;

/**
 * One-time hints already shown on this install.
 */
@Data
@Builder
public class FirstAppUseModel {

    private boolean isFirstTimeAppOpened;

    private boolean isShownMessageSwipeTutorial;
}
