/*
 * Each field's JSON key comes from the matching User constant. Changing a key there changes what
 * this class reads and writes. Most fields are plain strings, apart from two timestamps, an enum,
 * a nested address and a flag.
 */
package ir.raldero.mobile.android.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.sql.Timestamp;

import lombok.Builder;
import lombok.Data;

/**
 * A user's personal details, under the JSON keys named in User's FIELD_ constants.
 */
@Builder
@Data
public class Profile {

    @Expose
    @SerializedName(User.FIELD_NAME)
    private String name;

    @Expose
    @SerializedName(User.FIELD_FAMILY)
    private String family;

    @Expose
    @SerializedName(User.FIELD_FATHER_NAME)
    private String fatherName;

    @Expose
    @SerializedName(User.FIELD_NATIONAL_CODE)
    private String nationalCode;

    /**
     * A Timestamp, so its wire format follows the Gson instance's date settings, like the expiry
     * below.
     */
    @Expose
    @SerializedName(User.FIELD_BIRTHDAY)
    private Timestamp birthDay;

    @Expose
    @SerializedName(User.FIELD_NATIONAL_CARD_EXPIRY)
    private Timestamp nationalCardExpiry;

    @Expose
    @SerializedName(User.FIELD_PLACE_OF_ISSUE)
    private String placeOfIssue;

    @Expose
    @SerializedName(User.FIELD_PASSPORT_CODE)
    private String passportCode;

    @Expose
    @SerializedName(User.FIELD_PASSPORT_SERIAL)
    private String passportSerial;

    /**
     * By default Gson matches the JSON text against the constant names of User.SexType.
     */
    @Expose
    @SerializedName(User.FIELD_SEX)
    private User.SexType sex;

    @Expose
    @SerializedName(User.FIELD_FULL_ADDRESS)
    private String fullAddress;

    @Expose
    @SerializedName(User.FIELD_EMAIL)
    private String email;

    @Expose
    @SerializedName(User.FIELD_PHONE_NUMBER)
    private String phoneNumber;

    /**
     * Read as a nested JSON object, not as text; fullAddress above holds the address as a single
     * string.
     */
    @Expose
    @SerializedName(User.FIELD_ADDRESS)
    private Address address;

    /**
     * This is a primitive, so it is false when the key is missing.
     */
    @Expose
    @SerializedName(User.FIELD_APPROVED)
    private boolean approved;
}
