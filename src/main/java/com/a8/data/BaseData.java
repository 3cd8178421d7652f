package com.a8.data;

import com.a8.model.BaseModel;

/**
 * 数据类的基类。
 * Every data item carries BaseModel's surface (tag and the lazily created list), so an item such
 * as RecomRingData or FriendToneInfo can also hold its ToneInfo items.
 */
public class BaseData extends BaseModel
{
}
