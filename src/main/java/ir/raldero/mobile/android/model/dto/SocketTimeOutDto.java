package ir.raldero.mobile.android.model.dto;

import lombok.Builder;
import lombok.Data;

/**
 * Config's socket-timeout entry; nothing reads its content yet.
 */
@Data
@Builder
public class SocketTimeOutDto {
}
