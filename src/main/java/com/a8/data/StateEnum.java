/*
 * Maps the user status enumeration to everything the UI shows for it: drawable ids for five
 * different screens, a Chinese display name, a default timer value and share text. Conversions
 * between the enum, its ordinal index and its name string let a status be stored as an int or as
 * text and restored later. Every icon, name and timer lookup falls back to the DEFAULT result when
 * given null or a type without a branch, so callers get a usable value without checking first. All
 * methods are static and independent, with no shared state.
 */
package com.a8.data;

import com.a8.qingting.R;
import com.a8.utils.StringUtils;

public class StateEnum {
	/**
	 * Declaration order matters here because getEnumByIndex and EnumToIndex work on the position
	 * in values(). Inserting or reordering constants changes what any stored index decodes to.
	 */
	public enum STATE_TYPE{
		DEFAULT,	//标准
		BUSY,		//忙碌
		DRIVE,		//开车
		MEETING,	//会议
		WORK_OVERTIME,//加班
		REST,		//休息
		GET_TOGETHER,//聚会
		TEMPER,		//锻炼
		APPOINTMENT,//约会
		BORED,		//无聊
		FOR_COMFORT,//求安慰
	}
	/**
	 * 根据序号，获取对应状态枚举
	 * @param index
	 * @return
	 */
	public static STATE_TYPE getEnumByIndex(int index){
		// The index is the ordinal, so 0 gives DEFAULT and 3 gives MEETING. Any index of 11 or
		// more returns null rather than a constant, so callers must handle null.
		STATE_TYPE[] states = STATE_TYPE.values();
		return states.length > index ? states[index] : null;
	}
	
	/**
	 *	根据状态获取相应的图标ID
	 * @param type
	 * @return
	 */
	public static int getStateIconByEnum(STATE_TYPE type){
		// Starting from the default drawable means a null type, DEFAULT, or any constant without
		// its own branch all yield the default icon. The four methods below follow the same
		// pattern with their own drawable sets, so a new constant must be added to every one of
		// these chains or it quietly shows the default icon.
		int iconId = R.drawable.state_icon_of_default;
		if(type == null || type == STATE_TYPE.DEFAULT){
			iconId = R.drawable.state_icon_of_default;
		}else if(type == STATE_TYPE.BUSY){
			iconId = R.drawable.state_icon_of_busy;
		}else if(type == STATE_TYPE.DRIVE){
			iconId = R.drawable.state_icon_of_drive;
		}else if(type == STATE_TYPE.MEETING){
			iconId = R.drawable.state_icon_of_meetting;
		}else if(type == STATE_TYPE.WORK_OVERTIME){
			iconId = R.drawable.state_icon_of_work;
		}else if(type == STATE_TYPE.REST){
			iconId = R.drawable.state_icon_of_rest;
		}else if(type == STATE_TYPE.GET_TOGETHER){
			iconId = R.drawable.state_icon_of_get_together;
		}else if(type == STATE_TYPE.TEMPER){
			iconId = R.drawable.state_icon_of_sport;
		}else if(type == STATE_TYPE.APPOINTMENT){
			iconId = R.drawable.state_icon_of_appointment;
		}else if(type == STATE_TYPE.BORED){
			iconId = R.drawable.state_icon_of_boring;
		}else if(type == STATE_TYPE.FOR_COMFORT){
			iconId = R.drawable.state_icon_of_for_comfort;
		}
		
		return iconId;
	}
	
	/**
	 *	根据状态获取显示在个人名片中的图标ID
	 * @param type
	 * @return
	 */
	public static int getStateIconByEnumForPerCard(STATE_TYPE type){
		int iconId = R.drawable.person_card_of_default;
		// This is the same fallback rule as getStateIconByEnum, but it selects from the
		// person-card drawables. TEMPER maps to the sport image and WORK_OVERTIME to the work
		// image, as in every other table here.
		if(type == null || type == STATE_TYPE.DEFAULT){
			iconId = R.drawable.person_card_of_default;
		}else if(type == STATE_TYPE.BUSY){
			iconId = R.drawable.person_card_of_busy;
		}else if(type == STATE_TYPE.DRIVE){
			iconId = R.drawable.person_card_of_drive;
		}else if(type == STATE_TYPE.MEETING){
			iconId = R.drawable.person_card_of_meetting;
		}else if(type == STATE_TYPE.WORK_OVERTIME){
			iconId = R.drawable.person_card_of_work;
		}else if(type == STATE_TYPE.REST){
			iconId = R.drawable.person_card_of_rest;
		}else if(type == STATE_TYPE.GET_TOGETHER){
			iconId = R.drawable.person_card_of_get_together;
		}else if(type == STATE_TYPE.TEMPER){
			iconId = R.drawable.person_card_of_sport;
		}else if(type == STATE_TYPE.APPOINTMENT){
			iconId = R.drawable.person_card_of_appointment;
		}else if(type == STATE_TYPE.BORED){
			iconId = R.drawable.person_card_of_boring;
		}else if(type == STATE_TYPE.FOR_COMFORT){
			iconId = R.drawable.person_card_of_for_comfort;
		}
		
		return iconId;
	}
	
