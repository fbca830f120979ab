/*
 * Shows one patient's name, birth date, address, phone and two BPJS-labelled fields in a platform
 * Fragment. onCreate takes the Patient from the "extra_patient" serializable argument.
 * onCreateView inflates the layout, binds the six TextViews with ButterKnife and fills them.
 * onDestroyView releases those bindings.
 */
package com.jaldavex.hidok.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jaldavex.hidok.R;
import com.jaldavex.hidok.entity.Patient;
import com.jaldavex.hidok.helper.Utility;

public class PatientInfoFragment extends Fragment {

    private static final String TAG = PatientInfoFragment.class.getSimpleName();

    @BindView(R.id.text_patient_name)
    TextView patientName;

    @BindView(R.id.text_patient_birth_date)
    TextView patientBirthDate;

    @BindView(R.id.text_patient_address)
    TextView patientAddress;

    @BindView(R.id.text_patient_phone)
    TextView patientPhone;

    @BindView(R.id.text_patient_bpjs_id_number)
    TextView patientBpjsIdNumber;

    @BindView(R.id.text_patient_bpjs_refference)
    TextView patientBpjsRefference;


    View view;
    Activity activity;
    /**
     * Set only when arguments exist, so the fragment must be created with an "extra_patient"
     * argument before its view is built.
     */
    Patient patient;
    Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here, although this class does not read it again.
        activity = getActivity();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // A missing key leaves patient null, and displayPatientInfo then fails on its first
            // getter.
            patient = (Patient) bundle.getSerializable("extra_patient");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_patient_info, container, false);

        setHasOptionsMenu(true);
        // Binding must come before displayPatientInfo, because the six TextView fields are null
        // until it assigns them.
        unbinder = ButterKnife.bind(this, view);
        displayPatientInfo();
        return view;
    }

    private void displayPatientInfo() {
        patientName.setText(patient.getName());
        // The birth date goes through Utility.format rather than being shown as stored.
        patientBirthDate.setText(Utility.format(patient.getDateOfBirth()));
        patientAddress.setText(patient.getAddress());
        patientPhone.setText(patient.getHandphone());
        patientBpjsIdNumber.setText(patient.getBpjsIdNumber());
        patientBpjsRefference.setText(patient.getNoMr());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the view is torn down, nulling the bound fields; a second unbind without a
        // new onCreateView would throw.
        unbinder.unbind();
    }
}
