/*
 * Static helpers that show toasts and modal dialogs from a context or activity. Each returns
 * without showing anything when the target is null or, for activity-based calls, already
 * finishing. Two-button alerts use the platform AlertDialog builder. The other dialogs inflate a
 * layout into a Dialog with the app's dialog style, fill in its title, message and buttons, attach
 * the caller's key listener and show it as non-cancelable. Button clicks go to caller callbacks:
 * plain click listeners receive the dialog, while the two nested interfaces pass on the entered
 * text or a checkbox state. The present-ring edit dialog also returns its contact area so the
 * caller can keep working with it after it is shown.
 */
package com.a8.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a8.qingting.R;
import com.a8.utils.StringUtils;
import com.a8.utils.Utils;

public class InfoDialog {
	/**
	 * Text that StringUtils.isEmpty rejects and a null context are both silent no-ops, so callers
	 * can pass unchecked messages.
	 */
	public static void showToast(Context context, String msg) {
		if (StringUtils.isEmpty(msg) || context==null) {
			return;
		}

		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * msg is a string resource id; 0 is never a valid resource id, so it is treated as no message.
	 */
	public static void showToast(Context context, int msg) {
		if (msg==0 || context==null) {
			return;
		}

		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Unlike showToast, this needs an Activity and also skips one that is finishing; the toast
	 * stays up for the long duration.
	 */
	public static void showLongToast(Activity activity, String msg) {
		if (StringUtils.isEmpty(msg) || (null==activity || activity.isFinishing())) {
			return;
		}

		Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Builds a stock alert whose platform buttons call the given listeners and then dismiss the
	 * dialog themselves. setCancelable(false) means the back key and outside taps do not close it,
	 * so only the buttons or the key listener can end it.
	 */
	public static void showTwoBtnDialog(Activity activity, String title,
			String msg, String PositiBtnText,
			OnClickListener PositiBtnLis, String NegatiBtnText,
			OnClickListener NegatiBtnLis,OnKeyListener onKeyListener) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setPositiveButton(PositiBtnText, PositiBtnLis);
		dialog.setNegativeButton(NegatiBtnText, NegatiBtnLis);
		dialog.setOnKeyListener(onKeyListener);
		dialog.setCancelable(false);
		Dialog mDialog=dialog.create();
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
	}
	
	/**
	 * Same alert with no key listener; the activity check is repeated by the overload it delegates
	 * to.
	 */
	public static void showTwoBtnDialog(Activity activity, String title,
			String msg, String PositiBtnText,
			OnClickListener PositiBtnLis, String NegatiBtnText,
			OnClickListener NegatiBtnLis) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		showTwoBtnDialog(activity, title, msg, PositiBtnText, PositiBtnLis, NegatiBtnText, NegatiBtnLis,null);
	}

	/**
	 * Inflates the two-button layout into a dialog styled by R.style.Dialog. A button whose text
	 * or listener is null keeps whatever the layout gives it and gets no click handler.
	 */
	public static void showCustomDialog(Activity activity, String title,
			String msg, String PositiBtnText,
			OnClickListener PositiBtnLis, String NegatiBtnText,
			OnClickListener NegatiBtnLis,OnKeyListener onKeyListener) {
		if(activity == null || activity.isFinishing()) {
			return;
		}
		final Dialog dialog = new Dialog(activity, R.style.Dialog);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_dialog_two_btn, null);

		TextView TitleTextView = (TextView) layout.findViewById(R.id.title);
		TitleTextView.setText(title);

		if (PositiBtnText!=null && PositiBtnLis!=null) {
			Button leftBtn = (Button) layout.findViewById(R.id.leftBtn);
			leftBtn.setText(PositiBtnText);
			// The left button runs the caller's listener first and then dismisses, so the listener
			// runs while the dialog is still open.
			leftBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							PositiBtnLis.onClick(dialog,Dialog.BUTTON_NEGATIVE);
							dialog.dismiss();
						}
					});
		}

		if (NegatiBtnText!=null && NegatiBtnLis!=null) {
			Button rightBtn = (Button) layout.findViewById(R.id.rightBtn);
			rightBtn.setText(NegatiBtnText);
			// The right button does not dismiss; the dialog stays open unless the listener closes
			// the dialog it is handed.
			rightBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							NegatiBtnLis.onClick(dialog, Dialog.BUTTON_NEGATIVE);
						}
					});
		}
		// Because the dialog is made non-cancelable below, key events such as back reach the
		// caller only through this listener.
		dialog.setOnKeyListener(onKeyListener);
		
		// A null message leaves the layout's own message text in place.
		if(msg!=null){
			TextView contentTextView = (TextView) layout.findViewById(R.id.message);
			contentTextView.setText(msg);
		}

		dialog.setContentView(layout);
		dialog.setCancelable(false);
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * Single-button variant on the one-button layout; its button calls the listener and then
	 * always dismisses.
	 */
	public static void showCustomDialog(Activity activity, String title,
			String msg, String PositiBtnText,
			OnClickListener PositiBtnLis,OnKeyListener onKeyListener) {
		if(activity == null || activity.isFinishing()) {
			return;
		}
		final Dialog dialog = new Dialog(activity, R.style.Dialog);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_dialog_one_btn, null);

		TextView TitleTextView = (TextView) layout.findViewById(R.id.title);
		TitleTextView.setText(title);

		if (PositiBtnText!=null && PositiBtnLis!=null) {
			Button positiBtn = (Button) layout.findViewById(R.id.positiBtn);
			positiBtn.setText(PositiBtnText);
			positiBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							PositiBtnLis.onClick(dialog,Dialog.BUTTON_NEGATIVE);
							dialog.dismiss();
						}
					});
		}
		dialog.setOnKeyListener(onKeyListener);
		
		if(msg!=null){
			TextView contentTextView = (TextView) layout.findViewById(R.id.message);
			contentTextView.setText(msg);
		}

		dialog.setContentView(layout);
		dialog.setCancelable(false);
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * Resource-id variant: title, message and button texts are string resource ids passed to
	 * setText(int). A button is wired whenever its listener is non-null, with no check on its text
	 * id.
	 */
	public static void showCustomDialog(Activity activity, int title,
			int msg, int PositiBtnText,
			OnClickListener PositiBtnLis, int NegatiBtnText,
			OnClickListener NegatiBtnLis,OnKeyListener onKeyListener) {
		if(activity == null || activity.isFinishing()) {
			return;
		}
		final Dialog dialog = new Dialog(activity, R.style.Dialog);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_dialog_two_btn, null);

		TextView TitleTextView = (TextView) layout.findViewById(R.id.title);
		TitleTextView.setText(title);

		if (PositiBtnLis!=null) {
			Button leftBtn = (Button) layout.findViewById(R.id.leftBtn);
			leftBtn.setText(PositiBtnText);
			leftBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							PositiBtnLis.onClick(dialog,Dialog.BUTTON_NEGATIVE);
							dialog.dismiss();
						}
					});
		}

		if (NegatiBtnLis!=null) {
			Button rightBtn = (Button) layout.findViewById(R.id.rightBtn);
			rightBtn.setText(NegatiBtnText);
			rightBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							NegatiBtnLis.onClick(dialog, Dialog.BUTTON_NEGATIVE);
						}
					});
		}
		dialog.setOnKeyListener(onKeyListener);
		
		// Unlike the String overloads, the message is always set here, so msg must be a valid
		// resource id.
		TextView contentTextView = (TextView) layout.findViewById(R.id.message);
		contentTextView.setText(msg);

		dialog.setContentView(layout);
		dialog.setCancelable(false);
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * Mixed variant: title and button text are resource ids, while the message is a plain string
	 * that is skipped when null.
	 */
	public static void showCustomDialog(Activity activity, int title,
			String msg, int PositiBtnText,
			OnClickListener PositiBtnLis,OnKeyListener onKeyListener) {
		if(activity == null || activity.isFinishing()) {
			return;
		}
		final Dialog dialog = new Dialog(activity, R.style.Dialog);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_dialog_one_btn, null);

		TextView TitleTextView = (TextView) layout.findViewById(R.id.title);
		TitleTextView.setText(title);

		if (PositiBtnLis!=null) {
			Button positiBtn = (Button) layout.findViewById(R.id.positiBtn);
			positiBtn.setText(PositiBtnText);
			positiBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							PositiBtnLis.onClick(dialog,Dialog.BUTTON_NEGATIVE);
							dialog.dismiss();
						}
					});
		}
		dialog.setOnKeyListener(onKeyListener);
		
		if(msg!=null){
			TextView contentTextView = (TextView) layout.findViewById(R.id.message);
			contentTextView.setText(msg);
		}

		dialog.setContentView(layout);
		dialog.setCancelable(false);
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * Text-input dialog whose confirm callback receives the typed text only when it is non-empty.
	 */
	public static void showCustomEditDialog(final Activity activity, int title,
			int PositiBtnText,final EditDialogPosiBtnCallBack positiBtnCallBack, int NegatiBtnText,
			OnClickListener NegatiBtnLis,OnKeyListener onKeyListener) {
		if(activity == null || activity.isFinishing()) {
			return;
		}
		final Dialog dialog = new Dialog(activity, R.style.Dialog);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_edit_dialog_two_btn, null);

		TextView TitleTextView = (TextView) layout.findViewById(R.id.title);
		TitleTextView.setText(title);

		final EditText edit=(EditText) layout.findViewById(R.id.edit);
		if (positiBtnCallBack!=null) {
			Button leftBtn = (Button) layout.findViewById(R.id.leftBtn);
			leftBtn.setText(PositiBtnText);
			leftBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Concatenation turns the Editable into a String; an empty field
							// yields an empty string, which shows a toast and keeps the dialog
							// open for another try.
							String editText = ""+edit.getText();
							if(editText==null || editText.equals("")){
								showToast(activity, "输入不能为空");
							}else{
								// The keyboard is hidden before the callback and the dismissal, so
								// it does not stay on screen after the dialog closes.
								Utils.hideSoftInput(activity, edit);
								positiBtnCallBack.onPositiBtn(editText);
								dialog.dismiss();
							}
						}
					});
		}

		if (NegatiBtnLis!=null) {
			Button rightBtn = (Button) layout.findViewById(R.id.rightBtn);
			rightBtn.setText(NegatiBtnText);
			rightBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Cancel hides the keyboard but, like the other right buttons, leaves
							// dismissal to the listener.
							Utils.hideSoftInput(activity, edit);
							NegatiBtnLis.onClick(dialog, Dialog.BUTTON_NEGATIVE);
						}
					});
		}
		dialog.setOnKeyListener(onKeyListener);

		dialog.setContentView(layout);
		dialog.setCancelable(false);
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * Number-entry dialog with a contact-picker button. It returns the contact area layout, or
	 * null with nothing shown when the activity is missing or finishing.
	 */
	public static LinearLayout showEditDialogForPresentRing(final Activity activity, int title,
			int PositiBtnText,final EditDialogPosiBtnCallBack positiBtnCallBack, int NegatiBtnText,
			OnClickListener NegatiBtnLis,View.OnClickListener choiceLinkmanFunc ,OnKeyListener onKeyListener) {
		if(null==activity || activity.isFinishing()) {
			return null;
		}
		final Dialog dialog = new Dialog(activity, R.style.Dialog);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.edit_dialog_for_present_ring, null);

		TextView TitleTextView = (TextView) layout.findViewById(R.id.title);
		TitleTextView.setText(title);

		final EditText inputNumEdit=(EditText) layout.findViewById(R.id.inputNumEdit);
		final TextView ContactName=(TextView) layout.findViewById(R.id.ContactName);
		
		// Any edit to the number clears the displayed contact name, so a name picked earlier never
		// labels a number typed afterwards.
		inputNumEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before , int count) {
				ContactName.setText("");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count , int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		final LinearLayout contactDataLayout = (LinearLayout) layout.findViewById(R.id.contactDataLayout);
		// Tapping the contact area opens the soft keyboard on the number field.
		contactDataLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.showSoftInput(activity, inputNumEdit);
			}
		});
		
		if (positiBtnCallBack!=null) {
			Button leftBtn = (Button) layout.findViewById(R.id.leftBtn);
			leftBtn.setText(PositiBtnText);
			leftBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Same empty-input rule as showCustomEditDialog: an empty number shows
							// a toast and keeps the dialog open.
							String editText = ""+inputNumEdit.getText();
							if(editText==null || editText.equals("")){
								showToast(activity, "输入不能为空");
							}else{
								Utils.hideSoftInput(activity, inputNumEdit);
								positiBtnCallBack.onPositiBtn(editText);
								dialog.dismiss();
							}
						}
					});
		}

		if (NegatiBtnLis!=null) {
			Button rightBtn = (Button) layout.findViewById(R.id.rightBtn);
			rightBtn.setText(NegatiBtnText);
			rightBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Utils.hideSoftInput(activity, inputNumEdit);
							NegatiBtnLis.onClick(dialog, Dialog.BUTTON_NEGATIVE);
						}
					});
		}
		
		// The picker button gets the caller's handler as is; the handler is not given the dialog
		// or the field.
		if (choiceLinkmanFunc!=null) {
			Button choiceLinkman = (Button) layout.findViewById(R.id.choiceLinkman);
			choiceLinkman.setOnClickListener(choiceLinkmanFunc);
		}
		
		dialog.setOnKeyListener(onKeyListener);

		dialog.setContentView(layout);
		dialog.setCancelable(false);
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
		// The layout is returned after show(), so changes the caller makes to it appear in the
		// live dialog.
		return contactDataLayout;
	}
	/**
	 * Purchase confirmation with an optional checkbox whose state is reported to the confirm
	 * callback.
	 */
	public static void showBuyRingDialog(Activity activity, String title,
			String msg, String PositiBtnText,CheckBoxDialogPosiBtnCallBack PositiBtnLis,
			String NegatiBtnText, OnClickListener NegatiBtnLis,
			OnKeyListener onKeyListener,boolean showSetDefaultCheckBox) {
		if(activity == null || activity.isFinishing()) {
			return;
		}
		final Dialog dialog = new Dialog(activity, R.style.Dialog);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.buy_ring_confirm_dialog, null);

		TextView TitleTextView = (TextView) layout.findViewById(R.id.title);
		TitleTextView.setText(title);
		
		final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.setDefaultCheckBox);
		// When showSetDefaultCheckBox is true, the box is made visible and pre-ticked. Otherwise
		// its visibility and state come from the layout, yet its isChecked value is still passed
		// on confirm.
		if(showSetDefaultCheckBox){
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(true);
		}

		if (PositiBtnText!=null && PositiBtnLis!=null) {
			Button leftBtn = (Button) layout.findViewById(R.id.leftBtn);
			leftBtn.setText(PositiBtnText);
			leftBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							PositiBtnLis.onPositiBtn(checkBox.isChecked());
							dialog.dismiss();
						}
					});
		}

		if (NegatiBtnText!=null && NegatiBtnLis!=null) {
			Button rightBtn = (Button) layout.findViewById(R.id.rightBtn);
			rightBtn.setText(NegatiBtnText);
			rightBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							NegatiBtnLis
									.onClick(dialog, Dialog.BUTTON_NEGATIVE);
						}
					});
		}
		dialog.setOnKeyListener(onKeyListener);
		
		if(msg!=null){
			TextView contentTextView = (TextView) layout.findViewById(R.id.message);
			contentTextView.setText(msg);
		}

		dialog.setContentView(layout);
		dialog.setCancelable(false);
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}		
	}
	
	/**
	 * Receives the non-empty text from an edit dialog's confirm button, before that dialog is
	 * dismissed.
	 */
	public interface EditDialogPosiBtnCallBack{
		void onPositiBtn(String editText);
	}
	
	/**
	 * Receives the checkbox state of the buy dialog when its confirm button is pressed.
	 */
	public interface CheckBoxDialogPosiBtnCallBack{
		void onPositiBtn(boolean checked);
	}
}
