/*
 * Describes a goods item: its names and icon, banner and description lists, trade rule, stock,
 * sale and trade time bounds, price, and entry conditions such as a VIP level and remaining
 * attempts. Each field is bound by @Expose and @SerializedName to a snake_case key and uses a
 * wrapper type, so a missing key reads as null. A list of DetailTab objects from tabs gives
 * per-tab view data that repeats some keys of the item itself. The class has only accessors and no
 * logic.
 */
package com.xiaomi.bbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Goods {
    @Expose
    @SerializedName("goods_id")
    private Integer goodsId;
    @Expose
    @SerializedName("trade_type")
    private Integer tradeType;
    @Expose
    @SerializedName("goods_show_name")
    private String goodsShowName;
    @Expose
    @SerializedName("goods_icon")
    private String goodsIcon;
    /**
     * goodsBanner and goodsDesc are lists of strings. Both stay null, not empty, when their keys
     * are absent.
     */
    @Expose
    @SerializedName("goods_banner")
    private List<String> goodsBanner;
    @Expose
    @SerializedName("goods_desc")
    private List<String> goodsDesc;
    @Expose
    @SerializedName("trade_rule")
    private String tradeRule;
    @Expose
    @SerializedName("goods_type")
    private Integer goodsType;
    @Expose
    @SerializedName("goods_name")
    private String goodsName;
    @Expose
    @SerializedName("third_code")
    private String thirdCode;
    @Expose
    @SerializedName("stock")
    private Integer stock;
    @Expose
    @SerializedName("goods_tips")
    private String goodsTips;
    /**
     * The four sale and trade time bounds are Integer, unlike the Long times in ForumExtraData.
     * Nothing here converts or compares them.
     */
    @Expose
    @SerializedName("sale_start_time")
    private Integer saleStartTime;
    @Expose
    @SerializedName("sale_end_time")
    private Integer saleEndTime;
    @Expose
    @SerializedName("trade_start_time")
    private Integer tradeStartTime;
    @Expose
    @SerializedName("trade_end_time")
    private Integer tradeEndTime;
    @Expose
    @SerializedName("trade_way")
    private Integer tradeWay;
    /**
     * The price is a Float and may be null. Unboxing it for arithmetic without a check throws
     * NullPointerException.
     */
    @Expose
    @SerializedName("trade_price")
    private Float tradePrice;
    @Expose
    @SerializedName("display_order")
    private Integer displayOrder;
    @Expose
    @SerializedName("need_address")
    private Integer needAddress;
    /**
     * The allow_vip_level key lands in limitVip, whose accessors are getLimitVip and setLimitVip.
     */
    @Expose
    @SerializedName("allow_vip_level")
    private Integer limitVip;
    @Expose
    @SerializedName("join_num")
    private Integer joinNum;
    @Expose
    @SerializedName("left_times")
    private Integer leftTimes;
    /**
     * qualifiedStatus is stored as the raw Integer from the server, and no method here reads
     * meaning into it.
     */
    @Expose
    @SerializedName("qualified_status")
    private Integer qualifiedStatus;

    /**
     * The tabs key maps to detailTabs. getDetailTabs returns null when tabs is absent.
     */
    @Expose
    @SerializedName("tabs")
    private List<DetailTab> detailTabs;

    public Integer getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Integer goodsId) {
        this.goodsId = goodsId;
    }

    public Integer getTradeType() {
        return tradeType;
    }

    public void setTradeType(Integer tradeType) {
        this.tradeType = tradeType;
    }

    public String getGoodsShowName() {
        return goodsShowName;
    }

    public void setGoodsShowName(String goodsShowName) {
        this.goodsShowName = goodsShowName;
    }

    public String getGoodsIcon() {
        return goodsIcon;
    }

    public void setGoodsIcon(String goodsIcon) {
        this.goodsIcon = goodsIcon;
    }

    public List<String> getGoodsBanner() {
        return goodsBanner;
    }

    public void setGoodsBanner(List<String> goodsBanner) {
        this.goodsBanner = goodsBanner;
    }

    public List<String> getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(List<String> goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getTradeRule() {
        return tradeRule;
    }

    public void setTradeRule(String tradeRule) {
        this.tradeRule = tradeRule;
    }

    public Integer getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(Integer goodsType) {
        this.goodsType = goodsType;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getThirdCode() {
        return thirdCode;
    }

    public void setThirdCode(String thirdCode) {
        this.thirdCode = thirdCode;
    }

    public Integer getStock() {
        return stock;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
    }

    public String getGoodsTips() {
        return goodsTips;
    }

    public void setGoodsTips(String goodsTips) {
        this.goodsTips = goodsTips;
    }

    public Integer getSaleStartTime() {
        return saleStartTime;
    }

    public void setSaleStartTime(Integer saleStartTime) {
        this.saleStartTime = saleStartTime;
    }

    public Integer getSaleEndTime() {
        return saleEndTime;
    }

    public void setSaleEndTime(Integer saleEndTime) {
        this.saleEndTime = saleEndTime;
    }

    public Integer getTradeStartTime() {
        return tradeStartTime;
    }

    public void setTradeStartTime(Integer tradeStartTime) {
        this.tradeStartTime = tradeStartTime;
    }

    public Integer getTradeEndTime() {
        return tradeEndTime;
    }

    public void setTradeEndTime(Integer tradeEndTime) {
        this.tradeEndTime = tradeEndTime;
    }

    public Integer getTradeWay() {
        return tradeWay;
    }

    public void setTradeWay(Integer tradeWay) {
        this.tradeWay = tradeWay;
    }

    public Float getTradePrice() {
        return tradePrice;
    }

    public void setTradePrice(Float tradePrice) {
        this.tradePrice = tradePrice;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public Integer getNeedAddress() {
        return needAddress;
    }

    public void setNeedAddress(Integer needAddress) {
        this.needAddress = needAddress;
    }

    public Integer getLimitVip() {
        return limitVip;
    }

    public void setLimitVip(Integer limitVip) {
        this.limitVip = limitVip;
    }

    public Integer getJoinNum() {
        return joinNum;
    }

    public void setJoinNum(Integer joinNum) {
        this.joinNum = joinNum;
    }

    public Integer getLeftTimes() {
        return leftTimes;
    }

    public void setLeftTimes(Integer leftTimes) {
        this.leftTimes = leftTimes;
    }

    public Integer getQualifiedStatus() {
        return qualifiedStatus;
    }

    public void setQualifiedStatus(Integer qualifiedStatus) {
        this.qualifiedStatus = qualifiedStatus;
    }

    public List<DetailTab> getDetailTabs() {
        return detailTabs;
    }

    public void setDetailTabs(List<DetailTab> detailTabs) {
        this.detailTabs = detailTabs;
    }

    /**
     * This is a non-static inner class, so every instance holds a reference to an enclosing Goods,
     * and code can only create one as goods.new DetailTab().
     */
    public class DetailTab {
        @Expose
        @SerializedName("tab_name")
        public String tabName;
        @Expose
        @SerializedName("view_type")
        public Integer viewType;
        /**
         * goods_desc and trade_rule reuse the names of keys on Goods but are read per tab. A tab's
         * values are separate from the item's own goodsDesc and tradeRule.
         */
        @Expose
        @SerializedName("goods_desc")
        public List<String> goodsDesc;
        @Expose
        @SerializedName("trade_rule")
        public String tradeRule;
    }
}
