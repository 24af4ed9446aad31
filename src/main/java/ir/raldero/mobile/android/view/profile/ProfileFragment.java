/*
 * Renders a configurable profile form inside a fragment. The caller passes field keys and titles
 * through newInstance, onCreate reads them back from the arguments, and onViewCreated builds one
 * input view per key under the inflated root layout. bindUser copies a User's profile and address
 * into whichever views exist, and buildUser reads them back into a new User with a nested Profile
 * and Address. validate and showValidationError mark errors on fields, and every field's edits are
 * forwarded to the single EditListener. The named field references stay null until createFields
 * runs, so bindUser and buildUser skip every field until the view has been created.
 */
package ir.raldero.mobile.android.view.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ui.base.BaseFragment;
import app.ui.binding.ProfileInputFieldBinding;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.exception.EmptyFieldException;
import ir.raldero.mobile.android.exception.UserValidationException;
import ir.raldero.mobile.android.model.entity.Address;
import ir.raldero.mobile.android.model.entity.Profile;
import ir.raldero.mobile.android.model.entity.User;
import ir.raldero.mobile.android.util.DimenUtil;
import ir.raldero.mobile.android.view.android.widget.input_filed_view.BaseInputFieldView;
import ir.raldero.mobile.android.view.android.widget.input_filed_view.DateInputFieldView;
import ir.raldero.mobile.android.view.android.widget.input_filed_view.ProfileStringInputFieldView;
import ir.raldero.mobile.android.view.android.widget.input_filed_view.SexInputFieldView;

import lombok.SneakyThrows;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lifecycle order matters here: onCreate reads the keys, onCreateView sets binding, and only then
 * does onViewCreated call createFields, which adds views to binding.rootLayout.
 */
public class ProfileFragment extends BaseFragment {

    /**
     * Year bounds for the birth-date picker. They are kept here so that a range set before the
     * view exists still reaches the field when createFields builds it. Both stay 0 if
     * setBirthDateRange is never called.
     */
    private int birthRangeStart;

    private int birthRangeEnd;

    /**
     * These play the same role as the birth bounds, for the expiry-date picker, and are set
     * through setExpireDateRange.
     */
    private int expireRangeStart;

    private int expireRangeEnd;

    /**
     * Set in onCreateView. createFields and the row helpers add views to its rootLayout, so they
     * must not run before the view is inflated.
     */
    ProfileInputFieldBinding binding;

    /**
     * Field keys from the "fields" argument, in display order. The value is null when the fragment
     * has no arguments, which leaves the form empty.
     */
    private String[] fieldNames;

    /**
     * Titles are matched to fieldNames by index. The array may be shorter than fieldNames or null,
     * and any unmatched field then gets a null title.
     */
    private String[] fieldTitles;

    /**
     * Told whenever any input field reports an edit, through notifyEditListener.
     */
    public interface EditListener {

        void onEdit();
    }

    /**
     * Each named field stays null unless its key appears in fieldNames. buildUser, bindUser and
     * showValidationError test for null to skip fields the form does not show.
     */
    BaseInputFieldView<String> nationalCodeField;

    BaseInputFieldView<String> nameField;

    BaseInputFieldView<String> familyField;

    BaseInputFieldView<String> fatherNameField;

    BaseInputFieldView<String> placeOfIssueField;

    BaseInputFieldView<String> fullAddressField;

    BaseInputFieldView<String> passportCodeField;

    BaseInputFieldView<String> postalCodeField;

    BaseInputFieldView<String> prefixField;

    BaseInputFieldView<String> telephoneField;

    BaseInputFieldView<String> emailField;

    BaseInputFieldView<String> phoneNumberField;

    BaseInputFieldView<Date> birthDateField;

    BaseInputFieldView<Date> expireDateField;

    BaseInputFieldView<User.SexType> sexField;

