/*
 * Binds a list of ToneInfo items to the rows of the mall ring list, and sends row clicks to
 * playback, the detail screen or purchase. getView reuses each row's MallRingCache and tags every
 * clickable view with its position plus an '@' suffix. It draws the play button from the
 * curPalyRingId and curPlayState that the owner pushes in through notifyData. onClick strips the
 * suffix to get the position back, checks it against getCount, then acts on the view id.
 * isRankingList is fixed at construction and turns on numbered rank badges.
 */
package com.a8.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.a8.activity.MallRingInfoActivity;
import com.a8.data.BaseData;
import com.a8.data.ToneInfo;
import com.a8.qingting.R;
import com.a8.utils.ColorRingUtilsOfBuy;
import com.a8.utils.Player;
import com.a8.viewcache.MallRingCache;

import java.util.List;

/*
 * 商城铃声列表数据适配器
 * */
public class MallRingAdapter extends ArrayAdapter<BaseData> implements View.OnClickListener
{
	/**
	 * Each suffix is added to a row position to build a view tag, and getPositionByTag keeps only
	 * the text before the last '@'. Every suffix must therefore start with '@' and hold no other
	 * '@'. Example: the play button of row 3 gets "3@playButton", which parses back to "3".
	 */
	private final String BUY_BUTTON_TAG = "@buyButton";
	private final String PLAY_BUTTON_TAG = "@playButton";
	private final String ITEM_BUTTON_TAG = "@itemButton";
	private final String ITEM_RING_LOADING_TAG = "@itemRingLoading";
	
	private Player palyer;
	private boolean isRankingList;
	private Activity activity;
	private String curPalyRingId;			//当前播放的铃声id
	/**
	 * Compared only with the Player state constants in getView, and only while curPalyRingId is
	 * non-empty.
	 */
	private int curPlayState;				//当前播放的铃声状态,0正在播放，1暂停播放，2停止播放，3缓冲，4播放失败。
	/**
	 * Created on the first buy click and reused for every later purchase from this adapter.
	 */
	private ColorRingUtilsOfBuy buyRing;
	
	//构造函数
	public MallRingAdapter(Activity context, List<BaseData> listData, Player p, boolean isRankingList_para) 
    {
		
        // Resource id 0 is passed because getView inflates its own row layout and never uses
        // ArrayAdapter's default view.
        super(context, 0 , listData);
        palyer = p;
        isRankingList = isRankingList_para;
        activity = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) 
    {
        final Activity activity = (Activity) getContext();
        View rowView = convertView;
        MallRingCache viewCache = null;
        
        // A recycled row carries its MallRingCache in its tag, so child views are looked up only
        // when a row is first inflated.
        if (rowView == null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.mall_ring_list_item, null);
            viewCache = new MallRingCache(rowView);
            rowView.setTag(viewCache);
        }
        else
        {
            viewCache = (MallRingCache) rowView.getTag();
        }
        
        if(getCount() <= position)	return rowView;
        
        // Every item is cast to ToneInfo, so the list may only hold ToneInfo objects.
        final ToneInfo tone = (ToneInfo) getItem(position);
        if(tone == null) return rowView;
        
        viewCache.getRingPlayBtn().setTag(position+ PLAY_BUTTON_TAG);
        viewCache.getRingPlayBtn().setOnClickListener(this);
        viewCache.getRingLoading().setTag(position+ITEM_RING_LOADING_TAG);
        // Hide the spinner first, because a recycled row may still show one from another tone;
        // only the loading branch below shows it again.
        hideRingLoadingView(viewCache.getRingPlayBtn(),viewCache.getRingLoading());
        // Only the row whose tone id equals curPalyRingId shows the player state: the pause image
        // while playing, the spinner while loading, and the play image otherwise. With no current
        // id, every row shows the play image.
        if(this.curPalyRingId != null && !this.curPalyRingId.equals(""))
        {
        	if(!this.curPalyRingId.equals(tone.getToneID()))
        	{
        		viewCache.getRingPlayBtn().setImageResource(R.drawable.btn_play_un);
        	}
        	else if(this.curPlayState == Player.PLAY_STATE_OF_PLAYING)
	        {
	        	viewCache.getRingPlayBtn().setImageResource(R.drawable.pause);
	        }
        	else if(this.curPlayState == Player.PLAY_STATE_OF_PAUSE)
        	{
        		viewCache.getRingPlayBtn().setImageResource(R.drawable.btn_play_un);
        	}
        	else if(this.curPlayState == Player.PLAY_STATE_OF_STOP)
	        {
	        	viewCache.getRingPlayBtn().setImageResource(R.drawable.btn_play_un);
	        }
	        else if(this.curPlayState == Player.PLAY_STATE_OF_LOADING)
	        {
	        	showRingLoadingView(viewCache.getRingPlayBtn(), viewCache.getRingLoading());
	        }
	        else if(this.curPlayState == Player.PLAY_STATE_OF_ERROR)
	        {
	        	viewCache.getRingPlayBtn().setImageResource(R.drawable.btn_play_un);
	        }
        }
        else
        {
        	viewCache.getRingPlayBtn().setImageResource(R.drawable.btn_play_un);
        }
        
