package com.obrevo.entities;

/**
 * The operator of the user's network, parsed from the "data" of the ISP query.
 */
public class ISPEntity {
    private String tag;// 节点标签
    private String type;// 运营商线路类型，多个以"/"分隔
    private String other;// 运营商id
    private String city;// 城市
    private String region;// 省份
    private String selectType;// 当前选用的线路类型

    public String getTag() {
        return tag;
    }

    public String getType() {
        return type;
    }

    public String getOther() {
        return other;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getSelectType() {
        return selectType;
    }

    public void setSelectType(String selectType) {
        this.selectType = selectType;
    }
}
