/*
 * Three-level region tree for a picker: a province holds a list of cities, and each city holds a
 * list of districts, each level with an int id and a name. Each level implements PickerViewData by
 * returning its name, or an empty string when the name is null, so a picker can show any level
 * without a null check. The field names are capitalized to match the keys in the sample data
 * shown. The list getters return the stored list, which may be null.
 */
package com.dorvizo.employee.main.modle.bean.worktable;

import java.io.Serializable;
import java.util.List;

import unnamed.PickerViewData;

/**
 * 省市区
 */
public class ProvinceBean implements PickerViewData, Serializable {

    /**
     * ProvinceId : 10
     * ProvinceName : 浙江
     * CityList : [{"CityId":1,"CityName":"杭州","DistrictList":[{"DistrictId":1,"DistrictName":"滨江"},{"DistrictId":1,"DistrictName":"萧山"},{"DistrictId":1,"DistrictName":"西湖"},{"DistrictId":1,"DistrictName":"拱墅"},{"DistrictId":1,"DistrictName":"上城"},{"DistrictId":1,"DistrictName":"余杭"},{"DistrictId":1,"DistrictName":"下城"}]},{"CityId":1,"CityName":"温州","DistrictList":[{"DistrictId":1,"DistrictName":"鹿城"},{"DistrictId":1,"DistrictName":"龙湾"},{"DistrictId":1,"DistrictName":"瓯海"}]},{"CityId":1,"CityName":"金华","DistrictList":[{"DistrictId":1,"DistrictName":"金东"},{"DistrictId":1,"DistrictName":"武义"},{"DistrictId":1,"DistrictName":"金华"}]},{"CityId":1,"CityName":"宁波","DistrictList":[{"DistrictId":1,"DistrictName":"余姚"},{"DistrictId":1,"DistrictName":"北仑"},{"DistrictId":1,"DistrictName":"江北"},{"DistrictId":1,"DistrictName":"象山"},{"DistrictId":1,"DistrictName":"鄞州"},{"DistrictId":1,"DistrictName":"海曙"},{"DistrictId":1,"DistrictName":"慈溪"},{"DistrictId":1,"DistrictName":"镇海"}]}]
     */
    private int ProvinceId;
    private String ProvinceName;
    /**
     * Null until set, so callers walking the tree must check it before iterating.
     */
    private List<CityListBean> CityList;

    public int getProvinceId() {
        return ProvinceId;
    }

    public void setProvinceId(int provinceId) {
        // The parameter differs from the field only in case, so the bare name here assigns the
        // field.
        ProvinceId = provinceId;
    }

    public String getProvinceName() {
        return ProvinceName;
    }

    public void setProvinceName(String provinceName) {
        ProvinceName = provinceName;
    }

    public List<CityListBean> getCityList() {
        return CityList;
    }

    public void setCityList(List<CityListBean> cityList) {
        CityList = cityList;
    }

    @Override
    public String getPickerViewText() {
        // Only the name is shown; the id plays no part in the picker text.
        return ProvinceName == null ? "" : ProvinceName;
    }


    /**
     * Static nested class, so a city can be built without a province instance. Each one is an
     * entry in a province's CityList.
     */
    public static class CityListBean implements PickerViewData, Serializable {
        /**
         * CityId : 1
         * CityName : 杭州
         * DistrictList : [{"DistrictId":1,"DistrictName":"滨江"},{"DistrictId":1,"DistrictName":"萧山"},{"DistrictId":1,"DistrictName":"西湖"},{"DistrictId":1,"DistrictName":"拱墅"},{"DistrictId":1,"DistrictName":"上城"},{"DistrictId":1,"DistrictName":"余杭"},{"DistrictId":1,"DistrictName":"下城"}]
         */
        private int CityId;
        private String CityName;
        /**
         * Like CityList, this may be null. In the sample every DistrictId is 1, so the ids there
         * do not tell districts apart.
         */
        private List<DistrictListBean> DistrictList;

        public int getCityId() {
            return CityId;
        }

        public void setCityId(int cityId) {
            CityId = cityId;
        }

        public String getCityName() {
            return CityName;
        }

        public void setCityName(String cityName) {
            CityName = cityName;
        }

        public List<DistrictListBean> getDistrictList() {
            return DistrictList;
        }

        public void setDistrictList(List<DistrictListBean> districtList) {
            DistrictList = districtList;
        }

        @Override
        public String getPickerViewText() {
            return CityName == null ? "" : CityName;
        }

        /**
         * Leaf level: a district has no child list.
         */
        public static class DistrictListBean implements PickerViewData, Serializable {
            /**
             * DistrictId : 1
             * DistrictName : 滨江
             */
            private int DistrictId;
            private String DistrictName;

            public int getDistrictId() {
                return DistrictId;
            }

            public void setDistrictId(int districtId) {
                DistrictId = districtId;
            }

            public String getDistrictName() {
                return DistrictName;
            }

            public void setDistrictName(String districtName) {
                DistrictName = districtName;
            }

            @Override
            public String getPickerViewText() {
                // A null name gives an empty string; an empty name passes through unchanged.
                return DistrictName == null ? "" : DistrictName;
            }
        }
    }


}
