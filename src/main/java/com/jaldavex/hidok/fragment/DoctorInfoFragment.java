/*
 * Shows a doctor's name, specialization, hospital, photo and appointment time, using the platform
 * android.app.Fragment rather than the androidx one. onCreate reads the Doctor, the Schedule and a
 * covid flag from the arguments. onCreateView then inflates and binds the layout and calls
 * displayDoctorInfo, which fills every bound view. The doctor and schedule must therefore be
 * present in the arguments before the view is created.
 */
package com.jaldavex.hidok.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldavex.hidok.R;
import com.jaldavex.hidok.entity.Doctor;
import com.jaldavex.hidok.entity.Schedule;
import com.jaldavex.hidok.helper.RoundedTransformation;
import com.jaldavex.hidok.helper.Utility;
import com.squareup.picasso.Picasso;

public class DoctorInfoFragment extends Fragment {

    private static final String TAG = DoctorInfoFragment.class.getSimpleName();

    Activity activity;
    View view;
    private Doctor doctor;
    private Schedule schedule;
    /**
     * Set through getBoolean, which yields false when the key is absent from a non-null bundle.
     */
    private Boolean covid;

    @BindView(R.id.image_doctor)
    ImageView avatar;
    @BindView(R.id.text_doctor_name)
    TextView doctorName;
    @BindView(R.id.text_doctor_specialization)
    TextView doctorSpecialization;
    @BindView(R.id.text_hospital_name)
    TextView hospitalName;
    @BindView(R.id.text_hospital_address)
    TextView hospitalAddress;
    @BindView(R.id.text_appointment_date)
    TextView appointmentDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();

        // These keys must match the ones used by whoever builds this fragment's arguments.
        Bundle bundle = getArguments();
        if (bundle != null) {
            doctor = (Doctor) bundle.getSerializable("extra_doctor");
            schedule = (Schedule) bundle.getSerializable("extra_treatment_date");
            covid = bundle.getBoolean("extra_covid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_doctor_info, container, false);
        setHasOptionsMenu(true);
        ButterKnife.bind(this, view);

        // Must run after ButterKnife.bind, since it writes to the bound views.
        displayDoctorInfo();

        return view;
    }

    private void displayDoctorInfo() {
        doctorName.setText(doctor.getName());
        // For covid appointments the plain specialization name is shown; otherwise it is prefixed
        // with "POLIKLINIK ".
        if (covid) {
            doctorSpecialization.setText(doctor.getSpecialization().getName());
        } else {
            doctorSpecialization.setText("POLIKLINIK " + doctor.getSpecialization().getName());
        }
        hospitalName.setText(doctor.getHospital().getName());
        hospitalAddress.setText(doctor.getHospital().getAddress());

        // A non-empty URL is loaded, rounded, and replaced by ic_doctor if loading fails;
        // otherwise ic_doctor is loaded directly without rounding.
        if (!doctor.getPhotoUrl().equals("")) {
            // Half of the dimen_128dp size in pixels, for example 256 px gives a radius of 128.
            int cornerRadius = getResources().getDimensionPixelSize(R.dimen.dimen_128dp) / 2;
            int margin = getResources().getDimensionPixelSize(R.dimen.dimen_2dp);

            Picasso.with(view.getContext())
                    .load(doctor.getPhotoUrl())
                    .error(R.drawable.ic_doctor)
                    .transform(new RoundedTransformation(cornerRadius, margin))
                    .into(avatar);
        } else {
            Picasso.with(view.getContext())
                    .load(R.drawable.ic_doctor)
                    .into(avatar);
        }

        // The one date is formatted three ways and joined as day-name, dd MMM yyyy, two spaces, a
        // slash, two spaces, then HH:mm.
        String day = Utility.format(schedule.getDate(), "EEEE");
        String date = Utility.format(schedule.getDate(), "dd MMM yyyy");
        String time = String.format("%s", Utility.format(schedule.getDate(), "HH:mm"));
        String appointment = String.format("%s, %s", day, date);
        appointmentDate.setText(appointment.concat("  /  ").concat(time));
    }
}
