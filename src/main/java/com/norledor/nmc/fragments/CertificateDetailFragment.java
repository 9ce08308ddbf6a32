/*
 * Displays a certificate record that has already been fetched into the shared Variables state.
 * Variables.certificateType picks the birth or death record, and Variables.SelectedLanguage picks
 * its English or Marathi fields. onCreateView inflates the layout, binds each TextView to a field,
 * relabels the captions for a death record and then calls showBirthDetails or showDeathDetails.
 * Those methods read the record, choose the values for the language and write them into the bound
 * views. The get...FullName helpers build each name from its first, middle and last parts and fall
 * back to a single full-name field. The show methods write into the view fields, so they can only
 * run after those fields are bound.
 */
package com.norledor.nmc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

/**
 * One layout serves both certificate kinds: its views are named for a birth certificate, and a
 * death record is shown in the same views under different captions.
 */
public class CertificateDetailFragment extends Fragment {
    /**
     * Bound in onCreateView and null until then, so neither show method may run before the layout
     * is inflated.
     */
    TextView registrationNoView, registrationDateView, fatherNameView, motherNameView, childNameView,
            genderView, birthDateView, birthPlaceView, birthTimeAddressView, permanentAddressView;
    /**
     * Caption labels that are rewritten only for a death record; for a birth record they keep the
     * text from the layout.
     */
    TextView placeCaptionView, dateCaptionView, personNameCaptionView, birthTimeAddressCaptionView;

    /**
     * Every local starts as "", so a language code other than "en" or "hi" leaves every view blank
     * instead of passing null to setText.
     */
    void showBirthDetails() {
        String registrationNo = "", registrationDate = "", fatherName = "", motherName = "", childName = "", gender = "",
                birthDate = "", birthPlace = "", birthTimeAddress = "", permanentAddress = "";
        // The comparison ignores case, so "EN" or "En" also takes the English branch.
        if (Variables.SelectedLanguage.equalsIgnoreCase("en")) {
            registrationNo = Variables.birthCertificateDetail.RegistrationNo;
            registrationDate = Variables.birthCertificateDetail.RegistrationDate;
            fatherName = getBirthFatherFullName();
            motherName = getBirthMotherFullName();
            childName = Variables.birthCertificateDetail.ChildName;
            gender = Variables.birthCertificateDetail.Gender;
            birthDate = Variables.birthCertificateDetail.BirthDate;
            birthPlace = Variables.birthCertificateDetail.BirthPlace;
            birthTimeAddress = Variables.birthCertificateDetail.BirthTimeAddress;
            permanentAddress = Variables.birthCertificateDetail.PermanentAddress;
        } else if (Variables.SelectedLanguage.equalsIgnoreCase("hi")) {
            registrationNo = Variables.birthCertificateDetail.RegistrationNoMarathi;
            registrationDate = Variables.birthCertificateDetail.RegistrationDateMarathi;
            // The parent names come from the Marathi helpers, which apply their own fallback, so
            // they are left out of the per-field fallback list below.
            fatherName = getBirthFatherFullNameMarathi();
            motherName = getBirthMotherFullNameMarathi();
            childName = Variables.birthCertificateDetail.ChildNameMarathi;
            gender = Variables.birthCertificateDetail.GenderMarathi;
            birthDate = Variables.birthCertificateDetail.BirthDateMarathi;
            birthPlace = Variables.birthCertificateDetail.BirthPlaceMarathi;
            birthTimeAddress = Variables.birthCertificateDetail.BirthTimeAddressMarathi;
            permanentAddress = Variables.birthCertificateDetail.PermanentAddressMarathi;

            // Fall back to the English value where the Marathi one is missing
            if (ValidationHelper.isNullOrBlank(registrationNo))
                registrationNo = Variables.birthCertificateDetail.RegistrationNo;
            if (ValidationHelper.isNullOrBlank(registrationDate))
                registrationDate = Variables.birthCertificateDetail.RegistrationDate;
            if (ValidationHelper.isNullOrBlank(childName))
                childName = Variables.birthCertificateDetail.ChildName;
            if (ValidationHelper.isNullOrBlank(gender))
                gender = Variables.birthCertificateDetail.Gender;
            if (ValidationHelper.isNullOrBlank(birthDate))
                birthDate = Variables.birthCertificateDetail.BirthDate;
            if (ValidationHelper.isNullOrBlank(birthPlace))
                birthPlace = Variables.birthCertificateDetail.BirthPlace;
            if (ValidationHelper.isNullOrBlank(birthTimeAddress))
                birthTimeAddress = Variables.birthCertificateDetail.BirthTimeAddress;
            if (ValidationHelper.isNullOrBlank(permanentAddress))
                permanentAddress = Variables.birthCertificateDetail.PermanentAddress;
        }
        // Each value goes to exactly one view, so the order of these calls does not affect the
        // result.
        registrationNoView.setText(registrationNo);
        registrationDateView.setText(registrationDate);
        fatherNameView.setText(fatherName);
        motherNameView.setText(motherName);
        childNameView.setText(childName);
        genderView.setText(gender);
        birthDateView.setText(birthDate);
        birthPlaceView.setText(birthPlace);
        birthTimeAddressView.setText(birthTimeAddress);
        permanentAddressView.setText(permanentAddress);
    }

