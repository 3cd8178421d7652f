/*
 * Draws the list of ring tones a user can choose from. Each row shows the tone and singer names
 * cut to 10 characters, a play button or spinner driven by the last playback report, a free icon
 * when the tone is not bought, a check mark when the tone is curStateData's ring, and icons for
 * the user states that use the tone. The play button and the row layout share one click handler,
 * which reads the position back from a string tag and either plays the tone or hands it to the
 * activity. Playback reports arrive through notifyData, which stores them and redraws the list.
 */
package com.a8.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.a8.activity.SetColorRingActivity;
import com.a8.data.StateData;
import com.a8.data.StateEnum;
import com.a8.data.ToneInfo;
import com.a8.model.StateListModel;
import com.a8.model.UserModel;
import com.a8.qingting.R;
import com.a8.utils.ColorRingUtils;
import com.a8.utils.Player;
import com.a8.utils.Utils;
import com.a8.viewcache.ChoiceRingCache;

import java.util.List;

public class ChoiceRingAdapter extends ArrayAdapter<ToneInfo> implements View.OnClickListener {
	
	/**
	 * Suffixes joined to a row position to form view tags; the text before the last '@' is the
	 * position.
	 */
	private final String PLAY_BUTTON_TAG="@playButton";
	private final String ITEM_BUTTON_TAG="@itemButton";
	private final String ITEM_RING_LOADING_TAG="@itemRingLoading";

	/**当前播放的歌曲id*/
	private String curPalyRingId=null;
	/**当前播放的状态*/
	private int curPlayState;
	/**
	 * The activity that receives row choices and serves as the context for purchase checks, user
	 * data and the animation.
	 */
	private SetColorRingActivity father=null;
	private Player palyer=null;
	/**
	 * The state whose chosen ring gets the pressed check mark.
	 */
	private StateData curStateData=null;

	private ListView listView;