    /**
     * Holds every view createFields built, in key order, including those placed in rows. validate
     * walks this list, and createFields attaches the edit callback through it.
     */
    List<BaseInputFieldView<?>> inputFields = new ArrayList<>();

    /**
     * Horizontal row holding prefix and telephone, created on first need by ensureFirstRow. A null
     * value means the row has not yet been added to the current view.
     */
    LinearLayout firstRow;

    /**
     * Horizontal row holding sex and passportCode, created by ensureSecondRow.
     */
    LinearLayout secondRow;

    private EditListener editListener;

    // Builds one input view for each requested field key, in the given order.
    private void createFields() {
        // A recreated view starts over, so no field or row of the old layout stays behind.
        inputFields.clear();
        // Clearing both rows makes the ensure helpers add fresh rows to the new root instead of
        // reusing rows attached to the previous one.
        firstRow = secondRow = null;
        binding.rootLayout.setGravity(Gravity.CENTER);
        Context context = getContext();
        if (fieldNames != null) {
            for (int i = 0; i < fieldNames.length; i++) {
                String key = fieldNames[i];
                String title = null;
                // Titles pair with keys by index. With three keys and two titles, the third field
                // gets a null title.
                if (fieldTitles != null && i < fieldTitles.length) {
                    title = fieldTitles[i];
                }
                // Each view gets fresh params: full width with an 8dp margin on every side. The
                // row cases below overwrite width, weight or height on this same object before
                // adding the view.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int padding = DimenUtil.dpToPx(8);
                params.setMargins(padding, padding, padding, padding);
                // A key with no matching case adds nothing and is skipped, and a null key makes
                // the String switch throw NullPointerException. A repeated key builds a second
                // view that replaces the named reference, but both views stay in the layout and in
                // inputFields.
                switch (key) {
                    case "nationalCode":
                        nationalCodeField = new ProfileStringInputFieldView(context);
                        inputFields.add(nationalCodeField);
                        nationalCodeField.setIconType(BaseInputFieldView.IconType.edit);
                        nationalCodeField.setInputType(BaseInputFieldView.InputType.number);
                        nationalCodeField.setMaxInputLength(10);
                        nationalCodeField.setTitle(title);
                        binding.rootLayout.addView(nationalCodeField, params);
                        break;
                    case "name":
                        nameField = new ProfileStringInputFieldView(context);
                        inputFields.add(nameField);
                        nameField.setIconType(BaseInputFieldView.IconType.edit);
                        nameField.setTitle(title);
                        binding.rootLayout.addView(nameField, params);
                        break;
                    case "family":
                        familyField = new ProfileStringInputFieldView(context);
                        inputFields.add(familyField);
                        familyField.setIconType(BaseInputFieldView.IconType.edit);
                        familyField.setTitle(title);
                        binding.rootLayout.addView(familyField, params);
                        break;
                    case "birthDate":
                        birthDateField = new DateInputFieldView(context);
                        inputFields.add(birthDateField);
                        birthDateField.setIconType(BaseInputFieldView.IconType.edit);
                        birthDateField.setInputType(BaseInputFieldView.InputType.date);
                        birthDateField.setTitle(title);
                        // This uses whatever range is stored at this moment. A later
                        // setBirthDateRange call updates the field directly.
                        birthDateField.setYearRange(birthRangeStart, birthRangeEnd);
                        binding.rootLayout.addView(birthDateField, params);
                        break;
                    case "fatherName":
                        fatherNameField = new ProfileStringInputFieldView(context);
                        inputFields.add(fatherNameField);
                        fatherNameField.setIconType(BaseInputFieldView.IconType.edit);
                        fatherNameField.setTitle(title);
                        binding.rootLayout.addView(fatherNameField, params);
                        break;
                    case "placeOfIssue":
                        placeOfIssueField = new ProfileStringInputFieldView(context);
                        inputFields.add(placeOfIssueField);
                        placeOfIssueField.setIconType(BaseInputFieldView.IconType.edit);
                        placeOfIssueField.setTitle(title);
                        binding.rootLayout.addView(placeOfIssueField, params);
                        break;
                    case "expireDate":
                        expireDateField = new DateInputFieldView(context);
                        inputFields.add(expireDateField);
                        expireDateField.setIconType(BaseInputFieldView.IconType.edit);
                        expireDateField.setInputType(BaseInputFieldView.InputType.date);
                        expireDateField.setTitle(title);
                        expireDateField.setYearRange(expireRangeStart, expireRangeEnd);
                        binding.rootLayout.addView(expireDateField, params);
                        break;
                    case "sex":
                        sexField = new SexInputFieldView(context);
                        inputFields.add(sexField);
                        sexField.setIconType(BaseInputFieldView.IconType.empty);
                        // Zero width with weight 1, set against passportCode's weight 3, splits
                        // secondRow's leftover width about 1:3, so sex takes roughly a quarter of
                        // the row.
                        params.width = 0;
                        params.weight = 1;
                        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                        // The row is added to rootLayout when the first of sex or passportCode is
                        // reached, so its vertical place follows whichever of the two keys comes
                        // first.
                        ensureSecondRow();
                        // The inner root view is stretched to fill. Together with the MATCH_PARENT
                        // height above, this makes the sex control take the row's full height
                        // instead of wrapping its content.
                        sexField.findViewById(R.id.rootLayout).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        sexField.setField(key);
                        sexField.setTitle(title);
                        sexField.setTitle(title);
                        secondRow.addView(sexField, params);
                        break;
                    case "passportCode":
                        passportCodeField = new ProfileStringInputFieldView(context);
                        inputFields.add(passportCodeField);
                        passportCodeField.setIconType(BaseInputFieldView.IconType.edit);
                        passportCodeField.setInputType(BaseInputFieldView.InputType.number);
                        passportCodeField.setMaxInputLength(10);
                        // Weight 3 against sex's weight 1 gives the passport field about three
                        // quarters of secondRow.
                        params.width = 0;
                        params.weight = 3;
                        ensureSecondRow();
                        secondRow.addView(passportCodeField, params);
                        passportCodeField.setTitle(title);
                        break;
                    case "fullAddress":
                        fullAddressField = new ProfileStringInputFieldView(context);
                        inputFields.add(fullAddressField);
                        fullAddressField.setIconType(BaseInputFieldView.IconType.edit);
                        fullAddressField.setTitle(title);
                        binding.rootLayout.addView(fullAddressField, params);
                        break;
                    case "postalCode":
                        postalCodeField = new ProfileStringInputFieldView(context);
                        inputFields.add(postalCodeField);
                        postalCodeField.setIconType(BaseInputFieldView.IconType.edit);
                        postalCodeField.setInputType(BaseInputFieldView.InputType.number);
                        postalCodeField.setMaxInputLength(10);
                        postalCodeField.setTitle(title);
                        binding.rootLayout.addView(postalCodeField, params);
                        break;
                    case "telephone":
                        telephoneField = new ProfileStringInputFieldView(context);
                        inputFields.add(telephoneField);
                        telephoneField.setIconType(BaseInputFieldView.IconType.edit);
                        telephoneField.setInputType(BaseInputFieldView.InputType.number);
                        telephoneField.setMaxInputLength(8);
                        // Weight 2 against prefix's weight 1 gives telephone about two thirds of
                        // firstRow and prefix one third.
                        params.width = 0;
                        params.weight = 2;
                        ensureFirstRow();
                        telephoneField.setTitle(title);
                        firstRow.addView(telephoneField, params);
                        break;
                    case "prefix":
                        prefixField = new ProfileStringInputFieldView(context);
                        inputFields.add(prefixField);
                        prefixField.setIconType(BaseInputFieldView.IconType.empty);
                        prefixField.setInputType(BaseInputFieldView.InputType.number);
                        prefixField.setMaxInputLength(3);
                        params.width = 0;
                        params.weight = 1;
                        // Stretching the inner root view makes the prefix control fill its
                        // weighted slot in firstRow.
                        prefixField.findViewById(R.id.rootLayout).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        ensureFirstRow();
                        prefixField.setTitle(title);
                        firstRow.addView(prefixField, params);
                        break;
                    case "email":
                        emailField = new ProfileStringInputFieldView(context);
                        inputFields.add(emailField);
                        emailField.setIconType(BaseInputFieldView.IconType.edit);
                        emailField.setTitle(title);
                        binding.rootLayout.addView(emailField, params);
                        break;
                    case "phoneNumber":
                        phoneNumberField = new ProfileStringInputFieldView(context);
                        inputFields.add(phoneNumberField);
                        phoneNumberField.setIconType(BaseInputFieldView.IconType.edit);
                        // The phone number is display-only. It is disabled, and the checked icon
                        // replaces the edit icon set just above. Its value only ever comes from
                        // bindUser.
                        phoneNumberField.setEnabled(false);
                        phoneNumberField.setIconType(BaseInputFieldView.IconType.checked);
                        phoneNumberField.setTitle(title);
                        binding.rootLayout.addView(phoneNumberField, params);
                        break;
                }
            }
        }
        // Callbacks are attached after all views exist. Each lambda calls notifyEditListener,
        // which reads editListener at call time, so a listener set after the view was built still
        // receives edits.
        for (BaseInputFieldView<?> field : inputFields) {
            field.setEditListener(() -> notifyEditListener());
        }
    }

