/*
 * A list of BaseData shared by subclasses and created lazily on first use. The accessors treat a
 * null list as empty, and reads outside the valid range return null instead of throwing.
 */
package com.a8.model;

import com.a8.data.BaseData;

import java.util.ArrayList;

// 模型类的基类，包含了几个公共的方法
public class BaseModel {
    public String tag = "BaseModel";
    private ArrayList<BaseData> model = null;

    /**
     * Returns the live list, creating it if needed, so changes a caller makes change the model
     * itself.
     */
    public ArrayList<BaseData> getModelList() {
        if ( model == null ) {
            model = new ArrayList<BaseData>();
        }
        return model;
    }

    public int Count() {
        return model == null ? 0 : model.size();
    }

    public void AddData(BaseData baseData) {
        if ( model == null ) {
            model = new ArrayList<BaseData>();
        }
        model.add( baseData );
    }

    /**
     * When the list does not exist yet, the index is ignored. An index past the end appends: with
     * 3 items, index 5 adds the item at position 3.
     */
    public void AddData(BaseData baseData, int index) {
        if ( model == null ) {
            model = new ArrayList<BaseData>();
            model.add( baseData );
        } else {
            if ( index > Count() - 1 ) {
                model.add( baseData );
            } else {
                model.add( index, baseData );
            }
        }
    }

    /**
     * Returns null when the list is empty or the index falls outside 0..Count()-1.
     */
    public BaseData GetData(int index) {
        if ( Count() > 0 && Count() > index && index >= 0 ) {
            return model.get( index );
        }
        return null;
    }

    public void ClearData() {
        if ( model != null ) {
            model.clear();
        }
    }

    public void ClearDataByIndex(int index) {
        if ( model != null ) {
            if ( Count() > 0 && Count() > index ) {
                model.remove( index );
            }
        }
    }

    public void removeData( BaseData data ) {
        if ( model != null && data != null ) {
            model.remove( data );
        }
    }

    /**
     * Drops the list entirely; a later AddData or getModelList builds a new, empty one.
     */
    public void releaseObject() {
        if ( model != null ) {
            model.clear();
            model = null;
        }
    }
}