	public ChoiceRingAdapter(SetColorRingActivity context,  List<ToneInfo> ringList,ListView listView,StateData curState,Player player){
		super(context, 0, ringList);
		this.father=context;
		this.curStateData=curState;
		this.listView=listView;
		this.palyer=player;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity context=(Activity)getContext();
		View rowView = convertView;
		ChoiceRingCache viewCache=null;
		if (rowView == null) {
				rowView=context.getLayoutInflater().inflate(R.layout.chioce_ring_list_item, null);
				viewCache=new ChoiceRingCache(rowView);
				rowView.setTag(viewCache);
		}else{
				viewCache=(ChoiceRingCache)rowView.getTag();
		}
		
		/**指定位置内容填充*/
		ToneInfo toneInfo=(ToneInfo) getItem(position);
		if(toneInfo!=null){
			//设置播放按钮
			viewCache.getRingPlayBtn().setTag(new StringBuilder().append(position).append(PLAY_BUTTON_TAG).toString());
			viewCache.getRingPlayBtn().setOnClickListener(this);
			//loding
			viewCache.getRingLoading().setTag(new StringBuilder().append(position).append(ITEM_RING_LOADING_TAG).toString());
			// A recycled row may still show the spinner from another position, so reset it before
			// applying this row's state.
			hideRingLoadingView(viewCache.getRingPlayBtn(),viewCache.getRingLoading());
			//具体的状态
			if(curPalyRingId==null||curPalyRingId.equals("")){
				viewCache.getRingPlayBtn().setImageResource(R.drawable.btn_play_un);
			}else{
				if(!curPalyRingId.equals(toneInfo.getToneID())){//不是当前的歌曲
					viewCache.getRingPlayBtn().setImageResource(R.drawable.btn_play_un);
				}else{
					//当前播放状态
					if(curPlayState==Player.PLAY_STATE_OF_PLAYING){//播放中
						viewCache.getRingPlayBtn().setImageResource(R.drawable.pause);
					}else if(curPlayState==Player.PLAY_STATE_OF_PAUSE){
						viewCache.getRingPlayBtn().setImageResource(R.drawable.btn_play_un);
					}else if(curPlayState==Player.PLAY_STATE_OF_STOP){
						viewCache.getRingPlayBtn().setImageResource(R.drawable.btn_play_un);
					}else if(curPlayState==Player.PLAY_STATE_OF_LOADING){//加载中
						showRingLoadingView(viewCache.getRingPlayBtn(),viewCache.getRingLoading());							
					}else if(curPlayState==Player.PLAY_STATE_OF_ERROR){					
						viewCache.getRingPlayBtn().setImageResource(R.drawable.btn_play_un);
					}
				}
			}
			
			//Item点击
			viewCache.getItemLayout().setTag(new StringBuilder().append(position).append(ITEM_BUTTON_TAG).toString());
			viewCache.getItemLayout().setOnClickListener(this);
			
			//歌曲名称，歌手名称
			viewCache.getMusicName().setText(Utils.dealText(toneInfo.getToneName(), 10));
			viewCache.getMusicAritst().setText(Utils.dealText(toneInfo.getSingerName(), 10));
			//显示购买的图片
			if(toneInfo!=null&&ColorRingUtils.isBought(father,toneInfo.getToneID())){
				viewCache.getFreeIcon().setVisibility(View.GONE);
			}else{
				viewCache.getFreeIcon().setVisibility(View.VISIBLE);
			}
			
			//选择
			if(toneInfo!=null&& toneInfo.getToneID()!=null&&curStateData!=null&&toneInfo.getToneID().equals(curStateData.getCurStateRing())){
				viewCache.getCheckView().setImageResource(R.drawable.img_ringset_choose_pressed);
			}else{
				viewCache.getCheckView().setImageResource(R.drawable.img_ringset_choose_un);
			}
			
			//设置状态icon
			viewCache.getStateFlagView1().setVisibility(View.GONE);
			viewCache.getStateFlagView2().setVisibility(View.GONE);
			viewCache.getStateFlagViewMore().setVisibility(View.GONE);
			
			//设置当前状态的状态图片
			StateData curState=UserModel.getInstance(father).getUserData().getStateData(father);
			// The user's current state takes the first flag slot when its ring is this tone.
			if(curState.getCurStateRing()!=null&&curState.getCurStateRing().equals(toneInfo.getToneID())){
				viewCache.getStateFlagView1().setVisibility(View.VISIBLE);
				viewCache.getStateFlagView1().setImageResource(StateEnum.getStateIconByEnum(curState.getStateType()));
			}
		
			//设置其他状态的状态图片
			StateListModel stateList=UserModel.getInstance(father).getStateListModel();
			if(stateList!=null){
				for(int i=0;i<stateList.getCount();i++){
					StateData stateData=stateList.getItem(i);
					if(stateData!=null){
						// The current state is skipped here because it was already handled above.
						if(stateData.getStateType()==curState.getStateType()){//自己
							
						}else if(stateData.getCurStateRing()!=null&&stateData.getCurStateRing().equals(toneInfo.getToneID())){//同样的来电铃音
							// Other states using this tone fill slot 1, then slot 2. A third match
							// hides slot 2 and shows the "more" marker, and a fourth match
							// returns, since nothing is left to show. For example, matches A, B
							// and C end with A in slot 1 and the "more" marker.
							if(viewCache.getStateFlagView1().getVisibility()==View.GONE){
								viewCache.getStateFlagView1().setVisibility(View.VISIBLE);
								viewCache.getStateFlagView1().setImageResource(StateEnum.getStateIconByEnum(stateData.getStateType()));
							}else if(viewCache.getStateFlagView2().getVisibility()==View.GONE&&viewCache.getStateFlagViewMore().getVisibility()==View.GONE){
								viewCache.getStateFlagView2().setVisibility(View.VISIBLE);
								viewCache.getStateFlagView2().setImageResource(StateEnum.getStateIconByEnum(stateData.getStateType()));
							}else if(viewCache.getStateFlagView2().getVisibility()==View.VISIBLE&&viewCache.getStateFlagViewMore().getVisibility()==View.GONE){
								viewCache.getStateFlagView2().setVisibility(View.GONE);
								viewCache.getStateFlagViewMore().setVisibility(View.VISIBLE);
							}else{
								return rowView;
							}
						}
					}
				}
			}
		}
		return rowView;
	}
	
	
	@Override
	public void onClick(View v){
		//在有内容的情况下处理点击事件
		Object tagObject=v.getTag();
		if(tagObject!=null){
			// Both the play button and the row layout carry "<position>@suffix" tags, so one parse
			// serves both.
			String position=getPositionByTag(tagObject.toString());
			//在有内容的情况下处理点击事件

			if(getCount()>Integer.parseInt(position)){
				ToneInfo item=getItem(Integer.parseInt(position));
				// The view id, not the tag suffix, decides whether the tone is played or chosen.
				switch (v.getId()) {
				case R.id.ringPlayBtn:
						playRing(item);
					break;
				case R.id.itemLayout:
						father.choiceRing(item);
					break;
				default:
					break;
				}
			}
		}
	}
	
	
	/**
	 * 从带有TAG标记的tag中取出position
	 */
	private String getPositionByTag(String tag){
		// When the tag has no '@', lastIndexOf returns -1, substring throws, and the exception is
		// printed with null returned.
		String position=null;
		try {
			if(tag==null){
				return position;
			}
			int index=tag.lastIndexOf("@");
			position=tag.substring(0,index);
			return position;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return position;
	}
	
	
	private void playRing(ToneInfo toneInfo){
		// Passes the tone to the shared Player, which reports state changes back through
		// notifyData.
		palyer.autoFunc(father,toneInfo);
	}
	
	/**
	 * 播放状态变化回调函数
	 */
	public void notifyData(String musicId,int what){
		// what is compared against the Player.PLAY_STATE_* constants in getView. An empty list
		// skips the redraw.
		curPalyRingId=musicId;
		curPlayState=what;
		if(getCount()>0){
			notifyDataSetChanged();
		}
	}

	
	private void showRingLoadingView(View ringPlayBtn,ImageView ringLoading){
		// INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
		// while the spinner shows.
		ringPlayBtn.setVisibility(View.INVISIBLE);
		ringLoading.setVisibility(View.VISIBLE);
		Animation rotate_rigth=AnimationUtils.loadAnimation(father, R.anim.btrote_right);
		// A linear interpolator makes the spinner turn at a constant speed instead of easing in
		// and out.
		LinearInterpolator lir=new LinearInterpolator(); 
		rotate_rigth.setInterpolator(lir); 
		ringLoading.startAnimation(rotate_rigth); 
	}
	
	private void hideRingLoadingView(ImageButton ringPlayBtn,ImageView ringLoading){
		ringPlayBtn.setVisibility(View.VISIBLE);
		// Stop the rotation before hiding, so the view is not left animating while invisible.
		ringLoading.clearAnimation();
		ringLoading.setVisibility(View.INVISIBLE);
	}
	

}
