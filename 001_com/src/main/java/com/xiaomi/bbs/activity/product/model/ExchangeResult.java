package com.xiaomi.bbs.activity.product.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of an exchange reply. Every field is a boxed type, so any key missing from the JSON
 * stays null and callers must check before unboxing.
 */
public class ExchangeResult {

    /**
     * Only fields marked with both SerializedName and Expose survive a Gson built with
     * excludeFieldsWithoutExposeAnnotation, so new fields need the same pair of annotations.
     */
    @SerializedName("code")
    @Expose
    private Integer code;
    /**
     * May be absent; ProductExchangeDialog.setData then skips the image and the tip text but still
     * sets the button.
     */
    @SerializedName("data")
    @Expose
    private Data data;
    @SerializedName("desc")
    @Expose
    private String desc;
    /**
     * The reply carries asset_type at this level and again inside data; the two are read into
     * separate fields and are not kept in step.
     */
    @SerializedName("asset_type")
    @Expose
    private Integer assetType;
    @SerializedName("balance")
    @Expose
    private Integer balance;
    @SerializedName("is_sale")
    @Expose
    private Integer isSale;
    @SerializedName("left_times")
    @Expose
    private Integer leftTimes;
    @SerializedName("stock")
    @Expose
    private Integer stock;
    /**
     * Shown as the dialog button label; a null value leaves the button with no text.
     */
    @SerializedName("btn_txt")
    @Expose
    private String btnTxt;
    /**
     * A JSON object encoded as a string, not a nested object, because the dialog parses it with
     * JSONObject before dispatching it.
     */
    @SerializedName("action")
    @Expose
    private String action;

    /**
     * @return The code
     */
    public Integer getCode() {
        return code;
    }

    /**
     * @param code The code
     */
    public void setCode(Integer code) {
        this.code = code;
    }

    /**
     * @return The data
     */
    public Data getData() {
        return data;
    }

    /**
     * @param data The data
     */
    public void setData(Data data) {
        this.data = data;
    }

    /**
     * @return The desc
     */
    public String getDesc() {
        return desc;
    }

    /**
     * @param desc The desc
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * @return The assetType
     */
    public Integer getAssetType() {
        return assetType;
    }

    /**
     * @param assetType The asset_type
     */
    public void setAssetType(Integer assetType) {
        this.assetType = assetType;
    }

    /**
     * @return The balance
     */
    public Integer getBalance() {
        return balance;
    }

    /**
     * @param balance The balance
     */
    public void setBalance(Integer balance) {
        this.balance = balance;
    }

    /**
     * @return The isSale
     */
    public Integer getIsSale() {
        return isSale;
    }

    /**
     * @param isSale The is_sale
     */
    public void setIsSale(Integer isSale) {
        this.isSale = isSale;
    }

    /**
     * @return The leftTimes
     */
    public Integer getLeftTimes() {
        return leftTimes;
    }

    /**
     * @param leftTimes The left_times
     */
    public void setLeftTimes(Integer leftTimes) {
        this.leftTimes = leftTimes;
    }

    /**
     * @return The stock
     */
    public Integer getStock() {
        return stock;
    }

    /**
     * @param stock The stock
     */
    public void setStock(Integer stock) {
        this.stock = stock;
    }

    /**
     * @return The btnTxt
     */
    public String getBtnTxt() {
        return btnTxt;
    }

    /**
     * @param btnTxt The btn_txt
     */
    public void setBtnTxt(String btnTxt) {
        this.btnTxt = btnTxt;
    }

    /**
     * @return The action
     */
    public String getAction() {
        return action;
    }

    /**
     * @param action The action
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * An inner class, not a static nested one, so each instance holds its outer ExchangeResult.
     * Gson can still build it when it fills the data field, but code outside ExchangeResult cannot
     * create one without an outer instance.
     */
    public class Data {

