/*
 * Asks for an order name and a mail count, writes them into the JobStartServiceInput built by the
 * caller and sends it with startJobService. The caller must call initialize before show, because
 * the listeners are attached there rather than in initViews. After a successful start the dialog
 * closes and an alert offers to switch the home page through the activity's HomePageViewModel.
 */
package com.seldafen.customview.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.ViewModelProviders;

import com.seldafen.App;
import com.seldafen.R;
import com.seldafen.activities.BaseActivity;
import com.seldafen.activities.homepage.HomePageViewModel;
import com.seldafen.customview.MyProgressDialog;
import com.seldafen.customview.NumberPickerEditText;
import com.seldafen.enums.DialogType;
import com.seldafen.util.GeneralUtil;

import services.model.input.JobStartServiceInput;

public class OrderStartDialog extends BaseDialog {
    NumberPickerEditText numberPicker;
    AppCompatButton bt_ok;
    ViewGroup rootView;
    JobStartServiceInput jobStartServiceInput;
    AppCompatEditText et_order_name;

    public OrderStartDialog(BaseActivity baseActivity, JobStartServiceInput jobStartServiceInput) {
        super(baseActivity);
        // Assigned only after the base constructor has already run initViews, so the input is
        // first usable from initialize onward.
        this.jobStartServiceInput=jobStartServiceInput;
    }

    @Override
    protected void initViews() {
        numberPicker = findViewById(R.id.number_picker);
        bt_ok = findViewById(R.id.bt_ok);
        rootView = findViewById(R.id.rootView);
        et_order_name = findViewById(R.id.et_order_name);
    }

    @Override
    public void initialize() {
        et_order_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Fires both when focus is gained and when it is lost; only the unchanged default
                // name is cleared, so text the user typed is kept.
                if (et_order_name.getText().toString().equals(App.getInstance().getString(R.string.order_default_name))) {
                    et_order_name.setText("");
                }
            }
        });

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // An empty name shows the NAME_EMPTY dialog and leaves this dialog open for another
               // try.
               if (GeneralUtil.isEmpty(et_order_name.getText().toString())){
                   getBaseActivity().createDialog(DialogType.NAME_EMPTY);
               } else {
                   // Hides the keyboard both through the activity and through the view focused in
                   // this dialog, since the dialog has its own window.
                   getBaseActivity().closeKeyboard();
                   if (getCurrentFocus() != null) {
                       GeneralUtil.closeKeyboard(getCurrentFocus());
                   }
                   MyProgressDialog.showPd(rootView);
                   //prevent further clicks
                   bt_ok.setClickable(false);
                   // Removing the listener as well as disabling clicks means the job is requested
                   // at most once per dialog instance.
                   bt_ok.setOnClickListener(null);
                   //set mail count and job name
                   jobStartServiceInput.mailCount=numberPicker.getValue();
                   jobStartServiceInput.jobName = et_order_name.getText().toString();
                   // The callback dismisses this dialog whatever the result; a null document means
                   // no confirmation alert is shown.
                   App.getInstance().getServerFunction().startJobService(jobStartServiceInput, jobInfoDocument -> {
                       dismiss();
                       if (jobInfoDocument!=null){
                           DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   switch (which){
                                       case DialogInterface.BUTTON_NEGATIVE:
                                           dialog.dismiss();
                                           break;
                                       case DialogInterface.BUTTON_POSITIVE:
                                           // The positive button switches the home page to index 0
                                           // through the activity-scoped HomePageViewModel; the
                                           // negative one only closes the alert.
                                           ViewModelProviders.of(baseActivity).get(HomePageViewModel.class).select(0);
                                           break;
                                   }
                               }
                           };
                           AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity)
                                   .setMessage(R.string.job_started)
                                   .setPositiveButton(R.string.open_orders, listener)
                                   .setNegativeButton(R.string.ok, listener);
                           builder.show();
                       }
                   });
               }
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_place_order;
    }
}
