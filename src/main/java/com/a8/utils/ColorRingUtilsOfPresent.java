/*
 * Gifts a ring tone to one or more phone numbers through dialogs on the given activity. Each entry
 * point stores the tone, the recipient list and the confirm flag in instance fields and then calls
 * presentRing. When the tone lacks validity or price, presentRing first fetches details through
 * ColorRingUtils.getRingInfo and runs again from the success callback. With details present it can
 * show a confirmation, then either goes through getRandomkeyForPresent, which prompts for a key,
 * or submits directly through presentRingFunc. Network calls run on new threads and report back to
 * Handlers created on the calling thread.
 */
package com.a8.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.a8.activity.ChoiceContactActivity;
import com.a8.data.Constants;
import com.a8.data.ToneInfo;
import com.a8.interfaces.CallBackOfGetRingInfo;
import com.a8.qingting.R;
import com.a8.request.http.PresentRingModel;
import com.a8.view.InfoDialog;
import com.a8.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 彩铃赠送工具类 
 *
 */
public class ColorRingUtilsOfPresent {


	private final Activity activity;
	/**
	 * Runs presentRing again once tone details have been fetched, using the fields the entry point
	 * already set; a failed fetch does nothing, so no gift is sent and no message is shown.
	 */
	private CallBackOfGetRingInfo callBackOfGetRingInfo = new CallBackOfGetRingInfo() {

		@Override
		public void OnSuccessCallBack(ToneInfo ring) {
			presentRing();
		}

		@Override
		public void OnFailCallBack(ToneInfo ring) {

		}
	};
	private ToneInfo toneInfo;
	/**
	 * Recipients of the pending gift; presentRing returns without acting while this is null or
	 * empty.
	 */
	private ArrayList<String> phoneNumList;
	 
	// 为true时赠送前先弹出确认框，为false时直接赠送
	private boolean showConfirmDialog;

	public ColorRingUtilsOfPresent(Activity activity) {
		super();
		this.activity = activity;
		 
	}

