/*
 * Holds one address record with postal code, prefix, telephone and coordinates, mapped to
 * same-named JSON keys by Gson. Lombok generates its builder and accessors. Coordinates are
 * nullable Long objects, while id is a primitive that is 0 when unset.
 */
package ir.raldero.mobile.android.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class Address {
    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("postalCode")
    @Expose
    private String postalCode;
    @SerializedName("prefix")
    @Expose
    private String prefix;
    @SerializedName("telephone")
    @Expose
    private String telephone;
    @SerializedName("latitude")
    @Expose
    private Long latitude;
    @SerializedName("longitude")
    @Expose
    private Long longitude;
}
