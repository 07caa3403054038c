package com.seldafen.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import com.seldafen.App;
import com.seldafen.R;
import com.seldafen.enums.DialogType;
import com.seldafen.util.GeneralUtil;
import com.seldafen.util.RateAppPopup;

/**
 * Base of every screen: billing follows its lifecycle, failed server calls show a dialog, the rate
 * popup may show on resume, and it gives the dialog, keyboard, toolbar and permission helpers.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Each permission that the user grants, as the name passed to checkPermissionRequestIfNot.
     */
    public MutableLiveData<String> grantedPermission = new MutableLiveData<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(App.getInstance().getBillingClientLifecycle());
        if (observeFirebaseError()) {
            App.getInstance().getServerFunction().getServerError().observe(this, e -> createDialog(e.getMessage()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ratePopupShowable()) {
            RateAppPopup.showIfPossible(this);
        }
    }

    protected boolean ratePopupShowable() {
        return true;
    }

    protected boolean observeFirebaseError() {
        return true;
    }

    public ViewGroup getRootView() {
        return findViewById(android.R.id.content);
    }

    /**
     * The layout's toolbar becomes the action bar, with a back arrow; the title is the layout's own
     * header text.
     */
    protected void setDefaultToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void createDialog(DialogType dialogType) {
        createDialog(dialogType.getMessage());
    }

    private void createDialog(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public void closeKeyboard() {
        if (getCurrentFocus() != null) {
            GeneralUtil.closeKeyboard(getCurrentFocus());
        }
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * True when the permission is held; otherwise the user is asked, and a grant is posted to
     * grantedPermission.
     */
    public boolean checkPermissionRequestIfNot(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedPermission.setValue(permissions[i]);
            }
        }
    }
}
