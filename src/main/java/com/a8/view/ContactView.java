/*
 * Drives the contacts panel of the main screen. It wires buttons, a search box and four stacked
 * contact lists, and switches between a contacts view, a loading view, a no-QT view and a
 * not-allowed-to-upload view. Phone contacts arrive through onContactsUpdate when the phone model
 * changes. The QT list is shown once ContactsService leaves progress 1, which this class either
 * polls for or learns about from a "contact_view_receiver" broadcast. The constructor registers
 * two receivers that unRegisterBroadcast removes, and releaseObject then drops the view
 * references.
 */
package com.a8.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a8.activity.MainActivity;
import com.a8.activity.SetStateActivity;
import com.a8.adapter.ContactAdapter;
import com.a8.data.ConfigData;
import com.a8.data.StateEnum;
import com.a8.data.UserData;
import com.a8.interfaces.OnContactsUpdateListener;
import com.a8.interfaces.OnInviteListener;
import com.a8.model.ConfigModel;
import com.a8.model.ContactModel;
import com.a8.model.ContactOfPhoneModel;
import com.a8.model.ContactOfQtModel;
import com.a8.model.ContactOfSearchModel;
import com.a8.model.InviteModel;
import com.a8.model.UserModel;
import com.a8.qingting.R;
import com.a8.service.ContactsService;
import com.a8.utils.AdapterUtils;
import com.a8.utils.NetworkUtils;
import com.a8.utils.Utils;

/**
 * Receives change callbacks from the phone contact model and invite callbacks; every view it
 * touches is looked up under contactViewLayout.
 */
