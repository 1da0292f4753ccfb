/*
 * Edits a user's display name, gender and avatar, then hands control back through
 * OnEditFinishedListener. The view is filled from the user given to setUser, so setUser must be
 * called before the view is created. Tapping the avatar picks a gallery image, checks its size and
 * sends it to the crop screen, whose result becomes croppedUri. On done, a set croppedUri sends
 * name, gender and image through UserService.uploadAvatar; otherwise the user is saved directly,
 * and only if something changed. Leaving the screen goes through finishEditing or closeEditor,
 * which hide progress and the keyboard and remove the fragment.
 */
package com.fennolor.art.studio.social.feed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import cas.sweet.selfie.beauty.camera.R;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.logging.CommonUtils;
import com.fennolor.art.studio.social.adapter.GenderSpinnerAdapter;
import com.fennolor.art.studio.social.data.UserService;
import com.fennolor.art.studio.social.model.User;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProfileEditFragment extends Fragment {

    /**
     * The edited object itself is changed on save, not a copy, so whoever passed it in sees the
     * new name and gender.
     */
    private User user;
    private FragmentActivity activity;
    private ImageView avatarView;
    private EditText displayNameInput;

    private OnEditFinishedListener listener;
    /**
     * Set only by a successful crop; while it is non-null the done button uploads the avatar
     * instead of saving directly.
     */
    private Uri croppedUri;
    private int containerId;

    public void setUser(User user) {
        this.user = user;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        // Kept for the callbacks and for closeEditor, which run after onCreateView has returned.
        activity = getActivity();

        // A missing or empty URL leaves the layout's own avatar image in place.
        if (user.avatarUrl != null && !user.avatarUrl.equals("")) {
            ImageView avatarImageView = (ImageView) view.findViewById(R.id.imv_profile_edit_avatar);
            RequestCreator request = Picasso.with(getActivity()).load(user.avatarUrl);
            request.placeholder(R.color.place_holder_even).error(R.color.place_holder_even);
            // fit() waits for the view's measured size and scales the image to it.
            request.fit();
            request.into(avatarImageView);
        }

        displayNameInput = (EditText) view.findViewById(R.id.edt_profile_edit_display_name);
        if (user.getDisplayName() != null) {
            displayNameInput.setText(user.getDisplayName());
        }

        final Spinner genderSpinner = (Spinner) view.findViewById(R.id.spn_profile_edit_gender);

        // This order fixes the mapping used by updateGender: index 0 is Male, 1 is Female and 2 is
        // the placeholder "Gender".
        final List<String> genderList = new ArrayList<>();
        genderList.add("Male");
        genderList.add("Female");
        genderList.add("Gender");
        GenderSpinnerAdapter dataAdapter = new GenderSpinnerAdapter(activity, android.R.layout
                .simple_spinner_item, genderList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(dataAdapter);

        // Stored gender: 1 = male, 2 = female, anything else = unset
        if (user.gender == 1) {
            genderSpinner.setSelection(0);
        } else if (user.gender == 2) {
            genderSpinner.setSelection(1);
        } else {
            genderSpinner.setSelection(genderList.size() - 1);
        }
        view.findViewById(R.id.imb_profile_edit_done).setOnClickListener(new View.OnClickListener
                () {
            @Override
            public void onClick(View v) {
                // Clears the error left from an earlier attempt before validating again.
                displayNameInput.setError(null);
                String displayName = displayNameInput.getText().toString();
                // An empty name stops here: no progress is shown and nothing is saved.
                if (TextUtils.isEmpty(displayName)) {
                    displayNameInput.setError(getString(R.string.error_field_required));
                    displayNameInput.requestFocus();
                } else {
                    // Progress appears only inside MainActivity; closeEditor or onError hides it
                    // again.
                    if (activity != null && activity instanceof MainActivity) {
                        ((MainActivity) activity).showProgress();
                    }

                    if (croppedUri != null) {
                        // Name and gender are written to user before the upload starts, so after
                        // an error the object already holds them.
                        user.displayName = displayName;
                        updateGender(genderSpinner.getSelectedItemPosition());

                        UserService.uploadAvatar(activity, user, croppedUri, new UserService
                                .UserCallback() {
                            @Override
                            public void onSuccess() {
                                finishEditing(true);
                            }

                            @Override
                            public void onError() {
                                // On failure the editor stays open and croppedUri is kept, so
                                // pressing done again repeats the upload.
                                if (activity != null && activity instanceof MainActivity) {
                                    ((MainActivity) activity).hideProgress();
                                }
                                Toast.makeText(activity, "Upload Failed. Please try again", Toast
                                        .LENGTH_LONG).show();
                            }
                        });
                    } else {
                        // position + 1 matches the stored encoding for Male (0 to 1) and Female (1
                        // to 2); the placeholder leaves the gender as it is. The save is skipped
                        // only when both the name and the gender already match.
                        if (!(displayName.equals(user.getDisplayName())
                                && (genderSpinner.getSelectedItemPosition() == genderList.size() - 1
                                || user.gender == (genderSpinner.getSelectedItemPosition() + 1)))
                                ) {
                            user.displayName = displayName;
                            updateGender(genderSpinner.getSelectedItemPosition());
                            // The save is started and the editor closes at once, without waiting
                            // for it to finish.
                            UserService.saveUser(user);
                            finishEditing(true);
                        } else {
                            // false tells the listener nothing changed, so the profile screen does
                            // not rebind its info.
                            finishEditing(false);
                        }
                    }
                }
            }
        });

        avatarView = (ImageView) view.findViewById(R.id.imv_profile_edit_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code given here is the one onActivityResult matches to start
                // cropping.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
                        .setType("image/*"), 9162);
            }
        });
        view.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishEditing(false);
            }
        });
        return view;
    }

    /**
     * Position 0 stores 1 and position 1 stores 2; position 2, the placeholder, leaves user.gender
     * as it was, so choosing it never clears a stored gender.
     */
    private void updateGender(int position) {
        if (position == 0) {
            user.gender = 1;
        } else if (position == 1) {
            user.gender = 2;
        }
    }

    public void setListener(OnEditFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick whose size passes CommonUtils.isUriSizeAllowed goes on to
        // cropping; a rejected image does nothing.
        if (requestCode == 9162
                && resultCode == Activity.RESULT_OK) {
            Uri galleryPhotoUri = data.getData();
            if (CommonUtils.isUriSizeAllowed(galleryPhotoUri, activity)) {
                startCrop(galleryPhotoUri);
            }
        } else if (requestCode == 6709) {
            handleCropResult(resultCode, data);
        }
    }

    private void handleCropResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            croppedUri = Crop.getOutput(data);
            // Each crop writes the same file, so the view is cleared to load it again.
            avatarView.setImageURI(null);
            avatarView.setImageURI(croppedUri);
        } else if (resultCode == 404) {
            Toast.makeText(activity, "Cannot crop image", Toast.LENGTH_SHORT).show();
        }
    }

    private void startCrop(Uri source) {
        // The output is a fixed file named "cropped" in the cache directory, so each crop
        // overwrites the last one.
        Uri destination = Uri.fromFile(new File(activity.getCacheDir
                (), "cropped"));
        Intent i = new Intent();
        i.setData(source);
        i.putExtra("output", destination);
        // Equal aspect values of 1 and 1 ask the crop screen for a square result.
        i.putExtra("aspect_x", 1);
        i.putExtra("aspect_y", 1);
        // The crop activity is started by explicit class, and its answer comes back under the
        // request code matched in onActivityResult.
        i.setClass(activity, CropImageActivity.class);
        startActivityForResult(i, 6709);
    }

    /**
     * The listener hears the outcome before the fragment is removed; the return value is true in
     * every case.
     */
    private boolean finishEditing(boolean userInfoChanged) {
        if (listener != null) {
            listener.onEditFinished(userInfoChanged);
        }
        closeEditor();
        return true;
    }

    /**
     * Also called from ProfileFragment.onBackPressed, a path that skips the listener.
     * commitAllowingStateLoss lets the removal run even after the activity has saved its state.
     */
    public boolean closeEditor() {
        CommonUtils.hideKeyboard(activity);
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).hideProgress();
        }
        activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        return true;
    }

    /**
     * userInfoChanged is true after a direct save or a successful avatar upload, and false when
     * nothing changed or the user backed out.
     */
    public interface OnEditFinishedListener {
        void onEditFinished(boolean userInfoChanged);
    }
}
