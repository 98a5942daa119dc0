/*
 * First voiceprint screen: it shows a tips text and a start button, and hands a choose-other-type
 * entry to its parent VoicePrintVerifyFragment. Pressing start checks RECORD_AUDIO; if it is
 * granted, the parent's fragmentSwitcher swaps in VoicePrintSubFragment2. Otherwise it requests
 * the permission, and onRequestPermissionsResult either moves on or offers the system settings
 * page. onAttach must run before onViewCreated and onClick, because both use the parent reference
 * it stores.
 */
package com.meituan.android.yoda.fragment.voiceprint;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.fragment.VoicePrintVerifyFragment;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.util.OpenDetailPageUtil;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseTextView;

@SuppressLint("NewApi")
public class VoicePrintSubFragment1 extends Fragment implements View.OnClickListener {

    /**
     * Custom tips text from the arguments; if it is null or empty, the default tips string is
     * shown instead.
     */
    private String param1;
    private String param2;

    private BaseTextView tipsTextView;
    private BaseButton startButton;

    private VoicePrintVerifyFragment vpvFragment;

    /**
     * Both values go into the arguments Bundle under "param1" and "param2", which onCreate reads
     * back, so they survive the fragment being recreated.
     */
    public static VoicePrintSubFragment1 newInstance(String param1, String param2) {
        VoicePrintSubFragment1 fragment = new VoicePrintSubFragment1();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with new and no arguments keeps both fields null, which falls through
        // to the default tips.
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_print_sub_fragment1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startButton = view.findViewById(R.id.btn_start_verify);
        tipsTextView = view.findViewById(R.id.tips);
        if (!TextUtils.isEmpty(param1)) {
            tipsTextView.setText(param1);
        } else {
            // The default text is set only while a context is attached; otherwise the tips keep
            // the text from the layout.
            if (getContext() != null) {
                tipsTextView.setText(DisplayUtils.getString(R.string.yoda_voice_verify_tips1));
            }
        }
        startButton.setOnClickListener(this);

        // vpvFragment was set in onAttach, which runs before this. Taps on the other-type entry
        // reach VoicePrintEventListener, which only logs.
        vpvFragment.initChooseOtherType(view, R.id.yoda_voiceprint_choose_other_type, null, VoicePrintEventListener.getInstance());
    }

    /**
     * Static hook used by VoicePrintEventListener; it has no access to any fragment instance.
     */
    static void onEventTriggered() {
        logEvent();
    }


    private static void logEvent() {
        Log.d("VoicePrintSubFragment1", "onEvent: ");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This fragment must be a child of VoicePrintVerifyFragment; with any other parent type,
        // this cast throws.
        vpvFragment = (VoicePrintVerifyFragment) getParentFragment();
    }

    @Override
    public void onClick(View v) {
        // If the permission is already granted, no request is made and the recording screen,
        // tagged "voice_fragment2", replaces this one.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            vpvFragment.fragmentSwitcher.replaceFragment(new VoicePrintSubFragment2(), "voice_fragment2");
        } else {
            // The request goes through this fragment, so the result is delivered to this
            // fragment's onRequestPermissionsResult.
            // Request code 100 must match the check below.
            requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 100);
        }
    }

    /**
     * Handles the answer to the RECORD_AUDIO request made in onClick; results for other request
     * codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request delivers empty results
        if (requestCode == 100 && grantResults.length > 0) {
            // Only one permission was requested, so the first entry is the whole answer.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                vpvFragment.fragmentSwitcher.replaceFragment(new VoicePrintSubFragment2(), "voice_fragment2");
            } else {
                // A false rationale flag after a denial usually means the user chose not to be
                // asked again, so only the settings page can grant access; both branches show the
                // same settings dialog.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                    try {
                        String title = DisplayUtils.getString(R.string.yoda_face_verify_permission_request_title);
                        String message = DisplayUtils.getString(R.string.yoda_voice_verify_permission_request_message);
                        String positive = DisplayUtils.getString(R.string.yoda_face_verify_permission_request_positive_text);
                        String negative = DisplayUtils.getString(R.string.yoda_face_verify_permission_request_negative_text);
                        OpenDetailPageUtil.showOpenSettingsDialog(getActivity(), title, message, positive, negative);
                    } catch (Exception e) {
                        // If building or showing the dialog throws, a plain message with the same
                        // permission text is shown instead.
                        DisplayUtils.showMessage(getActivity(), getActivity().getString(R.string.yoda_voice_verify_permission_request_message));
                    }
                } else {
                    try {
                        String title = DisplayUtils.getString(R.string.yoda_face_verify_permission_request_title);
                        String message = DisplayUtils.getString(R.string.yoda_voice_verify_permission_request_message);
                        String positive = DisplayUtils.getString(R.string.yoda_face_verify_permission_request_positive_text);
                        String negative = DisplayUtils.getString(R.string.yoda_face_verify_permission_request_negative_text);
                        OpenDetailPageUtil.showOpenSettingsDialog(getActivity(), title, message, positive, negative);
                    } catch (Exception e) {
                    DisplayUtils.showMessage(getActivity(), getActivity().getString(R.string.yoda_voice_verify_permission_request_message));
                }
                }
            }
        }
    }
}
