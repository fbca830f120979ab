/*
 * Lets the user supply three document images, a BPJS reference, a BPJS card and an identity card,
 * from the gallery or the camera. Each upload button maps to request code 1, 2 or 3, and that code
 * is carried through the permission request and the chooser activity back into onActivityResult.
 * There the picture is decoded, kept in a field, shown in its ImageView and handed to the host
 * activity through OnFragmentUploadListener. The host must implement that interface, which
 * onAttach enforces, and the listener reference lives only between attach and detach.
 */
package com.jaldavex.hidok.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldavex.hidok.R;
import com.jaldavex.hidok.entity.Bpjs;

import java.io.FileNotFoundException;

public class BpjsUploadFragment extends Fragment {

    private static final String TAG = BpjsUploadFragment.class.getSimpleName();
    /**
     * Argument key under which newInstance stores the Bpjs object.
     */
    private static String BPJS_DATA = "bpjs_data";
    View view;
    Activity activity;

    @BindView(R.id.image_bpjs_refference)
    ImageView imageBpjsRefference;
    @BindView(R.id.image_bpjs_card)
    ImageView imageBpjsCard;
    @BindView(R.id.image_identity_card)
    ImageView imageIdentityCard;
    @BindView(R.id.delete_bpjs_refference)
    ImageView deleteBpjsRefference;
    @BindView(R.id.delete_bpjs_card)
    ImageView deleteBpjsCard;
    @BindView(R.id.delete_identity_card)
    ImageView deleteIdentityCard;
    @BindView(R.id.button_bpjs_refference)
    ImageButton buttonBpjsReference;
    @BindView(R.id.button_bpjs_card)
    ImageButton buttonBpjsCard;
    @BindView(R.id.button_identity_card)
    ImageButton buttonIdentityCard;
    @BindView(R.id.verified_bpjs_reference)
    ImageButton verifiedBpjsReference;
    @BindView(R.id.verified_bpjs_card)
    ImageButton verifiedBpjsCard;
    @BindView(R.id.verified_identity_card)
    ImageButton verifiedIdentityCard;

    /**
     * Latest bitmap picked for each slot; a new pick for the same slot replaces it.
     */
    Bitmap bpjsRefference;
    Bitmap bpjsCard;
    Bitmap identityCard;

    private String cameraPermission = Manifest.permission.CAMERA;
    /**
     * These codes serve as both the permission request code and the activity request code, so one
     * number names the slot across both round trips; they must stay distinct.
     */
    private static final int REQUEST_BPJS_REFFERENCE = 1;
    private static final int REQUEST_BPJS_CARD = 2;
    private static final int REQUEST_IDENTITY_CARD = 3;

    private OnFragmentUploadListener listener;

    /**
     * Implemented by the host activity; it gets one callback per slot with the freshly picked
     * bitmap.
     */
    public interface OnFragmentUploadListener {
        void onBpjsRefferenceUpload(Bitmap bitmap);
        void onBpjsCardUpload(Bitmap bitmap);
        void onIdentityCardUpload(Bitmap bitmap);

        void zoomImageFromThumb(View view, Bitmap bitmap);
    }

    /**
     * Bpjs goes into the arguments with putSerializable, so it must be Serializable.
     */
    public static BpjsUploadFragment newInstance(Bpjs bpjs) {
        BpjsUploadFragment fragment = new BpjsUploadFragment();
        Bundle args = new Bundle();
        args.putSerializable(BPJS_DATA, bpjs);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for the permission checks and for the content resolver used when decoding a
        // picked image.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bpjs_upload, container, false);
        setHasOptionsMenu(true);
        // Binding must follow inflation and precede the listener setup, because the button fields
        // are null until ButterKnife fills them.
        ButterKnife.bind(this, view);

        // Each upload button asks for the camera permission once, then opens the gallery chooser
        // with the camera app as an extra choice when the permission is granted.
        View.OnClickListener pick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches by view identity; any view other than the first two buttons falls
                // through to the identity-card code.
                int requestCode = v == buttonBpjsReference ? REQUEST_BPJS_REFFERENCE
                        : v == buttonBpjsCard ? REQUEST_BPJS_CARD : REQUEST_IDENTITY_CARD;
                if (ContextCompat.checkSelfPermission(activity, cameraPermission) != PackageManager.PERMISSION_GRANTED) {
                    // The fragment's own requestPermissions is used so the answer comes back to
                    // this fragment's onRequestPermissionsResult with the slot's code.
                    requestPermissions(new String[]{cameraPermission}, requestCode);
                } else {
                    pickImage(requestCode);
                }
            }
        };
        buttonBpjsReference.setOnClickListener(pick);
        buttonBpjsCard.setOnClickListener(pick);
        buttonIdentityCard.setOnClickListener(pick);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs whether permission was granted or denied; pickImage checks again, so a denial still
        // opens the gallery, just without the camera choice.
        pickImage(requestCode);
    }

    private void pickImage(int requestCode) {
        // Chooser over any app that returns an image for ACTION_GET_CONTENT, with no title.
        Intent intent = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), null);
        if (ContextCompat.checkSelfPermission(activity, cameraPermission) == PackageManager.PERMISSION_GRANTED) {
            // Adds the camera capture intent as an extra entry in the chooser list, only when the
            // camera may be used.
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        // The request code comes back in onActivityResult and selects which slot gets the image.
        startActivityForResult(intent, requestCode);
    }

    /**
     * The camera returns its picture as the "data" extra, the gallery as a content Uri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves every slot unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        // Starts from the camera's thumbnail extra, which is null for a gallery pick.
        Bitmap bitmap = data.getParcelableExtra("data");
        // A content Uri takes precedence; if it cannot be opened, the error is logged and the
        // extra's value, possibly null, is kept.
        if (data.getData() != null) {
            try {
                bitmap = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(data.getData()));
            } catch (FileNotFoundException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        // decodeStream yields null for data it cannot decode, so such a result is dropped here.
        if (bitmap == null) return;
        // An unknown request code stores and reports nothing.
        if (requestCode == REQUEST_BPJS_REFFERENCE) {
            bpjsRefference = bitmap;
            imageBpjsRefference.setImageBitmap(bitmap);
            listener.onBpjsRefferenceUpload(bitmap);
        } else if (requestCode == REQUEST_BPJS_CARD) {
            bpjsCard = bitmap;
            imageBpjsCard.setImageBitmap(bitmap);
            listener.onBpjsCardUpload(bitmap);
        } else if (requestCode == REQUEST_IDENTITY_CARD) {
            identityCard = bitmap;
            imageIdentityCard.setImageBitmap(bitmap);
            listener.onIdentityCardUpload(bitmap);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach time with a
        // RuntimeException.
        if (context instanceof OnFragmentUploadListener) {
            listener = (OnFragmentUploadListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentUploadListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached fragment keeps no reference to the activity.
        listener = null;
    }
}
