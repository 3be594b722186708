/*
 * Finds parameter sets and NAL units in Annex B style video buffers and copies them out, and also
 * formats byte arrays as hex. ParamSetExtractor matches three-byte 00 00 01 start codes and reads
 * a six-bit type from the next header byte. NalUnitFinder matches only four-byte 00 00 00 01 codes
 * and reads a five-bit type. Both return a new array that begins at a start code, or null when
 * nothing matches, and they share no state.
 */
package com.obrevo.game.input;

public final class NalUnitUtils {

	/**
	 * Writes two uppercase hex digits for each of the first min(length, data.length) bytes and
	 * puts the separator only between bytes; for example {0x1A, 0xFF} with length 2 and ":" gives
	 * "1A:FF".
	 */
	private static String bytesToHex(byte[] data, int length, String separator) {
		char[] bHexTable = new char[] {'0', '1', '2', '3', '4', '5', '6', '7','8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
		StringBuffer hexBuffer = new StringBuffer(2 * data.length);
		for (int i = 0;; i++) {
			if (i >= length || i >= data.length)
				return hexBuffer.toString();
			// Shift binds tighter than &, so the byte is sign-extended, shifted and then masked:
			// 0xFF is -1, -1 >> 4 is -1, and 0xF & -1 is 15, which gives 'F'.
			hexBuffer.append(bHexTable[0xF & data[i] >> 4]);
			hexBuffer.append(bHexTable[0xF & data[i]]);
			// This is true for each index except the last one written, so no separator is added at
			// the end.
			if (i < -1 + Math.min(length, data.length))
				hexBuffer.append(separator);
		}
	}

	// VPS/SPS/PPS信息抽取类
	public static final class ParamSetExtractor {
		private static final int vpsNalType = 32;
		private static final int spsNalType = 33;
		private static final int ppsNalType = 34;

		/**
		 * Returns the bytes from the VPS start code up to the first start code found by scanning
		 * past the PPS start code. Returns null if the VPS, SPS, PPS or that start code is absent.
		 * SPS is searched only from the VPS onward and PPS only from the SPS onward, so they must
		 * appear in that order.
		 */
		private static byte[] extractParamSets(byte[] data,
				int length) {
			// Clamping lets a caller pass a length larger than the array without any read past its
			// end.
			length = Math.min(length, data.length);
			int vpsPos = -1;
			int spsPos = -1;
			int ppsPos = -1;
			int nextStartCodeBegin = -1;
			int nalType;
			do {
				if (-1 == vpsPos){
					for (int i = 0;; i++) {
						// Stopping before length - 4 keeps i + 3, the header byte, inside the
						// clamped range.
						if (i >= (-4 + length)){
							break;
						}else{
							if ((data[i] != 0) || (data[(i + 1)] != 0)
									|| (1 != data[(i + 2)])){
								continue;
							}
							// Takes bits 1 to 6 of the header byte; for example header 0x40 gives
							// 0x40 >> 1 = 32, which matches vpsNalType.
							nalType = 0x3F & data[(i + 3)] >> 1;

							if (nalType != vpsNalType){
								continue;
							}else {
								// If a zero byte comes before the three-byte code, the position
								// moves back one so the copy includes a four-byte start code; for
								// 00 00 00 01 40 at index 0 the match is at i = 1 and vpsPos
								// becomes 0.
								vpsPos = i - 1;
								if (vpsPos >= 0 && data[vpsPos] == 0){
									break;
								}else {
									vpsPos = i;
								}

								break;
							}
						}
					}
				}

				if (-1 == vpsPos)
				{
					return null;
				}

				if (-1 == spsPos){
					for (int j = vpsPos;; j++) {
						if (j >= (-4 + length)) {
							break;
						}else {
							if ((data[j] != 0) || (data[(j + 1)] != 0)
									|| (1 != data[(j + 2)])){
								continue;
							}
							nalType = 0x3F & data[(j + 3)] >> 1;

							if (nalType != spsNalType){
								continue;
							}else {
								spsPos = j - 1;
								if (spsPos >= 0 && data[spsPos] == 0){
									break;
								}else {
									spsPos = j;
								}

								break;
							}
						}
					}
				}

				if (-1 == spsPos){
					return null;
				}

				if (-1 == ppsPos) {
					for (int i = spsPos;; i++) {
						if (i >= (-4 + length)) {
							break;
						}else {
							if ((data[i] != 0) || (data[(i + 1)] != 0)
									|| (1 != data[(i + 2)])){
								continue;
							}
							nalType = 0x3F & data[(i + 3)] >> 1;

							if (nalType != ppsNalType){
								continue;
							}else {
								ppsPos = i - 1;
								if (ppsPos >= 0 && data[ppsPos] == 0){
									break;
								}else {
									ppsPos = i;
								}

								break;
							}
						}
					}
				}

				if (-1 == ppsPos){
					return null;
				}
			}while ((vpsPos == -1) || (spsPos == -1) || (ppsPos == -1));

			if ((vpsPos != -1) && (spsPos != -1) && (ppsPos != -1)) {
				// Starting three bytes past ppsPos skips the PPS's own start code, so the next
				// match is where the PPS ends.
				for (int k = ppsPos + 3;; k++) {
					if (k >= (-4 + length)){
						break;
					}else {
						if ((data[k] != 0) ||
								(data[(k + 1)] != 0) ||
								(1 != data[(k + 2)])){
							continue;
						}
						nextStartCodeBegin = k - 1;
						if (nextStartCodeBegin >= 0 && data[nextStartCodeBegin] == 0) {
							break;
						}else {
							nextStartCodeBegin = k;
						}

						break;
					}
				}

				// The copy runs from vpsPos up to, but not including, that next start code, so it
				// holds the VPS, SPS and PPS and any bytes between them.
				if ((nextStartCodeBegin == -1) || (nextStartCodeBegin < vpsPos)) {
					return null;
				}else {
					byte[] extractedResult = new byte[nextStartCodeBegin - vpsPos];
					System.arraycopy(data, vpsPos,
							extractedResult, 0, extractedResult.length);

					return extractedResult;
				}
			}else{
				return null;
			}
		}
	}

	// 查找NAL数据块
	public static final class NalUnitFinder {

		private static byte[] getSps(byte[] data) {
			return findNalUnit(data, 7);
		}

		private static byte[] getPps(byte[] data) {
			return findNalUnit(data, 8);
		}

		// 按NAL类型(头字节低5位)查找NAL单元，返回包含起始码的数据，找不到返回null
		public static final byte[] findNalUnit(byte[] newData, int param) {
			int startCodePos = findStartCode(0, newData);

			while (-1 != startCodePos) {
				// The header is four bytes after the match because findStartCode matches only 00
				// 00 00 01.
				int nalUnitHeaderPos = startCodePos + 4;

				if (nalUnitHeaderPos >= newData.length) {
					break;
				}

				// The low five bits give the H.264 nal_unit_type; for example 0x67 & 0x1F = 7, the
				// value getSps passes, and getPps passes 8.
				if ((param == (0x1F & newData[nalUnitHeaderPos]))) {
					int nextStartCodePos = findStartCode(nalUnitHeaderPos, newData);

					if (-1 == nextStartCodePos) {
						// When there is no later start code, the unit runs to the end of the
						// array.
						nextStartCodePos = newData.length;
					}

					byte[] resultBytes = new byte[nextStartCodePos - startCodePos];

					System.arraycopy(newData, startCodePos, resultBytes, 0, resultBytes.length);

					return resultBytes;
				}else{
					// The search resumes at the header byte, which is past the current start code.
					startCodePos = findStartCode(nalUnitHeaderPos, newData);
				}
			}

			return null;
		}

		// 从startPos起查找起始码"0,0,0,1"的位置，找不到返回-1
		private static int findStartCode(int startPos, byte[] newData) {
			for (int i = startPos;; i++) {
				// This also returns -1 for arrays shorter than four bytes, including empty ones.
				if (i + 3 >= newData.length) {
					return -1;
				}else{
					if ((newData[i] != 0) || (newData[(i + 1)] != 0)
							|| (newData[(i + 2)] != 0) || (newData[(i + 3)] != 1)) {
						continue;
					}else {
						return i;
					}
				}
			}
		}
	}
}
