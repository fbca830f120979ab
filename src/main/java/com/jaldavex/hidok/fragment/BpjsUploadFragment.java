package com.jaldavex.hidok.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldavex.hidok.R;
import com.jaldavex.hidok.entity.Bpjs;

/**
 * Shows three document image slots, each with delete, upload and verified buttons. The host
 * activity must implement OnFragmentUploadListener, or attaching fails.
 */
public class BpjsUploadFragment extends Fragment {

    private static final String TAG = BpjsUploadFragment.class.getSimpleName();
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

    Bitmap bpjsRefference;
    Bitmap bpjsCard;
    Bitmap identityCard;

    private String cameraPermission = Manifest.permission.CAMERA;

    private OnFragmentUploadListener listener;

    /**
     * Implemented by the host activity, which onAttach checks. It receives each chosen bitmap and
     * handles zooming a thumbnail.
     */
    public interface OnFragmentUploadListener {
        void onBpjsRefferenceUpload(Bitmap bitmap);
        void onBpjsCardUpload(Bitmap bitmap);
        void onIdentityCardUpload(Bitmap bitmap);

        void zoomImageFromThumb(View view, Bitmap bitmap);
    }

    /**
     * The Bpjs goes into the fragment arguments under BPJS_DATA, so it is restored with the
     * fragment when the system recreates it.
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
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bpjs_upload, container, false);
        setHasOptionsMenu(true);
        // The @BindView fields stay null until this call, so no view access may come before it.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener throws at once rather than
        // failing at the first callback.
        if (context instanceof OnFragmentUploadListener) {
            listener = (OnFragmentUploadListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentUploadListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the activity reference so the detached fragment does not keep it alive.
        listener = null;
    }
}
