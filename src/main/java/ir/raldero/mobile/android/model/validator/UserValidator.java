/*
 * Checks an edited Profile against the stored one before an update and throws on the first problem
 * found. validateUserUpdate runs its checks in a fixed order: fields that were filled must stay
 * filled, text fields must be Persian, the email must be well formed, the landline prefix and
 * number must agree, and a non-null national code must pass its check digit. Every failure names
 * the offending field, so callers can point the user at it.
 */
package ir.raldero.mobile.android.model.validator;

import ir.raldero.mobile.android.exception.EmailFieldException;
import ir.raldero.mobile.android.exception.EmptyFieldException;
import ir.raldero.mobile.android.exception.NationalCodeFieldException;
import ir.raldero.mobile.android.exception.PersianFieldException;
import ir.raldero.mobile.android.exception.UserValidationException;
import ir.raldero.mobile.android.model.entity.Address;
import ir.raldero.mobile.android.model.entity.Profile;
import ir.raldero.mobile.android.util.Validator.TelephoneValidation;

import static ir.raldero.mobile.android.util.Validator.isBlank;
import static ir.raldero.mobile.android.util.Validator.isPersian;
import static ir.raldero.mobile.android.util.Validator.isValidEmail;
import static ir.raldero.mobile.android.util.Validator.isValidNationalCode;

public class UserValidator {
    /**
     * Null fields pass because isPersian treats null as valid; only non-null text with characters
     * outside the allowed set fails, and the fields are tested in this order, so the first failure
     * wins.
     */
    private static void testPersianFields(Profile profile) throws PersianFieldException {
        if (!isPersian(profile.getName())) {
            throw new PersianFieldException("name");
        }
        if (!isPersian(profile.getFamily())) {
            throw new PersianFieldException("family");
        }
        if (!isPersian(profile.getFatherName())) {
            throw new PersianFieldException("fatherName");
        }
        if (!isPersian(profile.getFullAddress())) {
            throw new PersianFieldException("fullAddress");
        }
        if (!isPersian(profile.getPlaceOfIssue())) {
            throw new PersianFieldException("placeOfIssue");
        }
    }

    /**
     * A field may be cleared only if it was already empty: each check fails when the old value is
     * set and the new one is blank. For example, an old family of "x" with a new family of "  "
     * throws with "family", while both blank passes. Strings go through isBlank, so spaces alone
     * count as empty; sex and the two dates are compared only against null.
     */
    private static void testEmptyFields(Profile oldProfile, Profile newProfile) throws EmptyFieldException {
        if (!isBlank(oldProfile.getName()) && isBlank(newProfile.getName())) {
            throw new EmptyFieldException("name");
        }
        if (!isBlank(oldProfile.getFamily()) && isBlank(newProfile.getFamily())) {
            throw new EmptyFieldException("family");
        }
        if (oldProfile.getSex() != null && newProfile.getSex() == null) {
            throw new EmptyFieldException("sex");
        }
        if (!isBlank(oldProfile.getFatherName()) && isBlank(newProfile.getFatherName())) {
            throw new EmptyFieldException("fatherName");
        }
        if (!isBlank(oldProfile.getPlaceOfIssue()) && isBlank(newProfile.getPlaceOfIssue())) {
            throw new EmptyFieldException("placeOfIssue");
        }
        if (!isBlank(oldProfile.getNationalCode()) && isBlank(newProfile.getNationalCode())) {
            throw new EmptyFieldException("nationalCode");
        }
        if (!isBlank(oldProfile.getPassportCode()) && isBlank(newProfile.getPassportCode())) {
            throw new EmptyFieldException("passportCode");
        }
        if (!isBlank(oldProfile.getPassportSerial()) && isBlank(newProfile.getPassportSerial())) {
            throw new EmptyFieldException("passportSerial");
        }
        if (oldProfile.getBirthDay() != null && newProfile.getBirthDay() == null) {
            throw new EmptyFieldException("birthDate");
        }
        if (oldProfile.getNationalCardExpiry() != null && newProfile.getNationalCardExpiry() == null) {
            throw new EmptyFieldException("expireDate");
        }
        if (!isBlank(oldProfile.getEmail()) && isBlank(newProfile.getEmail())) {
            throw new EmptyFieldException("email");
        }
        if (!isBlank(oldProfile.getFullAddress()) && isBlank(newProfile.getFullAddress())) {
            throw new EmptyFieldException("fullAddress");
        }
        // If either profile has no address, the three address fields are never compared, so
        // removing the whole address passes this check.
        if (oldProfile.getAddress() == null)
            return;
        if (newProfile.getAddress() == null)
            return;

        if (!isBlank(oldProfile.getAddress().getPostalCode()) && isBlank(newProfile.getAddress().getPostalCode())) {
            throw new EmptyFieldException("postalCode");
        }
        if (!isBlank(oldProfile.getAddress().getTelephone()) && isBlank(newProfile.getAddress().getTelephone())) {
            throw new EmptyFieldException("telephone");
        }
        if (!isBlank(oldProfile.getAddress().getPrefix()) && isBlank(newProfile.getAddress().getPrefix())) {
            throw new EmptyFieldException("prefix");
        }
    }

    /**
     * A null email passes; any other value must match the pattern in Validator.
     */
    private static void testEmailField(Profile profile) throws EmailFieldException {
        if (!isValidEmail(profile.getEmail()))
            throw new EmailFieldException("email");
    }

    private static void testTelephone(Address address) throws TelephoneValidation.TelephoneValidationException {
        // A profile without an address has no telephone to check, as testEmptyFields allows.
        if (address == null)
            return;
        TelephoneValidation
                .getInstance(address.getPrefix(), address.getTelephone())
                .validate();
    }

    public static void validateUserUpdate(Profile oldProfile, Profile newProfile) throws UserValidationException {
        testEmptyFields(oldProfile, newProfile);
        testPersianFields(newProfile);
        testEmailField(newProfile);
        try {
            testTelephone(newProfile.getAddress());
        } catch (TelephoneValidation.TelephoneValidationException e) {
            // Each error kind is rethrown as a UserValidationException naming the matching field,
            // and both kinds of the enum have a case here.
            switch (e.kind) {
                case telephone: {
                    throw new UserValidationException(e.getMessage(), "telephone");
                }
                case prefix: {
                    throw new UserValidationException(e.getMessage(), "prefix");
                }
            }
        }
        // The check runs only when a code is present; an empty string is not null, so it reaches
        // isValidNationalCode, which rejects it.
        if (newProfile.getNationalCode() != null)
            if (!isValidNationalCode(newProfile.getNationalCode()))
                throw new NationalCodeFieldException("nationalCode");
    }
}
