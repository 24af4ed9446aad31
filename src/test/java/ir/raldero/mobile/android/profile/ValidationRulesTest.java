/*
 * Checks the static rules in Validator and UserValidator directly, without any screen: Persian
 * text, email and national code checks, the prefix-and-number telephone check, and which field a
 * profile update is refused on. Two helpers turn thrown errors into values. telephoneError returns
 * the error kind, and assertFails compares the field and the exception type. Each helper fails the
 * test when the input is accepted.
 */
package ir.raldero.mobile.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.raldero.mobile.android.exception.EmptyFieldException;
import ir.raldero.mobile.android.exception.UserValidationException;
import ir.raldero.mobile.android.model.entity.Address;
import ir.raldero.mobile.android.model.entity.Profile;
import ir.raldero.mobile.android.model.validator.UserValidator;
import ir.raldero.mobile.android.util.Validator;
import ir.raldero.mobile.android.util.Validator.TelephoneValidation.TelephoneValidationException.ValidationErrorKind;

@RunWith(RobolectricTestRunner.class)
public class ValidationRulesTest {

    @Test
    public void persianEmailAndNationalCodeRules() {
        assertTrue(Validator.isPersian("علی رضایی"));
        // Persian digits, Latin digits, spaces and the Persian comma are all accepted alongside
        // Persian letters.
        assertTrue(Validator.isPersian("تهران، خیابان ۱۲ پلاک 4"));
        // Null counts as valid for both the Persian check and the email check, while the empty
        // string fails the Persian one.
        assertTrue(Validator.isPersian(null));
        assertFalse(Validator.isPersian("Ali"));
        assertFalse(Validator.isPersian("علی A"));
        assertFalse(Validator.isPersian(""));

        assertTrue(Validator.isValidEmail("ali.rezaei+x@mail.example.com"));
        assertTrue(Validator.isValidEmail(null));
        assertFalse(Validator.isValidEmail("ali@example"));
        assertFalse(Validator.isValidEmail("ali@example.c"));
        assertFalse(Validator.isValidEmail("ali example@x.com"));

        // The expected results follow the weighted mod-11 check. For 0010350829, the first nine
        // digits weighted 10 down to 2 sum to 79, giving remainder 2, so the check digit must be
        // 11 − 2 = 9.
        assertTrue(Validator.isValidNationalCode("0010350829"));
        assertFalse(Validator.isValidNationalCode("0010350828"));
        // remainder below 2: the check digit equals the remainder
        assertTrue(Validator.isValidNationalCode("1000000011"));
        // For these codes the weighted sum is 1·10 + 1·2 = 12, giving remainder 1, so a last digit
        // of 0 is refused.
        assertFalse(Validator.isValidNationalCode("1000000010"));
        // Both the wrong length and a non-digit are refused.
        assertFalse(Validator.isValidNationalCode("001035082"));
        assertFalse(Validator.isValidNationalCode("00103508a9"));
    }

    @Test
    public void telephoneNeedsAThreeDigitZeroPrefixAndEightDigits() throws Exception {
        assertTrue(Validator.TelephoneValidation.getInstance("021", "12345678").validate());
        // A missing prefix with a blank number passes, since there is nothing to check.
        assertTrue(Validator.TelephoneValidation.getInstance(null, " ").validate());
        // A prefix with an empty number is a telephone error, while an empty prefix with a number
        // is a prefix error. A prefix must be three digits starting with 0, and a number must be
        // eight digits.
        assertEquals(ValidationErrorKind.telephone, telephoneError("021", ""));
        assertEquals(ValidationErrorKind.prefix, telephoneError("21", "12345678"));
        assertEquals(ValidationErrorKind.prefix, telephoneError("121", "12345678"));
        assertEquals(ValidationErrorKind.telephone, telephoneError("021", "1234567"));
        assertEquals(ValidationErrorKind.prefix, telephoneError("", "12345678"));
    }

    /**
     * Returns the kind carried by the thrown error; if validate() returns without throwing, the
     * input was accepted and an AssertionError fails the test.
     */
    static ValidationErrorKind telephoneError(String prefix, String telephone) {
        try {
            Validator.TelephoneValidation.getInstance(prefix, telephone).validate();
        } catch (Validator.TelephoneValidation.TelephoneValidationException e) {
            return e.kind;
        }
        throw new AssertionError("accepted " + prefix + " " + telephone);
    }

    @Test
    public void profileUpdateNamesTheFirstFailingField() {
        // The stored profile supplies the name, email and postal code that each edit is checked
        // against.
        Profile stored = Profile.builder().name("علی").email("ali@example.com")
                .address(Address.builder().postalCode("1234567890").build()).build();
        // Each edit must be refused on the named field with the given type: a blank name or blank
        // email raises the empty-field type, while a non-Persian address, malformed email, short
        // number, missing prefix or a national code failing the checksum raises the general one.
        assertFails(stored, Profile.builder().email("ali@example.com").address(Address.builder().build()).build(), "name", EmptyFieldException.class);
        assertFails(stored, Profile.builder().name("علی").address(Address.builder().postalCode("1234567890").build()).build(), "email", EmptyFieldException.class);
        assertFails(stored, profile("علی", "Tehran", "ali@example.com", "021", "12345678", null), "fullAddress", UserValidationException.class);
        assertFails(stored, profile("علی", null, "ali@", "021", "12345678", null), "email", UserValidationException.class);
        assertFails(stored, profile("علی", null, "ali@example.com", "021", "123", null), "telephone", UserValidationException.class);
        assertFails(stored, profile("علی", null, "ali@example.com", null, "12345678", null), "prefix", UserValidationException.class);
        assertFails(stored, profile("علی", null, "ali@example.com", "021", "12345678", "1234567890"), "nationalCode", UserValidationException.class);
        try {
            UserValidator.validateUserUpdate(stored, profile("علی", "تهران", "ali@example.com", "021", "12345678", "0010350829"));
            // no address at all: nothing to compare or check there
            UserValidator.validateUserUpdate(stored, Profile.builder().name("علی").email("ali@example.com").build());
        } catch (UserValidationException e) {
            fail("a valid profile was refused: " + e.getField());
        }
    }

    /**
     * Builds an edited profile whose address always carries the stored postal code, so only the
     * given fields vary.
     */
    static Profile profile(String name, String fullAddress, String email, String prefix, String telephone, String nationalCode) {
        return Profile.builder().name(name).fullAddress(fullAddress).email(email).nationalCode(nationalCode)
                .address(Address.builder().postalCode("1234567890").prefix(prefix).telephone(telephone).build()).build();
    }

    /**
     * A match returns early. An assertion failing inside the catch propagates as the test's
     * failure, and the final fail is reached only when no exception is thrown.
     */
    static void assertFails(Profile stored, Profile edited, String field, Class<? extends UserValidationException> type) {
        try {
            UserValidator.validateUserUpdate(stored, edited);
        } catch (UserValidationException e) {
            assertEquals(field, e.getField());
            assertTrue(type.isInstance(e));
            return;
        }
        fail("accepted, expected an error on " + field);
    }
}
