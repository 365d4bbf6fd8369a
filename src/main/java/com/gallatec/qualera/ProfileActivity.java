package com.gallatec.qualera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppUtils;
import com.qualera.gen.AssetFiles;
import com.qualera.gen.BitmapUtils;

import java.io.File;
import java.io.InputStream;

// The registration form plus the phone number and the profile picture, for editing later
public class ProfileActivity extends RegisterActivity {

    /**
     * Request code used only to recognise the image picker's reply in onActivityResult.
     */
    static final int PICK_PHOTO = 7;

    EditText phoneBox;
    ImageView photoView;

    @Override
    public String getScreenName() {
        return "profile";
    }

    /**
     * The parent inflates this layout, so it must also contain every view id the parent form looks
     * up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    protected void setupForm() {
        // The parent fills name, email, country and state first; the phone and photo are added on
        // top.
        super.setupForm();
        setupToolbar(getString(R.string.profile_title));

        phoneBox = findViewById(R.id.phone_box);
        phoneBox.setText(user.phone);

        photoView = findViewById(R.id.profile_picture);
        showPhoto();
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO);
            }
        });
    }

    /**
     * The same file name is used for writing and reading, and its name is what user.photo stores.
     */
    private File photoFile() {
        return AssetFiles.createFilesFile(this, getString(R.string.photo_file_name));
    }

    private void showPhoto() {
        File file = photoFile();
        // A missing or empty file has length 0, so no picture is set and the layout's default
        // stays.
        if (file.length() > 0) {
            photoView.setImageBitmap(BitmapUtils.decodeFile(file));
        }
    }

    @Override
    protected String validate() {
        String message = super.validate();
        String phone = phoneBox.getText().toString().trim();
        // The parent's message wins; an empty phone is allowed, and only a non-empty one is
        // checked.
        if (message == null && phone.length() > 0 && !AppUtils.isValidPhone(phone)) {
            message = getString(R.string.invalid_phone);
        }
        return message;
    }

    @Override
    protected void fillUser() {
        super.fillUser();
        user.phone = phoneBox.getText().toString().trim();
    }

    @Override
    protected void onSaved() {
        Toast.makeText(this, R.string.profile_saved, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and replies without data are ignored.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null) return;
        try {
            InputStream stream = getContentResolver().openInputStream(data.getData());
            // Returns null when the content is not a decodable image; then nothing changes and no
            // message shows.
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            if (bitmap != null && BitmapUtils.saveBitmap(bitmap, photoFile())) {
                // Only the in-memory user changes here; it is stored when the form is saved.
                user.photo = getString(R.string.photo_file_name);
                showPhoto();
            }
        } catch (Exception e) {
            // Any failure opening or decoding the picked content ends here, leaving the old photo.
            Toast.makeText(this, R.string.photo_not_loaded, Toast.LENGTH_SHORT).show();
        }
    }
}
