/*
 * Shows the signed-in account on a sync screen. The login flag and the user come from the fragment
 * arguments. The email is appended to the indicator text, the cloud image opens HomeActivity, and
 * the logout button signs out, clears the local state and removes this fragment. The host must
 * implement SyncCommunicator, and that reference is dropped on detach.
 */
package com.cyvavia.lyricmakerplus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class SyncFragment extends Fragment {

    private static final FirebaseUser noUser = null;

    private SyncCommunicator communicator;
    private FirebaseUser user = null;
    private boolean loggedIn = false;

    public SyncFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, user stays null, yet onCreateView reads its email, so callers must
        // pass USER_ARG.
        if(getArguments() != null) {
            loggedIn = getArguments().getBoolean("LOG_ARG");
            user = getArguments().getParcelable("USER_ARG");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_sync, container, false);

        ImageView cloudImage = (ImageView) rootView.findViewById(R.id.keeper_cloud_image);
        cloudImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                startActivity(intent);
            }
        });

        TextView logIndicator = (TextView) rootView.findViewById(R.id.log_indicator);
        // append keeps any label the layout already gives the indicator and adds the email after
        // it.
        logIndicator.append(user.getEmail());

        Button logoutBtn = (Button) rootView.findViewById(R.id.logout_btn);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set user & login data - user is logging out
                user = null;
                loggedIn = false;
                // Sign-out comes first, and then the fragment asks the activity to remove it.
                FirebaseAuth.getInstance().signOut();
                getActivity().getFragmentManager().beginTransaction().remove(SyncFragment.this).commit();
            }
        });

        TextView syncStatusIndicator = (TextView) rootView.findViewById(R.id.sync_status_text);
        Button syncButton = (Button) rootView.findViewById(R.id.sync_btn);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof SyncCommunicator) {
            communicator = (SyncCommunicator) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SyncCommunicator");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        communicator = null;
    }

    /**
     * Declares no methods; onAttach uses it only to check the host's type.
     */
    public interface SyncCommunicator {

    }
}
