/*
 * Holds one welfare record parsed from JSON, with @SerializedName tying each field to its
 * snake_case key and @Expose marking it for serialization. Fields use boxed types, so a key
 * missing from the JSON leaves the field null, and the adapter guards the ones it branches on.
 * WelfareAdapter reads reason and awardType to choose the row's tag and button, and status and
 * addressStatus for the address button. It passes ids, status and the nested Address on to the
 * delivery address page, and Extra supplies the row's tip.
 */
package com.xiaomi.bbs.activity.member.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WelfareResult {

    /**
     * Sent to the address page as a string under ID_KEY.
     */
    @Expose
    @SerializedName("id")
    private Integer id;

    /**
     * Also passed on as a string: concatenating with an empty string gives its decimal text, so 42
     * becomes "42".
     */
    @Expose
    @SerializedName("log_id")
    private Integer logId;

    /**
     * Declared as Long rather than Integer, so values beyond the int range still parse.
     */
    @SerializedName("miid")
    @Expose
    private Long miid;

    /**
     * 奖励名称
     */
    @SerializedName("award_name")
    @Expose
    private String awardName;

    /**
     * 奖励id
     */
    @SerializedName("award_id")
    @Expose
    private Integer awardId;
    /**
     * 奖励类型
     */
    @SerializedName("award_type")
    @Expose
    private Integer awardType;

    /**
     * 道具id
     */
    @SerializedName("prize")
    @Expose
    private String prize;

    /**
     * 商品编码
     */
    @SerializedName("goods_code")
    @Expose
    private String goodsCode;


    /**
     * 奖励图片
     */
    @SerializedName("pic")
    @Expose
    private String pic;

    /**
     * Read as bit flags: the adapter tests bit 2 to choose the address view action, and a null
     * value reaches the address page as 0.
     */
    @SerializedName("status")
    @Expose
    private Integer status;

    @SerializedName("spec")
    @Expose
    private Integer spec;

    /**
     * 活动来源
     */
    @SerializedName("reason")
    @Expose
    private String reason;

    /**
     * Optional; when null the row's tip line is blank, otherwise its tips fill it.
     */
    @SerializedName("extra")
    @Expose
    private Extra extra;

    @SerializedName("create_time")
    @Expose
    private Integer createTime;

    @SerializedName("update_time")
    @Expose
    private Integer updateTime;

    /**
     * Only the value 1 lets a type-6 row open the address for editing; any other value, null
     * included, shows the expired state unless status has bit 2.
     */
    @SerializedName("address_status")
    @Expose
    private Integer addressStatus;

    /**
     * Stays null until JSON supplies it; the adapter hands it to the address page with
     * putSerializable, which needs Address to be Serializable.
     */
    @Expose
    @SerializedName("address")
    private Address address = null;// 地址信息


    //getter和setter.
    public Integer getId() {
        return id;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public Integer getLogId() {
        return logId;
    }

    public void setLogId(final Integer logId) {
        this.logId = logId;
    }

    public Long getMiid() {
        return miid;
    }

    public void setMiid(final Long miid) {
        this.miid = miid;
    }

    public String getAwardName() {
        return awardName;
    }

    public void setAwardName(final String awardName) {
        this.awardName = awardName;
    }

    public Integer getAwardId() {
        return awardId;
    }

    public void setAwardId(final Integer awardId) {
        this.awardId = awardId;
    }

    /**
     * The adapter shows a button for any non-null code except 1, 3 and 4, with actions for 2, 5
     * and 6.
     */
    public Integer getAwardType() {
        return awardType;
    }

    public void setAwardType(final Integer awardType) {
        this.awardType = awardType;
    }

    /**
     * Inserted with %s into the item detail URL when a type-2 button is tapped.
     */
    public String getPrize() {
        return prize;
    }

    public void setPrize(final String prize) {
        this.prize = prize;
    }

    /**
     * Copied to the clipboard as both label and text by the type-5 button.
     */
    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(final String goodsCode) {
        this.goodsCode = goodsCode;
    }

    /**
     * Shown only when it is an http or https URL; any other value gives a placeholder.
     */
    public String getPic() {
        return pic;
    }

    public void setPic(final String pic) {
        this.pic = pic;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(final Address address) {
        this.address = address;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(final Integer status) {
        this.status = status;
    }

    public Integer getSpec() {
        return spec;
    }

    public void setSpec(final Integer spec) {
        this.spec = spec;
    }

    /**
     * Three values, sign_reward, gold_exchange and gold_draw, give the row a tag; the raw string
     * is also sent to the address page.
     */
    public String getReason() {
        return reason;
    }

    public void setReason(final String reason) {
        this.reason = reason;
    }

    public Extra getExtra() {
        return extra;
    }

    public void setExtra(final Extra extra) {
        this.extra = extra;
    }

    public Integer getCreateTime() {
        return createTime;
    }

    public void setCreateTime(final Integer createTime) {
        this.createTime = createTime;
    }

    public Integer getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(final Integer updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getAddressStatus() {
        return addressStatus;
    }

    public void setAddressStatus(final Integer addressStatus) {
        this.addressStatus = addressStatus;
    }

    /**
     * Delivery address made of contact name and phone, a name and numeric code for each of
     * province, city and district, and free text in detail.
     */
    public class Address implements Serializable {

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("phone")
        private String phone;

        @Expose
        @SerializedName("province_name")
        private String provinceName;

        /**
         * Codes are boxed, so an absent code is null rather than 0.
         */
        @Expose
        @SerializedName("province_code")
        private Integer provinceCode;

        @Expose
        @SerializedName("city_name")
        private String cityName;

        @Expose
        @SerializedName("city_code")
        private Integer cityCode;

        @Expose
        @SerializedName("district_name")
        private String districtName;

        @Expose
        @SerializedName("district_code")
        private Integer districtCode;

        @Expose
        @SerializedName("detail")
        private String detail;

        public String getName() {
            return name;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(final String phone) {
            this.phone = phone;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public void setProvinceName(final String provinceName) {
            this.provinceName = provinceName;
        }

        public Integer getProvinceCode() {
            return provinceCode;
        }

        public void setProvinceCode(final Integer provinceCode) {
            this.provinceCode = provinceCode;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(final String cityName) {
            this.cityName = cityName;
        }

        public Integer getCityCode() {
            return cityCode;
        }

        public void setCityCode(final Integer cityCode) {
            this.cityCode = cityCode;
        }

        public String getDistrictName() {
            return districtName;
        }

        public void setDistrictName(final String districtName) {
            this.districtName = districtName;
        }

        public Integer getDistrictCode() {
            return districtCode;
        }

        public void setDistrictCode(final Integer districtCode) {
            this.districtCode = districtCode;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(final String detail) {
            this.detail = detail;
        }


    }

    /**
     * Optional per-row extras; the adapter shows only tips, after a fixed prefix.
     */
    public class Extra {
        /**
         * 提示
         */
        @Expose
        @SerializedName("tips")
        private String tips;

        /**
         * 有效期开始时间
         */
        @Expose
        @SerializedName("valid_start_time")
        private Integer validStartTime;

        /**
         * 有效期结束时间
         */
        @Expose
        @SerializedName("valid_stop_time")
        private Integer validStopTime;

        public String getTips() {
            return tips;
        }

        public void setTips(final String tips) {
            this.tips = tips;
        }

        /**
         * The validity bounds are kept as raw Integer values, with no conversion or range check
         * here.
         */
        public Integer getValidStartTime() {
            return validStartTime;
        }

        public void setValidStartTime(final Integer validStartTime) {
            this.validStartTime = validStartTime;
        }

        public Integer getValidStopTime() {
            return validStopTime;
        }

        public void setValidStopTime(final Integer validStopTime) {
            this.validStopTime = validStopTime;
        }
    }
}