        @SerializedName("exchange_id")
        @Expose
        private Integer exchangeId;
        /**
         * Boxed as Long, unlike the other ids, so ids above Integer.MAX_VALUE still parse.
         */
        @SerializedName("user_id")
        @Expose
        private Long userId;
        @SerializedName("goods_id")
        @Expose
        private Integer goodsId;
        @SerializedName("goods_type")
        @Expose
        private Integer goodsType;
        @SerializedName("goods_name")
        @Expose
        private String goodsName;
        @SerializedName("need_address")
        @Expose
        private Integer needAddress;
        /**
         * Only used by the dialog when URLUtil.isNetworkUrl accepts it, so relative or empty
         * values show no image.
         */
        @SerializedName("goods_icon")
        @Expose
        private String goodsIcon;
        @SerializedName("asset_type")
        @Expose
        private Integer assetType;
        /**
         * A Float, so a decimal amount such as 12.5 parses, where an Integer field would make Gson
         * reject the reply.
         */
        @SerializedName("consume_amount")
        @Expose
        private Float consumeAmount;
        @SerializedName("goods_code")
        @Expose
        private String goodsCode;
        /**
         * Held as Integer, so a value above 2147483647 in the reply makes Gson throw instead of
         * reading the time.
         */
        @SerializedName("valid_start_time")
        @Expose
        private Integer validStartTime;
        @SerializedName("valid_stop_time")
        @Expose
        private Integer validStopTime;
        @SerializedName("add_time")
        @Expose
        private Integer addTime;
        @SerializedName("update_time")
        @Expose
        private Integer updateTime;
        @SerializedName("status")
        @Expose
        private Integer status;

        /**
         * @return The exchangeId
         */
        public Integer getExchangeId() {
            return exchangeId;
        }

        /**
         * @param exchangeId The exchange_id
         */
        public void setExchangeId(Integer exchangeId) {
            this.exchangeId = exchangeId;
        }

        /**
         * @return The userId
         */
        public Long getUserId() {
            return userId;
        }

        /**
         * @param userId The user_id
         */
        public void setUserId(Long userId) {
            this.userId = userId;
        }

        /**
         * @return The goodsId
         */
        public Integer getGoodsId() {
            return goodsId;
        }

        /**
         * @param goodsId The goods_id
         */
        public void setGoodsId(Integer goodsId) {
            this.goodsId = goodsId;
        }

        /**
         * @return The goodsType
         */
        public Integer getGoodsType() {
            return goodsType;
        }

        /**
         * @param goodsType The goods_type
         */
        public void setGoodsType(Integer goodsType) {
            this.goodsType = goodsType;
        }

        /**
         * @return The goodsName
         */
        public String getGoodsName() {
            return goodsName;
        }

        /**
         * @param goodsName The goods_name
         */
        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        /**
         * @return The needAddress
         */
        public Integer getNeedAddress() {
            return needAddress;
        }

        /**
         * @param needAddress The need_address
         */
        public void setNeedAddress(Integer needAddress) {
            this.needAddress = needAddress;
        }

        /**
         * @return The goodsIcon
         */
        public String getGoodsIcon() {
            return goodsIcon;
        }

        /**
         * @param goodsIcon The goods_icon
         */
        public void setGoodsIcon(String goodsIcon) {
            this.goodsIcon = goodsIcon;
        }

        /**
         * @return The assetType
         */
        public Integer getAssetType() {
            return assetType;
        }

        /**
         * @param assetType The asset_type
         */
        public void setAssetType(Integer assetType) {
            this.assetType = assetType;
        }

        /**
         * @return The consumeAmount
         */
        public Float getConsumeAmount() {
            return consumeAmount;
        }

        /**
         * @param consumeAmount The consume_amount
         */
        public void setConsumeAmount(Float consumeAmount) {
            this.consumeAmount = consumeAmount;
        }

        /**
         * @return The goodsCode
         */
        public String getGoodsCode() {
            return goodsCode;
        }

        /**
         * @param goodsCode The goods_code
         */
        public void setGoodsCode(String goodsCode) {
            this.goodsCode = goodsCode;
        }

        /**
         * @return The validStartTime
         */
        public Integer getValidStartTime() {
            return validStartTime;
        }

        /**
         * @param validStartTime The valid_start_time
         */
        public void setValidStartTime(Integer validStartTime) {
            this.validStartTime = validStartTime;
        }

        /**
         * @return The validStopTime
         */
        public Integer getValidStopTime() {
            return validStopTime;
        }

        /**
         * @param validStopTime The valid_stop_time
         */
        public void setValidStopTime(Integer validStopTime) {
            this.validStopTime = validStopTime;
        }

        /**
         * @return The addTime
         */
        public Integer getAddTime() {
            return addTime;
        }

        /**
         * @param addTime The add_time
         */
        public void setAddTime(Integer addTime) {
            this.addTime = addTime;
        }

        /**
         * @return The updateTime
         */
        public Integer getUpdateTime() {
            return updateTime;
        }

        /**
         * @param updateTime The update_time
         */
        public void setUpdateTime(Integer updateTime) {
            this.updateTime = updateTime;
        }

        /**
         * @return The status
         */
        public Integer getStatus() {
            return status;
        }

        /**
         * @param status The status
         */
        public void setStatus(Integer status) {
            this.status = status;
        }

    }

}
