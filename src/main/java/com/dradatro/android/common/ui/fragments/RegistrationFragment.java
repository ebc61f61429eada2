/*
 * Inflates the registration form and, on first creation, fills the name, gender and birthday from
 * the stored user. An "updateOnly" argument hides the e-mail and password fields and leaves them
 * out of validation. isInputValid marks the invalid fields with errors. The getters return the
 * trimmed field values, the gender as "m" or "f", and the birthday in milliseconds.
 */
package com.dradatro.android.common.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;

import com.dradatro.android.common.R;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The registration form: e-mail, password, name, gender and birthday, filled with the user's
 * profile. With "updateOnly" in its arguments it edits the profile alone, without e-mail and
 * password.
 */
public class RegistrationFragment extends Fragment
{
    private EditText email;
    private EditText password;
    private EditText firstName;
    private EditText lastName;
    private RadioGroup gender;
    private DatePicker birthday;
    private boolean updateOnly;

    public static RegistrationFragment newInstance()
    {
        return new RegistrationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_registration, container, false);
        email = (EditText) view.findViewById(R.id.registration_email);
        password = (EditText) view.findViewById(R.id.registration_password);
        firstName = (EditText) view.findViewById(R.id.registration_first_name);
        lastName = (EditText) view.findViewById(R.id.registration_last_name);
        gender = (RadioGroup) view.findViewById(R.id.registration_gender);
        birthday = (DatePicker) view.findViewById(R.id.registration_birthday);

        // newInstance sets no arguments, so a null bundle means a full registration.
        updateOnly = getArguments() != null && getArguments().getBoolean("updateOnly");
        if (updateOnly)
        {
            email.setVisibility(View.GONE);
            password.setVisibility(View.GONE);
        }

        // The fields are filled only on first creation; after re-creation the views restore what
        // the user typed, and these calls would overwrite it.
        if (savedInstanceState == null)
        {
            User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
            firstName.setText(user.firstName.get());
            lastName.setText(user.lastName.get());
            // Any stored gender other than "f", including null, checks the male button.
            gender.check("f".equals(user.gender.get()) ? R.id.registration_gender_female : R.id.registration_gender_male);
            Calendar date = user.birthday.get();
            // The stored birthday must be non-null here. Calendar's 0-based month matches what
            // DatePicker expects.
            birthday.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        }
        return view;
    }

    /**
     * Marks each field that is missing or, for the e-mail, malformed.
     */
    public boolean isInputValid()
    {
        // The non-short-circuit & calls isFilled on both names, so each field gets its error mark
        // even when the first is empty.
        boolean valid = isFilled(firstName) & isFilled(lastName);
        if (!updateOnly)
        {
            // The &= also always evaluates isFilled(password), so the password field is marked
            // even when a name has already failed.
            valid &= isFilled(password);
            if (!Patterns.EMAIL_ADDRESS.matcher(getEmail()).matches())
            {
                email.setError(getString(R.string.registration_invalid_email));
                valid = false;
            }
        }
        return valid;
    }

    private boolean isFilled(EditText field)
    {
        boolean filled = field.getText().toString().trim().length() > 0;
        // A filled field has its error cleared, so marks from an earlier check go away.
        field.setError(filled ? null : getString(R.string.registration_required));
        return filled;
    }

    public String getEmail()
    {
        return email.getText().toString().trim();
    }

    public String getPassword()
    {
        return password.getText().toString();
    }

    public String getFirstName()
    {
        return firstName.getText().toString().trim();
    }

    public String getLastName()
    {
        return lastName.getText().toString().trim();
    }

    /**
     * "m" or "f", as the user's gender setting holds it.
     */
    public String getGender()
    {
        // Any checked id other than the female button, including -1 when none is checked, yields
        // "m".
        return gender.getCheckedRadioButtonId() == R.id.registration_gender_female ? "f" : "m";
    }

    /**
     * Midnight GMT of the picked date, in ms.
     */
    public long getBirthday()
    {
        // A GMT calendar that is cleared before the date is set has hours, minutes, seconds and
        // milliseconds at 0. For example, the day after the epoch's date yields 86400000.
        GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone("GMT+00:00"));
        date.clear();
        date.set(birthday.getYear(), birthday.getMonth(), birthday.getDayOfMonth());
        return date.getTimeInMillis();
    }

    /**
     * The link the registration was opened with (the "_uri" argument), null without one.
     */
    public String getRegistrationSource()
    {
        // getParcelable returns null when the "_uri" key is missing, which also leads to null.
        Uri uri = getArguments() == null ? null : (Uri) getArguments().getParcelable("_uri");
        return uri == null ? null : uri.toString();
    }

    /**
     * The form prepares no request of its own: the screen builds it from the fields.
     */
    public RegisterUserRequest getRegisterUserRequest()
    {
        return null;
    }
}
