/*
 * Reports failures of the InputProtoSerializer. registerDotListeners installs it when a game
 * starts, and exitGame removes it. A failure becomes dot 6999 with code -1300, a V2-tagged
 * description and the exception's stack. This happens only when a SerializeFailService is
 * registered and allows that failure kind.
 */
package com.obrevo.service;

import com.obrevo.mobile.entity.ProtobufSerializEnum;
import com.obrevo.mobile.protocol.ProtobufSerializeFailListener;
import com.obrevo.protocol.SerializeFailService;
import com.obrevo.utils.WLCGConfigUtils;
import com.eldanex.storage.StorageUtils;

final class ProtobufFailReporterV2 implements ProtobufSerializeFailListener {
    final GameSdkManager manager;

    ProtobufFailReporterV2(GameSdkManager gameSdkManager) {
        this.manager = gameSdkManager;
    }

    @Override
    public void happenFailed(ProtobufSerializEnum serializEnum, Exception e) {
        SerializeFailService service = ServiceManager.getService(SerializeFailService.class);
        if (service != null && service.canReport(serializEnum)) {
            GameSdkManager.reportDot(6999, WLCGConfigUtils.genErrorReportMsg(-1300, "V2[" + serializEnum.getDesc() + "]失败", StorageUtils.getStackFromException(e)).toString());
        }

    }
}
