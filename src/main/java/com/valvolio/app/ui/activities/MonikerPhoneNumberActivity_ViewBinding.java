/*
 * Binds MonikerPhoneNumberActivity's update button, phone number field and country code picker,
 * and routes clicks on the button and on one more view to onUpdateClick and onCloseClick. The two
 * clicked views are kept in private fields, so unbind can detach their listeners after it clears
 * the activity's fields.
 */
package com.valvolio.app.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hbb20.CountryCodePicker;
import com.valvolio.app.R;

public final class MonikerPhoneNumberActivity_ViewBinding implements Unbinder {

private MonikerPhoneNumberActivity target;

  private View view6db;

  private View view7f6;

public MonikerPhoneNumberActivity_ViewBinding(MonikerPhoneNumberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

public MonikerPhoneNumberActivity_ViewBinding( final MonikerPhoneNumberActivity target,View source) {
    this.target = target;

    View view;
      // The button is found once and serves as both a field and a click source; castView throws if
      // the view is not a Button.
      view = Utils.findRequiredView(source,R.id.btn_update, "field 'btnUpdate' and method 'onUpdateClick'");
        target.btnUpdate = Utils.castView(view, R.id.btn_update, "field 'btnUpdate'", Button.class);
    view6db = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onUpdateClick();
      }
    });
      target.etPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phonenumber, "field 'etPhoneNumber'", EditText.class);
      target.ccpCountryPicker = Utils.findRequiredViewAsType(source, R.id.ccp_picker, "field 'ccpCountryPicker'", CountryCodePicker.class);
     // Found by a numeric resource id. No field of the activity receives this view, so view7f6 is
     // the only reference unbind has to it.
     view = Utils.findRequiredView(source,2131296854, "method 'onCloseClick'");

        view7f6 = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCloseClick();
      }
    });
  }

@Override
  public void unbind() {
    MonikerPhoneNumberActivity target = this.target;
    if(target==null) throw new IllegalStateException("Bindings already cleared.");
    this.target=null;

          target.btnUpdate = null;
      target.etPhoneNumber = null;
      target.ccpCountryPicker = null;
    view6db.setOnClickListener(null);

    view6db = null;
    view7f6.setOnClickListener(null);

    view7f6 = null;
  }
}
