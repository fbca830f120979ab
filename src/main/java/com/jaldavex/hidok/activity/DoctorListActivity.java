/*
 * Shows a list of doctors that arrives in the starting Intent, and attaches a WhatsApp fragment
 * each time the screen resumes. onCreate reads the doctor list, the treatment date, the BPJS flag,
 * RSID, the referral card number and the expiry date, and hands all of them to
 * DoctorRecyclerAdapter. initWA runs on every resume and passes RSID with the session user's name
 * to the fragment. It relies on RSID having already been read in onCreate.
 */
package com.jaldavex.hidok.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldavex.hidok.R;
import com.jaldavex.hidok.adapter.DoctorRecyclerAdapter;
import com.jaldavex.hidok.fragment.WhatsappFragment;

import java.util.ArrayList;
import java.util.Date;

public class DoctorListActivity extends BaseActivity {

  @BindView(R.id.recycler_view_doctor)
  RecyclerView recyclerView;

  /**
   * Set once in onCreate and reused by initWA on every resume; it is null if the Intent carries no
   * extra_rsid.
   */
  String RSID;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_doctor_list);
    ButterKnife.bind(this);

    // Get Extra
    ArrayList doctors = (ArrayList) getIntent().getSerializableExtra("extra_doctor");
    Date treatmentDate = (Date) getIntent().getSerializableExtra("extra_treatment_date");

    // Defaults to false when the Intent does not carry the flag.
    boolean isBpjs = getIntent().getBooleanExtra("extra_bpjs", false);
    RSID = getIntent().getStringExtra("extra_rsid");

    String noKartuRujukan = getIntent().getStringExtra("extra_no_kartu_rujukan");

    String expDate = getIntent().getStringExtra("extra_exp_date");

    // Set Recycler view layout manger
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

    // Set Recycler view adapter
    RecyclerView.Adapter adapter = new DoctorRecyclerAdapter(this, doctors, treatmentDate, isBpjs, RSID, noKartuRujukan, expDate);

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // The toolbar's home arrow simply closes this screen rather than building an up-navigation
    // intent.
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {
    super.onResume();
    initWA();
  }

  private void initWA() {
    // Removes the fragment added by an earlier resume, so only one fragment with this tag is
    // attached after the add below.
    Fragment fragment = getFragmentManager().findFragmentByTag("fragment_wa");
    if (fragment != null) {
      getFragmentManager().beginTransaction().remove(fragment).commit();
    }

    // If the last name is null, concatenation first yields " null", and the next line resets it to
    // "", so the name reads "First Last" or just "First".
    String lName = " " +session.getUser().getLastName();
    if(session.getUser().getLastName() == null) lName = "";

    Bundle bundle = new Bundle();
    bundle.putString("extra_rsid", RSID);
    bundle.putString("extra_nama_pasien",session.getUser().getFirstName()+lName);

    WhatsappFragment newFragment = new WhatsappFragment();
    newFragment.setArguments(bundle);

    getFragmentManager()
        .beginTransaction()
        .add(R.id.layWA,newFragment,"fragment_wa")
        .commit();
  }
}