    /**
     * Joins the first, middle and last name with single spaces and trims only the ends. When all
     * three parts are empty the format gives "  ", trimming leaves "", and the record's single
     * FatherName field is returned instead.
     */
    String getBirthFatherFullName() {
        String name = String.format("%s %s %s",
                Variables.birthCertificateDetail.FatherFirstName,
                Variables.birthCertificateDetail.FatherMiddleName,
                Variables.birthCertificateDetail.FatherLastName).trim();
        if (ValidationHelper.isNullOrBlank(name))
            name = Variables.birthCertificateDetail.FatherName;
        return name;
    }

    /**
     * Builds the name from the Marathi parts, but the fallback is the FatherName field, so a
     * record with no Marathi parts shows that name in the Marathi view.
     */
    String getBirthFatherFullNameMarathi() {
        String name = String.format("%s %s %s",
                Variables.birthCertificateDetail.FatherFirstNameMarathi,
                Variables.birthCertificateDetail.FatherMiddleNameMarathi,
                Variables.birthCertificateDetail.FatherLastNameMarathi).trim();
        if (ValidationHelper.isNullOrBlank(name))
            name = Variables.birthCertificateDetail.FatherName;
        return name;
    }


    /**
     * Same assembly from the mother's parts; a joined and trimmed result that is blank is replaced
     * by MotherName.
     */
    String getBirthMotherFullName() {
        String name = String.format("%s %s %s",
                Variables.birthCertificateDetail.MotherFirstName,
                Variables.birthCertificateDetail.MotherMiddleName,
                Variables.birthCertificateDetail.MotherLastName).trim();
        if (ValidationHelper.isNullOrBlank(name))
            name = Variables.birthCertificateDetail.MotherName;
        return name;
    }

    /**
     * Joins the Marathi parts of the mother's name and falls back to the MotherName field when the
     * result is blank.
     */
    String getBirthMotherFullNameMarathi() {
        String name = String.format("%s %s %s",
                Variables.birthCertificateDetail.MotherFirstNameMarathi,
                Variables.birthCertificateDetail.MotherMiddleNameMarathi,
                Variables.birthCertificateDetail.MotherLastNameMarathi).trim();
        if (ValidationHelper.isNullOrBlank(name))
            name = Variables.birthCertificateDetail.MotherName;
        return name;
    }

