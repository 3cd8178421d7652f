/*
 * Builds the contact card ring list: rows with a phone number come first, then rows with
 * recommended tones. A number row shows the tone stored for that number in ContactData, or a
 * status message, while a recommendation row shows its own toneInfo. Both go through dealRingView,
 * which draws the shared ring view with RingAdapterUtils and adds position-tagged buy and present
 * buttons. onClick decodes the tag into a position and sends the click to the player, the purchase
 * helper or the owning fragment. The fragment pushes the playing state through notifyData and the
 * recommendation loading state through onLoadingStateChange.
 */
package com.a8.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.a8.data.ContactData;
import com.a8.data.FriendToneInfo;
import com.a8.data.PersonalCardRingListData;
import com.a8.data.ToneInfo;
import com.a8.interfaces.OnLoadingStateListener;
import com.a8.qingting.R;
import com.a8.request.http.RecomendRandomRingModel;
import com.a8.utils.ColorRingUtilsOfBuy;
import com.a8.utils.Player;
import com.a8.utils.RingAdapterUtils;
import com.a8.utils.ViewUtils;
import com.a8.view.PersonalCardRingFragment;
import com.a8.viewcache.PersonCardItemCache;
import com.a8.viewcache.PresentRingItemCache;

import java.util.List;

/*
 * 联系人资料卡中铃声列表数据适配器
 * */
public class PersonalCardRingAdapter extends BaseAdapter implements OnLoadingStateListener, View.OnClickListener 
{
	
	/**
	 * Added to the row position; onClick passes the tag to RingAdapterUtils.getPositionByTag to
	 * get the position back.
	 */
	private final String BUY_BUTTON_TAG = "@buyButton";
	private final String PRESENT_BUTTON_TAG = "@presentButton";
	
	/** list总数据 */
	private List<PersonalCardRingListData> listDataArray;

	private PersonalCardRingFragment caller;
	
	private Activity activity;
	
	/**
	 * Both counts are set once in the constructor and are not updated if the list changes later.
	 * The backgrounds, dividers and click handling assume number rows occupy positions below
	 * phoneNums.
	 */
	private int phoneNums = 0;// 通讯录里的铃声数量
	
	private int recomRingNum = 0;// 推荐的铃声数量
	
	private Player palyer;
	private String curPalyRingId;			//当前播放的铃声id
	private int curPlayState;				//当前播放的铃声状态,0正在播放，1暂停播放，2停止播放，3缓冲，4播放失败。
	
	private ContactData contactData;
	
	LayoutInflater inflater;

	private ColorRingUtilsOfBuy buyRing;//彩铃购买和赠送类
	
	public PersonalCardRingAdapter(PersonalCardRingFragment caller,Activity activity, LayoutInflater inflater,Player p,List<PersonalCardRingListData> listData,ContactData data) 
	{
		this.caller = caller;
		this.activity = activity;
		this.inflater = inflater;
		this.palyer = p;
		this.listDataArray = listData;
		this.contactData = data;
		// An entry with a num counts as a number row even if it also has a toneInfo. Null entries,
		// and entries with neither, count in neither total. Example: [num, num, tone] gives
		// phoneNums 2 and recomRingNum 1.
		if(listData != null)
		{
			for(int i=0;i<listData.size();i++)
			{
				PersonalCardRingListData t = listData.get(i);
				if(t != null && t.num != null)
					phoneNums++;
				else if(t != null && t.toneInfo != null)
					recomRingNum++;
			}
		}
	}

	@Override
	public int getCount() 
	{
		return listDataArray == null ? 0 : listDataArray.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return listDataArray != null && position<listDataArray.size() ? 
				listDataArray.get(position) : null;
	}