	/**
	 * Shows the edit dialog for typing a recipient and returns its layout, or null when the tone
	 * or activity is null. Confirming sends to the typed number with no confirmation step, while
	 * the contact button hands the tone to ChoiceContactActivity instead.
	 */
	public LinearLayout presentRingFromRingInfo(final ToneInfo toneInfo) {
		if (null == toneInfo || null == activity) {

			return null;
		}
		this.toneInfo = toneInfo;
		 
		LinearLayout showCustomEditDialogForPresentRing = InfoDialog
				.showEditDialogForPresentRing(activity, R.string.presentRing,
						R.string.present,
						new InfoDialog.EditDialogPosiBtnCallBack() {

							@Override
							public void onPositiBtn(String editStr) {
								// A typed entry replaces any earlier list with just that one
								// string; it is not checked, so even an empty entry makes a
								// one-element list that passes presentRing's size check.
								phoneNumList = new ArrayList<String>();
								phoneNumList.add(editStr);
								showConfirmDialog = false;
								presentRing();

							}
						}, R.string.cance,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();

							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 添加联系人的逻辑

								ChoiceContactActivity.presentToneInfo = toneInfo;
								// The chosen tone travels through a static field of
								// ChoiceContactActivity, and the result returns with request code
								// 4, which the caller's onActivityResult must match.
								Intent intent = new Intent();
								intent.setClass(activity,
										ChoiceContactActivity.class);
								activity.startActivityForResult(intent,
										4);
								activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.no_anim_out);
							}
						}, new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								boolean res = false;
								// Back closes the dialog and consumes the key so it does not also
								// reach the activity.
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									dialog.cancel();
									res = true;
								}

								return res;
							}
						});

		return showCustomEditDialogForPresentRing;
	}

	/**
	 * 向选中的联系人赠送彩铃，赠送前弹出确认框
	 * 
	 * @param toneInfo
	 *            要赠送的彩铃
	 * @param phoneNumList
	 *            接收赠送的号码
	 */

	public void presentRingFromContactInfo(final ToneInfo toneInfo,
			ArrayList<String> phoneNumList) {
		if (null == toneInfo || null == activity) {

			return;
		}
		this.toneInfo = toneInfo;
		// The list is kept by reference, so a caller that changes it later also changes what a
		// pending send uses.
		this.phoneNumList = phoneNumList;
		this.showConfirmDialog = true;
		presentRing();

	}

	/**
	 * Gives up silently when the tone, a usable activity or at least one number is missing; for
	 * example, an empty list returns before any dialog or request.
	 */
	private void presentRing() {

		if (null == toneInfo || !Utils.isActivityAvailable(activity)
				|| null == phoneNumList || 0 == phoneNumList.size()) {

			return;
		}

		// 缺少有效期或价格为负数时，先异步获取彩铃信息，成功后再赠送
		if (StringUtils.isEmpty(toneInfo.getToneValidDay())
				|| toneInfo.getPrice() < 0) {

			// Details are loaded first, and callBackOfGetRingInfo calls back into this method on
			// success.
			ColorRingUtils.getRingInfo(activity, toneInfo, true, callBackOfGetRingInfo);

		} else {
			if (showConfirmDialog) {

				// The text shows the tone name, the formatted validity date and the price per
				// tone; only the confirm button starts the send.
				InfoDialog
						.showCustomDialog(
								activity,
								" 赠送提示",
								" 您将赠送以下彩铃\n《"
										+ toneInfo.getToneName()
										+ "》\n 有效期至："
										+ Utils.dealToneValidDay(toneInfo
												.getToneValidDay())
										+ "\n 资费："
										+ Utils.dealPrice(toneInfo.getPrice())
										+ "元/首", "赠送",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										// When Utils.isChinaTel is true for the IMSI, the send
										// goes through the key step first; otherwise
										// presentRingFunc runs directly with a null key.
										if (Utils.isChinaTel(Utils
												.getImsi(activity))) {

											getRandomkeyForPresent(activity,
													toneInfo, phoneNumList);
										} else {
											presentRingFunc(activity, toneInfo,
													null, phoneNumList);
										}

									}
								}, "取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();

									}
								}, new DialogInterface.OnKeyListener() {

									@Override
									public boolean onKey(DialogInterface dialog,
											int keyCode, KeyEvent event) {
										boolean res = false;
										if (keyCode == KeyEvent.KEYCODE_BACK) {
											dialog.cancel();
											res = true;
										}

										return res;
									}
								});

			} else {

				// Same routing as the confirm button, without asking first.
				if (Utils.isChinaTel(Utils.getImsi(activity))) {
					getRandomkeyForPresent(activity, toneInfo, phoneNumList);

				} else {
					presentRingFunc(activity, toneInfo, null, phoneNumList);
				}
			}
		}

	}

	/**
	 * 异步请求randomkey
	 * 
	 * @param activity
	 * @param ring
	 * @param phoneNumList
	 */
	private static void getRandomkeyForPresent(final Activity activity,
			final ToneInfo ring, final List<String> phoneNumList) {

		// First round trip of the keyed path: it posts a PresentRingModel with a null key on a
		// worker thread, and the Handler then shows an input dialog whose entry becomes the key
		// for presentRingFunc. The Handler binds to the calling thread's Looper, so this must be
		// called on the UI thread.
		final MyProgressDialog dialog = new MyProgressDialog();
		
		dialog.show(activity, "彩铃赠送", "正在赠送彩铃，请等待...");

		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				dialog.close();

				// Message 1 only means postRequest returned true; the model's result code is not
				// read, so any reply that arrives leads to the key prompt, while message 2 shows a
				// failure toast.
				if (msg.what == 1) {

					InfoDialog.showCustomEditDialog(activity,
							R.string.msgCode, R.string.sure,
							new InfoDialog.EditDialogPosiBtnCallBack() {

								@Override
								public void onPositiBtn(String editStr) {
									presentRingFunc(activity, ring, editStr,
											phoneNumList);
								}
							}, R.string.cance,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();

								}
							}, new DialogInterface.OnKeyListener() {

								@Override
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {
									boolean res = false;
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										dialog.cancel();
										res = true;
									}

									return res;
								}
							});
				} else {
					InfoDialog.showToast(activity, "失败");
				}

			}

		};
		new Thread() {

			@Override
			public void run() {

				PresentRingModel presentModel = new PresentRingModel(activity,
						ring.getToneID(), null, ring.getIsSearch(),
						phoneNumList, ring.getToneName(), ring.getSingerName());
				boolean hasNet = presentModel.postRequest();

				if (hasNet) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}.start();

	}

	/**
	 * 赠送彩铃
	 */
	static void presentRingFunc(final Activity activity,
			final ToneInfo ring, final String randomkey,
			final List<String> phoneNumList) {

		// Final submit: posts the gift with the given key, which is null when no key step applies,
		// on a worker thread and toasts the text that comes back. The Handler needs a Looper on
		// the calling thread.
		final MyProgressDialog dialog = new MyProgressDialog();

		dialog.show(activity, "彩铃赠送", "正在赠送彩铃，请等待...");

		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (dialog != null) {

					dialog.close();
				}
				// Success (what 0) and failure (what 2) both carry text in obj, so the toast shows
				// either one; the what value is not used here.
				if (null != msg && msg.obj != null) {

					InfoDialog.showToast(activity, msg.obj.toString());
				}

			}

		};

		new Thread() {

			@Override
			public void run() {

				PresentRingModel presentModel = new PresentRingModel(activity,
						ring.getToneID(), randomkey, ring.getIsSearch(),
						phoneNumList, ring.getToneName(), ring.getSingerName());
				boolean hasNet = presentModel.postRequest();

				if (hasNet) {

					// There are three outcomes: a parsed reply toasts the server's message whether
					// or not resCode equals Constants.SUCCESS, and a reply that does not parse or
					// a failed post toasts a fixed failure text.
					if (presentModel.getResult()) {

						// 根据resCode判断是否成功，成功失败都提示resMsg
						String resCode = presentModel.getResCode();

						if (Constants.SUCCESS.equals(resCode)) {

							HandleTools.sendMessage(handler, 0,
									presentModel.getResMsg());
						} else {
							HandleTools.sendMessage(handler, 2,
									presentModel.getResMsg());
						}

					} else {
						HandleTools.sendMessage(handler, 2, "失败");
					}

				} else {
					HandleTools.sendMessage(handler, 2, "失败");
				}
			}
		}.start();

	}

	 

}
