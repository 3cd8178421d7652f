/*
 * Singleton registry of contact lists, with one BaseModel per Model_TYPE: phone contacts, a Qt
 * list, search results, and a derived list with one entry per phone number. The phone, Qt and
 * search models are created along with the singleton. The per-number list is built on request from
 * the phone model and then cached while it is non-empty. Callers fetch a list with getContactModel
 * and cast it to the subclass they need. releaseObject releases every list and drops the
 * singleton, so the next getInstance starts empty.
 */
package com.a8.model;

import com.a8.data.ContactData;

public class ContactModel extends BaseModel {
    /**
     * Declaration order matters, because EnumToIndex and getEnumByIndex map types to their
     * positions.
     */
    public static enum Model_TYPE {
        PHONE_MODEL, QT_MODEL, SEARCH_MODEL, PHONE_MODEL_OF_BASENUM
    };

    /**
     * For example, QT_MODEL gives 1. A value not found, such as null, gives 0, which cannot be
     * told apart from PHONE_MODEL.
     */
    public static int EnumToIndex( Model_TYPE modelType ) {
        Model_TYPE[] modelTyeps = Model_TYPE.values();
        for ( int i = 0; i < modelTyeps.length; i++ ) {
            if ( modelTyeps[ i ] == modelType ) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns null for an index of 4 or more, 4 being the number of types.
     */
    public static Model_TYPE getEnumByIndex( int index ) {
        Model_TYPE[] modelTyeps = Model_TYPE.values();
        return modelTyeps.length > index ? modelTyeps[ index ] : null;
    }

    private static ContactModel instance;

    private ContactOfPhoneModel contactOfPhoneModel;
    private ContactOfQtModel contactOfQtModel;
    private ContactOfSearchModel contactOfSearchModel;
    /**
     * Null until the per-number list is first requested.
     */
    private BaseModel contactModelOfBaseNum;

    private ContactModel() {
        tag = "DataModel";
        contactOfPhoneModel = new ContactOfPhoneModel();
        contactOfQtModel = new ContactOfQtModel();
        contactOfSearchModel = new ContactOfSearchModel();
    }

    public static ContactModel getInstance() {
        if ( instance == null ) {
            instance = new ContactModel();
        }
        return instance;
    }

    /**
     * Returns null for a null type, or for a list this object has already released.
     */
    public BaseModel getContactModel( Model_TYPE type ) {
        BaseModel model = null;
        if ( type == Model_TYPE.PHONE_MODEL ) {
            model = contactOfPhoneModel;
        } else if ( type == Model_TYPE.QT_MODEL ) {
            model = contactOfQtModel;
        } else if ( type == Model_TYPE.SEARCH_MODEL ) {
            model = contactOfSearchModel;
        } else if ( type == Model_TYPE.PHONE_MODEL_OF_BASENUM ) {
            getContactModelOfBaseNum();
            model = contactModelOfBaseNum;
        }
        return model;
    }

    // 转出一份一个号码对应一份名字的完整数据集合
    private void getContactModelOfBaseNum() {
        // Rebuilt only when it is absent or empty; once filled, it is not refreshed when the phone
        // model changes later. For example, a contact with numbers A and B becomes two entries
        // that share name, photo and pinyin, and only the entry for A keeps the group label.
        if ( contactModelOfBaseNum == null || contactModelOfBaseNum.Count() < 1 ) {
            contactModelOfBaseNum = new BaseModel();
            if ( contactOfPhoneModel != null ) {
                ContactData tmpData;
                for ( int i = 0; i < contactOfPhoneModel.Count(); i++ ) {
                    tmpData = (ContactData) contactOfPhoneModel.GetData( i );
                    if ( tmpData != null ) {
                        for ( int j = 0; j < tmpData.getPhoneNumCount(); j++ ) {
                            // The contact id and version list are not copied into the per-number
                            // entries.
                            ContactData newContactData = new ContactData();
                            newContactData.setContactName( tmpData.getContactName() );
                            newContactData.setPhotoId( tmpData.getPhotoId() );
                            newContactData.setPinyin( tmpData.getPinyin() );
                            newContactData.AddPhoneNum( tmpData.GetPhoneNum( j ) );
                            // 分组标签只保留在该联系人的第一个号码上
                            if ( tmpData.isLabel() && j == 0 ) {
                                newContactData.setLabel( true );
                                newContactData.setLabelText( tmpData.getLabelText() );
                            }
                            contactModelOfBaseNum.AddData( newContactData );
                        }
                    }
                }
            }
        }
    }

    @Override
    public void releaseObject() {
        if ( contactOfPhoneModel != null ) {
            contactOfPhoneModel.releaseObject();
            contactOfPhoneModel = null;
        }
        if ( contactOfQtModel != null ) {
            contactOfQtModel.releaseObject();
            contactOfQtModel = null;
        }
        if ( contactOfSearchModel != null ) {
            contactOfSearchModel.releaseObject();
            contactOfSearchModel = null;
        }
        if ( contactModelOfBaseNum != null ) {
            contactModelOfBaseNum.releaseObject();
            contactModelOfBaseNum = null;
        }
        instance = null;
    }
}
