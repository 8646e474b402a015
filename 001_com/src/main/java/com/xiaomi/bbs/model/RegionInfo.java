/*
 * Turns a nested JSON array into a three-level tree of Province, City and District objects. Each
 * province has a "child" array of cities, and each city has a "child" array of districts.
 * fromJSONObject walks the whole structure once. The nested classes are Parcelables, so the tree
 * can be passed between Android components. Each parent writes its child list into the parcel with
 * Java serialization, which is why all three classes are also Serializable.
 */
package com.xiaomi.bbs.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionInfo {
    public ArrayList<Province> provinceList;

    /**
     * Null slots are skipped at every level, and a missing "child" array gives an empty list, so
     * cityList and districtList are never null on objects built here. A non-null slot that is not
     * a JSON object makes the cast throw ClassCastException instead of being skipped. Example:
     * [{"id":1,"name":"A","child":[{"id":2,"name":"B"}]}] gives one Province holding one City
     * whose districtList is empty.
     */
    public static RegionInfo fromJSONObject(JSONArray jsonArray) throws JSONException {
        ArrayList<Province> provinceList = new ArrayList<Province>();
        RegionInfo regionInfo = new RegionInfo();
        for (int i = 0; i < jsonArray.length(); i++) {
            if (!jsonArray.isNull(i)) {
                JSONObject province = (JSONObject) jsonArray.get(i);
                Province provinceModel = new Province();
                // A missing id reads as 0 and a missing name as an empty string.
                provinceModel.provinceId = province.optInt("id");
                provinceModel.provinceName = province.optString("name");

                JSONArray citys = province.optJSONArray("child");
                ArrayList<City> cityList = new ArrayList<City>();
                if (citys != null) {
                    for (int j = 0; j < citys.length(); j++) {
                        if (!citys.isNull(j)) {
                            JSONObject city = (JSONObject) citys.get(j);

                            City cityModel = new City();
                            cityModel.cityId = city.optInt("id");
                            cityModel.cityName = city.optString("name");
                            JSONArray districts = city.optJSONArray("child");
                            ArrayList<District> districtList = new ArrayList<District>();
                            if (districts != null) {
                                for (int k = 0; k < districts.length(); k++) {
                                    if (!districts.isNull(k)) {
                                        JSONObject district = (JSONObject) districts.get(k);

                                        District districtModel = new District();
                                        districtModel.districtId = district.optInt("id");
                                        districtModel.districtName = district.optString("name");
                                        districtModel.zipCode = district.optString("zipcode");
                                        districtList.add(districtModel);
                                    }
                                }
                            }
                            cityModel.districtList = districtList;
                            cityList.add(cityModel);
                        }
                    }
                }
                provinceModel.cityList = cityList;
                provinceList.add(provinceModel);
            }
        }

        regionInfo.provinceList = provinceList;
        return regionInfo;
    }


    public static class Province implements Parcelable, Serializable {
        public String provinceName;
        public int provinceId;
        public ArrayList<City> cityList;

        /**
         * Leaves out cityList, so a logged province does not print its whole subtree.
         */
        @Override
        public String toString() {
            return "Province{" +
                    "provinceName='" + provinceName + '\'' +
                    ", provinceId=" + provinceId +
                    '}';
        }

        /**
         * 0 because no file descriptors are written into the parcel.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // A parcel is read back in order, so the field order here must match the private
            // Parcel constructor exactly. cityList travels through writeSerializable, which needs
            // every City and District inside it to be Serializable.
            parcel.writeString(provinceName);
            parcel.writeInt(provinceId);
            parcel.writeSerializable(cityList);
        }

        public Province() {

        }

        private Province(Parcel parcel) {
            provinceName = parcel.readString();
            provinceId = parcel.readInt();
            cityList = new ArrayList<City>();
            // Takes whatever list was written, including null, in place of the empty list created
            // just above.
            cityList = (ArrayList<City>) parcel.readSerializable();

        }

        /**
         * Android's Parcelable contract requires this public static CREATOR to rebuild instances
         * and typed arrays from a parcel.
         */
        public static final Creator<Province> CREATOR = new Creator<Province>() {
            @Override
            public Province createFromParcel(Parcel parcel) {
                return new Province(parcel);
            }

            @Override
            public Province[] newArray(int i) {
                return new Province[i];
            }
        };
    }

    public static class City implements Parcelable, Serializable {
        public String cityName;
        public int cityId;
        public ArrayList<District> districtList;

        @Override
        public String toString() {
            return "City{" +
                    "cityName='" + cityName + '\'' +
                    ", cityId=" + cityId +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Same order rule as Province: name, id, then the district list as a serialized
            // object.
            parcel.writeString(cityName);
            parcel.writeInt(cityId);
            parcel.writeSerializable(districtList);
        }

        public City() {

        }

        private City(Parcel parcel) {
            cityName = parcel.readString();
            cityId = parcel.readInt();
            districtList = new ArrayList<District>();
            districtList = (ArrayList<District>) parcel.readSerializable();
        }

        public static final Creator<City> CREATOR = new Creator<City>() {
            @Override
            public City createFromParcel(Parcel parcel) {
                return new City(parcel);
            }

            @Override
            public City[] newArray(int i) {
                return new City[i];
            }
        };
    }

    public static class District implements Parcelable, Serializable {
        public String districtName;
        public int districtId;
        public String zipCode;

        @Override
        public String toString() {
            return "District{" +
                    "districtName='" + districtName + '\'' +
                    ", districtId=" + districtId +
                    ", zipCode='" + zipCode + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // A District has no children, so all three fields are written directly, and the
            // private constructor below must read them in this same order.
            parcel.writeString(districtName);
            parcel.writeInt(districtId);
            parcel.writeString(zipCode);
        }

        public District() {

        }

        private District(Parcel parcel) {
            districtName = parcel.readString();
            districtId = parcel.readInt();
            zipCode = parcel.readString();
        }

        public static final Creator<District> CREATOR = new Creator<District>() {
            @Override
            public District createFromParcel(Parcel parcel) {
                return new District(parcel);
            }

            @Override
            public District[] newArray(int i) {
                return new District[i];
            }
        };
    }


}