    /**
     * Lazily creates the horizontal row shared by sex and passportCode. The row is created at most
     * once per view.
     */
    private void ensureSecondRow() {
        if (secondRow == null) {
            secondRow = new LinearLayout(getContext());
            secondRow.setGravity(Gravity.BOTTOM);
            secondRow.setOrientation(LinearLayout.HORIZONTAL);
            binding.rootLayout.addView(secondRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Counterpart of ensureSecondRow for prefix and telephone. Gravity BOTTOM lines the children
     * up along the row's bottom edge.
     */
    private void ensureFirstRow() {
        if (firstRow == null) {
            firstRow = new LinearLayout(getContext());
            firstRow.setOrientation(LinearLayout.HORIZONTAL);
            firstRow.setGravity(Gravity.BOTTOM);
            binding.rootLayout.addView(firstRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private void notifyEditListener() {
        // Nothing happens while no listener is set, so edits made before setEditListener are
        // dropped.
        if (editListener != null) {
            editListener.onEdit();
        }
    }

    /**
     * Stores keys and titles in the fragment arguments under "fields" and "titles", the same names
     * onCreate reads back. The arrays decide which fields appear and in what order.
     */
    public static ProfileFragment newInstance(String[] fields, String[] titles) {
        ProfileFragment profileFragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putStringArray("fields", fields);
        args.putStringArray("titles", titles);
        profileFragment.setArguments(args);
        return profileFragment;
    }

    /**
     * Reads each shown field into a fresh User, and fields not shown leave their builder
     * properties unset. An Address is always built and attached to the Profile, even when none of
     * postalCode, prefix or telephone is shown.
     */
    public User buildUser() {
        User.UserBuilder userBuilder = User.builder();
        Profile.ProfileBuilder profileBuilder = Profile.builder();
        Address.AddressBuilder addressBuilder = Address.builder();
        if (nationalCodeField != null) {
            profileBuilder.nationalCode(nationalCodeField.getValue());
        }
        if (nameField != null) {
            profileBuilder.name(nameField.getValue());
        }
        if (familyField != null) {
            profileBuilder.family(familyField.getValue());
        }
        if (birthDateField != null) {
            // Dates convert by epoch milliseconds, so a picked Date and its Timestamp denote the
            // same instant. An empty field gives null.
            profileBuilder.birthDay(birthDateField.getValue() != null ? new Timestamp(birthDateField.getValue().getTime()) : null);
        }
        if (fatherNameField != null) {
            profileBuilder.fatherName(fatherNameField.getValue());
        }
        if (expireDateField != null) {
            profileBuilder.nationalCardExpiry(expireDateField.getValue() != null ? new Timestamp(expireDateField.getValue().getTime()) : null);
        }
        if (placeOfIssueField != null) {
            profileBuilder.placeOfIssue(placeOfIssueField.getValue());
        }
        if (passportCodeField != null) {
            profileBuilder.passportCode(passportCodeField.getValue());
        }
        if (sexField != null) {
            profileBuilder.sex(sexField.getValue());
        }
        if (postalCodeField != null) {
            addressBuilder.postalCode(postalCodeField.getValue());
        }
        if (fullAddressField != null) {
            profileBuilder.fullAddress(fullAddressField.getValue());
        }
        // Surrounding spaces are trimmed off the email, and a null value is skipped instead of
        // being trimmed.
        if (emailField != null && emailField.getValue() != null) {
            profileBuilder.email(emailField.getValue().trim());
        }
        if (prefixField != null) {
            addressBuilder.prefix(prefixField.getValue());
        }
        if (telephoneField != null) {
            addressBuilder.telephone(telephoneField.getValue());
        }
        if (phoneNumberField != null) {
            // The phone number is written to both the User and its Profile.
            profileBuilder.phoneNumber(phoneNumberField.getValue());
            userBuilder.phoneNumber(phoneNumberField.getValue());
        }
        profileBuilder.address(addressBuilder.build());
        return userBuilder.profile(profileBuilder.build()).build();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int padding = DimenUtil.dpToPx(8);
        binding.rootLayout.setPadding(padding, padding, padding, padding);
        // Fields are built here because createFields needs binding, which onCreateView has already
        // set by this point.
        createFields();
    }

    public void setBirthDateRange(int fromYear, int toYear) {
        birthRangeStart = fromYear;
        birthRangeEnd = toYear;
        // The range is stored for createFields and, if the birth-date field already exists,
        // applied at once, so calling this before or after view creation both work.
        if (birthDateField != null) {
            birthDateField.setYearRange(fromYear, toYear);
        }
    }

    public void setExpireDateRange(int fromYear, int toYear) {
        expireRangeStart = fromYear;
        expireRangeEnd = toYear;
        // This follows the same store-then-apply pattern as setBirthDateRange, for the expiry-date
        // field.
        if (expireDateField != null) {
            expireDateField.setYearRange(fromYear, toYear);
        }
    }

    // Marks the first empty field with an error and throws.
    @SneakyThrows
    public void validate() {
        // Fields are checked in display order, so only the first field whose value is null gets an
        // error, and later empty fields stay unmarked until a later call.
        for (BaseInputFieldView<?> field : inputFields) {
            if (field.getValue() == null) {
                // @SneakyThrows lets this checked Exception type propagate without a throws clause
                // on validate.
                Exception exception = new EmptyFieldException("");
                field.setError(exception.getMessage());
                throw exception;
            }
        }
    }

    public ProfileFragment setEditListener(EditListener editListener) {
        this.editListener = editListener;
        // Returning this lets the call chain directly after newInstance.
        return this;
    }

    public void bindUser(User user) {
        // A null user leaves the form unchanged. For an approved user, the six identity fields
        // (national code, name, family, birth date, father name, expiry date) are disabled and
        // marked checked, while the remaining fields stay editable.
        if (user == null) {
            return;
        }
        Boolean isApproved = user.isApproved();
        Profile profile = user.getProfile();
        if (nationalCodeField != null) {
            nationalCodeField.setValue(profile.getNationalCode());
            if (isApproved) {
                nationalCodeField.setEnabled(false);
                nationalCodeField.setIconType(BaseInputFieldView.IconType.checked);
            }
        }
        if (nameField != null) {
            nameField.setValue(profile.getName());
            if (isApproved) {
                nameField.setEnabled(false);
                nameField.setIconType(BaseInputFieldView.IconType.checked);
            }
        }
        if (familyField != null) {
            familyField.setValue(profile.getFamily());
            if (isApproved) {
                familyField.setEnabled(false);
                familyField.setIconType(BaseInputFieldView.IconType.checked);
            }
        }
        if (birthDateField != null) {
            birthDateField.setValue(profile.getBirthDay());
            if (isApproved) {
                birthDateField.setEnabled(false);
                birthDateField.setIconType(BaseInputFieldView.IconType.checked);
            }
        }
        if (fatherNameField != null) {
            fatherNameField.setValue(profile.getFatherName());
            if (isApproved) {
                fatherNameField.setEnabled(false);
                fatherNameField.setIconType(BaseInputFieldView.IconType.checked);
            }
        }
        if (expireDateField != null) {
            expireDateField.setValue(profile.getNationalCardExpiry());
            if (isApproved) {
                expireDateField.setEnabled(false);
                expireDateField.setIconType(BaseInputFieldView.IconType.checked);
            }
        }
        if (placeOfIssueField != null) {
            placeOfIssueField.setValue(profile.getPlaceOfIssue());
        }
        if (passportCodeField != null) {
            passportCodeField.setValue(profile.getPassportCode());
        }
        if (sexField != null) {
            sexField.setValue(profile.getSex());
        }
        if (postalCodeField != null) {
            // Postal code, prefix and telephone are read from the profile's nested Address,
            // matching where buildUser puts them.
            postalCodeField.setValue(profile.getAddress().getPostalCode());
        }
        if (fullAddressField != null) {
            fullAddressField.setValue(profile.getFullAddress());
        }
        if (emailField != null) {
            emailField.setValue(profile.getEmail());
        }
        if (prefixField != null) {
            prefixField.setValue(profile.getAddress().getPrefix());
        }
        if (telephoneField != null) {
            telephoneField.setValue(profile.getAddress().getTelephone());
        }
        if (phoneNumberField != null) {
            // The phone number is taken from the User rather than the Profile, though buildUser
            // writes it to both.
            phoneNumberField.setValue(user.getPhoneNumber());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments come from newInstance. Without them, fieldNames stays null and createFields
        // adds no inputs.
        if (args != null) {
            fieldNames = args.getStringArray("fields");
            fieldTitles = args.getStringArray("titles");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to container; the returned root is placed by
        // the framework.
        binding = ProfileInputFieldBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    public void showValidationError(UserValidationException exception) {
        BaseInputFieldView<?> inputField = null;
        // The exception's field key uses the same keys as createFields. A key with no case here,
        // such as phoneNumber, or a field the form does not show, leaves inputField null, and
        // nothing is marked.
        switch (exception.getField()) {
            case "nationalCode":
                inputField = nationalCodeField;
                break;
            case "name":
                inputField = nameField;
                break;
            case "family":
                inputField = familyField;
                break;
            case "birthDate":
                inputField = birthDateField;
                break;
            case "fatherName":
                inputField = fatherNameField;
                break;
            case "placeOfIssue":
                inputField = placeOfIssueField;
                break;
            case "expireDate":
                inputField = expireDateField;
                break;
            case "sex":
                inputField = sexField;
                break;
            case "passportCode":
                inputField = passportCodeField;
                break;
            case "fullAddress":
                inputField = fullAddressField;
                break;
            case "postalCode":
                inputField = postalCodeField;
                break;
            case "prefix":
                inputField = prefixField;
                break;
            case "telephone":
                inputField = telephoneField;
                break;
            case "email":
                inputField = emailField;
                break;
        }
        if (inputField != null) {
            inputField.setError(exception.getMessage());
        }
    }

}