	/**
	 *	根据状态获取显示在联系人列表中的图标ID
	 * @param type
	 * @return
	 */
	public static int getStateIconByEnumForContactItem(STATE_TYPE type){
		int iconId = R.drawable.contact_item_of_default;
		// This is the contact-list variant; null and DEFAULT share the first branch, so the two
		// are indistinguishable in the result.
		if(type == null || type == STATE_TYPE.DEFAULT){
			iconId = R.drawable.contact_item_of_default;
		}else if(type == STATE_TYPE.BUSY){
			iconId = R.drawable.contact_item_of_busy;
		}else if(type == STATE_TYPE.DRIVE){
			iconId = R.drawable.contact_item_of_drive;
		}else if(type == STATE_TYPE.MEETING){
			iconId = R.drawable.contact_item_of_meetting;
		}else if(type == STATE_TYPE.WORK_OVERTIME){
			iconId = R.drawable.contact_item_of_work;
		}else if(type == STATE_TYPE.REST){
			iconId = R.drawable.contact_item_of_rest;
		}else if(type == STATE_TYPE.GET_TOGETHER){
			iconId = R.drawable.contact_item_of_get_together;
		}else if(type == STATE_TYPE.TEMPER){
			iconId = R.drawable.contact_item_of_sport;
		}else if(type == STATE_TYPE.APPOINTMENT){
			iconId = R.drawable.contact_item_of_appointment;
		}else if(type == STATE_TYPE.BORED){
			iconId = R.drawable.contact_item_of_boring;
		}else if(type == STATE_TYPE.FOR_COMFORT){
			iconId = R.drawable.contact_item_of_for_comfort;
		}
		
		return iconId;
	}
	
	/**
	 *	根据状态获取显示在界面标题中的图标ID
	 * @param type
	 * @return
	 */
	public static int getStateIconByEnumForTitle(STATE_TYPE type){
		int iconId = R.drawable.state_title_icon_of_default;
		if(type == null || type == STATE_TYPE.DEFAULT){
			iconId = R.drawable.state_title_icon_of_default;
		}else if(type == STATE_TYPE.BUSY){
			iconId = R.drawable.state_title_icon_of_busy;
		}else if(type == STATE_TYPE.DRIVE){
			iconId = R.drawable.state_title_icon_of_drive;
		}else if(type == STATE_TYPE.MEETING){
			iconId = R.drawable.state_title_icon_of_meetting;
		}else if(type == STATE_TYPE.WORK_OVERTIME){
			iconId = R.drawable.state_title_icon_of_work;
		}else if(type == STATE_TYPE.REST){
			iconId = R.drawable.state_title_icon_of_rest;
		}else if(type == STATE_TYPE.GET_TOGETHER){
			iconId = R.drawable.state_title_icon_of_get_together;
		}else if(type == STATE_TYPE.TEMPER){
			iconId = R.drawable.state_title_icon_of_sport;
		}else if(type == STATE_TYPE.APPOINTMENT){
			iconId = R.drawable.state_title_icon_of_appointment;
		}else if(type == STATE_TYPE.BORED){
			iconId = R.drawable.state_title_icon_of_boring;
		}else if(type == STATE_TYPE.FOR_COMFORT){
			iconId = R.drawable.state_title_icon_of_for_comfort;
		}
		
		return iconId;
	}
	
