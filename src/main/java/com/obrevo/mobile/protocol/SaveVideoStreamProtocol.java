/*
 * Contract for recording video frame bytes to a file, switched on and off by openOrClose.
 */
package com.obrevo.mobile.protocol;

import com.obrevo.mobile.GameActivity;

public interface SaveVideoStreamProtocol {

    void saveVideoStream(byte[] decodeData, GameActivity instance);

     void close();

    void openOrClose(boolean b);
}
