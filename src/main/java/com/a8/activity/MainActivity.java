/*
 * Chooses and runs the app's startup screen, then hosts the main two-pane interface. onCreate
 * loads settings and starts a background registration check whose outcome DeviceModel exposes. It
 * then shows either a one-time guide page or calls useSoft, which waits for that outcome and shows
 * an error dialog, the registration pager, or the main view. The main view is a
 * MyHorizontalScrollView with a navigation panel on the left and a holder on the right that keeps
 * exactly one content page, built lazily and swapped by the navigation rows. Services start only
 * after the first global layout, and a Umeng update check can reveal a "new" marker.
 */
package com.a8.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.ShareSDK;

import com.a8.data.ConfigData;
import com.a8.interfaces.ClickListenerForScrolling;
import com.a8.interfaces.OnSlidingChangedListener;
import com.a8.interfaces.OnUserStateListener;
import com.a8.model.AgainGetContactModel;
import com.a8.model.ConfigModel;
import com.a8.model.DeviceModel;
import com.a8.model.DeviceModel.RESULT;
import com.a8.model.ExitModel;
import com.a8.model.HomeModel;
import com.a8.model.InviteModel;
import com.a8.model.UserModel;
import com.a8.qingting.R;
import com.a8.request.http.ActiveModel;
import com.a8.service.ColorRingService;
import com.a8.service.ContactsService;
import com.a8.service.LockScreenService;
import com.a8.service.MallService;
import com.a8.service.RecomRingService;
import com.a8.utils.MySharedPref;
import com.a8.utils.StringUtils;
import com.a8.utils.UmengTools;
import com.a8.utils.UrlUtils;
import com.a8.utils.Utils;
import com.a8.utils.mConfig;
import com.a8.view.CMMallView;
import com.a8.view.ContactView;
import com.a8.view.FeedBackView;
import com.a8.view.FloatLinkWayView;
import com.a8.view.InfoDialog;
import com.a8.view.MallView;
import com.a8.view.MyHorizontalScrollView;
import com.a8.view.MyProgressDialog;
import com.a8.view.RegisterView;
import com.a8.view.RingView;
import com.a8.view.SettingView;
import com.a8.view.SoftGuideView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the sliding listener for the scroll view, the click listener for the overlay image,
 * and the user-state listener registered with UserModel's user data.
 */
