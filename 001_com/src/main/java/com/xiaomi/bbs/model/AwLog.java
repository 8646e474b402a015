package com.xiaomi.bbs.model;

/**
 * One award of a sign-in (NewSignResult "awLogList"), read by Gson under the field names.
 * awardType 1 is experience and 4 gold, both counted by spec; the other types are prizes, and a
 * coupon (type 5) carries its code in extra. id names this award log, awardId the award.
 */
public class AwLog {
    private int id;
    private int awardId;
    private int awardType;
    private String spec;
    private String name;
    private String pic;
    /**
     * Null when the reply has no extra; the coupon is only expected for awardType 5.
     */
    private Extra extra;

    public int getId() {
        return id;
    }

    public int getAwardId() {
        return awardId;
    }

    public int getAwardType() {
        return awardType;
    }

    public String getSpec() {
        return spec;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public Extra getExtra() {
        return extra;
    }

    public static class Extra {
        private String coupon;

        public String getCoupon() {
            return coupon;
        }
    }
}
