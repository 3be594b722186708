package com.obrevo.mobile;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the video source of the native core "WLCGCore" (libWLCGCore.so, the streaming
 * client for the game's server; not rebuilt). Part of {@link WLCGCore}.
 * <p>
 * Makes a small valid H.264 stream (Baseline profile, one 16x16 macroblock per picture) from
 * bytes: every key frame is one Annex-B access unit SPS + PPS + IDR slice (an I_PCM macroblock),
 * every other frame a P slice that skips its macroblock. This is what GameActivity.onVideoDecode
 * expects for video_codec 18: one compressed access unit per call, key frames starting with
 * 00 00 00 01 67.
 */
final class WLCGCoreVideo {

    static final int WIDTH = 16;
    static final int HEIGHT = 16;
    /** log2_max_frame_num_minus4 = 0: frame_num has 4 bits. */
    private static final int FRAME_NUM_BITS = 4;

    private int frameNum;
    private int idrPicId;

    /**
     * The next access unit: a key frame when {@code keyFrame} is set, else a P frame that
     * repeats the last picture.
     */
    byte[] nextFrame(boolean keyFrame) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (keyFrame) {
            frameNum = 0;
            writeNal(out, 0x67, sps());
            writeNal(out, 0x68, pps());
            writeNal(out, 0x65, idrSlice(idrPicId));
            idrPicId = (idrPicId + 1) & 1;
        } else {
            writeNal(out, 0x41, pSkipSlice(frameNum));
        }
        frameNum = (frameNum + 1) & ((1 << FRAME_NUM_BITS) - 1);
        return out.toByteArray();
    }

    private static byte[] sps() {
        Bits b = new Bits();
        b.u(8, 66);          // profile_idc: Baseline
        b.u(8, 0xC0);        // constraint_set0_flag, constraint_set1_flag, reserved bits
        b.u(8, 10);          // level_idc 1.0
        b.ue(0);             // seq_parameter_set_id
        b.ue(FRAME_NUM_BITS - 4); // log2_max_frame_num_minus4
        b.ue(2);             // pic_order_cnt_type: order follows frame_num
        b.ue(1);             // max_num_ref_frames
        b.u(1, 0);           // gaps_in_frame_num_value_allowed_flag
        b.ue(WIDTH / 16 - 1);  // pic_width_in_mbs_minus1
        b.ue(HEIGHT / 16 - 1); // pic_height_in_map_units_minus1
        b.u(1, 1);           // frame_mbs_only_flag
        b.u(1, 1);           // direct_8x8_inference_flag
        b.u(1, 0);           // frame_cropping_flag
        b.u(1, 0);           // vui_parameters_present_flag
        return b.trailing();
    }

    private static byte[] pps() {
        Bits b = new Bits();
        b.ue(0);             // pic_parameter_set_id
        b.ue(0);             // seq_parameter_set_id
        b.u(1, 0);           // entropy_coding_mode_flag: CAVLC
        b.u(1, 0);           // bottom_field_pic_order_in_frame_present_flag
        b.ue(0);             // num_slice_groups_minus1
        b.ue(0);             // num_ref_idx_l0_default_active_minus1
        b.ue(0);             // num_ref_idx_l1_default_active_minus1
        b.u(1, 0);           // weighted_pred_flag
        b.u(2, 0);           // weighted_bipred_idc
        b.se(0);             // pic_init_qp_minus26
        b.se(0);             // pic_init_qs_minus26
        b.se(0);             // chroma_qp_index_offset
        b.u(1, 0);           // deblocking_filter_control_present_flag
        b.u(1, 0);           // constrained_intra_pred_flag
        b.u(1, 0);           // redundant_pic_cnt_present_flag
        return b.trailing();
    }

    private static byte[] idrSlice(int idrPicId) {
        Bits b = new Bits();
        b.ue(0);             // first_mb_in_slice
        b.ue(7);             // slice_type: I (all slices of the picture)
        b.ue(0);             // pic_parameter_set_id
        b.u(FRAME_NUM_BITS, 0); // frame_num
        b.ue(idrPicId);      // idr_pic_id
        b.u(1, 0);           // no_output_of_prior_pics_flag
        b.u(1, 0);           // long_term_reference_flag
        b.se(0);             // slice_qp_delta
        b.ue(25);            // mb_type: I_PCM
        b.align();           // pcm_alignment_zero_bit
        for (int i = 0; i < WIDTH * HEIGHT; i++) {
            b.u(8, 0x40 + (i % WIDTH) * 8); // luma: a left-to-right ramp
        }
        for (int i = 0; i < WIDTH * HEIGHT / 2; i++) {
            b.u(8, 0x80);    // Cb and Cr: no colour
        }
        return b.trailing();
    }

    private static byte[] pSkipSlice(int frameNum) {
        Bits b = new Bits();
        b.ue(0);             // first_mb_in_slice
        b.ue(5);             // slice_type: P (all slices of the picture)
        b.ue(0);             // pic_parameter_set_id
        b.u(FRAME_NUM_BITS, frameNum); // frame_num
        b.u(1, 0);           // num_ref_idx_active_override_flag
        b.u(1, 0);           // ref_pic_list_modification_flag_l0
        b.u(1, 0);           // adaptive_ref_pic_marking_mode_flag
        b.se(0);             // slice_qp_delta
        b.ue(WIDTH / 16 * HEIGHT / 16); // mb_skip_run: every macroblock
        return b.trailing();
    }

    /** Start code, NAL header, then the RBSP with emulation prevention bytes. */
    private static void writeNal(ByteArrayOutputStream out, int header, byte[] rbsp) {
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(header);
        int zeros = 0;
        for (byte value : rbsp) {
            int v = value & 0xff;
            if (zeros >= 2 && v <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(v);
            zeros = v == 0 ? zeros + 1 : 0;
        }
    }

    /** MSB-first bit writer with the Exp-Golomb codes of H.264. */
    private static final class Bits {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int current;
        private int count;

        void u(int n, int value) {
            for (int i = n - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    bytes.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        void ue(int value) {
            int v = value + 1;
            int length = 32 - Integer.numberOfLeadingZeros(v);
            u(length - 1, 0);
            u(length, v);
        }

        void se(int value) {
            ue(value > 0 ? 2 * value - 1 : -2 * value);
        }

        void align() {
            while (count != 0) {
                u(1, 0);
            }
        }

        /** rbsp_trailing_bits: a stop bit, then zero bits to the byte boundary. */
        byte[] trailing() {
            u(1, 1);
            align();
            return bytes.toByteArray();
        }
    }
}