	/**
	 *	根据状态获取显示在修改状态界面的图标ID
	 * @param type
	 * @return
	 */
	public static int getStateIconByEnumForSetState(STATE_TYPE type){
		int iconId = R.drawable.set_state_of_default;
		// This is the set-state screen variant, with the same fallback to the default drawable for
		// null or unmatched types.
		if(type == null || type == STATE_TYPE.DEFAULT){
			iconId = R.drawable.set_state_of_default;
		}else if(type == STATE_TYPE.BUSY){
			iconId = R.drawable.set_state_of_busy;
		}else if(type == STATE_TYPE.DRIVE){
			iconId = R.drawable.set_state_of_drive;
		}else if(type == STATE_TYPE.MEETING){
			iconId = R.drawable.set_state_of_meetting;
		}else if(type == STATE_TYPE.WORK_OVERTIME){
			iconId = R.drawable.set_state_of_work;
		}else if(type == STATE_TYPE.REST){
			iconId = R.drawable.set_state_of_rest;
		}else if(type == STATE_TYPE.GET_TOGETHER){
			iconId = R.drawable.set_state_of_get_together;
		}else if(type == STATE_TYPE.TEMPER){
			iconId = R.drawable.set_state_of_sport;
		}else if(type == STATE_TYPE.APPOINTMENT){
			iconId = R.drawable.set_state_of_appointment;
		}else if(type == STATE_TYPE.BORED){
			iconId = R.drawable.set_state_of_boring;
		}else if(type == STATE_TYPE.FOR_COMFORT){
			iconId = R.drawable.set_state_of_for_comfort;
		}
		
		return iconId;
	}

	/**
	 * 根据字符串获取状态枚举
	 * @param stateStr
	 * @return
	 */
	public static STATE_TYPE strToEnum(String stateStr){
		STATE_TYPE stType = null;
		STATE_TYPE[] states = STATE_TYPE.values();
		int i;
		// Matching uses the enum's toString, which is the constant name. So "DRIVE" returns DRIVE,
		// while "drive", an unknown string or a null stateStr leaves stType null, because equals
		// is case-sensitive and false for null.
		for(i = 0 ; i<states.length ; i++){
			if(EnumToStr(states[i]).equals(stateStr)){
				stType = states[i];
				break;
			}
		}
		return stType;
	}
	// 将枚举转换为字符串
	public static String EnumToStr(STATE_TYPE type){
		// An enum's toString gives its constant name, the exact form strToEnum compares against,
		// so the two methods invert each other.
		return type.toString();
	}
	// 将枚举转换为序号，找不到时返回0
	public static int EnumToIndex(STATE_TYPE type){
		STATE_TYPE[] states = STATE_TYPE.values();
		int i;
		for(i = 0 ; i<states.length ; i++){
			if(states[i] == type){
				return i;
			}
		}
		// The only argument never found in values() is null, so null converts to 0, the same index
		// as DEFAULT. After conversion the two cannot be told apart.
		return 0;
	}

	/**
	 * 返回 name
	 * @param type
	 * @return
	 */
	public static String getNameByStateEnum(STATE_TYPE type){
		// A null or unmatched type keeps this DEFAULT label, matching the fallback of the icon
		// lookups.
		String name = "标准";
		if(type == STATE_TYPE.DEFAULT){
			name = "标准";
		}else if(type == STATE_TYPE.BUSY){
			name = "忙碌";
		}else if(type == STATE_TYPE.DRIVE){
			name = "开车";
		}else if(type == STATE_TYPE.MEETING){
			name = "会议";
		}else if(type == STATE_TYPE.WORK_OVERTIME){
			name = "加班";
		}else if(type == STATE_TYPE.REST){
			name = "休息";
		}else if(type == STATE_TYPE.GET_TOGETHER){
			name = "聚会";
		}else if(type == STATE_TYPE.TEMPER){
			name = "锻炼";
		}else if(type == STATE_TYPE.APPOINTMENT){
			name = "约会";
		}else if(type == STATE_TYPE.BORED){
			name = "无聊";
		}else if(type == STATE_TYPE.FOR_COMFORT){
			name = "求安慰";
		}
		
		return name;
	}
	
