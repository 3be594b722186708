package com.obrevo.entities;

public enum SuperResolutionStep {
    pre,          // 预执行超分
    request_main, // 请求主節點
    request_backup, // 请求备用节点
    request_fail,
    /**
     * Removing this would shift the ordinal() of every later step.
     */
    @Deprecated
    check_so_exist,   // 检查so是否存在
    check_dir,  // 检查文件夹是否存在
    decrypt,  // 解密
    parse_json,   // 解析json
    download,
    check_download,
    end,   // 执行超分结束
}
