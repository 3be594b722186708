/*
 * Maps a CPU type string to one of five constants, each carrying a numeric value, that string and
 * a display description.
 */
package com.obrevo.mobile.entity;

public enum SRCpuEnum {
    other(-100,"null","其他cpu"),
    _888(0,"qcom-888","骁龙888"),
    _8gen1(1,"qcom-8gen1","骁龙8gen1"),
    _8gen2(2,"qcom-8gen2","骁龙8gen2"),
    _8gen3(3,"qcom-8gen3","骁龙8gen3");
    public final int value;
    public final String cpuType;
    public final String desc;
    SRCpuEnum(int value,String cpuType,String desc){
        this.value = value;
        this.cpuType = cpuType;
        this.desc = desc;
    }

    /**
     * Linear search by exact string match; a null or unknown string falls through to other, as
     * does the literal "null".
     */
    public static SRCpuEnum create(String cpuType) {
        for (SRCpuEnum cpuEnum : values()) {
            if (cpuEnum.cpuType.equals(cpuType))
                return cpuEnum;
        }
        return SRCpuEnum.other;
    }
}