	/**
	 * 获取定时时间
	 * @param type
	 * @return
	 */
	public static Long getDefTime(STATE_TYPE type){
		// Each type has a fixed preset, for example 3600 for DRIVE and 28800 for REST. The value
		// -1 is kept for DEFAULT and is also what a null or unmatched type gets, so a negative
		// result marks a type with no preset. The result is a boxed Long, so compare it with
		// equals or unbox it rather than using ==.
		Long initTime = -1L;
		if(type == STATE_TYPE.DEFAULT){
			initTime = -1L;
		}else if(type == STATE_TYPE.BUSY){
		 	initTime = 10800L;
		}else if(type == STATE_TYPE.DRIVE){
		 	initTime = 3600L;
		}else if(type == STATE_TYPE.MEETING){
		 	initTime = 3600L;
		}else if(type == STATE_TYPE.WORK_OVERTIME){
		 	initTime = 3600L;
		}else if(type == STATE_TYPE.REST){
		 	initTime = 28800L;
		}else if(type == STATE_TYPE.GET_TOGETHER){
		 	initTime = 7200L;
		}else if(type == STATE_TYPE.TEMPER){
		 	initTime = 3600L;
		}else if(type == STATE_TYPE.APPOINTMENT){
		 	initTime = 18000L;
		}else if(type == STATE_TYPE.BORED){
		 	initTime = 3600L;
		}else if(type == STATE_TYPE.FOR_COMFORT){
		 	initTime = 14400L;
		}
		return initTime;
	}
	
	/**
	 * 获取状态铃声
	 * @param type
	 * @return
	 */
	public static String getDefRingState(STATE_TYPE type){
		return null;
	}
	
	/**
	 * 获取状态振动
	 * @param type
	 * @return
	 */
	public static String getDefVibrateState(STATE_TYPE type){
		return null;
	}
	
	/**
	 * 获取对应状态的分享文字内容
	 * @param type
	 * @param ringName
	 * @param link
	 * @return
	 */
	public static String getShareTextByStateEnum(STATE_TYPE type, String ringName, String link){
		// This initial text survives only when type is null or unmatched. Every listed type
		// replaces it with its own sentence before the common closing text is appended.
		String content = "标准";
		if(type == STATE_TYPE.DEFAULT){
			content = "我在#轻听#里更改了我的状态，哈哈~我现在有空吖~";
		}else if(type == STATE_TYPE.BUSY){
			content = "我在#轻听#里更改了我的状态，0_0我现在在忙，可能不方便接听您的电话，请谅解。";
		}else if(type == STATE_TYPE.DRIVE){
			content = "我在#轻听#里更改了我的状态，~bubu~我在开bubu车，可能不方便接听您的电话，请谅解。";
		}else if(type == STATE_TYPE.MEETING){
			content = "我在#轻听#里更改了我的状态，囧rz我在开会，可能不方便接听您的电话，请谅解。";
		}else if(type == STATE_TYPE.WORK_OVERTIME){
			content = "我在#轻听#里更改了我的状态，咳~我现在正在加班，有人和我一样苦逼的么？";
		}else if(type == STATE_TYPE.REST){
			content = "我在#轻听#里更改了我的状态，~zzZ~我在休息，可能不方便接听您的电话，请谅解。";
		}else if(type == STATE_TYPE.GET_TOGETHER){
			content = "我在#轻听#里更改了我的状态，^_^我在和朋友聚会，可能不方便接听您的电话，请谅解。";
		}else if(type == STATE_TYPE.TEMPER){
			content = "我在#轻听#里更改了我的状态，哼哼哈嘿~我在锻炼，可能不方便接听您的电话，请谅解。";
		}else if(type == STATE_TYPE.APPOINTMENT){
			content = "我在#轻听#里更改了我的状态，\u5692\u5692\u5692~我在和另一半约会！可能不方便接听您的电话，请谅解。";
		}else if(type == STATE_TYPE.BORED){
			content = "我在#轻听#里更改了我的状态，我现在有点无聊，亲们有活动么？";
		}else if(type == STATE_TYPE.FOR_COMFORT){
			content = "我在#轻听#里更改了我的状态，555~我现在心情不好，求安慰吖！";
		}
		
		// With an empty ring name the ring sentence is left out; otherwise the name is placed
		// inside the title brackets, so ringName "X" adds "我现在的状态彩铃是《X》。". In both branches link
		// is concatenated directly between the question sentence and the fixed closing text.
		if(StringUtils.isEmpty(ringName)){
			content += "状态总在变，你此时的状态又是怎样？" + link + " 轻松设置自己的生活状态http://share.example";
		}else{
			content += "我现在的状态彩铃是《" + ringName + "》。" + "状态总在变，你此时的状态又是怎样？" + link + " 轻松设置自己的生活状态http://share.example";
		}
		
		return content;
	}
}
