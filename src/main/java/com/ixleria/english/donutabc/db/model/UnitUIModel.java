/*
 * Display data for a course unit that is passed between screens as a Parcelable. The constructor
 * fills in the fixed details, and state is changed through setState as the unit moves from locked,
 * through downloading, to enterable. writeToParcel and CREATOR must write and read the twelve
 * fields in the same order and with the same types, because a Parcel carries no field names.
 */
package com.ixleria.english.donutabc.db.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程单元的界面信息（级别、单元、名称、图标、步骤数）；state 为界面状态：
 * 0 未解锁，1 已解锁未下载，2 等待下载，3 下载中，4 可以进入<br>
 * 通过 Intent 传给单元页面，所以实现 Parcelable
 */
public class UnitUIModel implements Parcelable {

    private int id;
    private int level;
    private int unit;
    private String unitNameEN;
    private String unitNameCH;
    private String describe;
    private String tip;
    private String icon;
    private String pic;
    private int bgid;
    private int setpNumber;
    /**
     * Neither constructor sets it, so a new instance starts at 0, the locked state.
     */
    private int state;

    public UnitUIModel() {
    }

    public UnitUIModel(int level, int unit, String unitNameEN, String unitNameCH, String describe, String tip,
                       String icon, String pic, int bgid, int setpNumber) {
        this.level = level;
        this.unit = unit;
        this.unitNameEN = unitNameEN;
        this.unitNameCH = unitNameCH;
        this.describe = describe;
        this.tip = tip;
        this.icon = icon;
        this.pic = pic;
        this.bgid = bgid;
        this.setpNumber = setpNumber;
    }

    public int getLevel() {
        return level;
    }

    public int getUnit() {
        return unit;
    }

    public String getUnitNameEN() {
        return unitNameEN;
    }

    public String getUnitNameCH() {
        return unitNameCH;
    }

    public String getDescribe() {
        return describe;
    }

    public String getTip() {
        return tip;
    }

    public String getIcon() {
        return icon;
    }

    public String getPic() {
        return pic;
    }

    public int getBgid() {
        return bgid;
    }

    public int getSetpNumber() {
        return setpNumber;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format: id, level, unit, six strings, bgid, setpNumber,
        // state. A new field must be read at the same position in createFromParcel.
        dest.writeInt(id);
        dest.writeInt(level);
        dest.writeInt(unit);
        dest.writeString(unitNameEN);
        dest.writeString(unitNameCH);
        dest.writeString(describe);
        dest.writeString(tip);
        dest.writeString(icon);
        dest.writeString(pic);
        dest.writeInt(bgid);
        dest.writeInt(setpNumber);
        dest.writeInt(state);
    }

    public static final Creator<UnitUIModel> CREATOR = new Creator<UnitUIModel>() {
        @Override
        public UnitUIModel createFromParcel(Parcel in) {
            // Each read mirrors one write in writeToParcel. The nested anonymous class can assign
            // the private fields directly.
            UnitUIModel m = new UnitUIModel();
            m.id = in.readInt();
            m.level = in.readInt();
            m.unit = in.readInt();
            m.unitNameEN = in.readString();
            m.unitNameCH = in.readString();
            m.describe = in.readString();
            m.tip = in.readString();
            m.icon = in.readString();
            m.pic = in.readString();
            m.bgid = in.readInt();
            m.setpNumber = in.readInt();
            m.state = in.readInt();
            return m;
        }

        @Override
        public UnitUIModel[] newArray(int size) {
            // Used by Parcel when it reads arrays; every slot starts as null.
            return new UnitUIModel[size];
        }
    };
}