    /**
     * Writes a death record into the views named for a birth certificate. The deceased's name goes
     * to childNameView, and the death date, place and time address go to the birth date, place and
     * time address views, whose captions onCreateView has already replaced.
     */
    void showDeathDetails() {
        String registrationNo = "", registrationDate = "", fatherName = "", motherName = "", personName = "", gender = "",
                deathDate = "", deathPlace = "", deathTimeAddress = "", permanentAddress = "";
        if (Variables.SelectedLanguage.equalsIgnoreCase("en")) {
            registrationNo = Variables.deathCertificateDetail.RegistrationNo;
            registrationDate = Variables.deathCertificateDetail.RegistrationDate;
            fatherName = getDeathFatherFullName();
            motherName = getDeathMotherFullName();
            personName = getPersonFullName();
            gender = Variables.deathCertificateDetail.Gender;
            deathDate = Variables.deathCertificateDetail.DeathDate;
            deathPlace = Variables.deathCertificateDetail.DeathPlace;
            deathTimeAddress = Variables.deathCertificateDetail.DeathTimeAddress;
            permanentAddress = Variables.deathCertificateDetail.PermanentAddress;
        } else if (Variables.SelectedLanguage.equalsIgnoreCase("hi")) {
            registrationNo = Variables.deathCertificateDetail.RegistrationNoMarathi;
            registrationDate = Variables.deathCertificateDetail.RegistrationDateMarathi;
            fatherName = getDeathFatherFullNameMarathi();
            motherName = getDeathMotherFullNameMarathi();
            // The person's name here is built from parts by a helper, unlike the child's name in
            // the birth branch, so it has no entry in the English fallback list below.
            personName = getPersonFullNameMarathi();
            gender = Variables.deathCertificateDetail.GenderMarathi;
            deathDate = Variables.deathCertificateDetail.DeathDateMarathi;
            deathPlace = Variables.deathCertificateDetail.DeathPlaceMarathi;
            deathTimeAddress = Variables.deathCertificateDetail.DeathTimeAddressMarathi;
            permanentAddress = Variables.deathCertificateDetail.PermanentAddressMarathi;

            // Fall back to the English value where the Marathi one is missing
            if (ValidationHelper.isNullOrBlank(registrationNo))
                registrationNo = Variables.deathCertificateDetail.RegistrationNo;
            if (ValidationHelper.isNullOrBlank(registrationDate))
                registrationDate = Variables.deathCertificateDetail.RegistrationDate;
            if (ValidationHelper.isNullOrBlank(gender))
                gender = Variables.deathCertificateDetail.Gender;
            if (ValidationHelper.isNullOrBlank(deathDate))
                deathDate = Variables.deathCertificateDetail.DeathDate;
            if (ValidationHelper.isNullOrBlank(deathPlace))
                deathPlace = Variables.deathCertificateDetail.DeathPlace;
            if (ValidationHelper.isNullOrBlank(deathTimeAddress))
                deathTimeAddress = Variables.deathCertificateDetail.DeathTimeAddress;
            if (ValidationHelper.isNullOrBlank(permanentAddress))
                permanentAddress = Variables.deathCertificateDetail.PermanentAddress;
        }
        registrationNoView.setText(registrationNo);
        registrationDateView.setText(registrationDate);
        fatherNameView.setText(fatherName);
        motherNameView.setText(motherName);
        // childNameView holds the deceased person here; its caption was set to the person-name
        // caption before this method ran.
        childNameView.setText(personName);
        genderView.setText(gender);
        birthDateView.setText(deathDate);
        birthPlaceView.setText(deathPlace);
        birthTimeAddressView.setText(deathTimeAddress);
        permanentAddressView.setText(permanentAddress);
    }

    /**
     * Same first, middle and last assembly as the birth helpers, but it reads the death record; a
     * blank result falls back to FatherName.
     */
    String getDeathFatherFullName() {
        String name = String.format("%s %s %s",
                Variables.deathCertificateDetail.FatherFirstName,
                Variables.deathCertificateDetail.FatherMiddleName,
                Variables.deathCertificateDetail.FatherLastName).trim();
        if (ValidationHelper.isNullOrBlank(name))
            name = Variables.deathCertificateDetail.FatherName;
        return name;
    }

    /**
     * Joins the Marathi parts of the father's name on the death record and falls back to the
     * FatherName field when the result is blank.
     */
    String getDeathFatherFullNameMarathi() {
        String name = String.format("%s %s %s",
                Variables.deathCertificateDetail.FatherFirstNameMarathi,
                Variables.deathCertificateDetail.FatherMiddleNameMarathi,
                Variables.deathCertificateDetail.FatherLastNameMarathi).trim();
        if (ValidationHelper.isNullOrBlank(name))
            name = Variables.deathCertificateDetail.FatherName;
        return name;
    }

    /**
     * Mother's name from the death record's parts, replaced by MotherName when the trimmed join is
     * blank.
     */
    String getDeathMotherFullName() {
        String name = String.format("%s %s %s",
                Variables.deathCertificateDetail.MotherFirstName,
                Variables.deathCertificateDetail.MotherMiddleName,
                Variables.deathCertificateDetail.MotherLastName).trim();
        if (ValidationHelper.isNullOrBlank(name))
            name = Variables.deathCertificateDetail.MotherName;
        return name;
    }

    /**
     * Marathi parts of the mother's name on the death record, with MotherName as the fallback.
     */
    String getDeathMotherFullNameMarathi() {
        String name = String.format("%s %s %s",
                Variables.deathCertificateDetail.MotherFirstNameMarathi,
                Variables.deathCertificateDetail.MotherMiddleNameMarathi,
                Variables.deathCertificateDetail.MotherLastNameMarathi).trim();
        if (ValidationHelper.isNullOrBlank(name))
            name = Variables.deathCertificateDetail.MotherName;
        return name;
    }