@SuppressLint("DefaultLocale")
public class ContactView implements OnContactsUpdateListener,
		OnInviteListener {
	/**
	 * Used to start services and activities, show dialogs and register receivers; releaseObject
	 * sets it to null.
	 */
	private Activity activity;

	/**
	 * Values of the int "type" extra read by MsgReceiver: 1 reloads the QT list, but only while
	 * the QT tab is selected; 2 refreshes all adapters.
	 */
	public static final int BROADCAST_TYPE_OF_LOADING_QT_CONTACT = 1;
	public static final int BROADCAST_TYPE_OF_UPDATE_QT_CONTACT = 2;

	/**
	 * The phone and QT list adapters are created lazily, in onContactsUpdate and on broadcast type
	 * 2. Both search adapters are built in initContactObject over the same search model list.
	 */
	private ContactAdapter contactOfPhoneAdapter; // 通讯端适配器
	private ContactAdapter contactOfQtAdapter; // QT_ID列表适配器
	private ContactAdapter contactOfPhoneSearchAdapter; //通讯端搜索结果适配器
	private ContactAdapter contactOfQtSearchAdapter; // QT_ID搜索结果适配器

	/**
	 * These four siblings are toggled together by the show*Layout methods so that one of them is
	 * visible at a time.
	 */
	private RelativeLayout contactViewLayout; // 联系人主界面
	private RelativeLayout contactsLayout; // 联系人列表界面
	private RelativeLayout LoadingQTLayout; // 加载QTID提示
	private RelativeLayout NoQTLayout; // 没有QTID提示
	private RelativeLayout NoUpContactLayout; // 不同意上传通讯录
	/**
	 * Holds the four list views stacked at full size; showViewOfHolderLayout keeps one of them
	 * visible.
	 */
	private RelativeLayout contactListHolder; // 联系人列表界面的容器

	private View PhoneListLayout; // 手机通讯录列表
	private View QtListLayout; // QTID列表
	private View PhoneSearchListLayout; // 手机通讯录搜索列表
	private View QtSearchListLayout; // QTID搜索列表

	private RelativeLayout allowGetContactHintLayout;

	/**
	 * Their selected flags act as the tab state: btnAllContact selected means the phone tab,
	 * otherwise the QT tab.
	 */
	private Button btnAllContact; // 全部列表切换按钮
	private Button btnQtContact; // QTID切换按钮

	private TextView cotactTitle;
	private EditText edtSearch;
	private LinearLayout clearEditBtn;
	/**
	 * Loaded in showQTContact and written by the permission callbacks, which persist it through
	 * ConfigModel.
	 */
	private ConfigData configData; // 配置信息

	private MsgReceiver mReceiver;
	private ConnectionChangeReceiver netChangeReceiver; // 网络改变事件

	/**
	 * One listener serves every clickable control in the panel, dispatched by view id.
	 */
	private View.OnClickListener CViewClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// Same effect as accepting the permission dialog: the upload starts and both flags are
			// saved so the dialog is not offered again.
			case R.id.UseQTfuncBtn:
				Intent myIntent = new Intent(activity, ContactsService.class);// 上传通讯录
				myIntent.putExtra("type", "againLoad");
				activity.startService(myIntent);
				configData.setAllowUpContact(true);
				configData.setShowUpContactDialog(false);
				ConfigModel.getInstance(activity).saveConfigData();
				break;
			case R.id.netSetBtn:
				NetworkUtils.setNetwork(activity);
				break;
			// The retry banner is hidden before the reload starts; dealByState shows it again if
			// progress ends at 3.
			case R.id.againBtn:
				contactViewLayout.findViewById(R.id.againLayout).setVisibility(
						View.GONE);
				Intent myIntent2 = new Intent(activity, ContactsService.class);
				myIntent2.putExtra("type",
						"againLoad");
				activity.startService(myIntent2);
				break;
			case R.id.stateImage:
				Intent myIntent3 = new Intent(activity, SetStateActivity.class);
				activity.startActivity(myIntent3);
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.no_anim_out);
				break;
			case R.id.clearEditBtn: // 清空搜索框
				clearSearchEdit();
				break;
			case R.id.btnAllContact:
				showAllContact();
				break;
			case R.id.btnQtContact:
				// The title and labels change here even if showQTContact then returns early
				// because the phone list is empty.
				if (!btnQtContact.isSelected()) {
					cotactTitle.setText(R.string.qt_contacts);
					((TextView)contactViewLayout.findViewById(R.id.againLayoutTitle)).setText(R.string.qt_contact_get_error);
					((TextView)contactViewLayout.findViewById(R.id.LoadingQTLayoutText)).setText(R.string.searching_qt_contact);
					showQTContact();
				}
				break;
			}
		}
	};

	/**
	 * True while a background wait for ContactsService is pending, so repeated calls only show the
	 * loading view instead of starting another waiting thread.
	 */
	private boolean loadingQTContactRuning = false;

	public ContactView(Activity activity, MainActivity fatherClass,
			View layout_right) {
		// With any null argument the object stays unbound, with no views, listeners or receivers
		// set up.
		if (layout_right == null || fatherClass == null || activity == null) {
			return;
		}
		this.activity = activity;
		contactViewLayout = (RelativeLayout) layout_right
				.findViewById(R.id.contactViewLayout);
		contactsLayout = (RelativeLayout) contactViewLayout
				.findViewById(R.id.contactsLayout);
		LoadingQTLayout = (RelativeLayout) contactViewLayout
				.findViewById(R.id.LoadingQTLayout);
		NoQTLayout = (RelativeLayout) contactViewLayout
				.findViewById(R.id.NoQTLayout);
		NoUpContactLayout = (RelativeLayout) contactViewLayout
				.findViewById(R.id.NoUpContactLayout);

		contactViewLayout.findViewById(R.id.UseQTfuncBtn)
				.setOnClickListener(CViewClickListener);

		contactViewLayout.findViewById(R.id.netSetBtn).setOnClickListener(
				CViewClickListener);

		contactViewLayout.findViewById(R.id.againBtn).setOnClickListener(
				CViewClickListener);

		cotactTitle = (TextView) contactViewLayout
				.findViewById(R.id.cotactTitle);

		contactListHolder = (RelativeLayout) contactViewLayout
				.findViewById(R.id.contactListHolder);

		allowGetContactHintLayout = (RelativeLayout) contactViewLayout
				.findViewById(R.id.allowGetContactHintLayout);

		// 搜索相关对象
		edtSearch = (EditText) contactViewLayout.findViewById(R.id.edtSearch);
		clearEditBtn = (LinearLayout) contactViewLayout
				.findViewById(R.id.clearEditBtn);

		// 全部、QTID按钮对象
		btnAllContact = (Button) contactViewLayout
				.findViewById(R.id.btnAllContact);
		btnQtContact = (Button) contactViewLayout.findViewById(R.id.btnQtContact);
		// Starts on the phone tab; showAllContact and showQTContact compare against these flags to
		// skip work when the tab is already active.
		btnAllContact.setSelected(true);
		btnQtContact.setSelected(false);

		// 状态图标点击事件
		contactViewLayout.findViewById(R.id.stateImage).setOnClickListener(
				CViewClickListener);

		clearEditBtn.setOnClickListener(CViewClickListener);
		btnAllContact.setOnClickListener(CViewClickListener);
		btnQtContact.setOnClickListener(CViewClickListener);

		// initContactObject creates the list layouts and search adapters that the search watcher
		// and showViewOfHolderLayout rely on, and registers this object with the phone model.
		registerBroadcast(); // 注册广播接收器
		initContactObject(); // 初始化联系人对象
		initSearchContact(); // 初始化搜索事件
		initOrChangeStateImg(); // 初始化状态数据
		initOrChangeStateTimeFlag(); // 初始化状态剩余时间数据
	}

	/**
	 * Does nothing if the phone tab is already active. clearSearchEdit runs before the tab flags
	 * change, so the text watcher may switch the holder to a search list. The explicit
	 * showViewOfHolderLayout below is what puts the phone list back.
	 */
	public void showAllContact() {
		if (!btnAllContact.isSelected()) {
			cotactTitle.setText(R.string.all_contacts);
			clearSearchEdit();
			showContactsLayout();
			btnAllContact.setSelected(true);
			btnQtContact.setSelected(false);
			showViewOfHolderLayout(PhoneListLayout);
			((TextView)contactViewLayout.findViewById(R.id.againLayoutTitle)).setText(R.string.state_update_error);
			((TextView)contactViewLayout.findViewById(R.id.LoadingQTLayoutText)).setText(R.string.updateing);
		}
	}

	/**
	 * The tab flags flip before the empty-phone-model check. With no phone contacts the QT tab is
	 * marked selected, but the holder and the top-level layouts keep their current state.
	 */
	private void showQTContact() {
		if (!btnQtContact.isSelected()) {
			cotactTitle.setText(R.string.qt_contacts);
			((TextView)contactViewLayout.findViewById(R.id.againLayoutTitle)).setText(R.string.qt_contact_get_error);
			((TextView)contactViewLayout.findViewById(R.id.LoadingQTLayoutText)).setText(R.string.searching_qt_contact);
			clearSearchEdit();
			btnAllContact.setSelected(false);
			btnQtContact.setSelected(true);
			ContactOfPhoneModel contactOfPhoneModel = (ContactOfPhoneModel) ContactModel
					.getInstance().getContactModel(
							ContactModel.Model_TYPE.PHONE_MODEL);
			
			if (contactOfPhoneModel == null || contactOfPhoneModel.Count() == 0){			
                return;				
			}	
			showViewOfHolderLayout(QtListLayout);
			// Two config flags choose the path. With allowUpContact false and showUpContactDialog
			// true, the dialog is shown. With both false, the not-allowed view is shown. In every
			// other case, including a null config, loading proceeds.
			configData = ConfigModel.getInstance(activity).getConfigData();
			if (configData != null && !configData.getAllowUpContact()
					&& configData.getShowUpContactDialog()) {
				showAllowUpContactDialog();
			} else {
				if (configData != null && !configData.getAllowUpContact()
						&& !configData.getShowUpContactDialog()) {
					showNoUpContactLayout();
				} else {
					loadingQTContact();
				}
			}
		}
	}

	// 提醒是否允许上传通讯录
	private void showAllowUpContactDialog() {
		// Accepting starts ContactsService with "againLoad" and saves allow=true, dialog=false.
		// Refusing and Back both save allow=false, dialog=false and show the not-allowed view, so
		// the question is asked only once.
		InfoDialog.showCustomDialog(activity, "提醒","  轻听需要获取您的通讯录信息，请点击“好”以允许，若不允许，您将无法查看好友状态。",
				"好", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent myIntent = new Intent(activity, ContactsService.class);// 上传通讯录
						myIntent.putExtra("type", "againLoad");
						activity.startService(myIntent);
						configData.setAllowUpContact(true);
						configData.setShowUpContactDialog(false);
						ConfigModel.getInstance(activity).saveConfigData();
					}
				}, "不允许", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						showNoUpContactLayout();
						configData.setAllowUpContact(false);
						configData.setShowUpContactDialog(false);
						ConfigModel.getInstance(activity).saveConfigData();
						dialog.cancel();
					}
				}, new DialogInterface.OnKeyListener() {
					// Returns true only for Back, so any other key keeps the dialog's default
					// handling.
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						boolean flag = false;
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							showNoUpContactLayout();
							configData.setAllowUpContact(false);
							configData.setShowUpContactDialog(false);
							ConfigModel.getInstance(activity)
									.saveConfigData();
							dialog.cancel();
							flag = true;
						}

						return flag;

					}
				});
	}

	/**
	 * If ContactsService progress is not 1, the result is applied at once. Otherwise the loading
	 * view is shown and a thread polls every 50 ms until progress changes, then posts to a
	 * Handler. That Handler is bound to the calling thread's looper, so dealByState runs back on
	 * that thread rather than on the polling thread.
	 */
	private void loadingQTContact() {
		if (loadingQTContactRuning) {
			showLoadingQTLayout(); // 显示搜索好友
		} else {
			// Set before branching so that a broadcast arriving during the wait only re-shows the
			// loading view; in the immediate branch it is cleared again right away.
			loadingQTContactRuning = true;
			if (ContactsService.getProgress() != 1) {
				dealByState();
				loadingQTContactRuning = false;
			} else {
				showLoadingQTLayout(); // 显示搜索好友
				// 当上传通讯录线程正在运行，等待其运行完毕
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						dealByState();
						loadingQTContactRuning = false;
					}
				};

				new Thread() {
					@Override
					public void run() {
						while (ContactsService.getProgress() == 1) {
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// The message content is unused; any message triggers dealByState.
						handler.sendEmptyMessage(1);
					}
				}.start();
			}
		}

	}

	/**
	 * Progress 4 opens the network-settings dialog and shows the contacts view. Otherwise, on the
	 * QT tab, the QT list is shown when it has entries or progress is not 2. For example, progress
	 * 2 with 0 QT contacts gives the no-QT view, while progress 3 with 0 shows the empty list plus
	 * the retry banner.
	 */
	private void dealByState() {
		if (btnQtContact == null || contactViewLayout == null)
			return;
		if (ContactsService.getProgress() == 4) {
			NetworkUtils
					.setNetworkMethodDialog(activity, R.string.state_update_error);
			showContactsLayout();		
		} else {
			if (btnQtContact.isSelected()) {
				ContactOfQtModel contactOfQtModel = (ContactOfQtModel) ContactModel
						.getInstance().getContactModel(
								ContactModel.Model_TYPE.QT_MODEL);
				if (contactOfQtModel.Count() > 0
						|| (ContactsService.getProgress() != 2)) {
					showViewOfHolderLayout(QtListLayout);
					showContactsLayout();
				} else {
					showNoQTLayout();
				}
			} else {
				showContactsLayout();
			}
			if (ContactsService.getProgress() == 3) {
				contactViewLayout.findViewById(R.id.againLayout).setVisibility(
						View.VISIBLE);
			} else {
				contactViewLayout.findViewById(R.id.againLayout).setVisibility(
						View.GONE);
			}
		}
		// Stops the spinner started by showLoadingQTLayout on every path past the null guard.
		hideLoadingView();
	}

	/**
	 * The text is set only when the box is non-empty, so clearing an empty box does not fire the
	 * search watcher.
	 */
	private void clearSearchEdit() {
		if (!(edtSearch.getText() == null || edtSearch.getText().equals("") || edtSearch
				.getText().length() <= 0)) {
			edtSearch.setText("");
		}
	}

	/**
	 * Inflates the same list layout four times to get four independent lists. The phone and QT
	 * list adapters are not made here; they are created when their data first arrives.
	 */
	private void initContactObject() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		contactListHolder.removeAllViews(); // 清除原有的全部对象

		PhoneListLayout = (View) inflater.inflate(R.layout.contact_list_layout,
				null);
		QtListLayout = (View) inflater.inflate(R.layout.contact_list_layout,
				null);
		PhoneSearchListLayout = (View) inflater.inflate(
				R.layout.contact_list_layout, null);
		QtSearchListLayout = (View) inflater.inflate(
				R.layout.contact_list_layout, null);
		// 手机通讯录
		ContactOfPhoneModel contactOfPhoneModel = (ContactOfPhoneModel) ContactModel
				.getInstance().getContactModel(
						ContactModel.Model_TYPE.PHONE_MODEL);

		// Makes the phone model call onContactsUpdate whenever phone contacts change.
		contactOfPhoneModel.setContactsUpdateListener(this);

		// 手机通讯录搜索
		ListView PhoneSearchListView = (ListView) PhoneSearchListLayout
				.findViewById(R.id.contactListview);
		ContactOfSearchModel contactOfSearchModel = (ContactOfSearchModel) ContactModel
				.getInstance().getContactModel(
						ContactModel.Model_TYPE.SEARCH_MODEL);

		// Both search adapters wrap the same search model list, so each search refills the data
		// seen by both; only the visible list matters.
		contactOfPhoneSearchAdapter = new ContactAdapter(activity,
				contactOfSearchModel.getModelList(), PhoneSearchListView,
				(TextView) contactViewLayout.findViewById(R.id.floatAlpaText),
				ContactAdapter.ADAPTER_TYPE.ALL, ContactModel.Model_TYPE.SEARCH_MODEL);
		PhoneSearchListView.setAdapter(contactOfPhoneSearchAdapter);

		ListView QtSearchListView = (ListView) QtSearchListLayout
				.findViewById(R.id.contactListview);
		contactOfQtSearchAdapter = new ContactAdapter(activity,
				contactOfSearchModel.getModelList(), QtSearchListView,
				(TextView) contactViewLayout.findViewById(R.id.floatAlpaText),
				ContactAdapter.ADAPTER_TYPE.QT, ContactModel.Model_TYPE.SEARCH_MODEL);
		QtSearchListView.setAdapter(contactOfQtSearchAdapter);

		// -1 is MATCH_PARENT for width and height, so the four lists overlap exactly and
		// visibility alone decides which one shows.
		contactListHolder.addView(PhoneListLayout,
				new RelativeLayout.LayoutParams(-1, -1));
		contactListHolder.addView(QtListLayout,
				new RelativeLayout.LayoutParams(-1, -1));
		contactListHolder.addView(PhoneSearchListLayout,
				new RelativeLayout.LayoutParams(-1, -1));
		contactListHolder.addView(QtSearchListLayout,
				new RelativeLayout.LayoutParams(-1, -1));

		showViewOfHolderLayout(PhoneListLayout);
	}

	/**
	 * Matches children by identity. A view not in the holder hides all children. Visibility is
	 * written only when it differs from the target.
	 */
	private void showViewOfHolderLayout(View view) {
		if (contactListHolder != null) {
			for (int i = 0; i < contactListHolder.getChildCount(); i++) {
				if (contactListHolder.getChildAt(i) == view) {
					if (contactListHolder.getChildAt(i) != null
							&& contactListHolder.getChildAt(i).getVisibility() != View.VISIBLE) {
						contactListHolder.getChildAt(i).setVisibility(
								View.VISIBLE);
					}
				} else {
					if (contactListHolder.getChildAt(i) != null
							&& contactListHolder.getChildAt(i).getVisibility() != View.GONE) {
						contactListHolder.getChildAt(i).setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * 更改状态图标
	 */
	public void initOrChangeStateImg() {
		// For the default state the time bar is also reset, which initOrChangeStateTimeFlag fills
		// to 100.
		ImageView stateImage = (ImageView) contactViewLayout
				.findViewById(R.id.stateImage);
		StateEnum.STATE_TYPE type = UserModel.getInstance(activity).getUserData()
				.getStateData(activity).getStateType();
		stateImage.setImageResource(StateEnum.getStateIconByEnumForTitle(type));
		if (type == StateEnum.STATE_TYPE.DEFAULT) {
			initOrChangeStateTimeFlag();
		}
	}

	/**
	 * Progress is remaining*100/total, truncated. For example, remaining 30000 and total 120000
	 * give 25. A non-positive remaining or total gives 0, and the default state gives 100.
	 */
	public void initOrChangeStateTimeFlag() {
		ProgressBar stateTime = (ProgressBar) contactViewLayout
				.findViewById(R.id.stateTime);
		UserData userData = UserModel.getInstance(activity).getUserData();
		if (userData.getStateData(activity).getStateType() == StateEnum.STATE_TYPE.DEFAULT) {
			stateTime.setProgress(100);
		} else {
			Long totalTime = userData.getStateData(activity).getRecordTime();
			Long remaindTime = userData.getStateData(activity).getRemainTime();
			int progress = 0;
			if (remaindTime > 0 && totalTime > 0) {
				progress = (int) (remaindTime * 100.0 / totalTime);
			}
			stateTime.setProgress(progress);
		}
	}

	/**
	 * The three models are fetched once and captured by the watcher. The cursor stays hidden until
	 * the box is tapped.
	 */
	private void initSearchContact() {
		final ContactOfSearchModel contactOfSearchModel = (ContactOfSearchModel) ContactModel
				.getInstance().getContactModel(
						ContactModel.Model_TYPE.SEARCH_MODEL);
		final ContactOfPhoneModel contactOfPhoneModel = (ContactOfPhoneModel) ContactModel
				.getInstance().getContactModel(
						ContactModel.Model_TYPE.PHONE_MODEL);
		final ContactOfQtModel contactOfQtModel = (ContactOfQtModel) ContactModel
				.getInstance().getContactModel(ContactModel.Model_TYPE.QT_MODEL);

		edtSearch.setInputType(InputType.TYPE_CLASS_TEXT);
		edtSearch.setCursorVisible(false);
		edtSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				edtSearch.setCursorVisible(true);
			}
		});
		edtSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The text is trimmed, so a query of only spaces searches for "". The selected tab
				// chooses the source model and adapter. For example, typing on the QT tab searches
				// contactOfQtModel into contactOfQtSearchAdapter and shows QtSearchListLayout,
				// with its empty overlay shown when the search model Count is 0.
				String edittext = edtSearch.getEditableText().toString().trim();
				if (edittext != null) {
					if (btnAllContact.isSelected()) {
						contactOfSearchModel.getSearchContacts(activity,
								contactOfPhoneModel,
								contactOfPhoneSearchAdapter, edittext);
						showViewOfHolderLayout(PhoneSearchListLayout);
						if (contactOfSearchModel.Count() == 0
								&& PhoneSearchListLayout != null) {
							PhoneSearchListLayout.findViewById(
									R.id.NoContactLayout).setVisibility(
									View.VISIBLE);
						} else if (PhoneSearchListLayout != null) {
							PhoneSearchListLayout.findViewById(
									R.id.NoContactLayout).setVisibility(
									View.GONE);

						}
					} else {
						contactOfSearchModel.getSearchContacts(activity,
								contactOfQtModel, contactOfQtSearchAdapter,
								edittext);

						showViewOfHolderLayout(QtSearchListLayout);
						if (contactOfSearchModel.Count() == 0
								&& QtSearchListLayout != null) {
							QtSearchListLayout.findViewById(
									R.id.NoContactLayout).setVisibility(
									View.VISIBLE);
						} else if (QtSearchListLayout != null) {
							QtSearchListLayout.findViewById(
									R.id.NoContactLayout).setVisibility(
									View.GONE);

						}
					}
				} else {
					if (btnAllContact.isSelected()) {
						showViewOfHolderLayout(PhoneListLayout);
					} else {
						showViewOfHolderLayout(QtListLayout);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// The clear button shows only when there is text; INVISIBLE keeps its space in the
			// layout.
			public void afterTextChanged(Editable s) {
				if (s != null) {
					int len = s.length();
					if (len == 0) {
						clearEditBtn.setVisibility(View.INVISIBLE);
					} else {
						clearEditBtn.setVisibility(View.VISIBLE);
					}
				} else {
					clearEditBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * 显示联系人列表界面
	 */
	private void showContactsLayout() {
		// Each show*Layout method makes one of the four siblings visible and hides the other
		// three; after releaseObject the null guard turns them into no-ops.
		if (contactsLayout == null || LoadingQTLayout == null
				|| NoQTLayout == null || NoUpContactLayout == null) {
			return;
		}
		contactsLayout.setVisibility(View.VISIBLE);
		LoadingQTLayout.setVisibility(View.GONE);
		NoQTLayout.setVisibility(View.GONE);
		NoUpContactLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示加载QT ID界面
	 */
	private void showLoadingQTLayout() {
		if (contactsLayout == null || LoadingQTLayout == null
				|| NoQTLayout == null || NoUpContactLayout == null) {
			return;
		}
		contactsLayout.setVisibility(View.GONE);
		LoadingQTLayout.setVisibility(View.VISIBLE);
		NoQTLayout.setVisibility(View.GONE);
		NoUpContactLayout.setVisibility(View.GONE);
		// The spinner started here is stopped by hideLoadingView at the end of dealByState.
		showLoadingView();
		if (contactViewLayout != null) {
			contactViewLayout.invalidate();
		}
	}

	/**
	 * 显示没有QT ID界面
	 */
	private void showNoQTLayout() {
		if (contactsLayout == null || LoadingQTLayout == null
				|| NoQTLayout == null || NoUpContactLayout == null) {
			return;
		}
		contactsLayout.setVisibility(View.GONE);
		LoadingQTLayout.setVisibility(View.GONE);
		NoQTLayout.setVisibility(View.VISIBLE);
		NoUpContactLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示不允许上传通讯录界面
	 */
	private void showNoUpContactLayout() {
		if (contactsLayout == null || LoadingQTLayout == null
				|| NoQTLayout == null || NoUpContactLayout == null) {
			return;
		}
		contactsLayout.setVisibility(View.GONE);
		LoadingQTLayout.setVisibility(View.GONE);
		NoQTLayout.setVisibility(View.GONE);
		NoUpContactLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 注册广播接收器
	 */
	private void registerBroadcast() {
		// Both receivers are registered on the activity and stay active until unRegisterBroadcast.
		if (activity != null) {
			// 消息接收范围 IntentFilter
			mReceiver = new MsgReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("contact_view_receiver");
			activity.registerReceiver(mReceiver, filter);

			// 注册网络改变接收器
			netChangeReceiver = new ConnectionChangeReceiver();
			IntentFilter netChangeFilter = new IntentFilter();
			netChangeFilter
					.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
			activity.registerReceiver(netChangeReceiver, netChangeFilter);
		}
	}

	/**
	 * 解除广播接收器
	 */
	public void unRegisterBroadcast() {
		// The fields are nulled after unregistering, so the receivers are no longer referenced
		// here.
		Utils.unregisterReceiver(activity, mReceiver);
		mReceiver = null;
		Utils.unregisterReceiver(activity, netChangeReceiver);
		netChangeReceiver = null;
	}

	/**
	 * 广播接收器
	 */
	private class MsgReceiver extends BroadcastReceiver {
		/**
		 * An intent without a "type" extra reads -1 and is ignored. Type 2 leaves the no-QT view
		 * if it is showing and notifies the phone and search adapters. On its first arrival it
		 * builds the QT list adapter; later arrivals just notify it.
		 */
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				int type = bundle.getInt("type", -1);
				if (type == BROADCAST_TYPE_OF_LOADING_QT_CONTACT
						&& btnQtContact != null && btnQtContact.isSelected()) {
					loadingQTContact();
				}
				else if (type == BROADCAST_TYPE_OF_UPDATE_QT_CONTACT) {
					if (NoQTLayout != null && NoQTLayout.getVisibility() == View.VISIBLE){
						showContactsLayout();
					}
					
					//通讯录
				    AdapterUtils.Notify(contactOfPhoneAdapter);
			        //搜索
					AdapterUtils.Notify(contactOfPhoneSearchAdapter);
					AdapterUtils.Notify(contactOfQtSearchAdapter);
					
					//QT通讯录
					if (contactOfQtAdapter == null && QtListLayout != null) {
						// The QT list adapter is built over the QT model list on the first update,
						// because the list has no data before then.
						ListView QtListView = (ListView) QtListLayout
								.findViewById(R.id.contactListview);
						ContactOfQtModel contactOfQtModel = (ContactOfQtModel) ContactModel
								.getInstance().getContactModel(
										ContactModel.Model_TYPE.QT_MODEL);
						contactOfQtAdapter = new ContactAdapter(activity,
								contactOfQtModel.getModelList(), QtListView,
								(TextView) contactViewLayout
										.findViewById(R.id.floatAlpaText),
								ContactAdapter.ADAPTER_TYPE.QT, ContactModel.Model_TYPE.QT_MODEL);
						QtListView.setAdapter(contactOfQtAdapter);
					} else {
						AdapterUtils.Notify(contactOfQtAdapter);
					}
				}

			}
		}
	}

	private class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On reconnect, the network error bar hides and a retry banner that a disconnect
			// turned INVISIBLE is shown again; a banner that is GONE stays hidden. Progress 4
			// restarts the upload.
			if (contactViewLayout == null || activity == null) {
				return;
			}
			if (NetworkUtils.isConn(context)) {
				contactViewLayout.findViewById(R.id.netErrorLayout)
						.setVisibility(View.GONE);
				if (contactViewLayout.findViewById(R.id.againLayout)
						.getVisibility() == View.INVISIBLE) {
					contactViewLayout.findViewById(R.id.againLayout)
							.setVisibility(View.VISIBLE);
				}
				if (ContactsService.getProgress() == 4) {
					Intent myIntent = new Intent(activity,
							ContactsService.class);
					myIntent.putExtra("type",
							"againLoad");
					activity.startService(myIntent);
				}
			} else {
				contactViewLayout.findViewById(R.id.netErrorLayout)
						.setVisibility(View.VISIBLE);
				// VISIBLE becomes INVISIBLE rather than GONE, so the reconnect branch can tell a
				// banner it hid apart from one that was dismissed.
				if (contactViewLayout.findViewById(R.id.againLayout)
						.getVisibility() == View.VISIBLE) {
					contactViewLayout.findViewById(R.id.againLayout)
							.setVisibility(View.INVISIBLE);
				}

			}
		}
	}

	@Override
	public void onContactsUpdate() {
		// An empty phone model shows the permission hint and hides the lists; a non-empty one
		// shows the lists, creating the phone adapter the first time and notifying it afterwards.
		ContactOfPhoneModel contactOfPhoneModel = (ContactOfPhoneModel) ContactModel
				.getInstance().getContactModel(
						ContactModel.Model_TYPE.PHONE_MODEL);
		if (contactOfPhoneModel != null && allowGetContactHintLayout != null
				&& contactListHolder != null && contactViewLayout != null
				&& PhoneListLayout != null) {
			if (contactOfPhoneModel.Count() == 0) {
				allowGetContactHintLayout.setVisibility(View.VISIBLE);
				contactListHolder.setVisibility(View.INVISIBLE);
				TextView hintText = (TextView) contactViewLayout
						.findViewById(R.id.allowGetContactHintText);
				String brand = android.os.Build.BRAND;
				// Case-insensitive substring match on the device brand; two brands get their own
				// hint strings and every other brand gets the generic one.
				if (brand != null && brand.toLowerCase().lastIndexOf("xiaomi") >= 0) {
					hintText.setText(R.string.xiaoMiGetContactHint);
				} else if (brand != null && brand.toLowerCase().lastIndexOf("meizu") >= 0) {
					hintText.setText(R.string.meiZuGetContactHint);
				} else {
					hintText.setText(R.string.ohterGetContactHint);
				}
			} else {
				allowGetContactHintLayout.setVisibility(View.INVISIBLE);
				contactListHolder.setVisibility(View.VISIBLE);
				if (contactOfPhoneAdapter == null) {
					ListView PhoneListView = (ListView) PhoneListLayout
							.findViewById(R.id.contactListview);
					contactOfPhoneAdapter = new ContactAdapter(activity,
							contactOfPhoneModel.getModelList(), PhoneListView,
							(TextView) contactViewLayout
									.findViewById(R.id.floatAlpaText), ContactAdapter.ADAPTER_TYPE.ALL,
							ContactModel.Model_TYPE.PHONE_MODEL);
					PhoneListView.setAdapter(contactOfPhoneAdapter);
				} else {
					AdapterUtils.Notify(contactOfPhoneAdapter);
				}
			}
		}
	}
	
	/**
	 * Looked up lazily on first use by showLoadingView or hideLoadingView and kept afterwards.
	 */
	private ImageView loadingView = null;

	/**
	 * 显示加载动画
	 * 
	 */
	private void showLoadingView() {
		if (contactViewLayout != null) {
			if (loadingView == null) {
				loadingView = (ImageView) contactViewLayout
						.findViewById(R.id.loading);
			}
			loadingView.setVisibility(View.VISIBLE);
			Animation rotate_rigth = AnimationUtils.loadAnimation(activity,
					R.anim.btrote_right);
			LinearInterpolator lir = new LinearInterpolator();
			// A linear interpolator keeps the rotation at constant speed instead of easing in and
			// out.
			rotate_rigth.setInterpolator(lir);
			loadingView.startAnimation(rotate_rigth);
		}
	}

	/**
	 * 隐藏加载动画
	 * 
	 */
	private void hideLoadingView() {
		if (contactViewLayout != null) {
			if (loadingView == null) {
				loadingView = (ImageView) contactViewLayout
						.findViewById(R.id.loading);
			}
			loadingView.clearAnimation();
			loadingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 清空对象
	 */
	public void releaseObject() {
		// Guarded methods return early after this. unRegisterBroadcast passes activity, so it
		// needs to run before this clears it.
		contactViewLayout = null;

		contactOfPhoneAdapter = null;
		contactOfQtAdapter = null;
		contactOfPhoneSearchAdapter = null;
		contactOfQtSearchAdapter = null;

		contactListHolder = null;

		PhoneListLayout = null;
		QtListLayout = null;
		PhoneSearchListLayout = null;
		QtSearchListLayout = null;

		btnAllContact = null;
		btnQtContact = null;

		cotactTitle = null;

		configData = null;

		contactsLayout = null;
		LoadingQTLayout = null;
		NoQTLayout = null;
		NoUpContactLayout = null;

		edtSearch = null;
		clearEditBtn = null;

		activity = null;
	}

	/**
	 * 邀请
	 */
	@Override
	public void OnInvite() {
		// Delegates to InviteModel with the current activity and a null second argument.
		InviteModel.sendMsg(activity, null);
	}

}
