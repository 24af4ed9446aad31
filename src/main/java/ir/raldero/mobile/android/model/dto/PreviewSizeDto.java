package ir.raldero.mobile.android.model.dto;

import lombok.Builder;
import lombok.Data;

/**
 * Config's preview-size entry; nothing reads its content yet.
 */
@Data
@Builder
public class PreviewSizeDto {
}