    /**
     * Builds the deceased person's name from PersonFirstName, PersonMiddleName and PersonLastName,
     * and falls back to PersonName when the trimmed join is blank.
     */
    String getPersonFullName() {
        String name = String.format("%s %s %s",
                Variables.deathCertificateDetail.PersonFirstName,
                Variables.deathCertificateDetail.PersonMiddleName,
                Variables.deathCertificateDetail.PersonLastName).trim();
        if (ValidationHelper.isNullOrBlank(name))
            name = Variables.deathCertificateDetail.PersonName;
        return name;
    }

    /**
     * Marathi variant of the person's name, which also falls back to the PersonName field.
     */
    String getPersonFullNameMarathi() {
        String name = String.format("%s %s %s",
                Variables.deathCertificateDetail.PersonFirstNameMarathi,
                Variables.deathCertificateDetail.PersonMiddleNameMarathi,
                Variables.deathCertificateDetail.PersonLastNameMarathi).trim();
        if (ValidationHelper.isNullOrBlank(name))
            name = Variables.deathCertificateDetail.PersonName;
        return name;
    }

    /**
     * Android requires a public no-argument constructor so that it can recreate the fragment, for
     * example after a configuration change.
     */
    public CertificateDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_certificate_detail, container, false);

        TextView captionText = rootView.findViewById(R.id.captionHeader);
        // A certificateType that is neither BIRTH nor DEATH leaves the header with its layout
        // text, and the check below then shows no record.
        if (Variables.certificateType.equals(Constants.CertificateType.BIRTH)) {
            captionText.setText(getString(R.string.caption_birth_certificate));
        } else if (Variables.certificateType.equals(Constants.CertificateType.DEATH)) {
            captionText.setText(getString(R.string.caption_death_certificate));
        }

        // These lookups have to come before the show calls at the end of this method, which write
        // into these fields.
        registrationNoView = rootView.findViewById(R.id.registrationNoTextView);
        registrationDateView = rootView.findViewById(R.id.registrationDateTextView);
        fatherNameView = rootView.findViewById(R.id.fatherNameTextView);
        motherNameView = rootView.findViewById(R.id.motherNameTextView);
        childNameView = rootView.findViewById(R.id.childNameTextView);
        genderView = rootView.findViewById(R.id.genderTextView);
        birthDateView = rootView.findViewById(R.id.birthDateTextView);
        birthPlaceView = rootView.findViewById(R.id.birthPlaceTextView);
        birthTimeAddressView = rootView.findViewById(R.id.birthTimeAddressTextView);
        permanentAddressView = rootView.findViewById(R.id.permanentAddressTextView);

        placeCaptionView = rootView.findViewById(R.id.placeCaptionTextView);
        dateCaptionView = rootView.findViewById(R.id.dateCaptionTextView);
        personNameCaptionView = rootView.findViewById(R.id.personNameCaptionTextView);
        birthTimeAddressCaptionView = rootView.findViewById(R.id.birthTimeAddressCaptionTextView);

        // For a death record the captions are replaced before showDeathDetails runs, so each
        // relabelled view gets its matching value; the birth path keeps the captions from the
        // layout.
        if (Variables.certificateType.equals(Constants.CertificateType.BIRTH)) {
            showBirthDetails();
        } else if (Variables.certificateType.equals(Constants.CertificateType.DEATH)) {
            placeCaptionView.setText(getString(R.string.caption_death_place));
            dateCaptionView.setText(getString(R.string.caption_death_date));
            personNameCaptionView.setText(getString(R.string.caption_person_name));
            birthTimeAddressCaptionView.setText(getString(R.string.caption_death_time_place));
            showDeathDetails();
        }

        Button backButton = rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button hands control to the host activity's back handling instead of
                // removing the fragment here.
                getActivity().onBackPressed();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 30 is the same index that the search screen passes to displayView when it opens this
        // fragment.
        Variables.SelectedFragmentIndex = 30;
        // Only a WelcomeViewActivity host gets setBackIcon; any other host is left as it is.
        if (getActivity() instanceof WelcomeViewActivity)
            ((WelcomeViewActivity) getActivity()).setBackIcon();
    }
}