	@Override
	public long getItemId(int position) 
	{
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{	
		
		View itemview = convertView;
		PersonCardItemCache viewCache;
		if(itemview == null)
		{
			itemview = inflater.inflate(R.layout.person_card_expandable_list_item, null);
			viewCache = new PersonCardItemCache(itemview);
			itemview.setTag(viewCache);
		}
		else
		{
			viewCache = (PersonCardItemCache)itemview.getTag();
		}
		PersonalCardRingListData item = (PersonalCardRingListData) getItem(position);
		if(item != null)
		{
			
			// 显示分割线的层
			if( item.labShow == true)
			{
				viewCache.getLabelLayout().setVisibility(View.VISIBLE);
				if(item.num != null)
				{
					viewCache.getLabelText().setText(R.string.ringViewCurRingLabelText);//当前彩铃标签
					viewCache.getChangeBtnLayout().setVisibility(View.GONE);
				}
				else
				{
					viewCache.getLabelText().setText(R.string.recomendLabelText);//推荐彩铃标签
					viewCache.getChangeBtnLayout().setVisibility(View.VISIBLE);
					//推荐彩铃更换按钮状态显示，loading状态不能更换彩铃
					if(isGetRecomRingRuning)
					{
						ViewUtils.showLoading(viewCache.getRecomendRingLoading(),activity);
						viewCache.getChangeRingBtn().setVisibility(View.INVISIBLE);
					}
					else
					{
						ViewUtils.hideLoading(viewCache.getRecomendRingLoading());
						viewCache.getChangeRingBtn().setVisibility(View.VISIBLE);
					}
						
				}
				
				// A header row that is its section's only row gets the full background, e.g.
				// phoneNums 1 at position 0, or a single recommended row after the numbers. Other
				// headers get the top-rounded background.
				if (this.phoneNums == 1 && position == 0) 
				{
					viewCache.getItemLayout().setBackgroundResource(R.drawable.person_card_expandable_list_item_bg);
				}
				// 只有推荐一个铃声 并且已经开始显示铃声的时候
				else if (this.recomRingNum == 1 && position > 0) {
					viewCache.getItemLayout().setBackgroundResource(R.drawable.person_card_expandable_list_item_bg);
				} else 
				{
					viewCache.getItemLayout().setBackgroundResource(R.drawable.person_card_expandable_list_item_bg_up);
				}
			}
			else
			{
				// A non-header row that ends the number section or the whole list gets the bottom
				// background, and the rest get the middle one. Example: phoneNums 3 and count 5
				// puts the bottom background on positions 2 and 4.
				if (position == this.phoneNums - 1 || position == getCount() - 1) 
				{
					viewCache.getItemLayout().setBackgroundResource(R.drawable.person_card_expandable_list_item_bg_down);
				} 
				else 
				{
					viewCache.getItemLayout().setBackgroundResource(R.drawable.person_card_expandable_list_item_bg_middle);
				}
				viewCache.getLabelLayout().setVisibility(View.GONE);
			}
			
			
			
			if ( item.num != null ) 
			{
				viewCache.getExpandBtn().setVisibility(View.VISIBLE);
				viewCache.getPhoneNum().setText(item.num);
				viewCache.getRecommendRing().setVisibility(View.GONE);
				// The tone is taken from the FriendToneInfo stored for this number. Without one,
				// the hint shows a loading text while no info exists yet, or the info's result
				// message.
				ToneInfo toneInfo = getToneInfoByNum(item.num);
				if (toneInfo != null)
				{
					viewCache.getFriendRing().setVisibility(View.VISIBLE);
					viewCache.getFriendRingHintText().setVisibility(View.GONE);
					dealRingView(viewCache.getPresentRingItemCacheOfFriend(), curPalyRingId, curPlayState, toneInfo, this, position,activity);
				}
				else 
				{
					viewCache.getFriendRing().setVisibility(View.GONE);
					viewCache.getFriendRingHintText().setVisibility(View.VISIBLE);
					FriendToneInfo friendToneInfo = getFriendToneInfo(item.num);
					if (friendToneInfo == null)
						viewCache.getFriendRingHintText().setText("正在获取彩铃信息...");
					else {
						viewCache.getFriendRingHintText().setText(friendToneInfo.getResMsg()+"");
					}
				}

			}
			else
			{
				viewCache.getExpandBtn().setVisibility(View.GONE);
				viewCache.getRecommendRing().setVisibility(View.VISIBLE);
				dealRingView(viewCache.getPresentRingItemCacheOfRecommend(), curPalyRingId, curPlayState, item.toneInfo, this, position,activity);
			}

			// Hides the divider under the last row of each section.
			if (position == getCount() -1 || position == this.phoneNums -1) {
				itemview.findViewById(R.id.divider).setVisibility(View.GONE);
			} else {
				itemview.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			}
			// The listener is set on every row, but the change button is visible only in the
			// recommendation header.
			viewCache.getChangeRingBtn().setOnClickListener(this);
		}
		
		

		return itemview;
	}
	
	private void dealRingView(PresentRingItemCache viewCache,String curPalyRingId,int curPlayState,ToneInfo toneInfo,View.OnClickListener clickListener,int position, Context mContext)
	{
		// RingAdapterUtils draws the shared ring views with the current play id and state. The buy
		// button then gets its position tag here.
		RingAdapterUtils.getView(viewCache, curPalyRingId, curPlayState, toneInfo, this, position, activity);
		viewCache.getBuyView().setTag(position + BUY_BUTTON_TAG);
        viewCache.getBuyView().setOnClickListener(this);
        
        //送铃声的按钮，//当前通讯录中的铃声不能赠送
        if(position >= this.phoneNums)
        {
        	viewCache.getPresentView().setVisibility(View.VISIBLE);
        	viewCache.getPresentView().setTag(position + PRESENT_BUTTON_TAG);
	        viewCache.getPresentView().setOnClickListener(this);
        }
        else
        	viewCache.getPresentView().setVisibility(View.INVISIBLE);
        
        // The free flag is shown only for a tone priced 0.
        if(toneInfo != null && toneInfo.getPrice() == 0)
        {
        	viewCache.getFreeFlag().setVisibility(View.VISIBLE);
        }
        else
        	viewCache.getFreeFlag().setVisibility(View.INVISIBLE);
	}
	
	private ToneInfo getToneInfoByNum(String num) {

		FriendToneInfo friendToneInfo = getFriendToneInfo(num);
		if (friendToneInfo != null) 
		{
			// Uses entry 0 of the friend info's data as the number's tone.
			return (ToneInfo) friendToneInfo.GetData(0);
		} 
		else {
			return null;
		}
	}

	private FriendToneInfo getFriendToneInfo(String num) 
	{
		FriendToneInfo friendToneInfo = null;
		
		if( contactData != null )
			friendToneInfo = contactData.getFriendToneInfo(num);
		
		return friendToneInfo;
	}

	@Override
	public void onClick(View v) 
	{
		// The change button reloads the shared recommendation model with true and then asks the
		// fragment to fetch recommendation data; both steps are skipped when there is no caller.
		if(v.getId() == R.id.changeRingBtn)
		{
			if(caller != null)
			{
				RecomendRandomRingModel.getInstance(activity).loadData(true);
				caller.getRecomRingData();
			}
		}
		else
		{
			Object objTag = v.getTag();
			if(objTag == null) return;
			
			String strTag = objTag.toString();
			
			String tmpPosi = RingAdapterUtils.getPositionByTag(strTag);
			int posi = Integer.parseInt(tmpPosi);
			PersonalCardRingListData item = (PersonalCardRingListData) getItem(posi);
			
			if(item == null)return;
			ToneInfo toneInfo = null;
			// For number rows, the tone is looked up again from contact data at click time;
			// recommendation rows use their own toneInfo. Clicks with no tone found are ignored.
			if(posi < this.phoneNums)
				toneInfo = getToneInfoByNum(item.num);
			else
				toneInfo = item.toneInfo;
			if(toneInfo == null) return;
			switch(v.getId())
			{
				case R.id.ringPlayBtn:
					playRing(toneInfo);
					break;
				case R.id.buyView:
					if(buyRing == null)
						buyRing = new ColorRingUtilsOfBuy(activity, true, null, true);
					buyRing.buy(toneInfo);
					break;
				case R.id.presentView:
					if(caller != null)
						caller.presentRingForAdapterCall(toneInfo);
					break;
				default:
					break;
			}
		}
	}
	
	private void playRing(ToneInfo tone)
	{
		palyer.autoFunc(activity, tone);
	}
	
	public void notifyData(String curPalyRingId,int curPlayState)
	{
		this.curPalyRingId = curPalyRingId;
		this.curPlayState = curPlayState;
		if(getCount() > 0)
			this.notifyDataSetChanged();
	}
	
	/**
	 * Written by onLoadingStateChange and read in getView to choose between the loading indicator
	 * and the change button.
	 */
	private boolean isGetRecomRingRuning = false;
	//初始化推荐信息Call back方法
	@Override
	public void onLoadingStateChange(boolean isLoading) 
	{
		isGetRecomRingRuning = isLoading;
		// Redraws only when loading starts. When loading ends nothing is redrawn here, so the
		// indicator stays until another notifyDataSetChanged, for example one from notifyData.
		if(getCount() > 0 && isGetRecomRingRuning)// 只在开始加载时刷新。
			this.notifyDataSetChanged();
	}
}
