/*
 * Row model for a locally saved picture book, with fields copied from a server record; objId links
 * the row back to that record. MyPicturePookDBControl sorts by orderNumber, filters on isTuiJian 5
 * and replaces rows by objId, so those three fields decide how rows are read and saved. Several
 * fields, such as lock, price, isLimitFree and the two zip paths, have only setters here.
 */
package com.ixleria.english.donutabc.db.model;

/**
 * 本地保存的绘本信息（取自服务器的绘本记录），objId 为服务器记录的 objectId
 */
public class MyPictureBookDBModel {

    private int id;
    /**
     * Key that savePictureBook uses to find and delete an earlier copy of the same book before
     * inserting this one.
     */
    private String objId;
    private int lock;
    private boolean share;
    private boolean show;
    private String name;
    private String title;
    private int orderNumber;
    private String audioZip;
    private String imgZip;
    private String typeTag;
    private String ageTag;
    private String describe;
    private String image;
    private int isLimitFree;
    private int price;
    /**
     * getTuijian5 selects a row only when this equals 5.
     */
    private int isTuiJian;

    public MyPictureBookDBModel() {
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setAudioZip(String audioZip) {
        this.audioZip = audioZip;
    }

    public void setImgZip(String imgZip) {
        this.imgZip = imgZip;
    }

    public void setTypeTag(String typeTag) {
        this.typeTag = typeTag;
    }

    public void setAgeTag(String ageTag) {
        this.ageTag = ageTag;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIsLimitFree(int isLimitFree) {
        this.isLimitFree = isLimitFree;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getIsTuiJian() {
        return isTuiJian;
    }

    public void setIsTuiJian(int isTuiJian) {
        this.isTuiJian = isTuiJian;
    }
}