public class MainActivity extends FragmentActivity implements
		OnSlidingChangedListener, OnClickListener, OnUserStateListener {

	/**
	 * onBackPressed reads this and the next flag to decide which screen's back behaviour applies;
	 * at most one of them is true at a time.
	 */
	private boolean isShowMainView = false;
	private boolean isShowRegisterView = false;

	private ConfigData configData;
	private List<RelativeLayout> NItemList = null;
	/**
	 * Navigation rows. setNItemShowState expects each of them to have children at index 0 and 2.
	 */
	private RelativeLayout contactBtn, mColorRingBtn, MallBtn, mSuggestBtn,
			settingBtn, quitBtn;
	private LayoutInflater inflater = null;
	private MyHorizontalScrollView scrollView = null;
	private ImageView leftView = null;
	private RelativeLayout rightView = null;
	/**
	 * Content holder. addViewToHolderLayout keeps it at one child, and the show methods compare
	 * that child's id to decide whether a swap is needed.
	 */
	private AbsoluteLayout holderLayout = null;
	/**
	 * Overlay on the right pane, visible while the sliding panel is closed and hidden while it is
	 * open; tapping it opens the panel.
	 */
	private ImageView virImage = null;

	private View contactLayout = null, ringLayout = null, mallLayout = null,
			feedBackLayout = null, aboutLayout = null;
	/**
	 * Page controllers, each paired with the layout field it was built from. They stay null until
	 * their page is first shown and are released in releaseObject.
	 */
	ContactView contactView = null;
	RingView ringView = null;
	CMMallView mallView = null;
	MallView TmallView = null;
	FeedBackView feedBackView = null;
	SettingView settingView = null;
	private RegisterView registerView = null;

	/**
	 * Back-to-exit window in milliseconds. A second back press is accepted only if it comes within
	 * this time after touchTime.
	 */
	private long waitTime = 2000;
	private long touchTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: it sets mConfig.softVersion, which the guide-screen check below compares
		// against the stored version, and it initialises the image loader used by later views.
		config();
		isShowMainView = false;
		isShowRegisterView = false;
		// 每次启动app,重置标志位
		DeviceModel.resetFlag();
		// Starts the thread that calls DeviceModel.needRegister. useSoft later polls
		// DeviceModel.getResult until that work leaves the INITING state.
		checkNeedRegister();
		new ActiveModel(this).prestrainData();
		// 以下为umeng代码
		MobclickAgent.setDebugMode(true);
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		ShareSDK.initSDK(this);
		// 根据配置文件决定显示引导页面还是显示主界面
		configData = ConfigModel.getInstance(this).getConfigData();
		// The guide is shown when its flag is still set or when the stored version differs from
		// the running one. For example, a stored "1.0" with a running "1.1" shows the guide again.
		if (configData.getShowGSoft()
				|| !mConfig.softVersion.equals(configData.getVersion())) {
			// 显示引导界面
			initSoftGuideView();
		} else {
			useSoft();
		}
		// 联系人改变监听
		AgainGetContactModel.onCreate();
	}

	/**
	 * The guide's button persists showGSoft=false and the current version, so the check in
	 * onCreate skips the guide on the next launch, then continues into useSoft.
	 */
	private void initSoftGuideView() {
		SoftGuideView softGuideView = new SoftGuideView(this,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						ConfigData configData = ConfigModel.getInstance(
								MainActivity.this).getConfigData();
						configData.setShowGSoft(false);
						configData.setVersion(mConfig.softVersion);
						ConfigModel.getInstance(MainActivity.this)
								.saveConfigData();
						useSoft();
					}
				});
		setContentView(softGuideView.getView());
	}

	/**
	 * If the device check has already finished, this dispatches at once. Otherwise it shows a
	 * progress dialog while a background thread polls and then hands the result to a main-thread
	 * Handler, because views may only be changed on the UI thread.
	 */
	public void useSoft() {
		if (DeviceModel.getResult() != RESULT.INITING) {
			if (DeviceModel.getResult() == RESULT.CLOSE_APP_BY_NET_ERROR) {
				// 网络异常，显示重试界面
				showNetErrorDialog();
			} else if (DeviceModel.getResult() == RESULT.CLOSE_APP_BY_NO_SIM) {
				// sim卡问题,显示重试界面
				showNoSimDialog();
			} else if (DeviceModel.getResult() == RESULT.NEED_REGISTER) {
				// 需要注册
				initRegisterView();
			} else {
				// 正常显示主界面
				initMainView();
			}
		} else {
			// 等待服务初始化完成后，显示主界面
			final MyProgressDialog dialog = new MyProgressDialog();
			dialog.show(this, "初始化", "正在初始化数据，请等待...");
			// Created on the main thread, so it is bound to that thread's looper and handleMessage
			// runs there.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (DeviceModel.getResult() == RESULT.CLOSE_APP_BY_NET_ERROR) {
						// 网络异常，显示重试界面
						showNetErrorDialog();
					} else if (DeviceModel.getResult() == RESULT.CLOSE_APP_BY_NO_SIM) {
						// sim卡问题,显示重试界面
						showNoSimDialog();
					} else {
						if (DeviceModel.getResult() == RESULT.NEED_REGISTER) {
							// 需要注册
							initRegisterView();
						} else {
							// 显示主界面
							initMainView();
						}
						dialog.close();
					}
				}
			};
			new Thread() {
				public void run() {
					// Polls every 50 ms until DeviceModel.getResult leaves INITING, then posts one
					// empty message to the handler.
					while (DeviceModel.getResult() == RESULT.INITING) {
						try {
							sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					handler.sendEmptyMessage(1);
				};
			}.start();
		}
	}

	/**
	 * Setting the flag routes back presses through the registration pager instead of the main-view
	 * logic.
	 */
	private void initRegisterView() {
		setContentView(R.layout.register_view);
		registerView = new RegisterView(this, getSupportFragmentManager());
		isShowRegisterView = true;
	}

	/**
	 * Null-guarded because registerView exists only after initRegisterView has run.
	 */
	public void nextPagerOfRegisterView(boolean needAni) {
		if (registerView != null) {
			registerView.nextPager(needAni);
		}
	}

	public void previousPagerOfRegisterView(boolean needAni) {
		if (registerView != null) {
			registerView.previousPager(needAni);
		}
	}

	/**
	 * Clears the registration flag so that onBackPressed switches to main-view handling once
	 * registration leads here.
	 */
	public void initMainView() {
		isShowRegisterView = false;
		isShowMainView = true;
		initMainLayout(configData.getShowGContact());
		initNavigationView();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// contactLayout and contactView are still null until the contact page has been built.
		AgainGetContactModel.onResume(this, contactLayout, contactView);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// 取消联系人重读
		AgainGetContactModel.onPause();
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Returns null when the current content view is the guide or registration layout, because
		// only the main layout contains this id.
		RelativeLayout contactGuideLayout = (RelativeLayout) findViewById(R.id.contactGuideLayout);
		if (contactGuideLayout != null
				&& contactGuideLayout.getVisibility() == View.VISIBLE) {
			configData.setShowGContact(false);
			ConfigModel.getInstance(this).saveConfigData();
			contactGuideLayout.setVisibility(View.GONE);
		} else if (isShowMainView) {
			if (FloatLinkWayView.getInstance(this).isShow()) {
				FloatLinkWayView.getInstance(this).hide();
			} else {
				if (scrollView.isCloseOfSliding()) {
					MyFinish();
				} else {
					scrollView.closeSliding();
				}
			}
		} else if (isShowRegisterView) {
			// On the last registration page, back returns one page with animation. Anywhere else
			// it goes to exit confirmation.
			if (registerView != null && registerView.isShowLastPager()) {
				registerView.previousPager(true);
			} else {
				MyFinish();
			}
		} else {
			// 等待显示窗口
			MyFinish();
		}
	}

	/**
	 * The first press shows a toast and records the time. A press within waitTime exits. Example:
	 * a press at 10000 ms sets touchTime; a press at 11500 ms (difference 1500 < 2000) exits; a
	 * press at 12500 ms (difference 2500) only shows the toast again.
	 */
	private void MyFinish() {
		long currentTime = System.currentTimeMillis();
		if ((currentTime - touchTime) >= waitTime) {
			InfoDialog.showToast(this, "再按一次退出程序");
			touchTime = currentTime;
		} else {
			finish();
			// Ends the whole process after the activity finishes, not just this activity.
			System.exit(0);
		}
	}

	@Override
	protected void onStop() {
		// Stops ring playback whenever the activity is no longer visible.
		if (ringView != null) {
			ringView.stopPlayer();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		HomeModel.onDestroy(this);
		ShareSDK.stopSDK(this);
		// Detaches this activity from the user data so state callbacks stop arriving after
		// destruction.
		UserModel.getInstance(this).getUserData().setUserStateListener(null);
		releaseObject();
		ExitModel.endFunc(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onUserStateChange() {
		if (contactView != null) {
			contactView.initOrChangeStateImg();
		}
		if (ringView != null) {
			ringView.initOrChangeStateImg();
		}
	}

	@Override
	public void onCurStateTimeChange() {
		if (contactView != null) {
			contactView.initOrChangeStateTimeFlag();
		}
		if (ringView != null) {
			ringView.initOrChangeStateTimeFlag();
		}
	}

	/**
	 * Display metrics kept from initMainLayout and cleared in releaseObject.
	 */
	private DisplayMetrics metric = null;

	/**
	 * Builds the main layout. The left panel is slightly narrower than the screen, while the right
	 * pane is exactly as wide as the screen.
	 */
	private void initMainLayout(boolean showGContact) {
		inflater = LayoutInflater.from(this);
		View mainView = inflater.inflate(R.layout.main_activity, null);
		scrollView = (MyHorizontalScrollView) mainView
				.findViewById(R.id.myScrollView);
		leftView = (ImageView) mainView.findViewById(R.id.leftView);
		rightView = (RelativeLayout) mainView.findViewById(R.id.rightView);
		holderLayout = (AbsoluteLayout) mainView
				.findViewById(R.id.holderLayout);
		metric = Utils.getDisplayMetrics(this);
		// 设置左右view的宽度
		LayoutParams paramofLeft = leftView.getLayoutParams();
		// Left width is the screen width minus 50.7 dp converted to pixels (densityDpi/160).
		// Example: 720 px at densityDpi 320 gives 720 − 101.4 = 618.6, which is truncated to 618.
		paramofLeft.width = (int) (metric.widthPixels - (50.7 * metric.densityDpi / 160));
		leftView.setLayoutParams(paramofLeft);
		// 给ScrollView设置初始数据
		scrollView.setInitData(paramofLeft.width, this, globalLayoutListener);
		LayoutParams paramofRight = rightView.getLayoutParams();
		paramofRight.width = metric.widthPixels;
		rightView.setLayoutParams(paramofRight);
		virImage = (ImageView) rightView.findViewById(R.id.virImage);
		virImage.setOnClickListener(this);
		// 添加状态改变监听
		UserModel.getInstance(this).getUserData().setUserStateListener(this);
		// Has to come before initContactGuideView, which looks up its views on the activity.
		setContentView(mainView);
		// 显示引导设置状态界面
		if (showGContact) {
			initContactGuideView();
		}
	}

	// 第一次进入软件, 显示设置状态引导界面
	private void initContactGuideView() {
		// The guide button stores showGContact=false so the overlay does not return, hides it, and
		// opens SetStateActivity.
		final RelativeLayout contactGuideLayout = (RelativeLayout) findViewById(R.id.contactGuideLayout);
		contactGuideLayout.setVisibility(View.VISIBLE);
		ImageButton guideStateBtn = (ImageButton) findViewById(R.id.guideStateBtn);
		guideStateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				configData.setShowGContact(false);
				ConfigModel.getInstance(MainActivity.this).saveConfigData();
				contactGuideLayout.setVisibility(View.GONE);
				// 跳至设置状态界面
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, SetStateActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.no_anim_out);
			}
		});
	}

	/**
	 * Looks up the rows on the activity, so it must run after setContentView(mainView). The list
	 * order fixes the order in which rows are visited.
	 */
	private void initNavigationView() {
		contactBtn = (RelativeLayout) findViewById(R.id.contactBtn);
		mColorRingBtn = (RelativeLayout) findViewById(R.id.mColorRingBtn);
		MallBtn = (RelativeLayout) findViewById(R.id.MallBtn);
		mSuggestBtn = (RelativeLayout) findViewById(R.id.mSuggestBtn);
		settingBtn = (RelativeLayout) findViewById(R.id.settingBtn);
		quitBtn = (RelativeLayout) findViewById(R.id.quitBtn);
		// 初始化
		if (NItemList == null) {
			NItemList = new ArrayList<RelativeLayout>();
		}
		NItemList.add(contactBtn);
		NItemList.add(mColorRingBtn);
		NItemList.add(MallBtn);
		NItemList.add(mSuggestBtn);
		NItemList.add(settingBtn);
		NItemList.add(quitBtn);
		registerNItemClickListener();
		// 判断是否需要显示is new
		checkSoftUpdateFunc();
		// Starts with the contact row highlighted, which matches the contact page that the global
		// layout listener shows first.
		selectNItem(contactBtn);
	}

	// 注册导航视图监听
	private void registerNItemClickListener() {
		if (NItemList != null) {
			for (int i = 0; i < NItemList.size(); i++) {
				RelativeLayout tmpItem = NItemList.get(i);
				if (tmpItem != null) {
					tmpItem.setOnClickListener(NViewClickListener);
				}
			}
		}
	}

	/**
	 * Each row highlights itself, swaps the right pane, and opens the sliding panel. Ring playback
	 * is stopped for every page except the ring page. Quit finishes the activity directly, without
	 * the back-press confirmation.
	 */
	private OnClickListener NViewClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.contactBtn:
				selectNItem(contactBtn);
				if (ringView != null) {
					ringView.stopPlayer();
				}
				showContactView();
				scrollView.openSliding();
				break;
			case R.id.mColorRingBtn:
				selectNItem(mColorRingBtn);
				showRingView();
				scrollView.openSliding();
				break;
			case R.id.MallBtn:
				selectNItem(MallBtn);
				if (ringView != null) {
					ringView.stopPlayer();
				}
				// The mall variant depends on Utils.isChinaMobile for the IMSI: CMMallView when it
				// is true, MallView otherwise. Both store their layout in the shared mallLayout
				// field.
				if (Utils.isChinaMobile(Utils.getImsi(MainActivity.this))) {
					showMallView();
				} else {
					showTMallView();
				}
				scrollView.openSliding();
				break;
			case R.id.settingBtn:
				selectNItem(settingBtn);
				if (ringView != null) {
					ringView.stopPlayer();
				}
				showAboutViewView();
				scrollView.openSliding();
				break;
			case R.id.mSuggestBtn:
				selectNItem(mSuggestBtn);
				if (ringView != null) {
					ringView.stopPlayer();
				}
				showFeedBackView();
				scrollView.openSliding();
				break;
			case R.id.quitBtn:
				selectNItem(null);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only the row identical to NItem is selected and all others are cleared, so passing null
	 * clears every row.
	 */
	private void selectNItem(RelativeLayout NItem) {
		if (NItemList != null) {
			for (int i = 0; i < NItemList.size(); i++) {
				RelativeLayout tmpItem = NItemList.get(i);
				if (tmpItem != null) {
					if (tmpItem == NItem) {
						setNItemShowState(tmpItem, true);
					} else {
						setNItemShowState(tmpItem, false);
					}
				}
			}
		}
	}

	/**
	 * Sets the selected state on the row and on its children at index 0 and 2 so that their
	 * selector drawables follow it.
	 */
	private void setNItemShowState(RelativeLayout NItem, boolean selected) {
		if (NItem != null) {
			if (selected) {
				NItem.setSelected(true);
				NItem.getChildAt(0).setSelected(true);
				NItem.getChildAt(2).setSelected(true);
			} else {
				NItem.setSelected(false);
				NItem.getChildAt(0).setSelected(false);
				NItem.getChildAt(2).setSelected(false);
			}
		}
	}

	@Override
	public void onOpened() {
		// The panel is open, so the overlay is hidden and touches reach the page below it.
		virImage.setVisibility(View.GONE);
	}

	@Override
	public void onClosed() {
		virImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.virImage:
			scrollView.openSliding();
			break;
		default:
			break;
		}
	}

	/**
	 * The contact page is inflated once and reused; it is re-added only when the holder is not
	 * already showing it.
	 */
	private void showContactView() {
		if (contactView == null || contactLayout == null) {
			contactLayout = inflater.inflate(R.layout.contact_view, null);
			contactLayout.findViewById(R.id.closeOrOpenBtn).setOnClickListener(
					new ClickListenerForScrolling(scrollView));
			contactView = new ContactView(this, this, contactLayout);
		}
		// Example: if the holder's only child is the ring layout, the ids differ, so the contact
		// layout replaces it.
		if (holderLayout.getChildCount() != 1
				|| holderLayout.getChildAt(0).getId() != contactLayout.getId()) {
			addViewToHolderLayout(contactLayout);
		}
	}

	/**
	 * Unlike the contact page, returning to the ring page from another page releases the old
	 * RingView and builds a fresh layout and controller.
	 */
	private void showRingView() {
		if (ringLayout == null || ringView == null) {
			ringLayout = inflater.inflate(R.layout.ring_view, null);
			ringLayout.findViewById(R.id.closeOrOpenBtn).setOnClickListener(
					new ClickListenerForScrolling(scrollView));
			ringView = new RingView(this, this, ringLayout);
			addViewToHolderLayout(ringLayout);
		} else {
			if (holderLayout.getChildCount() != 1
					|| holderLayout.getChildAt(0).getId() != ringLayout.getId()) {
				// The old controller is released before its layout is dropped and replaced.
				ringView.releaseObject();
				ringLayout = inflater.inflate(R.layout.ring_view, null);
				ringView = new RingView(this, this, ringLayout);
				ringLayout.findViewById(R.id.closeOrOpenBtn)
						.setOnClickListener(
								new ClickListenerForScrolling(scrollView));
				addViewToHolderLayout(ringLayout);
			}
		}
	}

	// 显示商城视图
	private void showTMallView() {
		// Follows the same rebuild-on-return pattern as the ring page, using mall_view.
		if (TmallView == null || mallLayout == null) {
			mallLayout = inflater.inflate(R.layout.mall_view, null);
			mallLayout.findViewById(R.id.closeOrOpenBtn).setOnClickListener(
					new ClickListenerForScrolling(scrollView));
			TmallView = new MallView(this, this, mallLayout);
			addViewToHolderLayout(mallLayout);
		} else {
			if (holderLayout.getChildCount() != 1
					|| holderLayout.getChildAt(0).getId() != mallLayout.getId()) {
				TmallView.releaseObject();
				mallLayout = inflater.inflate(R.layout.mall_view, null);
				addViewToHolderLayout(mallLayout);
				mallLayout.findViewById(R.id.closeOrOpenBtn).setOnClickListener(
						new ClickListenerForScrolling(scrollView));
				TmallView = new MallView(this, this, mallLayout);
			}
		}
	}

	/**
	 * Same pattern with cm_mall_view and CMMallView. Because mallLayout is shared, a non-null
	 * mallLayout left by the other variant still triggers a first build when mallView is null.
	 */
	private void showMallView() {
		if (mallView == null || mallLayout == null) {
			mallLayout = inflater.inflate(R.layout.cm_mall_view, null);
			mallLayout.findViewById(R.id.closeOrOpenBtn).setOnClickListener(
					new ClickListenerForScrolling(scrollView));
			mallView = new CMMallView(this, this, mallLayout);
			addViewToHolderLayout(mallLayout);
		} else {
			if (holderLayout.getChildCount() != 1
					|| holderLayout.getChildAt(0).getId() != mallLayout.getId()) {
				mallView.releaseObject();
				mallLayout = inflater.inflate(R.layout.cm_mall_view, null);
				addViewToHolderLayout(mallLayout);
				mallLayout.findViewById(R.id.closeOrOpenBtn).setOnClickListener(
						new ClickListenerForScrolling(scrollView));
				mallView = new CMMallView(this, this, mallLayout);
			}
		}
	}

	/**
	 * Built once and reused, like the contact page.
	 */
	private void showFeedBackView() {
		if (feedBackView == null || feedBackLayout == null) {
			feedBackLayout = inflater.inflate(R.layout.feed_back_view, null);
			feedBackView = new FeedBackView(this, this, feedBackLayout);
			feedBackLayout.findViewById(R.id.closeOrOpenBtn)
					.setOnClickListener(
							new ClickListenerForScrolling(scrollView));
		}
		if (holderLayout.getChildCount() != 1
				|| holderLayout.getChildAt(0).getId() != feedBackLayout.getId()) {
			addViewToHolderLayout(feedBackLayout);
		}
	}

	private void showAboutViewView() {
		if (aboutLayout == null || settingView == null) {
			aboutLayout = inflater.inflate(R.layout.setting_view, null);
			settingView = new SettingView(this, this, aboutLayout);
			aboutLayout.findViewById(R.id.closeOrOpenBtn).setOnClickListener(
					new ClickListenerForScrolling(scrollView));
		}
		if (holderLayout.getChildCount() != 1
				|| holderLayout.getChildAt(0).getId() != aboutLayout.getId()) {
			addViewToHolderLayout(aboutLayout);
		}
	}

	/**
	 * Removing all children first keeps the holder at a single page, placed at 0,0 and filling it.
	 */
	private void addViewToHolderLayout(View view) {
		if (holderLayout != null && view != null) {
			holderLayout.removeAllViews();
			AbsoluteLayout.LayoutParams prams = new AbsoluteLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
			holderLayout.addView(view, prams);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			Bundle extras = data.getExtras();
			String phoneNum = null;
			if (extras != null) {
				phoneNum = extras.getString("phoneNum");
			}
			if (phoneNum != null && !phoneNum.equals("")) {
				Uri uri = null;
				switch (requestCode) {
				case 1:
					uri = Uri.parse("tel:" + phoneNum);
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
					break;
				case 2:
					uri = Uri.parse("smsto:" + phoneNum);
					Intent intentSMS = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(intentSMS);
					break;
				case 4:
					InviteModel.sendMsg(this, phoneNum);
					break;
				default:
					break;
				}
			}
		}
	}

	// 检查是否需要注册
	private void checkNeedRegister() {
		// Runs off the main thread; DeviceModel records the outcome that useSoft polls for.
		new Thread() {
			public void run() {
				DeviceModel.needRegister(MainActivity.this);
			};
		}.start();
	}

	/**
	 * The guard is a static field on MyHorizontalScrollView and is set only after the work runs.
	 * The first layout with a scroll view therefore opens the panel, shows contacts, and starts
	 * services, and later layout passes skip all of this.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		public void onGlobalLayout() {
			// 仅只执行一次
			if (!MyHorizontalScrollView.isGlobalLayoutRuning) {
				if (scrollView != null) {
					scrollView.openSliding();
					// 显示联系人
					showContactView();
					// 启动所有不需要立刻启动的服务
					startOtherService();
					MyHorizontalScrollView.isGlobalLayoutRuning = true;
				}
			}
		}
	};

	// 启动其他服务
	private void startOtherService() {
		// The handler runs on the main thread. The thread below only delays posting to it by 100
		// ms, so the services start after the first layout work has finished.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// 启动联系人服务
				ContactsService.resetFlag();
				Intent intentOfContact = new Intent(MainActivity.this,
						ContactsService.class);
				startService(intentOfContact);
				// 如果是中国移动或者是中国电信
				if (Utils.isChinaMobile(Utils.getImsi(MainActivity.this))
						|| Utils.isChinaTel(Utils.getImsi(MainActivity.this))) {
					// 启动彩铃服务
					Intent intentOfCMRing = new Intent(MainActivity.this,
							ColorRingService.class);
					startService(intentOfCMRing);
					// 启动推荐服务
					Intent intentOfRecom = new Intent(MainActivity.this,
							RecomRingService.class);
					startService(intentOfRecom);
				}
				// 如果是中国电信
				if (Utils.isChinaTel(Utils.getImsi(MainActivity.this))) {
					// 启动商城服务
					Intent intentOfMall = new Intent(MainActivity.this,
							MallService.class);
					startService(intentOfMall);
				}
				HomeModel.onInit(MainActivity.this);
				// Stores the value from Utils.getTitleBarHight in mConfig.StatusBarHeight.
				mConfig.StatusBarHeight = Utils.getTitleBarHight(MainActivity.this);
				// 如果设置了锁屏,自启动锁屏服务
				if (MySharedPref.getLockScreen(MainActivity.this)) {
					startService(new Intent(MainActivity.this,
							LockScreenService.class));
				}
			}
		};
		// 延迟100毫秒后在主线程启动服务
		new Thread() {
			public void run() {
				try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			};
		}.start();
	}

	// 检查软件是否更新
	private void checkSoftUpdateFunc() {
		// Cleared before the check so that UIHandle is the only thing that can set it again.
		mConfig.haveNewSoft = false;
		UmengTools.unAutoCheckUpdate(this, softUpdateListener);
	}

	private UmengUpdateListener softUpdateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateCode,
				UpdateResponse updateResponse) {
			// Only code 0 shows the update dialog. Every code is then forwarded to UIHandle as the
			// message's what value.
			switch (updateCode) {
			case 0:
				UmengUpdateAgent.showUpdateDialog(MainActivity.this,
						updateResponse);
				break;
			}
			UIHandle.sendEmptyMessage(updateCode);
		}
	};

	/**
	 * Code 0 sets haveNewSoft and reveals newFlagView, which must exist in the current layout.
	 * Codes 1 to 3 clear the flag, and any other code leaves it unchanged.
	 */
	private Handler UIHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mConfig.haveNewSoft = true;
				findViewById(R.id.newFlagView).setVisibility(View.VISIBLE);
				break;
			case 1:
				mConfig.haveNewSoft = false;
				break;
			case 2:
				mConfig.haveNewSoft = false;
				break;
			case 3:
				mConfig.haveNewSoft = false;
				break;
			}
		};
	};

	/**
	 * Confirming finishes the activity. The key listener cancels the dialog on back and consumes
	 * that key, and returns false for all other keys.
	 */
	private void showNetErrorDialog() {
		InfoDialog
				.showCustomDialog(this,
						"软件启动失败",
						"网络异常,无法正常使用QT,请检查网络后重试。",
						"确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// 结束应用
								MainActivity.this.finish();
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
	}

	/**
	 * Same dialog behaviour as the network error, with the SIM message.
	 */
	private void showNoSimDialog() {
		InfoDialog.showCustomDialog(this, "软件启动失败",
				"抱歉，您没有插入sim，或者插入的sim卡为无效卡，无法正常使用。", "确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 结束应用
						MainActivity.this.finish();
					}
				}, new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						boolean res = false;
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.cancel();
							res = true;
						}
						return res;
					}

				});
	}

	/**
	 * Fills global settings before anything reads them. The version name and channel overwrite
	 * their defaults only when non-empty, and exceptions are logged so that the defaults are kept.
	 */
	private void config() {
		// url配置
		UrlUtils.setUrlHeader(Utils.loadProperties(this).getProperty(
				"urlHeader", ""));
		// 记录初次启动时间
		mConfig.startTime = System.currentTimeMillis();
		// 获取版本号
		try {
			String tmpSoftVersion = Utils.getVersionName(this);
			if (!StringUtils.isEmpty(tmpSoftVersion)) {
				mConfig.softVersion = tmpSoftVersion;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取友盟渠道
		try {
			String tmpUmengChannel = Utils.getUmengChannel(this);
			if (!StringUtils.isEmpty(tmpUmengChannel)) {
				mConfig.umengChannel = tmpUmengChannel;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 获取 当前屏幕大小
		DisplayMetrics metric = Utils.getDisplayMetrics(this);
		if (metric != null) {
			mConfig.Width = metric.widthPixels;
			mConfig.Height = metric.heightPixels;
		}

		initImageLoader(this);
	}

	/**
	 * Loader threads run two steps below normal priority, memory keeps one size per image, disk
	 * cache names are MD5 hashes, and queued tasks run last-in-first-out so the newest requests
	 * load first.
	 */
	private void initImageLoader(Context context) {

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

	}

	// 释放数据
	private void releaseObject() {
		// 释放 contact
		if (contactView != null) {
			contactView.unRegisterBroadcast();
			contactView.releaseObject();
			contactView = null;
		}
		// 释放 ring
		if (ringView != null) {
			ringView.unRegisterBroadcast();
			ringView.releaseObject();
			ringView = null;
		}
		// 释放 mall
		if (mallView != null) {
			mallView.releaseObject();
			mallView = null;
		}

		if (TmallView != null) {
			TmallView.releaseObject();
			TmallView = null;
		}

		// 释放主界面
		NItemList = null;
		configData = null;
		metric = null;
		contactBtn = null;
		mColorRingBtn = null;
		mSuggestBtn = null;
		settingBtn = null;
		quitBtn = null;
		inflater = null;
		scrollView = null;
		leftView = null;
		rightView = null;
		holderLayout = null;
		virImage = null;

		// 释放各个子页面
		contactLayout = null;
		ringLayout = null;
		feedBackLayout = null;
		aboutLayout = null;
		feedBackView = null;
		settingView = null;

		// 注册页面视图
		registerView = null;
	}

}
