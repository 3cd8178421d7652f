/*
 * Provides a builder for a dialog that picks a time of day with a 24-hour TimePicker and holds the
 * value as seconds since midnight. The caller sets the starting value with setTime and optional
 * button texts and listeners, then calls create, which seeds the title and the picker from that
 * value. Each picker change rewrites the builder's timeOfSecond and the title, so a button
 * listener can read the chosen time through getTime on the same builder.
 */
package com.a8.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.a8.qingting.R;
import com.a8.utils.TimeUtils;

public class TimerPickerDialog  extends Dialog {

	public TimerPickerDialog(Context context,  int theme) {
		super(context, theme);
	}
	
	public TimerPickerDialog(Context context){
		super(context);
	}

	public static class Builder {
		private Context context;
		/**
		 * Applied to the dialog at the end of create; the dialog is cancelable unless this is
		 * changed.
		 */
		private boolean cancelable = true;
		private String positiveButtonText;
		private String negativeButtonText;
		/**
		 * Seconds past midnight. create reads it, and every picker change overwrites it.
		 */
		Long timeOfSecond;
		DialogInterface.OnClickListener positiveButtonClickListener,
		negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public void setCancelable(boolean cancel) {
			this.cancelable = cancel;
		}

		/**
		 * Set the positive button text and its listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return this builder
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and its listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return this builder
		 */
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}
		
		/**
		 * Must be called before create, which reads this value to fill the title and the picker.
		 */
		public void setTime(Long timeOfSecond) {
			this.timeOfSecond = timeOfSecond;
		}
		public Long getTime() {
			return timeOfSecond;
		}

		public TimerPickerDialog create() {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final TimerPickerDialog dialog = new TimerPickerDialog(
					context, R.style.Dialog);
			
			final View layout = inflater.inflate(R.layout.timer_picker_dialog,
					null);
			
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			final TextView titleTextView = (TextView)layout.findViewById(R.id.title);
			titleTextView.setText(TimeUtils.SecondToHHMM(timeOfSecond));
			final TimePicker tp=(TimePicker)layout.findViewById(R.id.tPicker);
			tp.setIs24HourView(true);
			tp.setCurrentHour(TimeUtils.SecondToHH(timeOfSecond));
			tp.setCurrentMinute(TimeUtils.SecondToMM(timeOfSecond));
			tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay,
						int minute) {
					// Example: picking 07:30 stores 7*3600 + 30*60 = 27000.
					timeOfSecond = hourOfDay*60*60L + minute*60L;
					titleTextView.setText(TimeUtils.SecondToHHMM(timeOfSecond));
				}
			});
			
		// set the confirm button
			if (positiveButtonText != null) {
				((Button) layout.findViewById(R.id.positiveButton))
						.setText(positiveButtonText);
				// With text but no listener, the button is shown but does nothing when tapped.
				if (positiveButtonClickListener != null) {
					((Button) layout.findViewById(R.id.positiveButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Clearing focus first lets a value still being typed into the
									// picker be committed to timeOfSecond before the listener
									// reads it.
									tp.clearFocus();
									// The button does not close the dialog itself. The listener
									// receives the dialog and decides whether to dismiss it.
									positiveButtonClickListener.onClick(
											dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.positiveButton).setVisibility(
						View.GONE);
			}
			// set the cancel button
			if (negativeButtonText != null) {
				((Button) layout.findViewById(R.id.negativeButton))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((Button) layout.findViewById(R.id.negativeButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener.onClick(
											dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(R.id.negativeButton).setVisibility(
						View.GONE);
			}
			dialog.setContentView(layout);
			// Applied last, so whatever setCancelable recorded before create is what the dialog
			// uses.
			dialog.setCancelable(cancelable);
			return dialog;
		}

	}
}