        // The item layout and buy view get position tags in the same way, so onClick can find the
        // tone for either of them.
        viewCache.getItemLayout().setTag(position + ITEM_BUTTON_TAG);
        viewCache.getItemLayout().setOnClickListener(this);
        viewCache.getMusicName().setText(tone.getToneName());
        viewCache.getMusicAritst().setText(tone.getSingerName());

        viewCache.getBuyView().setTag(position + BUY_BUTTON_TAG);
        viewCache.getBuyView().setOnClickListener(this);
        
        // Ranking lists show a 1-based rank, so position 0 shows "1". Ranks 1 to 5 (positions 0–4)
        // get the red badge and the rest get the gray one. The trend flag is hidden in both
        // branches.
        if(isRankingList)
        {
        	viewCache.getIndex().setVisibility(View.VISIBLE);
        	viewCache.getIndex().setText((position+1)+"");
        	if(position < 5)
        		viewCache.getIndex().setBackgroundResource(R.drawable.mall_ring_list_index_bg_red);
        	else
        		viewCache.getIndex().setBackgroundResource(R.drawable.mall_ring_list_index_bg_gray);
        	viewCache.getTrendFlagView().setVisibility(View.INVISIBLE);
        }
        else
        {
        	viewCache.getIndex().setVisibility(View.INVISIBLE);
        	viewCache.getTrendFlagView().setVisibility(View.INVISIBLE);
        }

        return rowView;
    }
	@Override
	public void onClick(View v)
	{
		Object objTag = v.getTag();
		// Views without a tag are ignored, as are clicks when no activity was supplied.
		if(objTag == null || activity == null) return;
		String strTag = objTag.toString();
		String tmpPosi = this.getPositionByTag(strTag);
		// The parsed position is checked against the current count before getItem, so a click that
		// lands while the list is changing cannot read past its end.
		if(getCount() <= Integer.parseInt(tmpPosi)) return;//防止在列表正变更时点击出现异常。
		ToneInfo toneInfo = (ToneInfo) getItem(Integer.parseInt(tmpPosi));
		switch(v.getId())
		{
			case R.id.ringPlayBtn:
				playRing(toneInfo);
				break;
			case R.id.itemLayout://列表条目
				// The tone is handed over through a static field on MallRingInfoActivity, so it
				// must be set before startActivity.
				MallRingInfoActivity.toneInfo = toneInfo;
				Intent intentRingInfo = new Intent();
				intentRingInfo.setClass(activity, MallRingInfoActivity.class);
				activity.startActivity(intentRingInfo);
				// The custom transition is applied straight after startActivity so that it is used
				// for this launch.
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.no_anim_out);
				break;
			case R.id.buyView:
				if(buyRing == null)
					buyRing = new ColorRingUtilsOfBuy(activity, true, null, true);
				buyRing.buy(toneInfo);
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * Returns the text before the last '@', e.g. "12@buyButton" gives "12". A null tag returns
	 * null, and a tag with no '@' makes substring throw, which is caught and also gives null.
	 */
	private String getPositionByTag(String strTag)
	{
		String retStr = null;
		try 
		{
			if(strTag == null) return retStr;
			int posi = strTag.lastIndexOf("@");
			retStr = strTag.substring(0,posi);
		} catch (Exception e) {
			retStr = null;
			e.printStackTrace();
		}
		
		return retStr;
	}
	
	private void playRing(ToneInfo tone)
	{
		palyer.autoFunc(activity, tone);
	}
	
	/**
	 * Stores the new playing id and state, then redraws only when the list has items, so the play
	 * buttons update on the next getView.
	 */
	public void notifyData(String curPalyRingId,int curPlayState)
	{
		this.curPalyRingId = curPalyRingId;
		this.curPlayState = curPlayState;
		if(getCount() > 0)
			this.notifyDataSetChanged();
	}
	/**
	 * INVISIBLE keeps the button's layout space, so the spinner takes its place without moving the
	 * row. The linear interpolator keeps the rotation speed constant.
	 */
	private void showRingLoadingView(View view,ImageView ringLoading)
	{
		
		view.setVisibility(View.INVISIBLE);
		ringLoading.setVisibility(View.VISIBLE);
		Animation rotate_rigth = AnimationUtils.loadAnimation(((Activity)getContext()), R.anim.btrote_right);
		LinearInterpolator lir = new LinearInterpolator();    
		rotate_rigth.setInterpolator(lir);
		ringLoading.startAnimation(rotate_rigth);
	}
	/**
	 * The animation is cleared before the view is hidden so that the spinner stops running on a
	 * row that has been reused.
	 */
	private void hideRingLoadingView(ImageButton ringPlayBtn,ImageView ringLoading)
	{
		ringPlayBtn.setVisibility(View.VISIBLE);
		ringLoading.clearAnimation();
		ringLoading.setVisibility(View.INVISIBLE);
	}
    
    
}
