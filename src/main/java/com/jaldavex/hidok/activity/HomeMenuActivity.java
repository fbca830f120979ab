/*
 * Home screen. onCreate routes every menu tile to this activity's onClick, which chooses the
 * action by view id. Most tiles start another activity. The vaccine tile opens the doctor search
 * with a vaccine flag set and BPJS off. The bill tile first asks for a registration code, and the
 * two bed tiles swap a bed fragment into home_bed_container.
 */
package com.jaldavex.hidok.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.jaldavex.hidok.R;
import com.jaldavex.hidok.fragment.InfoBedDetilFragment;
import com.jaldavex.hidok.fragment.InfoBedKelasFragment;
import com.jaldavex.hidok.helper.Preferences;

/**
 * The menu after sign-in: it starts each of the app's screens and hosts the bed information.
 */
public class HomeMenuActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_menu);
        // Each id must exist in activity_home_menu, or findViewById returns null and
        // setOnClickListener throws. A tile missing from this array never reaches onClick.
        int[] menus = {R.id.menu_reservasi, R.id.menu_vaksin, R.id.menu_notifikasi, R.id.menu_pembayaran,
                R.id.menu_pengaduan, R.id.menu_informasi, R.id.menu_tagihan, R.id.menu_bed_kelas, R.id.menu_bed_ruang};
        for (int id : menus) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // These case labels need R.id values to be compile-time constants, which they are in an
        // app module.
        switch (v.getId()) {
            case R.id.menu_reservasi:
                startActivity(new Intent(this, StartReservationActivity.class));
                break;
            case R.id.menu_vaksin:
                Intent vaksin = new Intent(this, DoctorSearchCovidActivity.class);
                vaksin.putExtra("extra_bpjs", false);
                vaksin.putExtra("extra_isVaksin", true);
                startActivity(vaksin);
                break;
            case R.id.menu_notifikasi:
                startActivity(new Intent(this, NotifikasiActivity.class));
                break;
            case R.id.menu_pembayaran:
                startActivity(new Intent(this, PaymentListActivity.class));
                break;
            case R.id.menu_pengaduan:
                startActivity(new Intent(this, PengaduanActivity.class));
                break;
            case R.id.menu_informasi:
                startActivity(new Intent(this, InformasiActivity.class));
                break;
            case R.id.menu_tagihan:
                askKodeReg();
                break;
            case R.id.menu_bed_kelas:
                showBed(new InfoBedKelasFragment());
                break;
            case R.id.menu_bed_ruang:
                showBed(new InfoBedDetilFragment());
                break;
        }
    }

    private void showBed(Fragment fragment) {
        // replace swaps out whichever bed fragment is showing, so the container holds one at a
        // time. The transaction is not added to the back stack, so Back leaves the screen instead
        // of removing the fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.home_bed_container, fragment).commit();
    }

    private void askKodeReg() {
        // The field is prefilled with the last saved code, so a returning user can simply press
        // OK.
        final EditText input = new EditText(this);
        input.setHint("Kode Registrasi");
        input.setText(Preferences.getKodeReg(this));
        new AlertDialog.Builder(this)
                .setTitle("Tagihan Pasien")
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String kodeReg = input.getText().toString().trim();
                        // A blank or all-space entry closes the dialog without saving anything or
                        // starting a screen.
                        if (kodeReg.isEmpty()) return;
                        // Saved before navigating, so the next dialog offers this code again; the
                        // same value also goes to TagihanPasienActivity as kode_reg.
                        Preferences.setKodeReg(HomeMenuActivity.this, kodeReg);
                        Intent intent = new Intent(HomeMenuActivity.this, TagihanPasienActivity.class);
                        intent.putExtra("kode_reg", kodeReg);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
