/*
 * Holds a user account as exchanged through Gson: id, phone number, attempt count and a nested
 * Profile, with Lombok generating the accessors and a builder. getProfile lazily creates an empty
 * Profile, while isApproved reads the field directly and answers false without creating one.
 * toBuilder seeds a builder with the current fields, and fillWithUser then merges another User
 * into that builder. The merge copies only non-blank profile values, so values the builder already
 * holds survive. SexType supplies display labels for the profile's sex.
 */
package ir.raldero.mobile.android.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.raldero.mobile.android.util.Validator;

import java.sql.Timestamp;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class User {
    /**
     * JSON key names; the ones passed to SerializedName below are the strings Gson matches fields
     * by, on both read and write.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_PHONE_NUMBER = "phoneNumber";
    public static final String FIELD_PREFIX = "prefix";
    public static final String FIELD_TELEPHONE = "telephone";
    public static final String FIELD_ADDRESS = "address";
    public static final String FIELD_FULL_ADDRESS = "fullAddress";
    public static final String FIELD_SEX = "sex";
    public static final String FIELD_EMAIL = "email";
    public static final String FIELD_NATIONAL_CODE = "nationalCode";
    public static final String FIELD_NATIONAL_CARD_EXPIRY = "expireDate";
    public static final String FIELD_BIRTHDAY = "birthDate";
    public static final String FIELD_PLACE_OF_ISSUE = "placeOfIssue";
    public static final String FIELD_POSTAL_CODE = "postalCode";
    public static final String FIELD_FATHER_NAME = "fatherName";
    public static final String FIELD_PASSPORT_CODE = "passportCode";
    public static final String FIELD_PASSPORT_SERIAL = "passportSerial";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_FAMILY = "family";
    public static final String FIELD_APPROVED = "approved";
    public static final String FIELD_ATTEMPT_NUMBER = "attempt";

    @Expose
    @SerializedName(FIELD_ID)
    private long id;

    @Expose
    @SerializedName(FIELD_PHONE_NUMBER)
    private String phoneNumber;

    /**
     * Builder.Default makes a builder that never calls attempt() produce 0.
     */
    @Expose
    @SerializedName(FIELD_ATTEMPT_NUMBER)
    @Builder.Default
    private int attempt = 0;

    @Expose
    @SerializedName("profile")
    private Profile profile;

    /**
     * Prefixes the numeric id with U, so id 42 gives U42 and a never-set id gives U0.
     */
    public String getUid() {
        return "U" + id;
    }

    /**
     * Callers never get null here, but the call changes the object: a User without a profile has
     * an empty one afterwards, and Gson then writes it out.
     */
    public Profile getProfile() {
        if (profile == null) {
            profile = Profile.builder().build();
        }
        return profile;
    }

    /**
     * Unlike getProfile, this never creates a Profile; a missing profile counts as not approved.
     */
    public Boolean isApproved() {
        return profile != null ? profile.isApproved() : Boolean.FALSE;
    }

    /**
     * Passes the same Profile reference rather than a copy, so edits made through this builder,
     * such as by fillWithUser, also show up in this User.
     */
    public UserBuilder toBuilder() {
        return new UserBuilder()
                .id(this.id)
                .phoneNumber(this.phoneNumber)
                .attempt(this.attempt)
                .profile(this.profile);
    }

    public static class UserBuilder {

        /**
         * Merges user into this builder. Id and phone number are always replaced. Text fields
         * replace the builder's profile values only when not blank, and sex and dates only when
         * non-null, while approved and attempt are always taken from user. Example: a builder
         * profile name A and a user name that is empty keeps A, while a user name B gives B. A
         * null user leaves the builder unchanged.
         */
        public UserBuilder fillWithUser(User user) {
            if (user == null) {
                return this;
            }
            this.id = user.getId();
            this.phoneNumber = user.getPhoneNumber();

            // getProfile attaches an empty Profile to user when it has none, so reading from the
            // source can modify it.
            Profile profile = user.getProfile();
            if (profile == null) {
                return this;
            }

            String name = profile.getName();
            String family = profile.getFamily();
            SexType sex = profile.getSex();
            String fatherName = profile.getFatherName();
            String placeOfIssue = profile.getPlaceOfIssue();
            String nationalCode = profile.getNationalCode();
            String passportCode = profile.getPassportCode();
            String passportSerial = profile.getPassportSerial();
            Timestamp birthDate = profile.getBirthDay();
            Timestamp nationalCardExpiry = profile.getNationalCardExpiry();
            String email = profile.getEmail();
            String fullAddress = profile.getFullAddress();
            boolean isApproved = profile.isApproved();

            // A missing address yields empty strings, which the blank checks below skip, leaving
            // any existing builder address values in place.
            Address address = profile.getAddress();
            String postalCode = address != null ? address.getPostalCode() : "";
            String telephone = address != null ? address.getTelephone() : "";
            String prefix = address != null ? address.getPrefix() : "";

            int attempt = user.getAttempt();

            // The builder may not hold a profile yet, so one is created before the setters below
            // write into it.
            if (this.profile == null) {
                this.profile = Profile.builder().build();
            }

            if (!Validator.isBlank(name)) {
                this.profile.setName(name);
            }
            if (!Validator.isBlank(family)) {
                this.profile.setFamily(family);
            }
            if (sex != null) {
                this.profile.setSex(sex);
            }
            if (!Validator.isBlank(fatherName)) {
                this.profile.setFatherName(fatherName);
            }
            if (!Validator.isBlank(placeOfIssue)) {
                this.profile.setPlaceOfIssue(placeOfIssue);
            }
            if (!Validator.isBlank(nationalCode)) {
                this.profile.setNationalCode(nationalCode);
            }
            if (!Validator.isBlank(passportCode)) {
                this.profile.setPassportCode(passportCode);
            }
            if (!Validator.isBlank(passportSerial)) {
                this.profile.setPassportSerial(passportSerial);
            }
            if (birthDate != null) {
                this.profile.setBirthDay(birthDate);
            }
            if (nationalCardExpiry != null) {
                this.profile.setNationalCardExpiry(nationalCardExpiry);
            }
            if (!Validator.isBlank(email)) {
                this.profile.setEmail(email);
            }
            if (!Validator.isBlank(fullAddress)) {
                this.profile.setFullAddress(fullAddress);
            }
            // An Address is ensured even when all three address values are blank, so the merged
            // profile always has one.
            if (this.profile.getAddress() == null) {
                this.profile.setAddress(Address.builder().build());
            }
            if (!Validator.isBlank(postalCode)) {
                this.profile.getAddress().setPostalCode(postalCode);
            }
            if (!Validator.isBlank(telephone)) {
                this.profile.getAddress().setTelephone(telephone);
            }
            if (!Validator.isBlank(prefix)) {
                this.profile.getAddress().setPrefix(prefix);
            }

            // Copied unconditionally, so a source profile that is not approved resets an approved
            // builder profile to not approved.
            this.profile.setApproved(isApproved);

            // Also unconditional: the user's count, including 0, replaces the builder's attempt.
            this.attempt(attempt);

            return this;
        }
    }

    public enum SexType {
        MALE,
        FEMALE;

        @Override
        public String toString() {
            // Returns a Persian label for display; name() still gives MALE or FEMALE, which is
            // what Gson writes for the enum by default.
            switch (this) {
                case MALE:
                    return "مرد";
                case FEMALE:
                    return "زن";
                default:
                    return "";
            }
        }
    }
}
